/*
 * Wraps a TraceTable_Huge with two single-column indexers, one built from the int values of column
 * strings[0] and one from column strings[2], and uses them to find the rows whose value in that
 * column lies in a range or a key list. The constructor opens the table and both indexers, and
 * builds any indexer that is not valid when its column exists. prepareIndexColumn fills the shared
 * rowIds/matchCount buffer, which setIntValueUsingPreparedIndices then reads, so it must be called
 * first. The populateEnsemble overloads reuse and overwrite that same buffer. When no valid
 * indexer matches the column, lookups go to the table itself, and failures are recorded with
 * ExceptionMonitor.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper {
    /**
     * Underlying table; every column lookup, row read and row write goes through it.
     */
    protected TraceTable_Huge table;
    /**
     * Indexer over the int values of column strings[0], filled by createIndex.
     */
    protected TraceTable_Huge_SingleColumnIndexer shotIndex;
    /**
     * Indexer over the int values of column strings[2], filled by createIndex.
     */
    protected TraceTable_Huge_SingleColumnIndexer receiverIndex;
    /**
     * Shared buffer of matching row numbers; only entries 0 to matchCount-1 belong to the latest
     * lookup, and later lookups overwrite it.
     */
    protected Column_Long rowIds = new Column_Long();
    /**
     * Count of valid rowIds entries; each indexer branch resets it to 0, but the range
     * populateEnsemble leaves it unchanged when the column matches neither indexer.
     */
    protected int matchCount = 0;

    /**
     * Six interned strings decoded once at class load; entries 0 and 2 are used as column names, 3
     * and 5 open the indexers, 4 opens the table, and 1 is the export file suffix.
     */
    private static final String[] strings;
    static {
        // Two encoded blocks of length-prefixed entries; the first entry length of each block is implicit.
        String[] tmpEncoded = { "", "" };
        // Length of the first entry in each block; every later entry is preceded by one char
        // giving its length.
        char[] tmpFirstLength = { 6, 5 };
        // Per-block key, combined by XOR with the position key chosen below.
        int[] tmpKey = { 70, 126 };
        // Holds six entries across both blocks; blocks that split into more entries would overflow
        // this array.
        String[] tmpSplit = new String[6];
        int tmpSplitIndex = 0;
        for (int block = 0; block < tmpEncoded.length; block++) {
            String encoded = tmpEncoded[block];
            int pos = 0;
            int length = tmpFirstLength[block];
            while (true) {
                char[] tmpToDecode = encoded.substring(pos, pos + length).toCharArray();
                for (int i = 0; i < tmpToDecode.length; i++) {
                    char tmpKeyChar;
                    // The position key repeats every seven chars and restarts at the start of each
                    // entry.
                    switch (i % 7) {
                        case 0:
                            tmpKeyChar = 41;
                            break;
                        case 1:
                            tmpKeyChar = 25;
                            break;
                        case 2:
                            tmpKeyChar = 5;
                            break;
                        case 3:
                            tmpKeyChar = 126;
                            break;
                        case 4:
                            tmpKeyChar = 32;
                            break;
                        case 5:
                            tmpKeyChar = 95;
                            break;
                        default:
                            tmpKeyChar = 105;
                            break;
                    }
                    tmpToDecode[i] = (char) (tmpToDecode[i] ^ (tmpKey[block] ^ tmpKeyChar));
                }
                // Interning lets equal decoded strings share one instance.
                tmpSplit[tmpSplitIndex++] = new String(tmpToDecode).intern();
                pos += length;
                // Decoding of a block stops once an entry ends at or past the end of the encoded
                // text.
                if (pos >= encoded.length()) {
                    break;
                }
                // Reads the next entry's length from the char after the current entry, then skips
                // that char.
                length = encoded.charAt(pos);
                pos++;
            }
        }
        strings = tmpSplit;
    }

    public TraceTable_Huge_Wrapper(String name)
    {
        // Any failure here is recorded and the constructor still returns, so fields assigned after
        // the failing step stay null.
        try
        {
            table = new TraceTable_Huge(name, strings[4]);
            receiverIndex = new TraceTable_Huge_SingleColumnIndexer(name, strings[3]);
            // An indexer that is not valid is rebuilt only when its column exists; otherwise it
            // stays invalid and lookups on that column go to the table.
            if (!receiverIndex.valid()) {
                try
                {
                    if (table.column_exists(strings[2])) {
                        createIndex(receiverIndex, strings[2]);
                    }
                }
                catch (Exception e){ throw wrapException(e); }
            }
            try
            {
                // Opened after the receiver indexer, so a failure while building that one skips
                // this step.
                shotIndex = new TraceTable_Huge_SingleColumnIndexer(name, strings[5]);
                if (!shotIndex.valid()) {
                    try
                    {
                        if (table.column_exists(strings[0])) {
                            createIndex(shotIndex, strings[0]);
                        }
                    }
                    catch (Exception e){ throw wrapException(e); }
                }
            }
            catch (Exception e){ throw wrapException(e); }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void recreateReceiverIndex() {
        try
        {
            // Rebuilds whether or not the indexer is already valid; errors are recorded and not
            // rethrown.
            createIndex(receiverIndex, strings[2]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void recreateIndexers() {
        try
        {
            // Rebuilt in this order; if the first rebuild throws, the second is skipped.
            createIndex(shotIndex, strings[0]);
            createIndex(receiverIndex, strings[2]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * write out a text file of "column".
     * Write out each value in the column, one on a line.
     **/
    @Override
    public void exportColumn(String column, boolean roundIntTimes) {
        // The flag is read once; when it is set, the row loop returns before writing its first
        // row.
        boolean halt = TraceTable_Huge.haltFlag();
        try
        {
            // A missing column returns before any output file is created.
            if (!table.column_exists(column)) {
                return;
            }

            int id = table.column_indexOfColumn(column);
            boolean isIntType;

            try
            {
                DataType dataType = table.column_type(id);
                // Int and Short columns are read with getInt; every other type is read with
                // getFloat.
                isIntType = dataType == DataType.Int || dataType == DataType.Short;
            }
            catch (Exception e){ throw wrapException(e); }

            // Output path is the table path, then the column name, then the suffix strings[1].
            String outName = table.path() + "" + column + strings[1];

            PrintWriter outFile = new PrintWriter(new BufferedWriter(new FileWriter(outName)));

            for (long row = 0; row < table.rowCount(); row += 1) {
                if (halt) {
                    return;
                }
                try
                {
                    if (isIntType) {
                        outFile.println(Integer.toString(table.getInt(row, id)));
                    } else {
                        float val = table.getFloat(row, id);
                        if (roundIntTimes) {
                            // Math.round on a float rounds half up to an int, so 2.5 prints 3 and
                            // -2.5 prints -2.
                            outFile.println(Integer.toString(Math.round(val)));
                        } else {
                            outFile.println(Float.toString(val));
                        }
                    }

                    // Prints progress every 100000 rows, row 0 included.
                    if (row % 100000 == 0) {
                        System.out.println(" " + row);
                    }
                }
                catch (Exception e){ throw wrapException(e); }

            }
            outFile.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Populate the provided ensemble with the contents of the given column
     * where another column is between min and max.
     */
    @Override
    public void populateEnsemble(Ensemble ensemble,
                                                String gatherColumn,
                                                int min,
                                                int max,
                                                String traceHeaderColumn,
                                                int primaryMin,
                                                int primaryMax) throws Exception {
        try
        {
            System.currentTimeMillis();

            // Delegates entirely to the table; neither indexer nor rowIds is used. Errors are
            // recorded and then rethrown.
            table.populateEnsemble(ensemble,
                    gatherColumn,
                    min,
                    max,
                    traceHeaderColumn,
                    primaryMin,
                    primaryMax);

            System.currentTimeMillis();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Get the rows where column is between min and max.
     * These rows may be later used to modify the data.
     *
     * @param column - column to match
     * @param min    - min value to look for in column
     * @param max    - max value to look for in column
     */
    @Override
    public void prepareIndexColumn(String column, int min, int max) throws Exception {
        boolean loop = TraceTable_Huge.loopFlag();
        try
        {
            try
            {
                // Drops results from any earlier call, so new rows are stored from index 0.
                matchCount = 0;
                if (column.equalsIgnoreCase(strings[0]) && shotIndex.valid()) {
                    for (int id = min; id <= max; id++) {
                        // Each key is queried in turn, from min to max inclusive (min 10, max 12
                        // queries 10, 11, 12). The current count is passed in and the returned
                        // value becomes the new count.
                        matchCount = shotIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            break;
                        }
                    }
                    // With the loop flag set, any indexer match is final; zero matches fall
                    // through to the strings[2] check and then to the row scan.
                    if (loop && matchCount > 0) {
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            // Without the loop flag, the receiver lookup stops after its first key and that
            // key's successor is taken as the column id instead of looking the column up.
            boolean lookUpColumn = true;
            int columnId = 0;
            try
            {
                if (column.equalsIgnoreCase(strings[2]) && receiverIndex.valid()) {
                    for (int id = min; id <= max; id++) {
                        matchCount = receiverIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            columnId = id + 1;
                            lookUpColumn = false;
                            break;
                        }
                    }
                    if (lookUpColumn && matchCount > 0) {
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            if (lookUpColumn) {
                // Resolved without checking that the column exists.
                columnId = table.column_indexOfColumn(column);
            }
            for (long row = 0; row < table.rowCount(); row++) {
                try
                {
                    // With the loop flag clear, the scan reads row 0 and returns, keeping whatever
                    // matches were already counted.
                    int val = table.getInt(row, columnId);
                    if (!loop) {
                        return;
                    }
                    // Both bounds are inclusive: min 5 and max 7 match the values 5, 6 and 7.
                    if (val >= min && val <= max) {
                        // Rows are appended in ascending order after any rows already counted.
                        rowIds.putLong(matchCount, row);
                        matchCount++;
                    }
                }
                catch (Exception e){ throw wrapException(e); }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Write a value to a column at the rows found by prepareIndexColumn.
     */
    @Override
    public void setIntValueUsingPreparedIndices(String column, int value) throws Exception {
        boolean halt = TraceTable_Huge.haltFlag();
        try
        {
            // A missing column makes the call do nothing and keeps the prepared rows.
            if (!table.column_exists(column)) {
                return;
            }

            int columnId = table.column_indexOfColumn(column);

            // Only the first matchCount entries are used; older entries beyond them are ignored.
            for (int i = 0; i < matchCount; i++) {
                long row = rowIds.getLong(i);
                try
                {
                    table.putInt(row, columnId, value);
                }
                catch (Exception e){ throw wrapException(e); }
                // Checked after each write, so a set flag lets exactly one row be written when
                // there is at least one match.
                if (halt) {
                    return;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Populate the provided ensemble with the contents of the given column
     * where another column is between min and max.
     */
    @Override
    public void populateEnsemble(Ensemble ensemble,
                                                String gatherColumn,
                                                int min,
                                                int max) throws Exception {
        boolean loop = TraceTable_Huge.loopFlag();
        try
        {
            try
            {
                // Same indexer order as prepareIndexColumn: strings[0] first, then strings[2],
                // then the table.
                if (gatherColumn.equalsIgnoreCase(strings[0]) && shotIndex.valid()) {
                    matchCount = 0;
                    for (int id = min; id <= max; id++) {
                        matchCount = shotIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            break;
                        }
                    }
                    if (loop && matchCount > 0) {
                        // This table overload receives the row buffer and reads its first
                        // matchCount rows.
                        table.populateEnsemble(ensemble, rowIds, matchCount);
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            try
            {
                if (gatherColumn.equalsIgnoreCase(strings[2]) && receiverIndex.valid()) {
                    matchCount = 0;
                    for (int id = min; id <= max; id++) {
                        matchCount = receiverIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            // With the loop flag clear, this branch returns after the first key
                            // without filling the ensemble, unlike the strings[0] branch, which
                            // falls through.
                            return;
                        }
                    }
                    // Zero matches from this indexer fall back to the table's own range lookup
                    // below.
                    if (matchCount > 0) {
                        table.populateEnsemble(ensemble, rowIds, matchCount);
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            // Receives the original column and range unchanged.
            table.populateEnsemble(ensemble, gatherColumn, min, max);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Works like the range overload, but takes keys from the list in list order. An empty list
     * gives zero matches, so the table receives the empty list.
     */
    public void populateEnsemble(Ensemble ensemble,
                                                String gatherColumn,
                                                List<Integer> keys) throws Exception {
        boolean loop = TraceTable_Huge.loopFlag();
        try
        {
            try
            {
                if (gatherColumn.equalsIgnoreCase(strings[0]) && shotIndex.valid()) {
                    matchCount = 0;
                    for (int id : keys) {
                        matchCount = shotIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            break;
                        }
                    }
                    if (loop && matchCount > 0) {
                        table.populateEnsemble(ensemble, rowIds, matchCount);
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            try
            {
                if (gatherColumn.equalsIgnoreCase(strings[2]) && receiverIndex.valid()) {
                    matchCount = 0;
                    for (int id : keys) {
                        matchCount = receiverIndex.get(id, matchCount, rowIds);
                        if (!loop) {
                            return;
                        }
                    }
                    if (matchCount > 0) {
                        table.populateEnsemble(ensemble, rowIds, matchCount);
                        return;
                    }
                }
            }
            catch (Exception e){ throw wrapException(e); }

            // Receives the original column and key list unchanged.
            table.populateEnsemble(ensemble, gatherColumn, keys);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Rebuild the indexer from the int values of the given column.
     */
    public void createIndex(TraceTable_Huge_SingleColumnIndexer indexer,
                            String column) throws Exception {
        // The loop flag is read once at entry; when it is clear, only row 0 is added and
        // finish_new is not reached.
        boolean loop = TraceTable_Huge.loopFlag();
        try
        {
            // Cleared before the column check, so a missing column leaves the indexer empty.
            indexer.clear();
            if (!table.column_exists(column)) {
                return;
            }
            // The indexer needs this order: prepare_new, then add_new once per row, then
            // finish_new.
            indexer.prepare_new();
            int colId = table.column_indexOfColumn(column);
            for (long i = 0, n = table.rowCount(); i < n; i += 1) {
                try
                {
                    // Each row's int value is paired with its row number, in ascending row order.
                    indexer.add_new(table.getInt(i, colId), i);
                }
                catch (Exception e){ throw wrapException(e); }
                if (!loop) {
                    return;
                }
            }
            indexer.finish_new();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public String path() {
        // Export files are written under this same path prefix.
        return table.path();
    }

    @Override
    public ITraceTable traceTable() {
        return table;
    }

    /**
     * Returns the instance that recreateReceiverIndex and recreateIndexers rebuild in place.
     */
    public TraceTable_Huge_SingleColumnIndexer receiverIndexer() {
        return receiverIndex;
    }

    public TraceTable_Huge_SingleColumnIndexer shotIndexer() {
        return shotIndex;
    }

    /**
     * Returns the same exception object, so inner catches rethrow it unchanged to the outer
     * handler.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
