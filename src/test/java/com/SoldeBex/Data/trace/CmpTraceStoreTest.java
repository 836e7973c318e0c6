/*
 * Checks a store that sorts traces into per-cell files in one directory. The main test ingests
 * five traces and expects nothing on disk or readable before flushAndRescan. It then walks the
 * cells with seekNearest, nextFile and previousFile, passing each gather to assertGather, which
 * identifies traces by receiver ID and trace index and compares samples within a per-row
 * tolerance. Two smaller tests expect an unreadable cell file to be deleted when the store opens,
 * and a write to a read-only file to throw.
 */
package com.SoldeBex.Data.trace;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmpTraceStoreTest {

    /**
     * Test signal scaled by t + 1 so that each trace differs, and cut to a tenth from sample 12
     * on, so the last row of 10 is much smaller than the others.
     */
    static float sample(int t, int i) {
        return (t + 1) * (float) Math.sin(0.7 * i) * (i < 12 ? 1 : 0.1f);
    }

    /** Traces ingested into CMP cells, flushed, rescanned and walked gather by gather. */
    @Test
    void ingestsTracesIntoCmpCellsAndWalksThem(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("stale.txt"), new byte[] {1});
        TraceStore store = new TraceStore(dir.toString());
        store.configure(100, 30);
        assertEquals(0, dir.toFile().list().length);

        // midpoints 100, 105 (cell 1), 200 (cell 2), 130 (outside the radius), 25000 (offset too large)
        double[] receiverX = {200, 210, 400, 260, 50000};
        TraceEnsemble e = new TraceEnsemble();
        int sx = e.getHeaders().addEntry("Shot", "Easting", DataType.Double);
        int sy = e.getHeaders().addEntry("Shot", "Northing", DataType.Double);
        int rx = e.getHeaders().addEntry("Receiver", "Easting", DataType.Double);
        int ry = e.getHeaders().addEntry("Receiver", "Northing", DataType.Double);
        int shot = e.getHeaders().addEntry("Shot", "ShotID", DataType.Int);
        int rec = e.getHeaders().addEntry("Receiver", "ReceiverID", DataType.Int);
        int index = e.getHeaders().addEntry("Trace", "TraceIndex", DataType.Long);
        // Shot coordinates are all 0, so each midpoint is half the receiver easting: 200 gives
        // 100, 260 gives 130 and 50000 gives 25000.
        for (int t = 0; t < receiverX.length; t++) {
            EnsembleTrace tr = e.acquireTrace();
            tr.getHeader().setDouble(sx, 0);
            tr.getHeader().setDouble(sy, 0);
            tr.getHeader().setDouble(rx, receiverX[t]);
            tr.getHeader().setDouble(ry, 0);
            tr.getHeader().setInt(shot, 7);
            // Receiver ID 20 + t and trace index 1000 + t are what assertGather uses to tell which
            // trace came back at each position.
            tr.getHeader().setInt(rec, 20 + t);
            tr.getHeader().setLong(index, 1000 + t);
            float[] s = new float[25];
            for (int i = 0; i < 25; i++) s[i] = sample(t, i);
            tr.getTraceData().setSamples(s, 25);
            tr.getTraceData().setSampleInterval(4f);
        }
        store.ingest(e);
        // a cell held only in memory reads back empty, and gets no file before the flush
        TraceEnsemble pending = new TraceEnsemble();
        assertTrue(store.seekNearest(90, 10, pending));
        assertEquals(0, pending.getUsedTraceCount());
        store.flushAndRescan();
        String[] files = dir.toFile().list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"CMP_1_0.data", "CMP_2_0.data"}, files);
        assertEquals(2, store.getCellCount());

        TraceEnsemble gather = new TraceEnsemble();
        assertTrue(store.seekNearest(90, 10, gather));
        // From (90, 10) the nearest cell is the one at x 100, and its gather holds traces 0 and 1
        // in ingest order.
        assertEquals(100.0, store.currentX);
        assertGather(gather, 0, 1);
        // nextFile and previousFile load the neighbouring cell into the same ensemble, replacing
        // the traces it held.
        store.nextFile(gather);
        assertEquals(200.0, store.currentX);
        assertGather(gather, 2);
        store.previousFile(gather);
        assertGather(gather, 0, 1);
    }

    static void assertGather(TraceEnsemble g, int... traces) throws Exception {
        assertEquals(traces.length, g.getUsedTraceCount());
        // The read-back gather names ReceiverID and TraceIndex under the Trace group, although the
        // ingested ensemble put the receiver ID under Receiver.
        int rec = g.getHeaders().indexOf("Trace", "ReceiverID");
        int index = g.getHeaders().indexOf("Trace", "TraceIndex");
        for (int a = 0; a < traces.length; a++) {
            int t = traces[a];
            EnsembleTrace tr = g.getTrace(a);
            assertEquals(20 + t, tr.getHeader().getInt(rec));
            assertEquals(1000 + t, tr.getHeader().getLong(index));
            assertEquals(4f, tr.getTraceData().getSampleInterval());
            // 25 samples take 3 rows of 10; the padding comes back as zeros
            assertEquals(30, tr.getTraceData().getValidCount());
            for (int r = 0; r < 3; r++) {
                float peak = 0;
                // Each row of 10 is checked to 1/125 of its own peak, so the fully damped last row
                // gets a much tighter tolerance; trace 0's first row peaks near 0.985, allowing
                // about 0.008.
                for (int i = 10 * r; i < Math.min(25, 10 * r + 10); i++) peak = Math.max(peak, Math.abs(sample(t, i)));
                for (int i = 10 * r; i < 10 * r + 10; i++)
                    assertEquals(i < 25 ? sample(t, i) : 0, tr.getTraceData().get(i), peak / 125f + 1e-6f);
            }
        }
    }

    @Test
    void unreadableCellFilesAreDroppedOnScan(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("CMP_0_0.data"), new byte[] {0, 0, 0, 1});
        TraceStore store = new TraceStore(dir.toString());
        // Opening the store is enough to delete the bad file; with no cells seekNearest returns
        // false, whereas a cell held only in memory gave true.
        assertFalse(store.hasCells());
        assertFalse(new File(dir.toFile(), "CMP_0_0.data").exists());
        assertFalse(store.seekNearest(0, 0, new TraceEnsemble()));
    }

    /** A trace that cannot be written, here to a file opened read-only, throws instead of passing as saved. */
    @Test
    void aFailedTraceWriteIsThrown(@TempDir Path dir) throws Exception {
        CompressedTrace trace = new CompressedTrace(7, 20, 1000, 0, 4f, 2, 4, new float[8]);
        Path cell = Files.write(dir.resolve("CMP_0_0.data"), new byte[0]);
        try (RandomAccessFile file = new RandomAccessFile(cell.toFile(), "r")) {
            assertThrows(Exception.class, () -> trace.write(file));
        }
    }
}
