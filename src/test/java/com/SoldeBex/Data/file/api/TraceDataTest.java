package com.SoldeBex.Data.file.api;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.file.FileTraceStoreTest;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceDataTest {

    /** Job 6: large table on disk queried by ShotID and ReceiverID, values changed, indexes rebuilt, a column exported. */
    @Test
    void largeTableIsQueriedByShotAndReceiver(@TempDir Path dir) throws Exception {
        String d = dir.toString();
        HugeTraceTable table = new HugeTraceTable(d, "Trace", FileTraceStoreTest.ensemble(), 4);
        assertEquals(6, table.readCount(FileTraceStoreTest.ensemble()));
        table.setLogger(null);
        int errors = ExceptionLog.getInstance().getTotalCount();

        TraceData data = new TraceData(d);
        assertTrue(data.getShots().hasEntries());
        assertEquals(6, data.getTraceFile().count());

        TraceEnsemble out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 2, 3);
        assertArrayEquals(new int[] {2, 2, 3, 3}, FileTraceStoreTest.column(out, "ShotID"));
        assertArrayEquals(new int[] {10, 11, 10, 11}, FileTraceStoreTest.column(out, "ReceiverID"));

        out = new TraceEnsemble();
        data.selectRowsByValue(out, "ReceiverID", List.of(11));
        assertArrayEquals(new int[] {11, 11, 11}, FileTraceStoreTest.column(out, "ReceiverID"));
        assertArrayEquals(new int[] {1, 2, 3}, FileTraceStoreTest.column(out, "ShotID"));

        out = new TraceEnsemble();
        data.addTraceRange(out, "ShotID", 1, 2, "ReceiverID", 10, 10);
        assertArrayEquals(new int[] {1, 2}, FileTraceStoreTest.column(out, "ShotID"));

        data.selectRange("ShotID", 1, 1);
        data.setSelectedValue("ShotID", 7);
        data.rebuildIndexes();
        out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 7, 7);
        assertArrayEquals(new int[] {10, 11}, FileTraceStoreTest.column(out, "ReceiverID"));
        out = new TraceEnsemble();
        data.writeTraceRange(out, "ShotID", 1, 1);
        assertEquals(0, out.getUsedTraceCount());

        data.exportColumn("ShotID", false);
        assertEquals(List.of("7", "7", "2", "2", "3", "3"), Files.readAllLines(dir.resolve("ShotID_export.txt")));
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }
}
