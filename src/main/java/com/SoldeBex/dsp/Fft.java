package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

/**
 * Radix-2 in-place FFT over float buffers. Inputs are zero-padded to size, which is the smallest
 * power of two (at least 4) that holds the most recent input.
 */
public class Fft
{
    protected int mostRecentLength = -1;// Contains the data length of the most recently processed data. Invalid if a change has been made since then
    protected int size = 1024;  // The size of the real/imaginary/etc. buffers
    protected float[] real;// The real component of the frequency domain signal
    protected float[] imag;// The imaginary component of the frequency domain signal
    protected boolean polarReady = false;// True when the phase/magnitude are in the polar arrays
    protected float[] phase;// Contains the phase in radians of the frequency components
    protected float[] magnitude;// Contains the magnitude of the frequency components
    protected float[] scratch = new float[10];// A scratch buffer used when computeEnvelope() operates
    protected int peakIndex;// The index of the peak in the spectral domain. Set by removeWeakComponents and peakToAverage
    
    // Constructor
    public Fft(int length)
    {
        try{
            // Lengths below 16 still get 16 slots here. For example, Fft(5) gives size 16 and
            // Fft(1000) gives size 1024.
            allocate(Math.max(length, 16));
        } catch(Exception e){
            // The constructor never throws, because a failure is only reported.
            ExceptionLog.report(e);
        }
    }
    
    // Set all data to zero so this object won't alter subsequent FFTs
    public void clear()
    {
        try{
            for (int i=0; i<size; i++)
            {
                real[i] = 0;
                imag[i] = 0;
                magnitude[i] = 0;
                phase[i] = 0;
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    /**
     * Prints every bin up to size, including the zero-padded tail, as index, real, imaginary and
     * magnitude.
     */
    public void print()
    {
        try{
            for (int i=0; i<size; i++)
            {
                float mag = (float)Math.sqrt(1e-60 + real[i]*real[i] + imag[i]*imag[i]);
                String line = String.format("%d     %f     %f     %f", i, real[i], imag[i], mag);
                System.out.println(line);
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    public int getSize() {return (size);} // The maximum length of the transformed signal
    protected void allocate(int length) throws Exception// Sets the size of the buffers and allocates them
    {
        try{
            // Any earlier forward transform no longer matches the buffers, so inverse() must fail
            // until a new one runs.
            mostRecentLength = -1;

            // Below 4 the size and buffers are left as they were.
            if (length < 4) return;

            // Rounds up to a power of two, so 5 gives 8, 1000 gives 1024 and 1024 stays 1024.
            // Arrays handed out earlier by the getters no longer track this object.
            size = 4;
            while (size < length) size *= 2;
            real = new float[size];
            imag = new float[size];
            magnitude = new float[size];
            phase = new float[size];
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    // Convert rectangular form to polar form
    public void toPolar()
    {
        try{
            for (int i=0; i<size; i++)
            {
                float re = real[i];
                float im = imag[i];
                float power = re*re + im*im;
                magnitude[i] = 0;
                phase[i] = 0;
                // Zero bins get phase 0 explicitly, because atan2 of signed zeros can return plus
                // or minus pi.
                if (power > 0)
                {
                    magnitude[i] = (float)Math.sqrt(power);
                    phase[i] = (float)Math.atan2(im, re);
                }
            }
            // Only the transform and inverse methods clear this flag. Edits made through
            // getReal()/getImag() arrays or the setters leave the polar arrays stale.
            polarReady = true;
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    // Convert polar form to rectangular form
    public void toRectangular()
    {
        try{
            for (int i=0; i<size; i++)
            {
                real[i] = magnitude[i]*(float)Math.cos(phase[i]);
                imag[i] = magnitude[i]*(float)Math.sin(phase[i]);
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    // Getters, and setters
    public float[] getImag()
    {
        return imag;
    }

    public float[] getReal()
    {
        return real;
    }

    public void setImag(float[] imag)
    {
        // fftCore indexes up to size, so a replacement array needs at least size elements.
        this.imag = imag;
    }

    public void setReal(float[] real)
    {
        this.real = real;
    }
    
    // Compute the magnitude spectrum, using lazy evaluation
    public float[] getMagnitude()
    {
        if (!polarReady) toPolar();
        return magnitude;
    }

    // Compute the phase spectrum, using lazy evaluation
    public float[] getPhase()
    {
        if (!polarReady) toPolar();
        return phase;
    }
    
    // Remove the strongest components while the peak exceeds threshold times the average level
    public void removeWeakComponents(float[] signal, float threshold) throws Exception
    {
        try{
            // The threshold never goes below 10, so a request of 4 acts as 10.
            threshold = Math.max(threshold, 10);

            if (signal == null) return;
            if (signal.length < 4) return;

            this.transformReal(signal);
            this.toPolar();

            float sum = 0;
            float peak = 0;
            // Only bins 0 to size/2-1 are scanned. For a real input the upper half mirrors them.
            int length = magnitude.length / 2;

            // Find stats of the signal
            for (int i=0; i<length; i++)
            {
                float amplitude = magnitude[i];
                sum += amplitude;
                if (amplitude > peak)
                {
                    peak = amplitude;
                    peakIndex = i;
                }
            }

            float exposureFactor = 0;
            // This is peak over mean. For example, a peak of 50 with a sum of 100 over 64 bins
            // gives an average of 1.5625 and a factor of 32.
            if (sum > 0) exposureFactor = peak / (sum / length);
            while (sum > 0 && exposureFactor > threshold)
            {
                // Reduce the component and its mirror image to zero
                imag[peakIndex] = 0;
                real[peakIndex] = 0;
                magnitude[peakIndex] = 0;
                if (peakIndex > 0 || peakIndex < length)
                {
                    // The mirror of bin k is size-k. For k = 0 that is size, which the bounds
                    // check skips, so DC has no mirror cleared.
                    int idx = imag.length - peakIndex;
                    if (idx >= 0 && idx < this.imag.length)
                    {
                        this.imag[idx] = 0;
                        this.real[idx] = 0;
                        this.magnitude[idx] = 0;
                    }
                }

                // Update the signal stats
                sum -= peak;
                // Cleared bins still count in the divisor length.
                float average = sum / length;
                peak = 0;
                for (int i=0; i<length; i++)
                {
                    float amplitude = magnitude[i];
                    if (amplitude > peak)
                    {
                        peak = amplitude;
                        peakIndex = i;
                    }
                }
                // Reset for the next loop
                exposureFactor = 0;
                // The loop ends once the sum reaches 0 or peak/average drops to the threshold.
                // peakIndex is left at the last peak found.
                if (sum > 0) exposureFactor = peak / average;
            }

            // This writes the filtered time signal back into the caller's array. The length check
            // passes because transformReal just recorded it.
            this.inverseReal(signal);
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    // Return the ratio of the peak to the average of the signal
    public float peakToAverage(float[] signal) throws Exception
    {
        try{
            // This is reset first, so early returns report index 0.
            peakIndex = 0;
            // Null or short input counts as flat, with a ratio of 1.
            if (signal == null) return 1;
            if (signal.length < 4) return 1;
            this.transformReal(signal);
            this.toPolar();

            float sum = 0;
            float mx = 0;
            int length = magnitude.length / 2;
            for (int i=0; i<length; i++)
            {
                float amplitude = magnitude[i];
                sum += amplitude;
                if (mx < amplitude)
                {
                    peakIndex = i;
                    mx = amplitude;
                }
            }
            // The tiny term keeps an all-zero spectrum from dividing by zero. That case returns 0.
            return mx / ((sum / length) + 0.00000000000000000001f);
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    // Input :  real = the data to transform into frequency domain
    //              imaginary = same as real, and real.length == imaginary.length
    // Output : The transformed data is held in the internal real and imaginary buffers
    public void transform(float[] real, float[] imaginary) throws Exception
    {
        try{
            polarReady = false;

            mostRecentLength = -1;

            if (real == null) return;
            if (real.length < 4) return;

            // A null imaginary array surfaces here as a reported and rethrown exception.
            if (real.length != imaginary.length) throw new Exception("Lengths must be the same");

            // The buffers are resized only when the input overflows size or fits in half of it.
            // With size 1024, a length of 512 reallocates to 512, while 513 keeps 1024.
            if (real.length > size || real.length <= size / 2) allocate(real.length);
            // Copy the input into the working buffers
            for (int i=0; i<real.length; i++)
            {
                this.real[i] = real[i];
                this.imag[i] = imaginary[i];
            }

            // Set the undefined part. Assume the capacity is > length
            for (int i=real.length; i<size; i++)
            {
                this.real[i] = 0;
                this.imag[i] = 0;
            }
            
            fftCore(1);

            // Recorded last, so a failure above leaves -1 and blocks inverse().
            mostRecentLength = real.length;
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    // Transform a real signal into frequency domain
    public void transformReal(float[] real) throws Exception
    {
        try{
            polarReady = false;

            mostRecentLength = -1;

            if (real == null) return;
            if (real.length < 4) return;

            if (real.length > size || real.length <= size / 2) allocate(real.length);
            // Copy the input into the working buffers
            for (int i=0; i<real.length; i++)
            {
                this.real[i] = real[i];
                this.imag[i] = 0;
            }

            // Set the undefined part. Assume the capacity is > length
            for (int i=real.length; i<size; i++)
            {
                this.real[i] = 0;
                this.imag[i] = 0;
            }

            fftCore(1);

            mostRecentLength = real.length;
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    // Transform the internal frequency domain buffers back into time domain
    // Note : the time domain signal result will have an imaginary part.
    // Output : Both input arrays will now have the transformed back time domain, and real.length == imaginary.length
    public void inverse(float[] real, float[] imaginary) throws Exception
    {
        try{
            polarReady = false;
            // The length must match the last successful forward transform, or a value set through
            // setMostRecentLength.
            if (real.length != mostRecentLength) throw new Exception("re.length != m_mostRecentLength");

            fftCore(-1);

            // Only the first real.length samples come out, and the padded tail is dropped.
            // imaginary must be at least as long as real.
            for (int i=0; i<real.length; i++)
            {
                real[i] = this.real[i];
                imaginary[i] = this.imag[i];
            }
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    public void setMostRecentLength(int length) {mostRecentLength = length;}
    
    // Like inverse, but only the real part is copied out
    public void inverseReal(float[] real) throws Exception
    {
        try{
            polarReady = false;
            if (real.length != mostRecentLength) throw new Exception("re.length != m_mostRecentLength");

            fftCore(-1);

            for (int i=0; i<real.length; i++)
            {
                real[i] = this.real[i];
            }
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    
    // This is the Fast Fourier Transform core algorithm. It works in place using the 
    // this.real and this.imag arrays
    //
    protected void fftCore(int isign)
    {
        try{
        int i, j, n, m, Mmax, Istp;
        float tempr, tempi;
        float wtemp, wpr, wpi, theta;
        int mr, mi;
        float delta;

        // Both directions scale by 1/sqrt(size), for example 1/32 at size 1024. A forward
        // transform followed by an inverse returns the input with no extra factor.
        float scale = (float)Math.sqrt(1.0F / size);
        n = size;
        mr = 0;
        mi = 0;
        //
        // Rearrange the data in bit-reversed order
        //
        for( m=0;m<n;m++ ){
                // mr always equals m. Swapping only when mi >= m moves each bit-reversed pair
                // once; for example, with n=8, 1 swaps with 4 and 3 swaps with 6.
                if ( mi >= m ){
                        tempr = this.real[mr];
                        tempi = this.imag[mr];
                        this.real[mr] = this.real[mi];
                        this.imag[mr] = this.imag[mi];
                        this.real[mi] = tempr;
                        this.imag[mi] = tempi;
                }
                // This adds one to mi in bit-reversed order. With n=8, mi=4 (100) becomes 2 (010).
                i = n / 2 ;
                while ( i >= 1 && mi >= i ){
                        mi = mi - i;
                        i = i / 2 ;
                }
                mi = mi + i;
                mr = mr + 1;
        }

        for( i=0; i<n; i++ ){
                this.real[i] = this.real[i] * scale;
                this.imag[i] = this.imag[i] * scale;
        }
        //
        //  Perform Danielson-Lanczos summation.
        //
        for( Mmax=1; Mmax< n ; Mmax = Istp ) {
                Istp = 2 * Mmax;
                wtemp = (float)Math.PI / Mmax;
                delta = isign * wtemp;  // The angle Theta increment
                for( m=0; m< Mmax ; m++ ) {
                        theta = delta * m;
                        wpr = (float)Math.cos( theta );
                        wpi = (float)Math.sin( theta );
                        for( i=m; i<n ; i+=Istp ) {
                                j = i + Mmax;
                                tempr = wpr * this.real[j] - wpi * this.imag[j];
                                tempi = wpr * this.imag[j] + wpi * this.real[j];
                                this.real[j] = this.real[i] - tempr;
                                this.imag[j] = this.imag[i] - tempi;
                                this.real[i] += tempr;
                                this.imag[i] += tempi;
                        }
                }
        }
        } catch(Exception e){
            // A failure here is only reported, so callers get no exception and the buffers may be
            // half transformed.
            ExceptionLog.report(e);
        }
} 
    
    // Shift the phase of the signal by the given amount in radians. Also used by computeEnvelope
    public void shiftPhase(float p, float[] signal)
    {
        try{
            if (signal == null) return;
            if (signal.length < 4) return;

            // ps holds cos(p) and pc holds sin(p).
            float ps = (float)Math.cos(p);
            float pc = (float)Math.sin(p);

            this.transformReal(signal);
            // Do not adjust the first term, it is DC so phase is irrelevant
            int half = size / 2;

            // Adjust the spectral domain phase

            for (int i = 1; i < half; i++)
            {
                    float r = this.real[i];
                    float im = this.imag[i];
                    this.real[i] = ps * r + pc * im;
                    this.imag[i] = ps * im - pc * r;
            }

            // Do not adjust the Nyquist term, its phase is irrelevant

            for (int i=half + 1; i<size; i++)
            {
                    float r = this.real[i];
                    float im = this.imag[i];
                    this.real[i] = ps * r - pc * im;
                    this.imag[i] = ps * im + pc * r;
            }
            this.inverseReal(signal);
        } catch(Exception e){
            // Errors are reported, not rethrown. Null or short signals are left untouched.
            ExceptionLog.report(e);
        }
        
    }
    
    // Replace the signal with its envelope
    public void computeEnvelope(float[] signal)
    {
        try{
            float piOver2 = (float)(Math.PI / 2);
            if (signal == null) return;
            if (signal.length < 4) return;
            // scratch is reused between calls of the same length.
            if (scratch.length != signal.length) scratch = new float[signal.length];
            // The original is saved because shiftPhase overwrites signal in place.
            System.arraycopy(signal, 0, scratch, 0, signal.length);
            // Shift the phase by 90 degrees to get the Hilbert transform of the signal
            this.shiftPhase(piOver2, signal);

            // Put together the analytic signal generating the envelope:
            //      sqrt( hilbertSignal^2 + originalSignal^2 )
            for (int i = 0; i < signal.length; i++) signal[i] = (float)Math.sqrt(signal[i] * signal[i] + scratch[i] * scratch[i]);
        } catch(Exception e){
            ExceptionLog.report(e);
        }
        
    }
} // END Class Fft
