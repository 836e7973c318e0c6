/*
 * Tests TableParser and PointTable, which give traces of a TraceEnsemble a point id from their
 * line, point and position headers. TableParser builds a point table from live traces and raises
 * the Fold of repeated points. When FileID and IndexInFile headers are present it records
 * differing coordinates as conflicts, which it can save as XML, and it can snap positions to a
 * grid. PointTable maps (line, point, index) keys to ids, saves and loads them, and writes the ids
 * back into trace headers, with -9999 marking traces that got no id.
 */
package com.SoldeBex.conflict;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.XmlUtil;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class ImportConflictTest {
    @TempDir Path tmp;

    /** Rows of {line, point, easting, northing, traceCode}; FileID 7, IndexInFile = row number. */
    static TraceEnsemble shots(boolean fileIds, double[]... rows) throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        var h = e.getHeaders();
        int line = h.addEntry("Shot", "LineNumber", DataType.Int);
        int point = h.addEntry("Shot", "PointNumber", DataType.Int);
        int east = h.addEntry("Shot", "Easting", DataType.Double);
        int north = h.addEntry("Shot", "Northing", DataType.Double);
        int code = h.addEntry("Trace", "TraceCode", DataType.Int);
        // Receiver coordinates are present so that snapping can store the receiver offset from the
        // moved shot.
        h.addEntry("Receiver", "Easting", DataType.Double);
        h.addEntry("Receiver", "Northing", DataType.Double);
        // -1 marks FileID and IndexInFile as absent; it is never written to, because the setters
        // below run only when fileIds is true.
        int file = fileIds ? h.addEntry("Trace", "FileID", DataType.Int) : -1;
        int index = fileIds ? h.addEntry("Trace", "IndexInFile", DataType.Long) : -1;
        for (int k = 0; k < rows.length; k++) {
            EnsembleTrace t = e.acquireTrace();
            t.getHeader().setInt(line, (int) rows[k][0]);
            t.getHeader().setInt(point, (int) rows[k][1]);
            t.getHeader().setDouble(east, rows[k][2]);
            t.getHeader().setDouble(north, rows[k][3]);
            t.getHeader().setInt(code, (int) rows[k][4]);
            if (fileIds) {
                t.getHeader().setInt(file, 7);
                t.getHeader().setLong(index, k);
            }
        }
        return e;
    }

    static TableParser parser() throws Exception {
        // Only the name is set here; the ShotID, Fold and other columns read later come from the
        // parser.
        DataTable t = new Table();
        t.setName("Shot");
        return new TableParser(t);
    }

    static int id(TraceEnsemble e, int k, String cat) throws Exception {
        // ShotID is read from the given category, so the tests check the id written under both
        // Trace and Shot.
        return e.getTrace(k).getHeader().getInt(e.getHeaders().indexOf(cat, "ShotID"));
    }

    @Test
    void importBuildsShotTableAndSavesConflicts() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        TableParser p = parser();
        TraceEnsemble e = shots(true,
            new double[] {1, 10, 100, 200, 1},
            new double[] {1, 11, 200, 200, 1},
            new double[] {1, 10, 100.3, 200, 1},      // same place, within 0.5: no conflict
            new double[] {1, 10, 101.5, 200, 1},      // same index (|dE|+|dN| < 2), Easting off by 1.5
            new double[] {1, 10, 150, 200, 1},        // new position: index 2
            new double[] {1, 12, 300, 200, 2});       // not a live trace: skipped
        p.importTrace(e);
        DataTable t = p.table;
        // Rows 0, 2 and 3 merge into the first table row (Fold 3), row 1 is point 11, row 4 is a
        // second position of point 10, and row 5 adds nothing.
        assertEquals(3, t.getRowCount());
        int fold = t.getColumnIndex("Fold");
        // Ids start at 1000 and follow the table rows, so trace 4, which lands in the third row,
        // gets 1002.
        assertEquals(1000, t.getInt(0, t.getColumnIndex("ShotID")));
        assertEquals(3, t.getInt(0, fold));
        assertEquals(2, t.getInt(2, t.getColumnIndex("PointIndex")));
        assertEquals(150.0, t.getDouble(2, t.getColumnIndex("Easting")));
        assertEquals(1000, id(e, 3, "Trace"));
        assertEquals(1002, id(e, 4, "Shot"));
        // The skipped trace with code 2 gets -9999.
        assertEquals(-9999, id(e, 5, "Trace"));

        // Only row 3 conflicts: its Easting differs from the stored 100 by 1.5, beyond the 0.5
        // tolerance, while row 2's 0.3 does not.
        assertEquals(1, p.getConflictCount());
        DataTable c = p.buildConflictTable();
        assertEquals(1, c.getRowCount());
        assertEquals("Easting", c.getText(0, c.getColumnIndex("Column")));
        assertEquals(100.0, c.getDouble(0, c.getColumnIndex("Value")));
        assertEquals(101.5, c.getDouble(0, c.getColumnIndex("Conflict")));

        String file = tmp.resolve("ShotConflicts.xml").toString();
        p.saveConflicts(file);
        Element root = XmlUtil.parseFile(file).getDocumentElement();
        assertEquals("ImportConflicts", root.getTagName());
        Element entry = XmlUtil.getChildElements(root, "Entry").get(0);
        assertEquals("1000", entry.getAttribute("ID"));
        assertEquals("10", entry.getAttribute("Point"));
        Element col = XmlUtil.getChildElements(entry, "Column").get(0);
        assertEquals("Easting", col.getAttribute("ColumnName"));
        Element conflict = XmlUtil.getChildElements(col, "Conflict").get(0);
        assertEquals("101.5", conflict.getAttribute("ConflictingValue"));
        assertEquals("7", conflict.getAttribute("FileID"));
        // IndexInFile is the ensemble row number set by shots, so the conflicting trace can be
        // found again as row 3 of file 7.
        assertEquals("3", conflict.getAttribute("IndexInFile"));
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void importRules() throws Exception {
        // without FileID/IndexInFile a differing repeat raises the fold but records no conflict
        TableParser p = parser();
        p.importTrace(shots(false, new double[] {1, 10, 100, 200, 1}, new double[] {1, 10, 101.5, 200, 1}));
        assertEquals(2, p.table.getInt(0, p.table.getColumnIndex("Fold")));
        assertEquals(0, p.getConflictCount());
        // importAll takes dead traces too; a reloaded table continues its ids
        TableParser again = new TableParser(p.table);
        assertEquals(1001, again.nextRowId);
        // The reloaded parser starts Fold at 0 instead of keeping the earlier count of 2.
        assertEquals(0, again.table.getInt(0, again.table.getColumnIndex("Fold")));
        again.importAll = true;
        TraceEnsemble dead = shots(false, new double[] {1, 12, 300, 200, 2});
        again.importTrace(dead);
        // Without importAll this trace with code 2 would be skipped; here it gets the next id.
        assertEquals(1001, id(dead, 0, "Trace"));
        // snapping: coordinates move to the grid node, receiver offset kept in MarineDX/DY
        TableParser s = parser();
        s.snapToGrid = true;
        s.gridSize = 25;
        // 101/25 = 4.04 and 95/25 = 3.8 both go to node 4, Easting 100; 260/25 = 10.4 and 240/25 =
        // 9.6 both go to node 10, Northing 250.
        TraceEnsemble e = shots(false, new double[] {1, 10, 101, 260, 1}, new double[] {1, 11, 95, 240, 1});
        int rx = e.getHeaders().indexOf("Receiver", "Easting");
        // The receiver Easting is set on trace 0 only; MarineDX should then be 621 - 100 = 521,
        // measured from the snapped shot rather than from the original 101.
        e.getTrace(0).getHeader().setDouble(rx, 621);
        s.importTrace(e);
        assertEquals(1, s.table.getRowCount());                       // both snap to (100, 250)
        assertEquals(2, s.table.getInt(0, s.table.getColumnIndex("Fold")));
        assertEquals(100.0, e.getTrace(0).getHeader().getDouble(e.getHeaders().indexOf("Shot", "Easting")));
        assertEquals(250.0, e.getTrace(1).getHeader().getDouble(e.getHeaders().indexOf("Shot", "Northing")));
        assertEquals(10, s.table.getInt(0, s.table.getColumnIndex("LineNumber")));
        assertEquals(521f, e.getTrace(0).getHeader().getFloat(e.getHeaders().indexOf("Trace", "MarineDX")));
        TraceEnsemble west = shots(false, new double[] {1, 12, -20, 250, 1});
        // -20 goes to the nearest node, -25 (distance 5) rather than 0 (distance 20), so negative
        // coordinates snap the same way.
        s.importTrace(west);
        assertEquals(-25.0, west.getTrace(0).getHeader().getDouble(west.getHeaders().indexOf("Shot", "Easting")));
    }

    @Test
    void pointTableMapsSavesAndLoads() throws Exception {
        PointTable t = new PointTable();
        // add takes the id first, then the line, point and index of the key.
        t.add(1000, 1, 10, 1);
        t.add(1001, 1, 11, 1);
        assertEquals(1001, t.findId(1, 11, 1));
        // A second id for a key already present is rejected, leaving two entries.
        assertThrows(Exception.class, () -> t.add(1002, 1, 10, 1));
        assertEquals(2, t.getCount());
        String file = tmp.resolve("points.bin").toString();
        t.save(file);
        PointTable back = new PointTable();
        back.load(file);
        assertEquals(2, back.getCount());
        assertEquals(1000, back.findId(1, 10, 1));
        // findId throws for an unknown key, whereas importTrace below writes -9999 instead.
        assertThrows(Exception.class, () -> back.findId(2, 10, 1));

        TraceEnsemble e = shots(false, new double[] {1, 11, 0, 0, 1}, new double[] {1, 10, 0, 0, 1});
        e.getHeaders().addEntry("Shot", "PointIndex", DataType.Int);
        e.getTrace(0).getHeader().setInt(e.getHeaders().indexOf("Shot", "PointIndex"), 1);
        e.getTrace(1).getHeader().setInt(e.getHeaders().indexOf("Shot", "PointIndex"), 1);
        // importTrace reads line, point and PointIndex from the given category and writes the
        // matching id.
        back.importTrace(e, "Shot");
        assertEquals(1001, id(e, 0, "Trace"));
        assertEquals(1000, id(e, 1, "Shot"));
        int pointNumber = e.getHeaders().indexOf("Shot", "PointNumber");
        e.getTrace(0).getHeader().setInt(pointNumber, 99);            // unknown point
        e.getTrace(1).getHeader().setInt(pointNumber, 11);
        back.importTrace(e, "Shot");
        assertEquals(1001, id(e, 1, "Shot"));
        // Each pass writes the ids again: trace 1 now matches point 11, and trace 0's unknown
        // point 99 gets -9999.
        assertEquals(-9999, id(e, 0, "Trace"));

        PointTable noLines = new PointTable();
        noLines.lineEnabled = false;
        noLines.add(5, 1, 10, 1);
        // With lineEnabled off, only point and index form the key.
        assertEquals(5, noLines.findId(99, 10, 1));                   // line is ignored
    }
}
