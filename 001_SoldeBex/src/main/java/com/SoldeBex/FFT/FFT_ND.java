/*
 * Computes an in-place multidimensional complex FFT over a flat array of interleaved real and
 * imaginary values, with a double and a float variant that share the same index arithmetic. Each
 * dimension is transformed in turn, from the last (fastest-varying) to the first, by a
 * bit-reversal reordering followed by butterfly passes of doubling span. A negative sign also
 * divides the result by the element count, so a positive-sign call followed by a negative-sign
 * call gives back the input. Both transforms record any exception in ExceptionMonitor before
 * rethrowing it. test times such round trips on a four-dimensional grid and reports the largest
 * reconstruction error, and all message text comes from a table built once in the static
 * initializer.
 */
package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

public class FFT_ND {

    /**
     * Transforms data in place. data holds two values per complex element: the real part at the
     * even index and the imaginary part at the odd index. Its size is 2 times the product of the
     * first n entries of dims, with the last dimension varying fastest. sign sets the sign of the
     * exponent.
     */
    public static void FFT_double(double[] data, int[] dims, int n, int sign) throws Exception {
        int[] flags = FFT_1D_Wrapper.getFlags();
        try {
            int product = 1;
            for (int d = 0; d < n; d++) {
                product *= dims[d];
                if (flags != null) {
                    break;
                }
            }
            // The expression product & -product isolates the lowest set bit, so it equals product
            // only for a power of two; for example 16 & -16 = 16 is accepted, while 24 & -24 = 8
            // is rejected.
            if (flags != null || product < 2 || (product & -product) != product) {
                throw new IllegalArgumentException(messages[4] + product + messages[3]);
            }
            // nprev counts the complex elements in the dimensions after k, so ip1 is the stride in
            // array slots between neighbours along k, ip2 is one full row of k, and ip3 is always
            // 2*product. For dims {4,8}, the pass with k=1 gives ip1=2, ip2=16, ip3=64, and the
            // pass with k=0 gives ip1=16, ip2=64.
            int nprev = 1;
            for (int k = n - 1; k >= 0; k--) {
                int dk = dims[k];
                int nrem = product / (dk * nprev);
                int ip1 = nprev << 1;
                int ip2 = ip1 * dk;
                int ip3 = ip2 * nrem;
                if (flags != null) {
                    return;
                }
                // bit-reversal reordering along this dimension
                int i2rev = 0;
                for (int i2 = 0; i2 < ip2; i2 += ip1) {
                    // Swapping only when i2 < i2rev moves each reversed pair once; swapping again
                    // at the partner index would undo the exchange.
                    if (i2 < i2rev) {
                        // i1 walks every complex slot inside one stride block (the faster
                        // dimensions), and i3 repeats that for every block of the slower
                        // dimensions.
                        for (int i1 = i2; i1 <= i2 + ip1 - 1; i1 += 2) {
                            for (int i3 = i1; i3 < ip3; i3 += ip2) {
                                int i3rev = i2rev + i3 - i2;
                                double tempr = data[i3];
                                data[i3] = data[i3rev];
                                data[i3rev] = tempr;
                                tempr = data[i3 + 1];
                                data[i3 + 1] = data[i3rev + 1];
                                data[i3rev + 1] = tempr;
                            }
                        }
                    }
                    // Adds one to i2rev counting from the top bit down: set high bits are cleared
                    // until a clear bit is found, and that bit is then set. With ip1=2 and ip2=8,
                    // i2rev runs 0, 4, 2, 6 while i2 runs 0, 2, 4, 6, which is the 2-bit reversal
                    // of indices 0 to 3.
                    int ibit = ip2 >> 1;
                    while (ibit >= ip1 && i2rev + 1 > ibit) {
                        i2rev -= ibit;
                        ibit >>= 1;
                    }
                    i2rev += ibit;
                }
                // butterfly passes with doubling span
                int ifp1 = ip1;
                while (ifp1 < ip2) {
                    int ifp2 = ifp1 << 1;
                    // ifp2/ip1 is the length of the sub-transforms being merged, so the first pass
                    // uses an angle of ±π and each later pass halves it.
                    double theta = sign * 6.28318530717959d / (ifp2 / ip1);
                    double s = Math.sin(0.5d * theta);
                    // wpr equals cos θ − 1 and wpi equals sin θ, so each step of the update below
                    // multiplies w by e^{iθ}; only two sine calls are needed per pass, and the
                    // small wpr term keeps rounding drift low.
                    double wpr = (-2.0d) * s * s;
                    double wpi = Math.sin(theta);
                    double wr = 1.0d;
                    double wi = 0.0d;
                    for (int i3 = 0; i3 < ifp1; i3 += ip1) {
                        for (int i1 = i3; i1 <= i3 + ip1 - 1; i1 += 2) {
                            for (int i2 = i1; i2 < ip3; i2 += ifp2) {
                                int k1 = i2;
                                int k2 = k1 + ifp1;
                                // temp is w times the element at k2, and k2 must be written before
                                // k1 is updated, because both new values use the old value at k1.
                                double tempr = wr * data[k2] - wi * data[k2 + 1];
                                double tempi = wr * data[k2 + 1] + wi * data[k2];
                                data[k2] = data[k1] - tempr;
                                data[k2 + 1] = data[k1 + 1] - tempi;
                                data[k1] += tempr;
                                data[k1 + 1] += tempi;
                            }
                        }
                        double wtmp = wr;
                        wr = wr * wpr - wi * wpi + wr;
                        wi = wi * wpr + wtmp * wpi + wi;
                    }
                    ifp1 = ifp2;
                }
                nprev *= dk;
            }
            // The inverse direction divides all 2*product slots by the element count, so a forward
            // call followed by an inverse call is the identity up to rounding.
            if (sign < 0) {
                for (int idx = 0; idx < 2 * product; idx++) {
                    data[idx] /= (double) product;
                    if (flags != null) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is recorded and then rethrown unchanged, so callers still see the
            // failure.
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Same algorithm and layout as FFT_double, but data is stored in single precision.
     */
    public static void FFT_float(float[] data, int[] dims, int n, int sign) throws Exception {
        int[] flags = FFT_1D_Wrapper.getFlags();
        try {
            int product = 1;
            for (int d = 0; d < n; d++) {
                product *= dims[d];
                if (flags != null) {
                    break;
                }
            }
            if (flags != null || product < 2 || (product & -product) != product) {
                throw new IllegalArgumentException(messages[6] + product + messages[0]);
            }
            int nprev = 1;
            for (int k = n - 1; k >= 0; k--) {
                int dk = dims[k];
                int nrem = product / (dk * nprev);
                int ip1 = nprev << 1;
                int ip2 = ip1 * dk;
                int ip3 = ip2 * nrem;
                if (flags != null) {
                    return;
                }
                // bit-reversal reordering along this dimension
                int i2rev = 0;
                for (int i2 = 0; i2 < ip2; i2 += ip1) {
                    if (i2 < i2rev) {
                        for (int i1 = i2; i1 <= i2 + ip1 - 1; i1 += 2) {
                            for (int i3 = i1; i3 < ip3; i3 += ip2) {
                                int i3rev = i2rev + i3 - i2;
                                float tempr = data[i3];
                                data[i3] = data[i3rev];
                                data[i3rev] = tempr;
                                tempr = data[i3 + 1];
                                data[i3 + 1] = data[i3rev + 1];
                                data[i3rev + 1] = tempr;
                            }
                        }
                    }
                    int ibit = ip2 >> 1;
                    while (ibit >= ip1 && i2rev + 1 > ibit) {
                        i2rev -= ibit;
                        ibit >>= 1;
                    }
                    i2rev += ibit;
                }
                // butterfly passes with doubling span
                int ifp1 = ip1;
                while (ifp1 < ip2) {
                    int ifp2 = ifp1 << 1;
                    // Angles are computed in double and then narrowed to float, and the twiddle
                    // recurrence runs in float, so rounding error grows faster than in the double
                    // variant.
                    float theta = (float) (sign * 6.28318530717959d / (ifp2 / ip1));
                    float s = (float) Math.sin(0.5d * theta);
                    float wpr = (float) ((-2.0d) * s * s);
                    float wpi = (float) Math.sin(theta);
                    float wr = 1.0f;
                    float wi = 0.0f;
                    for (int i3 = 0; i3 < ifp1; i3 += ip1) {
                        for (int i1 = i3; i1 <= i3 + ip1 - 1; i1 += 2) {
                            for (int i2 = i1; i2 < ip3; i2 += ifp2) {
                                int k1 = i2;
                                int k2 = k1 + ifp1;
                                float tempr = wr * data[k2] - wi * data[k2 + 1];
                                float tempi = wr * data[k2 + 1] + wi * data[k2];
                                data[k2] = data[k1] - tempr;
                                data[k2 + 1] = data[k1 + 1] - tempi;
                                data[k1] += tempr;
                                data[k1 + 1] += tempi;
                            }
                        }
                        float wtmp = wr;
                        wr = wr * wpr - wi * wpi + wr;
                        wi = wi * wpr + wtmp * wpi + wi;
                    }
                    ifp1 = ifp2;
                }
                nprev *= dk;
            }
            if (sign < 0) {
                for (int idx = 0; idx < 2 * product; idx++) {
                    data[idx] /= (float) product;
                    if (flags != null) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Builds a 4-D grid, runs 100 forward/inverse round trips with FFT_double, then prints the
     * mean time per round trip and every point whose error exceeds 1.0. Failures are recorded but
     * not rethrown.
     */
    public static void test() {
        int[] flags = FFT_1D_Wrapper.getFlags();
        try {
            int NXYZ = 4;
            int[] dims = new int[NXYZ];
            int size = 8;
            // Sizes double per dimension: 8, 16, 32, 64, giving a product of 262144 complex
            // elements and 524288 array slots.
            for (int d = 0; d < dims.length; d++) {
                dims[d] = size;
                size *= 2;
                if (flags != null) {
                    break;
                }
            }
            int product = 1;
            for (int d = 0; d < dims.length; d++) {
                product *= dims[d];
                if (flags != null) {
                    return;
                }
            }
            double[] data = new double[2 * product];
            int nx = dims[0];
            int ny = dims[1];
            int nz = dims[2];
            int nxyz = dims[3];
            for (int i1 = 0; i1 < nx; i1++) {
                for (int i2 = 0; i2 < ny; i2++) {
                    for (int i3 = 0; i3 < nz; i3++) {
                        for (int i4 = 0; i4 < nxyz; i4++) {
                            // Row-major index with i4 fastest, which matches the transform's
                            // layout where the last dimension varies fastest.
                            int ix = i4 + (i3 * nxyz) + (i2 * nxyz * nz) + (i1 * nxyz * nz * ny);
                            // The test signal varies only along the second dimension: one cosine
                            // period of amplitude 100 across ny, with a zero imaginary part.
                            double val_re = 100.0d * Math.cos(6.283185307179586d * i2 / ny);
                            double val_im = 0.0d;
                            data[2 * ix] = val_re;
                            data[(2 * ix) + 1] = val_im;
                        }
                    }
                }
            }
            long t1 = System.currentTimeMillis();
            int ntest = 100;
            // Keeps an element-by-element copy, because the transforms overwrite data in place.
            double[] data_orig = new double[data.length];
            for (int i = 0; i < data.length; i++) {
                data_orig[i] = data[i];
            }
            // forward and inverse transform repeatedly for timing
            for (int itest = 0; itest < ntest; itest++) {
                FFT_double(data, dims, NXYZ, 1);
                FFT_double(data, dims, NXYZ, -1);
            }
            long t2 = System.currentTimeMillis();
            // Mean wall-clock milliseconds per forward-plus-inverse pair, taken from the whole
            // loop.
            double x_time_msec = ((double) (t2 - t1)) / ntest;
            System.out.println(String.format(messages[1], Float.valueOf((float) x_time_msec), Integer.valueOf(product)));
            int ndisp = 0;
            double max_error = 0.0d;
            for (int i1 = 0; i1 < nx; i1++) {
                for (int i2 = 0; i2 < ny; i2++) {
                    for (int i3 = 0; i3 < nz; i3++) {
                        for (int i4 = 0; i4 < nxyz; i4++) {
                            int ix = i4 + (i3 * nxyz) + (i2 * nxyz * nz) + (i1 * nxyz * nz * ny);
                            // Error per element is the sum of the absolute real and imaginary
                            // differences from the saved input.
                            double val_re = Math.abs(data[2 * ix] - data_orig[2 * ix]);
                            double val_im = Math.abs(data[(2 * ix) + 1] - data_orig[(2 * ix) + 1]);
                            double val = val_re + val_im;
                            max_error = Math.max(max_error, val);
                            // Only the first 100 points with error above 1.0 are printed, but
                            // max_error still covers every point.
                            if (val > 1.0d && ndisp < 100) {
                                System.out.println(String.format(messages[2], Integer.valueOf(i1), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Float.valueOf((float) val)));
                                ndisp++;
                            }
                        }
                    }
                }
            }
            System.out.println(messages[5] + max_error);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Message table filled once by the static initializer and indexed 0 to 6 by the methods above.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        // Reads length-prefixed parts from a packed string: each part's length is the char just
        // before it, and the first length is given directly. Each decoded part is stored in order
        // into decoded.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u0011';
        int pos = -1;
        outer:
        while (true) {
            int seed = 113;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                for (int j = 0; j < charCount; j++) {
                    int mask;
                    // The mask repeats every seven characters according to position within the
                    // part.
                    switch (j % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 53;
                            break;
                        case 2:
                            mask = 101;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    // Each char is XORed with seed ^ mask, so the same position-dependent key both
                    // encodes and decodes it.
                    chars[j] = (char) (chars[j] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                // stage is -1 while reading the first packed string and 0 for the second; the
                // outer loop ends once the position passes the end of the second string.
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = ""
                            .length();
                    partLength = '\u0010';
                    pos = -1;
                }
                // The second packed string is decoded with a different seed.
                seed = 24;
                pos++;
                part = packed.substring(pos, pos + partLength);
                stage = 0;
            }
        }
        messages = decoded;
    }
}
