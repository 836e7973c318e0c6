/*
 * Maps world (x, y) points into a local frame that is shifted to an origin, rotated by an angle in
 * radians and cut into bins, and records the local coordinates of the points passed to it. Setters
 * and both loaders store the parameters and then call updateDerived, which caches the cosine, sine
 * and reciprocal bin sizes and resets the axis ranges. computeLocal reads only those cached
 * values, so a direct write to a public parameter field needs an updateDerived call afterwards.
 * setPosition runs computeLocal and passes the local result to include on xAxis and yAxis.
 * Parameters persist either as a fixed binary record through RandomAccessFile or as a keyed
 * ParameterTree file.
 */
package com.SoldeBex.Data.traveltime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;

public class GridDefinition3D {

    public double originX = 0;
    public double originY = 0;

    public double binSizeX = 25;
    public double binSizeY = 25;

    public double angle = 0;

    /**
     * Computed from the field default of 25, giving 0.04 before the constructor runs;
     * updateDerived recomputes it from the current bin size.
     */
    protected double inverseBinSizeX = 1.0 / binSizeX;
    protected double inverseBinSizeY = 1.0 / binSizeY;

    /**
     * Both start at zero, which does not match angle 0; the constructor's updateDerived call sets
     * cosAngle to 1 before any conversion.
     */
    protected double cosAngle = 0;
    protected double sinAngle = 0;

    public DoubleRange xAxis = new DoubleRange();
    public DoubleRange yAxis = new DoubleRange();

    public GridDefinition3D() {
        updateDerived(true);
        reset();
    }

    public void reset() {
        xAxis.reset();
        yAxis.reset();
    }

    /**
     * Exceptions are printed and swallowed, and the point's inputs, local coordinates and bin
     * indices stay readable in the public fields afterwards.
     */
    public void setPosition(double x, double y) {
        try {
            computeLocal(x, y);

            xAxis.include(this.localX);
            yAxis.include(this.localY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the four corners of a world-space square of half-width margin, e.g. (100, 200) with
     * margin 10 gives (90,190), (90,210), (110,190) and (110,210); with a nonzero angle each
     * rotated corner is included separately.
     */
    public void setPositionWithMargin(double x, double y, double margin) {
        setPosition(x - margin, y - margin);
        setPosition(x - margin, y + margin);

        setPosition(x + margin, y - margin);
        setPosition(x + margin, y + margin);
    }

    /**
     * Only the five parameters are carried over; the copy's axis ranges are reset and its
     * last-point fields keep their defaults.
     */
    public GridDefinition3D copy() {
        GridDefinition3D result = new GridDefinition3D();
        result.originX = this.originX;
        result.originY = this.originY;
        result.binSizeX = this.binSizeX;
        result.binSizeY = this.binSizeY;
        result.angle = this.angle;

        result.updateDerived(true);

        return result;
    }

    public double getAngle() {
        return this.angle;
    }

    /**
     * Every setter resets the axis ranges, so points included before a parameter change are
     * discarded.
     */
    public void setAngle(double value) {
        this.angle = value;
        updateDerived(true);
    }

    public void setBinSize(double x, double y) {
        binSizeX = x;
        binSizeY = y;
        updateDerived(true);
    }

    public double getBinSizeY() {
        return binSizeY;
    }

    public double getBinSizeX() {
        return binSizeX;
    }

    public void setOrigin(double value_x, double value_y) {
        this.originX = value_x;
        this.originY = value_y;
        updateDerived(true);
    }

    public double getOriginX() {
        return this.originX;
    }

    public double getOriginY() {
        return this.originY;
    }

    static public final String DEFINITION_FILE = "GridDefinition3D.xml";

    static public final String ORIGIN_X_KEY = "OriginX";
    static public final String ORIGIN_Y_KEY = "OriginY";

    static public final String BIN_SIZE_X_KEY = "BinSizeX";
    static public final String BIN_SIZE_Y_KEY = "BinSizeY";

    static public final String ANGLE_KEY = "Angle";

    /**
     * Expects an int magic value, an int version and then five doubles in the order originX,
     * originY, binSizeX, binSizeY, angle; a header mismatch is reported and rethrown, and a read
     * that fails midway leaves the fields already assigned changed.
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
                binSizeX = file.readDouble();
                binSizeY = file.readDouble();
                angle = file.readDouble();
                updateDerived(true);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes the same layout readFrom expects; failures are reported and not thrown, so the caller
     * cannot tell a partial write from a complete one.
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
                file.writeDouble(binSizeX);
                file.writeDouble(binSizeY);
                file.writeDouble(angle);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void saveToFile(String fileName) {
        try {
            ParameterTree tree = new ParameterTree();

            tree.setDouble(ORIGIN_X_KEY, originX);
            tree.setDouble(ORIGIN_Y_KEY, originY);
            tree.setDouble(BIN_SIZE_X_KEY, binSizeX);
            tree.setDouble(BIN_SIZE_Y_KEY, binSizeY);
            tree.setDouble(ANGLE_KEY, angle);

            tree.saveToFile(fileName);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Missing keys fall back to 0, including the bin sizes, and in Java 1.0 / 0 gives an infinite
     * inverse bin size instead of an exception.
     */
    public void loadFromFile(String fileName) {
        try {
            ParameterTree tree = new ParameterTree();
            tree.loadFromFile(fileName);

            originX = tree.getDoubleOrDefault(ORIGIN_X_KEY, 0);
            originY = tree.getDoubleOrDefault(ORIGIN_Y_KEY, 0);
            binSizeX = tree.getDoubleOrDefault(BIN_SIZE_X_KEY, 0);
            binSizeY = tree.getDoubleOrDefault(BIN_SIZE_Y_KEY, 0);
            angle = tree.getDoubleOrDefault(ANGLE_KEY, 0);

            updateDerived(true);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Passing false keeps the ranges gathered so far while still refreshing the cached
     * trigonometry and reciprocals.
     */
    public void updateDerived(boolean resetAxes) {
        try {
            cosAngle = Math.cos(angle);
            sinAngle = Math.sin(angle);

            inverseBinSizeX = 1.0 / binSizeX;
            inverseBinSizeY = 1.0 / binSizeY;

            if (resetAxes) {
                reset();
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Overwritten by every computeLocal call with no synchronization, so an instance used from
     * several threads can mix the results of different points.
     */
    public double lastX;
    public double lastY;

    public double localX;
    public double localY;

    public int binIndexX;
    public int binIndexY;

    public void computeLocal(double x, double y) {
        try {
            this.lastX = x;
            this.lastY = y;
        
            double dx = x - originX;
            double dy = y - originY;


            // Rotates the offset by minus the angle; with angle pi/2, dx 0 and dy 10 give localX
            // 10 and localY 0.
            this.localY = (cosAngle * dy - sinAngle * dx);
            this.localX = (cosAngle * dx + sinAngle * dy);
            // Rounds to the nearest bin, so bin 0 is centred on the origin; with a bin size of 25,
            // localX 37.5 scales to 1.5 and rounds to bin 2.
            binIndexX = (int) (Math.round(localX * inverseBinSizeX));
            binIndexY = (int) (Math.round(localY * inverseBinSizeY));
        } catch (Exception e) {
        	ExceptionLog.report(e);
        }
    }

    /**
     * Builds the clone through copy, so it has the same reset ranges as a copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
