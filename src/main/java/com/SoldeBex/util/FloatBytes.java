package com.SoldeBex.util;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.log.ExceptionLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts byte arrays to float arrays: signed 16-bit and IEEE 32-bit values through a ByteBuffer,
 * and a packed 4-byte base-16 format decoded and encoded by hand.
 */
public class FloatBytes {

    /**
     * Extract SHORT data from a byte array, storing each value as a float.
     * If the byte array contains more than the data array is dimensioned
     * for, then the extra bytes are dropped. If the byte array does not have
     * enough data, then the trailing floats are set to zero.
     * @param order       the byte order of the data
     * @param bytes       The bytes to extract
     * @param data        The data array to fill
     */
    public static void readShorts(ByteOrder order, byte[] bytes, float[] data) throws Exception {
        try {
            readShorts(order, bytes, 0, data);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Same as above, reading from the given offset in the byte array.
     */
    public static void readShorts(ByteOrder order, byte[] bytes, int offset, float[] data) throws Exception {
        int requestedBytes;

        try {
            // drop invalid or spare values
            int nFloats = (bytes.length - offset) / 2;
            // The count comes from what is left after offset, so offset + 2 * nCopy does not
            // exceed bytes.length.
            int nCopy = Math.min(data.length, nFloats);

            // zero tail end of floats (so that data reads as '0' if not
            // present)
            for (int i = nCopy; i < data.length; i++) {
                data[i] = 0.0f;
            }

            // Two bytes per value: with 7 bytes and a 5-slot array, nCopy is 3 and 6 bytes are
            // copied; the odd byte is dropped and slots 3 and 4 stay zeroed.
            requestedBytes = 2 * nCopy;

            // get a buffer large enough for the values to be read
            ByteBuffer rawBuf = ByteBufferPool.getBuffer(0, requestedBytes);
            // The order must be set before any getShort, since it decides which byte of each pair
            // is the high one.
            rawBuf.order(order);
            rawBuf.rewind();
            // Bytes are written through the backing array, which does not move the buffer
            // position; array() needs an array-backed buffer.
            byte[] rawArray = rawBuf.array();

            // copy provided bytes into the buffer
            for (int i = 0; i < requestedBytes; i++) {
                rawArray[i] = bytes[i + offset];
            }

            // rewind to read data
            rawBuf.rewind();

            // read each value
            for (int i = 0; i < nCopy; i++) {
                // getShort is signed: with big-endian order the bytes FF FE give -2.0f, and every
                // value lies from -32768 to 32767.
                data[i] = rawBuf.getShort();
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Extract FLOAT data from a byte array - IEEE 32 bit format. If the byte
     * array contains more than the data array is dimensioned for, then
     * the extra bytes are dropped. If the byte array does not have enough
     * data, then the trailing floats are set to zero.
     * @param order       the byte order of the data
     * @param bytes       The bytes to extract
     * @param data        The data array to fill
     */
    public static void readFloats(ByteOrder order, byte[] bytes, float[] data) throws Exception {
        try {
            readFloats(order, bytes, 0, data);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public static void readFloats(ByteOrder order, byte[] bytes, int offset, float[] data) throws Exception {
        int requestedBytes;

        try {
            // drop invalid or spare values
            int nFloats = (bytes.length - offset) / 4;
            // Same rule as the short reader: offset + 4 * nCopy must not exceed bytes.length.
            int nCopy = Math.min(data.length, nFloats);

            // zero tail end of floats (so that data reads as '0' if not
            // present)
            for (int i = nCopy; i < data.length; i++) {
                data[i] = 0.0f;
            }

            requestedBytes = 4 * nCopy;

            // get a buffer large enough for the values to be read
            ByteBuffer rawBuf = ByteBufferPool.getBuffer(0, requestedBytes);
            // The order decides which end of each 4-byte group holds the sign and exponent.
            rawBuf.order(order);
            rawBuf.rewind();
            byte[] rawArray = rawBuf.array();

            // copy provided bytes into the buffer
            for (int i = 0; i < requestedBytes; i++) {
                rawArray[i] = bytes[i + offset];
            }

            // rewind to read data
            rawBuf.rewind();

            // read each float
            for (int i = 0; i < nCopy; i++) {
                // The bits are read as an IEEE single, so NaN and infinity patterns come through
                // as NaN and infinity.
                data[i] = rawBuf.getFloat();
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * extract a single packed base-16 float for a given position in the data
     * @param bytes     is the array of bytes containing packed floats
     * @param offset    is the location where a float is to be decoded
     * @return          a single (decoded) float
     */
    public static float decodeMbfFloat(byte[] bytes, int offset) throws Exception {
        double base = 16;           // replaces clutter of (float) casts
        double expOffset = 64;
        // 2^24: dividing the 24-bit mantissa by it gives a fraction in [0, 1).
        double mantissaDivisor = 0x1000000;

        try {
            // Needs offset + 3 < bytes.length; otherwise the index exception is reported and
            // rethrown.
            byte b0 = bytes[offset + 0];
            byte b1 = bytes[offset + 1];
            byte b2 = bytes[offset + 2];
            byte b3 = bytes[offset + 3];

            // java 'byte' is SIGNED, so convert each byte to its
            // unsigned value (byte 0 holds the SIGN bit)
            int b0unsigned = (b0 & 127);
            // Each mask-and-add pair equals b & 0xFF: byte -1 becomes 255.
            if (b0 < 0) { b0unsigned += 128; }
            int b1unsigned = (b1 & 127);
            if (b1 < 0) { b1unsigned +=128; }
            int b2unsigned = (b2 & 127);
            if (b2 < 0) { b2unsigned +=128; }
            int b3unsigned = (b3 & 127);
            if (b3 < 0) { b3unsigned +=128; }


            // floats are packed over 4 bytes:
            // 1 bit sign
            // 7 bits of exponent (base 16, offset by 64)
            // 3 bytes (24 bits) mantissa
            byte sign = (byte) ((b0unsigned & 128) >> 7);

            // Ranges from 0 to 127, so the power of 16 below runs from 16^-64 to 16^63.
            int exponent = b0unsigned & 127;

            // Each byte is at most 255, so the sum stays within 24 bits (0 to 0xFFFFFF) and fits
            // an int before widening to long.
            long mantissa = (b1unsigned << 16) + (b2unsigned << 8) + (b3unsigned);
            double dMantissa = mantissa / mantissaDivisor;

            double sgn = (sign == 0) ? 1 : -1;

            // an all-zero value decodes as zero
            boolean isZero  = ((sign == 0) && (exponent == 0) && (mantissa == 0));

            float finalValue = 0.0f;
            // A zero mantissa with any other exponent still yields 0, or -0.0 when the sign bit is
            // set.
            if (!isZero) {
                // Bytes 41 10 00 00 give exponent 65 and mantissa 0x100000: 0x100000 / 0x1000000 =
                // 0.0625, times 16^1 = 1.0; C1 10 00 00 gives -1.0. Exponents far above 64 give
                // values past float range, which the cast turns into infinity.
                finalValue = (float) (dMantissa * sgn * Math.pow(base, exponent - expOffset));
            }

            return (finalValue);

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * extract packed base-16 floats for a given number of data values
     * @param bytes     is the array of bytes containing packed floats
     * @param output    is the array to fill with the decoded floats
     */
    public static void decodeMbfFloats(byte[] bytes, float[] output) throws Exception {

        try {
            decodeMbfFloats(bytes, 0, output);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public static void decodeMbfFloats(byte[] bytes, int offset, float[] output) throws Exception {
        double base = 16;           // replaces clutter of (float) casts
        double expOffset = 64;
        double mantissaDivisor = 0x1000000;

        try {
            // drop invalid or spare values
            int nFloats = (bytes.length - offset) / 4;
            // The count comes from what follows offset, so offset + 4 * nCopy does not exceed
            // bytes.length.
            int nCopy = Math.min(output.length, nFloats);

            // zero tail end of floats that have no data
            for (int i = nCopy; i < output.length; i++) {
                output[i] = 0.0f;
            }

            // decode each float - each is at an increasing 4 byte offset
            // (trailing bytes that do not make up a whole float are ignored)
            int bytesPerFloat = 4;
            // Value dex starts at offset + 4 * dex.
            int pos = offset;
            int nNaNs = 0;
            for (int dex = 0; dex < nCopy; dex++) {
                byte b0 = bytes[pos + 0];
                byte b1 = bytes[pos + 1];
                byte b2 = bytes[pos + 2];
                byte b3 = bytes[pos + 3];

                // java 'byte' is SIGNED, so convert each byte to its
                // unsigned value (byte 0 holds the SIGN bit)
                int b0unsigned = (b0 & 127);
                if (b0 < 0) { b0unsigned += 128; }
                int b1unsigned = (b1 & 127);
                if (b1 < 0) { b1unsigned +=128; }
                int b2unsigned = (b2 & 127);
                if (b2 < 0) { b2unsigned +=128; }
                int b3unsigned = (b3 & 127);
                if (b3 < 0) { b3unsigned +=128; }


                // floats are packed over 4 bytes:
                // 1 bit sign
                // 7 bits of exponent (base 16, offset by 64)
                // 3 bytes (24 bits) mantissa
                byte sign = (byte) ((b0unsigned & 128) >> 7);

                int exponent = b0unsigned & 127;

                long mantissa = (b1unsigned << 16) + (b2unsigned << 8) + (b3unsigned);
                double dMantissa = mantissa / mantissaDivisor;

                double sgn = (sign == 0) ? 1 : -1;

                // an all-zero value decodes as zero
                boolean isZero  = ((sign == 0) && (exponent == 0) && (mantissa == 0));

                if (isZero) {
                    output[dex] = 0.0f;
                } else {
                    float v = (float) (dMantissa * sgn * Math.pow(base, exponent - expOffset));

                    boolean isInf = (Float.isInfinite(v) || Float.isNaN(v));
                    // A skipped slot keeps whatever the caller left in it; it is neither zeroed
                    // nor overwritten.
                    if (isInf) {
                        // infinite or NaN values are counted and not stored
                        nNaNs += 1;
                    } else {
                        output[dex] = v;
                    }
                }

                pos += bytesPerFloat;
            }

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * encode floats to a packed base-16 byte array with specified number of
     * data entries
     * @param bytes     a pre-sized Byte array large enough to hold the
     *                  requested packed floats
     * @param input     is a float array to encode
     * @param count     is the number of floats requested (count*4 bytes)
     */
    public static void encodeMbfFloats(byte[] bytes, float[] input, int count) throws Exception {

        double convBase = 16;
        double mantissaDivisor = 0x1000000;

        try {
            // bytes must hold at least 4 * min(input.length, count) bytes; a count larger than the
            // input stops at input.length.
            int nFloats = Math.min(input.length, count);

            for (int i = 0; i < nFloats; i++) {

                int b0 = 0;
                int b1 = 0;
                int b2 = 0;
                int b3 = 0;

                int dex = i * 4;

                // Cleared first, so a value skipped as zero below leaves four zero bytes.
                bytes[dex + 0] = (byte) 0;
                bytes[dex + 1] = (byte) 0;
                bytes[dex + 2] = (byte) 0;
                bytes[dex + 3] = (byte) 0;


                float thisFloat = input[i];

                // tiny values (and NaN) are written as zero
                boolean isZero = !(Math.abs(thisFloat) > 1e-30f);
                // The negated test also catches NaN, since every comparison with NaN is false;
                // magnitudes up to 1e-30 encode as 00 00 00 00.
                if (isZero) {
                    continue;
                }

                int sign = 0;
                if (thisFloat < 0.0f) {
                    sign = 1;
                    thisFloat *= -1;
                }
                // base 16 exponent, offset by 64
                double log2 = Math.log(thisFloat) / Math.log(2);
                double log16 = log2 / 4;
                // The int cast floors here because log16 + 65 is positive for every magnitude
                // above 1e-30; the +1 puts the fraction x / 16^(exponent - 64) in [1/16, 1). For
                // 1.0, log16 is 0 and exponent is 65.
                int exponent = (int) (log16 + 1.0d + 0x40);

                // For 1.0: 0x1000000 * (1 / 16) = 0x100000, the 24-bit mantissa.
                int mantissa = (int) (mantissaDivisor *
                        (thisFloat / Math.pow(convBase, exponent - 0x40)));

                // break into bytes (0 - 255)
                b0 = (mantissa & 255);
                // Here b0 is the low mantissa byte, unlike b0 in the decoders.
                b1 = (mantissa / 0x100) & 255;
                b2 = (mantissa / 0x10000) & 255;
                // Sign and exponent share the top byte: the sign adds 128, so -1.0 gives 65 + 128
                // = 193 (0xC1).
                b3 = exponent;

                if (sign != 0) {
                    b3 += 128;
                }

                // shift to Java "byte" sign interpretation
                b0 = toSignedByte(b0);
                b1 = toSignedByte(b1);
                b2 = toSignedByte(b2);
                b3 = toSignedByte(b3);

                // write packed bytes, sign and exponent first
                bytes[dex + 3] = (byte) b0;
                bytes[dex + 2] = (byte) b1;
                bytes[dex + 1] = (byte) b2;
                bytes[dex + 0] = (byte) b3;
            }

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Maps 0..255 to the Java byte value: 200 becomes -(256 - 200) = -56, and values under 128
     * pass through unchanged.
     */
    public static int toSignedByte(int unsignedByteValue) {

        try {
            int signedByteValue = (unsignedByteValue < 128) ? (byte) unsignedByteValue :
                    (byte) (unsignedByteValue - 256);

            return (signedByteValue);

        } catch (Exception e) {
            ExceptionLog.report(e);

            return 0;
        }
    }

}//end class FloatBytes
