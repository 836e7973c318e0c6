package com.SoldeBex.Data.numpy;

import com.SoldeBex.log.ExceptionLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Collects trace records and writes them as a two dimensional Float32 NumPy NPY file.
 */
public class NpyFileWriter {
    /**
     * Row width is three leading values plus the samples per trace, set by reset.
     */
    protected int sampleCount;
    protected ArrayList<float[]> traces = new ArrayList<>();
    protected int shotLine;
    protected int receiverLine;
    protected String filePrefix;

    public NpyFileWriter(String namePrefix) {
        filePrefix = namePrefix;
    }

    /**
     * Clears the collected traces and sets up the next file.
     * @param shotLine all traces are from this shot line
     * @param recvLine all traces are from this receiver line
     * @param samples number of samples in the traces to write
     */
    public void reset(int shotLine, int recvLine, int samples){
        try {
            this.sampleCount = 3 + samples;  // the three is for the trace ID, offset and azimuth values
            this.shotLine = shotLine;
            this.receiverLine = recvLine;
            traces.clear();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * Add a new trace to the file
     * @param counter trace ID value
     * @param offset trace offset
     * @param azimuth trace azimuth
     * @param samples result set of samples
     */
    public void addTrace(int counter, float offset, float azimuth, float[] samples) {
        // Row layout is counter, offset, azimuth, then the samples. If there are fewer samples
        // than set in reset, the row ends in zeros. If there are more, the copy throws, the error
        // is reported and the trace is not added.
        try {
            float[] dat = new float[sampleCount];
            // The counter is stored as a float, which is exact only up to 16,777,216 (2^24).
            dat[0] = counter;
            dat[1] = offset;
            dat[2] = azimuth;
            for(int i=0; i<samples.length; i++) {
                dat[i+3] = samples[i];
            }
            traces.add(dat);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * Write out the trace records to a NPY file
     */
    public void save() {

        try {
            String fileName = filePrefix + "S" + shotLine + "RL" + receiverLine + ".npy";

            File file = new File(fileName);
            // An existing file is removed first. If that fails, the exception is reported and
            // nothing is written.
            if (file.exists()) {
                if (file.delete() == false) {
                    throw new Exception("unable to delete : " + fileName);
                }
            }

            try (FileOutputStream fileOut = new FileOutputStream(file)) {
            FileChannel channel = fileOut.getChannel();
            final int magicByte = 0x93;
            final String magic = "NUMPY";
            final byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
            final int major = 1;
            final int minor = 0;
            final byte[] descrBytes = "{'descr': '<f4', ".getBytes(StandardCharsets.UTF_8);
            final byte[] fortranBytes = "'fortran_order': False, ".getBytes(StandardCharsets.UTF_8);
            final byte[] shapeBytes = ("'shape': (" + this.traces.size() + "," + sampleCount + "), }").getBytes(StandardCharsets.UTF_8);
            final byte[] newLineByte = "\n".getBytes(StandardCharsets.UTF_8);

            // we pad with spaces to make the total length a multiple of 16.
            int length = 1 + magicBytes.length + 4 + descrBytes.length + fortranBytes.length + shapeBytes.length + newLineByte.length;
            int padBytes = 0;
            if(length % 16 != 0) {
                padBytes = 16 - (length % 16);
            }

            // header length, excluding the magic, version and length prefix, stored little-endian
            byte[] paddedLength = new byte[2];
            short fullLength = (short)(length + padBytes - 10);
            paddedLength[0] = (byte)fullLength;
            paddedLength[1] = (byte)(fullLength >> 8);

            // Capacity is the padded header plus 4 bytes per float for every row and column. With
            // 10 rows of 103 values that is 4,120 bytes of data.
            ByteBuffer buffer = ByteBuffer.allocate(length + padBytes + 4 * this.traces.size() * this.sampleCount);
            // Little-endian order affects only the putFloat calls, since byte arrays are copied as
            // they are.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put((byte)magicByte);
            buffer.put(magicBytes);
            buffer.put((byte)major);
            buffer.put((byte)minor);
            buffer.put(paddedLength);
            buffer.put(descrBytes);
            buffer.put(fortranBytes);
            buffer.put(shapeBytes);
            if (padBytes > 0) {
                byte[] padding = new byte[padBytes];
                for(int i=0; i<padBytes; i++) {
                    padding[i] = 0x20; // space in ascii value
                }
                buffer.put(padding);
            }
            buffer.put(newLineByte);

            for(float[] trace : this.traces) {
                for(int i=0; i<trace.length; i++) {
                    buffer.putFloat(trace[i]);
                    // i - 3 is the sample index. Values -3 to -1 point to the counter, offset and
                    // azimuth.
                    if (Float.isNaN(trace[i])) {
                        System.out.println("NaN at trace: " + trace[0] + "  sample: " + (i-3));
                    }
                }
            }

            // flip sets the limit to the bytes written, so the channel writes only those.
            buffer.flip();
            channel.write(buffer);
            channel.close();

            fileOut.flush();
            }

        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
}
