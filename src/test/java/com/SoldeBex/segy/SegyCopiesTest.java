/*
 * Checks two copies that SegyFile writes from an open file. One is a subset that keeps traces
 * whose header value falls in a range. The other is a short-integer copy scaled so that each
 * trace's peak maps to 31000. Each copy is reopened and its traces are compared with the generated
 * samples, and a 2 ms input is checked to come out at 4 ms after smoothing.
 */
package com.SoldeBex.segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.ensemble.TraceEnsemble;

import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyCopiesTest {

    @TempDir
    Path dir;

    /** Header-range subset and short-format copy (the compressed copy is read in CompressedFileTest). */
    @Test
    void writesSubsetAndShortCopies() throws Exception {
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.BIG_ENDIAN, 1, 12, 4000, new int[] {1, 1, 2, 2}));

        String subset = dir.resolve("subset.sgy").toString();
        // Byte 188 holds Inline, which is 1000 + trace, so the range 1001 to 1002 keeps traces 1
        // and 2.
        f.writeTracesInRange(subset, 188, 1001, 1002);
        SegyFile s = SegyTestData.open(subset);
        assertEquals(2, s.getTraceCount());
        TraceEnsemble e = s.readTracesAt(new long[] {0, 1}, 2, true, true);
        int inline = e.getHeaders().indexOf("Trace", "Inline");
        for (int t = 0; t < 2; t++) {
            assertEquals(1001 + t, e.getTrace(t).getHeader().getInt(inline));
            // Trace t of the subset is trace t + 1 of the source, hence sample(1 + t, ...).
            assertEquals(SegyTestData.sample(1 + t, 11), e.getTrace(t).getTraceData().get(11));
        }

        String shorts = dir.resolve("short.sgy").toString();
        f.writeShortFormat(shorts, 10);
        s = SegyTestData.open(shorts);
        assertEquals(SampleFormat.Short, s.getHeader().format);
        assertEquals(10, s.getValueCount());
        assertEquals(4, s.getTraceCount());
        e = s.readTracesAt(new long[] {0, 1, 2, 3}, 4, true, true);
        for (int t = 0; t < 4; t++) {
            assertEquals(1000 + t, e.getTrace(t).getHeader().getInt(inline));
            // The expected values scale by 31000 over the magnitude of sample 9, and the int cast
            // truncates toward zero.
            float gain = 31000f / Math.abs(SegyTestData.sample(t, 9));
            for (int i = 0; i < 10; i++)
                assertEquals((int) (gain * SegyTestData.sample(t, i)), e.getTrace(t).getTraceData().get(i), 1e-6);
        }

        // The interval is given in microseconds and rewritten in the file's header; reopening
        // reads 3000 back as 3 ms.
        f.setSampleInterval(3000);
        assertEquals(3f, SegyTestData.open(f.getFilePath()).getSampleInterval(), 1e-5);
    }

    @Test
    void twoMillisecondInputIsSmoothedAndDecimatedToFour() throws Exception {
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.LITTLE_ENDIAN, 5, 24, 2000, new int[] {1}));
        String shorts = dir.resolve("short.sgy").toString();
        f.writeShortFormat(shorts, 10);
        SegyFile s = SegyTestData.open(shorts);
        assertEquals(4f, s.getSampleInterval());
        assertEquals(10, s.getValueCount());
        float[] in = new float[20];
        float peak = 0;
        for (int i = 0; i < 20; i++) {
            in[i] = SegyTestData.sample(0, i);
            peak = Math.max(peak, Math.abs(in[i]));
        }
        TraceEnsemble e = s.readTracesAt(new long[] {0}, 1, true, true);
        for (int i = 0; i < 10; i++) {
            float before = i > 0 ? in[2 * i - 1] : 0;
            // Each output sample i is a 1-2-1 weighted average of input samples 2i-1, 2i and 2i+1,
            // with 0 used for the sample before the first; for i = 3 that is 0.25*in[5] +
            // 0.5*in[6] + 0.25*in[7].
            float avg = 0.25f * before + 0.5f * in[2 * i] + 0.25f * in[2 * i + 1];
            // Scaling is by 31000 over the peak of the 20 input samples involved, and the
            // tolerance of 1 allows for rounding.
            assertEquals((int) (31000f / peak * avg), e.getTrace(0).getTraceData().get(i), 1.0);
        }
    }
}
