package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SignalSmootherTest
{
    @Test
    void balancingNormalisingAndFlatnessGiveHandWorkedTraces()
    {
        SignalSmoother s = new SignalSmoother();
        assertEquals(0.75f, s.computeFlatnessRatio(new float[] {1, 1, 1, 1, 2}, 3), 1e-7f);   // sums 3, 3, 4

        float[] x = {2, 2, -2, 2};
        s.normalize(x);
        assertArrayEquals(new float[] {1, 1, -1, 1}, x, 1e-6f);

        // Window 4 (half 2): sample j sums |x| over j-1..j+2; s = sum/max; fraction 0.5 gives gain
        // 3 - 2s above 0.5.  Sums 3,4,4,4,4,4,3,2 -> s .75,1,...,1,.75,.5 -> gains 1.5,1,..,1,1.5,2.
        x = new float[] {1, 1, 1, 1, 1, 1, 1, 1};
        s.smoothWeighted(x, 0.5, 4);
        assertArrayEquals(new float[] {1.5f, 1, 1, 1, 1, 1, 1.5f, 2}, x, 1e-6f);

        // Step 1 -> 3, fraction 1: weights 2+|x| smoothed twice by 1/4,1/2,1/4 give
        // 3,3,3,3,3.125,3.625,4.375,4.875,5,...; factor = sum of the 3 after k over the 3 before.
        float[] step = {1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3};
        float[] want = {0, 0, 0, 11.125f / 9, 12.875f / 9, 14.25f / 9.125f, 14.875f / 9.75f, 0, 0, 0, 0, 0};
        x = step.clone();
        s.applyAdaptiveFilter(x, 1, 3, false, false);
        assertArrayEquals(want, x, 1e-6f);
        x = step.clone();
        s.applyAdaptiveFilter(x, 1, 3, true, false);
        want[6] *= 3;
        assertArrayEquals(want, x, 1e-6f);

        // Window 3: Bottom sums x[k-2..k] (1,2,3,3,6,6,6,3), Center and local mean sum x[k..k+1]
        // (2,2,2,5,5,2,2,1); each kept sample is scaled by the largest sum over its own sum.
        float[] spike = {1, 1, 1, 1, 4, 1, 1, 1};
        x = spike.clone();
        s.applyAlignedFilter(x, 20, 3, SignalSmoother.Alignment.Bottom);
        assertArrayEquals(new float[] {0, 3, 2, 2, 4, 1, 1, 2}, x, 1e-6f);
        x = spike.clone();
        s.applyCenteredFilter(x, 30, 3);
        assertArrayEquals(new float[] {2.5f, 2.5f, 2.5f, 1, 4, 2.5f, 2.5f, 0}, x, 1e-6f);
        x = spike.clone();
        s.normalizeLocalMean(x, 3);
        assertArrayEquals(new float[] {2.5f, 2.5f, 2.5f, 1, 4, 2.5f, 2.5f, 5}, x, 1e-6f);
    }

    @Test
    void shortSilentAndNullTracesAreLeftAlone()
    {
        SignalSmoother s = new SignalSmoother();
        assertEquals(0, s.computeFlatnessRatio(new float[] {1, 2, 3}, 3));
        assertEquals(0, s.computeFlatnessRatio(null, 3));
        assertEquals(0.75f, s.computeFlatnessRatio(new float[] {1, 1, 1, 1, 2}, 1), 1e-7f);  // width at least 3
        float[] x = {3, 4, 5};
        s.normalize(x);
        s.smoothWeighted(x, 0.5, 3);
        s.applyAdaptiveFilter(x, 1, 3, true, true);
        assertArrayEquals(new float[] {3, 4, 5}, x);
        float[] zero = new float[10];
        s.normalize(zero);
        s.smoothWeighted(zero, 0.5, 3);
        s.applyCenteredFilter(zero, 0, 3);
        assertArrayEquals(new float[10], zero);
        s.normalize(null);
        s.applyAlignedFilter(null, 20, 3, SignalSmoother.Alignment.Bottom);
    }
}
