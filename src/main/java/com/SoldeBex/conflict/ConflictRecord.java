/*
 * Records the values that disagreed with a table row, identified by its line, point and index,
 * grouped by column. Each column keeps the value first stored for it and a list of distinct
 * conflicting values, each with the file id and position it came from. Callers go through
 * addConflict, which creates the column entry through getOrAddColumn on its first conflict.
 */
package com.SoldeBex.conflict;

import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;

public class ConflictRecord {

    public int id;
    public int row;
    public int line;
    public int point;
    public int index;

    public static class ConflictDetail {
        public double value;
        public int fileId;
        public long indexInFile;
    }

    public static class ConflictColumn {
        public String columnName;
        public double firstValue;
        public ArrayList<ConflictDetail> conflicts;

        public ConflictColumn() {
            conflicts = new ArrayList<ConflictDetail>();
        }
    }
    public ArrayList<ConflictColumn> columns;

    public ConflictRecord() {
        columns = new ArrayList<ConflictColumn>();
    }

    //Add column conflict if not already existing, and return it
    public ConflictColumn getOrAddColumn(String columnName, double firstValue) {
        try {
            for (ConflictColumn column : columns) {
                // Names match case-insensitively, so "Easting" and "EASTING" share one entry, and
                // the firstValue passed later for an existing column is ignored.
                if (columnName.equalsIgnoreCase(column.columnName)) {
                    return column;
                }
            }
            ConflictColumn column = new ConflictColumn();
            column.columnName = columnName;
            column.firstValue = firstValue;
            columns.add(column);
            return column;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        // Null is returned only after a reported exception, for example when columnName is null.
        return null;
    }

    public boolean addConflict(String columnName, double firstValue, double conflictValue, int conflictFileId, long indexInFile) {
        try {
            //Retrieve or add column
            ConflictColumn column = getOrAddColumn(columnName, firstValue);
            for (ConflictDetail conflictDetails : column.conflicts) {
                // Values closer than 0.5 to a stored one count as the same; for example, 100.2
                // after 100.0 is dropped and false is returned, which tells the caller nothing new
                // was stored.
                if (Math.abs(conflictValue - conflictDetails.value) < 0.5) {
                    //Conflict already exists
                    return false;
                }
            }
            ConflictDetail conflict = new ConflictDetail();
            conflict.value = conflictValue;
            conflict.fileId = conflictFileId;
            conflict.indexInFile = indexInFile;
            column.conflicts.add(conflict);
            return true;

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return false;
    }
}
