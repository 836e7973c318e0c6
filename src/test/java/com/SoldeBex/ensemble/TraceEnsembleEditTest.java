/*
 * Tests editing, copying and reading of TraceEnsemble. On a five-trace gather it covers sorting,
 * nearest-trace lookup, removal by header range, by killed flag and by azimuth arc, duplication,
 * copying a header range, and per-trace normalisation. It then feeds the binary reader bytes built
 * here, checking one valid file and the rejection of a bad magic number, a bad sample count and
 * null input. The last check is that a sliced child ensemble cannot grow or index past its slice.
 */
package com.SoldeBex.ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.math.ArcRange;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class TraceEnsembleEditTest {

    /** Five traces, receiver points 5,3,1,4,2 at easting 100*point, azimuth 0.1*point, samples {point, 2*point}. */
    static TraceEnsemble gather() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        HeaderDictionary h = e.getHeaders();
        // addEntry returns the slot index that the set and get calls below use.
        int point = h.addEntry("Receiver", "PointNumber", DataType.Int);
        int east = h.addEntry("Receiver", "Easting", DataType.Double);
        int north = h.addEntry("Receiver", "Northing", DataType.Double);
        int az = h.addEntry("Trace", "Azimuth", DataType.Double);
        int killed = h.addEntry("Trace", "Killed", DataType.Bool);
        // The points are deliberately unsorted, so the sort and the order-preserving filters have
        // visible effects.
        for (int p : new int[] {5, 3, 1, 4, 2}) {
            EnsembleTrace t = e.acquireTrace();
            t.getHeader().setInt(point, p);
            t.getHeader().setDouble(east, 100.0 * p);
            // Every northing is 50, so findIndex tells traces apart by easting alone.
            t.getHeader().setDouble(north, 50.0);
            t.getHeader().setDouble(az, 0.1 * p);
            t.getHeader().setBoolean(killed, false);
            t.getTraceData().setSamples(new float[] {p, 2 * p}, 2);
        }
        return e;
    }

    static int[] points(TraceEnsemble e) throws Exception {
        int idx = e.getHeaders().indexOf("Receiver", "PointNumber");
        // The loop runs to the used-trace count, not the list size, because removed traces stay in
        // the list.
        int[] r = new int[e.getUsedTraceCount()];
        for (int k = 0; k < r.length; k++)
            r[k] = e.getTrace(k).getHeader().getInt(idx);
        return r;
    }

    @Test
    void holdEditCopyAndFind() throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        TraceEnsemble e = gather();
        e.sortByIntHeaders(0, "Receiver", "PointNumber", "Receiver", "Easting");
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, points(e));
        // (300, 50) is receiver point 3, which sits at index 2 after sorting.
        assertEquals(2, e.findIndex(300.0, 50.0));

        e.removeOutsideRange("Receiver", "PointNumber", 2, 4);       // bounds kept
        assertArrayEquals(new int[] {2, 3, 4}, points(e));

        // The copy has the same points and samples (point 3's second sample is 6) but its own
        // trace objects.
        TraceEnsemble copy = e.duplicate();
        assertArrayEquals(new int[] {2, 3, 4}, points(copy));
        assertEquals(6f, copy.getTrace(1).getTraceData().get(1));
        assertNotSame(e.getTrace(0), copy.getTrace(0));

        // Only point 3 lies strictly between the bounds 2 and 4.
        copy.removeInsideRange("Receiver", "PointNumber", 2, 4);     // bounds kept
        assertArrayEquals(new int[] {2, 4}, points(copy));

        int killed = e.getHeaders().indexOf("Trace", "Killed");
        // Point 3 is marked killed, so removeKilled leaves points 2 and 4.
        e.getTrace(1).getHeader().setBoolean(killed, true);
        e.removeKilled();
        assertArrayEquals(new int[] {2, 4}, points(e));

        TraceEnsemble all = gather();
        ArcRange arc = new ArcRange();
        arc.setRange(0.2, 0.25, false);                              // 0.075 .. 0.325 rad
        // Azimuths 0.1, 0.2 and 0.3 fall in the arc and keep their original order 3, 1, 2; 0.4 and
        // 0.5 are removed.
        all.filterAzimuth(arc);
        assertArrayEquals(new int[] {3, 1, 2}, points(all));
        // removed traces stay behind the used part and are reused
        assertEquals(5, e.traces.size());
        TraceEnsemble range = new TraceEnsemble();
        // Points 5 and 4 are copied into the empty ensemble in source order.
        gather().copyTracesInRange(range, "Receiver", "PointNumber", 4, 5);
        assertArrayEquals(new int[] {5, 4}, points(range));

        // The sd is sqrt(8) because the squared deviations 4 + 4 are divided by n - 1 = 1.
        float[] z = range.getTrace(1).normalize();                   // samples 4, 8: mean 6, sd sqrt(8)
        assertEquals(-2 / Math.sqrt(8), z[0], 1e-6);
        assertEquals(2 / Math.sqrt(8), z[1], 1e-6);
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    /** Bytes in the documented layout: two Int/Double headers, ns samples, traces given as {h1, h2, samples...}. */
    static byte[] bytes(int magic, int ns, float[][] traces) {
        // The fixed 4096-byte capacity bounds how large a test input can be.
        ByteBuffer b = ByteBuffer.allocate(4096);
        // The file header is: magic, header count 2, trace count, samples per trace, then the
        // sample interval as a double.
        b.putInt(magic).putInt(2).putInt(traces.length).putInt(ns).putDouble(4.0);
        String[][] names = {{"Receiver", "PointNumber"}, {"Trace", "Offset"}};
        // Type code 1 is read back as Int (PointNumber) and code 4 as Double (Offset).
        int[] codes = {1, 4};
        for (int k = 0; k < 2; k++) {
            b.putInt(codes[k]);
            for (String s : names[k]) {
                // Each string is written as its length followed by UTF-16 chars of two bytes each.
                b.putInt(s.length());
                for (char c : s.toCharArray())
                    b.putChar(c);
            }
        }
        for (float[] t : traces) {
            // Each trace holds two header values written as doubles whatever their type, then its
            // own sample count, then the samples as floats.
            b.putDouble(t[0]).putDouble(t[1]).putInt(t.length - 2);
            for (int i = 2; i < t.length; i++)
                b.putFloat(t[i]);
        }
        // Only the bytes written so far are returned, not the whole 4096-byte buffer.
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    @Test
    void readFromBytesGivesEachTraceItsOwnSamples() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        e.readFromBytes(bytes(TraceEnsemble.MAGIC_NUMBER, 4,
                new float[][] {{7, 250.5f, 1, 2, 3, 4}, {8, 500, 9, 9}}), false);
        assertEquals(2, e.getUsedTraceCount());
        assertEquals(DataType.Double, e.getHeaders().typeOf("Trace", "Offset"));
        assertEquals(8, e.getTrace(1).getHeader().getInt(e.getHeaders().indexOf("Receiver", "PointNumber")));
        assertEquals(250.5, e.getTrace(0).getHeader().getDouble(e.getHeaders().indexOf("Trace", "Offset")));
        assertEquals(4, e.getTrace(0).getTraceData().getValidCount());
        // The sample interval comes from the file header's 4.0.
        assertEquals(4f, e.getTrace(0).getTraceData().getSampleInterval());
        // the short trace holds only the 2 samples read, not the first trace's tail 3, 4
        assertEquals(2, e.getTrace(1).getTraceData().getValidCount());
        assertEquals(9f, e.getTrace(1).getTraceData().getMaxValue());
    }

    @Test
    void readFromBytesRejectsBadInputAndLeavesNoTraces() throws Exception {
        TraceEnsemble e = gather();
        Exception ex = assertThrows(Exception.class, () -> e.readFromBytes(bytes(1234, 2, new float[][] {{1, 2, 3, 4}}), false));
        assertEquals("Invalid magic", ex.getMessage());
        // The failed read also drops the gather's five existing traces.
        assertEquals(0, e.getUsedTraceCount());
        // A declared sample count of 1 is rejected even though the trace itself carries two
        // samples.
        ex = assertThrows(Exception.class, () -> e.readFromBytes(bytes(TraceEnsemble.MAGIC_NUMBER, 1, new float[][] {{1, 2, 3, 4}}), false));
        assertEquals("Invalid sample count", ex.getMessage());
        ex = assertThrows(Exception.class, () -> e.readFromBytes(null, false));
        assertEquals("Null bytes", ex.getMessage());
        // a child shares its parent's traces and cannot grow
        TraceEnsemble child = TraceOps.sliceTraces(gather(), 1, 2);
        assertTrue(child.isChild());
        assertThrows(Exception.class, child::acquireTrace);
        assertThrows(Exception.class, () -> child.getTrace(2));
    }
}
