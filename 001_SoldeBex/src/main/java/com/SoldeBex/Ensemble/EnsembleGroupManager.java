/*
 * Splits a parent Ensemble into a list of GroupInfo entries, each pairing an ensemble with a
 * display label, in one of three ways: one group holding the whole parent, consecutive fixed-size
 * runs of traces, or one group per distinct integer value of a named header. setParentEnsemble
 * must come first, because each prepare method clears groups and returns with the list empty while
 * parent is null. Each prepare method also sets groupLabel to describe the grouping it chose. The
 * prepare methods record exceptions with ExceptionMonitor and rethrow them, while description and
 * setParentEnsemble only record them.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class EnsembleGroupManager {

    // Public functions to access data and descriptions

    public String description(int index) {

        try {

            // An index outside groups makes get throw; the catch then returns a fallback table
            // string instead of propagating.
            return groups.get(index).label;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return stringTable[2];
        }
    }

    

    public void prepareNoGrouping() throws Exception {
        try {

            groupLabel = stringTable[1];

            groups.clear();
            if (parent == null) {
                return;
            }


            // The single group refers to the parent object itself, not a child ensemble, so
            // anything done through this group acts on the parent.
            GroupInfo g = new GroupInfo();
            g.ensemble = parent;
            g.label = stringTable[4];
            groups.add(g);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void prepareGroupsBasedOnCount(int requestedEnsembleCount) throws Exception {
        try {

            groupLabel = stringTable[0];

            groups.clear();
            if (parent == null) {
                return;
            }


            // Clamps the run length to 10..1000; a request of 5 becomes 10 and 5000 becomes 1000.
            requestedEnsembleCount = Math.max(10, requestedEnsembleCount);
            requestedEnsembleCount = Math.min(1000, requestedEnsembleCount);


            // Walks the parent in runs of the clamped size; with 25 traces and size 10, runs start
            // at 0, 10 and 20.
            for (int startIndex = 0; startIndex < parent.traceCount(); startIndex += requestedEnsembleCount) {

                GroupInfo g = new GroupInfo();
                g.ensemble = Tools_Ensemble.createChildEnsemble(parent, startIndex, requestedEnsembleCount);
                // The label takes one-based first and last trace numbers, the last from the
                // child's own trace count rather than the requested size, so the final run in the
                // example above gives 21 and 25.
                g.label = Integer.toString(startIndex + 1) + "" + Integer.toString(startIndex + g.ensemble.traceCount());
                groups.add(g);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void prepareGroupsBasedOnInteger(String headerName, String unit) throws Exception {
        try {

            groupLabel = headerName + "" + unit;

            groups.clear();
            if (parent == null) {
                return;
            }


            ArrayList<Integer> integerArray = Tools_Ensemble.getUniqueHeaderArray(parent, headerName, unit);
            // With no distinct header values groups stays empty, although groupLabel has already
            // been set.
            if (integerArray.size() < 1) {
                return;
            }


            for (int i : integerArray) {
                GroupInfo g = new GroupInfo();
                g.key = i;
                g.ensemble = Tools_Ensemble.createChildEnsemble(parent, headerName, unit, i);
                // A table format string combines the header value and the child's trace count into
                // the label.
                g.label = String.format(stringTable[3], (int) i, g.ensemble.traceCount());
                groups.add(g);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public Ensemble parentEnsemble() {
        return parent;
    }

    public void setParentEnsemble(Ensemble e) {

        try {

            // Groups built from a previous parent are dropped, so a prepare method must run again
            // before groups is read.
            groups.clear();
            parent = e;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }




    // Public data members

    public String groupLabel = "";

    

    // Public classes 
    public class GroupInfo {

        public Ensemble ensemble = null;
        public String label = "";
        /**
         * Only prepareGroupsBasedOnInteger sets key; other groups keep -999.
         */
        public int key = -999;
    }

    // Data members

    protected Ensemble parent = null;

    public ArrayList<GroupInfo> groups = new ArrayList<>();

    private static final String[] stringTable;

    static {
        String[] table = new String[5];
        int count = decodeStrings("", 5, 124, table, 0);
        decodeStrings("", 8, 11, table, count);
        stringTable = table;
    }

    // Decodes consecutive length-prefixed segments of an encoded block into the table
    private static int decodeStrings(String encoded, int firstLength, int key, String[] table, int index) {
        // The first segment length is passed in; each later segment is preceded by one char
        // holding its length, and the returned next free index lets a second call keep filling the
        // same table.
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each char is XORed with the key combined with a mask value that repeats every
                // seven positions.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
            }
            table[index++] = new String(chars).intern();
            position += segmentLength;
            if (position >= encoded.length()) {
                return index;
            }
            segmentLength = encoded.charAt(position);
            position++;
        }
    }

    /**
     * Gives the mask for positions 0 to 6, matching the k % 7 index used by decodeStrings.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 105;
            case 1:
                return 14;
            case 2:
                return 66;
            case 3:
                return 58;
            case 4:
                return 61;
            case 5:
                return 111;
            default:
                return 22;
        }
    }

}
