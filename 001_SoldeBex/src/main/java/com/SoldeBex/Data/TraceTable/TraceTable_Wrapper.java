/*
 * Wraps a trace table and keeps single-column indexers (shot and receiver) and a two-column grid
 * indexer, so rows can be selected by column value without always scanning the whole table. Column
 * names, the export file suffix and log labels come from the static strings table, which is filled
 * once when the class loads. Selection methods fill the shared rowIndices/indexCount pair;
 * populateEnsemble hands those rows to the table, and setIntValueUsingPreparedIndices writes to
 * them. That means prepareIndexColumn must run before the setter, and any populateEnsemble call
 * that uses an indexer overwrites the prepared rows. Index builds run in two passes over every
 * row: count first, then place rows.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Wrapper
    implements
    ITraceTable_Wrapper
{
    /**
     * Has 13 slots, filled by the two decodeStrings runs in the static block: the first run starts
     * at slot 0 and the second continues at the count the first returns. Slots are used below as
     * column names, the table constructor argument, the export file suffix and memory log labels.
     */
    private static final String[] strings;
    
    static
    {
        String[] decoded = new String[13];
        
        int count = decodeStrings("", (char) 5, 35, decoded, 0);
        
        decodeStrings("", (char) 6, 28, decoded, count);
        
        strings = decoded;
    }
    
    // Decodes a packed run of length-prefixed, XOR-masked strings into target, starting at slot count.
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int count)
    {
        int length = packed.length();
        
        char chunkLength = firstLength;
        
        // Starts at -1 so the increment at the top of the loop reaches 0 for the first chunk. On
        // later rounds the same increment steps past the length character read at the bottom of
        // the loop.
        int position = -1;
        
        while (true)
        {
            position++;
            
            // With firstLength 5, the first chunk is characters 0–4 and position then becomes 5.
            // The character at 5 gives the next chunk's length, and that chunk starts at 6.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            
            for (int i = 0; i < chars.length; i++)
            {
                // Each character is XORed with key combined with a mask value that repeats every
                // seven positions, restarting for every chunk; applying the same XOR again gives
                // back the original character.
                chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
            }
            
            // Interned so equal names share one String instance; count advances to the next free
            // slot.
            target[count++] = new String(chars).intern();
            
            position += chunkLength;
            
            if (position >= length)
            {
                // The returned count is the first unfilled slot, which lets a second run append
                // after the first.
                return count;
            }
            
            chunkLength = packed.charAt(position);
        }
    }
    
    /**
     * Maps a position 0–6 to the value mixed into the key; callers pass i % 7, so position 6
     * always takes the default branch.
     */
    private static int mask(int position)
    {
        switch (position)
        {
            case 0:
                return 112;
            case 1:
                return 99;
            case 2:
                return 74;
            case 3:
                return 123;
            case 4:
                return 120;
            case 5:
                return 76;
            default:
                return 5;
        }
    }
    
    protected TraceTable table;
    
    /**
     * Shared selection buffer: holds row numbers in its first indexCount entries, written by
     * prepareIndexColumn and the indexed populateEnsemble paths and read by
     * setIntValueUsingPreparedIndices.
     */
    protected Column_Long rowIndices;
    
    /**
     * Number of valid entries in rowIndices; entries beyond it are stale and must not be read.
     */
    protected int indexCount;
    
    protected TraceTable_SingleColumnIndexer shotIndexer;
    protected TraceTable_SingleColumnIndexer receiverIndexer;
    
    public TraceTable_SingleColumnIndexer receiverIndexer(){ return receiverIndexer; }
    
    public TraceTable_SingleColumnIndexer shotIndexer(){ return shotIndexer; }
    
    protected TraceTable_TwoColumnIndexer gridIndexer;
    
    public TraceTable_Wrapper(String path)
    {
        indexCount = 0;
        // Set before the try so the selection buffer exists even if opening the table or an
        // indexer throws.
        rowIndices = new Column_Long();
        
        try
        {
            table = new TraceTable(path, strings[0]);
            
            receiverIndexer = new TraceTable_SingleColumnIndexer(path, strings[12]);
            
            // An indexer that does not load as valid is rebuilt from the table, but only if the
            // column is present; otherwise it stays invalid and lookups fall back to scanning the
            // table.
            if (receiverIndexer.valid() == false)
            {
                if (table.column_exists(strings[12]) == true)
                {
                    this.createIndex(receiverIndexer, strings[12]);
                }
            }
            
            shotIndexer = new TraceTable_SingleColumnIndexer(path, strings[2]);
            
            if (shotIndexer.valid() == false)
            {
                if (table.column_exists(strings[2]) == true)
                {
                    this.createIndex(shotIndexer, strings[2]);
                }
            }
            
            // The grid indexer is only constructed here, never rebuilt; recomputeGridIndexer does
            // the rebuild.
            gridIndexer = new TraceTable_TwoColumnIndexer(path, strings[9], strings[6]);
        }
        catch (Exception ex)
        {
            // The exception is recorded, not rethrown, so a partly built wrapper can come back
            // with table or indexers still null.
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void recreateReceiverIndex()
    {
        try
        {
            this.createIndex(receiverIndexer, strings[12]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void recreateIndexers()
    {
        try
        {
            this.createIndex(shotIndexer, strings[11]);
            
            this.createIndex(receiverIndexer, strings[1]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void exportColumn(String name, boolean toInteger)
    {
        // The mode is read once before the loop, so every in-loop check sees the same value; a
        // nonzero mode stops after the first row at most.
        int mode = TraceTable_TwoColumnIndexer.getMode();
        
        try
        {
            if (table.column_exists(name) == false)
            {
                return;
            }
            
            int index = table.column_indexOfColumn(name);
            
            DataType type = table.column_type(index);
            
            boolean integerValues;
            
            // Int and Short columns are written as exact integers; every other type is read as
            // float.
            if ((type == DataType.Int) || (type == DataType.Short))
            {
                integerValues = true;
            }
            else
            {
                integerValues = false;
            }
            
            // The output file is named from the table path, the column name and a fixed suffix,
            // and is written one value per line.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(table.path() + "" + name + strings[3])));
            
            for (int r = 0; r < table.rowCount(); r++)
            {
                if (mode != 0)
                {
                    return;
                }
                
                if (integerValues == true)
                {
                    int value = table.getInt(r, index);
                    
                    writer.println(Integer.toString(value));
                }
                else
                    if (toInteger == true)
                    {
                        float value = table.getFloat(r, index);
                        
                        // Math.round rounds halves upward, so 2.5 is written as 3 and -2.5 as -2.
                        writer.println(Integer.toString(Math.round(value)));
                    }
                    else
                    {
                        float value = table.getFloat(r, index);
                        
                        writer.println(Float.toString(value));
                    }
                
                // Prints progress every 100000 rows, including row 0.
                if ((r % (1000 * 100)) == 0)
                {
                    System.out.println(" " + r);
                }
                
                if (mode != 0)
                {
                    break;
                }
            }
            
            writer.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Rebuilds the grid indexer from the two columns it was constructed with, logging any failure
     * instead of throwing.
     */
    public void recomputeGridIndexer()
    {
        try
        {
            this.createDoubleIndex(gridIndexer, strings[9], strings[6]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void populateEnsemble(Ensemble e, String columnName, int lowIndex, int highIndex, String secondaryColumnName, int secondaryLowIndex, int secondaryHighIndex)
        throws
        Exception
    {
        // Exceptions are both logged and rethrown, unlike the constructor and the rebuild methods,
        // which only log.
        try
        {
            long t0 = System.currentTimeMillis();
            
            table.populateEnsemble(e, columnName, lowIndex, highIndex, secondaryColumnName, secondaryLowIndex, secondaryHighIndex);
            
            long t1 = System.currentTimeMillis();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            throw ex;
        }
    }
    
    @Override
    public void prepareIndexColumn(String columnName, int lowIndex, int highIndex)
        throws
        Exception
    {
        int guard = TraceTable_TwoColumnIndexer.loopGuard();
        
        try
        {
            // Each call starts a fresh selection; rows from an earlier selection are discarded.
            indexCount = 0;
            
            if (columnName.equalsIgnoreCase(strings[2]) && (shotIndexer.valid() == true))
            {
                for (int r = lowIndex; r <= highIndex; r++)
                {
                    // Each key r from lowIndex to highIndex inclusive is looked up, and the
                    // returned count is fed into the next call so rows for successive keys append
                    // to rowIndices. With lowIndex greater than highIndex nothing is added.
                    indexCount = shotIndexer.get(r, indexCount, rowIndices);
                    
                    if (guard == 0)
                    {
                        break;
                    }
                }
            }
            else
                if (columnName.equalsIgnoreCase(strings[12]) && (receiverIndexer.valid() == true))
                {
                    for (int r = lowIndex; r <= highIndex; r++)
                    {
                        indexCount = receiverIndexer.get(r, indexCount, rowIndices);
                        
                        if (guard == 0)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    // Fallback full scan for other columns, or when the matching indexer is
                    // invalid; this costs one read per table row.
                    int colIndex = table.column_indexOfColumn(columnName);
                    
                    for (int r = 0; r < table.rowCount(); r++)
                    {
                        int value = table.getInt(r, colIndex);
                        
                        if (guard == 0)
                        {
                            break;
                        }
                        
                        // Both bounds are inclusive: with range 3–5 and column values 2, 4, 5, 7,
                        // rows 1 and 2 are stored and indexCount ends at 2.
                        if ((value >= lowIndex) && (value <= highIndex))
                        {
                            rowIndices.putInt(indexCount, r);
                            
                            indexCount++;
                        }
                    }
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            throw ex;
        }
    }
    
    @Override
    public void setIntValueUsingPreparedIndices(String column, int newValue)
        throws
        Exception
    {
        // Writes newValue into the given column for each row from the last selection; a missing
        // column leaves the table unchanged without raising an error.
        int mode = TraceTable_TwoColumnIndexer.getMode();
        
        try
        {
            if (table.column_exists(column) == false)
            {
                return;
            }
            
            int colIndex = table.column_indexOfColumn(column);
            
            for (int i = 0; i < indexCount; i++)
            {
                int row = rowIndices.getInt(i);
                
                table.putInt(row, colIndex, newValue);
                
                if (mode != 0)
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            throw ex;
        }
    }
    
    @Override
    public void populateEnsemble(Ensemble e, String columnName, int lowIndex, int highIndex)
        throws
        Exception
    {
        int mode = TraceTable_TwoColumnIndexer.getMode();
        
        try
        {
            // The indexed path replaces the shared selection with the rows found and passes
            // exactly indexCount of them to the table. If the mode check returns early, the
            // ensemble is left unpopulated and rowIndices is left partly filled.
            if (columnName.equalsIgnoreCase(strings[2]) && (shotIndexer.valid() == true))
            {
                indexCount = 0;
                
                for (int r = lowIndex; r <= highIndex; r++)
                {
                    indexCount = shotIndexer.get(r, indexCount, rowIndices);
                    
                    if (mode != 0)
                    {
                        return;
                    }
                }
                
                table.populateEnsemble(e, rowIndices, indexCount);
            }
            else
                if (columnName.equalsIgnoreCase(strings[12]) && (receiverIndexer.valid() == true))
                {
                    indexCount = 0;
                    
                    for (int r = lowIndex; r <= highIndex; r++)
                    {
                        indexCount = receiverIndexer.get(r, indexCount, rowIndices);
                        
                        if (mode != 0)
                        {
                            return;
                        }
                    }
                    
                    table.populateEnsemble(e, rowIndices, indexCount);
                }
                else
                {
                    // Without a usable indexer, the table resolves the range itself and rowIndices
                    // is left untouched.
                    table.populateEnsemble(e, columnName, lowIndex, highIndex);
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            throw ex;
        }
    }
    
    /**
     * Same as the range overload, but the keys come from the list in its iteration order instead
     * of a contiguous range.
     */
    public void populateEnsemble(Ensemble e, String columnName, List<Integer> indices)
        throws
        Exception
    {
        int mode = TraceTable_TwoColumnIndexer.getMode();
        
        try
        {
            if (columnName.equalsIgnoreCase(strings[2]) && (shotIndexer.valid() == true))
            {
                indexCount = 0;
                
                for (int r: indices)
                {
                    indexCount = shotIndexer.get(r, indexCount, rowIndices);
                    
                    if (mode != 0)
                    {
                        return;
                    }
                }
                
                table.populateEnsemble(e, rowIndices, indexCount);
            }
            else
                if (columnName.equalsIgnoreCase(strings[12]) && (receiverIndexer.valid() == true))
                {
                    indexCount = 0;
                    
                    for (int r: indices)
                    {
                        indexCount = receiverIndexer.get(r, indexCount, rowIndices);
                        
                        if (mode != 0)
                        {
                            return;
                        }
                    }
                    
                    table.populateEnsemble(e, rowIndices, indexCount);
                }
                else
                {
                    // The table receives the raw key list, not row numbers, when no indexer
                    // applies.
                    table.populateEnsemble(e, columnName, indices);
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
            throw ex;
        }
    }
    
    /**
     * Builds the two-column index in two full passes over the table. The first pass feeds every
     * (primary, secondary) pair, the second pass feeds each pair again with its row number, and
     * finished_SecondPass closes the build. Memory use is logged between stages.
     */
    public void createDoubleIndex(TraceTable_TwoColumnIndexer indexer, String primaryColumn, String secondaryColumn)
        throws
        Exception
    {
        int guard = TraceTable_TwoColumnIndexer.loopGuard();
        
        try
        {
            Runtime runtime = Runtime.getRuntime();
            
            // Cleared before the column checks, so a missing column leaves the indexer empty
            // rather than stale.
            indexer.clear();
            
            if (table.column_exists(primaryColumn) == false)
            {
                return;
            }
            
            if (table.column_exists(secondaryColumn) == false)
            {
                return;
            }
            
            int rowCount = (int) table.rowCount();
            
            // The free memory captured here is the baseline; each log line prints how much free
            // memory has dropped since this point.
            long totalMemory = runtime.freeMemory();
            
            System.out.println(strings[4] + Integer.toString((int) (totalMemory - runtime.freeMemory())));
            
            // Sizing happens before any values are added; the first pass relies on it being sized
            // for rowCount rows.
            indexer.prepare_FirstPass(rowCount);
            
            System.out.println(strings[8] + Integer.toString((int) (totalMemory - runtime.freeMemory())));
            
            int primaryColumnIndex = table.column_indexOfColumn(primaryColumn);
            
            int secondaryColumnIndex = table.column_indexOfColumn(secondaryColumn);
            
            firstPass:
            {
                for (int r = 0; r < rowCount; r++)
                {
                    int primaryValue = table.getInt(r, primaryColumnIndex);
                    
                    int secondaryValue = table.getInt(r, secondaryColumnIndex);
                    
                    indexer.add_FirstPass(primaryValue, secondaryValue);
                    
                    if (guard == 0)
                    {
                        // skips preparing the second pass
                        break firstPass;
                    }
                }
                
                System.out.println(strings[5] + Integer.toString((int) (totalMemory - runtime.freeMemory())));
                
                indexer.prepare_SecondPass();
                
                System.out.println(strings[7] + Integer.toString((int) (totalMemory - runtime.freeMemory())));
            }
            
            for (int r = 0; r < rowCount; r++)
            {
                int primaryValue = table.getInt(r, primaryColumnIndex);
                
                int secondaryValue = table.getInt(r, secondaryColumnIndex);
                
                // The row number is passed only in the second pass, after prepare_SecondPass has
                // run on the first-pass results.
                indexer.add_SecondPass(primaryValue, secondaryValue, r);
                
                if (guard == 0)
                {
                    return;
                }
            }
            
            System.out.println(strings[10] + Integer.toString((int) (totalMemory - runtime.freeMemory())));
            
            // Reached only after every row has been added in the second pass.
            indexer.finished_SecondPass();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    /**
     * Single-column version of createDoubleIndex: clear, size for rowCount, add each value once,
     * prepare, add each value with its row, then finish.
     */
    public void createIndex(TraceTable_SingleColumnIndexer indexer, String column)
        throws
        Exception
    {
        int mode = TraceTable_TwoColumnIndexer.getMode();
        
        try
        {
            indexer.clear();
            
            if (table.column_exists(column) == false)
            {
                return;
            }
            
            int rowCount = (int) table.rowCount();
            
            // The size is given before the first pass so the indexer can allocate for all rows.
            indexer.prepare_FirstPass(rowCount);
            
            int columnIndex = table.column_indexOfColumn(column);
            
            firstPass:
            {
                for (int r = 0; r < rowCount; r++)
                {
                    int value = table.getInt(r, columnIndex);
                    
                    indexer.add_FirstPass(value);
                    
                    if (mode != 0)
                    {
                        // skips preparing the second pass
                        break firstPass;
                    }
                }
                
                indexer.prepare_SecondPass();
            }
            
            for (int r = 0; r < rowCount; r++)
            {
                int value = table.getInt(r, columnIndex);
                
                // The second pass revisits rows in the same order as the first, now attaching each
                // row number to its value.
                indexer.add_SecondPass(value, r);
                
                if (mode != 0)
                {
                    return;
                }
            }
            
            // Called only when the second pass completes without the mode check returning early.
            indexer.finished_SecondPass();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    @Override
    public String path()
    {
        // Delegates to the wrapped table, so it fails with a NullPointerException if the
        // constructor could not create it.
        return table.path();
    }
    
    @Override
    public ITraceTable traceTable()
    {
        // Returns the wrapped table itself, so changes made through it are seen by this wrapper
        // and its indexers.
        return table;
    }
}
