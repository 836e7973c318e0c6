/*
 * Checks the coordinate frames used by the traveltime code. GridDefinition3D turns world points
 * into a rotated local frame and bin indexes, and round-trips through XML and a binary form.
 * LocalFrame3D rotates about Z and converts both ways, and InterpolationWeights gives linear
 * weights clamped at the ends. A second test expects both binary readers to reject a bad header.
 */
package com.SoldeBex.Data.traveltime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelFrameTest
{
    static final double A = Math.toRadians(40);

    static void assertGridFrame(GridDefinition3D g)
    {
        // Local (60, -30) is world origin + R(40 deg)(60, -30); bins 25 x 10 give indexes 2 and -3.
        double x = 500 + 60 * Math.cos(A) + 30 * Math.sin(A), y = 700 + 60 * Math.sin(A) - 30 * Math.cos(A);
        // computeLocal returns nothing; it sets the public fields localX, localY, binIndexX and
        // binIndexY that are checked next.
        g.computeLocal(x, y);
        assertEquals(60, g.localX, 1e-9);
        assertEquals(-30, g.localY, 1e-9);
        assertEquals(2, g.binIndexX);
        assertEquals(-3, g.binIndexY);
    }

    @Test
    void rotatedFramesConvertBothWaysAndAreSavedAndReadBack(@TempDir Path tmp) throws Exception
    {
        GridDefinition3D g = new GridDefinition3D();
        g.setOrigin(500, 700);
        g.setBinSize(25, 10);
        g.setAngle(A);
        assertGridFrame(g);
        g.setPositionWithMargin(500, 700, 10);       // corners of a 20 m square about the origin
        // The square's corners rotated by 40 degrees reach plus or minus 10(cos 40° + sin 40°),
        // about 14.09, along each local axis, which is what the axis limits hold.
        double r = 10 * (Math.cos(A) + Math.sin(A));
        assertEquals(-r, g.xAxis.getMin(), 1e-9);
        assertEquals(r, g.yAxis.getMax(), 1e-9);

        String xml = tmp.resolve("model.xml").toString();
        g.saveToFile(xml);
        GridDefinition3D fromXml = new GridDefinition3D();
        fromXml.loadFromFile(xml);
        assertGridFrame(fromXml);
        File bin = tmp.resolve("model.bin").toFile();
        try (RandomAccessFile f = new RandomAccessFile(bin, "rw")) { g.writeTo(f); }
        // The binary form of the grid is expected to take exactly 48 bytes, and that of
        // LocalFrame3D below 40.
        assertEquals(48, bin.length());
        GridDefinition3D fromBin = new GridDefinition3D();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { fromBin.readFrom(f); }
        assertGridFrame(fromBin);

        // 3-D frame: rotation about Z only; toLocal then toGlobal returns the point.
        LocalFrame3D l = new LocalFrame3D();
        l.setOrigin(100, 200, -50);
        l.setAngle(Math.PI / 2);
        // At 90 degrees the world point 10 units along Y from the origin lies on local +X, and its
        // height of 50 above the origin is kept as local Z without rotation.
        l.toLocal(100, 210, 0);
        assertEquals(10, l.localX, 1e-12);
        assertEquals(0, l.localY, 1e-12);
        assertEquals(50, l.localZ, 1e-12);
        l.toGlobal(3, 4, 5);
        l.toLocal(l.globalX, l.globalY, l.globalZ);
        assertArrayEquals(new double[] {3, 4, 5}, new double[] {l.localX, l.localY, l.localZ}, 1e-12);
        l.setPositionWithMargin(100, 200, -50, 2);
        assertEquals(-2, l.axisZ.getMin(), 1e-12);
        assertEquals(2, l.axisX.getMax(), 1e-12);
        bin = tmp.resolve("frame.bin").toFile();
        try (RandomAccessFile f = new RandomAccessFile(bin, "rw")) { l.writeTo(f); }
        assertEquals(40, bin.length());
        LocalFrame3D back = new LocalFrame3D();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { back.readFrom(f); }
        back.toLocal(100, 210, 0);
        assertEquals(10, back.localX, 1e-12);
        assertEquals(50, back.localZ, 1e-12);

        // Linear weights: 37.5 at step 25 lies half way between samples 1 and 2.
        InterpolationWeights w = new InterpolationWeights();
        // (37.5 - 0) * 1/25 = 1.5, so the weights split evenly between samples 1 and 2.
        w.computeWeights(37.5, 0, 1 / 25.0, 10);
        assertArrayEquals(new float[] {1, 2, 0.5f, 0.5f}, new float[] {w.index0, w.index1, w.weight0, w.weight1});
    }

    @Test
    void headerChecksAndEndClamps(@TempDir Path tmp) throws Exception
    {
        File bin = tmp.resolve("bad.bin").toFile();
        try (RandomAccessFile f = new RandomAccessFile(bin, "rw")) { f.writeInt(1000923); f.writeInt(999); }
        GridDefinition3D g = new GridDefinition3D();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { assertThrows(Exception.class, () -> g.readFrom(f)); }
        LocalFrame3D l = new LocalFrame3D();
        try (RandomAccessFile f = new RandomAccessFile(bin, "r")) { assertThrows(Exception.class, () -> l.readFrom(f)); }
        // A rejected header leaves the grid usable, with getBinSizeX still at 25.
        assertEquals(25, g.getBinSizeX());

        InterpolationWeights w = new InterpolationWeights();
        // Below the range both indexes clamp to 0 with all the weight on index1, so the result
        // equals sample 0.
        w.computeWeights(-3, 0, 1 / 25.0, 10);
        assertArrayEquals(new float[] {0, 0, 0, 1}, new float[] {w.index0, w.index1, w.weight0, w.weight1});
        // Above the range, 1000 / 25 = 40 is past the last sample 9, so both indexes clamp to 9
        // with all the weight on index0.
        w.computeWeights(1000, 0, 1 / 25.0, 10);
        assertArrayEquals(new float[] {9, 9, 1, 0}, new float[] {w.index0, w.index1, w.weight0, w.weight1});
    }
}
