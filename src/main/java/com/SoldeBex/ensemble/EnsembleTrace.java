/*
 * Holds one seismic trace: a header column, a Waveform of samples, and optional named attribute
 * waveforms, plus state objects created lazily on first access and a set of public flags.
 * Attributes, status flags, picks and geometry are created the first time a getter or setter
 * touches them, so callers go through those methods rather than reading the fields directly.
 * isUsable() combines the kill and quality flags, and normalize() depends on it and on hasData()
 * before it turns the samples into a standardized vector. copy() duplicates the header, samples,
 * the main quality flags and the raw bytes.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.Waveform;
import com.SoldeBex.Data.trace.SplineInterpolator;
import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Attribute and lookup methods catch their own exceptions, report them to ExceptionLog and return
 * a neutral value instead of throwing.
 */
public class EnsembleTrace implements Serializable {

    protected Waveform data = null;                             // store trace data
    public double gain = 0.0;
    protected Column header = null;
    /**
     * Keyed by attribute name; replacing a name discards the previous waveform.
     */
    protected HashMap<String, Waveform> attributes = null;       // can hold any number of other waveform samples

    public boolean hasAttribute(String name) {                   // true if attribute name already exists
        try {
            // Creating the map here lets this and the other attribute methods run on an object
            // whose map was never set.
            if (attributes == null) attributes = new HashMap<>();
            return attributes.containsKey(name);
        } catch (Exception e) {
            ExceptionLog.report(e);
            return false;
        }
    }

    public Waveform getAttribute(String name) {                   // get attribute data by name
        try {
            if (attributes == null) attributes = new HashMap<>();
            if (!attributes.containsKey(name)) return null;
            return attributes.get(name);
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }

    public void setAttribute(String name, Waveform samples) {    // add or modify attribute
        try {
            if (attributes == null) attributes = new HashMap<>();
            // Removing first and then storing only a non-null waveform means passing null deletes
            // the attribute.
            if (attributes.containsKey(name)) attributes.remove(name);
            if (samples != null) {
                attributes.put(name, samples);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    public void setAttributeFromSamples(String name, float[] samples, float sampInterval, float startTime)  // add or modify attribute
    {
        try {
            // Arrays with fewer than two samples are ignored, so nothing is stored and any
            // existing attribute of that name is kept.
            if (samples == null) return;
            if (samples.length < 2) return;
            // The local Waveform shadows the trace's own data field, which is left untouched.
            Waveform data = new Waveform();
            data.setSamples(samples, samples.length);
            data.setSampleInterval(sampInterval);
            data.setStartTime(startTime);
            if (attributes == null) attributes = new HashMap<>();
            if (attributes.containsKey(name)) attributes.remove(name);
            if (samples != null) {
                attributes.put(name, data);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected TraceStatus flags;

    public static class TraceStatus implements Serializable {
        public boolean killed = false;
        public boolean picked = false;
        public boolean locked = false;
    }

    public TraceStatus getFlags() {
        // Allocated on first request, so the same TraceStatus instance is returned afterwards and
        // changes to it persist.
        if (flags == null) flags = new TraceStatus();
        return flags;
    }

    public byte[] rawData = null;  // raw trace bytes, can be null

    public void setRawData(byte[] ba) {
        try {
            if (ba == null) return;

            if (ba.length < 1) return;

            // The buffer is allocated only while rawData is null, at the length of that first
            // non-empty array; later calls copy into the existing buffer.
            if (rawData == null) rawData = new byte[ba.length];

            // Copies element by element up to rawData.length; any exception here is reported
            // rather than thrown.
            for (int k = 0; k < rawData.length; ++k) rawData[k] = ba[k];
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected PickInfo pick;

    public static class PickInfo implements Serializable {
        /**
         * The pick value starts at -9999, the same marker used by spacing and the trace indices
         * below.
         */
        public float value = -9999.0f;
        public int index = 0;
    }

    public PickInfo getPick() {
        if (pick == null) pick = new PickInfo();
        return pick;
    }

    protected Geometry geometry;

    public static class Geometry implements Serializable {
        public boolean valid = false;
        public boolean computed = false;                      // set true by computeAngle()

        public double x1 = 0.0;
        public double y1 = 0.0;                           // coordinates of first point
        public double x2 = 0.0;
        public double y2 = 0.0;                           // coordinates of last point
        public double distance = 0.0;                         // distance between first and last point
        public double angle = 0.0;                            // angle in radians

        public int count = 0;
        public float spacing = -9999.0f;
        public float[] xs = new float[10];
        public float[] ys = new float[10];

        public double sumX = 0.0;
        public double sumY = 0.0;
        public double sumXY = 0.0;
        public double sumXX = 0.0;

        public int firstTrace = -9999;
        public int lastTrace = -9999;

        public double minX = 0.0;
        public double minY = 0.0;
        public double maxX = 0.0;
        public double maxY = 0.0;

        public void reset()                                  // initialize before computing
        {
            // Clears the validity flag and the four regression sums only; coordinates, extents and
            // counts keep their values.
            valid = false;
            sumX = sumY = 0.0;
            sumXY = sumXX = 0.0;
        }

        public void computeAngle()                          // compute the angle of the x & y coordinates
        {
            computed = true;
            double dx = x2 - x1;
            double dy = y2 - y1;
            // The 1.0e-40 term keeps the square root argument positive when both points coincide.
            distance = Math.sqrt(dx * dx + dy * dy + 1.0e-40);
            angle = 0.0;
            // For points closer than 0.01 the angle stays 0. For example, (0,0) to (1,1) gives
            // distance about 1.414 and angle atan2(1,1) = 0.785 radians.
            if (distance > 0.01) angle = Math.atan2(dy, dx);
        }
    }

    public Geometry getGeometry() {
        if (geometry == null) geometry = new Geometry();
        return geometry;
    }                                          // allocated on demand

    public SplineInterpolator getSplineInterpolator() {
        try {
            // A new interpolator is built and loaded from this trace on every call, so none is
            // cached; null is returned if loading throws.
            SplineInterpolator r = new SplineInterpolator();

            r.load(this);

            return r;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }              // always create

    public static class Display implements Serializable {
        public float scale = 1.0f;
        public double baseline;
        public int maxTrace = -999999;

        public boolean showFill = false;
        public boolean showGrid = false;
        public boolean showLabels = false;
        public boolean showPicks = false;
        public boolean showAxis = true;
        public boolean showLegend = true;
        public double minX, maxX;
        public double minY, maxY;

        public boolean autoScale = false;
        public Color color = null;
    }

    public Display display = new Display();                                         // always create

    public boolean killedByUser = false;
    public boolean killedByAgc = false;
    public boolean killedByPick = false;
    public boolean active = true;
    public double startTime = 0.0;
    public double endTime = 0.0;
    public int startSample;
    public int endSample;

    public float threshold = 0.0f;
    public boolean rejected = false;
    public boolean muted = false;
    public boolean clipped = false;
    public boolean interpolated = false;
    public boolean locked = false;
    public boolean checked = false;
    public boolean visible = true;
    public boolean reversed = false;

    public boolean isUsable() {
        // Any one of the three kill reasons is enough to exclude the trace.
        boolean killed = (killedByUser || killedByAgc || killedByPick);
        // Usable only when active and not rejected, muted, clipped or interpolated; locked,
        // checked, visible and reversed have no effect here.
        return (active && !killed && !rejected && !muted && !clipped && !interpolated);
    }

    public ByteBuffer buffer = null;

    public int sortKey = -9999;

    public EnsembleTrace() throws Exception {
        try {
            // The default constructor reserves 30 header slots.
            header = new Column_Double("TraceHeader", 30);
            data = new Waveform();
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public EnsembleTrace(int dim) throws Exception {
        try {
            // Requests below 20 are raised, so new EnsembleTrace(5) gets a 20-slot header.
            dim = Math.max(dim, 20);                       // at least 20 headers
            header = new Column_Double("TraceHeader", dim);
            data = new Waveform();
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    protected EnsembleTrace(Column header, Waveform data) throws Exception                                  // copies header and data
    {
        try {
            // Both inputs must be non-null; header.copy() and data.copy() detach the new trace
            // from the arrays it is built from.
            this.header = header.copy();

            this.data = data.copy();
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public EnsembleTrace copy() throws Exception {
        try {
            // Only the header, samples, the flags set below and rawData carry over; gain, display,
            // attributes, pick, geometry and status flags start at their defaults in the copy.
            EnsembleTrace e = new EnsembleTrace(header, data); // makes copy of header and data

            e.active = this.active;
            e.rejected = this.rejected;
            e.interpolated = this.interpolated;
            e.clipped = this.clipped;
            e.muted = this.muted;
            e.killedByUser = this.killedByUser;
            e.killedByAgc = this.killedByAgc;
            e.killedByPick = this.killedByPick;
            e.reversed = this.reversed;

            if (rawData != null) {
                // rawData gets its own array so the two traces never share raw bytes.
                e.rawData = new byte[this.rawData.length];

                for (int k = 0; k < rawData.length; ++k) {
                    e.rawData[k] = this.rawData[k];
                }
            }

            return e;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }                      // may throw Exception

    public boolean hasData()                                               // true if data present
    {
        if (data == null) return false;

        // A trace counts as having data only when its waveform reports at least one valid sample.
        return data.getValidCount() >= 1;
    }

    public Waveform getTraceData()                          { return data;                }

    public Column getHeader() {
        return header;
    }

    public float[] normalize() throws Exception                          // perform statistical normalization
    {
        try {
            // Both checks throw, so callers get an exception rather than an empty vector for
            // missing or excluded traces.
            if (!hasData()) throw new Exception("EnsembleTrace.normalize() no data!");

            if (!isUsable()) throw new Exception("EnsembleTrace.normalize() trace killed!");

            double mean = 0.0;

            // Only the first getValidCount() samples enter the mean and the output.
            for (int k = 0; k < data.getValidCount(); ++k)                mean += data.get(k);

            mean /= data.getValidCount();

            double[] dvec = new double[data.getValidCount()];  // save computed values

            // start above zero so the deviation is never zero
            double sum = 1.0e-20; // use double for accumulator,

            for (int k = 0; k < data.getValidCount(); ++k) {
                double delta = data.get(k) - mean;

                dvec[k] = delta;                                             // save delta value for later use

                sum += delta * delta;                                        // accumulate squares
            }

            // Sample standard deviation with n-1. For samples 1, 2, 3: mean 2, deltas -1, 0, 1,
            // sum about 2, deviation sqrt(2/2) = 1, so the output is -1, 0, 1.
            double deviation = Math.sqrt(sum / (data.getValidCount() - 1)); // compute standard deviation

            // With one sample the division above is by zero, so the deviation is forced to 1 and
            // the single output value is 0.
            if (data.getValidCount() == 1) deviation = 1.0;                  // not enough points to compute

            float[] vector = new float[data.getValidCount()];

            for (int k = 0; k < data.getValidCount(); ++k) {
                vector[k] = (float) (dvec[k] / deviation);                   // normalize
            }

            return vector;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public boolean clipLevelSet = false;
    public float clipLevel = 10000.0f;

    public float lowCut = 0.0f, highCut = 0.0f, taper = 0.0f;
}
