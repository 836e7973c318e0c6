/*
 * Provides the shared logic of a row-and-column table whose storage, cell access and row/column
 * management are left to subclasses through the abstract accessors at the end. The concrete
 * methods are built only on those accessors. They copy data to and from a TraceEnsemble's headers,
 * find rows by Easting/Northing coordinates through a hash index, a spatial grid or a linear scan,
 * and read or write the table as XML, CSV or fixed-width text. Nearly every method catches its own
 * exception and passes it to ExceptionLog. Some then rethrow it, while others return a fallback
 * value such as -9999, false or null. The nearest-row searches leave their answer in public fields
 * rather than returning it, and they are synchronized so those fields are written under the
 * table's lock.
 */
package com.SoldeBex.Data;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.index.IntMap;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.MemoryMonitor;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.XmlUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DataTable {
	/**
	 * Lazy cache from grid key (see toGridKey) to the value of the "<name>ID" column. It is built
	 * by buildIndex on the first findRowAt when null. A later row whose key collides with an
	 * earlier one overwrites the earlier entry.
	 */
	protected Map<Long,Integer>	rowIndexByKey;
	/**
	 * Lazy cache built by getSpatialIndex on its first call and reused afterwards as is.
	 */
	protected SpatialGrid spatialIndex;

	protected class Cell{
		public int value;
	}
	
	
	/**
	 * Each table column is registered as a header entry under this table's name. Each row's value
	 * is then written into the matching trace's header at the slot that addEntry returns. Short
	 * values are copied through the int accessors, and columns of any other type, such as Text,
	 * get a header entry but no values.
	 */
	public synchronized void copyColumnsTo(TraceEnsemble ensemble) {
		try {
			// Traces are acquired up front, one per row, so the column loop below can address a
			// trace for every row index.
			for (int i=0;i<getRowCount();i++) {
				ensemble.acquireTrace();
			}
			for (int i=0;i<getColumnCount();i++) {
				String title = getColumnName(i);
				DataType type = getColumnType(i);
				int i1 = ensemble.getHeaders().addEntry(getName(), title, type);
				for (int i2=0;i2<getRowCount();i2++) {
					Column bc = ensemble.getTrace(i2).getHeader();
					if (type==DataType.Double) bc.setDouble(i1, getDouble(i2, i));
					if (type==DataType.Float) bc.setFloat(i1, getFloat(i2, i));
					if (type==DataType.Int) bc.setInt(i1, getInt(i2, i));
					if (type==DataType.Short) bc.setInt(i1, getInt(i2, i));
					if (type==DataType.Bool) bc.setBoolean(i1, getBool(i2, i));
					if (type==DataType.Long) bc.setLong(i1, getLong(i2, i));
				}
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * This is the reverse of copyColumnsTo. Only table columns whose name has a header entry under
	 * this table's name are filled, and the others are skipped. Int and Short go through setInt,
	 * Bool through setBool, and every other type is read and written as a double.
	 */
	public synchronized void copyDataFrom(TraceEnsemble ensemble) {
		try {
			setLoaded(false);
			// setLoaded(false) empties the table, so the rows added here start at row 0.
			for (int i=0;i<ensemble.getUsedTraceCount();i++) {
				addRow();
			}
			String name=getName();
			for (int i=0;i<getColumnCount();i++) {
				String title = getColumnName(i);
				if (ensemble.getHeaders().containsEntry(name, title)==false) {
					continue;
				}
				DataType type = ensemble.getHeaders().typeOf(name, title);
				int col = ensemble.getHeaders().indexOf(name, title);
				for (int i2=0;i2<ensemble.getUsedTraceCount();i2++) {
					if (type==DataType.Int||type==DataType.Short) {
						setInt(i2,i, ensemble.getTrace(i2).getHeader().getInt(col));
					}else if (type==DataType.Bool){
						setBool(i2,i, ensemble.getTrace(i2).getHeader().getBoolean(col));
					}else {
						setDouble(i2, i, ensemble.getTrace(i2).getHeader().getDouble(col));
					}
				}
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

    // Packs the halved, rounded coordinates into a single key
    public long toGridKey(double x, double y) {
        // For example, x=5 and y=-3 give gx=floor(0.5+2.5)=3 and gy=floor(0.5-1.5)=-1. The key is
        // then (3<<32) | 0xffffffff, because gy is masked to its low 32 bits so a negative value
        // does not overwrite gx in the high half.
        int gx    = (int)Math.floor(0.5d + x / 2);
        int gy    = (int)Math.floor(0.5d + y / 2);
        return ((long)gx << 32) | (gy & 0xffffffffL);
    }

	/**
	 * This returns the ID stored for the grid cell containing (x, y). It returns -9999 when no row
	 * maps to that key or when building or lookup fails. The index is built only once, so later
	 * edits to the table are not seen until buildIndex is called again.
	 */
	public int findRowAt(double x, double y){
		try {
			if (rowIndexByKey==null) {
				buildIndex();
			}
            long key=toGridKey(x, y);
            return rowIndexByKey.getOrDefault(key, -9999);
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return -9999;
	}
	/**
	 * Each call replaces the map with a fresh one. Rows are keyed by their rounded
	 * Easting/Northing, and the value stored is the row's "<name>ID" cell rather than its row
	 * number.
	 */
	public void buildIndex(){
		try {
			rowIndexByKey= new HashMap<>();
			int i1=getColumnIndex("Easting");
			int i2=getColumnIndex("Northing");
			int i3=getColumnIndex(getName()+"ID");
			for (int i=0;i<getRowCount();i++) {
				int iID=getInt(i, i3);
	            long key=toGridKey(getDouble(i, i1), getDouble(i, i2));
				rowIndexByKey.put(key,iID);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}
    /**
     * Every row is inserted by row number with its Easting/Northing on the first call only. Errors
     * are logged and rethrown to the caller.
     */
    public SpatialGrid getSpatialIndex() throws Exception{
		try {
			if (spatialIndex==null) {
				spatialIndex=new SpatialGrid(1000.0);
				int col_easting_id = getColumnIndex("Easting");
				int col_northing_id = getColumnIndex("Northing");
				for (int i=0;i<getRowCount();i++) {
					double e1=getDouble(i, col_easting_id);
					double n1=getDouble(i, col_northing_id);
					spatialIndex.insert(i, e1, n1);
				}
			}
			return spatialIndex;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * col_id is checked against the row count and used as a row index. That row's own
	 * Easting/Northing, together with the other arguments, is handed to the spatial grid's
	 * getNearMe.
	 */
	public TopValueKeeper interpolateAt(long col_id, int surface_id, double easting_exact) throws Exception {
		try {
			if (col_id < 0||col_id>= getRowCount()) {
				throw new Exception("row_count() < 1");
			}
			int col_easting_id = getColumnIndex("Easting");
			int col_northing_id = getColumnIndex("Northing");
			double easting_row = 0;
			double northing_row = 0;
			easting_row=getDouble((int)col_id, col_easting_id);
			northing_row=getDouble((int)col_id, col_northing_id);
			return getSpatialIndex().getNearMe(col_id,easting_row, northing_row, surface_id,easting_exact);
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/**
	 * These three fields are the result of findNearest and are overwritten by each successful
	 * call.
	 */
	public int nearestIndex=-9999;
	public int nearestId=-9999;
	public boolean hasNearest=false;
	/**
	 * A linear scan picks the row with the smallest Manhattan distance |dx|+|dy|, and on ties the
	 * first such row is kept. hasNearest reports whether the chosen row differs from the one
	 * chosen by the previous call. With zero rows it returns false and leaves all three fields
	 * unchanged.
	 */
	public synchronized boolean findNearest(double easting,double northing) throws Exception {
		try {
			int i1,i2,i3;
			String name=getName()+"ID";
			if (hasColumn("Easting")==false) throw new Exception("column_exists(Pecos.Easting) == false");
			if (hasColumn("Northing")==false) throw new Exception("column_exists(Pecos.Northing) == false");
			if (hasColumn(name)==false) throw new Exception("column_exists(colID) == false");
			if (getRowCount()<1) return false;
			// 1E40 is larger than any realistic distance, so the first row always becomes the
			// initial match.
			double bestMatch=1E40;
			double dx,dy,best_x = 0, best_y = 0;
			 i1=getColumnIndex("Easting");
			 i2=getColumnIndex("Northing");
			 i3=getColumnIndex(name);
			int iMatch=-9999;
			for (int iRow=0;iRow<getRowCount();iRow++) {
				 dx=easting-getDouble(iRow,i1);
				 dy=northing-getDouble(iRow,i2);
				 double v1=Math.abs(dx)+Math.abs(dy);
				if (v1<bestMatch) {
					bestMatch=v1;
					iMatch=iRow;
					best_x=getDouble(iRow,i1);
					best_y=getDouble(iRow,i2);
				}
			}
			// For example, if the last call chose row 4 and this one chooses row 4 again,
			// hasNearest becomes false. If this call chooses row 7, it becomes true.
			hasNearest=iMatch!=nearestIndex;
			nearestIndex=iMatch;
			nearestId=getInt(nearestIndex,i3);
			if (hasNearest) {
				
			}
			return true;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * This builds an in-memory Table named desc, with an Int ID column "<desc>ID" and eight Double
	 * columns, and fills rowTotal rows. It returns null if any step throws.
	 */
	public static DataTable createSampleTable(String desc, int rowTotal){
		 DataTable dt = null;
		try {
			int i1,i2,i3,i4,i5,i6,i7,i8,i9,i10;
			double dx;
			 dt=new Table();
			dt.setName(desc);
			 i1=dt.addColumn(desc+"ID", DataType.Int);
			 i2=dt.addColumn("col1", DataType.Double);
			 i3=dt.addColumn("col2", DataType.Double);
			 i4=dt.addColumn("col3", DataType.Double);
			 i5=dt.addColumn("col4", DataType.Double);
			 i6=dt.addColumn("col5", DataType.Double);
			 i7=dt.addColumn("col6", DataType.Double);
			 i8=dt.addColumn("col7", DataType.Double);
			 i9=dt.addColumn("col8", DataType.Double);
			for (int iRow=0;iRow<rowTotal;iRow++) {
				i10=dt.addRow();
				dt.setInt(i10, i1, iRow);
				// The value is the row index returned by addRow multiplied by the loop counter.
				// For example, if addRow returns 3 on the fourth pass, the value is 9.
				dx=(i10*iRow);
				dt.setDouble(i10, i2, dx);
				dx=(i10*iRow);
				dt.setDouble(i10, i3, dx);
				dx=(i10*iRow);
				dt.setDouble(i10, i4, dx);
				dx=(i10*iRow);
				dt.setDouble(i10, i5, dx);
				dx=(i10*iRow);
				dt.setDouble(i10, i6, dx);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			return null;
		}
		return dt;
	}

	public int nearestRowIndex=-9999;
	public int nearestRowId=-9999;
	/**
	 * This is like findNearest but ranks rows by squared Euclidean distance, which gives the same
	 * order as true distance without a sqrt. The result fields are reset to -9999 first, so on
	 * zero rows they read -9999 and the method returns false. On ties the first row wins.
	 */
	public synchronized boolean findNearestRow(double easting,double northing) throws Exception {
		try {
			int i1,i2,i3;
			double dx,dy,dSq;
			nearestRowIndex=-9999;
			nearestRowId=-9999;
			String name=getName()+"ID";
			if (hasColumn("Easting")==false) throw new Exception("column_exists(Pecos.Easting) == false");
			if (hasColumn("Northing")==false) throw new Exception("column_exists(Pecos.Northing) == false");
			if (hasColumn(name)==false) throw new Exception("column_exists(colID) == false");
			if (getRowCount()<1) return false;
			double bestMatch=1E40;
			 i1=getColumnIndex("Easting");
			 i2=getColumnIndex("Northing");
			 i3=getColumnIndex(name);
			for (int iRow=0;iRow<getRowCount();iRow++) {
				 dx=easting-getDouble(iRow,i1);
				 dy=northing-getDouble(iRow,i2);
				 dSq=dx*dx+dy*dy;
				if (dSq<bestMatch) {
					bestMatch=dSq;
					nearestRowIndex=iRow;
				}
			}
			nearestRowId=getInt(nearestRowIndex,i3);
			return true;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * This writes a header line with every column name and then only the rows whose colName value
	 * lies within [minValue, maxValue], both ends inclusive. Fields are separated by ", ".
	 */
	public synchronized void writeRowsInRange(String fileName,String colName, double minValue, double maxValue){
		int i1;
		 double d1;
		BufferedWriter handle2=null;
		try {
			 i1=getColumnIndex(colName);
			handle2=new BufferedWriter(new FileWriter(fileName));
			for (int iCol=0;iCol<getColumnCount();iCol++) {
				if (iCol>=1) {
					handle2.write(", ");
				}
				handle2.write(getColumnName(iCol));
			}
			handle2.newLine();
			for (int iRow=0;iRow<getRowCount();iRow++) {
				d1=getDouble(iRow, i1);
				if (d1>=minValue&&d1<=maxValue) {
					for (int iCol=0;iCol<getColumnCount();iCol++) {
						if (iCol>=1) {
							handle2.write(", ");
						}
						handle2.write(getText(iRow, iCol));
					}
					handle2.newLine();
				}
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		// The flush and close sit in their own try after the main block, so a file opened before a
		// write error is still closed.
		try {
			if (handle2!=null) {
				handle2.flush();handle2.close();handle2=null;
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * The table is cleared and marked loaded before the file check, so a missing file leaves an
	 * empty table that still counts as loaded. The row count is set from the root's RowCount
	 * attribute before any column is added. Each cell is then filled by setText at its Index, so
	 * parsing into the column's type is left to setText.
	 */
	public synchronized void readXml(String fileName){
		try {
			clearData();
			setLoaded(true);
			if (PecosFileUtils.isFile(fileName)==false) return;
			Document doc2= XmlUtil.parseFile(fileName);
			Element e1=(Element) doc2.getFirstChild();
			setName(e1.getAttribute("Name"));
			String text1=e1.getAttribute("RowCount");
			int rowCount=Integer.parseInt(text1);
			setRowCount(rowCount);
			 ArrayList<Element> colElems = XmlUtil.getChildElements(e1, "Column");
			for (Element colElem : colElems) {
				 String colName=colElem.getAttribute("Name");
				 String colType=colElem.getAttribute("Type");
				 DataType colDataType=DataType.typeFromDescription(colType);
				 int colIndex=addColumn(colName, colDataType);
				 ArrayList<Element> rowElems = XmlUtil.getChildElements(colElem,"Row");
				for (Element rowElem : rowElems) {
					 int row=Integer.parseInt(rowElem.getAttribute("Index"));
					 String cellValue=rowElem.getAttribute("Value");
					setText(row, colIndex, cellValue);
				}
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * This writes a Table element with Name and RowCount, one Column element per column holding
	 * Name and Type, and one Row element per cell holding Index and Value. That is the layout
	 * readXml expects. diag is fixed at true, so heap-use differences are always printed, divided
	 * by 1,000,000.
	 */
	public synchronized void writeXml(String fileName){
		boolean diag=true;
		try {
			long memCountA=0;
			long memSizeA=0;
			long memCountB=0;
			long memSizeB=0;
			if (diag) {
				memSizeB=MemoryMonitor.getInstance().getHeapUsed();
				memCountB=MemoryMonitor.getInstance().getJvmUsedMemory();
			}
			Document doc1 = XmlUtil.newDocument();
			Element e1 = doc1.createElement("Table");
			doc1.appendChild(e1);
			e1.setAttribute("Name", getName());
			e1.setAttribute("RowCount", Integer.toString(getRowCount()));
			for (int iCol=0;iCol<getColumnCount();iCol++) {
				Element e2 = e1.getOwnerDocument().createElement("Column");
				e1.appendChild(e2);
				e2.setAttribute("Name", getColumnName(iCol));
				e2.setAttribute("Type", getColumnType(iCol).Description);
				for (int iRow=0;iRow<getRowCount();iRow++) {
					Element e3 = e1.getOwnerDocument().createElement("Row");
					e2.appendChild(e3);
					e3.setAttribute("Index", Integer.toString(iRow));
					// Floating-point columns are written with Double.toString of getDouble, and
					// all other types with getText.
					e3.setAttribute("Value", DataType.floatingPointType(getColumnType(iCol)) ? Double.toString(getDouble(iRow, iCol)) : getText(iRow, iCol));
				}
			}
			XmlUtil.writeDocument(doc1, fileName);
			if (diag) {
				memSizeA=MemoryMonitor.getInstance().getHeapUsed();
				memCountA=MemoryMonitor.getInstance().getJvmUsedMemory();
				long memDiffB=(memSizeA-memSizeB)/1000000;
				long memDiffA=(memCountA-memCountB)/1000000;
				System.out.println("===========================> exportXML: "+getName() +" beandiff "+memDiffB+" rundiff "+memDiffA);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * Columns whose upper-cased name starts with any prefix in the list are dropped. For example,
	 * "dta_x" becomes "DTA_X" and "InitialValue" becomes "INITIALVALUE", so both are excluded. The
	 * remaining columns are written with plain "," separators.
	 */
	public synchronized void writeFilteredCsv(String fileName){
		BufferedWriter handle2=null;
		try {
			ArrayList<String> deletePatternArray = new ArrayList<String>();
			ArrayList<Integer> columnSet = new ArrayList<Integer>();
			deletePatternArray.add("DTA_");
			deletePatternArray.add("STATICS_");
			deletePatternArray.add("TOMOVNS_");
			deletePatternArray.add("TOMO3D_");
			deletePatternArray.add("GEOMERR_");
			deletePatternArray.add("INITIAL");
			for (int i=0;i<getColumnCount();i++) {
				String t1=getColumnName(i).toUpperCase();
				boolean b2=false;
				for (String s2:deletePatternArray) {
					// Once a prefix has matched, b2 stays true for the remaining prefixes.
					b2=b2 ? true:(t1.startsWith(s2) ? true:false);
				}
				if (b2==false) {
					columnSet.add(i);
				}
			}
			handle2=new BufferedWriter(new FileWriter(fileName));
			for (int i1=0;i1<columnSet.size();i1++) {
				if (i1>=1) {
					handle2.write(",");
				}
				String colName=getColumnName(columnSet.get(i1));
				handle2.write(colName);
			}
			handle2.newLine();
			for (int iRow=0;iRow<getRowCount();iRow++) {
				for (int i=0;i<columnSet.size();i++) {
					if (i>=1) {
						handle2.write(",");
					}
					String text1=getText(iRow,columnSet.get(i));
					handle2.write(text1);
				}
				handle2.newLine();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		try {
			if (handle2!=null) {
				handle2.flush();handle2.close();handle2=null;
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * This writes all columns and all rows as text from getText, with ", " separators and a header
	 * line of column names.
	 */
	public synchronized void writeCsv(String fileName){
		 int i1;
		BufferedWriter handle2=null;
		try {
			handle2=new BufferedWriter(new FileWriter(fileName));
			for (int iCol=0;iCol<getColumnCount();iCol++) {
				if (iCol>=1) {
					handle2.write(", ");
				}
				handle2.write(getColumnName(iCol));
			}
			handle2.newLine();
			for (int iRow=0;iRow<getRowCount();iRow++) {
				for (i1=0;i1<getColumnCount();i1++) {
					if (i1>=1) {
						handle2.write(", ");
					}
					handle2.write(getText(iRow, i1));
				}
				handle2.newLine();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		try {
			if (handle2!=null) {
				handle2.flush();handle2.close();handle2=null;
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * The column width is the longest column name, but at least 11, plus 2. Each field is padded
	 * up to the cumulative boundary (iCol+1)*colWid, not to a fixed width of its own. For example,
	 * with colWid 13, a 15-character value in column 0 pushes column 1 to start at 15, but it is
	 * still padded out to 26, so later columns line up again.
	 */
	public synchronized void writeFixedWidth(String fileName){
		BufferedWriter handle2=null;
		try {
			handle2=new BufferedWriter(new FileWriter(fileName));
			int colWid=11;
			for (int iCol=0;iCol<getColumnCount();iCol++) {
				 int cw=getColumnName(iCol).length();
				colWid=Math.max(colWid, cw);
			}
			colWid=colWid+2;
			StringBuilder sb1=new StringBuilder();
			for (int iCol=0;iCol<getColumnCount();iCol++) {
				 int col2=(iCol+1)*colWid;
				sb1.append(getColumnName(iCol));
				while (sb1.length()<col2) {
					sb1.append(" ");
				}
			}
			handle2.write(sb1.toString());
			handle2.newLine();
			for (int iRow=0;iRow<getRowCount();iRow++) {
				sb1=new StringBuilder();
				for (int iCol=0;iCol<getColumnCount();iCol++) {
					 int col2=(iCol+1)*colWid;
					sb1.append(getText(iRow,iCol));
					while (sb1.length()<col2) {
						sb1.append(" ");
					}
				}
				handle2.write(sb1.toString());
				handle2.newLine();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		try {
			if (handle2!=null) {
				handle2.flush();handle2.close();handle2=null;
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * Every column of t2 is added here by name and type, and targetCol maps each t2 column to the
	 * index that addColumn returns. Each t2 row is then appended and copied by type. Columns of
	 * types not listed are left unset. It returns the row count before appending, which is the
	 * index of the first appended row, or the current row count on failure.
	 */
	public synchronized int appendRows(DataTable t2){
		try {
			int i1=getRowCount();
			int[] targetCol=new int[t2.getColumnCount()];
			for (int i2=0;i2<t2.getColumnCount();i2++) {
				 targetCol[i2]=addColumn(t2.getColumnName(i2),t2.getColumnType(i2));
			}
			for (int i3=0;i3<t2.getRowCount();i3++) {
				int i4=addRow();
				for (int i5=0;i5<t2.getColumnCount();i5++) {
					DataType type=t2.getColumnType(i5);
					if (type==DataType.Bool) setBool(i4,targetCol[i5],t2.getBool(i3,i5));
					if (type==DataType.Double) setDouble(i4,targetCol[i5],t2.getDouble(i3,i5));
					if (type==DataType.Float) setFloat(i4, targetCol[i5], t2.getFloat(i3, i5));
					if (type==DataType.Int) setInt(i4, targetCol[i5], t2.getInt(i3, i5));
					if (type==DataType.Short) setInt(i4, targetCol[i5], t2.getInt(i3, i5));
					if (type==DataType.Long) setLong(i4, targetCol[i5], t2.getLong(i3, i5));
					if (type==DataType.Text) setText(i4, targetCol[i5], t2.getText(i3, i5));
				}
			}
			return i1;
		}catch(Exception e)  {
			ExceptionLog.report(e);
			return getRowCount();
		}
	}

	/** Abstract methods */
	public abstract void readFrom(DataBuffer data) throws Exception;
	public abstract void writeTo(DataBuffer data) throws Exception;

	/** Shared members in derived classes */
	public static String FILE_EXTENSION = ".tbl";
	protected boolean loaded=false;
	public boolean isLoaded() {
		return loaded;
	}
	public abstract void loadFromFile(String fileName) throws Exception;
	public abstract void saveToFile(String fileName) throws Exception;
	/**
	 * The file is named "<dir>/<name>.xml". writeXml logs its own exceptions, so only a failure in
	 * getName reaches the rethrow here.
	 */
	public synchronized void writeXmlInDir(String dir) throws Exception {
		try {
			String fileName=dir+"/"+getName()+".xml";
			writeXml(fileName);
		}catch (Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/** Abstract methods */
	public abstract IntMap getSnapshot() throws Exception;
	public abstract IntMap getSubset(String set1,String set2) throws Exception;
	public abstract String getName() throws Exception;
	public abstract void setName(String value);
	public abstract void reset();
	public abstract void flushAll();
	public abstract int getColumnHeaderIndex(int col) throws Exception;
	public abstract void setColumnHeaderIndex(int col,int headerIndex) throws Exception;
	/**
	 * This returns true only if the cell's text is non-empty and Double.parseDouble accepts it.
	 * That means it also accepts "NaN", "Infinity" and surrounding whitespace. A negative column
	 * index, empty text or any lookup error gives false.
	 */
	public synchronized boolean isNumeric(int row, int col)
	{
		try {
			if (col < 0) return false;
			String value1 = getText(row, col);
			if (value1.length() < 1) return false;
			try
			{
				Double.parseDouble(value1);
				return true;
			} catch (Exception e88) {}
			return false;
		} catch (Exception e) {
			ExceptionLog.report(e);
			return false;
		}
	}
	/**
	 * A table with no rows counts as constant. Otherwise each row is compared with row 0 and the
	 * first difference returns false. If row 0 of a non-Text column is NaN, the != test is true
	 * and the column is reported as not constant.
	 */
	public synchronized boolean isConstantColumn(String target) throws Exception{
		try {
			int i1;
			if (getRowCount() < 1) return true;
			int col = getColumnIndex(target);
			// Values are compared through getDouble, Text columns through getText.
			boolean text = getColumnType(col)==DataType.Text;
			double value = getDouble(0, col);
			String first = getText(0, col);
			for (i1 = 1; i1 < getRowCount(); i1++) {
				if (text ? !first.equals(getText(i1,col)) : value != getDouble(i1,col)) return false;
			}
		}catch (Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
		return true;
	}
	public abstract void setBool(int row, int col, boolean value) throws Exception;
	public abstract boolean getBool(int row, int col) throws Exception;
	public abstract void setInt(int row, int col, int value) throws Exception;
	public abstract int getInt(int row, int col) throws Exception;
	public abstract void setLong(int row, int col, long value) throws Exception;
	public abstract long getLong(int row, int col) throws Exception;
	public abstract void setFloat(int row, int col, float value) throws Exception;
	public abstract float getFloat(int row, int col) throws Exception;
	public abstract void setDouble(int row, int col, double value) throws Exception;
	public abstract double getDouble(int row, int col) throws Exception;
	public abstract void setText(int row, int col, String value) throws Exception;
	public abstract String getText(int row, int col) throws Exception;
	public abstract String getFormatted(int row, int col, int decimals) throws Exception;
	public abstract void renameColumn(String fromName, String toName) throws Exception;
	/**
	 * This is re-read as the loop bound in most loops here, so rows added during a loop would be
	 * included.
	 */
	public abstract int getRowCount();
	public abstract boolean hasColumn(String s) throws Exception;
	public abstract int addColumn(String title, DataType type) throws Exception;
	public abstract ArrayList<String> getColumnNames() throws Exception;
	public abstract String getColumnName(int index) throws Exception;
	public abstract DataType getColumnType(int index) throws Exception;
	public abstract int getColumnIndex(String s) throws Exception;
	public abstract void setColumnValue(int col, double value) throws Exception;
	public abstract void clearData() throws Exception;
	public abstract void includeColumnRange(String s, DoubleRange range) throws Exception;
	public abstract void setRowCount(int rows) throws Exception;
	public abstract int getColumnCount();
	public abstract void removeRow(int row) throws Exception;
	public abstract void clearRow(int row) throws Exception;
	/**
	 * appendRows and createSampleTable use the returned value as the index of the new row.
	 */
	public abstract int addRow() throws Exception;
	public abstract void setLoaded(boolean b) throws Exception;
}
