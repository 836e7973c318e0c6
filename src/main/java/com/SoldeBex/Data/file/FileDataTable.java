/*
 * Keeps a table of fixed-width numeric rows on disk. A header, written as XML or read from an
 * older binary layout, lists each column's name, type and byte offset. The ".data" file holds rows
 * that are each m_bytesAllocatedPerRow bytes wide, with spare bytes after the used columns so
 * columns can be added later. New tables come from a create constructor, are filled through
 * appendEnsemble or appendTable with a sequential writer, and are committed by finishedAppending.
 * Opened tables are read and written through an in-memory window of up to 10000 rows, which
 * close() writes back when dirty. The ensemble methods move values between rows and TraceEnsemble
 * trace headers, keyed by the "TraceIndex" header.
 */
package com.SoldeBex.Data.file;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.file.api.TraceStore;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.XmlUtil;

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

public class FileDataTable implements TraceStore
{
	protected long m_reserved = 0L;
	/**
	 * Row count as last loaded or appended. It reaches the header file only when saveHeaderFile runs.
	 */
	@Override public long count()
	{	return m_rowCount;	}
	/**
	 * Grows the data file by value rows and fills every column of each new row with -9999, then
	 * saves the header.
	 */
	@Override
	public void appendRows(long value)
	{
		try
		{
			// value is the number of rows to append, not the new total.
			long numRows = value;
			// Zero or negative counts leave the file and the row count unchanged.
			if(numRows < 1){return;}
			long oldRowCount = m_rowCount;
			// ByteBuffer.allocate returns zero-filled memory, so each chunk written below is all
			// zero bytes; the -9999 values are set afterwards through the row window.
			int bufferNumRows = 5000;
			ByteBuffer buffer = ByteBuffer.allocate(bufferNumRows * m_bytesAllocatedPerRow);
			RandomAccessFile raf = new RandomAccessFile(m_dataPath, "rw");
			raf.seek(raf.length());
			// Writes in chunks of up to 5000 rows; for 12000 rows the chunks are 5000, 5000 and
			// 2000, the last trimmed by the check below.
			for(long row = 0; row < numRows; row += bufferNumRows)
			{
				long numRowsToWrite = bufferNumRows;
				if((row + bufferNumRows - 1) >= numRows)
					{numRowsToWrite = numRows - 1 - row + 1;}
				if(numRowsToWrite >= 1)
				{	raf.write(buffer.array(), 0, (int) (numRowsToWrite * m_bytesAllocatedPerRow));	}
			}
			raf.close();
			m_rowCount += ((int)numRows);
			// Flushes any dirty window before resetBuffer, which sizes the new window from the
			// updated row count and drops the buffered rows.
			close();
			resetBuffer(null);
			//set the new row values to null.
			for(long i = oldRowCount; i < m_rowCount; i++)
			{
				for(int j = 0; j < this.size(); j++)
				{
					// Double columns are written directly because setInt only accepts Int columns
					// and Float columns, which it forwards to setFloat; the last window touched
					// here stays dirty in memory until a later close or window move.
					if(typeOf(j) == DataType.Double){setValueOffset((int) i, j); m_buffer.putDouble(m_valueOffset, -9999); m_bufferDirty = true; continue;}
					setInt(i, j, -9999);
				}
			}
			saveHeaderFile(null);
		}catch(Exception ex){ExceptionLog.report(ex);}
	}

	/**
	 * Describes one column: offset is its byte position inside a row, and ensembleIndex is a
	 * scratch index into whichever ensemble header or DataTable the current call is copying with,
	 * where -9999 means no match.
	 */
	public static class ColumnInfo
	{
		public String name;
		public DataType type;
		public int offset;
		/**
		 * Each copy method resets this before use, so its value carries no meaning between calls.
		 */
		public int ensembleIndex = -9999;
	}

    protected String m_basePath = "";
    protected String m_headerPath;
    protected String m_dataPath;
    protected RandomAccessFile m_creatorWriter = null;
	/**
	 * Returns the directory passed at construction, not the table name.
	 */
	@Override public String getName()
	{	return m_basePath;	}
    /**
     * Opens an existing table: it needs either the binary header or the XML header to exist, and
     * clear() then loads the columns, row count and widths.
     */
    public FileDataTable(String path, String name) throws Exception
    {
    	try{
    		initPaths(path, name);
    		boolean fileOK = PecosFileUtils.isFile(m_headerPath) || PecosFileUtils.isFile(m_xmlPath);
    		if(!fileOK){throw new Exception("header file does not exist");}
    		clear();
    	}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }
    /**
     * Creates a new, empty table whose columns come from the ensemble's "Trace" headers. Rows are
     * then appended through appendEnsemble or appendTable and committed with finishedAppending.
     */
    public FileDataTable(String path, String name, TraceEnsemble ensemble, int numFloats) throws Exception
    {
    	// A name clash throws, because fileOK is true when either header exists, and a leftover
    	// data file also throws.
    	try{
    		initPaths(path, name);
    		boolean fileOK = PecosFileUtils.isFile(m_headerPath) || PecosFileUtils.isFile(m_xmlPath);
    		if(!fileOK == false || PecosFileUtils.isFile(m_dataPath)){throw new Exception("Files must not exist");}
			HeaderDictionary headers = ensemble.getHeaders();
    		int bytesNeeded = 0;
    		for(int i = 0; i < headers.size(); i++)
    		{
    			HeaderDictionary.Entry entry = headers.getEntry(i);
    			// Only "Trace" headers become columns; Short and Long are stored as Int and Double
    			// as Float, and any type that is still not Int or Float is skipped.
    			if(!entry.category.equalsIgnoreCase("Trace")){continue;}
    			DataType type = entry.type;
    			if(type == DataType.Short){type = DataType.Int;}
    			if(type == DataType.Long){type = DataType.Int;}
    			if(type == DataType.Double){type = DataType.Float;}
    			if((type != DataType.Int) && (type != DataType.Float)){continue;}
    			ColumnInfo column = new ColumnInfo();
    			column.offset = bytesNeeded;
    			column.type = type;
    			column.name = entry.name;
    			bytesNeeded += type.Length;
    			m_columns.add(column);
    		}
    		m_bytesUsedPerRow = bytesNeeded;
    		// The spare space per row is clamped to between 4 and 12 float-sized slots; for
    		// example 20 becomes 12 and 2 becomes 4. This spare space is what addColumn later
    		// fills.
    		numFloats = Math.min(Math.max(numFloats, 4), 12);
    		m_bytesAllocatedPerRow = (m_bytesUsedPerRow + (numFloats * DataType.Float.Length));
    		// The writer starts at position 0 of the new file, and appendEnsemble and appendTable
    		// write through it sequentially.
    		m_creatorWriter = new RandomAccessFile(m_dataPath, "rw");
    	}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }
    /**
     * Creates a new table from a DataTable's column layout; unlike the ensemble constructor it
     * keeps Double columns as Double and drops any column that is not Int, Float or Double.
     */
    public FileDataTable(String path, String name, DataTable table, int numFloats) throws Exception
    {
    	try{
    		initPaths(path, name);
    		boolean fileOK = PecosFileUtils.isFile(m_headerPath) || PecosFileUtils.isFile(m_xmlPath);
    		if(!fileOK == false || PecosFileUtils.isFile(m_dataPath)){throw new Exception("Files must not exist");}
    		int bytesNeeded = 0;
    		for(int i = 0; i < table.getColumnCount(); i++)
    		{
    			DataType type = table.getColumnType(i);
    			if((type != DataType.Int) && (type != DataType.Float) && (type != DataType.Double)){continue;}
    			ColumnInfo column = new ColumnInfo();
    			column.offset = bytesNeeded;
    			column.type = type;
    			column.name = table.getColumnName(i);
    			bytesNeeded += type.Length;
    			m_columns.add(column);
    		}
    		m_bytesUsedPerRow = bytesNeeded;
    		numFloats = Math.min(Math.max(numFloats, 4), 12);
    		m_bytesAllocatedPerRow = (m_bytesUsedPerRow + (numFloats * DataType.Float.Length));
    		m_creatorWriter = new RandomAccessFile(m_dataPath, "rw");
    	}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }

	@Override
	public synchronized int getBufferRowCapacity()
	{	return m_bufferRowCapacity;	}

    /**
     * Throws unless path is an existing directory, then derives the three file paths from it and
     * name.
     */
    protected synchronized void initPaths(String path, String name) throws Exception
    {
		try{
	    	boolean fileOK = PecosFileUtils.isDirectory(path);
	    	if(!fileOK){throw new Exception("Path must exist");}
	    	m_basePath = path;
	    	m_tableName = name;
			m_headerPath = buildHeaderPath(path, name);
	    	m_xmlPath = buildXmlPath(path, name);
	    	m_dataPath = buildDataPath(path, name);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }
	/**
	 * Joins with "/" and appends ".data"; for example ("dir", "t") gives "dir/t.data".
	 */
	public static String buildDataPath(String path, String name) throws Exception
	{
		try{
			String dataPath = path + "/" + (name + ".data");
			return dataPath;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	public static String buildHeaderPath(String path, String name) throws Exception
	{
		try{
			String headerPath = path + "/" + (name + ".header");
			return headerPath;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	public static String buildXmlPath(String path, String name) throws Exception
	{
		try{
			String xmlPath = path + "/" + name + ".xml";
			return xmlPath;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}

	protected String m_tableName = "";
    protected int m_headerMagic = 9384765;
    protected int m_headerVersion = 1000;
    protected ArrayList<ColumnInfo> m_columns = new ArrayList<ColumnInfo>();
	/**
	 * Writes only the XML header to m_xmlPath, never the binary one; since clear() prefers the XML
	 * file, a saved table is reloaded from this XML afterwards.
	 */
	@Override
	public synchronized void saveHeaderFile(Logger logger) throws Exception
	{
		try{
			if(logger != null){logger.log(Level.INFO, "saveHeaderFile, call createDocument");}
			Document xmlDoc = XmlUtil.newDocument();
			if(logger != null){logger.log(Level.INFO, "saveHeaderFile, call createElement");}
			Element root = xmlDoc.createElement("Header");
			xmlDoc.appendChild(root);
			root.setAttribute("BytesUsedPerRow", Integer.toString(m_bytesUsedPerRow));
			root.setAttribute("BytesAllocatedPerRow", Integer.toString(m_bytesAllocatedPerRow));
			// Records the row count held in memory, so rows appended since the last save are lost
			// on reload unless this runs again.
			root.setAttribute("RowCount", Integer.toString(m_rowCount));
			root.setAttribute("ColumnCount", Integer.toString(m_columns.size()));
			for(ColumnInfo col : m_columns)
			{
				Element child = root.getOwnerDocument().createElement("Column");
				root.appendChild(child);
				child.setAttribute("Name", col.name);
				child.setAttribute("Type", col.type.Description);
				child.setAttribute("Offset", Integer.toString(col.offset));
			}
			if(logger != null){logger.log(Level.INFO, "saveHeaderFile, call writeDocumentToFile");}
			XmlUtil.writeDocumentToFile(logger, xmlDoc, m_xmlPath);
		}catch(Exception ex){if(logger != null){logger.log(Level.INFO, ex.getMessage());}else{ExceptionLog.report(ex);} throw ex;}
	}

	protected String m_xmlPath;
	protected int m_bytesUsedPerRow = 0;
	protected int m_bytesAllocatedPerRow = 0;
    protected int m_rowCount = 0;
	/**
	 * Loads the header into the column list and row fields and resets the window; it is named
	 * clear but reads state, and each column read is appended to m_columns.
	 */
	@Override
	public synchronized void clear() throws Exception
	{
		try{
			if(PecosFileUtils.isFile(m_xmlPath))
			{
				Element root = (Element)XmlUtil.parseFile(m_xmlPath).getFirstChild();
				m_bytesUsedPerRow = Integer.parseInt(root.getAttribute("BytesUsedPerRow"));
				m_bytesAllocatedPerRow = Integer.parseInt(root.getAttribute("BytesAllocatedPerRow"));
				m_rowCount = Integer.parseInt(root.getAttribute("RowCount"));
				// ColumnCount is parsed, so a malformed value throws, but the result is discarded;
				// the "Column" child elements decide how many columns are loaded.
				Integer.parseInt(root.getAttribute("ColumnCount"));
				List<Element> cols = XmlUtil.getChildElements(root, "Column");
				for(Element e : cols)
				{
					ColumnInfo c = new ColumnInfo();
					c.name = e.getAttribute("Name");
					c.type = DataType.typeFromDescription(e.getAttribute("Type"));
					c.offset = Integer.parseInt(e.getAttribute("Offset"));
					m_columns.add(c);
				}
				resetBuffer(null);
				return;
			}
			//if the file is not XML then it is binary
			RandomAccessFile raf = new RandomAccessFile(m_headerPath, "rw");
			int magic = raf.readInt();
			if(magic != m_headerMagic){raf.close(); throw new Exception("magic != m_headerMagic");}
			int versions = raf.readInt();
			if(versions != 1000){raf.close(); throw new Exception("bad version");}
			m_bytesUsedPerRow = raf.readInt();
			m_bytesAllocatedPerRow = raf.readInt();
			m_rowCount = raf.readInt();
			int numOfCols = raf.readInt();
			for(int i = 0; i < numOfCols; i++)
			{
				ColumnInfo col = new ColumnInfo();
				col.name = raf.readUTF();
				col.type = DataType.typeFromDescription(raf.readUTF());
				col.offset = raf.readInt();
				m_columns.add(col);
			}
			raf.close();
			resetBuffer(null);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Widens every row to at least numBytesNeeded bytes by copying the data file into a temporary
	 * "crap.bin" with the new stride and then copying that file back over the data file.
	 */
	public synchronized void reallocateRows(int numBytesNeeded) throws Exception
	{
		try{
			// Flushes and drops the window first, so the file holds every pending write before it
			// is copied.
			close();
			m_buffer = null;
			resetBuffer(null);
			// A request that already fits returns after the flush and changes nothing.
			if(numBytesNeeded <= m_bytesAllocatedPerRow){return;}
			// Grows by at least 20 bytes; with 60 bytes allocated, a request for 70 becomes 80 and
			// a request for 100 stays 100.
			numBytesNeeded = Math.max(numBytesNeeded, m_bytesAllocatedPerRow + 20);
			int traceCount = 10000;
			int numInBytesPerBuffer = traceCount * m_bytesAllocatedPerRow;
			int numOutBytesPerBuffer = traceCount * numBytesNeeded;
			ByteBuffer readBuff = ByteBufferPool.getBuffer(0, numInBytesPerBuffer);
			ByteBuffer writeBuff = ByteBufferPool.getBuffer(1, numOutBytesPerBuffer);
			String crapPath = this.m_basePath + "/crap.bin";
			RandomAccessFile raf1 = new RandomAccessFile(m_dataPath, "rw");
			RandomAccessFile raf2 = new RandomAccessFile(crapPath, "rw");
			int row = 0;
			byte[] readArray = readBuff.array();
			byte[] writeArray = writeBuff.array();
			// Zeroing the write array once is enough, because each row's extra tail bytes are
			// never written during the copy, so every widened row ends in zeros.
			for(int i = 0; i < writeArray.length; i++){writeArray[i] = 0;}
			while(row < m_rowCount)
			{
				System.out.println(String.format("row = %d", row));
				// Rows are copied in chunks of 10000; with 25000 rows the chunks cover rows
				// 0-9999, 10000-19999 and then 20000-24999 (5000 rows).
				int temp = Math.min(row + traceCount - 1, m_rowCount - 1);
				int count = temp - row + 1;
				// Reads follow one another from position 0, so each chunk continues where the
				// previous read stopped.
				raf1.read(readArray, 0, (count * m_bytesAllocatedPerRow));
				for(int i = 0; i < count; i++)
				{
					int n1 = i * m_bytesAllocatedPerRow;
					int n2 = i * numBytesNeeded;
					for(int b = 0; b < m_bytesAllocatedPerRow; b++)
					{    writeArray[n2 + b] = readArray[n1 + b];    }
				}
				raf2.write(writeArray, 0, (count * numBytesNeeded));
				row += traceCount;
			}
			raf1.close();
			raf2.close();
			PecosFileUtils.copyFile(crapPath, m_dataPath);
			m_bytesAllocatedPerRow = numBytesNeeded;
			resetBuffer(null);
			saveHeaderFile(null);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	//true when a column of this type would not fit in the bytes allocated per row
	@Override
	public synchronized boolean supports(DataType type) throws Exception
	{
		try{
			// Any type other than Double, Int or Float throws before the size comparison.
			if((type != DataType.Double) && (type != DataType.Int) && (type != DataType.Float))
				{throw new Exception("bad type");}
		    int bytesNeeded = m_bytesUsedPerRow + type.Length;
		    return (bytesNeeded > m_bytesAllocatedPerRow);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Adds a column in the row's spare bytes, at offset m_bytesUsedPerRow, and saves the header;
	 * the data file is not rewritten.
	 */
	@Override
	public synchronized int addColumn(String columnName, DataType type) throws Exception
	{
		try{
			close();
			for(ColumnInfo column : m_columns)
			{	if(columnName.equalsIgnoreCase(column.name)){return indexOf(columnName);}	}
			if((type != DataType.Double) && (type != DataType.Int) && (type != DataType.Float))
			{	throw new Exception("bad type");	}
		    // Throws when the column does not fit; reallocateRows can widen rows first.
		    if ((m_bytesUsedPerRow + type.Length) > m_bytesAllocatedPerRow)
		    {	throw new Exception("numBytesNeeded > m_bytesAllocatedPerRow");	}
			ColumnInfo col = new ColumnInfo();
			col.name = columnName;
			col.type = type;
			// Existing rows read whatever bytes the spare area already holds; appendRows,
			// appendTable, appendEnsemble and reallocateRows write zeros there.
			col.offset = m_bytesUsedPerRow;
		    m_columns.add(col);
		    m_bytesUsedPerRow += type.Length;
		    saveHeaderFile(null);
		    return indexOf(columnName);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Returns a new sorted list of the column names, or an empty list if anything throws.
	 */
	@Override
	public synchronized ArrayList<String> names()
	{
		try {
		ArrayList<String> names = new ArrayList<String>();
		for (int k = 0; k < m_columns.size(); k++){names.add(m_columns.get(k).name);}
		Collections.sort(names);
			return names;
		}catch(Exception ex){ExceptionLog.report(ex); return new ArrayList<String>(); }
	}
	/**
	 * Returns the sorted column names that start with h; unlike the other name lookups this prefix
	 * match is case-sensitive.
	 */
	@Override
	public synchronized ArrayList<String> valuesOf(String h)
	{
		try {
		ArrayList<String> names2 = new ArrayList<String>();
		for (int k = 0; k < m_columns.size(); k++)
		{
			String s = m_columns.get(k).name;
			if (s.startsWith(h)){names2.add(s);}
		}
		Collections.sort(names2);
			return names2;
		}catch(Exception ex){ExceptionLog.report(ex); return new ArrayList<String>(); }
	}
	@Override
	public synchronized DataType typeOf(int n)
	{	return m_columns.get(n).type;	}
	@Override
	public synchronized String nameOf(int n)
	{	return m_columns.get(n).name;	}
	@Override
	public synchronized int size()
	{	return m_columns.size();	}
	/**
	 * Returns the first case-insensitive match, or -9999 when no column has that name.
	 */
	@Override
	public synchronized int indexOf(String n)
 	{
		try{
			for(int i = 0; i < m_columns.size(); i++)
			{	if(n.equalsIgnoreCase(m_columns.get(i).name)){return i;}	}
			return -9999;
		}catch(Exception ex){ExceptionLog.report(ex); return -9999; }
	}
	@Override
	public synchronized boolean containsName(String name)
	{
		try {
			for(ColumnInfo column : m_columns)
			{	if(name.equalsIgnoreCase(column.name)){return true;}	}
			return false;
		}catch(Exception ex){ExceptionLog.report(ex); return false; }
	}

    /**
     * Window state: rows m_bufferStartRow..m_bufferEndRow of the data file are held in m_buffer,
     * and m_bufferDirty marks edits that close() must write back.
     */
    protected boolean m_bufferDirty = false;
	protected boolean m_bufferLoaded = false;
    protected int m_bufferRowCapacity = 20000;
    protected ByteBuffer m_buffer = null;
    protected int m_bufferByteSize = 20000;
    protected int m_bufferStartRow;
    protected int m_bufferEndRow;
    protected int m_rowBufferOffset;
    protected int m_valueOffset;
    /**
     * Empties the window without writing it, so callers must close() first if it may hold edits.
     * Capacity is min(10000, row count), so a table with no rows gets a zero-length buffer.
     */
    protected synchronized void resetBuffer(Logger logger)
    {
    	try {
	    	m_bufferLoaded = false;
	    	m_bufferDirty = false;
			m_bufferRowCapacity = Math.min(10000, m_rowCount);
	    	m_bufferByteSize = m_bufferRowCapacity * m_bytesAllocatedPerRow;
			m_buffer = ByteBuffer.allocate(m_bufferByteSize);
	    	// The -9999 bounds place every valid row outside the window, so the next access loads
	    	// it from disk.
	    	m_bufferStartRow = -9999;
	    	m_bufferEndRow = -9999;
    	}
    	catch(Exception ex){ExceptionLog.report(ex);}
    }
    /**
     * Leaves the byte position of (row, column) inside m_buffer in m_valueOffset, loading the
     * row's window first; callers read or write at that position right after.
     */
    protected synchronized void setValueOffset(int row, int column) throws Exception
    {
		try{
			loadBufferForRow(row);
			m_valueOffset = m_rowBufferOffset + m_columns.get(column).offset;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }
    /**
     * Writes the whole window back at the file position of its first row, but only when a window
     * is loaded and has been edited.
     */
    @Override
    public synchronized void close() throws Exception
    {
		try{
			if(!m_bufferLoaded){return;}
			if(!m_bufferDirty){return;}
		    long offset = (long) m_bufferStartRow * m_bytesAllocatedPerRow;
		    RandomAccessFile raf = null;
		    raf = new RandomAccessFile(m_dataPath, "rw");
		    raf.seek(offset);
		    raf.write(m_buffer.array(), 0, m_bufferByteSize);
		    raf.close();
		    m_bufferDirty = false;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }
    /**
     * Makes row part of the window and sets m_rowBufferOffset to that row's byte position inside
     * the buffer; out-of-range rows throw.
     */
    protected synchronized void loadBufferForRow(int row) throws Exception
    {
    	try{
	        if ((row < 0) || (row >= m_rowCount)){throw new Exception("(row < 0) || (row >= m_rowCount)");}
	        if((row < m_bufferStartRow) || (row > m_bufferEndRow))
	        {
        		// The previous window is flushed before it is replaced, so no edits are lost when
        		// the window moves.
        		close();
	        	m_bufferStartRow = row;
				m_bufferEndRow = m_bufferStartRow + m_bufferRowCapacity - 1;
			    // A window that would run past the last row is moved back to end at the last row.
			    // With 25000 rows and capacity 10000, row 20000 loads rows 15000-24999. Because
			    // capacity never exceeds the row count, the start stays at 0 or above.
			    if(m_bufferEndRow >= m_rowCount)
			    {
			    	m_bufferEndRow = m_rowCount - 1;
			    	m_bufferStartRow = m_bufferEndRow - m_bufferRowCapacity + 1;
		        }
			    long offset = (long) m_bufferStartRow * m_bytesAllocatedPerRow;
			    RandomAccessFile raf = null;
			    raf = new RandomAccessFile(m_dataPath, "rw");
			    raf.seek(offset);
			    raf.read(m_buffer.array(), 0, m_bufferByteSize);
			    raf.close();
			    m_bufferLoaded = true;
			    m_bufferDirty = false;
	        }
        	m_rowBufferOffset = (row - m_bufferStartRow) * m_bytesAllocatedPerRow;
    	}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
    }

	/**
	 * Copies one named header from each trace into the table row given by that trace's TraceIndex
	 * header; it returns without change if the column or either header is missing.
	 */
	@Override
	public synchronized void writeName(TraceEnsemble ensemble, String name)
	{
		try {
			if(!containsName(name)){return;}
			if(!ensemble.getHeaders().containsEntry("Trace", name)){return;}
			if(!ensemble.getHeaders().containsEntry("Trace", "TraceIndex")){return;}
			ensemble.sortByIntHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");
			int table1ColI = indexOf(name);
			int ensembleColI = ensemble.getHeaders().indexOf("Trace", name);
			int traceIndexColI = ensemble.getHeaders().indexOf("Trace", "TraceIndex");
			// Int columns are written through setInt; any other column type goes through setFloat,
			// which converts for Int and throws for non-Float types, and the catch then reports
			// the error and stops.
			if(typeOf(table1ColI) == DataType.Int)
			{
				for(int col, traceNum = 0; traceNum < ensemble.getUsedTraceCount(); traceNum++)
				{
					EnsembleTrace trace = ensemble.getTrace(traceNum);
					int rowI = trace.getHeader().getInt(traceIndexColI);
					col = trace.getHeader().getInt(ensembleColI);
					setInt(rowI, table1ColI, col);
				}
			}
			else
			{
				for(int traceNum = 0; traceNum < ensemble.getUsedTraceCount(); traceNum++)
				{
					EnsembleTrace trace = ensemble.getTrace(traceNum);
					int rowI = trace.getHeader().getInt(traceIndexColI);
					float value = trace.getHeader().getFloat(ensembleColI);
					setFloat(rowI, table1ColI, value);
				}
			}
		}catch(Exception ex){ExceptionLog.report(ex);}
	}
	/**
	 * Copies the source column into the target column for every row as floats, so an Int target
	 * receives rounded values; it does nothing when either name is missing or both names resolve
	 * to the same column.
	 */
	@Override
	public synchronized void setString(String source, String target)
	{
		try {
			if(!containsName(source)){return;}
			if(!containsName(target)){return;}
			int sourceColI = indexOf(source);
			int targetColI = indexOf(target);
			if(sourceColI == targetColI){return;}
			for(int row = 0; row < m_rowCount; row++)
			{
				float value = getFloat(row, sourceColI);
				setFloat(row, targetColI, value);
			}
			close();
		}catch(Exception ex){ExceptionLog.report(ex);}
	}
	/**
	 * Copies source into target only in rows where the target value is below emptyValue; with
	 * emptyValue -9998, a target holding -9999 takes the source value and a target holding 0 is
	 * kept.
	 */
	@Override
	public synchronized void setAttribute(String source, String target, float emptyValue)
	{
		try {
			if(!containsName(source)){return;}
			if(!containsName(target)){return;}
			int sourceColI = indexOf(source);
			int targetColI = indexOf(target);
			if(sourceColI == targetColI){return;}
			for(int row = 0; row < m_rowCount; row++)
			{
				float value1 = getFloat(row, sourceColI);
				float value2 = getFloat(row, targetColI);
				if (value2 < emptyValue){setFloat(row, targetColI, value1);}
			}
			close();
		}catch(Exception ex){ExceptionLog.report(ex);}
	}
	/**
	 * Writes the same value into column col of every row, then flushes the window.
	 */
	@Override
	public synchronized void setScale(int col, float value)
	{
		try{
			for(int row = 0; row < m_rowCount; row++){setFloat(row, col, value);}
			close();
		}catch(Exception ex){ExceptionLog.report(ex);}
	}

	/**
	 * Returns Int and Float values as text; other column types and failures give "Error".
	 */
	@Override
	public synchronized String getString(long row2, int columnI2)
	{
		try {
			int row = (int) row2;
			int columnI = columnI2;
		    if (m_columns.get(columnI).type == DataType.Int){return Integer.toString(getInt(row, columnI));}
		    if (m_columns.get(columnI).type == DataType.Float){return Float.toString(getFloat(row, columnI));}
			return "Error";
		}catch(Exception ex){ExceptionLog.report(ex); return "Error"; }
	}
	/**
	 * Float columns take the value as a float, and every type other than Int or Float throws.
	 */
	@Override
	public synchronized void setInt(long row2, int columnI2, int value) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
		    if (m_columns.get(columnI).type == DataType.Float){setFloat(row, columnI, value); return;}
		    if (m_columns.get(columnI).type != DataType.Int){throw new Exception("Type != DataType.Int");}
			setValueOffset(row, columnI);
			m_buffer.putInt(m_valueOffset, value);
		    this.m_bufferDirty = true;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Float values are rounded to the nearest int; 2.5 gives 3 and -2.5 gives -2.
	 */
	@Override
	public synchronized int getInt(long row2, int columnI2) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
			setValueOffset(row, columnI);
		    if (m_columns.get(columnI).type == DataType.Int){return m_buffer.getInt(m_valueOffset);}
			else if (m_columns.get(columnI).type == DataType.Float){return Math.round(m_buffer.getFloat(m_valueOffset));}
			throw new Exception("Unrecognized type");
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Synchronized like the other accessors.
	 */
	@Override
	public synchronized void setLong(long row2, int columnI2, long value)
			throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
		    // Only columns whose stored type is Long are accepted; the create constructors never
		    // add one, so such a column can only come from a loaded header.
		    if (m_columns.get(columnI).type != DataType.Long){throw new Exception("Type != DataType.Long");}
			setValueOffset(row, columnI);
			m_buffer.putLong(m_valueOffset, value);
		    this.m_bufferDirty = true;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	@Override
	public synchronized long getLong(long row2, int col2) throws Exception
	{
		try{
			int row = (int) row2;
			int col = col2;
			setValueOffset(row, col);
		    if (m_columns.get(col).type == DataType.Int){return m_buffer.getInt(m_valueOffset);}
			else if (m_columns.get(col).type == DataType.Float){return Math.round(m_buffer.getFloat(m_valueOffset));}
			else if (m_columns.get(col).type == DataType.Long){return m_buffer.getLong(m_valueOffset);}
			throw new Exception("Unrecognized type");
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Int columns receive Math.round(value), and every type other than Int or Float throws.
	 */
	@Override
	public synchronized void setFloat(long row2, int columnI2, float value) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
		    if (m_columns.get(columnI).type == DataType.Int){setInt(row, columnI, Math.round(value)); return;}
		    if (m_columns.get(columnI).type != DataType.Float){throw new Exception("Type != DataType.Float");}
			setValueOffset(row, columnI);
			m_buffer.putFloat(m_valueOffset, value);
		    this.m_bufferDirty = true;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	@Override
	public synchronized float getFloat(long row2, int columnI2) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
			setValueOffset(row, columnI);
		    if (m_columns.get(columnI).type == DataType.Float){return m_buffer.getFloat(m_valueOffset);}
		    else if (m_columns.get(columnI).type == DataType.Int){return m_buffer.getInt(m_valueOffset);}
			throw new Exception("Unrecognized type");
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Sets or clears the bits of flag in an Int column. 0xffffffff ^ flag equals ~flag, so with
	 * flags 0b0110, flag 0b0010 and value false the result is 0b0100.
	 */
	@Override
	public synchronized void setFlag(long row2, int columnI2, int flag, boolean value) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
		    if (m_columns.get(columnI).type != DataType.Int){throw new Exception("Type != DataType.Int");}
			int flags = getInt(row, columnI);
			if (value){flags |= flag;}
			else{	flags &= (0xffffffff ^ flag); }
			setInt(row, columnI, flags);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	@Override
	public synchronized boolean isFlagSet(long row2, int columnI2, int flag) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
		    if (m_columns.get(columnI).type != DataType.Int){throw new Exception("Type != DataType.Int");}
			return ((getInt(row, columnI) & flag) != 0);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Flips the flag bits, writes the window to disk, and returns the state after the flip.
	 */
	@Override
	public synchronized boolean toggleFlag(long row2, int columnI2, int flag) throws Exception
	{
		try{
			int row = (int) row2;
			int columnI = columnI2;
			if(isFlagSet(row, columnI, flag)){setFlag(row, columnI, flag, false);}
			else{	setFlag(row, columnI, flag, true); }
			close();
			return isFlagSet(row, columnI, flag);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Appends all rows of table through the creation writer, matching columns by name; table
	 * columns with no match are skipped and matching table columns of other types are ignored.
	 */
	@Override
	public synchronized void appendTable(DataTable table) throws Exception
	{
		try{
			// The writer exists only after a create constructor or openWriter and before
			// finishedAppending.
			if(m_creatorWriter == null){throw new Exception("m_creatorWriter == null");}
			if(table.getRowCount() < 1){return;}
			for(ColumnInfo c : m_columns)
			{
				c.ensembleIndex = -9999;
				if(table.hasColumn(c.name)){c.ensembleIndex = table.getColumnIndex(c.name);}
			}
			int numBytes = table.getRowCount() * m_bytesAllocatedPerRow;
			ByteBuffer bigBuffer = ByteBufferPool.getBuffer(0, numBytes);
			// Pooled buffers can hold earlier data, so the used part is zeroed; unmatched columns
			// and spare bytes are therefore written as zero.
			Arrays.fill(bigBuffer.array(), 0, numBytes, (byte)0);
			for(int row = 0; row < table.getRowCount(); row++)
			{
				int rowOffset = row * m_bytesAllocatedPerRow;
				for(ColumnInfo c : m_columns)
				{
					if(c.ensembleIndex < 0){continue;}
					int valueOffset = rowOffset + c.offset;
					if(c.type == DataType.Float){bigBuffer.putFloat(valueOffset, table.getFloat(row, c.ensembleIndex));}
					if(c.type == DataType.Double){bigBuffer.putDouble(valueOffset, table.getDouble(row, c.ensembleIndex));}
					if(c.type == DataType.Short){bigBuffer.putInt(valueOffset, table.getInt(row, c.ensembleIndex));}
					if(c.type == DataType.Int){bigBuffer.putInt(valueOffset, table.getInt(row, c.ensembleIndex));}
				}
			}
			// Rows go to the writer's current position. For an existing table, call openWriter and
			// then seekToEnd, otherwise writing starts at the beginning of the file.
			m_creatorWriter.write(bigBuffer.array(), 0, numBytes);
			// Only the in-memory count grows; the header on disk changes when finishedAppending
			// saves it.
			m_rowCount += table.getRowCount();
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Adds each table column to the DataTable and appends a DataTable row for every requested row
	 * inside 0..rowCount-1; rows outside that range are skipped without notice.
	 */
	@Override
	public synchronized void loadRange(DataTable table, long startRow2, int numRows) throws Exception
	{
		try{
			int startRow = (int) startRow2;
			for(ColumnInfo c : m_columns){ c.ensembleIndex = table.addColumn(c.name, c.type); }
			for(int n = 0; n < numRows; n++)
			{
				int row = startRow + n;
				if((row < 0) || (row >= m_rowCount)){continue;}
				loadBufferForRow(row);
				int row2 = table.addRow();
				for(ColumnInfo c : m_columns)
				{
					int valueOffset = m_rowBufferOffset + c.offset;
					if(c.type == DataType.Float){float value = m_buffer.getFloat(valueOffset); table.setFloat(row2, c.ensembleIndex, value);}
					if(c.type == DataType.Double){double value = m_buffer.getDouble(valueOffset); table.setDouble(row2, c.ensembleIndex, value);}
					if(c.type == DataType.Int){int value = m_buffer.getInt(valueOffset); table.setInt(row2, c.ensembleIndex, value);}
				}
			}
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Sorts the ensemble by TraceIndex, then overwrites each trace's headers with the table row
	 * named by its TraceIndex, and finally calls removeKilled on the ensemble.
	 */
	@Override
	public synchronized void write(TraceEnsemble ensemble) throws Exception
	{
		try{
			ensemble.sortByIntHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");
			// addEntry is expected to return the entry's index, creating the entry when it is
			// absent, so every column has a target header.
			for(ColumnInfo c : m_columns){c.ensembleIndex = ensemble.getHeaders().addEntry("Trace", c.name, c.type);}
			int traceIndexColI = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Int);
			for(int traceNum = 0; traceNum < ensemble.getUsedTraceCount(); traceNum++)
			{
				EnsembleTrace trace = ensemble.getTrace(traceNum);
				int rowI = trace.getHeader().getInt(traceIndexColI);
				// A TraceIndex outside the table makes loadBufferForRow throw, which ends the
				// whole call.
				loadBufferForRow(rowI);
				for(ColumnInfo c : m_columns)
				{
					int valueOffset = m_rowBufferOffset + c.offset;
					if(c.type == DataType.Float){float value = m_buffer.getFloat(valueOffset); trace.getHeader().setFloat(c.ensembleIndex, value);}
					if(c.type == DataType.Double){double value = m_buffer.getDouble(valueOffset); trace.getHeader().setDouble(c.ensembleIndex, value);}
					if(c.type == DataType.Int){int value = m_buffer.getInt(valueOffset); trace.getHeader().setInt(c.ensembleIndex, value);}
				}
			}
			ensemble.removeKilled();
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Copies table rows into trace headers like write(), but reads through getFloat and getInt and
	 * never calls removeKilled; an empty ensemble returns at once.
	 */
	@Override
	public synchronized void flush(TraceEnsemble ensemble) throws Exception
	{
		try{
			if(ensemble.getUsedTraceCount() < 1){return;}
			ensemble.sortByIntHeaders(0, "Trace", "TraceIndex", "Trace", "TraceIndex");
			// Uses indexOf rather than addEntry, so the ensemble must already carry a TraceIndex
			// header.
			int traceIndexColI = ensemble.getHeaders().indexOf("Trace", "TraceIndex");
			for(ColumnInfo c : m_columns){c.ensembleIndex = ensemble.getHeaders().addEntry("Trace", c.name, c.type);}
			for(int traceNum = 0; traceNum < ensemble.getUsedTraceCount(); traceNum++)
			{
				EnsembleTrace trace = ensemble.getTrace(traceNum);
				int row = trace.getHeader().getInt(traceIndexColI);
				for(int col = 0; col < m_columns.size(); col++)
				{
					ColumnInfo c = m_columns.get(col);
					if(c.type == DataType.Float){float value = getFloat(row, col); trace.getHeader().setFloat(c.ensembleIndex, value);}
					if(c.type == DataType.Double){setValueOffset(row, col); double value = m_buffer.getDouble(m_valueOffset); trace.getHeader().setDouble(c.ensembleIndex, value);}
					if(c.type == DataType.Int){int value = getInt(row, col); trace.getHeader().setInt(c.ensembleIndex, value);}
				}
			}
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Appends one row per accepted trace through the creation writer and returns how many rows
	 * were written.
	 */
	@Override
	public synchronized int appendEnsemble(TraceEnsemble ensemble) throws Exception
	{
		try{
			if(m_creatorWriter == null){throw new Exception("m_creatorWriter == null");}
			HeaderDictionary headerDictionary = ensemble.getHeaders();
			// A "Temp"/"Okay" header marks the accepted traces; every trace starts as accepted.
			int okayI = headerDictionary.addEntry("Temp", "Okay", DataType.Int);
			for(int i = 0; i < ensemble.getUsedTraceCount(); i++)
			{	ensemble.getTrace(i).getHeader().setInt(okayI, 1);	}
			int numOkay = ensemble.getUsedTraceCount();
			int shotColI = -9999;
			int recColI = -9999;
			if(headerDictionary.containsEntry("Trace", "ShotID"))
			{	shotColI = headerDictionary.indexOf("Trace", "ShotID");	}
			if(headerDictionary.containsEntry("Trace", "ReceiverID"))
			{	recColI = headerDictionary.indexOf("Trace", "ReceiverID");	}
			// When ShotID or ReceiverID exists, a trace is rejected if either present value is
			// below 1; shot 5 with receiver 0 is rejected, while shot 5 with receiver 3 is kept.
			if((recColI >= 0) || (shotColI >= 0))
			{
				numOkay = 0;
				for(int i = 0; i < ensemble.getUsedTraceCount(); i++)
				{
					Column header = ensemble.getTrace(i).getHeader();
					int shotValue = -9999;
					int receiverValue = -9999;
					boolean okay1 = true;
					if(shotColI >= 0)
					{shotValue = header.getInt(shotColI); okay1 = (shotValue >= 1);}
					boolean okay2 = true;
					if(recColI >= 0)
					{receiverValue = header.getInt(recColI); okay2 = (receiverValue >= 1);}
					if(!okay2 || !okay1)
					{header.setInt(okayI, 0);}	else{	numOkay++; }
				}
			}
			if(numOkay < 1){return 0;}
			for(ColumnInfo c : m_columns)
			{
				c.ensembleIndex = -9999;
				if(headerDictionary.containsEntry("Trace", c.name))
				{	c.ensembleIndex = headerDictionary.indexOf("Trace", c.name);	}
			}
			int numBytes = numOkay * m_bytesAllocatedPerRow;
			ByteBuffer bigBuffer = ByteBufferPool.getBuffer(0, numBytes);
			Arrays.fill(bigBuffer.array(), 0, numBytes, (byte)0);
			// row2 counts accepted traces only, so rejected traces leave no gap between written
			// rows.
			int row2 = 0;
			for(int n = 0; n < ensemble.getUsedTraceCount(); n++)
			{
				Column header = ensemble.getTrace(n).getHeader();
				if(header.getInt(okayI) == 0){continue;}
				int rowOffset = row2 * m_bytesAllocatedPerRow;
				for(ColumnInfo c : m_columns)
				{
					if(c.ensembleIndex < 0){continue;}
					int valueOffset = rowOffset + c.offset;
					if(c.type == DataType.Float){bigBuffer.putFloat(valueOffset, header.getFloat(c.ensembleIndex));}
					if(c.type == DataType.Double){bigBuffer.putDouble(valueOffset, header.getDouble(c.ensembleIndex));}
					if(c.type == DataType.Short){bigBuffer.putInt(valueOffset, header.getInt(c.ensembleIndex));}
					if(c.type == DataType.Int){bigBuffer.putInt(valueOffset, header.getInt(c.ensembleIndex));}
				}
				row2++;
			}
			m_creatorWriter.write(bigBuffer.array(), 0, numBytes);
			m_rowCount += numOkay;
			return numOkay;
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}

	/**
	 * Scratch list of row numbers shared by writeTrace, writeRange, copyRowsByValues, writeValues
	 * and writeFiltered. Each fills it from index 0 and passes its own count to writeColumn, so
	 * entries beyond that count are ignored.
	 */
	protected Column_Long m_rowIndexList = new Column_Long();
	/**
	 * Sorts the first numValuesUsed row numbers, then adds one trace per row to the ensemble,
	 * stores the row number in its TraceIndex header and copies every column into its headers.
	 */
	@Override
	public synchronized void writeColumn(TraceEnsemble ensemble, Column_Long indexList, int numValuesUsed) throws Exception
	{
		try{
			indexList.sort(numValuesUsed);
			for(ColumnInfo c : m_columns){c.ensembleIndex = ensemble.getHeaders().addEntry("Trace", c.name, c.type);}
			int traceIndexColI = ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Int);
			int killColI = -9999;
            // Rows with a non-zero Killed value are skipped unless setEnabled(true) turned this
            // check off; a TraceCode other than 1 skips the row in either case.
            if(!ignoreKilled && containsName("Killed")){killColI = indexOf("Killed");}
            int traceCodeI = -9999;
            if(containsName("TraceCode")){traceCodeI = indexOf("TraceCode");}
			for(int rowNum = 0; rowNum < numValuesUsed; rowNum++)
			{
				int row = indexList.getInt(rowNum);
				// Row numbers outside the table are printed as "Bad index" and skipped, not
				// thrown.
				if((row < 0) || (row >= m_rowCount))
				{
					System.out.println("Bad index");
					continue;
				}
				boolean kill = false;
				if(killColI >= 0){kill = (getInt(row, killColI) != 0);}
				if((traceCodeI >= 0) && (getInt(row, traceCodeI) != 1))
				{kill = true;}
				if(kill){continue;}
				EnsembleTrace trace = ensemble.acquireTrace();
				trace.getHeader().setInt(traceIndexColI, row);
				for(int col = 0; col < m_columns.size(); col++)
				{
					ColumnInfo c = m_columns.get(col);
					if(c.type == DataType.Float){float value = getFloat(row, col); trace.getHeader().setFloat(c.ensembleIndex, value);}
					if(c.type == DataType.Double){setValueOffset(row, col); double value = m_buffer.getDouble(m_valueOffset); trace.getHeader().setDouble(c.ensembleIndex, value);}
					if(c.type == DataType.Int){int value = getInt(row, col); trace.getHeader().setInt(c.ensembleIndex, value);}
				}
			}
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Sends to writeColumn the rows whose two Int columns both fall inside their inclusive ranges;
	 * if either name is missing or not Int, the method returns with the ensemble untouched.
	 */
	@Override
	public synchronized void writeTrace(TraceEnsemble ensemble, String colNameA, int minA, int maxA, String colNameB, int minB, int maxB) throws Exception
	{
		try{
			int offsetA = -9999;
			int offsetB = -9999;
			for(ColumnInfo c : m_columns)
			{
				if((colNameA.equalsIgnoreCase(c.name)) && (c.type == DataType.Int)){offsetA = c.offset;}
				if((colNameB.equalsIgnoreCase(c.name)) && (c.type == DataType.Int)){offsetB = c.offset;}
			}
			if(offsetA < 0){return;}
			if(offsetB < 0){return;}
			int numValuesUsed = 0;
			ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Int);
			for(int row = 0; row < m_rowCount; row++)
			{
				loadBufferForRow(row);
				int value1 = m_buffer.getInt(m_rowBufferOffset + offsetA);
				int value2 = m_buffer.getInt(m_rowBufferOffset + offsetB);
				if((value1 < minA) || (value1 > maxA)){continue;}
				if((value2 < minB) || (value2 > maxB)){continue;}
				m_rowIndexList.setInt(numValuesUsed, row);
				numValuesUsed++;
			}
			writeColumn(ensemble, m_rowIndexList, numValuesUsed);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Collects the rows from startRow to startRow+numRows-1 that exist and passes them to
	 * writeColumn; an empty selection still calls writeColumn.
	 */
	@Override
	public synchronized void writeRange(TraceEnsemble ensemble, long startRow2, int numRows) throws Exception
	{
		try{
			int startRow = (int) startRow2;
			int numValuesUsed = 0;
			for(int n = 0; n < numRows; n++)
			{
				int row = startRow + n;
				if((row < 0) || (row >= m_rowCount)){continue;}
				m_rowIndexList.setInt(numValuesUsed, row);
				numValuesUsed++;
			}
			if(numValuesUsed < 1){System.out.println("numOkay = 0");}
			writeColumn(ensemble, m_rowIndexList, numValuesUsed);
			if(ensemble.getUsedTraceCount() < 1){System.out.println("ensemble.traceCount() < 1");}
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Sends to writeColumn the rows whose Int column value equals any element of okayValues; a
	 * missing or non-Int column returns at once.
	 */
	public synchronized void copyRowsByValues(TraceEnsemble ensemble, String colName, List<Integer> okayValues) throws Exception
	{
		try{
			int offset = -9999;
			for(ColumnInfo c : m_columns){if((colName.equalsIgnoreCase(c.name)) && (c.type == DataType.Int)){offset = c.offset;}}
			if(offset < 0){return;}
			ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Int);
			int numValuesUsed = 0;
			for(int row = 0; row < m_rowCount; row++)
			{
				loadBufferForRow(row);
				int value1 = m_buffer.getInt(m_rowBufferOffset + offset);
				boolean okay = false;
				for(Integer v : okayValues){if(v.intValue() == value1){okay = true;}}
				if(!okay){continue;}
				m_rowIndexList.setInt(numValuesUsed, row);
				numValuesUsed++;
			}
			writeColumn(ensemble, m_rowIndexList, numValuesUsed);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Passes the in-range row numbers from the first numValuesUsed entries of list to writeColumn;
	 * numValuesUsed is capped at the list length, and a null list returns.
	 */
	@Override
	public synchronized void writeValues(TraceEnsemble ensemble, long[] list, int numValuesUsed) throws Exception
	{
		try{
			int numOkay = 0;
			if(list == null){return;}
			numValuesUsed = Math.min(numValuesUsed, list.length);
			for(int listI = 0; listI < numValuesUsed; listI++)
			{
				int row = (int)list[listI];
				if((row < 0) || (row >= m_rowCount)){continue;}
				m_rowIndexList.setInt(numOkay, row);
				numOkay++;
			}
			writeColumn(ensemble, m_rowIndexList, numOkay);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}
	/**
	 * Sends to writeColumn the rows whose Int column value lies in minValue..maxValue inclusive; a
	 * missing or non-Int column returns at once.
	 */
	@Override
	public synchronized void writeFiltered(TraceEnsemble ensemble, String colName, int minValue, int maxValue) throws Exception
	{
		try{
			int offset = -9999;
			for(ColumnInfo c : m_columns)
			{if((colName.equalsIgnoreCase(c.name)) && (c.type == DataType.Int)){offset = c.offset;}}
			if(offset < 0){return;}
			ensemble.getHeaders().addEntry("Trace", "TraceIndex", DataType.Int);
			int numValuesUsed = 0;
			for(int row = 0; row < m_rowCount; row++)
			{
				loadBufferForRow(row);
				int value = m_buffer.getInt(m_rowBufferOffset + offset);
				if((value < minValue) || (value > maxValue)){continue;}
				m_rowIndexList.setInt(numValuesUsed, row);
				numValuesUsed++;
			}
			writeColumn(ensemble, m_rowIndexList, numValuesUsed);
		}catch(Exception ex){ExceptionLog.report(ex); throw ex; }
	}

    /**
     * When true, writeColumn no longer skips rows by the Killed column; setEnabled sets it.
     */
    protected boolean ignoreKilled = false;
	@Override
	public synchronized void setEnabled(boolean value)
	{
		try{ignoreKilled = value;} catch(Exception ex){ExceptionLog.report(ex);}
	}
	/**
	 * Ends a creation or append session: it closes the writer, saves the header with the new row
	 * count and resizes the window for that count. It throws if no writer is open.
	 */
	@Override
	public synchronized void finishedAppending(Logger logger) throws Exception
	{
		try{
			if(m_creatorWriter == null)
			{
				if(logger != null){logger.log(Level.INFO, "(m_creatorWriter == null)");}
				throw new Exception("m_creatorWriter == null");
			}
			m_creatorWriter.close();
			m_creatorWriter = null;
			saveHeaderFile(logger);
			resetBuffer(logger);
		}catch(Exception ex){if(logger == null){ExceptionLog.report(ex);}else{logger.log(Level.INFO, "finishedAppending exception, " + ex.getMessage());}throw ex;}
	}
	/**
	 * Opens the data file for appendTable and appendEnsemble if no writer is open;
	 * RandomAccessFile starts at position 0, so call seekToEnd before appending to existing rows.
	 */
	public void openWriter()
	{
		try{
			if(m_creatorWriter != null){return;}
			m_creatorWriter = new RandomAccessFile(m_dataPath, "rw");
		}catch(Exception ex){ExceptionLog.report(ex);}
	}
	/**
	 * Moves the writer to the end of the data file; without an open writer the call fails and the
	 * error is only reported.
	 */
	public void seekToEnd()
	{
		try{m_creatorWriter.seek(m_creatorWriter.length());}catch(Exception ex){ExceptionLog.report(ex);}
	}
}
