/*
 * Writes traces taken from a small little-endian IEEE test file (8 samples at 2000 µs, three
 * traces with FFIDs 1, 1, 2) through SegyWriter, then reads each output back through SegyFile to
 * compare headers and samples. A writer is set up through its public fields and needs writeHeaders
 * before any trace goes out; without it nothing is written. The cases cover IBM big-endian output,
 * resampling to 4 ms, short samples with per-trace gain and zero padding, killed traces, and a
 * failing write reaching the caller.
 */
package com.SoldeBex.segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.ensemble.TraceEnsemble;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyWriterTest {

    @TempDir
    Path dir;

    /**
     * Writes the input file again on each call and reads its three traces back as one ensemble, so
     * every test starts from a fresh copy.
     */
    TraceEnsemble source() throws Exception {
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("in.sgy"), ByteOrder.LITTLE_ENDIAN, 5, 8, 2000, new int[] {1, 1, 2}));
        return f.readTracesAt(new long[] {0, 1, 2}, 3, true, true);
    }

    /**
     * Returns a writer whose file is already open with its headers written, as writeTraces needs;
     * the basic dictionary layout supplies the text headers.
     */
    SegyWriter writer(String name, int samples, float interval, boolean shorts) {
        SegyWriter w = new SegyWriter();
        w.fileName = dir.resolve(name).toString();
        w.sampleCount = samples;
        w.interval = interval;
        w.shortSamples = shorts;
        w.textHeaders = new SegyDictionaryModel();
        w.textHeaders.setBasicLayout();
        w.writeHeaders();
        assertTrue(w.isOpen());
        return w;
    }

    /** IBM samples, as stored and spline-resampled, read back with the same headers and samples. */
    @Test
    void writtenIbmTracesReadBackWithTheSameHeadersAndSamples() throws Exception {
        // Same sample count and interval as the input, so samples go out as they were read.
        SegyWriter w = writer("ibm.sgy", 8, 2, false);
        w.writeTraces(source(), false);
        SegyFile back = SegyTestData.open(w.fileName);
        assertEquals(SampleFormat.IBM, back.getHeader().format);
        assertEquals(ByteOrder.BIG_ENDIAN, back.getHeader().byteOrder);
        SegyFileReadTest.assertTraces(back.readTracesAt(new long[] {0, 1, 2}, 3, true, true), 1, 8);

        // resampled at 4 ms: every second input sample
        SegyWriter r = writer("resampled.sgy", 4, 4, false);
        r.write(source());
        back = SegyTestData.open(r.fileName);
        assertEquals(4f, back.getSampleInterval());
        TraceEnsemble e = back.readTracesAt(new long[] {0, 1, 2}, 3, true, true);
        // Input sample 2i lies at 4i ms, the time of output sample i, so a spline through the
        // input points returns it unchanged; for trace 1 and i = 1 the expected value is sample(1,
        // 2) = 2 * -1 * 0.25 = -0.5.
        for (int t = 0; t < 3; t++)
            for (int i = 0; i < 4; i++)
                assertEquals(SegyTestData.sample(t, 2 * i), e.getTrace(t).getTraceData().get(i), 1e-5);
    }

    /** Short samples scale each trace to a peak of 30000; samples past the trace end are written as 0. */
    @Test
    void shortSamplesAreScaledToTheTracePeakAndPaddedWithZeros() throws Exception {
        SegyWriter w = writer("short.sgy", 120, 2, true);
        w.writeTraces(source(), false);
        // Two bytes per short sample: 3600 + 3 * (240 + 240) = 5040 bytes, so all 120 samples are
        // stored though only 8 came in.
        assertEquals(3600 + 3 * (240 + 2 * 120), new File(w.fileName).length());
        SegyFile back = SegyTestData.open(w.fileName);
        assertEquals(SampleFormat.Short, back.getHeader().format);
        TraceEnsemble e = back.readTracesAt(new long[] {0, 1, 2}, 3, true, true);
        int inline = e.getHeaders().indexOf("Trace", "Inline");
        for (int t = 0; t < 3; t++) {
            assertEquals(1000 + t, e.getTrace(t).getHeader().getInt(inline));
            // Input values are (t + 1) * (i - 3) * 0.25 for i in 0..7, so the peak is at i = 7
            // with magnitude t + 1; for t = 0 the gain is 30000 and sample 0 (-0.75) becomes
            // -22500.
            float gain = 30000f / Math.abs(SegyTestData.sample(t, 7));
            for (int i = 0; i < 120; i++)
                assertEquals(i < 8 ? (short) (gain * SegyTestData.sample(t, i)) : 0, e.getTrace(t).getTraceData().get(i), 1e-6);
        }
    }

    @Test
    void killedTracesAreExcludedOnlyWhenAskedAndNothingIsWrittenBeforeTheHeaders() throws Exception {
        TraceEnsemble e = source();
        int killed = e.getHeaders().addEntry("Trace", "Killed", com.SoldeBex.Data.DataType.Bool);
        e.getTrace(1).getHeader().setBoolean(killed, true);

        // This writer never had writeHeaders called, so it has no open file and writeTraces
        // creates none.
        SegyWriter none = new SegyWriter();
        none.fileName = dir.resolve("none.sgy").toString();
        none.writeTraces(e, false);
        assertFalse(new File(none.fileName).exists());

        SegyWriter w = writer("killed.sgy", 8, 2, false);
        // The first pass writes all three traces; the second, with exclusion on, appends only
        // traces 0 and 2, giving 5 in all.
        w.writeTraces(e, false);
        w.excludeKilledTraces = true;
        w.writeTraces(e, false);
        SegyFile back = SegyTestData.open(w.fileName);
        assertEquals(5, back.getTraceCount());
        TraceEnsemble b = back.readTracesAt(new long[] {0, 1, 2, 3, 4}, 5, true, false);
        int code = b.getHeaders().indexOf("Trace", "TraceCode");
        int inline = b.getHeaders().indexOf("Trace", "Inline");
        int[] codes = {1, 2, 1, 1, 1};
        // In the first pass the killed trace is still written but carries TraceCode 2, while the
        // others carry 1.
        int[] inlines = {1000, 1001, 1002, 1000, 1002};
        for (int t = 0; t < 5; t++) {
            assertEquals(codes[t], b.getTrace(t).getHeader().getInt(code));
            assertEquals(inlines[t], b.getTrace(t).getHeader().getInt(inline));
        }
    }

    /** A write that fails, here because the output path has become a folder, is thrown to the caller. */
    @Test
    void aFailedTraceWriteIsThrown() throws Exception {
        SegyWriter w = writer("gone.sgy", 8, 2, false);
        File f = new File(w.fileName);
        // Replaces the open output file with a folder of the same name so the next trace write
        // fails.
        assertTrue(f.delete() && f.mkdir());
        TraceEnsemble e = source();
        assertThrows(Exception.class, () -> w.writeTraces(e, false));
    }
}
