/*
 * Wraps the trace table of one directory together with two IndexCache indexes, one for ReceiverID
 * and one for ShotID. The constructor loads the saved indexes and builds any that are empty when
 * the column exists. Selection and write methods first try the matching index, collecting row
 * numbers into the shared values column with matchCount as its length. When the index yields no
 * rows they fall back to a full scan or to the table's own filtering. setSelectedValue acts on
 * whatever the last selection left in values, so a selection must come first.
 */
package com.SoldeBex.Data.file.api;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.file.TraceStore;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceData implements TraceStore {

    /**
     * The backing table named Trace; every row number stored in the indexes refers to its rows.
     */
    protected HugeTraceTable trace;

    /**
     * ReceiverID index, loaded from disk or built by fillIndex.
     */
    protected IndexCache receivers;
    public IndexCache getReceivers() {
        return receivers;
    }

    protected IndexCache shots;
    public IndexCache getShots() {
        return shots;
    }

    /**
     * Loads both saved indexes and builds any that is empty when the table has its column; errors
     * are reported but not rethrown.
     */
    public TraceData(String directory) {
        try {
            trace = new HugeTraceTable(directory, "Trace");
            receivers = new IndexCache(directory, "ReceiverID");
            if (!receivers.hasEntries())
                if (trace.containsName("ReceiverID"))
                    fillIndex(receivers, "ReceiverID");

            shots = new IndexCache(directory, "ShotID");
            if (!shots.hasEntries())
                if (trace.containsName("ShotID"))
                    fillIndex(shots, "ShotID");

        }
        catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Rebuilds only the receiver index from the current column values; failures are reported, not
     * thrown.
     */
    @Override
    public void rebuildReceiverIndex() {
        try {
            fillIndex(receivers, "ReceiverID");
        }
        catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Rebuilds the shot index, then the receiver index.
     */
    @Override
    public void rebuildIndexes() {
        try {
            fillIndex(shots, "ShotID");
            fillIndex(receivers, "ReceiverID");
        }
        catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * This method will export a selected column to a txt file.
     */
    @Override
    public void exportColumn(String columnName, boolean isRounded) {
        try {

            // A missing column returns without creating a file.
            if (!trace.containsName(columnName))
                return;

            int columnIndex = trace.indexOf(columnName);
            DataType valuetype = trace.typeOf(columnIndex);

            boolean isInteger = false;
            // Int and Short columns are printed as integers; every other type is read through
            // getFloat.
            if (valuetype == DataType.Int || valuetype == DataType.Short)
                isInteger = true;

            // The file goes in the folder named by trace.getName(), e.g. column Offset gives
            // name/Offset_export.txt; FileWriter replaces any existing file of that name.
            String path = trace.getName() + "/" + columnName + "_export" + ".txt";

            int counter = 0;
            try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(path)))) {

            for (long rowIndex = 0; rowIndex < trace.count(); rowIndex++) {
                if (isInteger) {
                    int valueToWrite = trace.getInt(rowIndex, columnIndex);
                    writer.println(Integer.toString(valueToWrite));
                }
                else {

                    float valueToWrite = trace.getFloat(rowIndex, columnIndex);
                    if (isRounded) {
                        // Math.round gives the nearest int, e.g. 2.5 becomes 3 and -2.5 becomes
                        // -2, and it is printed without a decimal point.
                        valueToWrite = Math.round(valueToWrite);
                        writer.println(Integer.toString((int) valueToWrite));
                    }
                    else {
                        writer.println(Float.toString(valueToWrite));
                    }
                }

                // Progress is printed to standard output at row 0 and after every further 100000
                // rows.
                if(counter % 100000 == 0) {
                    System.out.println(" " + counter);
                }
                counter++;
            }
            }
        }
        catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    @Override
    public void addTraceRange(TraceEnsemble ensemble, String valueColumn, int rangeStart, int rangeEnd, String referenceColumn, int referenceLimitMin, int referenceLimitMax) throws Exception {
        try
        {
            long time1 = System.currentTimeMillis();
            trace.writeTrace(ensemble, valueColumn, rangeStart, rangeEnd, referenceColumn, referenceLimitMin, referenceLimitMax);
            long time2 = System.currentTimeMillis();
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Fills values with the rows whose column value lies in rangeStart..rangeEnd inclusive and
     * sets matchCount, for use by setSelectedValue.
     */
    @Override
    public void selectRange(String columnName, int rangeStart, int rangeEnd) throws Exception {
        try
        {
            matchCount = 0;
            if (columnName.equalsIgnoreCase("ShotID")) {
                // Index path: one fillValues call per value in the range appends rows key by key,
                // and matchCount is the running write position.
                if (shots.hasEntries()) {
                    for (int value = rangeStart; value <= rangeEnd; value++) {
                        matchCount = shots.fillValues(value, matchCount, values);
                    }

                    // If the index yields zero rows, for example because the keys are absent or
                    // every key overflowed its runs, control falls through to the full scan below.
                    if (matchCount > 0)
                        return;
                }
            }

            if (columnName.equalsIgnoreCase("ReceiverID")) {
                if (receivers.hasEntries()) {
                    for (int value = rangeStart; value <= rangeEnd; value++) {
                        matchCount = receivers.fillValues(value, matchCount, values);
                    }

                    if (matchCount > 0)
                        return;
                }
            }


            // Full scan in row order, e.g. range 10..12 over values 9, 10, 13, 11 in rows 0..3
            // selects rows 1 and 3.
            int valueColumnIndex = trace.indexOf(columnName);
            for (long traceRow = 0; traceRow < trace.count(); traceRow++) {
                int value = trace.getInt(traceRow, valueColumnIndex);
                if (value < rangeStart)
                    continue;

                if (value > rangeEnd)
                    continue;

                values.setLong(matchCount, traceRow);
                matchCount++;
            }
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes value into the named column for each row of the last selection; it depends on values
     * and matchCount from an earlier selectRange, and does nothing when matchCount is 0.
     */
    @Override
    public void setSelectedValue(String columnName, int value) throws Exception {
        try
        {
            if (!trace.containsName(columnName)) return;

            int colindex = trace.indexOf(columnName);

            for (int a = 0; a < matchCount; a++) {
                long row = values.getLong(a);
                trace.setInt(row, colindex, value);
            }
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Shared selection state: positions 0..matchCount-1 hold the row numbers of the last
     * selection, overwritten by selectRange, writeTraceRange and selectRowsByValue.
     */
    protected Column_Long values = new Column_Long();
    protected int matchCount = 0;

    @Override
    public void writeTraceRange(TraceEnsemble ensemble, String columnName, int rangeStart, int rangeEnd) throws Exception {
        try
        {
            if (columnName.equalsIgnoreCase("ShotID")) {
                if (shots.hasEntries()) {
                    matchCount = 0;
                    for (int value = rangeStart; value <= rangeEnd; value++) {
                        matchCount = shots.fillValues(value, matchCount, values);
                    }
                    if (matchCount > 0) {
                        trace.writeColumn(ensemble, values, matchCount);
                        return;
                    }
                }
            }

            if (columnName.equalsIgnoreCase("ReceiverID")) {
                if (receivers.hasEntries()) {
                    matchCount = 0;
                    for (int value = rangeStart; value <= rangeEnd; value++) {
                        matchCount = receivers.fillValues(value, matchCount, values);
                    }
                    if (matchCount > 0) {
                        trace.writeColumn(ensemble, values, matchCount);
                        return;
                    }
                }
            }

            // The fallback collects no row numbers here, so matchCount is cleared and a following
            // setSelectedValue changes nothing.
            matchCount = 0;
            trace.writeFiltered(ensemble, columnName, rangeStart, rangeEnd);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Works like writeTraceRange but for a list of single values; rows are appended key by key in
     * list order, so a value listed twice has its rows written twice.
     */
    public void selectRowsByValue(TraceEnsemble ensemble, String columnName, List<Integer> values1) throws Exception {
        try
        {
            if (columnName.equalsIgnoreCase("ShotID")) {
                if (shots.hasEntries()) {
                    matchCount = 0;
                    for (Integer value : values1) {
                        matchCount = shots.fillValues(value, matchCount, values);
                    }
                    if (matchCount > 0) {
                        trace.writeColumn(ensemble, values, matchCount);
                        return;
                    }
                }
            }

            if (columnName.equalsIgnoreCase("ReceiverID")) {
                if (receivers.hasEntries()) {
                    matchCount = 0;
                    for (Integer value : values1) {
                        matchCount = receivers.fillValues(value, matchCount, values);
                    }
                    if (matchCount > 0) {
                        trace.writeColumn(ensemble, values, matchCount);
                        return;
                    }
                }
            }

            matchCount = 0;
            trace.selectRowsByValue(ensemble, columnName, values1);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * reset deletes the old files first, so finishRuns writes a fresh entry file. Rows are added
     * in ascending order, which KeyRuns needs to form runs. A missing column leaves the index
     * empty.
     */
    public void fillIndex(IndexCache index, String columnName) throws Exception {
        try
        {
            index.reset();
            if (!trace.containsName(columnName)) return;

            // prepareRuns resets again, so an index built here is always in the runs layout
            // (version 5000).
            index.prepareRuns();
            int columnIndex = trace.indexOf(columnName);
            long rowCount = trace.count();

            for (long row = 0; row < rowCount; row++) {
                index.addRow(trace.getInt(row, columnIndex), row);
            }

            index.finishRuns();
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns the wrapped table itself, so changes made through it affect this store.
     */
    @Override
    public com.SoldeBex.Data.file.api.TraceStore getTraceFile() {
        return trace;
    }

    /**
     * The table's name, which exportColumn also uses as the folder for its output file.
     */
    @Override
    public String getDirectory() {
        return trace.getName();
    }

}
