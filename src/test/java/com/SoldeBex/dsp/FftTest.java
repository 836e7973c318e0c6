package com.SoldeBex.dsp;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ExceptionLog;
import org.junit.jupiter.api.Test;

class FftTest
{
    /** Direct DFT with the classes' convention: exp(+2 pi i j k / n) / sqrt(n). Returns {re, im}. */
    static double[][] dft(double[] re, double[] im)
    {
        int n = re.length;
        double[][] out = new double[2][n];
        for (int j = 0; j < n; j++)
            for (int k = 0; k < n; k++)
            {
                double a = 2 * Math.PI * j * k / n, c = Math.cos(a), s = Math.sin(a);
                out[0][j] += (re[k] * c - im[k] * s) / Math.sqrt(n);
                out[1][j] += (re[k] * s + im[k] * c) / Math.sqrt(n);
            }
        return out;
    }

    static float[] cosine(int n, int bin, double amp, double phase)
    {
        float[] x = new float[n];
        for (int i = 0; i < n; i++) x[i] = (float) (amp * Math.cos(2 * Math.PI * bin * i / n + phase));
        return x;
    }

    /** 0.1 cos at bins 1..16 except the given ones: magnitude 0.4 in each of those bins. */
    static float[] floor(int... skip)
    {
        float[] out = new float[64];
        outer:
        for (int b = 1; b <= 16; b++)
        {
            for (int k : skip) if (k == b) continue outer;
            float[] t = cosine(64, b, 0.1, b);
            for (int i = 0; i < 64; i++) out[i] += t[i];
        }
        return out;
    }

    @Test
    void spectraMatchDirectDftAndTraceOperationsGiveExpectedTraces() throws Exception
    {
        // Float: 12 samples padded to 16, spectrum against a direct DFT of the padded trace.
        double[] re = new double[16], im = new double[16];
        float[] x = new float[12];
        for (int i = 0; i < 12; i++) x[i] = (float) (re[i] = Math.sin(0.7 * i) + 0.1 * i);
        double[][] want = dft(re, im);
        Fft f = BufferCache.getBuffer(12);
        f.transformReal(x);
        for (int j = 0; j < 16; j++)
        {
            assertEquals(want[0][j], f.getReal()[j], 2e-6);
            assertEquals(want[1][j], f.getImag()[j], 2e-6);
            assertEquals(Math.hypot(want[0][j], want[1][j]), f.getMagnitude()[j], 2e-6);
        }
        assertEquals(Math.atan2(want[1][3], want[0][3]), f.getPhase()[3], 1e-5);
        float[] back = new float[12];
        f.inverseReal(back);
        assertArrayEquals(x, back, 1e-6f);

        // Double: complex input against the direct DFT, then back.
        SpectralTransform st = new SpectralTransform(16);
        double[] cr = new double[16], ci = new double[16];
        for (int i = 0; i < 16; i++) { cr[i] = Math.cos(0.3 * i * i); ci[i] = 0.5 - i / 16.0; }
        want = dft(cr, ci);
        st.setComplex(cr.clone(), ci.clone());
        for (int j = 0; j < 16; j++)
        {
            assertEquals(want[0][j], st.getReal()[j], 1e-6);
            assertEquals(want[1][j], st.getImag()[j], 1e-6);
        }
        double[] br = new double[16], bi = new double[16];
        st.getComplex(br, bi);
        assertArrayEquals(cr, br, 1e-12);
        assertArrayEquals(ci, bi, 1e-12);

        // Phase rotation by pi/2 turns cos into -sin; the envelope of a periodic cosine is 1.
        float[] c = cosine(64, 4, 1, 0), shifted = c.clone(), env = c.clone();
        f = new Fft(64);
        f.shiftPhase((float) (Math.PI / 2), shifted);
        assertArrayEquals(cosine(64, 4, 1, Math.PI / 2), shifted, 1e-5f);
        f.computeEnvelope(env);
        for (float v : env) assertEquals(1.0, v, 1e-5);
        double[] d = new double[64];
        for (int i = 0; i < 64; i++) d[i] = c[i];
        st.computeEnvelope(d);
        for (double v : d) assertEquals(1.0, v, 1e-6);

        // 10 cos at bin 5 over a floor in fifteen other bins: peak 40, average 46/32.
        float[] floor = floor(5);
        float[] sig = cosine(64, 5, 10, 0);
        for (int i = 0; i < 64; i++) sig[i] += floor[i];
        double[] sigD = new double[64];
        for (int i = 0; i < 64; i++) sigD[i] = sig[i];
        assertEquals(40 / (46.0 / 32), f.peakToAverage(sig), 1e-3);
        assertEquals(5, f.peakIndex);
        assertEquals(40 / (46.0 / 32), st.peakToAverageRatio(sigD), 1e-4);
        f.removeWeakComponents(sig, 10);
        assertArrayEquals(floor, sig, 1e-5f);
        st.suppressPeaks(sigD, 10);
        for (int i = 0; i < 64; i++) assertEquals(floor[i], sigD[i], 1e-6);
    }

    @Test
    void thresholdFloorShortInputsAndLengthChecks() throws Exception
    {
        // A bin-12 component of 0.5 (magnitude 2) gives peak/average 8.4 once bin 5 is gone: kept,
        // because a requested threshold of 4 acts as 10.
        float[] sig = cosine(64, 5, 10, 0), keep = cosine(64, 12, 0.5, 0), floor = floor(5, 12);
        for (int i = 0; i < 64; i++) { keep[i] += floor[i]; sig[i] += keep[i]; }
        Fft f = new Fft(64);
        f.removeWeakComponents(sig, 4);
        assertArrayEquals(keep, sig, 1e-5f);

        // Short or null input: untouched, ratio 1.
        float[] tiny = {1, 2, 3};
        f.shiftPhase(1, tiny);
        f.computeEnvelope(tiny);
        assertArrayEquals(new float[] {1, 2, 3}, tiny);
        assertEquals(1, f.peakToAverage(tiny));
        assertEquals(1, new SpectralTransform(16).peakToAverageRatio(null));

        // Inverse must match the last forward length; mismatched complex lengths throw.
        int before = ExceptionLog.getInstance().getTotalCount();
        f.transformReal(new float[20]);
        assertThrows(Exception.class, () -> f.inverseReal(new float[16]));
        assertThrows(Exception.class, () -> f.transform(new float[8], new float[9]));
        SpectralTransform st = new SpectralTransform(16);
        assertThrows(Exception.class, () -> st.copyRealOut(new double[16]));
        assertTrue(ExceptionLog.getInstance().getTotalCount() >= before + 3);

        // BufferCache: sizes round up to a power of two of at least 16 and are shared.
        assertSame(BufferCache.getBuffer(100), BufferCache.getBuffer(128));
        assertEquals(128, BufferCache.getBuffer(100).getSize());
        assertEquals(16, BufferCache.getBuffer(5).getSize());
    }
}
