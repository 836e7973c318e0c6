/*
 * Computes an in-place complex FFT over an array with any number of dimensions, stored row-major
 * with real and imaginary parts interleaved. The double and float methods run the same algorithm,
 * and a self-test times repeated round trips. Each transform first checks that the total element
 * count is a power of two. Then, for each dimension from last to first, it bit-reverses positions
 * along that dimension and runs radix-2 butterfly passes whose twiddle factors come from a
 * trigonometric recurrence. The inverse divides by the element count, so a forward call followed
 * by an inverse call restores the input.
 */
package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

/**Multi-dimensional in-place FFT.
 * X_j = sum for k = 0 .. (size-1) of [ x_k * exp(sign*2*pi*i*j*k/size) ]
 */
public class FftND
{

    /**Multi-dimensional in-place FFT.
     * X_j = sum for k = 0 .. (size-1) of [ x_k * exp(sign*2*pi*i*j*k/size) ]
     * @param data input data (and frequency domain output) array of interleaved real and imaginary values
     * @param dimensions size of each dimension
     * @param nn number of dimensions
     * @param isign 1=forward, -1=backward
     */
    public static void fftInPlace(double data[], int dimensions[], int nn, int isign) throws Exception
    {
        // Any exception is logged and rethrown. This includes an index error when data holds fewer
        // than 2*total values or when nn exceeds dimensions.length.
        try {
            int total = 1;
            for (int i = 0; i < nn; i++) {
                // total counts complex points, so data needs 2*total entries. With nn of 0, total
                // stays 1 and no pass runs.
                total = total * dimensions[i];
            }
            // For positive total, total & -total keeps only the lowest set bit. For example 48
            // gives 16, so 48 fails. A failing size is rejected with an exception.
            if (total < 1 || (total & (-total)) != total) {
                throw new IllegalArgumentException("Algorithm requires that " + total + " be a power of 2.");
            }

            // nprev is the product of the dimensions already processed, which are the ones after
            // idim and vary faster in memory.
            int nprev = 1;
            for (int idim = nn - 1; idim >= 0; idim--) {
                int n = dimensions[idim];
                // Example with dimensions {4, 8}: at idim 1, n=8, nprev=1, nrem=4, ip1=2, ip2=16,
                // ip3=64. At idim 0, n=4, nprev=8, nrem=1, ip1=16, ip2=64, ip3=64. ip1 is the
                // stride in doubles between neighbours along this dimension, ip2 is one full line,
                // and ip3 is always 2*total.
                int nrem = total / (n * nprev);
                int ip1 = nprev << 1;
                int ip2 = ip1 * n;
                int ip3 = ip2 * nrem;
                int i2rev = 0;
                // i2 walks the n positions along this dimension in steps of ip1, and i2rev holds
                // the bit-reversed position in the same units.
                for (int i2 = 0; i2 < ip2; i2 += ip1) {
                    // Swapping only when i2 < i2rev exchanges each pair once; swapping again from
                    // the other side would undo it.
                    if (i2 < i2rev) {
                        // i1shift covers every complex offset inside one element of the faster
                        // dimensions, and the inner loop steps by ip2 through every line of the
                        // slower dimensions.
                        for (int i1shift = i2; i1shift <= i2 + ip1 - 1; i1shift += 2) {
                            // Exchange data[i1] with data[i1rev].
                            // This implements the bit-reversal reordering.
                            for (int i1 = i1shift; i1 < ip3; i1 += ip2) {
                                int i1rev = i2rev + i1 - i2;
                                double tempr = data[i1];    //Real
                                data[i1] = data[i1rev];
                                data[i1rev] = tempr;
                                double tempi = data[i1 + 1];    //Imaginary
                                data[i1 + 1] = data[i1rev + 1];
                                data[i1rev + 1] = tempi;
                            }
                        }
                    }
                    // Find the reversed sequence of index values.
                    int ibit = ip2 >> 1;
                    while ((ibit >= ip1) && (i2rev + 1 > ibit)) {
                        i2rev -= ibit;
                        ibit >>= 1;
                    }
                    i2rev += ibit;
                }

                // Butterfly passes, with a trigonometric recurrence for the twiddle factors.
                int ifp2;
                // ifp1 is the distance between butterfly partners, doubling from one element (ip1)
                // up to half a line.
                for (int ifp1 = ip1; ifp1 < ip2; ifp1 = ifp2) {
                    ifp2 = ifp1 << 1;
                    // ifp2/ip1 is the number of points per butterfly group (2, 4, ... n), so theta
                    // is 2*pi divided by the group size, with the sign of isign.
                    double theta = isign * 6.28318530717959 / (ifp2 / ip1);  // Initialize the trigonometric recurrence.
                    double wtemp = Math.sin(0.5 * theta);
                    double wpr = -2.0 * wtemp * wtemp;
                    double wpi = Math.sin(theta);
                    double wr = 1.0;
                    double wi = 0.0;
                    // i3 picks a position in the first half of each group, and w at that point
                    // equals exp(i*theta*i3/ip1).
                    for (int i3 = 0; i3 < ifp1; i3 += ip1) {
                        for (int i1shift = i3; i1shift <= i3 + ip1 - 1; i1shift += 2) {
                            // Because i1 runs to ip3 in steps of ifp2, the same twiddle is applied
                            // at this position in every group and across every other dimension.
                            for (int i1 = i1shift; i1 < ip3; i1 += ifp2) {
                                int i2 = i1 + ifp1;

                                // First iteration uses theta == 0, later ones the recurrence.
                                double tempr = wr * data[i2] - wi * data[i2 + 1];
                                double tempi = wr * data[i2 + 1] + wi * data[i2];
                                // The partner gets a - w*b and the first point gets a + w*b. tempr
                                // and tempi already hold w*b, so overwriting data[i2] first is
                                // harmless.
                                data[i2] = data[i1] - tempr;
                                data[i2 + 1] = data[i1 + 1] - tempi;
                                data[i1] += tempr;
                                data[i1 + 1] += tempi;
                            }
                        }
                        wtemp = wr;     // Trigonometric recurrence.
                        wr += (wr * wpr) - (wi * wpi);
                        wi += (wi * wpr) + (wtemp * wpi);
                    }
                }
                // Growing nprev makes the next, slower dimension's stride include this one.
                nprev *= n;
            }

            // Only the inverse is scaled, once, by the whole element count. For 8x16x32x64 that
            // divides every value by 262144.
            if (isign < 0) {
                for (int i = 0; i < 2 * total; i++) {
                    data[i] /= total;
                }
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            // Rethrowing lets the caller see the failure after it has been logged.
            throw e;
        }
    }

    /**
     * Runs the same transform on float data. Only the angle and the sines are computed in double
     * and narrowed to float, so the recurrence and the butterflies accumulate in float precision.
     */
    public static void fftInPlace(float data[], int dimensions[], int nn, int isign) throws Exception
    {
        try {
            int total = 1;
            for (int i = 0; i < nn; i++) {
                total = total * dimensions[i];
            }
            // A size that is not a power of two is rejected with an exception.
            if (total < 1 || (total & (-total)) != total) {
                throw new IllegalArgumentException("Algorithm requires that " + total + " be a power of 2.");
            }

            int nprev = 1;
            for (int idim = nn - 1; idim >= 0; idim--) {
                int n = dimensions[idim];
                int nrem = total / (n * nprev);
                int ip1 = nprev << 1;
                int ip2 = ip1 * n;
                int ip3 = ip2 * nrem;
                int i2rev = 0;
                for (int i2 = 0; i2 < ip2; i2 += ip1) {
                    if (i2 < i2rev) {
                        for (int i1shift = i2; i1shift <= i2 + ip1 - 1; i1shift += 2) {
                            // Exchange data[i1] with data[i1rev].
                            // This implements the bit-reversal reordering.
                            for (int i1 = i1shift; i1 < ip3; i1 += ip2) {
                                int i1rev = i2rev + i1 - i2;
                                float tempr = data[i1];    //Real
                                data[i1] = data[i1rev];
                                data[i1rev] = tempr;
                                float tempi = data[i1 + 1];    //Imaginary
                                data[i1 + 1] = data[i1rev + 1];
                                data[i1rev + 1] = tempi;
                            }
                        }
                    }
                    // Find the reversed sequence of index values.
                    int ibit = ip2 >> 1;
                    while ((ibit >= ip1) && (i2rev + 1 > ibit)) {
                        i2rev -= ibit;
                        ibit >>= 1;
                    }
                    i2rev += ibit;
                }

                // Butterfly passes, with a trigonometric recurrence for the twiddle factors.
                int ifp2;
                for (int ifp1 = ip1; ifp1 < ip2; ifp1 = ifp2) {
                    ifp2 = ifp1 << 1;
                    float theta = (float) (isign * 6.28318530717959 / (ifp2 / ip1));  // Initialize the trigonometric recurrence.
                    float wtemp = (float) Math.sin(0.5 * theta);
                    float wpr = (float) (-2.0 * wtemp * wtemp);
                    float wpi = (float) Math.sin(theta);
                    float wr = 1.0F;
                    float wi = 0.0F;
                    for (int i3 = 0; i3 < ifp1; i3 += ip1) {
                        for (int i1shift = i3; i1shift <= i3 + ip1 - 1; i1shift += 2) {
                            for (int i1 = i1shift; i1 < ip3; i1 += ifp2) {
                                int i2 = i1 + ifp1;

                                // First iteration uses theta == 0, later ones the recurrence.
                                float tempr = wr * data[i2] - wi * data[i2 + 1];
                                float tempi = wr * data[i2 + 1] + wi * data[i2];
                                data[i2] = data[i1] - tempr;
                                data[i2 + 1] = data[i1 + 1] - tempi;
                                data[i1] += tempr;
                                data[i1 + 1] += tempi;
                            }
                        }
                        wtemp = wr;     // Trigonometric recurrence.
                        wr += (wr * wpr) - (wi * wpi);
                        wi += (wi * wpr) + (wtemp * wpi);
                    }
                }
                nprev *= n;
            }

            if (isign < 0) {
                for (int i = 0; i < 2 * total; i++) {
                    data[i] /= total;
                }
            }
        } catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Builds a 4-D test signal, times 100 forward-plus-inverse pairs, then prints each point whose
     * round-trip error exceeds 1.0 and the maximum error. Failures are logged, not thrown.
     */
    public static void selfTest()
    {
        try
        {
            // Build a test array.
            int dimensions[] = new int[]{8, 16, 32, 64};
            int n = dimensions.length;

            int count = 1;
            for (int i = 0; i < n; i++) {
                count = count * dimensions[i];
            }
            double data[] = new double[2 * count];

            int i, j, k, l;
            int n1 = dimensions[0];
            int n2 = dimensions[1];
            int n3 = dimensions[2];
            int n4 = dimensions[3];

            for (i = 0; i < n1; i++) {
                for (j = 0; j < n2; j++) {
                    for (k = 0; k < n3; k++) {
                        for (l = 0; l < n4; l++) {
                            // This row-major index, with l fastest, matches the layout the
                            // transform assumes: the last dimension is contiguous.
                            int index = l + (k * n4) + (j * n4 * n3) + (i * n4 * n3 * n2);
                            // Each value depends only on j, giving one cosine period of amplitude
                            // 100 along the second dimension, with a zero imaginary part.
                            double value = 100.0 * Math.cos(2.0 * Math.PI * j / n2);
                            double phase = 0.0;
                            data[2 * index] = value;
                            data[2 * index + 1] = phase;
                        }
                    }
                }
            }

            long t1, t2;
            t1 = System.currentTimeMillis();
            // n is reused here as the repetition count.
            n = 100;
            // storage keeps the original signal for comparison after the round trips; this copy
            // falls inside the timed interval.
            double storage[] = new double[data.length];
            for (i = 0; i < data.length; i++) {
                storage[i] = data[i];
            }

            for (i = 0; i < n; i++) {
                fftInPlace(data, dimensions, dimensions.length, 1);
                fftInPlace(data, dimensions, dimensions.length, -1);
            }

            t2 = System.currentTimeMillis();
            double dt = t2 - t1;
            // dt is milliseconds per forward-plus-inverse pair.
            dt = dt / n;
            String temp = String.format("ms/iter = %f   total=%d", (float)dt, count);
            System.out.println(temp);

            // At most 100 error lines are printed, but errors counts every point over the
            // threshold.
            int limit = 100;
            int errors = 0;
            int index;
            double rError;
            double iError;
            double error;
            double maxError = 0.0;
            for(i = 0; i < n1; i++) {
                for (j = 0; j < n2; j++) {
                    for (k = 0; k < n3; k++) {
                        for (l = 0; l < n4; l++) {
                            index = l + (k * n4) + (j * n4 * n3) + (i * n4 * n3 * n2);
                            rError = Math.abs(data[2 * index] - storage[2 * index]);
                            iError = Math.abs(data[2 * index + 1] - storage[2 * index + 1]);
                            // The error is the sum of the absolute real and imaginary differences;
                            // a threshold of 1.0 is 1% of the amplitude of 100.
                            error = rError + iError;
                            maxError = Math.max(maxError, error);
                            if (error > 1.0) {
                                if (errors < limit) {
                                    temp = String.format("%d  %d  %d  %d  %f", i, j, k, l, (float) error);
                                    System.out.println(temp);
                                }
                                errors++;
                            }
                        }
                    }
                }
            }
            // The maximum covers all points, including those below the threshold.
            System.out.println("Maximum error = " + maxError);
        }
        catch (Exception e) {
            // Report the error.
            ExceptionLog.report(e);
        }
    }
}
