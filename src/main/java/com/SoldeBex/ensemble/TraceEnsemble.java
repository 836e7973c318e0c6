/*
 * Keeps an ordered list of EnsembleTrace objects in which only the first usedCount entries are
 * live, and the entries after them are spares that acquireTrace hands out again before it
 * allocates anything new. Header columns are found through the HeaderDictionary, which turns a
 * group and name pair into a column index into each trace's header Column. The filter methods move
 * rejected traces behind the live part, so the list never changes size. The stride and selection
 * methods pull the chosen traces to the front and shrink the live count, and the sort methods
 * reorder the live part in place. The copy methods rebuild a target by clearing it and refilling
 * it through its own acquireTrace, while readFromBytes rebuilds this ensemble from a binary
 * buffer.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Waveform;
import com.SoldeBex.index.TupleMap;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ProjectKeys;
import com.SoldeBex.math.ArcRange;

import java.awt.Color;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule the methods keep is 0 <= usedCount <= traces.size(). getTrace and discardTrace check it
 * on every call. Most loops visit only indices below usedCount, so spare traces are left alone.
 */
public class TraceEnsemble implements Serializable {
    /**
     * readFromBytes reads this value as the first int of the buffer and throws "Invalid magic" for
     * any other value.
     */
    public static final int MAGIC_NUMBER = 8899123;
    /**
     * setParams never stores null, and each copy method gives its target a copy of this tree.
     */
    protected ParameterTree params;
    /**
     * Entries [0, usedCount) are live traces. Entries from usedCount on are spares that keep their
     * objects for reuse by acquireTrace.
     */
    protected ArrayList<EnsembleTrace> traces;
    /**
     * Live trace count. acquireTrace raises it, while the filters, discardTrace, clear,
     * interleaveByStride and selectEvenly lower it.
     */
    protected int usedCount;
    /**
     * Maps a group and name to the column index used with each trace's header Column.
     * readFromBytes sets it to null until the new dictionary has been parsed.
     */
    protected HeaderDictionary headers;
    /**
     * Transient, so it is null after deserialization until getCache builds it again.
     */
    protected transient StyleTable cache;
    /**
     * Set only by the constructor that wraps a passed list, and reset by readFromBytes. When true,
     * acquireTrace, clear and clearHeaders throw.
     */
    protected boolean isChild;
    /**
     * clear resets this to false. Nothing else in this class sets it.
     */
    public boolean dirty;
    public double offsetX;
    public double offsetY;
    public double scaleX;
    public double scaleY;
    /**
     * Maps coordKey of a trace's receiver easting and northing to its index in the list. It is
     * built lazily by findIndex. None of the filter, stride or sort methods reset it, so call
     * clearLookup after the live traces move.
     */
    protected Map<Long, Integer> lookup;
    public boolean enabled;
    /**
     * Uses yellow's red and green parts with blue set to 128 instead of 0.
     */
    public Color highlightColor;
    public String receiverGroup;
    public String lineNumberKey;
    /**
     * Created on first use by getExtent and starts invalid.
     */
    protected Extent extent;
    /**
     * Written by findTraceNearOffset. It is -9999 when no trace was found or when the ShotID or
     * ReceiverID header is missing.
     */
    public int shotId;
    public int receiverId;
    /**
     * The three comparators are transient and created on the first sort that needs them. Each sort
     * then reuses the object and overwrites its key fields.
     */
    protected transient DoubleComparator doubleComparator;
    protected transient LongPairComparator longComparator;
    protected transient IntPairComparator intComparator;
    /**
     * Length of every per-slot index array below. It must be set before the constructors allocate
     * those arrays.
     */
    protected int arraySize;
    /**
     * loadHeaderIndices writes slots 1 to 7 of each shot and receiver array, leaving -9999 where
     * the header is absent. Slot 0 keeps the 0 it got at allocation.
     */
    public int[] shotAnisAzIndices;
    public int[] shotAnisMagIndices;
    public int[] shotDelayTimeIndices;
    public int[] shotVelocityIndices;
    /**
     * Column index of Shot Easting, set by loadHeaderIndices with no check that the entry exists.
     * The same holds for the other three easting and northing indices.
     */
    public int shotEasting;
    public int shotNorthing;
    public int[] receiverAnisAzIndices;
    public int[] receiverAnisMagIndices;
    public int[] receiverDelayTimeIndices;
    public int[] receiverVelocityIndices;
    public int receiverEasting;
    public int receiverNorthing;
    /**
     * loadHeaderIndices fills slots 0 to 7 from Trace TravelTime0 to TravelTime7, with -9999 where
     * the entry is missing.
     */
    public int[] travelTimes;

    public ParameterTree getParams() {
        return params;
    }

    /**
     * A null argument is ignored and the current tree is kept, so params stays non-null.
     */
    public void setParams(ParameterTree params) {
        if (params != null) {
            this.params = params;
        }
    }

    /**
     * Marks the CMP location as two-dimensional by setting TwoDim true and ThreeDim false. Any
     * failure writing to params is reported and not rethrown, which can leave only some keys
     * written.
     */
    public void setTwoDimCmp(double x, double y, int bin, int radius) {
        try {
            params.setBoolean("CMP_Valid", true);
            params.setBoolean("CMP_TwoDim", true);
            params.setBoolean("CMP_ThreeDim", false);
            params.setInt("CMP_Bin2D", bin);
            // missingValue marks the inline and crossline values as unused for a 2D bin.
            params.setInt("CMP_Inline", ProjectKeys.missingValue);
            params.setInt("CMP_Crossline", ProjectKeys.missingValue);
            params.setInt("CMP_Radius", radius);
            params.setDouble("CMP_WorldX", x);
            params.setDouble("CMP_WorldY", y);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Same as setTwoDimCmp but for a 3D location: it stores the inline and crossline values and
     * clears the 2D flag.
     */
    public void setThreeDimCmp(double x, double y, int inline, int crossline, int radius) {
        try {
            params.setBoolean("CMP_Valid", true);
            params.setBoolean("CMP_TwoDim", false);
            params.setBoolean("CMP_ThreeDim", true);
            // missingValue marks the 2D bin as unused for a 3D location.
            params.setInt("CMP_Bin2D", ProjectKeys.missingValue);
            params.setInt("CMP_Inline", inline);
            params.setInt("CMP_Crossline", crossline);
            params.setInt("CMP_Radius", radius);
            params.setDouble("CMP_WorldX", x);
            params.setDouble("CMP_WorldY", y);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    // Packs the halved, rounded x and y coordinates into the high and low words of one key.
    public long coordKey(double x,double y) {
        // Each coordinate is halved and then rounded, halves up. For example, x=101 gives 51
        // and x=102 gives 51, so they share a key, while y=-7 gives -3. The mask stops a negative
        // y from sign-extending into the x word.
        return ((long)((int)Math.floor(0.5+(x/2.00)))<<32)|(((int)Math.floor(0.5+(y/2.00)))&0xffffffffL);
    }

    /**
     * Forces the next findIndex call to rebuild the map from the current live traces.
     */
    public void clearLookup() {
        try {
            lookup = null;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Returns the index of the live trace whose receiver easting and northing fall in the same
     * coordKey cell as (x, y). It returns -9999 when no trace matches or when building the map
     * fails.
     */
    public int findIndex(double x, double y) {
        try {
            // The map is built on the first lookup and kept until clearLookup drops it.
            if (lookup == null) {
                buildLookup();
            }
            long key = coordKey(x, y);
            int idx = lookup.getOrDefault(key, Integer.valueOf(-9999)).intValue();
            return idx;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return -9999;
        }
    }

    /**
     * Only live traces are indexed. If two traces share a key, put overwrites the earlier one, so
     * the trace with the higher index wins. If a step throws, lookup keeps the entries added
     * before the failure.
     */
    public void buildLookup() {
        try {
            lookup = new HashMap();
            // Column indices are looked up once here, not once per trace.
            int rx = getHeaders().indexOf("Receiver", "Easting");
            int ry = getHeaders().indexOf("Receiver", "Northing");
            for (int k = 0; k < getUsedTraceCount(); k++) {
                int idx = k;
                EnsembleTrace trace = getTrace(idx);
                long key = coordKey(trace.getHeader().getDouble(rx), trace.getHeader().getDouble(ry));
                lookup.put(Long.valueOf(key), idx);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Lazily creates the extent, so callers always get a non-null object. It stays marked invalid
     * until someone fills it.
     */
    public Extent getExtent() {
        if (extent == null) {
            extent = new Extent();
        }
        return extent;
    }

    /**
     * Starts empty with no live traces, a fresh dictionary, zero offsets and scales, and shot and
     * receiver ids of -9999.
     */
    public TraceEnsemble() {
        params = new ParameterTree();
        traces = new ArrayList();
        usedCount = 0;
        headers = new HeaderDictionary();
        cache = null;
        isChild = false;
        dirty = false;
        offsetX = 0.00;
        offsetY = 0.00;
        scaleX = 0.00;
        scaleY = 0.00;
        lookup = null;
        enabled = false;
        highlightColor = new Color(Color.yellow.getRed(),
        Color.yellow.getGreen(), 128);
        receiverGroup = "Receiver";
        lineNumberKey = "LineNumber";
        extent = null;
        shotId = -9999;
        receiverId = -9999;
        doubleComparator = null;
        longComparator = null;
        intComparator = null;
        // arraySize must be set before the nine index arrays below, because their length comes
        // from it.
        arraySize = 8;
        shotAnisAzIndices = new int[arraySize];
        shotAnisMagIndices = new int[arraySize];
        shotDelayTimeIndices = new int[arraySize];
        shotVelocityIndices = new int[arraySize];
        receiverAnisAzIndices = new int[arraySize];
        receiverAnisMagIndices = new int[arraySize];
        receiverDelayTimeIndices = new int[arraySize];
        receiverVelocityIndices = new int[arraySize];
        travelTimes = new int[arraySize];
    }

    /**
     * Builds an empty ensemble that uses the passed dictionary as its own. The fresh dictionary
     * built above is replaced in the last step.
     */
    public TraceEnsemble(HeaderDictionary passedDict) {
        params = new ParameterTree();
        traces = new ArrayList();
        usedCount = 0;
        headers = new HeaderDictionary();
        cache = null;
        isChild = false;
        dirty = false;
        offsetX = 0.00;
        offsetY = 0.00;
        scaleX = 0.00;
        scaleY = 0.00;
        lookup = null;
        enabled = false;
        highlightColor = new Color(Color.yellow.getRed(),
        Color.yellow.getGreen(), 128);
        receiverGroup = "Receiver";
        lineNumberKey = "LineNumber";
        extent = null;
        shotId = -9999;
        receiverId = -9999;
        doubleComparator = null;
        longComparator = null;
        intComparator = null;
        arraySize = 8;
        shotAnisAzIndices = new int[arraySize];
        shotAnisMagIndices = new int[arraySize];
        shotDelayTimeIndices = new int[arraySize];
        shotVelocityIndices = new int[arraySize];
        receiverAnisAzIndices = new int[arraySize];
        receiverAnisMagIndices = new int[arraySize];
        receiverDelayTimeIndices = new int[arraySize];
        receiverVelocityIndices = new int[arraySize];
        travelTimes = new int[arraySize];
        headers = passedDict;
    }

    /**
     * Wraps the passed list as it is, not a copy, and counts every entry in it as live. Marking
     * the ensemble as a child makes acquireTrace, clear and clearHeaders throw.
     */
    public TraceEnsemble(HeaderDictionary passedDict, ArrayList<EnsembleTrace> passedList) {
        params = new ParameterTree();
        traces = new ArrayList();
        usedCount = 0;
        headers = new HeaderDictionary();
        cache = null;
        isChild = false;
        dirty = false;
        offsetX = 0.00;
        offsetY = 0.00;
        scaleX = 0.00;
        scaleY = 0.00;
        lookup = null;
        enabled = false;
        highlightColor = new Color(Color.yellow.getRed(),
        Color.yellow.getGreen(), 128);
        receiverGroup = "Receiver";
        lineNumberKey = "LineNumber";
        extent = null;
        shotId = -9999;
        receiverId = -9999;
        doubleComparator = null;
        longComparator = null;
        intComparator = null;
        arraySize = 8;
        shotAnisAzIndices = new int[arraySize];
        shotAnisMagIndices = new int[arraySize];
        shotDelayTimeIndices = new int[arraySize];
        shotVelocityIndices = new int[arraySize];
        receiverAnisAzIndices = new int[arraySize];
        receiverAnisMagIndices = new int[arraySize];
        receiverDelayTimeIndices = new int[arraySize];
        receiverVelocityIndices = new int[arraySize];
        travelTimes = new int[arraySize];
        headers = passedDict;
        traces = passedList;
        // usedCount must follow the list assignment, or it would count the empty list built above.
        usedCount = traces.size();
        isChild = true;
    }

    // Removed traces are moved behind the used part of the list, so the list keeps its size.
    public void filterAzimuth(ArcRange passedRange) {
        try {
            // Without a Trace Azimuth header the ensemble is left unchanged.
            if (!headers.containsEntry("Trace", "Azimuth")) {
                return;
            }
            int startListSize = traces.size();
            int azimuth_header = headers.indexOf("Trace", "Azimuth");
            ArrayList<EnsembleTrace> badGuys = new ArrayList();
            int numKeep = 0;
            // Walking from the end means remove(k) shifts only entries that were already visited.
            // Example: live [A,B,C,D] with spare S, where B and D fail. D goes first, then B,
            // leaving [A,C,S]. Appending gives [A,C,S,D,B] and usedCount 2.
            for (int k = usedCount - 1; k >= 0; k--) {
                EnsembleTrace trace = traces.get(k);
                if (!passedRange.contains(traces.get(k).getHeader(
                    ).getDouble(azimuth_header))) {
                    badGuys.add(trace);
                    traces.remove(k);
                } else {
                    numKeep = numKeep+ 1;
                }
            }
            usedCount = numKeep;
            for (EnsembleTrace badTrace : badGuys) {
                traces.add(badTrace);
            }
            int endListSize = traces.size();
            // The list must keep its size. A mismatch is reported through ExceptionLog and is not
            // thrown to the caller.
            if (endListSize != startListSize) {
                throw new Exception("endListSize != startListSize");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Keeps live traces whose value lies in the closed range [rangeMin, rangeMax], so both ends
     * are kept. A NaN value fails both comparisons and is kept. Removed traces go behind the
     * spares, as in filterAzimuth.
     */
    public void removeOutsideRange(String group, String name, double rangeMin,
                                   double rangeMax) {
        try {
            if (!headers.containsEntry(group, name)) {
                return;
            }
            int startListSize = traces.size();
            int index = headers.indexOf(group, name);
            ArrayList<EnsembleTrace> badGuys = new ArrayList();
            int numKeep = 0;
            for (int k = usedCount - 1; k >= 0; k--) {
                EnsembleTrace trace = traces.get(k);
                double val = traces.get(k).getHeader().getDouble(index);
                // Example with rangeMin 10 and rangeMax 20: the values 10 and 20 stay, while 9.9
                // and 20.1 are moved out.
                if ((val < rangeMin)
                    || (val > rangeMax)) {
                    badGuys.add(trace);
                    traces.remove(k);
                } else {
                    numKeep++;
                }
            }
            usedCount = numKeep;
            for (EnsembleTrace badTrace : badGuys) {
                traces.add(badTrace);
            }
            int endListSize = traces.size();
            if (endListSize != startListSize) {
                throw new Exception("endListSize != startListSize");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Removes live traces whose value lies strictly inside (rangeMin, rangeMax), so values equal
     * to either end stay. A NaN value is kept. Removed traces are placed behind the spares.
     */
    public void removeInsideRange(String group, String name, double rangeMin, double rangeMax) {
        try {
            if (!headers.containsEntry(group, name)) {
                return;
            }
            int startListSize = traces.size();
            int index = headers.indexOf(group, name);
            ArrayList<EnsembleTrace> badGuys = new ArrayList();
            int numKeep = 0;
            for (int k = usedCount - 1; k >= 0; k--) {
                EnsembleTrace trace = traces.get(k);
                double val = traces.get(k).getHeader().getDouble(index);
                // Example with the range -5 to 5: the value 0 is removed, while -5 and 5 are kept.
                if ((val > rangeMin)
                    && (val < rangeMax)) {
                    badGuys.add(trace);
                    traces.remove(k);
                } else {
                    numKeep+= 1;
                }
            }
            usedCount = numKeep;
            for (EnsembleTrace badTrace : badGuys) {
                traces.add(badTrace);
            }
            int endListSize = traces.size();
            if (endListSize != startListSize) {
                throw new Exception("endListSize != startListSize");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Each call does nothing when its header is missing, so a dictionary without shot coordinates
     * still filters on receiver coordinates.
     */
    public void removeNearOrigin(double tolerance) {
        try {
            // Drops traces whose shot or receiver easting or northing lies strictly between
            // -tolerance and tolerance.
            removeInsideRange("Shot", "Easting", -tolerance, tolerance);
            removeInsideRange("Shot", "Northing", -tolerance, tolerance);
            removeInsideRange("Receiver", "Easting", -tolerance, tolerance);
            removeInsideRange("Receiver", "Northing", -tolerance, tolerance);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Keeps every stride-th live trace, counting back from the last one, and moves the others
     * behind the kept ones as spares. A stride of 1 or less, a stride over 10000, or an empty
     * ensemble leaves everything unchanged.
     */
    public void interleaveByStride(int stride) {
        try {
            if (stride <= 1) {
                return;
            }
            if (stride > 10000) {
                return;
            }
            if (usedCount < 1) {
                return;
            }
            ArrayList<EnsembleTrace> gongzilla = new ArrayList();
            // Removing from the back leaves lower indices in place. Example: usedCount 7 with
            // stride 3 removes indices 6, 3 and 0.
            for (int k = usedCount - 1; k >= 0; k -= stride) {
                EnsembleTrace trace = (EnsembleTrace)traces.remove(k);
                gongzilla.add(trace);
            }
            // Inserting each one at index 0 undoes the reverse collection order. Example: the
            // front becomes old traces 0, 3 and 6, followed by 1, 2, 4 and 5, and usedCount
            // becomes 3.
            for (EnsembleTrace trace2 : gongzilla) {
                traces.add(0, trace2);
            }
            usedCount = gongzilla.size();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    // Keeps one trace per group of stride traces, preferring the receiver used least so far.
    public void selectEvenly(int stride, TupleMap<Integer> lookup,
        int defA, int defB) {
        try {
            if (stride <= 1) {
                return;
            }
            if (stride > 10000) {
                return;
            }
            if (usedCount < 1) {
                return;
            }
            // PointNumber is looked up without a containsEntry check. LineNumber and PointIndex
            // are optional, and defA and defB stand in for them when they are missing.
            int point = headers.indexOf("Receiver", "PointNumber");
            int key1 = -9999;
            int key2 = -9999;
            if (headers.containsEntry("Receiver", "LineNumber")) {
                key1 = headers.indexOf("Receiver", "LineNumber");
            }
            if (headers.containsEntry("Receiver", "PointIndex")) {
                key2 = headers.indexOf("Receiver", "PointIndex");
            }
            // Groups are walked from the highest down, so removing a trace from one group never
            // shifts the indices of groups still to visit. Example: usedCount 10 with stride 3
            // gives numGroups 4. Group 4 (start 12) is empty, group 3 holds only index 9, and
            // groups 2, 1 and 0 hold three traces each.
            int numGroups = 1 + (usedCount / stride);
            ArrayList<EnsembleTrace> gongzilla = new ArrayList();
            for (int g = numGroups; g >= 0; g--) {
                int start = g * stride;
                int limit = start + stride;
                // Each removal lowers usedCount. Because higher groups are handled first, this
                // limit never cuts into a lower group.
                limit = Math.min(limit, usedCount);
                int bestIndex = start;
                int bestCount = 10000000;
                boolean gotSomething = false;
                int bestA = start;
                int bestPt = start;
                int bestB = start;
                int a = defA;
                int b = defB;
                int pt = start;
                for (int k = start; k < limit; k++) {
                    Column column = getTrace(k)
                    .getHeader();
                    a = defA;
                    b = defB;
                    pt = column.getInt(point);
                    if (key1 >= 0) {
                        a = column.getInt(key1);
                    }
                    if (key2 >= 0) {
                        b = column.getInt(key2);
                    }
                    gotSomething = true;
                    // lookup here is the TupleMap parameter, which hides the field of the same
                    // name. Keys are ordered (line, point, index), and the caller's map is updated
                    // in place.
                    if (lookup
                    .contains(Integer.valueOf(a), Integer.valueOf(pt),
                    Integer.valueOf(b))) {
                        int count = lookup
                        .get(Integer.valueOf(a),
                        Integer.valueOf(pt),
                        Integer.valueOf(b)).intValue();
                        // Strict less-than means the first trace with the lowest count in a group
                        // wins ties.
                        if (count < bestCount) {
                            bestCount = count;
                            bestA = a;
                            bestPt = pt;
                            bestB = b;
                            bestIndex = k;
                        }
                    } else {
                        // A tuple not yet in the map is taken at once with count 0. A later unseen
                        // tuple in the same group takes its place, because this branch does not
                        // compare counts.
                        bestCount = 0;
                        bestA = a;
                        bestPt = pt;
                        bestB = b;
                        bestIndex = k;
                    }
                }
                if (gotSomething) {
                    EnsembleTrace trace =
                    (EnsembleTrace)traces.remove(bestIndex);
                    usedCount--;
                    gongzilla.add(trace);

                    // The chosen tuple's count goes up by one, or it enters the map with 1, so the
                    // next call prefers other receivers.
                    if (lookup.contains(Integer.valueOf(bestA),
                        Integer.valueOf(bestPt),
                        Integer.valueOf(bestB))) {
                        int count = lookup
                        .get(Integer.valueOf(bestA),
                        Integer.valueOf(bestPt),
                        Integer.valueOf(bestB)).intValue();
                        // put takes the value first and then the three key parts.
                        lookup.put(Integer.valueOf(count + 1),
                        Integer.valueOf(bestA),
                        Integer.valueOf(bestPt),
                        Integer.valueOf(bestB));
                    } else {
                        lookup.put(Integer.valueOf(1), Integer.valueOf(bestA),
                        Integer.valueOf(bestPt),
                        Integer.valueOf(bestB));
                    }
                }
            }
            // Traces were collected from the highest group down, so inserting each at index 0
            // leaves them in ascending group order. The traces not chosen follow them and become
            // spares.
            for (EnsembleTrace trace2 : gongzilla) {
                traces.add(0, trace2);
            }
            usedCount = gongzilla.size();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * filter[k] applies to live trace k. The loop starts at the highest index, so a filter shorter
     * than usedCount throws before any flag is written, and the failure is only reported.
     */
    public void setKilledFlags(boolean[] filter) {
        try {
            int index = headers.indexOf("Trace", "Killed");
            for (int k = usedCount - 1; k >= 0; k--) {
                traces.get(k).getHeader().setBoolean(index, filter[k]);
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Moves live traces whose Trace Killed flag is true behind the spares, keeping the others in
     * order. Without a Killed header the ensemble is left unchanged.
     */
    public void removeKilled() {
        try {
            if (!headers.containsEntry("Trace", "Killed")) {
                return;
            }
            int startListSize = traces.size();
            int index = headers.indexOf("Trace", "Killed");
            ArrayList<EnsembleTrace> badGuys = new ArrayList();
            int numKeep = 0;
            for (int k = usedCount - 1; k >= 0; k--) {
                EnsembleTrace trace = traces.get(k);
                boolean bval = traces.get(k).getHeader().getBoolean(index);
                double val = traces.get(k).getHeader().getDouble(index);
                if (bval) {
                    badGuys.add(trace);
                    traces.remove(k);
                } else {
                    numKeep++;
                }
            }
            usedCount = numKeep;
            for (EnsembleTrace badTrace : badGuys) {
                traces.add(badTrace);
            }
            int endListSize = traces.size();
            if (endListSize != startListSize) {
                throw new Exception("endListSize != startListSize");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Returns the live trace with valid geometry whose distance, cut to an int, is closest to
     * testOffset. The difference must be below 300, or null is returned. Example: distances 1040.7
     * and 1210 with test 1100 give differences 60 and 110, so the first trace wins. Ties keep the
     * earlier trace.
     */
    public EnsembleTrace findTraceNearOffset(int testOffset) {
        try {
            // Reset first, so a failed or empty search never leaves the ids from an earlier call.
            receiverId = -9999;
            shotId = -9999;
            int closestOffset = 300;
            int closestIndex = -9999;
            for (int k = 0; k < usedCount; k++) {
                if (getTrace(k).getGeometry().valid) {
                    int newDelta = Math.abs((int) getTrace(k).getGeometry().distance -
                        testOffset);
                    if (newDelta < closestOffset) {
                        closestOffset = newDelta;
                        closestIndex = k;
                    }
                }
            }
            if (closestIndex < 0) {
                return null;
            }
            EnsembleTrace tr = getTrace(closestIndex);

            // The ids are filled only when both ID headers exist. Otherwise they stay -9999 even
            // though a trace is returned.
            if (getHeaders().containsEntry("Shot", "ShotID") &&
                getHeaders().containsEntry("Receiver", "ReceiverID")) {

                int allShots = getHeaders().indexOf("Shot", "ShotID");
                int groundPlayers = getHeaders().indexOf("Receiver",
                    "ReceiverID");
                receiverId = tr.getHeader().getInt(groundPlayers);
                shotId = tr.getHeader().getInt(allShots);
            }
            return getTrace(closestIndex);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return null;
    }

    /**
     * Affects live traces only: it clears the clipped, interpolated, muted and rejected flags and
     * sets active. The killed flags, checked and locked are left as they are.
     */
    public void resetAllFlags() {
        try {
            clearClipAndInterpolateFlags();
            clearMutedFlags();
            clearRejectedFlags();
            markAllPending();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Unlike most methods here, this goes over the whole list, spares included.
     */
    public void flushTraceData() {
        try {
            for (EnsembleTrace trace : traces) {
                trace.getTraceData().resetTime();
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Only live traces are marked active. Spares get their flags reset when acquireTrace reuses
     * them.
     */
    protected void markAllPending() {
        try {
            int k = 0;
            while (k < usedCount) {
                getTrace(k).active = true;
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected void clearRejectedFlags() {
        try {
            int k = 0;
            while (k < usedCount) {
                getTrace(k).rejected = false;
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected void clearClipAndInterpolateFlags() {
        try {
            int k = 0;
            while (k < usedCount) {
                getTrace(k).clipped = false;
                getTrace(k).interpolated = false;
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    protected void clearMutedFlags() {
        try {
            int k = 0;
            while (k < usedCount) {
                getTrace(k).muted = false;
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Sets the checked flag, not active, on every live trace.
     */
    protected void setAllEnabled(boolean status) {
        try {
            int k = 0;
            while (k < usedCount) {
                getTrace(k).checked = status;
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Widens the passed range in place and does not reset it first. The end time is start +
     * validCount * sampleInterval, so start 0.1 with 500 samples at 0.002 adds 0.1 and 1.1.
     */
    public void writeSampleRange(DoubleRange timeRange) {
        try {
            int k = 0;
            while (k < usedCount) {
                EnsembleTrace trace = getTrace(k);
                if (trace.hasData()) {
                    double time1 = trace.getTraceData().getTime();
                    double time2 = time1+
                        (trace.getTraceData().getValidCount() *
                        trace.getTraceData().getSampleInterval());
                    timeRange.include(time1);
                    timeRange.include(time2);
                }
                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Replaces only the dictionary reference. Trace header columns are not rearranged to match it.
     */
    protected void setHeaders(HeaderDictionary dict) {
        headers = dict;
    }

    /**
     * Returns a new non-child ensemble holding copies of the params, the dictionary and each live
     * trace with its data. Spares are not copied. On failure it returns null instead of throwing.
     */
    public TraceEnsemble duplicate() {
        try {
            TraceEnsemble copy = new TraceEnsemble();
            copyInto(copy);
            return copy;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }

    /**
     * Copies each live trace once into the target, replacing the target's live traces. Errors are
     * reported and rethrown.
     */
    public void copyInto(TraceEnsemble target) throws Exception {
        try {
            copyTraces(target, 1);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes val into columns 0 to headers.size()-1, so the trace's Column must have at least that
     * many entries.
     */
    public void fillTrace(EnsembleTrace trace, double val) throws Exception {
        Column h = trace.getHeader();
        int nh = headers.size();
        int k = 0;
        while (k < nh) {
            h.setDouble(k, val);
            k++;
        }
    }

    /**
     * Copies the three killed flags, active, rejected, clipped and muted, plus every header value.
     * interpolated, locked, checked and the waveform data are not copied. The column count comes
     * from this ensemble's dictionary.
     */
    public void copyTrace(EnsembleTrace src, EnsembleTrace dest)
        throws Exception {

        dest.active = src.active;
        dest.rejected = src.rejected;
        dest.clipped = src.clipped;
        dest.muted = src.muted;
        dest.killedByUser = src.killedByUser;
        dest.killedByAgc = src.killedByAgc;
        dest.killedByPick = src.killedByPick;
        Column srcheader = src.getHeader();
        Column newheader = dest.getHeader();
        int ih = headers.size();
        int i = 0;
        while (i < ih) {
            newheader.setDouble(i, srcheader.getDouble(i));
            i++;
        }
    }

    /**
     * The target keeps its own dictionary when its first headers.size() entries match this one by
     * category and name, even if it has extra entries after them. Otherwise it gets a copy of this
     * dictionary.
     */
    public void copyHeadersTo(TraceEnsemble target) throws Exception {
        try {
            int nh = headers.size();
            // A target with fewer entries than this dictionary always gets a copy.
            if (target.headers.size() >= nh) {
                boolean same = true;
                int i = 0;
                while (i < nh) {
                    HeaderDictionary.Entry eMine = headers.getEntry(i);
                    HeaderDictionary.Entry eHis = target.headers.getEntry(i);
                    if (!eMine.category.equals(eHis.category)) {
                        same = false;
                    }
                    if (!eMine.name.equals(eHis.name)) {
                        same = false;
                    }
                    i++;
                }
                if (same) {
                    return;
                }
            }
            target.setHeaders(headers.copy());
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes each live trace numCopies times in a row into the target. The count is clamped to the
     * range 1 to 51, so 0 gives 1 and 100 gives 51. The target must not be a child, because clear
     * throws for children.
     */
    public void copyTraces(TraceEnsemble target, int numCopies)
        throws Exception {
        try {
            int num = Math.max(numCopies, 1);
            num = Math.min(num, 51);
            target.setParams(params.copy());
            // A soft clear keeps the target's old traces as spares, and acquireTrace below reuses
            // them before allocating.
            target.clear(false);
            // The dictionary is swapped before any header copy, so column k means the same entry
            // in both ensembles.
            if (!headers.matchesDictionary(target.getHeaders())) {
                target.setHeaders(headers.copy());
            }
            int nh = headers.size();
            int i = 0;
            while (i < usedCount) {
                EnsembleTrace srcTrace = getTrace(i);
                int j = 0;
                while (j < num) {
                    EnsembleTrace newTrace = target.acquireTrace();
                    newTrace.active = srcTrace.active;
                    newTrace.rejected = srcTrace.rejected;
                    newTrace.clipped = srcTrace.clipped;
                    newTrace.muted = srcTrace.muted;
                    newTrace.killedByUser = srcTrace.killedByUser;
                    newTrace.killedByAgc = srcTrace.killedByAgc;
                    newTrace.killedByPick = srcTrace.killedByPick;
                    Column srcheader = srcTrace.getHeader();
                    Column newheader = newTrace.getHeader();
                    int k = 0;
                    while (k < nh) {
                        newheader.setDouble(k,
                            srcheader.getDouble(k));
                        k = k+ 1;
                    }

                    // Sample data is copied into the target's own waveform, so the copy does not
                    // depend on this ensemble's trace objects.
                    srcTrace.getTraceData().copyTo(newTrace.
                        getTraceData());
                    j++;
                }
                i++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Copies the live traces whose two int header values both lie in their closed ranges, with
     * both ends included. If either header is missing, every live trace is copied through
     * copyInto.
     */
    public void copyTracesInRectangle(TraceEnsemble target,
       String passedGroup1, String passedName1,
       int passedMin1, int passedMax1, String passedGroup2,
       String passedName2, int passedMin2, int passedMax2) throws Exception {
        try {
            target.setParams(params.copy());
            boolean found = headers
            .containsEntry(passedGroup1, passedName1)
            && headers.containsEntry(passedGroup2, passedName2);
            if (!found) {
                copyInto(target);
                return;
            }
            int index1 = headers.indexOf(passedGroup1, passedName1);
            int index2 = headers.indexOf(passedGroup2, passedName2);
            target.clear(false);
            if (!headers.matchesDictionary(target.getHeaders())) {
                target.setHeaders(headers.copy());
            }
            int nh = headers.size();
            int i = 0;
            while (i < usedCount) {
                EnsembleTrace trace = getTrace(i);
                int val1 = trace.getHeader().getInt(index1);
                int val2 = trace.getHeader().getInt(index2);
                // Example with passedMin1 10 and passedMax1 20: values 10 and 20 pass, while 21
                // fails and the trace is skipped.
                boolean pass1 = (val1 >= passedMin1)
                    && (val1 <= passedMax1);
                boolean pass2 = (val2 >= passedMin2)
                    && (val2 <= passedMax2);
                boolean pass = pass1 && pass2;
                if (pass) {
                    EnsembleTrace newTrace = target.acquireTrace();
                    newTrace.active = trace.active;
                    newTrace.rejected = trace.rejected;
                    newTrace.clipped = trace.clipped;
                    newTrace.muted = trace.muted;
                    newTrace.killedByUser = trace.killedByUser;
                    newTrace.killedByAgc = trace.killedByAgc;
                    newTrace.killedByPick = trace.killedByPick;
                    Column srcheader = trace.getHeader();
                    Column newheader = newTrace.getHeader();
                    int j = 0;
                    while (j < nh) {
                        newheader.setDouble(j, srcheader.getDouble(j));
                        j++;
                    }
                    trace.getTraceData().copyTo(newTrace.getTraceData());
                }
                i++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Copies the live traces whose int value of one header lies in [passedMin, passedMax]. If the
     * header is missing, every live trace is copied through copyInto.
     */
    public void copyTracesInRange(TraceEnsemble target,
       String passedGroup, String passedName,
       int passedMin, int passedMax) throws Exception {
        try {
            target.setParams(params.copy());
            if (!headers.containsEntry(passedGroup, passedName)) {
                copyInto(target);
                return;
            }
            int index = headers.indexOf(passedGroup, passedName);
            target.clear(false);
            if (!headers.matchesDictionary(target.getHeaders())) {
                target.setHeaders(headers.copy());
            }
            int nh = headers.size();
            int i = 0;
            while (i < usedCount) {
                EnsembleTrace trace = getTrace(i);
                int val = trace.getHeader().getInt(index);
                if ((val >= passedMin) && (val <= passedMax)) {
                    EnsembleTrace newTrace = target.acquireTrace();
                    newTrace.active = trace.active;
                    newTrace.rejected = trace.rejected;
                    newTrace.clipped = trace.clipped;
                    newTrace.muted = trace.muted;
                    newTrace.killedByUser = trace.killedByUser;
                    newTrace.killedByAgc = trace.killedByAgc;
                    newTrace.killedByPick = trace.killedByPick;
                    Column srcheader = trace.getHeader();
                    Column newheader = newTrace.getHeader();
                    int j = 0;
                    while (j < nh) {
                        newheader.setDouble(j, srcheader.getDouble(j));
                        j++;
                    }
                    trace.getTraceData().copyTo(newTrace.getTraceData());
                }
                i++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public boolean isChild() {
        return isChild;
    }

    /**
     * Sorts live traces from startIndex on into ascending order of one double header. A negative
     * start is treated as 0. Collections.sort is stable, so equal values keep their order, and a
     * NaN compares as equal to any value.
     */
    public void sortByDoubleHeader(int startIndex,
        String passedGroup, String passedName) {
        try {
            startIndex = Math.max(startIndex, 0);
            if (!headers.containsEntry(passedGroup, passedName)) {
                return;
            }
            ArrayList<EnsembleTrace> gongzilla = new ArrayList();
            for (int k = startIndex; k < usedCount; k++) {
                gongzilla
                .add((EnsembleTrace) traces.get(k));
            }
            if (gongzilla.size() <= 1) {
                return;
            }
            // The comparator is created once and reused. Its key is overwritten on each call, so
            // sorts must not run at the same time on one ensemble.
            if (doubleComparator == null) {
                doubleComparator = new DoubleComparator();
            }
            doubleComparator.key = headers.indexOf(passedGroup, passedName);
            int lenBefore = traces.size();
            Collections.sort(gongzilla, doubleComparator);
            // The sorted traces go back into the same slots, so entries before startIndex and the
            // spares stay where they are.
            for (int k = startIndex; k < usedCount; k++) {
                traces.set(k,
                (EnsembleTrace) gongzilla.get(k - startIndex));
            }
            int lenAfter = traces.size();
            // A size change is only printed to standard error and is not reported as an exception.
            if (lenAfter != lenBefore) {
                System.err.println("lenAfter != lenBefore");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Sorts live traces from startIndex on by a primary long header, then by a secondary one when
     * the primary values are equal. Both headers must exist, or the ensemble is left unchanged.
     */
    public void sortByLongHeaders(int startIndex, String primaryGroup,
                                  String primaryKey, String secondaryGroup,
                                  String secondaryKey) {
        try {
            startIndex = Math.max(startIndex, 0);
            if (!headers.containsEntry(primaryGroup, primaryKey)) {
                return;
            }
            if (!headers.containsEntry(secondaryGroup, secondaryKey)) {
                return;
            }
            ArrayList<EnsembleTrace> list = new ArrayList<EnsembleTrace>();
            for (int k = startIndex; k < usedCount; k++) {
                list.add(traces.get(k));
            }
            if (list.size() <= 1) {
                return;
            }
            if (longComparator == null) {
                longComparator = new LongPairComparator();
            }
            longComparator.primaryKey = headers.indexOf(primaryGroup, primaryKey);
            longComparator.secondaryKey = headers.indexOf(secondaryGroup, secondaryKey);
            int lenBefore = traces.size();
            Collections.sort(list, longComparator);
            for (int k = startIndex; k < usedCount; k++) {
                traces.set(k, list.get(k - startIndex));
            }
            int lenAfter = traces.size();
            if (lenAfter != lenBefore) {
                System.err.println("lenAfter != lenBefore");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Same as sortByLongHeaders but compares the header values as ints.
     */
    public void sortByIntHeaders(int startIndex, String primaryGroup,
                                String primaryKey, String secondaryGroup,
                                String secondaryKey) {
        try {
            startIndex = Math.max(startIndex, 0);
            if (!headers.containsEntry(primaryGroup, primaryKey)) {
                return;
            }
            if (!headers.containsEntry(secondaryGroup, secondaryKey)) {
                return;
            }
            ArrayList<EnsembleTrace> list = new ArrayList<EnsembleTrace>();
            for (int k = startIndex; k < usedCount; k++) {
                list.add(traces.get(k));
            }
            if (list.size() <= 1) {
                return;
            }
            if (intComparator == null) {
                intComparator = new IntPairComparator();
            }
            intComparator.primaryKey = headers.indexOf(primaryGroup, primaryKey);
            intComparator.secondaryKey = headers.indexOf(secondaryGroup, secondaryKey);
            int lenBefore = traces.size();
            Collections.sort(list, intComparator);
            for (int k = startIndex; k < usedCount; k++) {
                traces.set(k, list.get(k - startIndex));
            }
            int lenAfter = traces.size();
            if (lenAfter!= lenBefore) {
                System.err.println("lenAfter != lenBefore");
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    // Reuses a trace from behind the used part of the list when one is left, else appends a new one.
    public EnsembleTrace acquireTrace() throws Exception {
        try {
            // A child ensemble shares its list with its owner, so adding traces is refused.
            if (isChild) {
                throw new Exception("Cannot add to child ensemble");
            }
            // A spare gets all its flags reset and its data cleared. Its header values from the
            // last use stay in place, so callers must overwrite every column they rely on.
            if (usedCount < traces.size()) {
                usedCount = usedCount + 1;
                EnsembleTrace trace = traces.get(usedCount - 1);
                trace.active = true;
                trace.rejected = false;
                trace.interpolated = false;
                trace.muted = false;
                trace.clipped = false;
                trace.killedByPick = false;
                trace.killedByUser = false;
                trace.killedByAgc = false;
                trace.locked = false;
                trace.getTraceData().resetSign();
                trace.getTraceData().clear();
                return trace;
            } else {
                EnsembleTrace trace = new EnsembleTrace(headers.size() + 20);
                traces.add(trace);
                // This branch is reached only when every entry was already live, so the new trace
                // makes the count equal the list size.
                usedCount = traces.size();
                return trace;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Moves the trace at index to the very end of the list, behind any spares, and keeps the order
     * of the other live traces. Errors are reported and, unlike in getTrace, not rethrown.
     */
    public void discardTrace(int index) throws Exception {
        try {
            if ((index < 0) || (index >= usedCount)) {
                throw new Exception("((index < 0) || (index >= m_usedTraceCount))");
            }
            if (usedCount > traces.size()) {
                throw new Exception("m_usedTraceCount > m_list.size()");
            }
            EnsembleTrace trace = traces.remove(index);
            traces.add(trace);
            usedCount -=1;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Only live indices are accepted. Asking for a spare throws, and the error is both reported
     * and rethrown.
     */
    public EnsembleTrace getTrace(int index) throws Exception {
        try {
            if ((index < 0) || (index >= usedCount)) {
                throw new Exception("((index < 0) || (index >= m_usedTraceCount))");
            }
            if (usedCount > traces.size()) {
                throw new Exception("m_usedTraceCount > m_list.size()");
            }
            return traces.get(index);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Refused for a child, whose dictionary belongs to the parent ensemble.
     */
    public void clearHeaders() throws Exception {
        try {
            if (isChild) {
                throw new Exception("Cannot modify dict of child ensemble" );
            }
            headers.archiveEntries();
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * dirty is reset before the child check, so even a refused call leaves it false. A soft clear
     * keeps the traces as spares, while a hard clear drops them from the list.
     */
    public void clear(boolean hard) throws Exception {
        try {
            dirty = false;
            if (isChild) {
                throw new Exception("Cannot clear tracs of child ensemble");
            }
            // Flags must be reset while usedCount still counts the traces, because the reset loops
            // visit only live traces.
            resetAllFlags();
            usedCount = 0;
            if (hard) {
                traces.clear();
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public int getUsedTraceCount() {
        return usedCount;
    }

    /**
     * Counts live traces for which isUsable is true. It returns 0 if any step throws.
     */
    public int countActive() {
        try {
            int numActive = 0;
            for (int k = 0; k < usedCount; k++) {
                if (traces.get(k).isUsable()) {
                    numActive++;
                }
            }
            return numActive;
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return 0;
    }

    public HeaderDictionary getHeaders() {
        return headers;
    }

    /**
     * Lazily builds the table, so repeated calls return the same object until deserialization
     * drops it.
     */
    public StyleTable getCache() throws Exception {
        try {
            if (cache == null) {
                cache = new StyleTable();
            }
            return cache;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Caches column indices for coordinates, travel times and the slot-numbered shot and receiver
     * values. Run it again after the dictionary changes, because the indices are not updated on
     * their own.
     */
    public void loadHeaderIndices() {
        try {
            shotEasting = headers.indexOf("Shot", "Easting");
            shotNorthing = headers.indexOf("Shot", "Northing");
            receiverEasting = headers.indexOf("Receiver", "Easting");
            receiverNorthing = headers.indexOf("Receiver", "Northing");
            int k = 0;
            while (k < arraySize) {
                travelTimes[k] = -9999;
                String key = "TravelTime"+ Integer.toString(k);
                if (headers.containsEntry("Trace", key)) {
                    travelTimes[k] = headers.indexOf("Trace", key);
                }
                k++;
            }
            // Slots 1 to arraySize-1 are filled with names built by ProjectKeys. Slot 0 of these
            // arrays is never written here.
            k = 1;
            while (k < arraySize) {
                shotVelocityIndices[k] = -9999;
                shotDelayTimeIndices[k] = -9999;
                shotAnisAzIndices[k] = -9999;
                shotAnisMagIndices[k] = -9999;
                receiverVelocityIndices[k] = -9999;
                receiverDelayTimeIndices[k] = -9999;
                receiverAnisAzIndices[k] = -9999;
                receiverAnisMagIndices[k] = -9999;

                String key = ProjectKeys.dtaAnisMag(k);
                if (headers.containsEntry("Shot", key)) {
                    shotAnisMagIndices[k] = headers.indexOf("Shot", key);
                }
                if (headers.containsEntry("Receiver", key)) {
                    receiverAnisMagIndices[k] = headers.indexOf("Receiver", key);
                }

                key = ProjectKeys.dtaAnisAz(k);
                if (headers.containsEntry("Shot", key)) {
                    shotAnisAzIndices[k] = headers.indexOf("Shot", key);
                }
                if (headers.containsEntry("Receiver", key)) {
                    receiverAnisAzIndices[k] = headers.indexOf("Receiver", key);
                }

                key = ProjectKeys.dtaDelayTime(k);
                if (headers.containsEntry("Shot", key)) {
                    shotDelayTimeIndices[k] = headers.indexOf("Shot", key);
                }
                if (headers.containsEntry("Receiver", key)) {
                    receiverDelayTimeIndices[k] = headers.indexOf("Receiver", key);
                }

                key = ProjectKeys.dtaVelocity(k);
                if (headers.containsEntry("Shot", key)) {
                    shotVelocityIndices[k] = headers.indexOf("Shot", key);
                }
                if (headers.containsEntry("Receiver", key)) {
                    receiverVelocityIndices[k] = headers.indexOf("Receiver", key);
                }

                k++;
            }
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * The buffer holds, in ByteBuffer's default big-endian order: magic, header count, trace count
     * and sample count as ints, then the sample interval as a double. Next come the header
     * entries, each a type code, a char count with its chars, and a second count with its chars.
     * Each trace then holds one double per header, a value count and that many floats.
     */
    public void readFromBytes(byte[] data, boolean synched) throws Exception {
    try {
        // State is cleared before any check, so a failed read leaves no traces, and leaves headers
        // null if it fails before the dictionary is parsed.
        traces.clear();
        headers = null;
        usedCount = 0;
        isChild = false;
        if (data == null) {
            throw new Exception(
               "Null bytes");
            }
        HeaderDictionary myDict =
            new HeaderDictionary();
        ByteBuffer buf = ByteBuffer.wrap(data);
        int magic = buf.getInt();
        if (magic != MAGIC_NUMBER) {
            throw new Exception("Invalid magic");
            }
        int nh = buf.getInt();
        int nt = buf.getInt();
        int ns = buf.getInt();
        if ((nh < 0) || (nt < 0) || (ns < 0)) {
            throw new Exception("Invalid counts");
            }
        // Samples are floats of 4 bytes each, so ns can be no larger than the bytes left divided
        // by 4. The check applies only when there are traces to read.
        if ((nt > 0) && (ns > buf.remaining() / 4)) {
            throw new Exception("Invalid sample count");
            }
        // A single array is refilled for each trace and passed to setSamples together with that
        // trace's own count.
        float[] samples = new float[nt > 0 ? ns : 0];
        // The interval is stored as a double in the buffer but narrowed to float here.
        float si = (float) buf.getDouble();
        // Each header entry needs at least 12 bytes, for its code and two length ints, so this
        // bounds nh before the loop.
        if (nh > buf.remaining() / 12) {
            throw new Exception("Invalid header count");
            }
        List<DataType> types = new ArrayList<DataType>();
        DataType t = null;
        int code = 0;
        int len = 0;
        StringBuilder nameBuilder = null;
        int k = 0 ;
        while (k < nh) {
            code = buf.getInt();
            len = buf.getInt();
            // Each char takes 2 bytes, so a length beyond half the bytes left cannot be read.
            if ((len < 0) || (len > buf.remaining() / 2)) {
                throw new Exception("Invalid name length");
                }
            t = DataType
                .typeFromTypeIndex(code);
            types.add(t);
            nameBuilder = new StringBuilder();
            int j = 0 ;
            while (j < len) {
                nameBuilder.append(buf.getChar());
            j++;
                }
            String category = nameBuilder.toString()
                .trim();
            len = buf.getInt();
            if ((len < 0) || (len > buf.remaining() / 2)) {
                throw new Exception("Invalid name length");
                }
            nameBuilder = new StringBuilder();
            j = 0 ;
            while (j < len) {
                nameBuilder.append(buf.getChar());
            j++;
                }
            String name = nameBuilder.toString().trim();
            myDict.addEntry(category, name, t);
        k++;
            }
        headers = myDict;
        // Each trace needs at least nh*8 + 4 bytes. Long arithmetic keeps a large count from
        // overflowing: nh 10 with nt 3 needs at least 252 bytes.
        if ((long) nt * ((long) nh * 8L + 4L) > buf.remaining()) {
            throw new Exception("Invalid trace count");
            }
        k = 0 ;
        while (k < nt) {
            // The list was cleared and isChild reset above, so each call here appends a new trace
            // and does not throw.
            EnsembleTrace trace = acquireTrace();
            Column refColumn = trace.getHeader();
            Waveform s = trace.getTraceData();
            s.setSampleInterval(si);
            int j = 0 ;
            while (j < nh) {
                myDict.getEntry(j);
                refColumn.setDouble(j,
                buf.getDouble());
            j++;
                }
            int nval = buf.getInt();
            // nval may not exceed ns, the size of the shared array, or the bytes left for floats.
            if ((nval < 0) || (nval > ns) || (nval > buf.remaining() / 4)) {
                throw new Exception("Invalid sample count");
                }
            j = 0 ;
            while (j < nval) {
                samples[j]=
                buf.getFloat();
            j++;
                }
            s.setSamples(samples, nval);
        k++;
            }
    }
    catch (Exception ex) {
        throw ex;
        }
    }

    /**
     * Returns duplicate(), not super.clone(), so failure gives null rather than
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Bounding box holder. It starts with index -9999, valid false and all bounds at 0, and
     * nothing in this class fills it.
     */
    public static class Extent implements Serializable {
        public double minX;
        public double minY;
        public double maxX;
        public double maxY;
        public int index;
        public boolean valid;

        public Extent() {
            index = -9999;
            valid = false;
        }
    }

    /**
     * Raw Comparator that orders traces by the double in header column key. Errors are reported
     * and the traces count as equal. Passing objects that are not EnsembleTrace throws
     * ClassCastException in compare.
     */
    public static class DoubleComparator implements Comparator {
        public int key;

        public DoubleComparator() {
            key = 0;
        }

        public int compareByKey(EnsembleTrace t1, EnsembleTrace t2) {
            try {
                double p1 = t1.getHeader().getDouble(key);
                double p2 = t2.getHeader().getDouble(key);
                if (p1 > p2) {
                    return 1;
                } else if (p1 < p2) {
                    return -1;
                }
            } catch (Exception e) {
                ExceptionLog.report(e);
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByKey((EnsembleTrace)o1,(EnsembleTrace)o2);
        }
    }

    public static class LongPairComparator implements Comparator {
        public int primaryKey;
        public int secondaryKey;

        public LongPairComparator() {
            primaryKey = 0;
            secondaryKey = 0;
        }

        /**
         * Compares by primaryKey first and uses secondaryKey only to break ties. A failure reading
         * either column is reported and the traces count as equal.
         */
        public int compareLongKeys(EnsembleTrace t1, EnsembleTrace t2) {
            try {
                long p1 = t1.getHeader().getLong(primaryKey);
                long p2 = t2.getHeader().getLong(primaryKey);
                if (p1 > p2) {
                    return 1;
                } else if (p1 < p2) {
                    return -1;
                }
                p1 = t1.getHeader().getLong(secondaryKey);
                p2 = t2.getHeader().getLong(secondaryKey);
                if (p1 > p2) {
                    return 1;
                } else if (p1 < p2) {
                    return -1;
                }
            } catch (Exception e) {
                ExceptionLog.report(e);
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareLongKeys((EnsembleTrace)o1,(EnsembleTrace)o2);
        }
    }

    public static class IntPairComparator implements Comparator {
        public int primaryKey;
        public int secondaryKey;

        public IntPairComparator() {
            primaryKey = 0;
            secondaryKey = 0;
        }

        /**
         * Same two-level order as the long comparator, reading the columns as ints.
         */
        public int compareIntKeys(EnsembleTrace t1, EnsembleTrace t2) {
            try {
                int p1 = t1.getHeader().getInt(primaryKey);
                int p2 = t2.getHeader().getInt(primaryKey);
                if (p1 > p2) {
                    return 1;
                } else if (p1 < p2) {
                    return -1;
                }
                p1 = t1.getHeader().getInt(secondaryKey);
                p2 = t2.getHeader().getInt(secondaryKey);
                if (p1 > p2) {
                    return 1;
                } else if (p1 < p2) {
                    return -1;
                }
            } catch (Exception e) {
                ExceptionLog.report(e);
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareIntKeys((EnsembleTrace)o1,(EnsembleTrace)o2);
        }
    }
}
