/*
 * Checks that SegyFile reads trace headers and samples correctly across sample formats and byte
 * orders, and how it handles bad input. Files come from SegyTestData with known header values and
 * generated samples. They are read either by an index list with readTracesAt or as a block with
 * loadTraceRange, and both results go through the same assertTraces check. Other tests cover files
 * that are not SEG-Y, out-of-range indices, header filters, NaN samples, and loadTrace filling an
 * existing ensemble only for traces whose FileID matches the id passed.
 */
package com.SoldeBex.segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SegyFileReadTest {

    @TempDir
    Path dir;

    /**
     * Generated trace t has CdpX 1000 + 10t, CdpY 2000 + 10t, Inline 1000 + t and Crossline 10 +
     * t, and a 2 ms interval from the 2000 microseconds written. Samples in format 3 read back at
     * four times the generated value; all other formats read back equal.
     */
    static void assertTraces(TraceEnsemble e, int format, int ns) throws Exception {
        assertEquals(3, e.getUsedTraceCount());
        HeaderDictionary h = e.getHeaders();
        for (int t = 0; t < 3; t++) {
            EnsembleTrace tr = e.getTrace(t);
            assertEquals(1000 + 10 * t, tr.getHeader().getDouble(h.indexOf("Trace", "CdpX")), 1e-9);
            assertEquals(2000 + 10 * t, tr.getHeader().getDouble(h.indexOf("Trace", "CdpY")), 1e-9);
            assertEquals(1000 + t, tr.getHeader().getInt(h.indexOf("Trace", "Inline")));
            assertEquals(10 + t, tr.getHeader().getInt(h.indexOf("Trace", "Crossline")));
            assertEquals(ns, tr.getTraceData().getValidCount());
            assertEquals(2f, tr.getTraceData().getSampleInterval());
            for (int i = 0; i < ns; i++)
                assertEquals((format == 3 ? 4 : 1) * SegyTestData.sample(t, i), tr.getTraceData().get(i), 1e-6);
        }
    }

    /**
     * Headers and samples read back in every format; loadTraceRange gave the first trace garbage
     * headers for IEEE and short samples (100 samples, so the decoded copy reaches past its 240-byte
     * header).
     */
    @ParameterizedTest
    @CsvSource({"1,BIG", "5,LITTLE", "5,BIG", "3,LITTLE"})
    void readsHeadersAndSamplesInEveryFormat(int format, String order) throws Exception {
        ByteOrder bo = order.equals("BIG") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), bo, format, 100, 2000, new int[] {1, 1, 2}));
        int errors = ExceptionLog.getInstance().getTotalCount();
        assertTrue(f.isFileOk());
        assertEquals(3, f.getTraceCount());
        assertEquals(100, f.getValueCount());
        // The header must report the byte order the file was written in.
        assertEquals(bo, f.getHeader().byteOrder);

        assertTraces(f.readTracesAt(new long[] {0, 1, 2}, 3, true, true), format, 100);

        TraceEnsemble range = new TraceEnsemble();
        // loadTraceRange fills an empty ensemble with traces 0 to 2 and must agree with
        // readTracesAt.
        f.loadTraceRange(range, 0, 3, true, true);
        assertTraces(range, format, 100);
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
    }

    @Test
    void rejectsFilesThatAreNotSegy() throws Exception {
        Path small = dir.resolve("small.sgy");
        // 3599 bytes is one short of the 3600-byte SEG-Y file header, which is 3200 textual plus
        // 400 binary bytes.
        Files.write(small, new byte[3599]);
        SegyFile f = SegyTestData.open(small.toString());
        assertFalse(f.isFileOk());
        assertEquals("Not a valid segy file", f.getErrorMessage());

        // A file written with sample format 4 opens but fails header interpretation, and reading
        // from it then throws.
        String bad = SegyTestData.write(dir.resolve("bad.sgy"), ByteOrder.BIG_ENDIAN, 4, 8, 2000, new int[] {1});
        // openFile reuses the same SegyFile; isFileOk and the error message follow the latest
        // call.
        f.openFile(bad, false);
        assertFalse(f.isFileOk());
        assertEquals("Header interpretation failed - not a SEG-Y file?", f.getErrorMessage());
        assertThrows(Exception.class, () -> f.readTracesAt(new long[] {0}, 1, true, true));

        f.openFile(dir.resolve("missing.sgy").toString(), false);
        assertFalse(f.isFileOk());
        assertEquals("File name not valid", f.getErrorMessage());
    }

    @Test
    void skipsOutOfRangeOffsetsAndFilteredTracesAndZeroesNaNTraces() throws Exception {
        String path = SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.BIG_ENDIAN, 5, 8, 2000, new int[] {1, 1, 2});
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            // Sample 2 of trace 0: 3600 file-header bytes, then that trace's 240-byte header, then
            // 4 bytes per format 5 sample.
            raf.seek(3600 + 240 + 4 * 2);
            raf.writeFloat(Float.NaN);
        }
        SegyFile f = SegyTestData.open(path);
        // Indices -1 and 3 lie outside the three traces and are skipped, and the rest keep the
        // requested order 0, 2.
        TraceEnsemble e = f.readTracesAt(new long[] {-1, 0, 3, 2}, 4, true, true);
        assertEquals(2, e.getUsedTraceCount());
        int inline = e.getHeaders().indexOf("Trace", "Inline");
        assertEquals(1000, e.getTrace(0).getHeader().getInt(inline));
        assertEquals(1002, e.getTrace(1).getHeader().getInt(inline));
        // A single NaN sample turns the whole of trace 0 into zeros, not just that sample.
        for (int i = 0; i < 8; i++) assertEquals(0f, e.getTrace(0).getTraceData().get(i));
        assertEquals(SegyTestData.sample(2, 7), e.getTrace(1).getTraceData().get(7));

        // filter on the 1-based Inline location, int type: keeps 1001..1002
        f.addTraceFilter(189, 0, 1001, 1002);
        e = f.readTracesAt(new long[] {0, 1, 2}, 3, true, false);
        assertEquals(2, e.getUsedTraceCount());
        assertEquals(1001, e.getTrace(0).getHeader().getInt(inline));
        // clearSettings removes the filter, so all three traces come back.
        f.clearSettings();
        assertEquals(3, f.readTracesAt(new long[] {0, 1, 2}, 3, true, false).getUsedTraceCount());
    }

    @Test
    void loadTraceFillsOnlyTheTracesOfItsFile() throws Exception {
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.LITTLE_ENDIAN, 1, 8, 2000, new int[] {1, 1, 2}));
        TraceEnsemble e = new TraceEnsemble();
        // loadTrace needs FileID and IndexInFile headers on the ensemble and throws without them.
        assertThrows(Exception.class, () -> f.loadTrace(e, 4));
        int fileId = e.getHeaders().addEntry("Trace", "FileID", DataType.Int);
        int index = e.getHeaders().addEntry("Trace", "IndexInFile", DataType.Long);
        int shift = e.getHeaders().addEntry("Shot", "TimeShift", DataType.Float);
        // The traces point at file rows 2, 0 and 1; the first two are in file 4 and the last is in
        // file 9.
        long[] rows = {2, 0, 1};
        int[] files = {4, 4, 9};
        for (int a = 0; a < 3; a++) {
            EnsembleTrace tr = e.acquireTrace();
            tr.getHeader().setInt(fileId, files[a]);
            tr.getHeader().setLong(index, rows[a]);
            tr.getHeader().setFloat(shift, 6f);
        }
        // Only traces with FileID 4 are filled, each from its IndexInFile row. The Shot TimeShift
        // of 6 becomes the start time of the loaded data, and the trace of file 9 stays empty.
        f.loadTrace(e, 4);
        assertEquals(SegyTestData.sample(2, 5), e.getTrace(0).getTraceData().get(5));
        assertEquals(SegyTestData.sample(0, 5), e.getTrace(1).getTraceData().get(5));
        assertEquals(6f, e.getTrace(0).getTraceData().getTime());
        assertEquals(0, e.getTrace(2).getTraceData().getValidCount());

        // a failed read leaves the reader of reopen usable
        f.reopen();
        // Row 7 is past the last of the three traces, so the load throws; setting it back to 1
        // then loads trace 1.
        e.getTrace(1).getHeader().setLong(index, 7);
        assertThrows(Exception.class, () -> f.loadTrace(e, 4));
        e.getTrace(1).getHeader().setLong(index, 1);
        f.loadTrace(e, 4);
        assertEquals(SegyTestData.sample(1, 5), e.getTrace(1).getTraceData().get(5));
        f.close();
    }
}
