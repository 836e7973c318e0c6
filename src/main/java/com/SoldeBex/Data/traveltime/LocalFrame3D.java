/*
 * Converts points between a global frame and a local frame that is shifted by a 3D origin and
 * rotated by an angle about the z axis, with z only shifted. toLocal and toGlobal return nothing;
 * they write both their inputs and their results into public fields, and although each is
 * synchronized, reading those fields afterwards is a separate step. setPosition converts with
 * toLocal and passes the local coordinates to the three axis ranges. setAngle, setOrigin and
 * readFrom call updateTrig, which recomputes the cached cosine and sine and resets the ranges.
 */
package com.SoldeBex.Data.traveltime;

import com.SoldeBex.log.DoubleRange;

import java.io.RandomAccessFile;

public class LocalFrame3D {
    public double originX = 0;
    public double originY = 0;
    public double originZ = 0;
    public double angle = 0;
    /**
     * Start at the values for angle 0, so conversions work before any setter or updateTrig call.
     */
    protected double cosAngle = 1;
    protected double sinAngle = 0;

    public DoubleRange axisX = new DoubleRange();
    public DoubleRange axisY = new DoubleRange();
    public DoubleRange axisZ = new DoubleRange();

    public void reset() {
        axisX.reset();
        axisY.reset();
        axisZ.reset();
    }

    public void setPosition(double x, double y, double z) {
        try {
            toLocal(x, y, z);

            axisX.include(localX);
            axisY.include(localY);
            axisZ.include(localZ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the eight corners of a world-space cube of half-size margin around the point.
     */
    public void setPositionWithMargin(double x, double y, double z, double margin) {
        setPosition(x - margin, y - margin, z - margin);
        setPosition(x - margin, y + margin, z - margin);
        setPosition(x + margin, y - margin, z - margin);
        setPosition(x + margin, y + margin, z - margin);

        setPosition(x - margin, y - margin, z + margin);
        setPosition(x - margin, y + margin, z + margin);
        setPosition(x + margin, y - margin, z + margin);
        setPosition(x + margin, y + margin, z + margin);
    }

    public double getAngle() {
        return this.angle;
    }

    public void setAngle(double value) {
        this.angle = value;
        updateTrig(true);
    }

    /**
     * The origin does not enter the cached trigonometry, but the call still resets all three axis
     * ranges.
     */
    public void setOrigin(double ox, double oy, double oz) {
        this.originX = ox;
        this.originY = oy;
        this.originZ = oz;
        updateTrig(true);
    }

    public double getOriginX() {
        return this.originX;
    }

    public double getOriginY() {
        return this.originY;
    }

    public double getOriginZ() {
        return this.originZ;
    }

    /**
     * Reads an int magic value, an int version and four doubles in the order originX, originY,
     * originZ, angle; a header mismatch is printed and rethrown.
     */
    public void readFrom(RandomAccessFile file) throws Exception {
        try {
            int magic = file.readInt();
            int version;

            if (1000923 != magic) {
                throw new Exception("1000923 != magic");
            }

            version = file.readInt();
            if (version != 1000) {
                throw new Exception("bad version");
            }

            // Read in version 1000 file format.
            {
                this.originX = file.readDouble();
                this.originY = file.readDouble();
                this.originZ = file.readDouble();
                this.angle = file.readDouble();
                updateTrig(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Failures are printed and rethrown wrapped in a RuntimeException.
     */
    public void writeTo(RandomAccessFile file) {
        try {
            int magic = 1000923;
            int version = 1000;

            file.writeInt(magic);
            file.writeInt(version);

            if (version != 1000) {
                return;
            }

            // Write out version 1000 file format.
            {
                file.writeDouble(originX);
                file.writeDouble(originY);
                file.writeDouble(originZ);
                file.writeDouble(angle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void updateTrig(boolean resetAxes) {
        try {
            this.cosAngle = Math.cos(this.angle);
            this.sinAngle = Math.sin(this.angle);

            if (resetAxes) {
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hold the last converted point in both frames, overwritten by each toGlobal or toLocal call.
     */
    public double globalX;
    public double globalY;
    public double globalZ;

    public double localX;
    public double localY;
    public double localZ;

    /**
     * Rotates by plus the angle, the inverse of toLocal; with angle pi/2 and zero origin, local
     * (10, 0, 5) gives global (0, 10, 5), and toLocal maps that back to (10, 0, 5).
     */
    public synchronized void toGlobal(double lx, double ly, double lz) {
        try {
            this.localX = lx;
            this.localY = ly;
            this.localZ = lz;

            this.globalX = originX + cosAngle * lx - sinAngle * ly;
            this.globalY = originY + cosAngle * ly + sinAngle * lx;

            this.globalZ = originZ + lz;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached cosine and sine, so it reflects the angle only as of the last updateTrig
     * call.
     */
    public synchronized void toLocal(double gx, double gy, double gz) {
        try {
            this.globalX = gx;
            this.globalY = gy;
            this.globalZ = gz;

            double dx = gx - originX;
            double dy = gy - originY;
            double dz = gz - originZ;

            this.localY = (cosAngle * dy - sinAngle * dx);
            this.localX = (cosAngle * dx + sinAngle * dy);
            this.localZ = dz;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
