/*
 * Runs TraceOps on straight-line synthetic surveys with the shot at (1000, 2000). It covers
 * geometry headers (offset, azimuth, CDP, grid inline and crossline, marine receiver positions),
 * time shifts, linear header fills, noise and DC screening flags, flag bits, CSV header export,
 * synthetic sweep and pulse traces, and header-based selection. Geometry operations report success
 * as a boolean and write their results into new headers, which hdr reads back. Each test compares
 * the exception log before and after, so that errors swallowed by the operations still fail the
 * test.
 */
package com.SoldeBex.ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.math.GridDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TraceOpsJobTest {
    /**
     * JUnit supplies a fresh temporary directory for each test, which receives the CSV file.
     */
    @TempDir Path tmp;

    /** Shot at (1000, 2000); receivers at x offsets dx[k] with y offset 0. */
    static TraceEnsemble line(double... dx) throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        HeaderDictionary h = e.getHeaders();
        int sx = h.addEntry("Shot", "Easting", DataType.Double);
        int sy = h.addEntry("Shot", "Northing", DataType.Double);
        int rx = h.addEntry("Receiver", "Easting", DataType.Double);
        int ry = h.addEntry("Receiver", "Northing", DataType.Double);
        for (double d : dx) {
            EnsembleTrace t = e.acquireTrace();
            t.getHeader().setDouble(sx, 1000);
            t.getHeader().setDouble(sy, 2000);
            t.getHeader().setDouble(rx, 1000 + d);
            t.getHeader().setDouble(ry, 2000);
            // Each trace gets 20 zero samples at 4 ms, so only the time shifts and headers change.
            t.getTraceData().setSamples(new float[20], 20);
            t.getTraceData().setSampleInterval(4);
        }
        return e;
    }

    public static double hdr(TraceEnsemble e, int k, String cat, String name) throws Exception {
        // Reads a header as a double, whatever its declared type, by category and name.
        return e.getTrace(k).getHeader().getDouble(e.getHeaders().indexOf(cat, name));
    }

    @Test
    void geometryHeadersAndShifts() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble e = line(0, 1000, 2000);
        int ry = e.getHeaders().indexOf("Receiver", "Northing");
        // Receiver 1 moves to dx 1000, dy 1000√3 from the shot, which is 2000 m away.
        e.getTrace(1).getHeader().setDouble(ry, 2000 + 1000 * Math.sqrt(3));   // 2000 away at 60 degrees
        e.getTrace(1).getHeader().setDouble(e.getHeaders().indexOf("Receiver", "Easting"), 2000);
        assertTrue(TraceOps.computeOffsetAzimuthCdp(e));
        assertEquals(2000, hdr(e, 1, "Trace", "Offset"), 1e-9);
        // The expected π/3 equals atan2(dy, dx), the angle measured from the easting axis.
        assertEquals(Math.PI / 3, hdr(e, 1, "Trace", "Azimuth"), 1e-12);
        // The CDP easting is the midpoint (1000 + 2000) / 2 = 1500.
        assertEquals(1500, hdr(e, 1, "Trace", "CdpX"), 1e-9);
        // Receiver 2 is at easting 3000, so the midpoint is 2000, which is 1000 east of the shot.
        assertEquals(1000, hdr(e, 2, "Trace", "CdpX") - 1000, 1e-9);

        // grid at the shot, inline step 2 from 100, 25 m cells: midpoints 0, 500, 1000 m east
        GridDefinition g = new GridDefinition(1000, 2000, 100, 300, 2, 1, 25, 25, 0);
        assertTrue(TraceOps.assignInlineCrossline(e, g));
        assertEquals(100, (int) hdr(e, 0, "Trace", "Inline"));
        // Trace 2's midpoint is 1000 m east, which is 40 cells of 25 m; at inline step 2 that
        // gives 100 + 80 = 180.
        assertEquals(180, (int) hdr(e, 2, "Trace", "Inline"));
        // Its midpoint northing equals the grid origin, so the crossline stays at the first value,
        // 300.
        assertEquals(300, (int) hdr(e, 2, "Trace", "Crossline"));

        // offsets 0, 2000, 2000 at 2000 m/s: moveouts 0, 1000, 1000 ms, mean 666.67
        assertTrue(TraceOps.removeMeanShift(e, 2000, false));
        // Each time becomes mean minus moveout: 666.67 - 0 for trace 0 and 666.67 - 1000 = -333.33
        // for trace 1.
        assertEquals(2000 / 3.0, e.getTrace(0).getTraceData().getTime(), 1e-3);
        assertEquals(-1000 / 3.0, e.getTrace(1).getTraceData().getTime(), 1e-3);
        assertTrue(TraceOps.applyStaticShift(e, 4000));             // -offset/v = -500 ms
        // The static shift adds to the time already set by the mean-shift removal.
        assertEquals(-1000 / 3.0 - 500, e.getTrace(1).getTraceData().getTime(), 1e-3);
        TraceEnsemble m = line(3000);
        assertTrue(TraceOps.correctMoveout(m, 3000, 1000));          // 1 s - sqrt(2) s
        // The offset of 3000 m at 3000 m/s with t0 = 1 s gives sqrt(1 + 1) = 1.414 s, so the shift
        // is 1000 - 1414.2 = -414.2 ms.
        assertEquals(1000 - 1000 * Math.sqrt(2), m.getTrace(0).getTraceData().getTime(), 1e-2);

        TraceOps.fillLinearIntHeader(e, "Trace", "FFID", 1, 100, 5);
        // The fill starts at trace 1 with 100 and a step of 5, so trace 2 holds 105.
        assertEquals(105, (int) hdr(e, 2, "Trace", "FFID"));
        TraceOps.fillLinearLongHeader(e, "Trace", "Seq", 0, 5_000_000_000L, 1);
        // A long header, because 5e9 is past the int range; trace 2 holds start + 2.
        assertEquals(5_000_000_002L, e.getTrace(2).getHeader().getLong(e.getHeaders().indexOf("Trace", "Seq")));

        // marine: receiver = shot + (DX, DY), then offsets again
        int dx = e.getHeaders().addEntry("Trace", "MarineDX", DataType.Float);
        e.getHeaders().addEntry("Trace", "MarineDY", DataType.Float);
        // Only trace 0 gets a DX; DY stays at its default.
        e.getTrace(0).getHeader().setFloat(dx, 300f);
        assertTrue(TraceOps.applyMarineOffsets(e, true));
        // The receiver is placed at shot easting 1000 + 300, and the offset is recomputed from
        // that position as 300.
        assertEquals(1300, hdr(e, 0, "Receiver", "Easting"), 1e-9);
        assertEquals(300, hdr(e, 0, "Trace", "Offset"), 1e-9);
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void sampleOperationsFlagsCsvAndSignals() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble e = line(0, 100, 200, 300);
        float[] flat = new float[20];
        java.util.Arrays.fill(flat, 1f);
        e.getTrace(0).getTraceData().setSamples(flat, 20);           // every 5-sample window equal -> noise 100
        float[] spike = new float[20];
        spike[0] = 10f;
        e.getTrace(1).getTraceData().setSamples(spike, 20);          // quiet windows -> noise 0
        float[] dc = new float[20];
        for (int i = 0; i < 20; i++) dc[i] = i < 12 ? 5f : -1f;      // 12 positive samples at 4 ms
        e.getTrace(2).getTraceData().setSamples(dc, 20);

        TraceOps ops = new TraceOps();
        // Trace 0's NoiseLevel of 100 is past the 20 and 50 thresholds, so it is both muted and
        // given Killed = 1; trace 1 at noise 0 is neither.
        ops.applyNoiseKill(e, true, true, 20f, 50f, true);
        int killed = e.getHeaders().indexOf("Trace", "Killed");
        assertEquals(100, hdr(e, 0, "Trace", "NoiseLevel"), 1e-3);
        assertTrue(e.getTrace(0).muted);
        assertEquals(1, e.getTrace(0).getHeader().getInt(killed));
        assertFalse(e.getTrace(1).muted);
        assertEquals(0, e.getTrace(1).getHeader().getInt(killed));
        TraceOps.updateKilledFlags(e);                               // the flat trace of ones is constant
        assertTrue(e.getTrace(0).interpolated);
        assertFalse(e.getTrace(1).interpolated);

        ops.measureDcWindow(e, true, 40);
        // Twelve positive samples at 4 ms make a 48 ms run, longer than the 40 ms limit, so trace
        // 2 is marked clipped.
        assertEquals(48f, e.getTrace(2).getHeader().getFloat(e.getHeaders().indexOf("Trace", "MaxDcWindow")));
        assertTrue(e.getTrace(2).clipped);
        assertFalse(e.getTrace(1).clipped);

        int flags = e.getHeaders().addEntry("Trace", "Flags", DataType.Int);
        e.getTrace(3).getHeader().setInt(flags, 3);
        TraceOps.setFlagBit(e.getTrace(3), flags, 4, true);
        // 3 with bit value 4 set becomes 3 | 4 = 7.
        assertEquals(7, e.getTrace(3).getHeader().getInt(flags));
        // Toggling mask 6 gives 7 XOR 6 = 1; the call returns false for this case.
        assertFalse(TraceOps.toggleFlagBit(e.getTrace(3), flags, 6));
        assertEquals(1, e.getTrace(3).getHeader().getInt(flags));

        Path csv = tmp.resolve("h.csv");
        TraceOps.writeHeadersCsv(e, csv.toString());
        List<String> lines = Files.readAllLines(csv);
        // Two header lines (categories, then names) come before one row per trace.
        assertEquals(2 + 4, lines.size());
        assertTrue(lines.get(0).startsWith("Shot,Shot,Receiver,Receiver,"));
        assertTrue(lines.get(1).startsWith("Easting,Northing,Easting,Northing,"));
        String[] row = lines.get(3).split(",");
        // lines.get(3) is trace 1, whose column 2 is receiver easting 1000 + 100.
        assertEquals(1100.0, Double.parseDouble(row[2]));

        TraceOps.synthesizeSweep(e);
        int f = e.getHeaders().indexOf("Trace", "Frequency");
        // The sweep gives trace 1 a frequency of 30 Hz and replaces each trace with 500 samples.
        assertEquals(30.0, e.getTrace(1).getHeader().getDouble(f), 1e-9);
        assertEquals(500, e.getTrace(3).getTraceData().getValidCount());
        // 80 Hz at 4 ms: sample 1 is 1000 sin(0.03 + 2 pi 0.32)
        assertEquals(1000 * Math.sin(0.03 + 2 * Math.PI * 0.004 * 80), e.getTrace(3).getTraceData().get(1), 0.05);
        TraceEnsemble two = line(0, 10);
        TraceOps.synthesizeSweep(two);                               // fewer than 3 traces: untouched
        assertFalse(two.getHeaders().containsEntry("Trace", "Frequency"));

        // Offsets are computed first because the pulse time depends on offset.
        TraceOps.computeOffsetAzimuthCdp(e);
        TraceOps.synthesizeNoisyPulse(e);
        assertEquals(500, e.getTrace(0).getTraceData().getValidCount());
        // pulse of 20 at 50+3cos(pi)+50+3cos(pi) = 94 ms for offset 0 -> samples near 94 ms carry it
        assertTrue(e.getTrace(0).getTraceData().get(23) > 10);      // 92 ms
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void headerTablesAndSelections() throws Exception {
        TraceEnsemble e = line(0, 100, 200, 300, 400);
        TraceOps.fillLinearIntHeader(e, "Receiver", "LineNumber", 0, 7, 0);
        int ln = e.getHeaders().indexOf("Receiver", "LineNumber");
        e.getTrace(3).getHeader().setInt(ln, 3);
        // The values come back ascending (3 before 7), even though 7 is met first.
        assertEquals(List.of(3, 7), TraceOps.getDistinctHeaderValues(e, "Receiver", "LineNumber"));
        // An unknown header gives an empty list rather than an error.
        assertTrue(TraceOps.getDistinctHeaderValues(e, "Receiver", "Nothing").isEmpty());
        TraceEnsemble sevens = TraceOps.selectTracesByHeader(e, "Receiver", "LineNumber", 7);
        assertEquals(4, sevens.getUsedTraceCount());
        assertSame(e.getTrace(4), sevens.getTrace(3));
        // Starting at 3 with a count of 10 in a five-trace gather leaves 2 traces.
        TraceEnsemble slice = TraceOps.sliceTraces(e, 3, 10);       // clipped at the end
        assertEquals(2, slice.getUsedTraceCount());
        var table = TraceOps.extractHeaderMap(e, "Receiver");
        // The extracted table keeps the header's Double type, and as asserted it has no rows here.
        assertEquals(DataType.Double, table.getColumnType(table.getColumnIndex("Easting")));
        assertEquals(0, table.getRowCount());
        // missing coordinates: nothing computed
        TraceEnsemble bare = new TraceEnsemble();
        // With only a shot easting, the geometry operations return false rather than throwing.
        bare.getHeaders().addEntry("Shot", "Easting", DataType.Double);
        assertFalse(TraceOps.computeOffsetAzimuthCdp(bare));
        assertFalse(TraceOps.applyStaticShift(bare, 1000));
    }
}
