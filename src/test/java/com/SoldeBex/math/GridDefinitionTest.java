/*
 * Checks GridDefinition, a rotated bin grid that maps world coordinates to inline and crossline
 * numbers and back, and BoxBlur on a small float grid. One grid is built from explicit values,
 * converted both ways and widened to cover two points. It is then written to XML and to a 64-byte
 * binary record and read back, and each copy must give the same conversions. A second grid checks
 * how bad increments and sizes, a missing XML file and a corrupt binary header are handled.
 */
package com.SoldeBex.math;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ExceptionLog;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridDefinitionTest
{
    // Origin (1000, 2000), inline 100 step 2, crossline 50 step 1, bins 25 x 12.5, rotated 30 degrees.
    static final double A = Math.toRadians(30), C = Math.cos(A), S = Math.sin(A);

    /**
     * Builds the expected world point of a line pair without going through GridDefinition. Inline
     * steps of 2 span one 25 m bin and crossline steps of 1 span one 12.5 m bin, and the local
     * offset is rotated by 30 degrees about the origin. For (110, 47): lx = 10 / 2 * 25 = 125 and
     * ly = -3 * 12.5 = -37.5.
     */
    static double[] world(double il, double xl)
    {
        double lx = (il - 100) / 2 * 25, ly = (xl - 50) * 12.5;
        return new double[] {1000 + C * lx - S * ly, 2000 + S * lx + C * ly};
    }

    /**
     * Run on the freshly built grid and on both reloaded grids, so any value lost in saving shows
     * up as a wrong conversion. worldToGrid and gridToWorld leave their results in public fields,
     * while toWorldX and toWorldY return theirs, also for the fractional crossline 52.5.
     */
    static void assertSameConversions(GridDefinition g)
    {
        double[] p = world(110, 47);
        // Rotated back into the grid frame, the (4, -3) offset is about 1.96 m along inline and
        // -4.60 m along crossline. That is inside the half-bins of 12.5 m and 6.25 m, so the point
        // must still fall in bin 110, 47.
        g.worldToGrid(p[0] + 4, p[1] - 3);         // a few metres off the bin centre
        assertEquals(110, g.inlineCoord);
        assertEquals(47, g.crosslineCoord);
        g.gridToWorld(110, 47);
        assertEquals(p[0], g.lastWorldX, 1e-9);
        assertEquals(p[1], g.lastWorldY, 1e-9);
        double[] q = world(103, 52.5);
        assertEquals(q[0], g.toWorldX(103, 52.5), 1e-9);
        assertEquals(q[1], g.toWorldY(103, 52.5), 1e-9);
    }

    @Test
    void binGridConvertsBothWaysFindsExtentAndIsSavedAndReadBack(@TempDir Path tmp) throws Exception
    {
        GridDefinition g = new GridDefinition(1000, 2000, 100, 50, 2, 1, 25, 12.5, A);
        assertSameConversions(g);

        // Points at bins (100,50) and (120,60) with a 4 m margin (corners up to 5.5 m off in the rotated frame) stay inside those bins.
        double[] p = world(100, 50), q = world(120, 60);
        g.includePoints(List.of(new Point2D.Double(p[0], p[1]), new Point2D.Double(q[0], q[1])), 4);
        assertEquals(100, g.getMinInline());
        assertEquals(120, g.getMaxInline());
        assertEquals(50, g.getMinCrossline());
        assertEquals(60, g.getMaxCrossline());
        // The span counts inline numbers from 100 to 120 inclusive: 120 - 100 + 1 = 21.
        assertEquals(21, g.getInlineSpan());

        String xml = tmp.resolve("grid.xml").toString();
        g.saveToFile(xml);
        GridDefinition fromXml = new GridDefinition();
        fromXml.loadFromFile(xml);
        assertSameConversions(fromXml);

        // The binary round trip writes through one RandomAccessFile and reads through another
        // opened read-only, so readFrom sees only the 64 bytes that writeTo produced.
        File bin = tmp.resolve("grid.bin").toFile();
        try (RandomAccessFile f = new RandomAccessFile(bin, "rw")) { g.writeTo(f); }
        assertEquals(64, bin.length());
        GridDefinition fromBin = new GridDefinition();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { fromBin.readFrom(f); }
        assertSameConversions(fromBin);
    }

    @Test
    void clampsMissingKeysAndBadHeader(@TempDir Path tmp) throws Exception
    {
        // Increments of 0 and -3 come out as 1, and bin sizes of 0 and -2 come out as 10.
        GridDefinition g = new GridDefinition(0, 0, 1, 1, 0, -3, 0, -2, 0);
        assertEquals(1, g.getInlineIncrement());
        assertEquals(1, g.getCrosslineIncrement());
        assertEquals(10.0, g.getInlineSize());
        assertEquals(10.0, g.getCrosslineSize());
        g.setCellSize(6.25, 5);                   // bins under 10 are kept as they are
        assertEquals(6.25, g.getInlineSize());
        assertEquals(5.0, g.getCrosslineSize());

        // Loading a file that does not exist does not throw and leaves default values: origin
        // inline 0, and a crossline size back at 10 from the 5 set just before.
        g.loadFromFile(tmp.resolve("missing.xml").toString());
        assertEquals(0, g.getOriginInline());
        assertEquals(10.0, g.getCrosslineSize());

        File bin = tmp.resolve("bad.bin").toFile();
        // Two ints that readFrom does not accept as a header; it must throw and also add an entry
        // to the shared ExceptionLog, which the counts before and after show.
        try (RandomAccessFile f = new RandomAccessFile(bin, "rw")) { f.writeInt(1234); f.writeInt(1000); }
        int before = ExceptionLog.getInstance().getTotalCount();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { assertThrows(Exception.class, () -> g.readFrom(f)); }
        assertTrue(ExceptionLog.getInstance().getTotalCount() > before);
    }

    @Test
    void boxBlurAveragesClippedWindows()
    {
        float[][] grid = new float[3][4];
        grid[1][1] = 9;
        // Radius 1 averages each cell over the 3x3 window around it, clipped at the edges of the 3
        // by 4 grid, so the lone 9 is divided by however many cells each window holds. The window
        // of [2][3] covers rows 1-2 and columns 2-3, which misses [1][1].
        new BoxBlur().blur(grid, 1);
        assertEquals(1.0f, grid[1][1]);       // 9 over a full 3x3 window
        assertEquals(2.25f, grid[0][0]);      // corner window holds 4 cells
        assertEquals(1.5f, grid[0][1]);       // edge window holds 6 cells
        assertEquals(0.0f, grid[2][3]);
    }
}
