package com.SoldeBex.Data.file.api;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A store of fixed-size rows in the .data file. Row r starts at byte r*bytesAllocatedPerRow, and
 * each column sits at its own byte offset within the row. The layout is kept in a .xml or binary
 * .header file, with a .csv copy. Cell edits go through a buffered window of rows, and close()
 * writes that window back. New stores append rows through creatorWriter until finishedAppending is called.
 */
public class HugeTraceTable implements TraceStore 
{
    /////////////////////////////////////////////////////////////////////////////
    // Start DataTable
    /////////////////////////////////////////////////////////////////////////////
    protected long              startRow            = 0;
    /** Path of directory containing the store files */
    protected String            directory           = "";
    /** Just the file name, without extension */
    protected String            fileStem            = "";
    /** full path to the header file */
    protected String            headerPath;
    /**
     * Full path of the XML header. When this file exists, clear() reads it in preference to the
     * binary .header file.
     */
    protected String            xmlPath;
    protected String            csvPath;
    /** full path to the data file */
    protected String            dataPath;

    /** number of rows in the file */
    protected long              rowCount                = 0;

    /** used while writing ensembles to the store */
    protected RandomAccessFile  creatorWriter       = null;

    /** row indices selected for loading into an ensemble */
    protected Column_Long       rowIndices          = new Column_Long();

    /** total bytes used to store one row of data */
    protected int               bytesAllocatedPerRow    = 0;
    /**
     * Bytes occupied by the defined columns. The bytes between this and bytesAllocatedPerRow are
     * spare room that addColumn can use without moving existing data.
     */
    protected int               bytesUsedPerRow         = 0;

    /** number of rows in the file */
    @Override
    public long count()
    {
        return rowCount;
    }

    @Override
    public void appendRows(long rowsToAdd)
    {
        try
        {
            // Zero or negative counts leave the file and rowCount unchanged.
            if (rowsToAdd < 1)
            {
                return;
            }

            long oldRowCount = rowCount;

            int chunkRows = 5000;
            // The buffer is zero-filled and is never changed, so every chunk appends zero bytes.
            // The new rows then get their values through setInt below.
            ByteBuffer rowData = ByteBuffer.allocate(chunkRows*bytesAllocatedPerRow);

            RandomAccessFile writer = new RandomAccessFile(dataPath, "rw");
            writer.seek(writer.length());

            long startRow = 0;
            while (startRow < rowsToAdd)
            {
                long countToAdd = chunkRows;
                if ((startRow+chunkRows-1) >= rowsToAdd)
                {
                    // The last chunk is shortened to the rows still missing. For example, adding
                    // 12000 rows writes chunks of 5000, 5000 and 2000 rows.
                    countToAdd = ((rowsToAdd-1)-startRow)+1;
                }
                if (countToAdd >= 1)
                {
                    // countToAdd is at most chunkRows, so the byte count always fits in rowData
                    // and in an int.
                    writer.write(rowData.array(), 0, (int)(countToAdd*bytesAllocatedPerRow));
                }
                startRow += chunkRows;
            }
            writer.close();
            // rowCount must grow before the fill loop below, because seekRow rejects any row at or
            // beyond rowCount.
            rowCount += rowsToAdd;
            // The read window is resized to the new row count.
            close();
            initBuffer(null);

            for (long row = oldRowCount;  row < rowCount;  ++row)
            {
                for (int col = 0; col < size(); ++col)
                {
                    // Every cell of each new row starts as -9999. A Float column receives -9999.0,
                    // because setInt converts for Float columns.
                    DataType colType = columns.get(col).type;
                    if (colType == DataType.Long)
                    {
                        setLong(row, col, -9999);
                    }
                    else if (colType == DataType.Double)
                    {
                        locateCell(row, col);
                        buffer.putDouble(valueOffset, -9999);
                        bufferDirty = true;
                    }
                    else
                    {
                        setInt(row, col, -9999);
                    }
                }
            }

            // The XML and CSV headers are rewritten so that RowCount records the new size.
            saveHeaderFile(null);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // ColumnInfo
    /////////////////////////////////////////////////////////////////////////////
    public static class ColumnInfo
    {
        public String   name;

        public DataType type;

        /** byte location in the row where value for this column is stored */
        public int      offset;

        /** value of ensemble index for the column */
        public int      ensembleIndex = -9999;
    }

    /** info describing the read/write columns managed by the store */
    protected ArrayList<ColumnInfo> columns             = new ArrayList<ColumnInfo>();

    /////////////////////////////////////////////////////////////////////////
    // members for reading/editing file
    /////////////////////////////////////////////////////////////////////////

    /** true if we made changes to the buffer */
    protected boolean           bufferDirty         = false;
    /** true if the buffer contains rows starting at m_bufferStartRow */
    protected boolean           bufferValid         = false;
    /** number of rows to buffer, default 20000 */
    protected int               bufferRows          = 20000;
    protected ByteBuffer        buffer              = null;
    protected int               bufferBytes         = 20000;

    /** valid if m_bufferValid == true, else -9999 */
    protected long              bufferStartRow;
    /** valid if m_bufferValid == true, else -9999 */
    protected long              bufferEndRow;
    /** rowOffset calculated by seekRow  */
    protected int               rowOffset;
    /** offset of the current cell in the buffer, calculated by locateCell */
    protected int               valueOffset;

    /////////////////////////////////////////////////////////////////////////////
    // TraceTable_Huge
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public String getName()
    {
        // Returns the store directory; the file stem is not part of the name.
        return directory;
    }

    /**
     * HugeTraceTable(path, fileStem)
     * opens an existing store
     *
     * @param path - folder location
     * @param fileStem - name of the store files without extension
     * @throws Exception
     */
    public HugeTraceTable(String path, String fileStem) throws Exception
    {
        try
        {
            initFileNames(path, fileStem);
            // Opening needs either header form, .header or .xml. clear() then loads the column
            // layout and sizes from it.
            boolean readable = PecosFileUtils.isFile(headerPath) || PecosFileUtils.isFile(xmlPath);
            if (!readable)
                throw new Exception ("header file does not exist");

            // clear() appends the loaded columns to the column list, so it expects the list to be
            // empty, as it is here.
            clear();

            // write an easily readable flat file version of the header
            writeCsvFile();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * TraceTable_Huge(path, fileName, ensemble, extraSlots)
     *
     * @param path - folder location
     * @param fileStem - name for file pair e.g. "huge" creates huge.header and
     *        huge.data
     * @param ensemble - float and int headers to be used as file columns
     * @param extraSlots - per row table padding
     * @throws Exception
     */
    public HugeTraceTable(String path, String fileStem, TraceEnsemble ensemble, int extraSlots) throws Exception
    {
        try
        {
            initFileNames(path, fileStem);
            boolean exists = PecosFileUtils.isFile(headerPath) || PecosFileUtils.isFile(xmlPath);
            if (exists)
                throw new Exception ("Files must not exist");
            if (PecosFileUtils.isFile(dataPath))
                throw new Exception ("Files must not exist");

            // capture currently defined names and types
            HeaderDictionary headers = ensemble.getHeaders();

            int offsetCount = 0;
            for (int i = 0, count = headers.size();  i < count;  ++i)
            {
                HeaderDictionary.Entry entry = headers.getEntry(i);
                // only use trace headers
                if (entry.category.equalsIgnoreCase("Trace")==false)
                {
                    continue;
                }

                DataType mappedType = entry.type;

                // group all integer types as TypeInt32
                if (mappedType == DataType.Short)
                {
                    // Unlike the DataTable constructor, this one also maps Double headers to
                    // Float.
                    mappedType = DataType.Int;
                }

                // group all float types as TypeFloat
                if (mappedType == DataType.Double)
                {
                    mappedType = DataType.Float;
                }

                // only support the basic types
                if (!((mappedType == DataType.Int) || (mappedType == DataType.Float) || (mappedType == DataType.Long)))
                {
                    continue;
                }

                ColumnInfo column = new ColumnInfo();
                // Columns are packed back to back in the order they are kept. For example, Int,
                // Float and Long headers get offsets 0, Int.Length and Int.Length+Float.Length.
                column.offset = offsetCount;
                column.type = mappedType;
                column.name = entry.name;

                // what is added to the row size
                int numBytesNeeded = mappedType.Length;
                offsetCount += numBytesNeeded;

                columns.add(column);
            }

            bytesUsedPerRow = offsetCount;

            // keep from 4 to 12 bonus columns
            extraSlots = Math.min(Math.max(extraSlots, 4), 12);

            // The row stride is fixed here. Spare bytes are added as 4 to 12 Float-sized slots, so
            // a request for 2 slots still reserves 4.
            bytesAllocatedPerRow = bytesUsedPerRow+ (extraSlots*DataType.Float.Length);

            // creatorWriter is always at end of file, we always append data
            creatorWriter = new RandomAccessFile(dataPath, "rw");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * TraceTable_Huge(path, fileStem, table, extraSlots)
     *
     * @param path - folder location
     * @param fileStem - name for file pair e.g. "huge" creates huge.header and
     *        huge.data
     * @param table - float and int column names to be used as table make up
     * @param extraSlots - per row table padding
     * @throws Exception
     */
    public  HugeTraceTable(String path, String fileStem, DataTable table, int extraSlots) throws Exception
    {
        try
        {
            initFileNames(path, fileStem);
            boolean exists = PecosFileUtils.isFile(headerPath) || PecosFileUtils.isFile(xmlPath);
            if (exists)
                throw new Exception ("Files must not exist");
            if (PecosFileUtils.isFile(dataPath))
                throw new Exception ("Files must not exist");

            // capture currently defined names and types
            int offsetCount = 0;
            for (int i = 0, count = table.getColumnCount();  i < count;  ++i)
            {
                DataType mappedType = table.getColumnType(i);

                // only support the basic types
                if (!((mappedType == DataType.Int) || (mappedType == DataType.Float) ||
                    (mappedType == DataType.Double) || (mappedType == DataType.Long)))
                {
                    continue;
                }

                ColumnInfo column = new ColumnInfo();
                column.offset = offsetCount;
                column.type = mappedType;
                column.name = table.getColumnName(i);

                // what is added to the row size
                int numBytesNeeded = mappedType.Length;
                offsetCount += numBytesNeeded;

                columns.add(column);
            }

            bytesUsedPerRow = offsetCount;

            // keep from 4 to 12 bonus columns
            extraSlots = Math.min(Math.max(extraSlots, 4), 12);

            bytesAllocatedPerRow = bytesUsedPerRow+ (extraSlots*DataType.Float.Length);

            // creatorWriter is always at end of file, we always append data
            creatorWriter = new RandomAccessFile(dataPath, "rw");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * number of rows buffered by reader
     *
     * @return number of rows buffered by reader
     */
    @Override
    public int getBufferRowCapacity()
    {
        return bufferRows;
    }

    protected void initFileNames(String path, String fileStem) throws Exception
    {
        try
        {
            if (!PecosFileUtils.isDirectory(path))
            {
                System.out.println("TraceTable_Huge.prepFileNames ERROR "+path);
                throw new Exception ("Path must exist");
            }
            directory = path;
            this.fileStem = fileStem;
            headerPath = headerFilePath(path, fileStem);
            xmlPath = xmlFilePath(path, fileStem);
            csvPath = csvFilePath(path, fileStem);
            dataPath = dataFilePath(path, fileStem);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public static String dataFilePath(String path, String fileStem) throws Exception
    {
        try
        {
            String ans = path+"/"+fileStem+".data";
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public static String headerFilePath(String path, String fileStem) throws Exception
    {
        try
        {
            String ans = path+"/"+fileStem+".header";
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public static String xmlFilePath(String path, String fileStem) throws Exception
    {
        try
        {
            String ans = path+"/"+fileStem+".xml";
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public static String csvFilePath(String path, String fileStem) throws Exception
    {
        try
        {
            String ans = path+"/"+fileStem+".csv";
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public void writeCsvFile()
    {
        // FileWriter replaces any earlier CSV file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(csvPath)))
        {

            // all .csv rows have 4 columns
            String inRow = "info";
            // The first row is "info" followed by bytes used, bytes allocated and row count. Each
            // later row is "header" followed by name, type and offset.
            inRow += "," + Integer.toString(bytesUsedPerRow);
            inRow += "," + Integer.toString(bytesAllocatedPerRow);
            inRow += "," + Long.toString(rowCount);
            writer.write(inRow);
            writer.newLine();

            for (ColumnInfo info : columns)
            {
                inRow = "header";
                inRow += "," + info.name;
                inRow += "," + info.type.Description;
                inRow += "," + Integer.toString(info.offset);
                writer.write(inRow);
                writer.newLine();
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }


    /////////////////////////////////////////////////////////////////////////////
    // Start TraceTable
    /////////////////////////////////////////////////////////////////////////////
    /** format used in .header file */
    protected int headerMagic = 9384765;
    /** version of the .header file format */
    protected int fileVersion = 1000;

    @Override
    public void saveHeaderFile(Logger logger) throws Exception
    {
        try
        {
            if (logger != null)
            {
                logger.log(Level.INFO, "saveHeaderFile, call createDocument");
            }
            Document doc = XmlUtil.newDocument();

            if (logger != null)
            {
                logger.log(Level.INFO, "saveHeaderFile, call createElement");
            }
            Element root = doc.createElement("Header");
            doc.appendChild(root);

            // clear() reads these attributes and the Column elements back when it opens the store.
            root.setAttribute("BytesUsedPerRow", Integer.toString(bytesUsedPerRow));
            root.setAttribute("BytesAllocatedPerRow", Integer.toString(bytesAllocatedPerRow));
            root.setAttribute("RowCount", Long.toString(rowCount));
            root.setAttribute("ColumnCount", Integer.toString(columns.size()));

            for (ColumnInfo info : columns)
            {
                Element cell = root.getOwnerDocument().createElement("Column");
                root.appendChild(cell);
                cell.setAttribute("Name", info.name);
                cell.setAttribute("Type", info.type.Description);
                cell.setAttribute("Offset", Integer.toString(info.offset));
            }

            if (logger != null)
            {
                logger.log(Level.INFO, "saveHeaderFile, call writeDocumentToFile");
            }
            XmlUtil.writeDocumentToFile(logger, doc, xmlPath);

            // write an easily readable flat file version of the header
            writeCsvFile();
        }
        catch (Exception ex)
        {
            if (logger != null)
            {
                logger.log(Level.INFO, ex.getMessage());
            }
            else
            {
                ExceptionLog.report(ex);
            }
            throw ex;
        }
    }

    @Override
    public void clear() throws Exception
    {
        try
        {
            // read the binary header unless an xml header exists
            if (!PecosFileUtils.isFile(xmlPath))
            {
                RandomAccessFile creatorWriter = new RandomAccessFile(headerPath, "rw");

                // The values are read in RandomAccessFile's big-endian order: magic, version,
                // bytes used, bytes allocated, row count, column count, and then name, type and
                // offset for each column.
                int magic = creatorWriter.readInt();
                if (magic != headerMagic)
                {
                    creatorWriter.close();
                    throw new Exception ("magic != m_headerMagic");
                }

                int fileVersion = creatorWriter.readInt();
                if (fileVersion != 1000)
                {
                    creatorWriter.close();
                    throw new Exception ("bad version");
                }

                bytesUsedPerRow = creatorWriter.readInt();
                bytesAllocatedPerRow = creatorWriter.readInt();
                rowCount = creatorWriter.readInt();

                int headerCount = creatorWriter.readInt();
                for (int i = 0; i < headerCount; i++)
                {
                    ColumnInfo info = new ColumnInfo();
                    info.name = creatorWriter.readUTF();
                    info.type = DataType.typeFromDescription(creatorWriter.readUTF());
                    info.offset = creatorWriter.readInt();
                    columns.add(info);
                }
                creatorWriter.close();
                initBuffer(null);
                return;
            }

            Document doc = XmlUtil.parseFile(xmlPath);
            // The first child of the document is taken to be the Header element written by
            // saveHeaderFile.
            Element root = (Element)doc.getFirstChild();

            bytesUsedPerRow = Integer.parseInt(root.getAttribute("BytesUsedPerRow"));
            bytesAllocatedPerRow = Integer.parseInt(root.getAttribute("BytesAllocatedPerRow"));
            rowCount = Long.parseLong(root.getAttribute("RowCount"));
            int headerCount = Integer.parseInt(root.getAttribute("ColumnCount"));

            for (Element child : XmlUtil.getChildElements(root, "Column"))
            {
                ColumnInfo column = new ColumnInfo();
                column.name = child.getAttribute("Name");
                column.type = DataType.typeFromDescription(child.getAttribute("Type"));
                column.offset = Integer.parseInt(child.getAttribute("Offset"));
                columns.add(column);
            }
            initBuffer(null);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public boolean supports(DataType type) throws Exception
    {
        try
        {
            // only support the basic types
            boolean supported = ((type == DataType.Double) || (type == DataType.Int) ||
                    (type == DataType.Float) || (type == DataType.Long));
            if (!supported)
            {
                throw new Exception ("bad type");
            }

            int numBytesNeeded = type.Length;
            // Returns true when a column of this type would not fit in the spare bytes, and false
            // when it would fit.
            if ((bytesUsedPerRow+numBytesNeeded) > bytesAllocatedPerRow)
            {
                // we ran out of room for new columns
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public int addColumn(String name, DataType type) throws Exception
    {
        try
        {
            // If a column is added and its name matches an existing column,
            // no new column is created, index of existing column is returned.
            // Matching is case insensitive.

            close();

            // check for existing matching column
            for (ColumnInfo column : columns)
            {
                // ignore case when comparing column names
                if (name.equalsIgnoreCase(column.name))
                {
                    // A name match returns the existing column even when its type differs from
                    // type.
                    return indexOf(name);
                }
            }

            // only support the basic types
            boolean supported = ((type == DataType.Double) || (type == DataType.Int) ||
                    (type == DataType.Float) || (type == DataType.Long));
            if (!supported)
            {
                throw new Exception ("bad type");
            }

            // get how much room the column requires
            int numBytesNeeded = type.Length;
            // A new column must fit in the spare bytes of the fixed row stride, so existing rows
            // never move. For example, with 20 of 36 bytes used, a column of 8 bytes fits and 20
            // bytes are then used.
            if ((bytesUsedPerRow+numBytesNeeded) > bytesAllocatedPerRow)
            {
                // we ran out of room for new columns
                throw new Exception("numBytesNeeded > m_bytesAllocatedPerRow");
            }

            ColumnInfo column = new ColumnInfo();
            column.name = name;
            column.type = type;
            // The new column is placed right after the last used byte.
            column.offset = bytesUsedPerRow;

            columns.add(column);

            // what is added to the row size
            bytesUsedPerRow += numBytesNeeded;

            // Saves the new layout to the XML and CSV headers.
            saveHeaderFile(null);

            return indexOf(name);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public ArrayList<String> names()
    {
        try
        {
            ArrayList<String> ans = new ArrayList<String>();
            for(int i = 0; i < columns.size(); i++)
            {
                ans.add(columns.get(i).name);
            }

            Collections.sort(ans);
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            return new ArrayList<String>();
        }
    }

    @Override
    public ArrayList<String> valuesOf(String value)
    {
        try
        {
            ArrayList<String> ans = new ArrayList<String>();
            for(int i = 0; i < columns.size(); i++)
            {
                String name = columns.get(i).name;
    
                if (name.startsWith(value) == true)
                {
                    ans.add(name);
                }
            }
    
            Collections.sort(ans);
            return ans;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            return new ArrayList<String>();
        }
    }

    @Override
    public DataType typeOf(int col)
    {
        return columns.get(col).type;
    }

    @Override
    public String nameOf(int col)
    {
        return columns.get(col).name;
    }

    @Override
    public int size()
    {
        return columns.size();
    }

    @Override
    public int indexOf(String name)
    {
        try
        {
            // find first column that matches name so caller can add a dictionary
            // of unique names if desired
            for (int i = 0;  i < columns.size();  ++i)
            {
                // ignore case when comparing column names
                if (name.equalsIgnoreCase(columns.get(i).name) == true)
                    return i;
            }

            // didn't find a match
            return -9999;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            return -9999;
        }
    }

    @Override
    public boolean containsName(String name)
    {
        try
        {
            for (ColumnInfo c : columns)
                if (name.equalsIgnoreCase(c.name))
                    return true;
    
            return false;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Start TraceTable_Huge
    /////////////////////////////////////////////////////////////////////////////

    // must call after table is changed to match new column count
    protected void initBuffer(Logger logger)
    {
        try
        {
            // bufferStartRow and bufferEndRow are set to -9999, which is below any valid row, so
            // the range test in seekRow fails and the next access reloads from disk.
            bufferValid = false;
            bufferDirty = false;

            // number of rows to buffer
            bufferRows = (int)Math.min(10000, rowCount);

            // number of bytes to buffer
            bufferBytes = bufferRows*bytesAllocatedPerRow;

            buffer = ByteBuffer.allocate(bufferBytes);

            // -9999 marks the buffered row range as unset
            bufferStartRow = -9999;
            bufferEndRow = -9999;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    /**
     * locateCell(row, col)
     *
     * @param row - target
     * @param col - header
     * @throws Exception
     */
    protected void locateCell(long row, int col) throws Exception
    {
        try
        {
            seekRow(row);
            // Byte offset of the cell in the buffer. For example, rowOffset 120 plus a column
            // offset of 8 gives 128.
            valueOffset = rowOffset+columns.get(col).offset;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    // an optional reader that can be left open for file access if desired
    protected RandomAccessFile reader = null;

    public void openReader() throws Exception
    {
        try
        {
            if (reader != null)
            {
                reader.close();
            }
            // Any reader already open is closed first, so at most one is held in this field.
            reader = new RandomAccessFile(dataPath, "rw");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public void closeReader() throws Exception
    {
        try
        {
            if (reader != null)
            {
                reader.close();
            }
            reader = null;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            reader = null;
            throw ex;
        }
    }

    @Override
    public void close() throws Exception
    {
        try
        {
            // A buffer that was never loaded, or that holds no edits, is not written.
            if (!bufferValid)
            {
                return;
            }
            if (!bufferDirty)
            {
                return;
            }

            // The whole window, all bufferBytes of it, goes back to the file position of its first
            // row. Rows that were only read are rewritten with the same bytes.
            long pos = bufferStartRow*bytesAllocatedPerRow;

            RandomAccessFile writer = new RandomAccessFile(dataPath, "rw");
            writer.seek(pos);
            writer.write(buffer.array(), 0, bufferBytes);
            writer.close();

            bufferDirty = false;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * seekRow(row)
     *
     * @param row
     * @throws Exception
     */
    // load the buffer with the requested row
    protected void seekRow(long row) throws Exception
    {
        try
        {
            if ((row < 0) || (row >= rowCount))
            {
                // Rows are valid from 0 to rowCount-1.
                throw new Exception ("(row < 0) || (row >= m_rowCount)");
            }

            // return if we are already pointed at the right place
            if ((row >= bufferStartRow) && (row <= bufferEndRow))
            {
                // Byte offset of the row inside the buffered window. For example, with
                // bufferStartRow 100, row 103 and 40 bytes per row, rowOffset is 3*40 = 120.
                rowOffset = (int)(row-bufferStartRow)*bytesAllocatedPerRow;
                return;
            }

            // flush any changes made to the buffer
            close();

            // point the offset to the new row
            bufferStartRow = row;

            // fill up buffer from disk
            bufferEndRow = bufferStartRow+bufferRows-1;
            // check for near end of file
            if (bufferEndRow >= rowCount)
            {
                bufferEndRow = rowCount-1;
                // adjust start row
                bufferStartRow = bufferEndRow-bufferRows+1;
            }

            // always open file, close file
            long pos = bufferStartRow*bytesAllocatedPerRow;

            RandomAccessFile reader = new RandomAccessFile(dataPath, "rw");
            reader.seek(pos);
            reader.read(buffer.array(), 0, bufferBytes);
            reader.close();

            bufferValid = true;
            bufferDirty = false;

            rowOffset = (int)(row-bufferStartRow)*bytesAllocatedPerRow;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // GetAtributes
    /////////////////////////////////////////////////////////////////////////////
    /**
     * writeName(ensemble, colName)
     *
     * @param ensemble
     * @param colName
     */
    // the 'Trace' category is used for both lookup and storage
    @Override
    public void writeName(TraceEnsemble ensemble, String colName)
    {
        try
        {
            if (!containsName(colName))
            {
                return;
            }
    
            // Both the target header and TraceIndex must exist in the ensemble; otherwise nothing
            // is written.
            if (ensemble.getHeaders().containsEntry("Trace", colName) == false)
                return;
            if (ensemble.getHeaders().containsEntry("Trace", "TraceIndex") == false)
                return;
    
            // sort the traces by their row index
            ensemble.sortByLongHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");
    
            int col = indexOf(colName);
    
            int srcHdrOffset = ensemble.getHeaders().indexOf("Trace", colName);
    
            int rowIndexOffset = ensemble.getHeaders().indexOf("Trace", "TraceIndex");
    
            // now we match up the file data with the trace data using row index
            if (typeOf(col) == DataType.Int)
            {
                for (int i = 0;  i < ensemble.getUsedTraceCount();  ++i)
                {
                    EnsembleTrace tr = ensemble.getTrace(i);
    
                    // TraceIndex gives the file row that this trace came from.
                    long rowIndex = tr.getHeader().getLong(rowIndexOffset);
    
                    // write value of head into the file
                    setInt(rowIndex, col, tr.getHeader().getInt(srcHdrOffset));
                }
            }
            else
            {
                for (int i = 0;  i < ensemble.getUsedTraceCount();  ++i)
                {
                    EnsembleTrace tr = ensemble.getTrace(i);
    
                    long rowIndex = tr.getHeader().getLong(rowIndexOffset);
    
                    // write value of head into the file
                    setFloat(rowIndex, col, tr.getHeader().getFloat(srcHdrOffset));
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    @Override
    public void setString(String src, String dst)
    {
        try
        {
            if (!containsName(src))
            {
                return;
            }
            if (!containsName(dst))
            {
                return;
            }

            int offset1 = indexOf(src);
            int offset2 = indexOf(dst);

            // Same column: there is nothing to copy.
            if (offset1 == offset2)
            {
                return;
            }

            // write to every row in the file
            for (long r = 0;  r < rowCount;  ++r)
            {
                // copy float value from one column to the other
                float value = getFloat(r, offset1);
                setFloat(r, offset2, value);
            }
            // Writes the last dirty window, which the loop leaves buffered.
            close();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    /**
     * setAttribute(name1, name2, threshold)
     *
     * @param name1
     * @param name2
     * @param threshold - reject threshold
     */
    // for each row, only copy name1 to name2 if value of name2 < threshold
    @Override
    public void setAttribute(String name1, String name2, float threshold)
    {
        try
        {
            if (!containsName(name1))
            {
                return;
            }
            if (!containsName(name2))
            {
                return;
            }

            int offset1 = indexOf(name1);
            int offset2 = indexOf(name2);

            if (offset1 == offset2)
            {
                return;
            }

            // write to every row in the file
            for (long r = 0;  r < rowCount;  ++r)
            {
                // copy float value from one column to the other
                float srcValue = getFloat(r, offset1);

                float dstValue = getFloat(r, offset2);
                // A row is overwritten only when its current value is strictly below threshold.
                if (dstValue < threshold)
                {
                    setFloat(r, offset2, srcValue);
                }
            }
            close();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    /**
     * setScale(column, value)
     *
     * @param col - offset of target column
     * @param value - value to write
     */
    // write same value to specified column for all rows in the table
    @Override
    public void setScale(int col, float value)
    {
        try
        {
            // write to every row in the file
            for (long r = 0;  r < rowCount;  ++r)
            {
                setFloat(r, col, value);
            }
            // Writes the last dirty window, which the loop leaves buffered.
            close();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Get/Set String/Int/Long
    /////////////////////////////////////////////////////////////////////////////
    /**
     * getString(row, col)
     *
     * @param row
     * @param col - column offset
     * @return column string value as either "Error", integer scalar, decimal scalar
     */
    @Override
    public String getString(long row, int col)
    {
        try
        {
            // Only Int, Float and Long are formatted. Any other type, Double included, yields
            // "Error".
            if (columns.get(col).type == DataType.Int)
            {
                return Integer.toString(getInt(row, col));
            }
            else if (columns.get(col).type == DataType.Float)
            {
                return Float.toString(getFloat(row, col));
            }
            else if (columns.get(col).type == DataType.Long)
            {
                return Long.toString(getLong(row, col));
            }
            return "Error";
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            return "Error";
        }
    }

    /**
     * setInt(row, col, value)
     * @param row
     * @param col
     * @param value - value to write
     * @throws Exception
     */
    @Override
    public void setInt(long row, int col, int value) throws Exception
    {
        try
        {
            // A Float column stores the int converted to float.
            if (columns.get(col).type == DataType.Float)
            {
                setFloat(row, col, (float)value);
                return;
            }
            if (columns.get(col).type != DataType.Int)
            {
                throw new Exception ("Type != DataType.Int");
            }

            locateCell(row, col);
            // ByteBuffer defaults to big-endian, matching the byte order RandomAccessFile uses
            // elsewhere. The absolute put does not move the buffer position.
            buffer.putInt(valueOffset, value);

            bufferDirty = true;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getInt(row, col)
     * @param row
     * @param col
     * @throws Exception
     */
    @Override
    public int getInt(long row, int col) throws Exception
    {
        try
        {
            locateCell(row, col);

            if (columns.get(col).type == DataType.Int)
            {
                return buffer.getInt(valueOffset);
            }
            else if (columns.get(col).type == DataType.Float)
            {
                float f = buffer.getFloat(valueOffset);
                return (int)Math.round(f);
            }
            else if (columns.get(col).type == DataType.Double)
            {
                double d = buffer.getDouble(valueOffset);
                return (int)Math.round(d);
            }
            else if (columns.get(col).type == DataType.Long)
            {
                long lval = buffer.getLong(valueOffset);
                // The cast keeps only the low 32 bits of the long.
                return (int)lval;
            }
            throw new Exception ("Unrecognized type "+columns.get(col).type +" Column: "+ columns.get(col).name );
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setLong(long row, int col, long value) throws Exception
    {
        try
        {
            // No conversion is done: only Long columns accept a long.
            if (columns.get(col).type != DataType.Long)
            {
                throw new Exception ("Type != DataType.Long");
            }

            locateCell(row, col);
            buffer.putLong(valueOffset, value);

            bufferDirty = true;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(long row, int col) throws Exception
    {
        try
        {
            locateCell(row, col);

            if (columns.get(col).type == DataType.Int)
            {
                return buffer.getInt(valueOffset);
            }
            else if (columns.get(col).type == DataType.Float)
            {
                float f = buffer.getFloat(valueOffset);
                return Math.round(f);
            }
            else if (columns.get(col).type == DataType.Double)
            {
                double d = buffer.getDouble(valueOffset);
                return Math.round(d);
            }
            else if (columns.get(col).type == DataType.Long)
            {
                return buffer.getLong(valueOffset);
            }
            throw new Exception ("Unrecognized type");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setFloat(row, col, value)
     * @param row
     * @param col
     * @param value - value to write
     * @throws Exception
     */
    @Override
    public void setFloat(long row, int col, float value) throws Exception
    {
        try
        {
            if (columns.get(col).type == DataType.Int)
            {
                // An Int column stores Math.round of the value, so 2.5 becomes 3 and -2.5 becomes
                // -2.
                setInt(row, col, Math.round(value));
                return;
            }
            if (columns.get(col).type != DataType.Float)
            {
                throw new Exception ("Type != DataType.Float");
            }

            locateCell(row, col);
            buffer.putFloat(valueOffset, value);

            bufferDirty = true;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getFloat(row, col)
     * @param row
     * @param col - offset of target column
     * @return float value
     * @throws Exception
     */
    @Override
    public float getFloat(long row, int col) throws Exception
    {
        try
        {
            locateCell(row, col);

            if (columns.get(col).type == DataType.Float)
            {
                return buffer.getFloat(valueOffset);
            }
            else if (columns.get(col).type == DataType.Int)
            {
                int i = buffer.getInt(valueOffset);
                return (float)i;
            }
            else if (columns.get(col).type == DataType.Long)
            {
                long l = buffer.getLong(valueOffset);
                return (float)l;
            }
            else if (columns.get(col).type == DataType.Double)
            {
                double d = buffer.getDouble(valueOffset);
                return (float)d;
            }
            throw new Exception ("Unrecognized type");
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setFlag(row, col, bitMask, value)
     *
     * @param row - target
     * @param col - destination column
     * @param bitMask - offset bit field
     * @param value - true sets bit, false clears bit
     * @throws Exception
     */
    // flip one bit as specified by bitMask
    // true sets bit, false clears bit
    @Override
    public void setFlag(long row, int col, int bitMask, boolean value) throws Exception
    {
        try
        {
            if (columns.get(col).type != DataType.Int)
            {
                throw new Exception ("Type != DataType.Int");
            }

            // The bits are changed by reading the int, modifying it and writing it back to the
            // buffered row.
            int data = getInt(row, col);
            if (value)
            {
                data |= bitMask;
            }
            else
            {
                data = data & (~bitMask);
            }
            setInt(row, col, data);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * isFlagSet(row, col, bitMask)
     * @param row
     * @param col - column offset column index
     * @param bitMask - offset bit field
     * @return true if masked bits are set
     * @throws Exception
     */
    @Override
    public boolean isFlagSet(long row, int col, int bitMask) throws Exception
    {
        try
        {
            if (columns.get(col).type != DataType.Int)
            {
                throw new Exception ("Type != DataType.Int");
            }

            // True when any masked bit is set, not all of them. For example, mask 6 with a stored
            // 2 gives true.
            return (getInt(row, col) & bitMask) != 0;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * toggleFlag(row, col, bitmask)
     * toggles the masked bits and flushes the change
     *
     * @param row
     * @param col   - column index
     * @param bitmask - bit field to toggle
     * @return true if at least one bit in mask is 1 after the toggle
     * @throws Exception
     */
    @Override
    public boolean toggleFlag(long row, int col, int bitmask) throws Exception
    {
        try
        {
            // Toggles the masked bits and then reads them back. For example, a stored 5 with mask
            // 4 becomes 1, so the method returns false.
            if (isFlagSet(row, col, bitmask))
            {
                setFlag(row, col, bitmask, false);
            }
            else
            {
                setFlag(row, col, bitmask, true);
            }
            // Writes the toggled row to disk before the check.
            close();

            return isFlagSet(row, col, bitmask);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // loadRange
    /////////////////////////////////////////////////////////////////////////////
    /**
     * loadRange(table, start, n)
     * load n rows of a dictionary for a viewer
     *
     * @param table - file columns
     * @param start - beginning point
     * @param n - number of rows to capture
     * @throws Exception
     */
    @Override
    public void loadRange(DataTable table, long start, int n) throws Exception
    {
        try
        {
             // add the columns to the table
            for (ColumnInfo column : columns)
            {
                // Stores the table's column index for each column, for use in the row loop below.
                column.ensembleIndex = table.addColumn(column.name, column.type);
            }

            for (int t = 0;  t < n;  ++t)
            {
                long row = start+t;

                // Rows outside the file are skipped, so the table may gain fewer than n rows.
                if ((row < 0) || (row >= rowCount))
                    continue;

                seekRow(row);

                int rowIndex = table.addRow();

                for (ColumnInfo column : columns)
                {
                    // The bytes are read in the column's stored type, without the conversions done
                    // by getFloat and getInt.
                    int fileOffset = rowOffset+column.offset;

                    if (column.type == DataType.Float)
                    {
                        float value = buffer.getFloat(fileOffset);
                        table.setFloat(rowIndex, column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Double)
                    {
                        double value = buffer.getDouble(fileOffset);
                        table.setDouble(rowIndex, column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Int)
                    {
                        int value = buffer.getInt(fileOffset);
                        table.setInt(rowIndex, column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Long)
                    {
                        long value = buffer.getLong(fileOffset);
                        table.setLong(rowIndex, column.ensembleIndex, value);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * writeRange(ensemble, start, n)
     * add traces for n rows beginning at start to the ensemble
     *
     * @param ensemble - collection to add traces to
     * @param start - first row
     * @param n - number of rows to capture
     * @throws Exception
     */
    @Override
    public void writeRange(TraceEnsemble ensemble, long start, int n) throws Exception
    {
        try
        {
            int countSelected = 0;
            for (int t = 0;  t < n;  ++t)
            {
                long row = start+t;
                if ((row >= 0) && (row < rowCount))
                {
                    rowIndices.setLong(countSelected, row);
                    ++countSelected;
                }
            }

            // This only prints a message; writeColumn still runs with zero rows.
            if (countSelected < 1)
            {
                System.out.println("numOkay = 0");
            }

            // writeColumn uses only the first countSelected of rowIndices, so selections left over from
            // earlier calls are dropped.
            writeColumn(ensemble, rowIndices, countSelected);

            if (ensemble.getUsedTraceCount() < 1)
            {
                System.out.println("ensemble.traceCount() < 1");
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // writeAll
    /////////////////////////////////////////////////////////////////////////////
    /**
     * write(ensemble)
     *
     * @param ensemble - traces to be updated
     * @throws Exception
     */
    // read back the contents of the table and write into the ensemble,
    // then remove killed traces
    @Override
    public void write(TraceEnsemble ensemble) throws Exception
    {
        try
        {
            // sort the traces by their row index
            ensemble.sortByLongHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");

            // add all the m_hugeTable headers to the ensemble
            for (ColumnInfo column : columns)
            {
                column.ensembleIndex = ensemble.getHeaders().addEntry("Trace", column.name, column.type);
            }

            // header holding the row index of each trace
            int rowIndex = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);

            // foreach trace in the memory ensemble
            for (int i = 0;  i < ensemble.getUsedTraceCount();  ++i)
            {
                EnsembleTrace tr = ensemble.getTrace(i);

                // get the row address so all values in this trace get written to
                // the same row
                long seekRow = tr.getHeader().getLong(rowIndex);

                // go to the row
                seekRow(seekRow);

                // write all the values for that row into the trace
                for (ColumnInfo column : columns)
                {
                    int fileOffset = rowOffset+column.offset;
                    if (column.type == DataType.Float)
                    {
                        float value = buffer.getFloat(fileOffset);
                        // set the attribute value
                        tr.getHeader().setFloat(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Double)
                    {
                        double value = buffer.getDouble(fileOffset);
                        tr.getHeader().setDouble(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Int)
                    {
                        int value = buffer.getInt(fileOffset);
                        tr.getHeader().setInt(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Long)
                    {
                        long value = buffer.getLong(fileOffset);
                        tr.getHeader().setLong(column.ensembleIndex, value);
                    }
                }
            }
            // Runs after the Killed values and other columns have been copied from the file, so
            // the removal sees the stored flags.
            ensemble.removeKilled();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * flush(ensemble)
     *
     * @param ensemble - trace ensemble that we want to update headers for
     * @throws Exception
     */
    // read back the contents of the table and write into the ensemble
    @Override
    public void flush(TraceEnsemble ensemble) throws Exception
    {
        try
        {
            // An empty ensemble returns before any sorting or header changes.
            if (ensemble.getUsedTraceCount() < 1)
            {
                return;
            }

            // sort the traces by their row index
            ensemble.sortByLongHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");

            // header holding the row index of each trace
            int rowIndex = ensemble.getHeaders().indexOf("Trace", "TraceIndex");

            // add all the m_hugeTable headers to the ensemble
            for (ColumnInfo column : columns)
            {
                column.ensembleIndex = ensemble.getHeaders().addEntry("Trace", column.name, column.type);
            }

            // foreach trace in the memory ensemble
            for (int i = 0;  i < ensemble.getUsedTraceCount();  ++i)
            {
                EnsembleTrace tr = ensemble.getTrace(i);

                // get the row address so all values in this trace get written to
                // the same row
                long seekRow = tr.getHeader().getLong(rowIndex);

                // write all the values for that row into the trace
                for (int col = 0;  col < columns.size();  ++col)
                {
                    ColumnInfo column = columns.get(col);

                    if (column.type == DataType.Float)
                    {
                        float value = getFloat(seekRow, col);
                        // set the attribute value
                        tr.getHeader().setFloat(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Double)
                    {
                        // Double columns are read directly, so the value keeps full precision.
                        locateCell(seekRow, col);
                        double value = buffer.getDouble(valueOffset);
                        tr.getHeader().setDouble(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Int)
                    {
                        int value = getInt(seekRow, col);
                        tr.getHeader().setInt(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Long)
                    {
                        long value = getLong(seekRow, col);
                        tr.getHeader().setLong(column.ensembleIndex, value);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * selectRowsByValue(ensemble, columnName, values)
     *
     * @param ensemble
     * @param columnName - column that may contain the desired value(s)
     * @param values - allowed values to extract rows for
     * @throws Exception
     */
    public synchronized void selectRowsByValue(TraceEnsemble ensemble, String columnName, List<Integer> values) throws Exception
    {
        try
        {
            // find the byte offset of the named int column
            int killIndex = -9999;
            for (ColumnInfo info : columns)
            {
                if ((columnName.equalsIgnoreCase(info.name)) && (info.type == DataType.Int))
                {
                    // killIndex holds the byte offset of the column, not its index. If several
                    // columns match, the last one wins.
                    killIndex = info.offset;
                }
            }

            // With no Int column of that name, nothing is added to the ensemble.
            if (killIndex < 0)
            {
                return;
            }

            // add a row index
            int rowIndexIndex = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);

            // number of rows selected so far
            int countSelected = 0;

            // find the rows we want to modify
            for (int r = 0;  r < rowCount;  ++r)
            {
                seekRow(r);
                int killedValue = buffer.getInt(rowOffset+killIndex);

                boolean okay = false;
                for (Integer value : values)
                {
                    // value is unboxed here, so numbers are compared, not Integer references.
                    if (value == killedValue)
                    {
                        okay = true;
                    }
                }

                if (okay)
                {
                    rowIndices.setLong(countSelected, r);
                    ++countSelected;
                }
            }

            writeColumn(ensemble, rowIndices, countSelected);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /** true to force creation of a trace even if trace is killed */
    protected boolean ignoreKilled = false;

    @Override
    public void setEnabled(boolean value)
    {
        try
        {
            // When true, writeColumn does not test the Killed column.
            ignoreKilled = value;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    protected ByteBuffer writeBuffer;

    /**
     * writeColumn(ensemble, rowIndices, count)
     *
     * @param ensemble - collection of Traces to update
     * @param rowIndices - rows of data to write into Ensemble
     * @param count - number of row indices to use
     * @throws Exception
     */
    // adds one trace per usable row, skipping killed rows and rows whose TraceCode is not 1
    @Override
    public void writeColumn(TraceEnsemble ensemble, Column_Long rowIndices, int count) throws Exception
    {
        try
        {
            // Sorts the first count indices ascending, so the rows selected by this call are read
            // in file order.
            rowIndices.sort(count);

            // add all the m_hugeTable headers to the ensemble
            for (ColumnInfo column : columns)
            {
                column.ensembleIndex = ensemble.getHeaders().addEntry("Trace", column.name, column.type);
            }

            // add a 'TraceIndex' header to the ensemble
            int rowIndex = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);

            // find the column index by name
            int killedIndex = -9999;
            if ((!ignoreKilled) && (containsName("Killed") == true))
            {
                killedIndex = indexOf("Killed");
            }

            int traceCodeIndex = -9999;
            if ((containsName("TraceCode") == true))
            {
                traceCodeIndex = indexOf("TraceCode");
            }

            for (int i = 0;  i < count;  ++i)
            {
                long row = rowIndices.getLong(i);
                if ((row < 0) || (row >= rowCount))
                {
                    System.out.println("Bad index");
                    continue;
                }

                boolean skip = false;

                // Any nonzero Killed value skips the row.
                if (killedIndex >= 0)
                {
                    int killedValue = getInt(row, killedIndex);
                    if (killedValue != 0)
                    {
                        skip = true;
                    }
                }

                // When a TraceCode column exists, only rows whose TraceCode is exactly 1 become
                // traces.
                if ((traceCodeIndex >= 0) && (getInt(row, traceCodeIndex) != 1))
                {
                    skip = true;
                }

                if (skip)
                {
                    continue;
                }

                // The row number is stored in TraceIndex so that flush and write can find this row
                // again.
                EnsembleTrace tr = ensemble.acquireTrace();
                tr.getHeader().setLong(rowIndex, row);

                for (int col = 0;  col < columns.size();  ++col)
                {
                    ColumnInfo column = columns.get(col);

                    if (column.type == DataType.Float)
                    {
                        float value = getFloat(row, col);
                        tr.getHeader().setFloat(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Double)
                    {
                        // Double columns are read directly, so the value keeps full precision.
                        locateCell(row, col);
                        double value = buffer.getDouble(valueOffset);
                        tr.getHeader().setDouble(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Int)
                    {
                        int value = getInt(row, col);
                        tr.getHeader().setInt(column.ensembleIndex, value);
                    }

                    if (column.type == DataType.Long)
                    {
                        long value = getLong(row, col);
                        tr.getHeader().setLong(column.ensembleIndex, value);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * writeTrace(ensemble, name1, low1, hi1, name2, low2, hi2)
     *
     * @param ensemble - dictionary to add keepers
     * @param name1 - column that may contain keepers as well as rejects
     * @param low1 - low value of range of values to accept
     * @param hi1 - high value
     * @param name2 - second column to test
     * @param low2 - low value of second range
     * @param hi2 - high value of second range
     * @throws Exception
     */
    // write out traces whose two int columns both lie within their ranges
    @Override
    public void writeTrace(TraceEnsemble ensemble, String name1, int low1, int hi1, String name2, int low2, int hi2)
                           throws Exception
    {
        try
        {
            // init the offsets for the tests we need to perform
            int col1 = -9999;
            int col2 = -9999;

            for (ColumnInfo column : columns)
            {
                if (name1.equalsIgnoreCase(column.name) && (column.type == DataType.Int))
                {
                    // col1 and col2 are byte offsets within the row. If several columns match, the
                    // last one wins.
                    col1 = column.offset;
                }

                if (name2.equalsIgnoreCase(column.name) && (column.type == DataType.Int))
                {
                    col2 = column.offset;
                }
            }

            if (col1 < 0)
            {
                return;
            }
            if (col2 < 0)
            {
                return;
            }

            // init the count
            int countSelected = 0;

            // add a row index
            int rowIndexOffset = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);

            for (long r = 0;  r < rowCount;  ++r)
            {
                seekRow(r);

                int value1 = buffer.getInt(rowOffset+col1);
                int value2 = buffer.getInt(rowOffset+col2);

                // reject if out of range
                if ((value1 < low1) || (value1 > hi1) || (value2 < low2) || (value2 > hi2))
                {
                    continue;
                }

                rowIndices.setLong(countSelected, r);
                ++countSelected;
            }

            writeColumn(ensemble, rowIndices, countSelected);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * writeValues(ensemble, values, n)
     *
     * @param ensemble
     * @param values
     * @param n
     * @throws Exception
     */
    @Override
    public void writeValues(TraceEnsemble ensemble, long[] values, int n) throws Exception
    {
        try
        {
            int countSelected = 0;
            // A null array adds no traces and leaves the ensemble headers untouched.
            if (values == null)
            {
                return;
            }

            // The shorter of n and the array length is used. A repeated index yields one trace for
            // each occurrence.
            int count = Math.min(n, values.length);

            // find the rows we want to modify
            for (int i = 0;  i < count;  ++i)
            {
                long index = values[i];
                if ((index < 0) || (index >= rowCount))
                {
                    continue;
                }
                rowIndices.setLong(countSelected, index);
                ++countSelected;
            }

            writeColumn(ensemble, rowIndices, countSelected);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * writeFiltered(ensemble, name1, low, hi)
     *
     * @param ensemble
     * @param name1
     * @param low
     * @param hi
     * @throws Exception
     */
    @Override
    public void writeFiltered(TraceEnsemble ensemble, String name1, int low, int hi) throws Exception
    {
        try
        {
            // init the offsets for the tests we need to perform
            int col1 = -9999;

            for (ColumnInfo column : columns)
            {
                if ((name1.equalsIgnoreCase(column.name)) && (column.type == DataType.Int))
                {
                    col1 = column.offset;
                }
            }

            if (col1 < 0)
            {
                return;
            }

            // add a row index
            int rowIndexOffset = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);

            int countSelected = 0;
            for (long r = 0;  r < rowCount;  ++r)
            {
                seekRow(r);

                int value1 = buffer.getInt(rowOffset+col1);

                // reject if out of range
                if ((value1 < low) || (value1 > hi))
                {
                    continue;
                }

                rowIndices.setLong(countSelected, r);
                ++countSelected;
            }

            writeColumn(ensemble, rowIndices, countSelected);
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * finishedAppending(logger)
     * @param logger
     * @throws Exception
     */
    @Override
    public void finishedAppending(Logger logger) throws Exception
    {
        try
        {
            // Appending can be finished only once. After this, creatorWriter is null, and appendTable and
            // appendEnsemble throw.
            if (creatorWriter == null)
            {
                if (logger != null)
                {
                    logger.log(Level.INFO, "(m_creatorWriter == null)");
                }
                throw new Exception ("m_creatorWriter == null");
            }

            // The data file is closed before the header is written and the read buffer is sized.
            creatorWriter.close();
            creatorWriter = null;


            // write the table definition information to a file
            saveHeaderFile(logger);

            // The read window is sized from the final rowCount, after all appends.
            initBuffer(logger);
        }
        catch (Exception ex)
        {
            if (logger == null)
            {
                ExceptionLog.report(ex);
            }
            else
            {
                logger.log(Level.INFO, "finishedAppending exception, " + ex.getMessage());
            }
            throw ex;
        }
    }

    @Override
    public synchronized void appendTable(DataTable table) throws Exception
    {
        try
        {
            if (creatorWriter == null)
            {
                throw new Exception ("m_creatorWriter == null");
            }

            // all 'useable' traces result in a row in the table
            int countToWrite = table.getRowCount();
            if (countToWrite < 1)
            {
                return;
            }

            for (ColumnInfo info : columns)
            {
                // The mapping is reset, so columns missing from this table are skipped. Their
                // bytes, and the spare slots, are written as zero.
                info.ensembleIndex = -9999;
                if (table.hasColumn(info.name))
                {
                    info.ensembleIndex = table.getColumnIndex(info.name);
                }

            }

            // For example, 1000 rows at 64 bytes per row give 64000 bytes.
            int countOfBytesToWrite = countToWrite*bytesAllocatedPerRow;

            if (writeBuffer == null)
            {
                // The extra 500000 bytes let later calls with somewhat larger tables reuse this
                // buffer.
                writeBuffer = ByteBuffer.allocate(500000+countOfBytesToWrite);
            }
            else
            {
                if (writeBuffer.capacity() < countOfBytesToWrite)
                {
                    writeBuffer = ByteBuffer.allocate(500000+countOfBytesToWrite);
                }
            }

            Arrays.fill(writeBuffer.array(), 0, countOfBytesToWrite, (byte)0);

            // read back the values we want to write
            for (int row = 0;  row < table.getRowCount();  ++row)
            {
                // t * bytesAllocatedPerRow == offset into m_writeBuffer
                int rowOffset = row*bytesAllocatedPerRow;

                {
                    for (ColumnInfo info : columns)
                    {
                        if (info.ensembleIndex < 0)
                        {
                            continue;
                        }

                        int fileOffset = rowOffset+info.offset;

                        if (info.type == DataType.Float)
                        {
                            float value = table.getFloat(row, info.ensembleIndex);
                            writeBuffer.putFloat(fileOffset, value);
                        }

                        if (info.type == DataType.Double)
                        {
                            double value = table.getDouble(row, info.ensembleIndex);
                            writeBuffer.putDouble(fileOffset, value);
                        }

                        if (info.type == DataType.Short)
                        {
                            int intValue = table.getInt(row, info.ensembleIndex);
                            writeBuffer.putInt(fileOffset, intValue);
                        }

                        if (info.type == DataType.Int)
                        {
                            int intValue = table.getInt(row, info.ensembleIndex);
                            writeBuffer.putInt(fileOffset, intValue);
                        }

                        if (info.type == DataType.Long)
                        {
                            long value = table.getLong(row, info.ensembleIndex);
                            writeBuffer.putLong(fileOffset, value);
                        }
                    }
                }
            }

            // we know the file writer is always at the end of file
            creatorWriter.write(writeBuffer.array(), 0, countOfBytesToWrite);
            // rowCount grows in memory only; the header is saved when finishedAppending is called.
            rowCount += table.getRowCount();
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public int appendEnsemble(TraceEnsemble ensemble) throws Exception
    {
        try
        {
            if (creatorWriter == null)
            {
                throw new Exception ("m_creatorWriter == null");
            }

            HeaderDictionary headers = ensemble.getHeaders();

            // add a header to store the result
            int okayIndex = headers.addEntry("Temp", "Okay", DataType.Int);

            // assume all pass
            for (int t = 0; t < ensemble.getUsedTraceCount(); ++t)
            {
                ensemble.getTrace(t).getHeader().setInt(okayIndex, 1);
            }

            int countOfGoodTraces = ensemble.getUsedTraceCount();

            int shotIndex = -9999;
            int receiverIndex = -9999;

            if (headers.containsEntry("Trace", "ShotID") == true)
            {
                shotIndex = headers.indexOf("Trace", "ShotID");
            }

            if (headers.containsEntry("Trace", "ReceiverID") == true)
            {
                receiverIndex = headers.indexOf("Trace", "ReceiverID");
            }

            // reject traces with a shot or receiver id below 1
            if ((receiverIndex >= 0) || (shotIndex >= 0))
            {
                countOfGoodTraces = 0;
                for (int t = 0;  t < ensemble.getUsedTraceCount();  ++t)
                {
                    Column row = ensemble.getTrace(t).getHeader();

                    int receiverValue = -9999;
                    int shotValue = -9999;

                    boolean receiverOkay = true;
                    if (receiverIndex >= 0)
                    {
                        receiverValue = row.getInt(receiverIndex);
                        // IDs below 1 reject the trace.
                        receiverOkay = receiverValue >= 1;
                    }

                    boolean shotOkay = true;
                    if (shotIndex >= 0)
                    {
                        shotValue = row.getInt(shotIndex);
                        shotOkay = shotValue >= 1;
                    }

                    if ((!receiverOkay) || (!shotOkay))
                    {
                        // indicate reject trace
                        row.setInt(okayIndex, 0);
                        continue;
                    }

                    // increment count traces to write
                    ++countOfGoodTraces;
                }
            }

            if (countOfGoodTraces < 1)
            {
                return 0;
            }

            // map the table columns to the ensemble headers
            for (ColumnInfo column : columns)
            {
                column.ensembleIndex = -9999;
                if (headers.containsEntry("Trace", column.name))
                {
                    column.ensembleIndex = headers.indexOf("Trace", column.name);
                }
            }

            int rowSizeBytes = bytesAllocatedPerRow;
            // The buffer holds only the accepted traces. countWritten packs them into consecutive
            // rows with the rejected ones removed.
            int bufferBytes = countOfGoodTraces*rowSizeBytes;

            // request a buffer large enough for all good traces
            ByteBuffer writeBuffer = ByteBufferPool.getBuffer(0, bufferBytes);
            Arrays.fill(writeBuffer.array(), 0, bufferBytes, (byte)0);

            // count => number of traces used for ensemble
            int countWritten = 0;
            // read back the headers we want to write
            for (int t = 0;  t < ensemble.getUsedTraceCount();  ++t)
            {
                Column row = ensemble.getTrace(t).getHeader();

                // skip rejected traces
                if (row.getInt(okayIndex) == 0)
                {
                    continue;
                }

                int rowOffset = countWritten*rowSizeBytes;

                for (ColumnInfo column : columns)
                {
                    if (column.ensembleIndex < 0)
                    {
                        continue;
                    }

                    int fileOffset = rowOffset+column.offset;

                    if (column.type == DataType.Float)
                    {
                        float value = row.getFloat(column.ensembleIndex);
                        writeBuffer.putFloat(fileOffset, value);
                    }

                    if (column.type == DataType.Double)
                    {
                        double value = row.getDouble(column.ensembleIndex);
                        writeBuffer.putDouble(fileOffset, value);
                    }

                    if (column.type == DataType.Short)
                    {
                        int intValue = row.getInt(column.ensembleIndex);
                        writeBuffer.putInt(fileOffset, intValue);
                    }

                    if (column.type == DataType.Int)
                    {
                        int intValue = row.getInt(column.ensembleIndex);
                        writeBuffer.putInt(fileOffset, intValue);
                    }

                    if (column.type == DataType.Long)
                    {
                        long value = row.getLong(column.ensembleIndex);
                        writeBuffer.putLong(fileOffset, value);
                    }
                }

                // increment count traces written
                ++countWritten;
            }

            // we know the file writer is always at the end of file
            creatorWriter.write(writeBuffer.array(), 0, bufferBytes);
            // The file grew by one row for each accepted trace.
            rowCount += countOfGoodTraces;

            return countOfGoodTraces;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public void ensureCreatorWriter()
    {
        try
        {
            if (creatorWriter != null)
            {
                return;
            }

            // A newly opened RandomAccessFile starts at position 0, so call seekToEnd before
            // appending.
            creatorWriter = new RandomAccessFile(dataPath, "rw");

        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    public void seekToEnd()
    {
        try
        {
            // go to end of file for writing
            creatorWriter.seek(creatorWriter.length());
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
}
