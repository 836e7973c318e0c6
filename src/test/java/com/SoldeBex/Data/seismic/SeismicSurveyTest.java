/*
 * Builds a synthetic survey of 4 shots and 100 receivers with fold 20 and 200 ms of samples, using
 * the default velocity model. It checks the shot and receiver tables, the trace headers filled for
 * a shot, first-break picks against a four-layer head-wave formula, and the binary picks file.
 * Other cases cover a fold above the receiver count and an unknown shot ID. survey() is public so
 * other tests can start from the same geometry.
 */
package com.SoldeBex.Data.seismic;

import static com.SoldeBex.ensemble.TraceOpsJobTest.hdr;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SeismicSurveyTest {
    /**
     * JUnit injects a fresh temporary directory into this field for each test.
     */
    @TempDir Path tmp;

    /**
     * The velocity model is loaded from an empty tree, so its defaults apply; firstBreak below
     * hard-codes the values it is checked against.
     */
    public static SeismicSurvey survey() throws Exception {
        SeismicSurvey s = new SeismicSurvey();
        ParameterTree p = new ParameterTree();
        p.setInt("ShotCount", 4);
        p.setInt("ReceiverCount", 100);
        p.setInt("ShotFold", 20);
        p.setDouble("Time", 200.0);
        s.buildGeometry(p);
        s.loadVelocityModel(new ParameterTree());
        return s;
    }

    /** Refraction along the top of layer n: x / V_n + sum over layers above of 2 h sqrt(V_n^2 - V_i^2) / (V_n V_i), in ms. */
    static double firstBreak(double x) {
        // Four layers 300 units thick with these velocities; the pick is the fastest of the direct
        // wave and the three head waves. At x = 3000 the direct wave takes 1000 ms, layer 2 about
        // 760, layer 3 about 693 and layer 4 about 676, so layer 4 wins.
        double[] v = {3000, 5000, 7000, 9000};
        double best = 1000 * x / v[0];
        for (int n = 1; n < 4; n++) {
            double t = 1000 * x / v[n];
            for (int i = 0; i < n; i++)
                t += 2 * 1000 * 300 * Math.sqrt(v[n] * v[n] - v[i] * v[i]) / (v[n] * v[i]);
            best = Math.min(best, t);
        }
        return best;
    }

    @Test
    void geometryHeadersAndPicks() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        SeismicSurvey s = survey();
        DataTable shots = s.getShotTable();
        assertEquals(4, shots.getRowCount());
        assertEquals(100, s.getReceiverTable().getRowCount());
        // Shot IDs start at 1000 and point numbers at 100, so row 3 gives 1003 and 103.
        assertEquals(1003, shots.getInt(3, shots.getColumnIndex("ShotID")));
        assertEquals(103, shots.getInt(3, shots.getColumnIndex("PointNumber")));
        // Shots are 100 apart in Northing: 300 over three steps.
        assertEquals(300.0, shots.getDouble(3, shots.getColumnIndex("Northing")) - shots.getDouble(0, shots.getColumnIndex("Northing")));
        assertEquals(20, s.findReceivers(1001).length);

        TraceEnsemble e = new TraceEnsemble();
        s.fillTraceHeaders(e, 1001, true);
        assertEquals(20, e.getUsedTraceCount());
        // Filling with true yields 23 header entries.
        assertEquals(23, e.getHeaders().size());
        Map<Integer, Integer> fbp = new HashMap<>();
        for (int k = 0; k < 20; k++) {
            double dx = hdr(e, k, "Receiver", "Easting") - hdr(e, k, "Shot", "Easting");
            double dy = hdr(e, k, "Receiver", "Northing") - hdr(e, k, "Shot", "Northing");
            double x = Math.hypot(dx, dy);
            assertEquals(x, hdr(e, k, "Trace", "Offset"), 1e-6);
            // Both sides are truncated to int, so they only need to agree to the whole
            // millisecond.
            assertEquals((int) firstBreak(x), (int) hdr(e, k, "Trace", "FBP_User"));
            // Shot point number plus 900 gives the ShotID: 101 for 1001.
            assertEquals(1001, (int) hdr(e, k, "Shot", "PointNumber") + 900);
            assertEquals(50, e.getTrace(k).getTraceData().getValidCount());   // 200 ms at 4 ms
            // Point * 1000 + line packs the receiver's point and line into one key for matching
            // the picks file below.
            fbp.put((int) hdr(e, k, "Receiver", "PointNumber") * 1000 + (int) hdr(e, k, "Receiver", "LineNumber"),
                    (int) hdr(e, k, "Trace", "FBP_User"));
        }
        TraceEnsemble bare = new TraceEnsemble();
        s.fillTraceHeaders(bare, 1000, false);
        // With false, each trace carries a single valid sample.
        assertEquals(1, bare.getTrace(0).getTraceData().getValidCount());

        Path file = tmp.resolve("picks.bin");
        try (FileChannel ch = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            // A 12-byte buffer fits one record of int shot, int receiver and float pick.
            s.writePicks(ByteBuffer.allocate(12), ch);
        }
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file));
        // One 12-byte record per receiver for each of the 4 shots with fold 20.
        assertEquals(4 * 20 * 12, b.limit());
        DataTable rec = s.getReceiverTable();
        int seen = 0;
        while (b.hasRemaining()) {
            int shot = b.getInt(), receiver = b.getInt();
            float pick = b.getFloat();
            if (shot != 1001)
                continue;
            // Receiver IDs start at 1000 in row order, so the ID minus 1000 is the receiver table
            // row.
            int row = receiver - 1000;
            int key = rec.getInt(row, rec.getColumnIndex("PointNumber")) * 1000 + rec.getInt(row, rec.getColumnIndex("LineNumber"));
            assertEquals(fbp.get(key).intValue(), (int) pick);
            seen++;
        }
        assertEquals(20, seen);
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void foldAboveReceiverCountTakesEveryReceiverOnce() throws Exception {
        SeismicSurvey s = new SeismicSurvey();
        ParameterTree p = new ParameterTree();
        p.setInt("ShotCount", 4);
        p.setInt("ReceiverCount", 10);
        // Fold 20 exceeds the 10 receivers, so each receiver is used once and nothing is logged.
        p.setInt("ShotFold", 20);
        s.buildGeometry(p);
        s.loadVelocityModel(new ParameterTree());
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble e = new TraceEnsemble();
        s.fillTraceHeaders(e, 1001, false);
        assertEquals(10, e.getUsedTraceCount());
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void unknownShotAddsNothing() throws Exception {
        SeismicSurvey s = survey();
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble e = new TraceEnsemble();
        // Shot IDs run 1000 to 1003, so 1004 adds no traces and an error is logged.
        s.fillTraceHeaders(e, 1004, true);
        assertEquals(0, e.getUsedTraceCount());
        assertTrue(ExceptionLog.getInstance().getTotalCount() > errors);
    }
}
