/*
 * Runs the same seven-trace ensemble through HugeTraceTable and TraceData: range, value-list and
 * two-key queries, editing selected values, rebuilding indexes and exporting a column. A second
 * test shows a Double column keeps full precision and rows loaded without it hold 0. A third
 * rewrites the version in an IndexCache entry file to show a version 1001 file is still read with
 * 8-byte row values.
 */
package com.SoldeBex.Data.file.api;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.Data.file.FileTraceStoreTest;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceDataTest {

    /** Large table on disk queried by ShotID and ReceiverID, values changed, indexes rebuilt, a column exported. */
    @Test
    void largeTableIsQueriedByShotAndReceiver(@TempDir Path dir) throws Exception {
        String d = dir.toString();
        HugeTraceTable table = new HugeTraceTable(d, "Trace", FileTraceStoreTest.ensemble(), 4);
        // Six rows are stored; the ShotID 0 trace is left out.
        assertEquals(6, table.appendEnsemble(FileTraceStoreTest.ensemble()));
        table.finishedAppending(null);
        int errors = ExceptionLog.getInstance().getTotalCount();

        TraceData data = new TraceData(d);
        assertTrue(data.getShots().hasEntries());
        assertEquals(6, data.getTraceFile().count());

        TraceEnsemble out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 2, 3);
        assertArrayEquals(new int[] {2, 2, 3, 3}, FileTraceStoreTest.column(out, "ShotID"));
        assertArrayEquals(new int[] {10, 11, 10, 11}, FileTraceStoreTest.column(out, "ReceiverID"));

        out = new TraceEnsemble();
        // Traces with ReceiverID 11 come back in row order, so their shots are 1, 2, 3.
        data.selectRowsByValue(out, "ReceiverID", List.of(11));
        assertArrayEquals(new int[] {11, 11, 11}, FileTraceStoreTest.column(out, "ReceiverID"));
        assertArrayEquals(new int[] {1, 2, 3}, FileTraceStoreTest.column(out, "ShotID"));

        out = new TraceEnsemble();
        // ShotID 1 to 2 together with ReceiverID 10 keeps one trace per shot.
        data.addTraceRange(out, "ShotID", 1, 2, "ReceiverID", 10, 10);
        assertArrayEquals(new int[] {1, 2}, FileTraceStoreTest.column(out, "ShotID"));

        // Shot 1 becomes 7; after the rebuild, 7 finds both its receivers and 1 finds none.
        data.selectRange("ShotID", 1, 1);
        data.setSelectedValue("ShotID", 7);
        data.rebuildIndexes();
        out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 7, 7);
        assertArrayEquals(new int[] {10, 11}, FileTraceStoreTest.column(out, "ReceiverID"));
        out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 1, 1);
        assertEquals(0, out.getUsedTraceCount());

        // The Inline 100 rows are 0 and 1, which now carry ShotID 7.
        data.selectRange("ShotID", 3, 3);
        out = new TraceEnsemble();
        data.writeTraceRange(out, "Inline", 100, 100);
        assertArrayEquals(new int[] {7, 7}, FileTraceStoreTest.column(out, "ShotID"));
        // Without a rebuild after this change, a query for Inline 300 finds nothing.
        data.setSelectedValue("Inline", 300);
        out = new TraceEnsemble();
        data.writeTraceRange(out, "Inline", 300, 300);
        assertEquals(0, out.getUsedTraceCount());

        // Values are written one per line in row order, reflecting the edit from 1 to 7.
        data.exportColumn("ShotID", false);
        assertEquals(List.of("7", "7", "2", "2", "3", "3"), Files.readAllLines(dir.resolve("ShotID_export.txt")));
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    /** A Double column of a table-built store keeps full precision, and a later appendTable without it writes zero. */
    @Test
    void doubleColumnKeepsPrecisionAndALaterLoadWithoutItWritesZero(@TempDir Path dir) throws Exception {
        Table shots = FileTraceStoreTest.shots();
        HugeTraceTable table = new HugeTraceTable(dir.toString(), "Shot", shots, 4);
        table.appendTable(shots);
        // This table has no Easting column, so its row is stored with Easting 0.0.
        Table idsOnly = new Table();
        idsOnly.addColumn("ShotID", DataType.Int);
        idsOnly.addRow();
        idsOnly.setInt(0, 0, 2);
        table.appendTable(idsOnly);
        table.finishedAppending(null);

        TraceEnsemble out = new TraceEnsemble();
        table.writeRange(out, 0, 2);
        int e = out.getHeaders().indexOf("Trace", "Easting");
        assertEquals(123456.789, out.getTrace(0).getHeader().getDouble(e));
        assertEquals(0.0, out.getTrace(1).getHeader().getDouble(e));
        // After flush, the trace reads 123456.789 again, not the 0 set here.
        out.getTrace(0).getHeader().setDouble(e, 0);
        table.flush(out);
        assertEquals(123456.789, out.getTrace(0).getHeader().getDouble(e));
    }

    /** An index whose entry file says version 1001 is read with the 8-byte rows its writer stores. */
    @Test
    void indexStoredAsVersion1001ReadsItsLongRows(@TempDir Path dir) throws Exception {
        // The IndexCache calls follow this order: row count, one count per key, allocate, one
        // value per row, then finish. Keys 5, 9, 5 put rows 0 and 2 under key 5.
        String d = dir.toString();
        IndexCache index = new IndexCache(d, "ShotID");
        index.setRowCount(3);
        for (int key : new int[] {5, 9, 5}) index.addCount(key);
        index.allocateValues();
        index.writeValue(5, 0);
        index.writeValue(9, 1);
        index.writeValue(5, 2);
        index.finishWrite();
        // The writer stores 1002 as the int at byte offset 4 of the entry file; this rewrites it
        // as 1001.
        try (RandomAccessFile f = new RandomAccessFile(IndexCache.entryFile(d, "ShotID"), "rw")) {
            f.seek(4);
            assertEquals(1002, f.readInt());
            f.seek(4);
            f.writeInt(1001);
        }
        Column_Long rows = new Column_Long("Row");
        // Key 5 still gives its two rows, 0 and 2, as long values.
        assertEquals(2, new IndexCache(d, "ShotID").fillValues(5, 0, rows));
        assertEquals(0, rows.getLong(0));
        assertEquals(2, rows.getLong(1));
    }
}
