/*
 * Builds an in-memory zip archive from a trace ensemble, with one NumPy NPY (version 1.0) entry
 * per array. toZipBytes drives the work: it sizes eight static header arrays to the ensemble's
 * used trace count and opens the zip stream. It then calls writeTraceData, which writes the sample
 * matrix and fills those arrays from each trace's headers. Next it writes each array as its own
 * (n,1) column entry through writeFloat32Array or writeInt64Array. All numbers are big-endian and
 * go through two shared static scratch buffers, and failures are passed to ExceptionLog rather
 * than thrown.
 */
package com.SoldeBex.Data.numpy;

import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.TraceOps;
import com.SoldeBex.log.ExceptionLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the samples of a trace ensemble and selected header values into a zip archive
 * of NumPy array entries.
 */
public class NpyZipWriter {
    /**
     * One slot per used trace for each exported header value; these static arrays are replaced at
     * the start of every toZipBytes call, filled by writeTraceData and then read back when the
     * header entries are written, so they keep the last call's values between calls.
     */
    protected static float[] offsets = null;
    protected static long[] traceIds = null;
    protected static long[] shotLines = null;
    protected static long[] shotPoints = null;
    protected static long[] shotIndices = null;
    protected static long[] receiverLines = null;
    protected static long[] receiverPoints = null;
    protected static long[] receiverIndices = null;


    /**
     * Writes an NPY entry holding the first n floats of values as a big-endian float32 column of
     * shape (n,1); values must have at least n elements. For n = 5 the header is 1 + 5 + 4 + 17 +
     * 24 + 17 + 1 = 69 bytes, so 11 spaces bring it to 80.
     */
    public static void writeFloat32Array(ZipOutputStream archive, float[] values, int n){
        // n is the number of elements to write

        try {
            final int magicByte = 0x93;
            final String magic = "NUMPY";
            final byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
            final int major = 1;
            final int minor = 0;
            // The '>' marks big-endian data, which matches the default byte order of the buffer
            // used by floatToBytes.
            final byte[] descrBytes = "{'descr': '>f4', ".getBytes(StandardCharsets.UTF_8);
            final byte[] fortranBytes = "'fortran_order': False, ".getBytes(StandardCharsets.UTF_8);
            final byte[] shapeBytes = ("'shape': (" + n + ",1), }").getBytes(StandardCharsets.UTF_8);
            final byte[] newLineByte = "\n".getBytes(StandardCharsets.UTF_8);

            // we pad with spaces to make the total length a multiple of 16.
            int length = 1 + magicBytes.length + 4 + descrBytes.length + fortranBytes.length + shapeBytes.length + newLineByte.length;
            int padBytes = 0;
            if (length % 16 != 0) {
                padBytes = 16 - (length % 16);
            }

            // header length, excluding the magic, version and length prefix, stored little-endian
            byte[] paddedLength = new byte[2];
            // The 10 subtracted bytes are the 0x93 byte, the five magic letters, the two version
            // bytes and this two-byte field; for an 80-byte header the stored value is 70, written
            // as 0x46 then 0x00.
            short fullLength = (short)(length + padBytes - 10);
            paddedLength[0] = (byte)fullLength;
            paddedLength[1] = (byte)(fullLength >> 8);

            archive.write(magicByte);
            archive.write(magicBytes);
            archive.write(major);
            archive.write(minor);
            archive.write(paddedLength);
            archive.write(descrBytes);
            archive.write(fortranBytes);
            archive.write(shapeBytes);
            // Spaces go before the newline so the header still ends in '\n' and the data starts on
            // a 16-byte boundary.
            if (padBytes > 0) {
                byte[] padding = new byte[padBytes];
                for (int i = 0; i < padBytes; i++) {
                    padding[i] = 0x20; // space in ascii value
                }
                archive.write(padding);
            }
            archive.write(newLineByte);

            for(int i=0; i<n; i++) {
                archive.write(floatToBytes(values[i]));
            }

        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * Same layout as writeFloat32Array, but the descriptor '>i8' declares big-endian 64-bit
     * integers and each value takes 8 bytes.
     */
    public static void writeInt64Array(ZipOutputStream archive, long[] values, int n){
        // n is the number of elements to write

        try {
            final int magicByte = 0x93;
            final String magic = "NUMPY";
            final byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
            final int major = 1;
            final int minor = 0;
            final byte[] descrBytes = "{'descr': '>i8', ".getBytes(StandardCharsets.UTF_8);
            final byte[] fortranBytes = "'fortran_order': False, ".getBytes(StandardCharsets.UTF_8);
            final byte[] shapeBytes = ("'shape': (" + n + ",1), }").getBytes(StandardCharsets.UTF_8);
            final byte[] newLineByte = "\n".getBytes(StandardCharsets.UTF_8);

            // we pad with spaces to make the total length a multiple of 16.
            int length = 1 + magicBytes.length + 4 + descrBytes.length + fortranBytes.length + shapeBytes.length + newLineByte.length;
            // For n = 100 the header totals 1 + 5 + 4 + 17 + 24 + 19 + 1 = 71 bytes, so 9 spaces
            // bring it to 80.
            int padBytes = 0;
            if (length % 16 != 0) {
                padBytes = 16 - (length % 16);
            }

            // header length, excluding the magic, version and length prefix, stored little-endian
            byte[] paddedLength = new byte[2];
            short fullLength = (short)(length + padBytes - 10);
            paddedLength[0] = (byte)fullLength;
            paddedLength[1] = (byte)(fullLength >> 8);

            archive.write(magicByte);
            archive.write(magicBytes);
            archive.write(major);
            archive.write(minor);
            archive.write(paddedLength);
            archive.write(descrBytes);
            archive.write(fortranBytes);
            archive.write(shapeBytes);
            if (padBytes > 0) {
                byte[] padding = new byte[padBytes];
                for (int i = 0; i < padBytes; i++) {
                    padding[i] = 0x20; // space in ascii value
                }
                archive.write(padding);
            }
            archive.write(newLineByte);

            // Each element is converted through the shared long buffer and written at once, before
            // the next call overwrites it.
            for (int i = 0; i < n; i++) {
                archive.write(longToBytes(values[i]));
            }

        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * Writes the "trace" entry as a used-trace-count by sample-count float32 matrix, row by row.
     * While walking the traces it also fills the static header arrays. It needs those arrays
     * allocated first, with at least getUsedTraceCount() slots, which toZipBytes does before
     * calling it.
     */
    public static void writeTraceData( ZipOutputStream archive,TraceEnsemble mods) {
        try {
            final int magicByte = 0x93;
            final String magic = "NUMPY";
            final byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
            final int major = 1;
            final int minor = 0;
            final byte[] descrBytes = "{'descr': '>f4', ".getBytes(StandardCharsets.UTF_8);
            final byte[] fortranBytes = "'fortran_order': False, ".getBytes(StandardCharsets.UTF_8);
            // The column count comes from trace 0 only, so the written bytes match the declared
            // shape only when every used trace has that many valid samples; an ensemble with no
            // traces fails here and is reported.
            final byte[] shapeBytes = ("'shape': ("
                    + mods.getUsedTraceCount() + "," + mods.getTrace(0).getTraceData().getValidCount() + "), }").getBytes(StandardCharsets.UTF_8);
            final byte[] newLineByte = "\n".getBytes(StandardCharsets.UTF_8);

            // we pad with spaces to make the total length a multiple of 16.
            int length = 1 + magicBytes.length + 4 + descrBytes.length + fortranBytes.length + shapeBytes.length + newLineByte.length;
            int padBytes = 0;
            if (length % 16 != 0) {
                padBytes = 16 - (length % 16);
            }

            // header length, excluding the magic, version and length prefix, stored little-endian
            byte[] paddedLength = new byte[2];
            short fullLength = (short)(length + padBytes - 10);
            paddedLength[0] = (byte)fullLength;
            paddedLength[1] = (byte)(fullLength >> 8);

            archive.write(magicByte);
            archive.write(magicBytes);
            archive.write(major);
            archive.write(minor);
            archive.write(paddedLength);
            archive.write(descrBytes);
            archive.write(fortranBytes);
            archive.write(shapeBytes);
            if (padBytes > 0) {
                byte[] padding = new byte[padBytes];
                for (int i = 0; i < padBytes; i++) {
                    padding[i] = 0x20; // space in ascii value
                }
                archive.write(padding);
            }
            archive.write(newLineByte);

            // Runs before any header is read, so the offset and other values read below reflect
            // whatever this call sets on the ensemble's traces.
            TraceOps.computeOffsetAzimuthCdp(mods);

            // Header positions are looked up once by group and name, then reused as field indexes
            // for every trace.
            int offsetIndx = mods.getHeaders().indexOf("Trace","Offset");
            int traceIdIndx = mods.getHeaders().indexOf("Trace","TraceID");
            int shotLineIndx = mods.getHeaders().indexOf("Shot","LineNumber");
            int shotPointIndx = mods.getHeaders().indexOf("Shot","PointNumber");
            int shotIndexIndx = mods.getHeaders().indexOf("Shot","PointIndex");
            int recvLineIndx = mods.getHeaders().indexOf("Receiver","LineNumber");
            int recvPointIndx = mods.getHeaders().indexOf("Receiver","PointNumber");
            int recvIndexIndx = mods.getHeaders().indexOf("Receiver","PointIndex");

            // Row i of the matrix and slot i of every header array come from the same trace,
            // keeping the entries aligned by index.
            for (int i = 0; i < mods.getUsedTraceCount(); i++) {
                // Write the trace data
                EnsembleTrace mt = mods.getTrace(i);

                float offset = mt.getHeader().getFloat(offsetIndx);
                long traceId = mt.getHeader().getLong(traceIdIndx);
                long shotLine = mt.getHeader().getLong(shotLineIndx);
                long shotPoint = mt.getHeader().getLong(shotPointIndx);
                long shotIndex = mt.getHeader().getLong(shotIndexIndx);
                long recvLine = mt.getHeader().getLong(recvLineIndx);
                long recvPoint = mt.getHeader().getLong(recvPointIndx);
                long recvIndex = mt.getHeader().getLong(recvIndexIndx);

                offsets[i] = offset;
                traceIds[i] = traceId;
                shotLines[i] = shotLine;
                shotPoints[i] = shotPoint;
                shotIndices[i] = shotIndex;
                receiverLines[i] = recvLine;
                receiverPoints[i] = recvPoint;
                receiverIndices[i] = recvIndex;

                // Only the first getValidCount() samples of each trace are written, each as 4
                // big-endian bytes.
                for (int j = 0; j <  mt.getTraceData().getValidCount(); j++) {
                    archive.write(floatToBytes(mt.getTraceData().get(j)));
                }
            }

        } catch (Exception ex) {
            // An exception here is only reported, so the entry may hold a header with fewer data
            // bytes than its shape declares while toZipBytes carries on with the remaining
            // entries.
            ExceptionLog.report(ex);
        }
    }

    /**
     * Returns the finished zip archive as bytes. It returns null if opening the archive, adding or
     * closing an entry, or finishing fails; failures inside the per-entry writers are reported
     * there and the remaining entries are still written.
     */
    public static byte[] toZipBytes(TraceEnsemble mods) {
        byte[] results = null;

        try {
            int p = mods.getUsedTraceCount();
            ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
            ZipOutputStream archive = new ZipOutputStream(bufferOut);

            // Allocation must come before writeTraceData, which stores into these arrays by trace
            // index.
            offsets = new float[p];
            traceIds = new long[p];
            shotLines = new long[p];
            shotPoints = new long[p];
            shotIndices = new long[p];
            receiverLines = new long[p];
            receiverPoints = new long[p];
            receiverIndices = new long[p];

            // The trace entry has to be written first because it is what fills the header arrays
            // written by the later entries.
            archive.putNextEntry(new ZipEntry("trace"));
            writeTraceData(archive, mods);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("offset"));
            writeFloat32Array(archive, offsets, p);
            archive.closeEntry();

            // The "counter" entry holds the TraceID header values.
            archive.putNextEntry(new ZipEntry("counter"));
            writeInt64Array(archive, traceIds, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("shotLine"));
            writeInt64Array(archive, shotLines, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("shotPoint"));
            writeInt64Array(archive, shotPoints, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("shotIndex"));
            writeInt64Array(archive, shotIndices, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("recieverLine"));
            writeInt64Array(archive, receiverLines, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("recieverPoint"));
            writeInt64Array(archive, receiverPoints, p);
            archive.closeEntry();

            archive.putNextEntry(new ZipEntry("recieverIndex"));
            writeInt64Array(archive, receiverIndices, p);
            archive.closeEntry();

            // write the central directory so the archive is complete
            archive.finish();

            // Reached only after finish succeeds; on any earlier exception results stays null.
            results = bufferOut.toByteArray();

        } catch(Exception ex) {
            ExceptionLog.report(ex);
        }
        return results;
    }

    /**
     * Scratch buffers shared by every call; ByteBuffer.allocate gives big-endian order, matching
     * the '>f4' and '>i8' descriptors.
     */
    private static final ByteBuffer longBuffer = ByteBuffer.allocate(8);
    private static final ByteBuffer floatBuffer = ByteBuffer.allocate(4);

    /**
     * Returns the buffer's own 4-byte backing array, so the result is overwritten by the next call
     * and must be used before converting another value.
     */
    public static byte[] floatToBytes(float x) {
        floatBuffer.putFloat(0, x);
        return floatBuffer.array();
    }

    /**
     * Like floatToBytes, the returned 8-byte array is the shared backing array and changes on the
     * next call.
     */
    public static byte[] longToBytes(long x) {
        longBuffer.putLong(0, x);
        return longBuffer.array();
    }


}
