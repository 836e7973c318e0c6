package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

/**
 * Reshapes float signals in place. Scratch arrays are kept between calls and shared by several
 * methods, so one instance must not serve concurrent calls.
 */
public class SignalSmoother {

    /**
     * Grown with 100 spare slots when a call needs more than the current length, and never shrunk.
     */
    protected float[] absPadded = null;
    protected float[] windowSums = null;
    
    /**
     * Normalize array so RMS is 1.0
     * 
     * @param samples 
     */
    public void normalize(float[] samples)
    {
        // Arrays of 3 or fewer samples are left unchanged. Example: [2, 2, 2, 2] has RMS 2 and is
        // scaled by 0.5.
        try {
            if(samples == null) return;
            if(samples.length <= 3) return;

            // find overall max and do not normalize noise threshold if
            // max value is low

            float max = 0;
            // max is taken over signed values, so a signal with no sample above 1e-10 is left
            // unchanged even if its negative samples are large.
            for(int k=0; k<samples.length; k++)
            {
                max = Math.max(max, samples[k]);
            }
            if(max < 1.0e-10f) return;


            // normalize amplitude to 1 RMS

            float avg=0;
            for(int k=0; k<samples.length; k++)
            {
                avg += samples[k] * samples[k];
            }
            // A positive max implies a positive sum of squares, so this never divides by zero.
            float scale = 1.0f / (float) Math.sqrt(avg/samples.length);
            for(int k=0; k<samples.length; k++)
            {
                samples[k] *= scale;
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    /**
     * Flatness ratio = min(response inside window) / max (response inside window)
     * 
     * @param samples
     * @param window
     * @return flatness ratio
     */
    public float computeFlatnessRatio(float[] samples, int window) 
    {
        // Sums |samples| over each run of width consecutive samples and returns the smallest sum
        // over the largest, so 1 means every run carries equal energy. [1,1,1,1,2] with width 3
        // gives sums 3, 3, 4 and ratio 0.75. Returns 0 for null input, for a length not above
        // width, or on error.
        try {
            float ratio = 0;
            float max = 0;
            float min = 0;

            int width = Math.max(window, 3);

            if(samples == null) return 0;
            if(samples.length <= width) return 0;

            // find min/max response ratio within a sliding window

            float response = 0;
            for (int k=0; k<width; k++)
            {
                response += Math.abs(samples[k]);
            }
            min = response;
            max = response;
            for (int k = width; k < samples.length; k++)
            {
                response = response
                        - Math.abs(samples[k - width])
                        + Math.abs(samples[k]);
                min = Math.min(min, response);
                max = Math.max(max, response);
            }
            // The tiny offset makes an all-zero signal return 0 instead of dividing by zero.
            ratio = min / (1.0e-30f + max);

            return ratio;

        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return 0;
        }
        
    }
    
    /**
     * Weighted moving average smoothed abs, with quadratic weight at
     * edges and a linear weights inside window (set by fractional region)
     * peak normalized.
     * 
     * @param samples
     * @param fraction
     * @param window 
     */
    public void smoothWeighted(float[] samples, double fraction, int window)
    {
        // Each sample gets s = its local window sum over the largest window sum, in 0..1, and is
        // multiplied by a gain g(s). Below fraction, g is cubic, rising from 0 with zero slope at
        // fraction. Above it, g falls linearly to 1 at s=1. Both pieces equal 1/fraction at
        // s=fraction. With fraction 0.5: a=-2, b=3, c=24, d=32, g(0.5)=2 and g(1)=1.
        try {
            // Clamping keeps the divisions by fraction finite and the peak gain at most 100.
            fraction = Math.min(Math.max(fraction, 0.01), 0.99);
            double a = (fraction - 1.0) / (fraction - fraction * fraction);
            double b = 1.0 - a;
            double c = 3.0 / (fraction * fraction  * fraction);
            double d = 2.0 / (fraction * fraction  * fraction * fraction);
    
            int width = Math.max(window, 3);
            // window becomes half the width, so even widths round up: 4 gives half 2 and subWindow
            // 5.
            window = width / 2;
            int subWindow = 1 + window + window;

            if(samples == null) return;
            if(samples.length <= subWindow) return;

            // sums in window, but use padding before starting array

            int dim = samples.length + window + window;
            if(absPadded == null)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            if(absPadded.length < dim)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            
            // windowSums[k] == windowSums[k+window] ... 0 is before array
            //                                           1 is at start
            //      -----------------------------------------------------------|
            //      | 000 ... 000 d111111111111111111111111111111111111111d2222|
            //      | < - padding -------- window --------------------------- >
            //              ^
            //              |
            //          absPadded[k=0]

            // zero padding before and after samples

            int last = window + samples.length;
            for(int k=0; k<window; k++)
            {
                absPadded[k] = 0;
                absPadded[k+last] = 0;
            }

            // copy abs of samples after the leading padding

            for(int k=0; k<samples.length; k++)
            {
                absPadded[k+window] = Math.abs(samples[k]);
            }

            // find local window sums, would keep max with full run

            float max = 0;
            float sum = 0;

            // k=0 is 1, within d111
            // sum from k=0 to k=0+window

            for(int k=0; k<window; k++)
            {
                sum += absPadded[k+window];
            }

            // start from: k= window
            //             1 + window (k=0 at first sample) or
            //             window (k=-1)

            for (int k = window; k < last; k++)
            {
                // Each step drops absPadded[k-window] and adds absPadded[k+window]. So the sum
                // used for sample j covers samples max(0, j-window+1) to min(n-1, j+window): with
                // window 2 and j 5, samples 4 to 7.
                sum = sum
                        - absPadded[k - window]
                        + absPadded[k + window];
                max = Math.max(max, sum);
                windowSums[k] = sum;
            }

            // Input that is all but silent is left unchanged.
            if(max < 1.0e-9f) return;


            // smooth

            for(int k=0; k<samples.length; k++)
            {
                // sum out
                double sub = windowSums[k+window] / max;

                double base_ratio = 1.0;
                if(sub >= fraction) base_ratio = a * sub + b;
                else base_ratio = c * sub * sub - d * sub * sub * sub;
                samples[k] *= (float) base_ratio;
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * centered weighted moving average smoothed abs, with quadratic weight at
     * edges and a linear weights inside window (set by fractional region)
     * peak normalized.
     * 
     * output: either set as absolute values, or multipled abs against
     *         the values in samples array.
     * 
     * @param samples
     * @param fraction
     * @param window
     * @param multiplicative
     */
    
    protected float[] weights = null;
    protected float[] smoothed = null;
    protected float[] scratch = null;
                
    /**
     * For k from width to n-width-3, factor is the sum of weights over the width samples after k
     * divided by the sum over the width samples before k, with sample k in neither. The first
     * width and last width+2 samples become 0. When multiplicative is set the sample is scaled by
     * the factor, otherwise it is replaced by it.
     */
    public void applyAdaptiveFilter(float[] samples, float fraction, int window, boolean multiplicative, boolean useWeights)
    {
        try {
            int width = Math.max(window, 3);

            if(samples == null) return;
            if(samples.length <= width) return;

            int dim = samples.length + 5 + width;
            if(weights == null)
            {
                weights = new float[dim + 100];
                smoothed = new float[dim + 100];
                scratch = new float[dim + 100];
            }
            if(weights.length < dim)
            {
                weights = new float[dim + 100];
                smoothed = new float[dim + 100];
                scratch = new float[dim + 100];
            }
            
            // get abs of samples 

            float total = 0;
            for (int k = 0; k < samples.length; k++)
            {
                total += Math.abs(samples[k]);
            }
            if(total < 1.0e-06f) return;
            // avg is added to every weight, so each weight is positive and the window-of-weights
            // divisor cannot be zero.
            float avg = fraction * total / samples.length;
            if(avg < 1.0e-06f) return;
            
            // set weights to avg plus absolute value, and smooth with a
            // three-point filter
            
            
            for(int k=0; k<samples.length; k++)
            {
                float w = avg + Math.abs(samples[k]);
                // Squaring gives louder samples more influence on the ratio.
                if(useWeights) weights[k] = w * w;
                else weights[k] = w;
            }
            // Two passes of the 1/4, 1/2, 1/4 kernel. The first and last entries keep their
            // unsmoothed weights.
            for(int pass=1; pass<=2; pass++)
            {
                for(int k=0; k<samples.length; k++)
                {
                    // Copying first makes each pass read only the previous pass's values.
                    smoothed[k] = weights[k];
                }
                for(int k=1; k<samples.length-1; k++)
                {
                    weights[k] = 0.25f * smoothed[k-1] + 0.5f * smoothed[k] + 0.25f * smoothed[k+1];
                }
            }
            
            
            // smooth summed weights by window width and divide factor between
            // center and width in position of current k
            
            // sum in a window before current point
                    
            for(int k=0; k<samples.length; k++)
            {
                float factor = 0.0f;
                // Sums the width entries just before k, skipping indices below 0.
                // smoothed[k+width+1] thus holds the sum over k+1 to k+width.
                for(int m=k-width; m<k; m++)
                {
                    if(m<0) continue;
                    if(m>=samples.length) continue;
                    factor += weights[m];
                }
                smoothed[k] = factor;
            }
            for(int k=0; k<width; k++) samples[k] = 0.0f;
            for(int k=Math.max(0, samples.length-width-2); k<samples.length; k++) samples[k] = 0.0f;
            for(int k=width; k<samples.length-width-2; k++)
            {
                float base = smoothed[k];
                // Because k >= width, base is a full window of positive weights.
                float factor = smoothed[k+width+1] / base;
                
                if(multiplicative) samples[k] =  samples[k] * factor;
                else samples[k] =  factor;
            }
            
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    /**
     * Where the window sits relative to the sample it scales.
     */
    public enum Alignment
    {
        Center, // normalized average
                // average of all pixels inside window crossing this pixel
                // near the ends, the window won't be complete width
        Bottom // stating average
                // average of the pixels in window
                // ending at this pixel
    }
    
    /**
     * Sum within region centered on this point and use as factor scale this point.
     * 
     * @param samples
     * @param percent
     * @param window
     */
    public void applyCenteredFilter(float[] samples, float percent, int window)
    {
        try {
            applyAlignedFilter(samples, percent, window, Alignment.Center);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    /**
     * Sum within region aligned at this point and use as factor scale this point.
     * 
     * @param samples
     * @param percent
     * @param window
     * @param alignment 
     */
    public void applyAlignedFilter(float[] samples, float percent, int window, Alignment alignment)
    {
        try {
            // percent is clamped to 0..100 and turned into a fraction: 20 keeps only samples whose
            // window sum exceeds 20% of the peak sum.
            float keep = Math.min(1.0f, Math.max(0.0f, 0.01f * percent));
            
            window = Math.max(window, 3);
            int centerWindow = window / 2;
            int subWindow = 1 + centerWindow + centerWindow;

            if(samples == null) return;
            if(samples.length <= subWindow) return;

            // sums in window, but use padding before starting array

            int dim = samples.length + centerWindow + centerWindow;
            if(absPadded == null)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            if(absPadded.length < dim)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            
            
            // Bottom uses a trailing sum of subWindow samples ending at k. A kept sample is scaled
            // by max over its window sum, and one at or below the threshold becomes 0. The first
            // centerWindow samples always become 0.
            if(Alignment.Bottom == alignment)
            {
                float max = 0;
                float sum = 0;

                for(int k=0; k<samples.length; k++)
                {
                    absPadded[k] = Math.abs(samples[k]);
                    sum += absPadded[k];
                    // The window is k-subWindow+1 to k, so for k < subWindow it holds fewer
                    // samples.
                    if(k>=subWindow) sum -= absPadded[k-subWindow];
                    windowSums[k] = sum;
                    max = Math.max(max, sum);
                }

                float thresh = keep * max;
                for(int k=0; k<centerWindow; k++) samples[k] = 0;
                for(int k=centerWindow; k<samples.length; k++)
                {
                    // The strict comparison also keeps the division away from a zero sum when
                    // percent is 0.
                    if(windowSums[k] > thresh)
                    {
                        samples[k] = samples[k] * max / windowSums[k];
                    }
                    else
                    {
                        samples[k] = 0;
                    }
                }
                return;
            }

            if(Alignment.Center != alignment) return;
            
            // windowSums[k] == windowSums[k+centerWindow] ... 0 is before array
            //                                           1 is at start
            //      -----------------------------------------------------------|
            //      | 000 ... 000 d111111111111111111111111111111111111111d2222|
            //      | < - padding -------- window --------------------------- >
            //              ^
            //              |
            //          absPadded[k=0]

            // padding before and after samples

            int last = centerWindow + samples.length;
            for(int k=0; k<centerWindow; k++)
            {
                absPadded[k] = 0;
                absPadded[k+last] = 0;
            }

            // copy abs of samples after centerWindow 0 pads    

            for(int k=0; k<samples.length; k++)
            {
                absPadded[k+centerWindow] = Math.abs(samples[k]);
            }

            float max = 0;
            float sum = 0;

            for(int k=0; k<centerWindow; k++)
            {
                sum += absPadded[k+centerWindow];
            }

            // start from: k= centerWindow
            //             1 + centerWindow (k=0 at first sample) or
            //             centerWindow (k=-1)

            for (int k = centerWindow; k < last; k++)
            {
                // Same rolling sum as smoothWeighted: sample j uses samples max(0,
                // j-centerWindow+1) to min(n-1, j+centerWindow).
                sum = sum
                        - absPadded[k - centerWindow]
                        + absPadded[k + centerWindow];
                max = Math.max(max, sum);
                windowSums[k] = sum;
            }

            // A silent signal is left unchanged.
            if(max < 1.0e-9f) return;


            // scale

            float thresh = keep * max;
            for(int k=0; k<samples.length; k++)
            {
                if(windowSums[k+centerWindow] > thresh)
                {
                    samples[k] = samples[k] * max / windowSums[k+centerWindow];
                }
                else
                {
                    samples[k] = 0;
                }
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
     
    } 
    
    /**
     * Scale each point by the ratio of the peak window sum to the sum of
     * absolute values in the window centered on that point.
     * 
     * @param samples
     * @param window
     */
    public void normalizeLocalMean(float[] samples, int window)
    {
        try {
            // Window 5 gives centerWindow 2 and subWindow 5. Arrays of subWindow or fewer samples
            // are left unchanged.
            int centerWindow = Math.max(window, 3) / 2;
            int subWindow = 1 + centerWindow + centerWindow;

            if(samples == null) return;
            if(samples.length <= subWindow) return;

            // sums in window, but use padding before starting array

            int dim = samples.length + centerWindow + centerWindow;
            if(absPadded == null)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            if(absPadded.length < dim)
            {
                absPadded = new float[dim + 100];
                windowSums = new float[dim + 100];
            }
            
            // windowSums[k] == windowSums[k+centerWindow] ... 0 is before array
            //                                           1 is at start
            //      -----------------------------------------------------------|
            //      | 000 ... 000 d111111111111111111111111111111111111111d2222|
            //      | < - padding -------- window --------------------------- >
            //              ^
            //              |
            //          absPadded[k=0]

            // padding before and after samples

            int last = centerWindow + samples.length;
            for(int k=0; k<centerWindow; k++)
            {
                absPadded[k] = 0;
                absPadded[k+last] = 0;
            }

            // copy abs of samples after centerWindow 0 pads    

            for(int k=0; k<samples.length; k++)
            {
                absPadded[k+centerWindow] = Math.abs(samples[k]);
            }

            float max = 0;
            float sum = 0;

            for(int k=0; k<centerWindow; k++)
            {
                sum += absPadded[k+centerWindow];
            }

            // start from: k= centerWindow
            //             1 + centerWindow (k=0 at first sample) or
            //             centerWindow (k=-1)

            for (int k = centerWindow; k < last; k++)
            {
                sum = sum
                        - absPadded[k - centerWindow]
                        + absPadded[k + centerWindow];
                max = Math.max(max, sum);
                windowSums[k] = sum;
            }

            if(max < 1.0e-9f) return;


            // scale

            for(int k=0; k<samples.length; k++)
            {
                // Every window includes sample k itself, so a zero sum means the sample is zero
                // and skipping it changes nothing.
                if(windowSums[k+centerWindow] > 0)
                {
                    samples[k] = samples[k] * max / windowSums[k+centerWindow];
                }
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
     
    }

}
