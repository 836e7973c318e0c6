package com.SoldeBex.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArcRangeTest
{
    @Test
    void azimuthSectorsAndVectors()
    {
        // Sector of 1 rad centred on 350 degrees: 340 and 5 degrees in, 20 out; with wrap, 170 in too.
        ArcRange arc = new ArcRange();
        arc.setRange(Math.toRadians(350), 1.0, false);
        assertTrue(arc.contains(Math.toRadians(340)));
        assertTrue(arc.contains(Math.toRadians(5)));
        assertFalse(arc.contains(Math.toRadians(20)));
        assertFalse(arc.contains(Math.toRadians(170)));
        arc.setRange(Math.toRadians(-10), 1.0, true);
        assertTrue(arc.contains(Math.toRadians(170)));
        assertFalse(arc.contains(Math.toRadians(90)));
        // Width is clamped just under pi: a sector of 10 rad still leaves the opposite side out.
        arc.setRange(0, 10, false);
        assertTrue(arc.contains(1.5));
        assertFalse(arc.contains(Math.PI));

        Vector3 a = new Vector3(), b = new Vector3(), c = new Vector3();
        a.set(1, 2, 3);
        b.set(4, 5, 6);
        c.cross(a, b);
        assertArrayEquals(new double[] {-3, 6, -3}, new double[] {c.x, c.y, c.z});
        c.multiplyComponents(a, b);
        assertArrayEquals(new double[] {4, 10, 18}, new double[] {c.x, c.y, c.z});
        c.set(3, 0, 4);
        c.normalize();
        assertArrayEquals(new double[] {0.6, 0, 0.8}, new double[] {c.x, c.y, c.z}, 1e-15);
        c.set(1e-11, 0, 0);
        c.normalize();
        assertEquals(1e-11, c.x);
    }
}
