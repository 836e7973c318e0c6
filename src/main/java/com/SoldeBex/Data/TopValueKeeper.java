/*
 * Keeps up to m_capacity key and value pairs holding the smallest values offered, ignoring one
 * skip key and any value above m_maxValue. Entries stay in arrival order, not sorted.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.util.AbstractMap;
import java.util.ArrayList;

public class TopValueKeeper {

    public long m_skipValue = -9999;
    public int m_capacity = 10;
    public double m_maxValue = 100;

    public ArrayList<AbstractMap.SimpleImmutableEntry<Long, Double>> m_entries =
            new ArrayList<AbstractMap.SimpleImmutableEntry<Long, Double>>();

    public TopValueKeeper(long skipValue, int capacity, double maxValue) {
        m_skipValue = skipValue;
        m_capacity = capacity;
        m_maxValue = maxValue;
    }

    /**
     * With capacity 2 holding values 5 and 9, offering 7 replaces 9, while offering 9 changes
     * nothing because only a strictly smaller value replaces. A value equal to m_maxValue is kept.
     * With capacity 0 the scan below fails on get(0), which is reported and swallowed.
     */
    public void offer(long key, double value) {
        try {
            if (key == m_skipValue) return;

            if (value > m_maxValue) return;

            if (m_entries.size() < m_capacity) {
                m_entries.add(new AbstractMap.SimpleImmutableEntry<Long, Double>(key, value));
                return;
            }

            // List is full: replace the largest entry if the new value is smaller

            int index = 0;
            // Linear scan for the largest held value; on ties the earliest index is the one
            // replaced.
            double maxValue = m_entries.get(0).getValue();
            for (int i = 1; i < m_entries.size(); i++) {
                if (m_entries.get(i).getValue() > maxValue) {
                    index = i; maxValue = m_entries.get(i).getValue();
                }
            }

            if (value < maxValue) {
                m_entries.set(index, new AbstractMap.SimpleImmutableEntry<Long, Double>(key, value));
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
}
