package com.SoldeBex.dsp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WindowedFilterTest
{
    static float[] cosine(int n, double cycles, double shift)
    {
        float[] x = new float[n];
        for (int i = 0; i < n; i++) x[i] = (float) Math.cos(2 * Math.PI * cycles * (i - shift) / n);
        return x;
    }

    @Test
    void fractionalShiftOfBandLimitedTraceAndMaxResponse() throws Exception
    {
        // A periodic trace of 3 cycles in 32 samples, delayed by 0.5 sample, is the cosine at i - 0.5.
        WindowedFilter w = new WindowedFilter();
        float[] data = cosine(32, 3, 0);
        w.applyFilter(data, 0.5f);
        assertTrue(w.isReady());
        assertEquals(0.0f, data[0]);           // position -0.5 lies before the kernel
        float[] want = cosine(32, 3, 0.5);
        for (int i = 1; i < 32; i++) assertEquals(want[i], data[i], 1e-5, "sample " + i);

        // A constant trace gives a constant kernel of 128 ones; centred, the frame is all ones:
        // DC magnitude 128/sqrt(256) = 8, or 126/16 with the 2-sample ramps 1/3, 2/3 at each end.
        float[] ones = new float[32];
        java.util.Arrays.fill(ones, 1f);
        w.computeKernel(ones);
        assertEquals(8.0, w.computeMaxResponse(64, false), 1e-4);
        assertEquals(126.0 / 16, w.computeMaxResponse(64, true), 1e-4);
        assertEquals(4.0, w.computeMaxResponse(0, false), 1e-4);
    }

    @Test
    void shorterTraceAfterLongerOneGivesSameResultAsFreshInstance()
    {
        float[] spike = new float[40];
        spike[20] = 1;
        float[] fresh = spike.clone(), reused = spike.clone();
        new WindowedFilter().applyFilter(fresh, 0.5f);
        WindowedFilter w = new WindowedFilter();
        w.applyFilter(cosine(64, 5, 0), 0.5f);
        w.applyFilter(reused, 0.5f);
        assertArrayEquals(fresh, reused, 1e-6f);
    }

    @Test
    void shortTracesAreLeftAndOversamplingRoundsToPowerOfTwo()
    {
        WindowedFilter w = new WindowedFilter();
        float[] tiny = {1, 2, 3};
        w.applyFilter(tiny, 0.5f);
        assertFalse(w.isReady());
        assertArrayEquals(new float[] {1, 2, 3}, tiny);
        w.computeKernel(null);
        assertFalse(w.isReady());

        w.setOversampling(5);
        w.computeKernel(new float[32]);
        assertEquals(8 * 32, w.getKernel().length);
        assertEquals(32 * 8, w.getFrame().length);
    }
}
