package com.SoldeBex.Data.traveltime;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TravelTimeSolverTest
{
    static RayPath2D homogeneousProfile(float velocity) throws Exception
    {
        RayPath2D p = new RayPath2D();
        p.setStep(25);
        p.setCount(40);
        p.setSegment(0, 0, 1000, 0);
        for (String name : new String[] {"VelocityZ", "VelocityH"})
            for (float[] row : p.getBuffer(name)) java.util.Arrays.fill(row, velocity);
        return p;
    }

    @Test
    void travelTimeInHomogeneousModelIsStraightRayTime() throws Exception
    {
        // Path 1000 m long, source at 200 m, target at 300 m, 2000 m/s: sqrt(1000^2 + 100^2) / 2000.
        double straight = Math.hypot(1000, 100) / 2000;
        RayPath2D p = homogeneousProfile(2000);
        assertEquals(42, p.pointCount);
        assertEquals(39, p.getLastValidIndex());
        TravelTimeSolver s = new TravelTimeSolver();
        s.computeTravelTime(p, 200, 300);
        assertEquals(straight, s.getResultTime(), 0.001);
        assertEquals(500 / 2000.0, p.getBuffer("Time")[20][8], 1e-4);   // 500 m straight below the source
        // The banded search steps whole columns from row to row, so oblique paths run a little long.
        s.computeBanded(p, 200, 300);
        assertTrue(s.getResultTime() >= straight - 1e-4, "banded " + s.getResultTime());
        assertEquals(straight, s.getResultTime(), 0.04 * straight);
        // Offsets are measured from the profile offset: the same geometry shifted by 1000 m.
        p.setOffset(1000);
        s.computeTravelTime(p, 1200, 1300);
        assertEquals(straight, s.getResultTime(), 0.001);
    }

    @Test
    void profileSamplingAndLevelLookup() throws Exception
    {
        // Length 100, step 25: points 0..125 (6), last valid 75 (index 3); buffers hold 20 spare rows.
        RayPath2D p = new RayPath2D();
        p.setCount(10);
        p.setSegment(0, 0, 60, 80);
        assertEquals(6, p.pointCount);
        assertEquals(3, p.getLastValidIndex());
        assertEquals(75 * 0.6, p.pointsX[3], 1e-12);
        assertEquals(75 * 0.8, p.pointsY[3], 1e-12);
        assertEquals(26, p.getBuffer("A").length);
        assertEquals(10, p.getBuffer("A")[0].length);
        p.locate(60, 0);
        assertEquals(2, p.index0);
        assertEquals(0.4f, p.weight1, 1e-6f);
        p.setCount(1);                           // at least 2, and a new count drops the buffers
        assertEquals(2, p.getBuffer("A")[0].length);

        GridModel m = new GridModel();
        m.setCellSize(25, 10);
        m.setLevelCount(7);
        m.setTopDepth(100);
        m.defineRay(0, 0, 100, 0);
        assertEquals(6, m.pointCount);
        assertEquals(3, m.getLastIndex());
        assertEquals(26, m.getGrid("V").length);
        assertEquals(7, m.getGrid("V")[0].length);
        m.locate(145, 0);                        // 4.5 levels below the top
        assertEquals(4, m.levelLow);
        assertEquals(0.5f, m.weightHigh, 1e-6f);
        m.locate(500, 0);
        assertEquals(6, m.levelHigh);
        assertEquals(1f, m.weightLow);
    }
}
