/*
 * Serves range selection, trace writing and column export over a trace table stored in a
 * directory. Queries on ShotID and ReceiverID use on-disk indexes when those are ready and fall
 * back to a scan of the table otherwise. The constructor opens the table, loads each single-key
 * index or builds it if the column exists, and opens the Inline/Crossline pair index without
 * building it. Indexed queries gather row numbers into selectedRows, with selectedCount as the
 * fill level, and setSelectedValue writes into exactly those rows, so a selection must come first.
 */
package com.SoldeBex.Data.file;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class FileTraceStore implements TraceStore {

    protected DualKeyIndex inlineCrosslineIndex;
    protected SingleKeyIndex receiverIndex;
    protected SingleKeyIndex shotIndex;
    protected FileDataTable traceFile;

    public SingleKeyIndex getReceiverIndex() { return receiverIndex; }
    public SingleKeyIndex getShotIndex() { return shotIndex; }


    /**
     * Row numbers of the most recent selection, filled from slot 0; only the first selectedCount
     * slots are current, and later slots may still hold rows from an earlier, larger selection.
     */
    protected Column_Long selectedRows = new Column_Long();
    /**
     * Number of valid rows in selectedRows; each query resets it before filling.
     */
    protected int selectedCount = 0;


    /**
     * Errors are reported and not thrown, so after a failure any field not yet assigned stays
     * null.
     */
    public FileTraceStore(String dirname)
    {
        try {
            traceFile = new FileDataTable(dirname, "Trace");

            receiverIndex = new SingleKeyIndex(dirname, "ReceiverID");
            // An index not loaded from disk is built only when the table has its column; otherwise
            // it stays not ready and queries on that key scan the table.
            if(receiverIndex.isReady() == false)
            {
                if(traceFile.containsName("ReceiverID")) {
                    buildSingleKeyIndex(receiverIndex, "ReceiverID");
                }
            }

            shotIndex = new SingleKeyIndex(dirname, "ShotID");
            if(shotIndex.isReady() == false)
            {
                if(traceFile.containsName("ShotID")) {
                    buildSingleKeyIndex(shotIndex, "ShotID");
                }
            }

            // The pair index is only loaded here, never built; buildInlineCrosslineIndex builds
            // it.
            inlineCrosslineIndex = new DualKeyIndex(dirname, "Inline", "Crossline");
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }


    /**
     * Rebuilds from the current ReceiverID column; errors are only reported.
     */
    public void rebuildReceiverIndex()
    {
        try {
            buildSingleKeyIndex(receiverIndex, "ReceiverID");
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }


    /**
     * Writes one line per row of the named column to "<table name>/<column>_export.txt". Int and
     * Short columns print as integers; other columns are read as floats and printed as floats or,
     * when rounded is set, as the nearest integer by Math.round (2.5 gives 3, -2.5 gives -2). An
     * unknown column writes nothing.
     */
    public void exportColumn(String channelName, boolean rounded)
    {
        try {

            if (traceFile.containsName(channelName) == false) {
                return;
            }

            int columnIdx = traceFile.indexOf(channelName);
            DataType type = traceFile.typeOf(columnIdx);

            boolean intType = false;
            if (type == DataType.Int || type == DataType.Short) {
                intType = true;
            }


            String path = traceFile.getName() + "/" + channelName + "_export.txt";


            int total = 0;
            try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(path)))) {
            for (int x = 0; x < traceFile.count(); x++) {


                if (intType == true) {
                    int val = traceFile.getInt(x, columnIdx);
                    writer.println(Integer.toString(val));
                } else {

                    float val = traceFile.getFloat(x, columnIdx);
                    if (rounded == true) {
                        writer.println(Integer.toString(Math.round(val)));
                    } else {
                        writer.println(Float.toString(val));
                    }
                }

                // Progress goes to standard output every 100000 rows, starting with row 0.
                if (x % 100000 == 0) {
                    System.out.println(" " + x);
                }
            }

            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }


    public void buildInlineCrosslineIndex()
    {
        try {
            buildDualKeyIndex(inlineCrosslineIndex, "Inline", "Crossline");
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }


    /**
     * Both key ranges go straight to the table's writeTrace; no index is consulted and the
     * selection is left as it was.
     */
    @Override
    public void addTraceRange(TraceEnsemble ensemble, String keyName_A, int min_A,int max_A, String keyName_B, int min_B,int max_B) throws Exception
    {
        try {
            long begin = System.currentTimeMillis();

            traceFile.writeTrace(ensemble, keyName_A, min_A, max_A, keyName_B, min_B, max_B);

            long end = System.currentTimeMillis();
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Replaces the selection with every row whose keyName value lies in [min, max], inclusive. For
     * ShotID or ReceiverID in any letter case, with a ready index, it reads one index block per
     * integer in the range, so rows come grouped by key in ascending key order; otherwise it scans
     * the whole column and rows come in table order.
     */
    @Override
    public void selectRange(String keyName, int min, int max) throws Exception
    {
        try {
            selectedCount = 0;

            if (keyName.equalsIgnoreCase("ShotID") == true) {
                if (shotIndex.isReady() == true) {

                    // A range of min 10 and max 12 makes three lookups, for 10, 11 and 12; a value
                    // with no rows adds nothing.
                    for (int value = min; value <= max; value++) {
                        selectedCount = shotIndex.readValues(value, selectedCount, selectedRows);
                    }
                    return;
                }
            }


            if (keyName.equalsIgnoreCase("ReceiverID") == true) {
                if (receiverIndex.isReady() == true) {
                    for (int value = min; value <= max; value++) {
                        selectedCount = receiverIndex.readValues(value, selectedCount, selectedRows);
                    }
                    return;
                }
            }


            // Scan path: every row of the table is read and compared, for any key not served by an
            // index.
            int columnIdx = traceFile.indexOf(keyName);

            for (int row = 0; row < traceFile.count(); row++) {
                int value = traceFile.getInt(row, columnIdx);

                if (value >= min && value <= max) {
                    selectedRows.setInt(selectedCount, row);
                    selectedCount++;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * Writes value into the keyName column of every row in the current selection; an unknown
     * column changes nothing.
     */
    @Override
    public void setSelectedValue(String keyName, int value) throws Exception
    {
        try {
            if (traceFile.containsName(keyName) == false) {
                return;
            }

            int columnIdx = traceFile.indexOf(keyName);

            for (int x = 0; x < selectedCount; x++) {

                int rowIdx = selectedRows.getInt(x);
                traceFile.setInt(rowIdx, columnIdx, value);
            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * Fills the ensemble with the rows whose keyName_A lies in [min_A, max_A]. With a ready shot
     * or receiver index, it gathers row numbers through the index, keeps them as the selection and
     * passes them to writeColumn; otherwise it leaves filtering to writeFiltered.
     */
    @Override
    public void writeTraceRange(TraceEnsemble ensemble, String keyName_A, int min_A, int max_A) throws Exception
    {
        try {
            if (keyName_A.equalsIgnoreCase("ShotID") == true) {
                if (shotIndex.isReady() == true) {
                    selectedCount = 0;

                    for (int value = min_A; value <= max_A; value++) {
                        selectedCount = shotIndex.readValues(value, selectedCount, selectedRows);
                    }

                    traceFile.writeColumn(ensemble, selectedRows, selectedCount);
                    return;
                }
            }


            if (keyName_A.equalsIgnoreCase("ReceiverID") == true) {
                if (receiverIndex.isReady() == true) {
                    selectedCount = 0;

                    for (int value = min_A; value <= max_A; value++) {
                        selectedCount = receiverIndex.readValues(value, selectedCount, selectedRows);
                    }

                    traceFile.writeColumn(ensemble, selectedRows, selectedCount);
                    return;
                }
            }

            // The unindexed path builds no selection, so the count is cleared and a following
            // setSelectedValue touches no rows.
            selectedCount = 0;
            traceFile.writeFiltered(ensemble, keyName_A, min_A, max_A);
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }








    /**
     * Same as writeTraceRange, but for an explicit list of key values; a value repeated in the
     * list reads its block again, so its rows appear twice.
     */
    public void writeTraceList(TraceEnsemble ensemble, String keyName_A, List<Integer> values) throws Exception
    {
        try {
            if (keyName_A.equalsIgnoreCase("ShotID") == true) {
                if (shotIndex.isReady() == true) {
                    selectedCount = 0;

                    for (int value : values) {
                        selectedCount = shotIndex.readValues(value, selectedCount, selectedRows);
                    }

                    traceFile.writeColumn(ensemble, selectedRows, selectedCount);
                    return;
                }
            }


            if (keyName_A.equalsIgnoreCase("ReceiverID") == true) {
                if (receiverIndex.isReady() == true) {
                    selectedCount = 0;

                    for (int value : values) {
                        selectedCount = receiverIndex.readValues(value, selectedCount, selectedRows);
                    }

                    traceFile.writeColumn(ensemble, selectedRows, selectedCount);
                    return;
                }
            }


            // Without an index the selection is cleared and copyRowsByValues does the matching.
            selectedCount = 0;
            traceFile.copyRowsByValues(ensemble, keyName_A, values);
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * Rebuilds a pair index from two columns in the order DualKeyIndex needs: reset, setRowCount,
     * addKey for every row, prepare, addValue with each row number, then save. If either column is
     * missing, the index stays reset and not ready. Both passes must read the same rows in the
     * same order, because save rejects any pair whose counted and added totals differ.
     */
    public void buildDualKeyIndex(DualKeyIndex index, String keyName_A, String keyName_B) throws Exception
    {
        try {
            Runtime runtime = Runtime.getRuntime();

            index.reset();


            if (traceFile.containsName(keyName_A) == false) {
                return;
            }
            if (traceFile.containsName(keyName_B) == false) {
                return;
            }


            // Take note of how much memory is being consumed
            int rowCount = (int) traceFile.count();


            // Memory figures are printed as free memory at this point minus current free memory,
            // so they grow as memory is consumed and can go negative after a collection.
            long startUsage = runtime.freeMemory();
            System.out.println("call prepare_FirstPass.." + Integer.toString((int) (startUsage - runtime.freeMemory())));

            index.setRowCount(rowCount);


            System.out.println("after prepare_FirstPass.." + Integer.toString((int) (startUsage - runtime.freeMemory())));

            int idx_A = traceFile.indexOf(keyName_A);
            int idx_B = traceFile.indexOf(keyName_B);


            // First pass through data file

            for (int row = 0; row < rowCount; row++) {
                // First pass: only counts rows per Inline/Crossline pair.
                index.addKey(traceFile.getInt(row, idx_A), traceFile.getInt(row, idx_B));
            }
            System.out.println("after add_FirstPass.." + Integer.toString((int) (startUsage - runtime.freeMemory())));


            // Prepare for second pass
            index.prepare();
            System.out.println("after prepare_SecondPass.." + Integer.toString((int) (startUsage - runtime.freeMemory())));


            // Second pass through data file
            for (int row = 0; row < rowCount; row++) {
                // Second pass: the row number itself is the stored value.
                index.addValue(traceFile.getInt(row, idx_A), traceFile.getInt(row, idx_B), row);
            }
            System.out.println("after add_SecondPass.." + Integer.toString((int) (startUsage - runtime.freeMemory())));


            // Write the index buffer and entries to disk
            index.save();
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * Two-pass build for one column in the order SingleKeyIndex needs: incrementCount for every
     * row, prepareSecondPass, addValue with each row number, then save. A missing column leaves
     * the index reset and not ready.
     */
    public void buildSingleKeyIndex(SingleKeyIndex index, String keyName_A) throws Exception
    {
        try {
            index.reset();


            if (traceFile.containsName(keyName_A) == false) {
                return;
            }


            int rowCount = (int) traceFile.count();
            index.setRowCount(rowCount);

            int idx_A = traceFile.indexOf(keyName_A);

            // First pass through data file

            for (int row = 0; row < rowCount; row++) {
                index.incrementCount(traceFile.getInt(row, idx_A));
            }


            // Prepare for second pass
            index.prepareSecondPass();


            // Second pass through data file
            for (int row = 0; row < rowCount; row++) {
                index.addValue(traceFile.getInt(row, idx_A), row);
            }


            // Write the index buffer and entries to disk
            index.save();
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }



    @Override
    public String getDirectory()
    {
        return traceFile.getName();
    }

    /**
     * Returns the table through the api package's TraceStore type, which is a different interface
     * from the one this class implements.
     */
    @Override
    public com.SoldeBex.Data.file.api.TraceStore getTraceFile() {
        return this.traceFile;
    }

    /**
     * Rebuilds the shot index, then the receiver index; an exception in the shot build skips the
     * receiver build and is only reported.
     */
    @Override
    public void rebuildIndexes() {
        try {
            buildSingleKeyIndex(shotIndex, "ShotID");
            buildSingleKeyIndex(receiverIndex, "ReceiverID");
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
}
