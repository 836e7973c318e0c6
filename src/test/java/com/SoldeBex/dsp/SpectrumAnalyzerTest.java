/*
 * Drives SpectrumAnalyzer through setInput, resample and transform. First it uses a 25 Hz sine,
 * checking the resampled values and one frame's magnitude spectrum against a direct 64-sample DFT
 * evaluated on a 512-bin grid. Then it checks the call-order and stride rules: calls made out of
 * order throw, and the exception log grows by at least the number of failures.
 */
package com.SoldeBex.dsp;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ExceptionLog;
import org.junit.jupiter.api.Test;

class SpectrumAnalyzerTest
{
    @Test
    void shortWindowSpectrumOfSinePeaksAtItsFrequency() throws Exception
    {
        // 25 Hz sine, 200 samples at 4 ms; stride 4 resamples to 1 ms; 64 ms window in 512 bins.
        float[] s = new float[200];
        for (int i = 0; i < 200; i++) s[i] = (float) Math.sin(2 * Math.PI * 25 * i * 0.004);
        SpectrumAnalyzer a = new SpectrumAnalyzer();
        a.setInput(s, 0, 4);
        a.resample();
        assertEquals(1.0f, a.getOutputWidth());
        assertEquals(4 * 256, a.getOutputSamples().length);
        // Output sample 401 at 1 ms is t = 0.401 s; the 1e-2 tolerance allows for interpolation
        // error.
        assertEquals(Math.sin(2 * Math.PI * 25 * 0.401), a.getOutputSamples()[401], 1e-2);
        a.transform(64, 8, false);
        // 1000 Hz sampling over 512 bins gives 1.953 Hz per bin.
        assertEquals(1000.0 / 512, a.getFrequencyResolution(), 1e-4);

        // Frame of input sample 100 covers 368..431 ms; direct DFT of the sine there.
        float[] mag = a.getMagnitude()[100];
        int peak = 0;
        // Only the first 256 bins are searched, the positive-frequency half.
        for (int f = 0; f < 256; f++) if (mag[f] > mag[peak]) peak = f;
        // 25 Hz / 1.953 Hz = 12.8, so the nearest bin is 13, and 13 × 1.953 = 25.39 Hz.
        assertEquals(13, peak);
        assertEquals(25.39, peak * a.getFrequencyResolution(), 0.01);
        for (int f : new int[] {5, 13, 20})
        {
            double re = 0, im = 0;
            // Summing 64 samples at 512-grid frequencies equals the DFT of the frame zero-padded
            // to 512.
            for (int k = 0; k < 64; k++)
            {
                double v = Math.sin(2 * Math.PI * 25 * (368 + k) / 1000.0), ang = 2 * Math.PI * f * k / 512;
                re += v * Math.cos(ang);
                im += v * Math.sin(ang);
            }
            // Dividing by sqrt(512) matches the unitary scaling; bins 5 and 20 check leakage away
            // from the peak, within 2% of the peak height.
            assertEquals(Math.hypot(re, im) / Math.sqrt(512), mag[f], 0.02 * mag[peak], "bin " + f);
        }
    }

    @Test
    void orderOfCallsShortInputAndStrideRules() throws Exception
    {
        SpectrumAnalyzer a = new SpectrumAnalyzer();
        // A snapshot of the log count, because the failing calls below are expected to log as well
        // as throw.
        int before = ExceptionLog.getInstance().getTotalCount();
        // Nine samples count as too short, so the input is flagged invalid and resample refuses
        // it.
        a.setInput(new float[9], 0, 4);
        assertFalse(a.getInputValid());
        assertThrows(Exception.class, a::resample);
        a.setInput(new float[20], 0, 4);
        // Calling transform before resample throws.
        assertThrows(Exception.class, () -> a.transform(32, 8, true));
        a.resample();
        a.setStride(5);
        // The expected values show 5 rounded up to 8, 20 limited to 16 and 1 raised to 4.
        assertEquals(8, a.getStride());
        assertThrows(Exception.class, () -> a.transform(32, 8, true));   // stride change needs a new resample
        assertTrue(ExceptionLog.getInstance().getTotalCount() >= before + 3);
        a.setStride(20);
        assertEquals(16, a.getStride());
        a.setStride(1);
        assertEquals(4, a.getStride());
    }
}
