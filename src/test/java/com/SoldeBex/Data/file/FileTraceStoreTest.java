/*
 * Writes a seven-trace ensemble to an on-disk table and queries it through FileTraceStore by one
 * key, by two keys and by a value list, then edits selected values, rebuilds indexes and exports a
 * column. ensemble(), shots() and column() are public so TraceDataTest reuses the same data.
 * Stored rows follow trace order with the ShotID 0 trace dropped, so the TraceIndex values
 * asserted are row numbers 0 to 5. Tests compare the ExceptionLog total before and after to catch
 * errors that are only logged.
 */
package com.SoldeBex.Data.file;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileTraceStoreTest {

    /**
     * Trace t has ShotID SHOT[t] and ReceiverID RECEIVER[t]; receivers alternate 10 and 11 within
     * each shot.
     */
    static final int[] SHOT = {1, 1, 2, 2, 3, 3, 0};
    static final int[] RECEIVER = {10, 11, 10, 11, 10, 11, 10};

    /** Seven traces; the last has ShotID 0, which appendEnsemble leaves out. */
    public static TraceEnsemble ensemble() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        int shot = e.getHeaders().addEntry("Trace", "ShotID", DataType.Int);
        int rec = e.getHeaders().addEntry("Trace", "ReceiverID", DataType.Int);
        int inline = e.getHeaders().addEntry("Trace", "Inline", DataType.Int);
        int xline = e.getHeaders().addEntry("Trace", "Crossline", DataType.Int);
        int offset = e.getHeaders().addEntry("Trace", "Offset", DataType.Float);
        e.getHeaders().addEntry("Shot", "Easting", DataType.Double);
        for (int t = 0; t < SHOT.length; t++) {
            EnsembleTrace tr = e.acquireTrace();
            tr.getHeader().setInt(shot, SHOT[t]);
            tr.getHeader().setInt(rec, RECEIVER[t]);
            // Inline is 100 + t / 2, giving 100, 100, 101, 101, 102, 102, 103; Crossline is
            // ReceiverID - 5, so 5 or 6; Offset is 0, 10.5, 21 and so on.
            tr.getHeader().setInt(inline, 100 + t / 2);
            tr.getHeader().setInt(xline, RECEIVER[t] - 5);
            tr.getHeader().setFloat(offset, 10.5f * t);
        }
        return e;
    }

    /** One shot row: ShotID 1 and a Double Easting of 123456.789. */
    public static Table shots() throws Exception {
        Table shots = new Table();
        int id = shots.addColumn("ShotID", DataType.Int);
        int east = shots.addColumn("Easting", DataType.Double);
        shots.addRow();
        shots.setInt(0, id, 1);
        shots.setDouble(0, east, 123456.789);
        return shots;
    }

    /**
     * Reads an Int header of the Trace group from every used trace, so it only suits Int entries.
     */
    public static int[] column(TraceEnsemble e, String name) throws Exception {
        int[] v = new int[e.getUsedTraceCount()];
        int c = e.getHeaders().indexOf("Trace", name);
        for (int i = 0; i < v.length; i++) v[i] = e.getTrace(i).getHeader().getInt(c);
        return v;
    }

    /** The inline/crossline index was never created, so building it threw. */
    @Test
    void smallTableIsQueriedThroughItsOneAndTwoKeyIndexes(@TempDir Path dir) throws Exception {
        String d = dir.toString();
        FileDataTable table = new FileDataTable(d, "Trace", ensemble(), 4);
        // Six of the seven traces are stored, since the ShotID 0 trace is left out.
        assertEquals(6, table.appendEnsemble(ensemble()));
        table.finishedAppending(null);
        // The error count is taken after setup, so only the queries and edits below are checked.
        int errors = ExceptionLog.getInstance().getTotalCount();

        FileTraceStore store = new FileTraceStore(d);
        assertTrue(store.getShotIndex().isReady());
        assertTrue(store.getReceiverIndex().isReady());
        assertEquals(6, store.getTraceFile().count());

        TraceEnsemble out = new TraceEnsemble();
        // ShotID 2 to 3 inclusive gives stored rows 2 to 5.
        store.writeTraceRange(out, "ShotID", 2, 3);
        assertArrayEquals(new int[] {2, 2, 3, 3}, column(out, "ShotID"));
        assertArrayEquals(new int[] {10, 11, 10, 11}, column(out, "ReceiverID"));

        out = new TraceEnsemble();
        // Both ranges must hold: ShotID 1 to 2 and ReceiverID 11 match rows 1 and 3.
        store.addTraceRange(out, "ShotID", 1, 2, "ReceiverID", 11, 11);
        assertArrayEquals(new int[] {1, 3}, column(out, "TraceIndex"));

        out = new TraceEnsemble();
        // ReceiverID 11 appears in rows 1, 3 and 5.
        store.writeTraceList(out, "ReceiverID", List.of(11));
        assertArrayEquals(new int[] {1, 3, 5}, column(out, "TraceIndex"));

        // Rows 2 and 3 have Inline 101; both are set to 200 before the inline/crossline index is
        // built.
        store.selectRange("Inline", 101, 101);
        store.setSelectedValue("Inline", 200);
        // The index buffer file is named from the directory and the two key names.
        store.buildInlineCrosslineIndex();
        assertTrue(new File(DualKeyIndex.bufferPath(d, "Inline", "Crossline")).isFile());
        Column_Long rows = new Column_Long();
        assertEquals(1, store.inlineCrosslineIndex.readValues(200, 5, 0, rows));
        assertEquals(2, rows.getInt(0));
        // A freshly opened index reads the same file: Inline 100 with Crossline 6 (receiver 11) is
        // row 1.
        assertEquals(1, new DualKeyIndex(d, "Inline", "Crossline").readValues(100, 6, 0, rows));
        assertEquals(1, rows.getInt(0));

        // Rows 0 and 1 get ShotID 7, and the rebuilt index finds them under the new value.
        store.selectRange("ShotID", 1, 1);
        store.setSelectedValue("ShotID", 7);
        store.rebuildIndexes();
        out = new TraceEnsemble();
        store.writeTraceRange(out, "ShotID", 7, 7);
        assertArrayEquals(new int[] {0, 1}, column(out, "TraceIndex"));

        // The Inline query returns rows 0 and 1 whatever the selection on ShotID was.
        store.selectRange("ShotID", 3, 3);
        out = new TraceEnsemble();
        store.writeTraceRange(out, "Inline", 100, 100);
        assertArrayEquals(new int[] {0, 1}, column(out, "TraceIndex"));
        // With no rebuild after this change, a query for Inline 300 finds no traces.
        store.setSelectedValue("Inline", 300);
        out = new TraceEnsemble();
        store.writeTraceRange(out, "Inline", 300, 300);
        assertEquals(0, out.getUsedTraceCount());

        // Offsets 0, 10.5, 21, 31.5, 42, 52.5 come out as whole numbers with halves rounded up:
        // 10.5 gives 11, 52.5 gives 53.
        store.exportColumn("Offset", true);
        assertEquals(List.of("0", "11", "21", "32", "42", "53"), Files.readAllLines(dir.resolve("Offset_export.txt")));
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void doubleColumnOfATableBuiltStoreIsCopiedToTraces(@TempDir Path dir) throws Exception {
        Table shots = shots();
        // The store is built from a Table rather than an ensemble; its Double column must reach
        // trace headers unchanged.
        FileDataTable table = new FileDataTable(dir.toString(), "Shot", shots, 4);
        table.appendTable(shots);
        table.finishedAppending(null);
        TraceEnsemble out = new TraceEnsemble();
        table.writeRange(out, 0, 1);
        assertEquals(123456.789, out.getTrace(0).getHeader().getDouble(out.getHeaders().indexOf("Trace", "Easting")));
    }

    @Test
    void tablesAreNeverOverwrittenAndNeedAHeaderToOpen(@TempDir Path dir) throws Exception {
        String d = dir.toString();
        // Opening a table that has no header file yet throws.
        assertThrows(Exception.class, () -> new FileDataTable(d, "Trace"));
        FileDataTable table = new FileDataTable(d, "Trace", ensemble(), 4);
        TraceEnsemble none = ensemble();
        int shot = none.getHeaders().indexOf("Trace", "ShotID");
        // With ShotID 0 on every trace, appendEnsemble stores nothing.
        for (int t = 0; t < none.getUsedTraceCount(); t++) none.getTrace(t).getHeader().setInt(shot, 0);
        assertEquals(0, table.appendEnsemble(none));
        table.finishedAppending(null);
        // finishedAppending throws the second time, and a new writable table over the existing
        // name also throws.
        assertThrows(Exception.class, () -> table.finishedAppending(null));
        assertThrows(Exception.class, () -> new FileDataTable(d, "Trace", ensemble(), 4));
        // The empty table can still be opened and reports zero rows.
        assertEquals(0, new FileDataTable(d, "Trace").count());
    }
}
