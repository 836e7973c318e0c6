/*
 * Checks EnsembleCursor, which reads a SEG-Y file as successive ensembles of adjacent traces that
 * share the header value at a given byte. setEnsemble chooses the byte and type, and
 * hasMoreEnsembles, nextEnsemble and reset walk the file.
 */
package com.SoldeBex.segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;

import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnsembleCursorTest {

    /** nextEnsemble returned null and never advanced. */
    @Test
    void walksTheFileOneRunOfEqualFfidsAtATime(@TempDir Path dir) throws Exception {
        // FFIDs 7,7,8,8,8,7 give runs of 2, 3 and 1; the last 7 starts a new ensemble because only
        // adjacent equal values group.
        SegyFile f = SegyTestData.open(SegyTestData.write(dir.resolve("a.sgy"), ByteOrder.LITTLE_ENDIAN, 5, 8, 2000, new int[] {7, 7, 8, 8, 8, 7}));
        EnsembleCursor c = new EnsembleCursor();
        c.setSource(f);
        // With a source set but no key chosen, there are no ensembles.
        assertFalse(c.hasMoreEnsembles());
        c.setEnsemble(8, DataType.Int);

        int[] sizes = {2, 3, 1};
        int firstTrace = 0;
        for (int size : sizes) {
            assertTrue(c.hasMoreEnsembles());
            TraceEnsemble e = c.nextEnsemble();
            assertEquals(size, e.getUsedTraceCount());
            int inline = e.getHeaders().indexOf("Trace", "Inline");
            for (int t = 0; t < size; t++) {
                // firstTrace is the file position of the run's first trace; it gives both the
                // expected Inline, 1000 + position, and the generated samples.
                assertEquals(1000 + firstTrace + t, e.getTrace(t).getHeader().getInt(inline));
                assertEquals(SegyTestData.sample(firstTrace + t, 6), e.getTrace(t).getTraceData().get(6));
            }
            firstTrace += size;
        }
        assertFalse(c.hasMoreEnsembles());
        assertThrows(Exception.class, c::nextEnsemble);

        // the low short of the little-endian FFID, read as Short at byte 9, groups the same way
        c.setEnsemble(8, DataType.Short);
        // Setting a new key starts again at the first trace, even after the end was reached.
        assertEquals(2, c.nextEnsemble().getUsedTraceCount());
        // reset goes back to the first trace, so the same first run of 2 comes again.
        c.reset();
        assertEquals(2, c.nextEnsemble().getUsedTraceCount());
    }
}
