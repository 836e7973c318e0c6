/*
 * Keeps the plotting style for first-break picks, each a named entry with a color, marker size and
 * point symbol, plus a separate list of pick names marked as required. All name comparisons ignore
 * case. Entries are created on demand by getEntry(String) and updated by add. Names can enter or
 * leave the required list only if they start with a prefix from the decoded lookup table.
 * Exceptions inside the methods are passed to ExceptionMonitor rather than thrown.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

public class EnsembleFirstBreakPickPlotData
{
    /**
     * Style entries in insertion order; getEntry(int) indexes into this list directly.
     */
    protected ArrayList<Entry> entries = new ArrayList<Entry>();;
    /**
     * Required pick names; addRequiredPick keeps out names that already match ignoring case.
     */
    protected ArrayList<String> requiredPicks = new ArrayList<String>();;

    /**
     * True if any required name equals s ignoring case; false for an empty list.
     */
    public boolean isPickRequired(String s)
    {
        boolean B = Ensemble.isControlFlagSet();

        try
        {
            for(String pick: requiredPicks)
            {
                try
                {
                    boolean matches = pick.equalsIgnoreCase(s);
                    if(!B) return matches;
                    if(matches) return true;
                }
                catch(Exception ex) { throw ex; }
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        return false;
    }

    public void removeRequiredPick(String s)
    {
        boolean B = Ensemble.isControlFlagSet();

        try
        {
            // Names without the prefix from lookupStrings[1] are ignored.
            if(!s.startsWith(lookupStrings[1])) return;

            // Walks backward so removing index i does not shift the elements still to be checked,
            // and every case-insensitive match is removed.
            for(int i = requiredPicks.size() - 1; i >= 0; --i)
            {
                String required = requiredPicks.get(i);
                try
                {
                    if(!B) break;
                    if(required.equalsIgnoreCase(s))
                    {
                        requiredPicks.remove(i);
                    }
                }
                catch(Exception ex) { throw ex; }
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void addRequiredPick(String s)
    {
        boolean B = Ensemble.isControlFlagSet();

        try
        {
            // The prefix check uses lookupStrings[0], not the entry used by removeRequiredPick.
            if(!s.startsWith(lookupStrings[0])) return;

            for(String required: requiredPicks)
            {
                try
                {
                    boolean matches = required.equalsIgnoreCase(s);
                    if(!B) return;
                    if(matches) return;
                }
                catch(Exception ex) { throw ex; }
            }
            // Reached only when no existing name matches, so re-adding "P1" after "p1" leaves the
            // list unchanged.
            requiredPicks.add(s);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void clearRequiredList() { requiredPicks.clear(); }

    /**
     * Returns the entry whose name matches ignoring case. Otherwise it appends a new default entry
     * under this name, so later calls with the same name find it.
     */
    public Entry getEntry(String entryName)
    {
        boolean B = Ensemble.isControlFlagSet();

        try
        {
            Entry newEntry = null;
            for(Entry existing: entries)
            {
                try
                {
                    if(!B) { newEntry = existing; break; }
                    if(existing.name.equalsIgnoreCase(entryName)) return existing;
                }
                catch(Exception ex) { throw ex; }
            }
            if(newEntry == null) newEntry = new Entry();
            entries.add(newEntry);
            newEntry.name = entryName;
            return newEntry;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }

        return null;
    }

    /**
     * Styling an unknown name creates its entry first; styling a known name overwrites its color,
     * size and symbol.
     */
    public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
    {
        try
        {
            Entry entry = getEntry(name);
            entry.symbol = symbol;
            entry.color = color;
            entry.size = size;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void clear() { entries.clear(); }
    public int size() { return entries.size(); }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
     */
    public Entry getEntry(int index) { return entries.get(index); }

    /**
     * Defaults until add changes them: red, size 9, X symbol.
     */
    public static class Entry
    {
        public String name = "";
        public Color color = Color.RED;
        public int size = 9;
        public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;
    }


    /**
     * Holds two decoded strings used as the prefixes in addRequiredPick and removeRequiredPick.
     */
    private static final String[] lookupStrings;
    static
    {
        //decode the lookup strings
        String[] lookup = new String[2];
        int index = 0;

        String data = "";
        int offset = data.length();
        char length = 4;
        int start = -1;
        
        while(true)
        {
            ++start;
            String source = data.substring(start, start + length);
            
            char[] sourceArray = source.toCharArray();

            int key = 45;
            int size = sourceArray.length;

            for(int character = 0; character < size; ++character)
            {
                int keyPart;

                switch(character % 7)
                {
                    case 0:
                        keyPart = 104;
                        break;
                    case 1:
                        keyPart = 120;
                        break;
                    case 2:
                        keyPart = 62;
                        break;
                    case 3:
                        keyPart = 103;
                        break;
                    case 4:
                        keyPart = 23;
                        break;
                    case 5:
                        keyPart = 49;
                        break;
                    default:
                        keyPart = 56;
                        break;
                }
                sourceArray[character] = (char)(sourceArray[character] ^ (key ^ keyPart));
            }
            
            lookup[index++] = new String(sourceArray).intern();
            start = start + length;
            // Each segment's length is the character just after the previous segment, so the table
            // is a chain of length-prefixed pieces.
            if (start < offset) length = data.charAt(start);
            else
            {
                lookupStrings = lookup;
                break;
            }
        }
    }
}
