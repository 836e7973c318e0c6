/*
 * Reads files written by SegyFile.writeCompressed back through CompressedFile and checks shape,
 * timing and sample accuracy. The first test compresses a small SEG-Y file that reports three
 * traces of 20 values at interval 2. It loads those traces into an ensemble whose headers name the
 * file and row, then checks each sample against the source. It then checks that a failed load
 * after reopen does not stop the next one. The second test checks that a missing file and files
 * with wrong leading values are reported not OK, with zero traces and a throwing load.
 */
package com.SoldeBex.file;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.segy.SegyFile;
import com.SoldeBex.segy.SegyTestData;

import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressedFileTest {

    @TempDir
    Path dir;

    /** Samples came back 125 times too large. */
    @Test
    void compressedCopyReadsBackWithinTheByteStep() throws Exception {
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.LITTLE_ENDIAN, 5, 20, 2000, new int[] {1, 1, 2}));
        String path = dir.resolve("a" + CompressedFile.fileSuffix).toString();
        f.writeCompressed(path, 20);

        CompressedFile c = new CompressedFile();
        c.setFileName(path);
        assertTrue(c.isFileOk());
        assertEquals(3, c.getTraceCount());
        assertEquals(20, c.getValueCount());
        assertEquals(2f, c.getSampleInterval());

        TraceEnsemble e = new TraceEnsemble();
        // Header entries are added before traces are acquired; each trace carries FileID 3, the
        // same value passed to loadTrace, and its row in IndexInFile.
        int fileId = e.getHeaders().addEntry("Trace", "FileID", DataType.Int);
        int index = e.getHeaders().addEntry("Trace", "IndexInFile", DataType.Long);
        int shift = e.getHeaders().addEntry("Receiver", "TimeShift", DataType.Float);
        // Rows are out of order, so trace a must receive file row rows[a]: loading follows the
        // header, not the position in the ensemble.
        long[] rows = {2, 0, 1};
        for (long row : rows) {
            EnsembleTrace tr = e.acquireTrace();
            tr.getHeader().setInt(fileId, 3);
            tr.getHeader().setLong(index, row);
            // The 8 written here comes back as the trace data time.
            tr.getHeader().setFloat(shift, 8f);
        }
        c.loadTrace(e, 3);
        for (int a = 0; a < 3; a++) {
            int t = (int) rows[a];
            EnsembleTrace tr = e.getTrace(a);
            assertEquals(8f, tr.getTraceData().getTime());
            // The tolerance is taken per group of ten samples: the group's peak absolute value
            // divided by 125, so a peak of 250 allows an error of 2.
            for (int g = 0; g < 2; g++) {
                float peak = 0;
                for (int i = 10 * g; i < 10 * g + 10; i++) peak = Math.max(peak, Math.abs(SegyTestData.sample(t, i)));
                for (int i = 10 * g; i < 10 * g + 10; i++)
                    assertEquals(SegyTestData.sample(t, i), tr.getTraceData().get(i), peak / 125f);
            }
        }

        // a bad row after reopen leaves the reader open for the next load
        c.reopen();
        // Row 5 lies past the three stored traces, so the load throws; setting it back to 2 lets
        // the next load succeed.
        e.getTrace(0).getHeader().setLong(index, 5);
        assertThrows(Exception.class, () -> c.loadTrace(e, 3));
        e.getTrace(0).getHeader().setLong(index, 2);
        assertDoesNotThrow(() -> c.loadTrace(e, 3));
        c.close();
    }

    @Test
    void rejectsFilesWithoutTheMagicOrVersionAndEnsemblesWithoutFileIds() throws Exception {
        CompressedFile c = new CompressedFile();
        c.setFileName(dir.resolve("missing_wcf").toString());
        assertFalse(c.isFileOk());

        Path p = dir.resolve("x_wcf");
        // Two ints at the start, padded to 300 bytes, form a file that is still rejected.
        try (RandomAccessFile raf = new RandomAccessFile(p.toFile(), "rw")) {
            raf.writeInt(420024);
            raf.writeInt(999);
            raf.setLength(300);
        }
        c.setFileName(p.toString());
        assertFalse(c.isFileOk());
        // Rewriting the leading values gives a second variant that is also rejected; with no file
        // open the count is 0, and loading an ensemble without FileID entries throws.
        try (RandomAccessFile raf = new RandomAccessFile(p.toFile(), "rw")) {
            raf.writeInt(420025);
            raf.writeInt(1000);
        }
        c.setFileName(p.toString());
        assertFalse(c.isFileOk());
        assertEquals(0, c.getTraceCount());
        assertThrows(Exception.class, () -> c.loadTrace(new TraceEnsemble(), 0));
    }
}
