/*
 * Maintains a DataTable of locations keyed by line, point and point index, fills it from trace
 * ensemble headers and writes the chosen row id back into each trace. The constructor adds the
 * fixed columns and indexes the existing rows: rowIdByPoint maps a location to its table row
 * position, rowIdByFold to its fold, indexMap maps an id to a position, and nextRowId is set past
 * the largest id. importTrace, or snapTraceCoordinates when snapToGrid is set, then adds one to
 * the fold of a known location or appends a new row. In importTrace, coordinates that differ from
 * a stored row become ConflictRecords, which buildConflictTable and saveConflicts export.
 */
package com.SoldeBex.conflict;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.index.IntKey;
import com.SoldeBex.index.IntMap;
import com.SoldeBex.index.TupleMap;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TableParser {
    /**
     * When set, importTrace puts every trace on defaultLine, overriding any LineNumber header.
     */
    public boolean useDefaultLine = false;
    public int defaultLine = 1000;
    /**
     * Index used in importTrace when the ensemble has neither both coordinates nor a PointIndex
     * header.
     */
    public int defaultPointIndex = 1;
    public DataTable table;
    /**
     * Id for the next appended row; loadTable raises it past the largest loaded id, so new ids do
     * not repeat loaded ones.
     */
    public int nextRowId = 1000;
    /** Spexial column name **/
    public String idColumnName;
    /** Spexial column name **/
    public String tableName;
    /** Spexial column index **/
    public int idColumn;
    /** Spexial column index **/
    public int lineColumn;
    /** Spexial column index **/
    public int pointColumn;
    /** Spexial column index **/
    public int pointIndexColumn;
    /** Spexial column index **/
    public int foldColumn;
    /** Spexial column index **/
    public int eastingColumn;
    /** Spexial column index **/
    public int northingColumn;
    /** Spexial column index **/
    public int elevationColumn;
    /**
     * Key is (line, point, index); the value is the zero-based row position, not the id stored in
     * the id column.
     */
    protected TupleMap<Integer> rowIdByPoint = new TupleMap();
    /**
     * Holds the latest fold written for each location, updated alongside the Fold column on every
     * import.
     */
    public TupleMap<Integer> rowIdByFold = new TupleMap();

    /**
     * One distinct coordinate seen at a line/point in importTrace when there is no PointIndex
     * header; traces within 2.0 of it receive its index.
     */
    protected class GridNode {
        public int line;
        public int point;
        public int index;
        public double easting;
        public double northing;
        public GridNode(int line, int point, int index, double easting, double northing) {
            this.line = line;
            this.point = point;
            this.index = index;
            this.easting = easting;
            this.northing = northing;
        }

    }
    /**
     * We map the line/point to a list of nodes. Each node has a line/point/index
     **/
    protected TupleMap<ArrayList<GridNode>> gridSamples = new TupleMap<ArrayList<GridNode>>();

    public void printStats() {
        try {
            // count sums the nodes of every line/point list, which is the number of indexes
            // generated from coordinates.
            ArrayList<ArrayList<GridNode>> AG = gridSamples.toList();
            int count = 0;
            for (ArrayList<GridNode> AG1 : AG) {
                count += AG1.size();
            }
            System.out.println("TableParser hashmap fold for table" + this.tableName);
            System.out.println("       m_mapLP " + gridSamples.size());
            System.out.println("       NewIndexEntry count " + count);
            System.out.println("       MapFoldLPI " + rowIdByFold.size());
            System.out.println("       m_mapLPI " + rowIdByPoint.size());
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
    protected IntKey bufferPool = new IntKey(1);
    /**
     * The value is the row id in the In-Memory Geometry Table (that is set to
     * 0,1,2,3) They key is the table row id (that is set to 1000,1001,1002...)
     **/
    protected IntMap indexMap = new IntMap();
    /**
     * Parallel arrays filled by importTrace: slot f pairs the f-th header of this table's category
     * with its table column, header slot and type. They are regrown when the dictionary has more
     * entries than their length.
     */
    protected int[] dataColumnIndexes = new int[60];
    protected int[] sourceFieldIndexes = new int[60];
    protected DataType[] sourceTypes = new DataType[60];
    /*Arrays for storing coordinate columns, along with
    indexes into the source data
     */
    protected boolean[] isCoordinate = new boolean[60];

    /**
     * Number of distinct conflicting values stored across all records; it grows only when
     * addConflict reports a new entry.
     */
    public int getConflictCount() {
        return conflictCount;
    }
    protected int conflictCount = 0;
    /**
     * Once conflictCount reaches this cap, further differences are no longer recorded.
     */
    protected int maxConflicts = 100000;
    /**
     * One ConflictRecord per (line, point, index) key.
     */
    protected TupleMap<ConflictRecord> conflicts = new TupleMap<ConflictRecord>();

    public TableParser(DataTable fMyTable, boolean alwaysZeroFold) {
        try {
            loadTable(fMyTable, alwaysZeroFold);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Uses alwaysZeroFold = true, so the fold of every loaded row is reset to 0.
     */
    public TableParser(DataTable fMyTable) {
        try {
            loadTable(fMyTable, true);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected void loadTable(DataTable table, boolean alwaysZeroFold) {
        try {
            this.table = table;
            this.tableName = table.getName();
            this.idColumnName = this.tableName + "ID";
            this.idColumn = this.table.addColumn(this.idColumnName, DataType.Int);
            this.lineColumn = this.table.addColumn("LineNumber", DataType.Int);
            this.pointColumn = this.table.addColumn("PointNumber", DataType.Int);
            this.pointIndexColumn = this.table.addColumn("PointIndex", DataType.Int);
            this.foldColumn = this.table.addColumn("Fold", DataType.Int);
            this.eastingColumn = this.table.addColumn("Easting", DataType.Double);
            this.northingColumn = this.table.addColumn("Northing", DataType.Double);
            this.elevationColumn = this.table.addColumn("Elevation", DataType.Double);
            for (int r = 0; r < this.table.getRowCount(); r++) {
                // The reset comes before the fold is read below, so rowIdByFold starts at 0 for
                // every location when the flag is set.
                if (alwaysZeroFold == true) {
                    this.table.setInt(r, this.foldColumn, 0);
                }
                int id = this.table.getInt(r, this.idColumn);
                this.indexMap.put(id, r);
                // For example, ids 1000 to 1004 leave nextRowId at 1005; an empty table keeps
                // 1000.
                this.nextRowId = Math.max(this.nextRowId, id + 1);
                int line = this.table.getInt(r, this.lineColumn);
                int point = this.table.getInt(r, this.pointColumn);
                int index = this.table.getInt(r, this.pointIndexColumn);
                this.rowIdByPoint.put(new Integer(r), line, point, index);
                int fold = this.table.getInt(r, this.foldColumn);
                this.rowIdByFold.put(new Integer(fold), line, point, index);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public DataTable buildConflictTable() {
        try {
            DataTable tableConflict = new Table();
            int col_LineNumber = tableConflict.addColumn("LineNumber", DataType.Int);
            int col_PointNumber = tableConflict.addColumn("PointNumber", DataType.Int);
            int col_PointIndex = tableConflict.addColumn("PointIndex", DataType.Int);
            int col_Column = tableConflict.addColumn("Column", DataType.Text);
            int col_Value = tableConflict.addColumn("Value", DataType.Double);
            int col_Conflict = tableConflict.addColumn("Conflict", DataType.Double);
            // The loop stops once the returned row index reaches 10000, after that row has been
            // filled.
            int maxEntries = 10000;
            //Iterate through all conflict records
            ArrayList<ConflictRecord> conflictRecords = this.conflicts.toList();
            for (ConflictRecord conflictRecord : conflictRecords) {
                int rowNew = tableConflict.addRow();
                tableConflict.setInt(rowNew, col_LineNumber, conflictRecord.line);
                tableConflict.setInt(rowNew, col_PointNumber, conflictRecord.point);
                tableConflict.setInt(rowNew, col_PointIndex, conflictRecord.index);
                // Only the first column of each record and its first conflicting value go into
                // this table; writeConflicts writes all of them.
                tableConflict.setText(rowNew, col_Column, conflictRecord.columns.get(0).columnName);
                tableConflict.setDouble(rowNew, col_Value, conflictRecord.columns.get(0).firstValue);
                tableConflict.setDouble(rowNew, col_Conflict, conflictRecord.columns.get(0).conflicts.get(0).value);

                if (rowNew >= maxEntries)
                    break;
            }
            return tableConflict;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return null;
    }

    /**
     * Writes one Entry per record, holding a Column per conflicting column and a Conflict per
     * value, all created in eImport's own document.
     */
    public void writeConflicts(Element eImport) throws Exception {
        try {
            //Iterate through all conflict records
            ArrayList<ConflictRecord> conflictRecords = this.conflicts.toList();
            for (ConflictRecord conflictRecord : conflictRecords) {
                Element eConflictRecord = eImport.getOwnerDocument().createElement("Entry");
                eImport.appendChild(eConflictRecord);
                eConflictRecord.setAttribute("ID", Integer.toString(conflictRecord.id));
                eConflictRecord.setAttribute("Row", Integer.toString(conflictRecord.row));
                eConflictRecord.setAttribute("Line", Integer.toString(conflictRecord.line));
                eConflictRecord.setAttribute("Point", Integer.toString(conflictRecord.point));
                eConflictRecord.setAttribute("Index", Integer.toString(conflictRecord.index));
                for (ConflictRecord.ConflictColumn conflictColumn : conflictRecord.columns) {
                    Element eColumn = eImport.getOwnerDocument().createElement("Column");
                    eConflictRecord.appendChild(eColumn);
                    eColumn.setAttribute("ColumnName", conflictColumn.columnName);
                    eColumn.setAttribute("FirstValue", Double.toString(conflictColumn.firstValue));
                    for (ConflictRecord.ConflictDetail conflictDetail : conflictColumn.conflicts) {
                        Element eConflict = eImport.getOwnerDocument().createElement("Conflict");
                        eColumn.appendChild(eConflict);
                        eConflict.setAttribute("ConflictingValue", Double.toString(conflictDetail.value));
                        eConflict.setAttribute("FileID", Integer.toString(conflictDetail.fileId));
                        eConflict.setAttribute("IndexInFile", Long.toString(conflictDetail.indexInFile));
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public static TupleMap<ConflictRecord> parseConflicts(String parsingType) {
        try {
            return new TupleMap<ConflictRecord>();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return new TupleMap<ConflictRecord>();
    }

    /**
     * Wraps writeConflicts in an ImportConflicts root element and writes the document to
     * outputFileName through XmlUtil.
     */
    public void saveConflicts(String outputFileName) {
        try {
            Document doc = XmlUtil.newDocument();
            Element rootElement = doc.createElement("ImportConflicts");
            doc.appendChild(rootElement);
            writeConflicts(rootElement);
            XmlUtil.writeDocument(doc, outputFileName);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * The first call for a key fixes the record's id and row; later calls return that record
     * unchanged whatever id and row they pass.
     */
    protected ConflictRecord getOrAddConflict(int id, int row, int line, int point, int index) {
        try {
            if (this.conflicts.contains(line, point, index) == false) {
                ConflictRecord rec = new ConflictRecord();
                rec.id = id;
                rec.row = row;
                rec.line = line;
                rec.point = point;
                rec.index = index;
                this.conflicts.put(rec, line, point, index);
            }
            return this.conflicts.get(line, point, index);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return null;
    }
    /**
     * When false, only traces whose TraceCode is 1, or that carry no TraceCode header, change the
     * table; the others receive row id -9999.
     */
    public boolean importAll = false;
    public boolean snapToGrid = false;
    /**
     * Bin size in coordinate units used by snapTraceCoordinates.
     */
    public double gridSize = 25.0;
    /**
     * When set, each new location created by importTrace is also added to changeLog.
     */
    public boolean recordHistory = false;
    public PointTable changeLog;

    public void importTrace(TraceEnsemble ens) {
        try {
            /** Record the change logs and update the table **/
            if (snapToGrid == true) {
                // Snapping replaces this whole path: locations then come from binned coordinates
                // and the line/point headers are not read.
                snapTraceCoordinates(ens);
                return;
            }
            HeaderDictionary dict = ens.getHeaders();
            // Without a PointNumber header for this table the ensemble is left untouched and no
            // row ids are written.
            if (dict.containsEntry(this.tableName, "PointNumber") == false)
                return;
            // -9999 marks a header that is absent; the code below tests the header indexes with >=
            // 0.
            int headerFileId = -9999;
            if (dict.containsEntry("Trace", "FileID")) {
                headerFileId = dict.indexOf("Trace", "FileID");
            }
            int headerIndexInFile = -9999;
            if (dict.containsEntry("Trace", "IndexInFile")) {
                headerIndexInFile = dict.indexOf("Trace", "IndexInFile");
            }
            int headerTraceCode = -9999;
            if (ens.getHeaders().containsEntry("Trace", "TraceCode")) {
                headerTraceCode = ens.getHeaders().indexOf("Trace", "TraceCode");
            }
            int headerPoint = dict.indexOf(this.tableName, "PointNumber");
            int headerLine = -9999;
            int headerIndex = -9999;
            if (dict.containsEntry(this.tableName, "LineNumber"))
                headerLine = dict.indexOf(this.tableName, "LineNumber");
            if (dict.containsEntry(this.tableName, "PointIndex"))
                headerIndex = dict.indexOf(this.tableName, "PointIndex");
            int headerEasting = -9999;
            int headerNorthing = -9999;
            if (dict.containsEntry(this.tableName, "Easting"))
                headerEasting = dict.indexOf(this.tableName, "Easting");
            if (dict.containsEntry(this.tableName, "Northing"))
                headerNorthing = dict.indexOf(this.tableName, "Northing");
            // Coordinates are used only when both Easting and Northing headers exist.
            boolean coordinateData = headerEasting >= 0 && headerNorthing >= 0;
            // The row id is written into slots in both this table's category and the Trace
            // category, and both receive the same value for each trace.
            int headerTableID = dict.addEntry(this.tableName, this.idColumnName, DataType.Int);
            int headerTraceID = dict.addEntry("Trace", this.idColumnName, DataType.Int);
            // Regrown to dict.size() + 10; f counts only entries of this category, so it cannot
            // exceed dict.size().
            if (this.dataColumnIndexes.length < dict.size()) {
                this.dataColumnIndexes = new int[dict.size() + 10];
                this.sourceFieldIndexes = new int[dict.size() + 10];
                this.sourceTypes = new DataType[dict.size() + 10];
                this.isCoordinate = new boolean[dict.size() + 10];
            }
            /** Map the header entries of this table to table columns **/
            int f = 0;
            // Each header entry of this table's category is given a table column through addColumn
            // and recorded at slot f.
            for (int c = 0; c < dict.size(); c++) {
                HeaderDictionary.Entry se = dict.getEntry(c);
                boolean internalColumn = se.name.equalsIgnoreCase(this.idColumnName) || se.name.equalsIgnoreCase("LineNumber") || se.name.equalsIgnoreCase("PointNumber") || se.name.equalsIgnoreCase("PointIndex");
                if (se.category.equalsIgnoreCase(this.tableName)) {
                    this.sourceFieldIndexes[f] = se.index;
                    this.sourceTypes[f] = se.type;
                    this.dataColumnIndexes[f] = this.table.addColumn(se.name, se.type);
                    boolean isCoord = se.name.equalsIgnoreCase("Easting") || se.name.equalsIgnoreCase("Northing");
                    // Only Easting and Northing are flagged; they are the only columns later
                    // compared for conflicts.
                    this.isCoordinate[f] = isCoord && (internalColumn == false);
                    f++;
                }
            }
            /**
             * Get the information from the trace entry and load it back into the table
             *
             */
            int line = this.defaultLine;
            int point;
            int index = this.defaultPointIndex;
            // line and index keep their last values between traces when their headers are absent;
            // with neither coordinates nor PointIndex, index stays defaultPointIndex.
            for (int t = 0; t < ens.getUsedTraceCount(); t++) {
                Column trace = ens.getTrace(t).getHeader();
                point = trace.getInt(headerPoint);
                if (headerLine >= 0) {
                    line = trace.getInt(headerLine);
                }
                if (this.useDefaultLine == true) {
                    line = this.defaultLine;
                }
                // Without a PointIndex header, the index is found by grouping coordinates under
                // each line/point. A trace within Manhattan distance 2.0 of a stored node reuses
                // its index. Otherwise it gets one more than the largest index among the nodes.
                // For example, with nodes 1 at (100, 200) and 2 at (150, 200), a trace at (100.5,
                // 200.8) is 1.3 away and takes index 1. A trace at (300, 200) takes index 3 and is
                // added as a new node.
                if ((coordinateData == true) && (headerIndex < 0)) {
                    double e = trace.getDouble(headerEasting);
                    double n = trace.getDouble(headerNorthing);
                    if (this.gridSamples.contains(line, point) == true) {
                        ArrayList<GridNode> grid = this.gridSamples.get(line, point);
                        boolean newIndex = true;
                        // maxIndex starts at 1, so a new node in an existing list gets at least
                        // index 2; if several nodes lie within 2.0, the last one in the list
                        // decides the index.
                        int maxIndex = 1;
                        for (GridNode g : grid) {
                            if ((Math.abs(e - g.easting) + Math.abs(n - g.northing)) < 2.0) {
                                newIndex = false;
                                index = g.index;
                            } else {
                                maxIndex = Math.max(maxIndex, g.index);
	                                    /*Find the maximum index so add new index just goes on the end
	                                    This code can be modified to search for the nearest index if desired.
	                                     */
                            }
                        }
                        if (newIndex) {
                            index = maxIndex + 1;
                            grid.add(new GridNode(line, point, index, e, n));
                        }
                    } else {
                        // The first trace seen at a line/point always gets index 1 and starts its
                        // node list.
                        index = 1;
                        ArrayList<GridNode> grid = new ArrayList<GridNode>();
                        grid.add(new GridNode(line, point, index, e, n));
                        this.gridSamples.put(grid, line, point);
                    }
                } else if (headerIndex >= 0) {
                    index = trace.getInt(headerIndex);
                }
                int traceCode = 1;
                if (headerTraceCode >= 0)
                    traceCode = trace.getInt(headerTraceCode);
                int rowID = -9999;
                if (this.importAll == true || traceCode == 1)
                {
                    // For a known location the fold goes up by one, and only coordinate columns
                    // are compared; other header values are not written to the existing row.
                    if (this.rowIdByPoint.contains(line, point, index)) {

                        int rowElev = this.rowIdByPoint.get(line, point, index);
                        int fold = this.table.getInt(rowElev, this.foldColumn);
                        this.table.setInt(rowElev, this.foldColumn, fold + 1);
                        this.rowIdByFold.put(new Integer(fold + 1), line, point, index);
                        rowID = this.table.getInt(rowElev, this.idColumn);
                        for (int q = 0; q < f; q++) {
                            if (this.isCoordinate[q] == true) {
                                // Int and Short values are compared exactly; other types differ
                                // only beyond 0.5, so a stored 100.0 against a trace value of
                                // 100.4 is no conflict, but 100.6 is.
                                if ((this.sourceTypes[q] == DataType.Int) || (this.sourceTypes[q] == DataType.Short)) {
                                    int a = trace.getInt(this.sourceFieldIndexes[q]);
                                    int b = this.table.getInt(rowElev, this.dataColumnIndexes[q]);
                                    if (a != b) {
                                        // Conflicts are recorded only below the cap and when the
                                        // trace has both FileID and IndexInFile headers; the table
                                        // value becomes the column's first value and the trace
                                        // value the conflicting one.
                                        if ((this.conflictCount < this.maxConflicts) && (headerFileId >= 0 && headerIndexInFile >= 0)) {
                                            int fileId = trace.getInt(headerFileId);
                                            long indexInFile = trace.getLong(headerIndexInFile);
                                            ConflictRecord cr = this.getOrAddConflict(rowID, rowElev, line, point, index);
                                            // The count rises only when the value is more than 0.5
                                            // from each value already stored for that column.
                                            if (cr.addConflict(this.table.getColumnName(this.dataColumnIndexes[q]), b, a, fileId, indexInFile)) {
                                                this.conflictCount++;
                                            }
                                        }
                                    }
                                } else {
                                    double a = trace.getDouble(this.sourceFieldIndexes[q]);
                                    double b = this.table.getDouble(rowElev, this.dataColumnIndexes[q]);
                                    if (Math.abs(b - a) > 0.5) {
                                        if ((conflictCount < maxConflicts) && (headerFileId >= 0 && headerIndexInFile >= 0)) {
                                            int fileId = trace.getInt(headerFileId);
                                            long indexInFile = trace.getLong(headerIndexInFile);
                                            ConflictRecord cr = this.getOrAddConflict(rowID, rowElev, line, point, index);
                                            if (cr.addConflict(this.table.getColumnName(this.dataColumnIndexes[q]), b, a, fileId, indexInFile)) {
                                                conflictCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
								/*Create a new location point*/
                        rowID = nextRowId;
                        // The changeLog flags are set once, from the headers of the ensemble that
                        // creates the first new location.
                        if (this.recordHistory == true) {
                            if (this.changeLog == null) {
                                this.changeLog = new PointTable();
                                this.changeLog.lineEnabled = headerLine >= 0;
                                this.changeLog.indexEnabled = headerIndex >= 0;
                            }
                            this.changeLog.add(rowID, line, point, index);
                        }
                        int rowNew = this.table.addRow();
                        /** Set a default fold **/
                        this.table.setInt(rowNew, this.foldColumn, 1);
                        // A new location starts at fold 1, and every mapped header value is copied
                        // with the get/set pair that matches its type.
                        this.rowIdByFold.put(new Integer(1), line, point, index);
                        for (int q = 0; q < f; q++) {
                            if ((this.sourceTypes[q] == DataType.Int) || (this.sourceTypes[q] == DataType.Short)) {
                                int a = trace.getInt(this.sourceFieldIndexes[q]);
                                this.table.setInt(rowNew, this.dataColumnIndexes[q], a);
                            } else {
                                double a = trace.getDouble(this.sourceFieldIndexes[q]);
                                this.table.setDouble(rowNew, this.dataColumnIndexes[q], a);
                            }
                        }
                        this.table.setInt(rowNew, this.idColumn, rowID);
                        this.table.setInt(rowNew, this.lineColumn, line);
                        this.table.setInt(rowNew, this.pointColumn, point);
                        this.table.setInt(rowNew, this.pointIndexColumn, index);
                        // The lookup stores the row position rowNew, while the id column holds
                        // rowID; later lookups and fold updates use the position.
                        this.rowIdByPoint.put(new Integer(rowNew), line, point, index);
                        this.nextRowId++;
                    }
                }
                // Traces skipped by the TraceCode test receive -9999 in both id slots.
                trace.setInt(headerTraceID, rowID);
                trace.setInt(headerTableID, rowID);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void snapTraceCoordinates(TraceEnsemble ens) {
        try {
            HeaderDictionary dict = ens.getHeaders();
            int headerTraceCode = -9999;
            if (ens.getHeaders().containsEntry("Trace", "TraceCode")) {
                headerTraceCode = ens.getHeaders().indexOf("Trace", "TraceCode");
            }

            // The receiver minus shot offsets are written as floats for every trace, including
            // ones later skipped by the TraceCode test.
            int headerDXMarine = ens.getHeaders().addEntry("Trace", "MarineDX", DataType.Float);
            int headerDYMarine = ens.getHeaders().addEntry("Trace", "MarineDY", DataType.Float);
            int shotEastingHeaderIndex = ens.getHeaders().indexOf("Shot", "Easting");
            int shotNorthingHeaderIndex = ens.getHeaders().indexOf("Shot", "Northing");
            int receiverEastingHeaderIndex = ens.getHeaders().indexOf("Receiver", "Easting");
            int receiverNorthingHeaderIndex = ens.getHeaders().indexOf("Receiver", "Northing");


            int sourceEastingHeaderIndex = -9999;
            int sourceNorthingHeaderIndex = -9999;
            if (dict.containsEntry(tableName, "Easting")) {
                sourceEastingHeaderIndex = dict.indexOf(tableName, "Easting");
            }
            if (dict.containsEntry(tableName, "Northing")) {
                sourceNorthingHeaderIndex = dict.indexOf(tableName, "Northing");
            }
            boolean hasCoordinate = sourceEastingHeaderIndex >= 0 && sourceNorthingHeaderIndex >= 0;
            // Without both coordinates for this table the method returns before any trace is
            // changed, though the MarineDX/DY entries have already been added.
            if (hasCoordinate == false) {
                return;
            }

            int sourceWaterDepthHeaderIndex = -9999;
            int sourcePointDepthHeaderIndex = -9999;
            if (dict.containsEntry(tableName, "WaterDepth")) {
                sourceWaterDepthHeaderIndex = dict.indexOf(tableName, "WaterDepth");
            }
            if (dict.containsEntry(tableName, "PointDepth")) {
                sourcePointDepthHeaderIndex = dict.indexOf(tableName, "PointDepth");
            }
            boolean hasWaterDepth = (sourceWaterDepthHeaderIndex >= 0);
            boolean hasPointDepth = (sourcePointDepthHeaderIndex >= 0);

            int waterDepthColumn = -9999;
            int pointDepthColumn = -9999;
            if (hasWaterDepth) {
                waterDepthColumn = table.addColumn("WaterDepth", DataType.Double);
            }
            if (hasPointDepth) {
                pointDepthColumn = table.addColumn("PointDepth", DataType.Double);
            }

            int headerTableID = dict.addEntry(tableName, idColumnName, DataType.Int);
            int headerTraceID = dict.addEntry("Trace", idColumnName, DataType.Int);

            //Iterated through each trace and find the appropriate bin
            for (int t = 0; t < ens.getUsedTraceCount(); t++) {
                Column trace = ens.getTrace(t).getHeader();
                double easting = trace.getDouble(sourceEastingHeaderIndex);
                double northing = trace.getDouble(sourceNorthingHeaderIndex);
                //Find the bin based on grid size
                int lineX = (int) Math.floor(.5 + northing / gridSize);
                // Northing gives the line and easting the point, each rounded to the nearest bin
                // with halves rounding up. For example, with gridSize 25 an easting of 1012.4
                // gives floor(40.496 + 0.5) = 40, which snaps to 1000. A northing of 1013 gives
                // floor(41.02) = 41, which snaps to 1025.
                int pointX = (int) Math.floor(.5 + easting / gridSize);
                // The index is always 1 here, so each bin maps to a single row.
                int indexX = 1;

                //Calculate the correct easting and northing of the line
                double snappedEasting = pointX * gridSize;
                double snappedNorthing = lineX * gridSize;

                // The trace's own coordinates are overwritten with the bin position before the
                // table is updated.
                trace.setDouble(sourceEastingHeaderIndex, snappedEasting);
                trace.setDouble(sourceNorthingHeaderIndex, snappedNorthing);

                //Set the receiver offset from the shot
                double shotEasting = trace.getDouble(shotEastingHeaderIndex);
                double shotNorthing = trace.getDouble(shotNorthingHeaderIndex);
                double receiverEasting = trace.getDouble(receiverEastingHeaderIndex);
                double receiverNorthing = trace.getDouble(receiverNorthingHeaderIndex);
                trace.setFloat(headerDXMarine, (float) (receiverEasting - shotEasting));
                trace.setFloat(headerDYMarine, (float) (receiverNorthing - shotNorthing));


                int traceCode = 1;
                if (headerTraceCode >= 0)
                    traceCode = trace.getInt(headerTraceCode);
                int rowID = -9999;
                if (importAll || traceCode == 1)
                {
                    if (rowIdByPoint.contains(lineX, pointX, indexX)) {

                        int rowElev = rowIdByPoint.get(lineX, pointX, indexX);
                        int fold = table.getInt(rowElev, foldColumn);
                        if (hasWaterDepth) {
                            // Running mean over the fold: (old * fold + new) / (fold + 1), so a
                            // stored 10 at fold 3 with a new 14 gives (30 + 14) / 4 = 11; at fold
                            // 0 the stored value is simply replaced.
                            double waterDepth = (table.getDouble(rowElev, waterDepthColumn) * fold + trace.getDouble(sourceWaterDepthHeaderIndex)) / (fold + 1);
                            table.setDouble(rowElev, waterDepthColumn, waterDepth);
                        }
                        if (hasPointDepth) {
                            double pointDepth = (table.getDouble(rowElev, pointDepthColumn) * fold + trace.getDouble(sourcePointDepthHeaderIndex)) / (fold + 1);
                            table.setDouble(rowElev, pointDepthColumn, pointDepth);
                        }
                        table.setInt(rowElev, foldColumn, fold + 1);
                        rowIdByFold.put(new Integer(fold + 1), lineX, pointX, indexX);
                        rowID = table.getInt(rowElev, idColumn);
                    } else {
                        //Create new row
                        rowID = nextRowId;
                        int rowNew = table.addRow();
                        table.setInt(rowNew, foldColumn, 1);
                        rowIdByFold.put(new Integer(1), lineX, pointX, indexX);
                        table.setInt(rowNew, idColumn, rowID);
                        table.setInt(rowNew, lineColumn, lineX);
                        table.setInt(rowNew, pointColumn, pointX);
                        table.setInt(rowNew, pointIndexColumn, indexX);
                        // New rows get the snapped coordinates and the depths only; unlike
                        // importTrace, other header values are not copied.
                        table.setDouble(rowNew, eastingColumn, snappedEasting);
                        table.setDouble(rowNew, northingColumn, snappedNorthing);

                        if (hasWaterDepth) {
                            double waterDepth = trace.getDouble(sourceWaterDepthHeaderIndex);
                            table.setDouble(rowNew, waterDepthColumn, waterDepth);
                        }
                        if (hasPointDepth) {
                            double pointDepth = trace.getDouble(sourcePointDepthHeaderIndex);
                            table.setDouble(rowNew, pointDepthColumn, pointDepth);
                        }
                        // Like importTrace, the lookup stores the row position, not rowID.
                        rowIdByPoint.put(rowNew, lineX, pointX, indexX);

                        nextRowId++;
                    }
                }
                trace.setInt(headerTraceID, rowID);
                trace.setInt(headerTableID, rowID);
            }
        }  catch (Exception e) {
        ExceptionLog.report(e);
    }
}
    }
