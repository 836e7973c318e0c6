/*
 * Checks the .npy files written by NpyFileWriter and the zip of .npy arrays built by NpyZipWriter
 * against the array file layout. data() checks the magic bytes, reads the 2-byte little-endian
 * header length, requires the header to end on a 16-byte boundary with a trailing newline, and
 * requires the expected dtype and shape. It then returns a buffer over the array bytes in the
 * given byte order. Each test then reads the values in row-major order.
 */
package com.SoldeBex.Data.numpy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpyWritersTest {

    /** Header text and the data that follows it, read with the length stored at bytes 8-9. */
    static ByteBuffer data(byte[] npy, String descr, String shape, ByteOrder order) {
        assertEquals((byte) 0x93, npy[0]);
        assertEquals("NUMPY", new String(npy, 1, 5, StandardCharsets.US_ASCII));
        // Bytes 8 and 9 hold the header length low byte first.
        int headerLength = (npy[8] & 0xff) | ((npy[9] & 0xff) << 8);
        // Magic, version and length take 10 bytes, so a header of 118 bytes ends at 128, a
        // multiple of 16.
        assertEquals(0, (10 + headerLength) % 16);
        String header = new String(npy, 10, headerLength, StandardCharsets.US_ASCII);
        assertTrue(header.contains("'descr': '" + descr + "'"), header);
        assertTrue(header.contains("'shape': (" + shape + ")"), header);
        assertTrue(header.endsWith("\n"));
        // slice makes position 0 the first data byte, and order sets the byte order the getters
        // use.
        return ByteBuffer.wrap(npy, 10 + headerLength, npy.length - 10 - headerLength).slice().order(order);
    }

    /** One little-endian .npy file per shot/receiver line pair. */
    @Test
    void npyFileHoldsOneRowPerTrace(@TempDir Path dir) throws Exception {
        NpyFileWriter w = new NpyFileWriter(dir.resolve("out_").toString());
        // The first two arguments appear in the file name out_S4RL9.npy.
        w.reset(4, 9, 3);
        w.addTrace(1, 100f, 0.5f, new float[] {1, 2, 3});
        w.addTrace(2, 200f, 1.5f, new float[] {4, 5});
        w.addTrace(3, 300f, 2.5f, new float[] {1, 2, 3, 4});
        w.save();
        ByteBuffer b = data(Files.readAllBytes(dir.resolve("out_S4RL9.npy")), "<f4", "2,6", ByteOrder.LITTLE_ENDIAN);
        // Each row is the three leading values followed by three samples; trace 2 has only two
        // samples, so its last slot is 0. The shape has two rows, so the third trace, with four
        // samples, is not in the file.
        float[] expected = {1, 100, 0.5f, 1, 2, 3, 2, 200, 1.5f, 4, 5, 0};
        assertEquals(4 * expected.length, b.remaining());
        for (float v : expected) assertEquals(v, b.getFloat());
    }

    /** The zip of arrays from an ensemble, entries as the code names them, big-endian data. */
    @Test
    void zipHoldsTheTraceArrayAndOneArrayPerHeader() throws Exception {
        TraceEnsemble e = new TraceEnsemble();
        String[][] names = {{"Shot", "Easting"}, {"Shot", "Northing"}, {"Receiver", "Easting"}, {"Receiver", "Northing"},
                {"Trace", "TraceID"}, {"Shot", "LineNumber"}, {"Shot", "PointNumber"}, {"Shot", "PointIndex"},
                {"Receiver", "LineNumber"}, {"Receiver", "PointNumber"}, {"Receiver", "PointIndex"}};
        int[] idx = new int[names.length];
        // The first four entries, the coordinates, are Double; the rest are Int.
        for (int i = 0; i < names.length; i++) idx[i] = e.getHeaders().addEntry(names[i][0], names[i][1], i < 4 ? DataType.Double : DataType.Int);
        for (int t = 0; t < 2; t++) {
            EnsembleTrace tr = e.acquireTrace();
            // Shot coordinates are never set, and the expected offsets below are the receiver
            // distances from the origin: hypot(30, 40) = 50 for trace 0 and hypot(40, 40) for
            // trace 1.
            tr.getHeader().setDouble(idx[2], 30 + 10 * t);
            tr.getHeader().setDouble(idx[3], 40);
            // Int header i of trace t is 100 * i + t, so TraceID is 400 and 401.
            for (int i = 4; i < names.length; i++) tr.getHeader().setInt(idx[i], 100 * i + t);
            tr.getTraceData().setSamples(new float[] {t, t + 0.5f, -t}, 3);
        }
        Map<String, byte[]> entries = new HashMap<>();
        List<String> order = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(NpyZipWriter.toZipBytes(e)))) {
            for (ZipEntry z; (z = zip.getNextEntry()) != null; ) {
                order.add(z.getName());
                entries.put(z.getName(), zip.readAllBytes());
            }
        }
        // Entry names and order must match exactly as listed, spelling included.
        assertEquals(List.of("trace", "offset", "counter", "shotLine", "shotPoint", "shotIndex", "recieverLine", "recieverPoint", "recieverIndex"), order);
        ByteBuffer trace = data(entries.get("trace"), ">f4", "2,3", ByteOrder.BIG_ENDIAN);
        for (float v : new float[] {0, 0.5f, 0, 1, 1.5f, -1}) assertEquals(v, trace.getFloat());
        // Offset is one big-endian float per trace, in a 2 x 1 array.
        ByteBuffer offset = data(entries.get("offset"), ">f4", "2,1", ByteOrder.BIG_ENDIAN);
        assertEquals(50f, offset.getFloat());
        assertEquals((float) Math.hypot(40, 40), offset.getFloat(), 1e-4);
        String[] arrays = {"counter", "shotLine", "shotPoint", "shotIndex", "recieverLine", "recieverPoint", "recieverIndex"};
        for (int a = 0; a < arrays.length; a++) {
            // Array a comes from header a + 4, stored as big-endian 8-byte ints: counter from
            // TraceID gives 400 and 401.
            ByteBuffer v = data(entries.get(arrays[a]), ">i8", "2,1", ByteOrder.BIG_ENDIAN);
            assertEquals(100L * (a + 4), v.getLong());
            assertEquals(100L * (a + 4) + 1, v.getLong());
        }
    }
}
