/*
 * Checks the in-place N-dimensional FFT against a brute-force 2-D DFT on a 4×32 complex grid. The
 * double transform is compared with the direct sum and then inverted to recover the input. The
 * float overload is compared with the same numbers at a looser tolerance. Finally, the library's
 * self-test is run with stdout captured, and the maximum error it prints is parsed and bounded.
 */
package com.SoldeBex.dsp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class FftNDTest
{
    /** Unscaled direct 2-D DFT, exp(+2 pi i (j k / rows + l m / cols)), interleaved re/im. */
    static double[] dft2(double[] d, int rows, int cols)
    {
        // The sums accumulate with +=, so the output must start at zero; element (j, l) sits at
        // 2*(j*cols+l) for re and +1 for im.
        double[] out = new double[d.length];
        for (int j = 0; j < rows; j++)
            for (int l = 0; l < cols; l++)
                for (int k = 0; k < rows; k++)
                    for (int m = 0; m < cols; m++)
                    {
                        // The double casts stop integer division: j=1, k=3, rows=4 gives 0.75, not
                        // 0.
                        double a = 2 * Math.PI * ((double) j * k / rows + (double) l * m / cols);
                        double re = d[2 * (k * cols + m)], im = d[2 * (k * cols + m) + 1];
                        // Multiplies the input (re + i im) by (cos a + i sin a).
                        out[2 * (j * cols + l)] += re * Math.cos(a) - im * Math.sin(a);
                        out[2 * (j * cols + l) + 1] += re * Math.sin(a) + im * Math.cos(a);
                    }
        return out;
    }

    @Test
    void fftInPlaceMatchesDirectDftToDoubleAccuracyAndSelfTestRoundTrips() throws Exception
    {
        int[] dims = {4, 32};
        // 4×32 = 128 complex points, interleaved as 256 doubles.
        double[] d = new double[2 * 128];
        float[] f = new float[d.length];
        // The offset 0.2 keeps the DC bin nonzero, and the float copy starts from identical
        // values.
        for (int i = 0; i < d.length; i++) f[i] = (float) (d[i] = Math.sin(0.37 * i * i) + 0.2);
        double[] want = dft2(d, 4, 32);
        // The transform overwrites d, so the input is kept for the round-trip check.
        double[] orig = d.clone();

        // Double transform: double accuracy (float twiddles left ~1e-6 here).
        FftND.fftInPlace(d, dims, 2, 1);
        assertArrayEquals(want, d, 1e-11);
        FftND.fftInPlace(d, dims, 2, -1);
        // The forward result matches the unscaled sum, so recovering the input means the -1 call
        // applies the 1/128 normalisation.
        assertArrayEquals(orig, d, 1e-13);

        // Float overload: same numbers at float accuracy.
        FftND.fftInPlace(f, dims, 2, 1);
        for (int i = 0; i < f.length; i++) assertEquals(want[i], f[i], 2e-4);

        // selfTest prints to System.out; the finally restores stdout even if selfTest throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try { FftND.selfTest(); } finally { System.setOut(old); }
        String out = buf.toString();
        // "Maximum error = " is 16 characters, so the rest of the output must be exactly the
        // number.
        double maxError = Double.parseDouble(out.substring(out.indexOf("Maximum error = ") + 16).trim());
        assertTrue(maxError < 1e-9, out);
    }
}
