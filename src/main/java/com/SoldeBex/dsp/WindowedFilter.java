/*
 * Builds an oversampled kernel from a sampled signal and resamples or measures it. computeKernel
 * transforms the input and spreads its low and high bins to the two ends of a spectrum
 * oversampling times longer, with zeros between, then inverse-transforms that into kernel.
 * applyFilter overwrites the signal with kernel values linearly interpolated at positions shifted
 * by a fractional amount. computeMaxResponse cuts a frame of kernel centred on an index,
 * optionally tapers it, zero-pads it, transforms it and returns the largest magnitude. configure
 * sizes frame, window and paddedFrame from fftSize*oversampling, so it has to run again after
 * oversampling changes.
 */
package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

public class WindowedFilter {
    protected boolean ready = false;
    protected float[] inputCopy = new float[10];
    protected float[] kernel = new float[10];
    /**
     * The transform objects start small and are replaced when a larger size is needed.
     */
    protected Fft inputSpectrum = new Fft(100);
    protected Fft kernelSpectrum = new Fft(100);
    protected Fft convolver = new Fft(10);

    protected int oversampling = 4;

    public float[] getConvolverOutput() { return convolver.getMagnitude(); }
    public float[] getKernel() { return kernel; }
    public boolean isReady() { return ready; }
    /**
     * Rounds oversampling up to a power of two no smaller than 2: 1 gives 2, 3 gives 4, 5 gives 8.
     */
    public void setOversampling(int oversampling) {
        this.oversampling = 2;
        while (this.oversampling < oversampling) {
            this.oversampling = this.oversampling * 2;
        }
        // frame and window lengths depend on oversampling, so the arrays are rebuilt with the
        // current settings.
        configure(fftSize, windowWidth, useWindow);
    }

    protected int fftSize = 32;
    protected int windowWidth = 2;
    protected boolean useWindow = true;
    protected float[] frame;
    protected float[] window;
    protected float[] paddedFrame;

    public float[] getPaddedFrame() { return paddedFrame; }
    public float[] getFrame() {
        return frame;
    }

    /**
     * The fields already hold oversampling 4 when configure runs here; setOversampling then
     * recomputes it and configures again.
     */
    public WindowedFilter() {
        configure(32, 2, true);
        setOversampling(4);
    }

    public void configure(int fftSize, int windowWidth, boolean useWindow) {
        try {
            this.fftSize = Math.max(fftSize, 8);
            this.windowWidth = Math.max(windowWidth, 0);
            this.windowWidth = Math.min(windowWidth, this.fftSize / 4);
            // The taper is used only when at least two ramp samples fit, with windowWidth capped
            // at a quarter of fftSize.
            this.useWindow = useWindow && (this.windowWidth >= 2);

            // Example: fftSize 32 with oversampling 4 gives frame and window lengths of 128.
            frame = new float[this.fftSize * this.oversampling];
            this.window = new float[this.fftSize * this.oversampling];
            for (int i = 0; i < this.window.length; i++) {
                this.window[i] = 1.0F;
            }

            // paddedFrame is the smallest power of two that is at least 256 and at least the frame
            // length: 128 gives 256, and 400 gives 512.
            int newLen = 256;
            while (newLen < frame.length) {
                newLen = newLen * 2;
            }
            paddedFrame = new float[newLen];

            // Without the taper the window stays all ones, so multiplying a frame by it changes
            // nothing.
            if (!this.useWindow) {
                return;
            }

            // Linear ramps mirrored at both ends: with width 2, window[0]=1/3 and window[1]=2/3,
            // the last two entries mirror them, and the interior stays 1.
            for (int i = 0; i < this.windowWidth; i++) {
                this.window[i] = (1 + i) / (float) (this.windowWidth + 1);
                this.window[this.window.length - i - 1] = this.window[i];
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    public float computeMaxResponse(int sample, boolean windowFrame) {
        try {
            // Starting half a frame before sample centres the frame on it. With a frame of 128 and
            // sample 10, kernelIndex starts at -54, so the first 54 entries are zero and frame[54]
            // is kernel[10]; indices past the kernel also give zero.
            int kernelIndex = sample - (frame.length / 2);
            for (int i = 0; i < frame.length; i++) {
                frame[i] = 0.0F;
                if ((kernelIndex >= 0) && (kernelIndex < kernel.length)) {
                    frame[i] = kernel[kernelIndex];
                }
                kernelIndex = kernelIndex + 1;
                if (windowFrame) {
                    frame[i] = frame[i] * window[i];
                }
            }
            for (int i = 0; i < frame.length; i++) {
                paddedFrame[i] = frame[i];
            }
            // The tail is cleared on every call because paddedFrame is reused between calls.
            for (int i = frame.length; i < paddedFrame.length; i++) {
                paddedFrame[i] = 0.0F;
            }

            // The transform object is replaced only when it is too small, never when it is larger.
            if (paddedFrame.length > convolver.getSize()) {
                convolver = new Fft(paddedFrame.length);
            }
            convolver.transformReal(paddedFrame);
            float[] magnitudes = convolver.getMagnitude();
            float maxMagnitude = 0.0F;
            for (int i = 0; i < magnitudes.length; i++) {
                maxMagnitude = Math.max(maxMagnitude, magnitudes[i]);
            }
            return maxMagnitude;
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            // On failure the response is reported as 0.
            return 0.0F;
        }
    }

    /**
     * Builds the kernel from data itself, then overwrites data in place. The input was copied into
     * inputCopy first, so the overwrite does not disturb the kernel. If computeKernel leaves ready
     * false (null data or fewer than 4 samples), data is left unchanged.
     */
    public void applyFilter(float[] data, float shiftValue) {
        try {
            computeKernel(data);
            if (!ready)
            {
                return;
            }

            for (int i = 0; i < data.length; i++) {
                // Example: with shiftValue 0.5 and oversampling 4, i=3 reads position 2.5, which
                // is kernel location 10.0.
                data[i] = interpolateKernel((float)i - shiftValue);
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    protected float interpolateKernel(float position) throws Exception {
        try {
            // Scaling by oversampling turns a sample position into a kernel index.
            float location = position * (float)oversampling;
            if (location < 0.0F) {
                return 0.0F;
            }

            int base = (int)location;
            // Locations from 0 up to but not including 1 return kernel[0] without interpolation,
            // and negative locations return 0.
            if (base <= 0) {
                return kernel[0];
            }

            int limit = base + 1;
            // Locations at or beyond the last pair return the final kernel value.
            if (limit >= kernel.length) {
                return kernel[kernel.length - 1];
            }

            // Example: location 10.25 gives 0.75*kernel[10] + 0.25*kernel[11].
            float frac = location - (float)base;
            return (1.0F - frac) * kernel[base] + frac * kernel[limit];
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    public void computeKernel(float[] input) {
        try {
            // ready is cleared first, so any early return or exception leaves it false.
            ready = false;
            if (null == input) {
                return;
            }
            if (input.length < 4) {
                return;
            }

            // Copy the input into the working buffer.
            if (inputCopy.length != input.length) {
                inputCopy = new float[input.length];
            }
            System.arraycopy(input, 0, inputCopy, 0, input.length);

            if (inputCopy.length > inputSpectrum.getSize()) {
                inputSpectrum = new Fft(inputCopy.length);
            }
            inputSpectrum.transformReal(inputCopy);

            int len = inputSpectrum.getSize();
            int overSize = oversampling * len;
            if (kernel.length != overSize) {
                kernel = new float[overSize];
            }

            if (overSize != kernelSpectrum.getSize()) {
                kernelSpectrum = new Fft(overSize);
            }
            kernelSpectrum.clear();

            // Bin halfLen is never copied; the zeroing loop leaves it 0 in the larger spectrum.
            int halfLen = len / 2;
            float[] kernelReal = kernelSpectrum.getReal();
            float[] kernelImag = kernelSpectrum.getImag();
            float[] inputReal = inputSpectrum.getReal();
            float[] inputImag = inputSpectrum.getImag();
            int index1 = overSize - 1;
            int index2 = len - 1;
            float scale = (float)Math.sqrt(oversampling);
            int i;

            // Zero the kernelSpectrum so we don't have to worry about Nyquist terms.
            for (i = 0; i < kernelReal.length; i++) {
                kernelReal[i] = 0.0F;
                kernelImag[i] = 0.0F;
            }

            // Copy the low and high frequency bins of inputSpectrum into kernelSpectrum, scaled.
            for (i = 0; i < halfLen; i++) {
                // Example: len 8 with oversampling 4 gives overSize 32 and halfLen 4. Bins 0..3 go
                // to 0..3, bins 7..4 go to 31..28, and each is multiplied by sqrt(4) = 2.
                kernelReal[i] = scale * inputReal[i];
                kernelImag[i] = scale * inputImag[i];
                kernelReal[index1 - i] = scale * inputReal[index2 - i];
                kernelImag[index1 - i] = scale * inputImag[index2 - i];
            }

            // Inverse FFT.
            kernelSpectrum.setMostRecentLength(kernel.length);
            kernelSpectrum.inverseReal(kernel);

            // ready is set only after the inverse transform has filled kernel.
            ready = true;
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }
}
