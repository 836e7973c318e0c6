/*
 * Checks Fft2D against a direct 2D DFT, and then through a round trip of forward transform, mask
 * and inverse. Fft2D holds a grid of columns zero-padded to a larger size (16 x 16 for 12 x 10
 * here). Columns are loaded with setColumn, transformed by forward2D, optionally filtered by
 * applyCutoffMask, and read back with getColumn after inverse2D. Calling inverse2D without a prior
 * forward2D is reported to ExceptionLog and thrown.
 */
package com.SoldeBex.dsp;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ExceptionLog;
import org.junit.jupiter.api.Test;

class Fft2DTest
{
    @Test
    void sectionSpectrumMatchesDirectDftAndEllipticalCutoffKeepsOnlyLowWavenumbers() throws Exception
    {
        // 12 samples x 10 traces, padded to 16 x 16.
        Fft2D g = new Fft2D();
        g.allocate(12, 10);
        // A 16 x 16 copy, zero outside the 12 x 10 data, is the input for the direct DFT.
        double[][] x = new double[16][16];
        for (int c = 0; c < 10; c++)
        {
            double[] col = new double[12];
            for (int r = 0; r < 12; r++) col[r] = x[r][c] = Math.cos(0.4 * r * c) + 0.1 * r;
            g.setColumn(c, col);
        }
        g.forward2D();
        for (int j = 0; j < 16; j++)
            for (int i = 0; i < 16; i++)
            {
                double re = 0, im = 0;
                for (int r = 0; r < 16; r++)
                    for (int c = 0; c < 16; c++)
                    {
                        // The reference uses a positive exponent and scales by 1/16 = 1/sqrt(16 *
                        // 16); j is the sample wavenumber and i the trace wavenumber, matching
                        // getPaddedReal()[j][i].
                        double a = 2 * Math.PI * (j * r + i * c) / 16.0;
                        re += x[r][c] * Math.cos(a) / 16;
                        im += x[r][c] * Math.sin(a) / 16;
                    }
                assertEquals(re, g.getPaddedReal()[j][i], 1e-5);
                assertEquals(im, g.getPaddedImag()[j][i], 1e-5);
            }

        // Plane waves of wavenumber (1,1) and (6,6) of 16: cut-off 0.5 keeps only the first.
        g.allocate(16, 16);
        for (int c = 0; c < 16; c++)
        {
            float[] col = new float[16];
            for (int r = 0; r < 16; r++)
                col[r] = (float) (Math.cos(2 * Math.PI * (r + c) / 16) + Math.cos(2 * Math.PI * 6 * (r + c) / 16));
            g.setColumn(c, col);
        }
        g.forward2D();
        g.toPolar();
        // A unit cosine over 256 points puts 256 / 2 = 128 into each of its two bins, and 128 / 16
        // = 8, so both waves peak at 8.
        assertEquals(8.0, g.getMaxMagnitude(), 1e-5);
        // toPolar ran before the mask, and the inverse still gives back the kept (1,1) wave.
        g.applyCutoffMask(0.5, 0.5);
        g.inverse2D();
        float[] out = new float[16];
        for (int c = 0; c < 16; c++)
        {
            g.getColumn(c, out);
            for (int r = 0; r < 16; r++) assertEquals(Math.cos(2 * Math.PI * (r + c) / 16), out[r], 1e-5);
        }

        // Wavenumber (6,0) lies on column 0 of the spectrum, outside the ellipse: only the mean is left.
        for (int c = 0; c < 16; c++)
        {
            // All columns are the same, so all the energy sits at trace wavenumber 0.
            for (int r = 0; r < 16; r++) out[r] = (float) (1 + Math.cos(2 * Math.PI * 6 * r / 16));
            g.setColumn(c, out);
        }
        g.forward2D();
        g.applyCutoffMask(0.5, 0.5);
        g.inverse2D();
        for (int c = 0; c < 16; c++)
        {
            g.getColumn(c, out);
            // Once the (6,0) wave is masked out, only the mean of 1 remains.
            for (int r = 0; r < 16; r++) assertEquals(1, out[r], 1e-5);
        }
    }

    @Test
    void shortColumnsZeroFillAndInverseNeedsForward() throws Exception
    {
        Fft2D g = new Fft2D();
        g.allocate(16, 16);
        g.setColumn(3, new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        // The shorter column overwrites the start of the earlier one and zero-fills the rest.
        g.setColumn(3, new double[] {5, 5});
        double[] out = new double[16];
        g.getColumn(3, out);
        assertArrayEquals(new double[] {5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, out);

        // inverse2D before any forward2D: reported and thrown, grid left as it was.
        int before = ExceptionLog.getInstance().getTotalCount();
        assertThrows(Exception.class, g::inverse2D);
        assertTrue(ExceptionLog.getInstance().getTotalCount() > before);
        g.getColumn(3, out);
        // The failed call left column 3 as it was.
        assertEquals(5, out[1]);
    }
}
