package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

// This class is designed for processing a sequence of real or complex values using the Fast Fourier Transform (FFT).
public class SpectralTransform {
    /**
     * -1 means no transformed data is held, so copyRealOut and getComplex throw for any length
     * until setReal or setComplex succeeds.
     */
    protected int mostRecentLength = -1;
    protected int capacity = 1024;
    protected double[] real;
    protected double[] imag;

    protected boolean polarValid = false;
    protected double[] phase;
    protected double[] magnitude;

    /**
     * Scratch copy used by computeEnvelope. It is reallocated whenever the signal length changes.
     */
    protected double[] savedInput = new double[10];
    protected int peakIndex;

    /**
     * The capacity is at least 16 and is rounded up by allocate, so 100 gives 128. Allocation
     * errors are reported, not thrown.
     */
    public SpectralTransform(int minimumCapacity) {
        try {
            allocate(Math.max(minimumCapacity, 16));
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    // Zero-out the arrays.
    public void reset() {
        try {
            for (int i = 0; i < capacity; i++) {
                real[i] = 0.0;
                imag[i] = 0.0;
                magnitude[i] = 0.0;
                phase[i] = 0.0;
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    public void printSpectrum() {
        try {
            for (int i = 0; i < capacity; i++) {
                // The tiny offset keeps the printed magnitude above zero even for an empty bin.
                double mag = Math.sqrt(1.0e-60 + real[i] * real[i] + imag[i] * imag[i]);
                String temp = String.format("%d     %f     %f     %f", i, real[i], imag[i], mag);
                System.out.println(temp);
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Rounds the capacity up to a power of two, starting from 4, as transform requires. For
     * example 100 gives 4, 8, 16, 32, 64, 128. The arrays are replaced, so arrays returned earlier
     * by getReal, getImag, getMagnitude or getPhase no longer track this object.
     */
    protected void allocate(int minimumCapacity) throws Exception {
        try {
            // Start off with an invalid length.
            mostRecentLength = -1;

            // Verify that the minimum is at least 4 samples.
            if (minimumCapacity < 4) {
                // Below 4 the current capacity and arrays are kept, but mostRecentLength has
                // already been set to -1.
                return;
            }

            // Start with the capacity at 4, and then double it until we meet or exceed minimumCapacity.
            capacity = 4;
            while (capacity < minimumCapacity) {
                capacity *= 2;
            }

            // Allocate the arrays.
            // The first two are for the initial transform.
            // The remaining arrays are for storing the phase and magnitude.
            real = new double[capacity];
            imag = new double[capacity];
            magnitude = new double[capacity];
            phase = new double[capacity];
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    // Convert from rectangular to polar coordinates.
    public void toPolar() {
        try {
            // Bins with zero length get magnitude 0 and phase 0.
            for (int i = 0; i < capacity; i++) {
                double a = real[i];
                double b = imag[i];
                double lengthSq = a * a + b * b;
                magnitude[i] = 0.0;
                phase[i] = 0.0;
                if (lengthSq > 0.0) {
                    magnitude[i] = Math.sqrt(lengthSq);
                    phase[i] = Math.atan2(b, a);  // The range of this method is from -pi to pi.
                }
            }

            // Remember that the polar arrays are valid.
            polarValid = true;
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    // Convert from polar to rectangular coordinates.
    public void toRectangular() {
        try {
            // This leaves polarValid unchanged, so the polar arrays still count as current.
            for (int i = 0; i < capacity; i++) {
                real[i] = magnitude[i] * Math.cos(phase[i]);
                imag[i] = magnitude[i] * Math.sin(phase[i]);
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    public double[] getImag() {
        return imag;
    }

    public double[] getReal() {
        return real;
    }

    /**
     * The internal array is returned and computed only when needed. Loading new data or
     * transforming back clears polarValid.
     */
    public double[] getMagnitude() {
        if (!polarValid) {
            toPolar();
        }
        return magnitude;
    }

    public double[] getPhase() {
        if (!polarValid) {
            toPolar();
        }
        return phase;
    }

    public void suppressPeaks(double[] signal, double maxPeakToAverageRatio) throws Exception {
        try {
            // Ratios below 10 are raised to 10, so at most mild peaks are kept.
            maxPeakToAverageRatio = Math.max(maxPeakToAverageRatio, 10.0);

            if (null == signal) {
                return;
            }
            if (signal.length < 4) {
                return;
            }

            // Calculate the spectrum.
            setReal(signal);
            toPolar();

            double sumMagnitude = 0.0;
            double maxMagnitude = 0.0;
            // This equals the capacity / 2, so only the non-negative frequency bins of the
            // zero-padded spectrum are searched.
            int halfLength = magnitude.length / 2;
            for (int i = 0; i < halfLength; i++) {
                double mag = magnitude[i];
                sumMagnitude += mag;
                if (mag > maxMagnitude) {
                    maxMagnitude = mag;
                    peakIndex = i;
                }
            }

            // For an all-zero spectrum this is 0/0, but the loop below stops because sumMagnitude
            // is not positive.
            double avgMagnitude = sumMagnitude / halfLength;
            double peakToAvg = maxMagnitude / avgMagnitude;
            while (sumMagnitude > 0.0 && peakToAvg > maxPeakToAverageRatio) {
                // We are going to eliminate the value from the maximum bin and its conjugate.
                imag[peakIndex] = 0.0;
                real[peakIndex] = 0.0;
                magnitude[peakIndex] = 0.0;
                if ((peakIndex > 0) || (peakIndex < halfLength)) {
                    int conjugateIndex = imag.length - peakIndex;
                    // For bin 0 the conjugate index equals the length, so only bin 0 itself is
                    // cleared.
                    if ((conjugateIndex >= 0) && (conjugateIndex < imag.length)) {
                        imag[conjugateIndex] = 0.0;
                        real[conjugateIndex] = 0.0;
                        magnitude[conjugateIndex] = 0.0;
                    }
                }

                // Find the new maximum bin.
                sumMagnitude = sumMagnitude - maxMagnitude;
                avgMagnitude = sumMagnitude / halfLength;
                maxMagnitude = 0.0;
                for (int i = 0; i < halfLength; i++) {
                    double mag = magnitude[i];
                    if (mag > maxMagnitude) {
                        maxMagnitude = mag;
                        peakIndex = i;
                    }
                }
                peakToAvg = maxMagnitude / avgMagnitude;
            }

            // Copy the results to the output signal.
            copyRealOut(signal);
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns 1.0 for null or short input. peakIndex is left at the strongest bin, and the
     * earliest bin wins a tie.
     */
    public double peakToAverageRatio(double[] signal) throws Exception {
        try {
            peakIndex = 0;
            if (null == signal) {
                return 1.0;
            }
            if (signal.length < 4) {
                return 1.0;
            }

            // Compute the magnitude spectrum.
            setReal(signal);
            toPolar();

            // Find the maximum-magnitude bin, ignoring the negative-frequency bins.
            double sumMagnitude = 0.0;
            double maxMagnitude = 0.0;
            int halfLength = magnitude.length / 2;
            for (int i = 0; i < halfLength; i++) {
                double mag = magnitude[i];
                sumMagnitude += mag;
                if (maxMagnitude < mag) {
                    peakIndex = i;
                    maxMagnitude = mag;
                }
            }
            double avgMagnitude = sumMagnitude / halfLength;
            // The 1e-20 prevents division by zero, so an all-zero signal returns 0.
            return maxMagnitude / (avgMagnitude + 1.0e-20);
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * im must be non-null and as long as re. Input shorter than 4 samples returns quietly with
     * mostRecentLength at -1.
     */
    public void setComplex(double[] re, double[] im) throws Exception {
        try {
            // Start off by declaring the data invalid.
            polarValid = false;
            mostRecentLength = -1;

            if (null == re) {
                return;
            }
            if (re.length < 4) {
                return;
            }
            if (re.length != im.length) {
                throw new Exception("Lengths must be the same");
            }

            // Is the data so large that we have to reallocate the arrays or maybe resize them?
            if ((re.length > capacity) || (re.length <= (capacity / 2))) {
                allocate(re.length);
            }

            // Copy in the arrays.
            int i;
            for (i = 0; i < re.length; i++) {
                real[i] = re[i];
                imag[i] = im[i];
            }

            // Fill the rest of the arrays with zeros.
            for (i = re.length; i < capacity; i++) {
                real[i] = 0.0;
                imag[i] = 0.0;
            }

            // Transform to the frequency domain.
            transform(+1);

            // Remember what the most recent length was.
            mostRecentLength = re.length;
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    public void setReal(double[] re) throws Exception {
        try {
            // Start off by declaring the data invalid.
            polarValid = false;
            mostRecentLength = -1;

            if (null == re) {
                return;
            }
            if (re.length < 4) {
                return;
            }

            // Is the data so large that we have to reallocate the array or maybe resize it?
            if ((re.length > capacity) || (re.length <= (capacity / 2))) {
                allocate(re.length);
            }

            // Copy in the array, zeroing the imaginary part.
            int i;
            for (i = 0; i < re.length; i++) {
                real[i] = re[i];
                imag[i] = 0.0;
            }

            // Fill the rest of the array with zeros.
            for (i = re.length; i < capacity; i++) {
                real[i] = 0.0;
                imag[i] = 0.0;
            }

            // Transform to the frequency domain.
            transform(+1);

            // Remember that this is the most recent length.
            mostRecentLength = re.length;
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * re and im must both hold mostRecentLength values. The internal arrays are inverted in place,
     * so a second call inverts again.
     */
    public void getComplex(double[] re, double[] im) throws Exception {
        try {
            // Start off by declaring the data invalid.
            polarValid = false;

            // Sanity check.
            if (re.length != mostRecentLength) {
                throw new Exception("re.length != m_mostRecentLength");
            }

            // Transform back to the time domain.
            transform(-1);

            // Copy out the arrays.
            int i;
            for (i = 0; i < re.length; i++) {
                re[i] = real[i];
                im[i] = imag[i];
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Lets a caller set the length that the copy-out checks compare against.
     */
    public void setMostRecentLength(int n) {
        mostRecentLength = n;
    }

    public void copyRealOut(double[] re) throws Exception {
        try {
            // Start off by declaring the data invalid.
            polarValid = false;

            // The internal data is inverted in place, so it is time-domain afterwards.
            if (re.length != mostRecentLength) {
                throw new Exception("re.length != m_mostRecentLength");
            }

            // Transform back to the time domain.
            transform(-1);

            // Copy out the array.
            int i;
            for (i = 0; i < re.length; i++) {
                re[i] = real[i];
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    // s : +1 forward transform, time to frequency.
    // s : -1 inverse transform, frequency to time.
    protected void transform(int s) {
        // s=+1 runs forward and s=-1 runs inverse. Each direction scales by 1/sqrt(n), so a
        // forward pass followed by an inverse pass returns the input. For n=1024 the scale is
        // 1/32.
        try {
            int n = capacity;
            double scale = (double) Math.sqrt(1.0F / n);
            int j = 0;
            int i;
            for (i = 0; i < n; i++) {
                // Each pair is swapped once and each element is scaled exactly once, including
                // when j equals i.
                if (j >= i) {
                    double tr = real[j] * scale;
                    double ti = imag[j] * scale;
                    real[j] = real[i] * scale;
                    imag[j] = imag[i] * scale;
                    real[i] = tr;
                    imag[i] = ti;
                }
                // Advances j as a bit-reversed counter.
                int m = n >> 1;
                while (m >= 1 && j >= m) {
                    j -= m;
                    m >>= 1;
                }
                j += m;
            }
            int mmax = 1;
            int istep = 2 * mmax;
            while (mmax < n) {
                // Pi at double precision.
                double theta = s * Math.PI / mmax;
                int m;
                for (m = 0; m < mmax; m++) {
                    double ph1 = m * theta;
                    double wr = Math.cos(ph1);
                    double wi = Math.sin(ph1);
                    for (i = m; i < n; i += istep) {
                        int j1 = i + mmax;
                        double tr = wr * real[j1] - wi * imag[j1];
                        double ti = wr * imag[j1] + wi * real[j1];
                        real[j1] = real[i] - tr;
                        imag[j1] = imag[i] - ti;
                        real[i] = real[i] + tr;
                        imag[i] = imag[i] + ti;
                    }
                }
                int oldIstep = istep;
                mmax = istep;
                istep = 2 * mmax;
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    /**
     * The positive bins are multiplied by exp(-i*ph) and the negative bins by exp(+i*ph). This
     * keeps the conjugate symmetry, so the output stays real. Errors are reported, not thrown.
     */
    public void rotatePhase(double ph, double[] signal) {
        try {
            if (null == signal) {
                return;
            }
            if (signal.length < 4) {
                return;
            }

            double cc = Math.cos(ph);
            double ss = Math.sin(ph);

            // Copy the input signal to the real part of this object.
            setReal(signal);

            // Rotate by ph in phase space.
            // We skip the zero-frequency bin and the Nyquist-frequency bins.
            int i;
            // The Nyquist index is computed from the padded capacity, not from the signal length.
            int nyquist = capacity / 2;
            for (i = 1; i < nyquist; i++) {
                double a = real[i];
                double b = imag[i];
                real[i] = cc * a + ss * b;
                imag[i] = cc * b - ss * a;
            }
            for (i = nyquist + 1; i < capacity; i++) {
                double a = real[i];
                double b = imag[i];
                real[i] = cc * a - ss * b;
                imag[i] = cc * b + ss * a;
            }

            // Copy the result from this object to the output.
            copyRealOut(signal);
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }

    /**
     * A pi/2 rotation gives the quadrature signal, and the envelope is sqrt(x^2 + q^2) per sample.
     */
    public void computeEnvelope(double[] signal) {
        try {
            double ph = Math.PI / 2.0;

            if (null == signal) {
                return;
            }
            if (signal.length < 4) {
                return;
            }

            if (savedInput.length != signal.length) {
                savedInput = new double[signal.length];
            }

            // rotatePhase overwrites signal, so the original must be saved first.
            System.arraycopy(signal, 0, savedInput, 0, signal.length);
            rotatePhase(ph, signal);
            for (int i = 0; i < signal.length; i++) {
                signal[i] = Math.sqrt((signal[i] * signal[i]) + (savedInput[i] * savedInput[i]));
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }
}
