package com.SoldeBex.Data.trace;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

class SplineInterpolatorTest {

    /** The spline passes through its samples, is exact on a line, and is 0 outside. */
    @Test
    void resamplesThroughTheSamplesAndExactlyOnALine() throws Exception {
        SplineInterpolator s = new SplineInterpolator();
        float[] line = {1, 3, 5, 7, 9, 11};
        s.setData(line, 10f, 2f);
        float[] out = new float[5];
        s.evaluateRange(out, 11f, 2f);
        assertArrayEquals(new float[] {2, 4, 6, 8, 10}, out, 1e-5f);
        assertEquals(0f, s.evaluate(9.9f));
        assertEquals(0f, s.evaluate(20f));

        float[] wave = {0, 1, 0, -1, 0, 1, 0, -1};
        EnsembleTrace tr = new EnsembleTrace(5);
        tr.getTraceData().setSamples(wave, wave.length);
        tr.getTraceData().setStartTime(0f);
        tr.getTraceData().setSampleInterval(4f);
        s.load(tr);
        for (int i = 0; i < 7; i++) assertEquals(wave[i], s.evaluate(4f * i), 1e-6);
        // half way along interior segment 2 (samples 1,0,-1,0): quad 0, cubic (0-1+3)/6 = 1/3,
        // linear -1-1/3, so 0.5*(-4/3) + 0.125/3 = -0.625
        assertEquals(-0.625f, s.evaluate(10f), 1e-6);
        // the spline ends at the last valid sample: the last segment is the line 0 to -1, past it 0
        assertEquals(-0.75f, s.evaluate(27f), 1e-6);
        assertEquals(0f, s.evaluate(30f));
        tr.getTraceData().setSamples(new float[] {1, 2, 3}, 3);
        s.load(tr);
        assertTrue(s.isValid());

        // fewer than 4 samples leave it invalid: 0 everywhere
        s.setData(new float[] {1, 2, 3}, 0f, 4f);
        assertEquals(0f, s.evaluate(4f));
        s.evaluateRange(out, 0f, 1f);
        assertArrayEquals(new float[5], out);
    }
}
