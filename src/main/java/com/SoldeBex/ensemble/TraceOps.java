/*
 * Header and sample operations on a TraceEnsemble, the ordered set of traces that
 * getUsedTraceCount and getTrace expose. Most methods first turn a table and name into a column
 * index through the ensemble's header dictionary, using indexOf or addEntry. They then loop over
 * the used traces, reading or writing that column on each trace's header or working on its
 * Waveform. Geometry helpers chain together: the moveout and offset routines call
 * computeOffsetAzimuthCdp whenever the Offset header is absent. Most failures are reported through
 * ExceptionLog and return a neutral value such as false, 0 or null. Some methods rethrow the
 * exception instead.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.SignalSmoother;
import com.SoldeBex.Data.Table;
import com.SoldeBex.Data.Waveform;
import com.SoldeBex.index.IntKey;
import com.SoldeBex.index.IntMap;
import com.SoldeBex.index.LongMap;
import com.SoldeBex.index.TupleMap;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.math.GridDefinition;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Groups static helpers that need no state, plus two instance methods that share a scratch sample
 * buffer and a SignalSmoother through a lazily created single instance.
 */
public class TraceOps
{
    /**
     * Smoother whose computeFlatnessRatio supplies the per-trace noise figure in applyNoiseKill.
     */
    protected SignalSmoother store = new SignalSmoother();
    /**
     * Scratch copy of one trace's samples, shared by measureDcWindow and applyNoiseKill. Before
     * each copy it is reallocated whenever its length differs from the trace's valid count, so the
     * loops can use samples.length as the trace length.
     */
    protected float[] samples = new float[100];
    protected IntMap tracker = new IntMap();
    /**
     * Holder for the object handed out by getInstance, created on the first call.
     */
    protected static TraceOps instance = null;

    /**
     * Builds the shared object on first use and returns the same object on every later call. If
     * construction throws, the stack trace is printed and null is returned, so callers get null
     * rather than an exception.
     */
    public static TraceOps getInstance()
    {
        try
        {
            // No locking guards this check, so the lazy creation assumes calls do not race.
            if (instance == null)
                instance = new TraceOps();
            return instance;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes every used trace visible again. filterByRange only ever hides traces, so call this
     * first to undo an earlier filter.
     */
    public static void enableAll(TraceEnsemble data)
    {
        try
        {
            for (int i = 0; i < data.getUsedTraceCount(); i++)
                data.getTrace(i).visible = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Narrows visibility to traces whose header value lies in the inclusive range [minValue,
     * maxValue]. A hidden trace stays hidden even when its value is in range, so successive calls
     * intersect their ranges. For example, with min 100 and max 200, a visible trace with 150
     * stays visible and one with 250 is hidden.
     */
    public static void filterByRange(TraceEnsemble data, String tableName, String headerName, double minValue, double maxValue)
    {
        try
        {
            // An unknown header leaves all visibility flags untouched instead of hiding
            // everything.
            if (!data.getHeaders().containsEntry(tableName, headerName))
                return;

            int headerIndex = data.getHeaders().indexOf(tableName, headerName);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace trace  = data.getTrace(i);
                double        value  = trace.getHeader().getDouble(headerIndex);

                // ANDs with the current flag, so a trace that is already hidden stays hidden
                // whatever its value.
                trace.visible = trace.visible && value >= minValue && value <= maxValue;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Spreads the values 0 up to but excluding 1000 evenly across the traces, in trace order, in
     * the TempAxisValue header. With 4 traces the step is 250 and the values are 0, 250, 500 and
     * 750.
     */
    public static void assignTempAxis(TraceEnsemble data)
    {
        try
        {
            // The header is created before the empty check, so even an ensemble with no traces
            // ends up with the column.
            int headerIndex = data.getHeaders().addEntry("Trace", "TempAxisValue", DataType.Double);

            if (data.getUsedTraceCount() < 1)
                return;

            // The guard above keeps the divisor at 1 or more, so the step is finite.
            double unity = 1000.0 / data.getUsedTraceCount();

            for (int i = 0; i < data.getUsedTraceCount(); i++)
                data.getTrace(i).getHeader().setDouble(headerIndex, i * unity);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Fills flags with one entry per trace, keyed by the trace's TraceIndex, with the trace's
     * Killed value as the entry. When there is no Killed header, every trace is recorded with 0.
     */
    public static void collectIndexedFlags(TraceEnsemble data, LongMap flags)
    {
        try
        {
            if (data.getUsedTraceCount() < 1)
                return;

            // -9999 marks the Killed header as absent. The loop only reads it when the index is
            // non-negative.
            int     flagIndex = -9999;

            if (data.getHeaders().containsEntry("Trace", "Killed"))
                flagIndex = data.getHeaders().indexOf("Trace", "Killed");

            int     indexIndex = data.getHeaders().indexOf("Trace", "TraceIndex");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                // TraceIndex is read as a long, matching the LongMap key type.
                long    index = data.getTrace(i).getHeader().getLong(indexIndex);
                int     flag = 0;

                if (flagIndex >= 0)
                    flag = data.getTrace(i).getHeader().getInt(flagIndex);

                flags.put(index, flag);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Builds a lookup from each source trace's TraceIndex to its position in source, then walks
     * the target traces reading their TraceIndex values. Target headers are not written.
     */
    public static void matchTraceIndices(TraceEnsemble target, TraceEnsemble source)
    {
        try
        {
            LongMap map = new LongMap();

            int flagIndex1 = source.getHeaders().indexOf("Trace", "Killed");
            int indexIndex1 = source.getHeaders().indexOf("Trace", "TraceIndex");
            int flagIndex = target.getHeaders().indexOf("Trace", "Killed");
            int indexIndex = target.getHeaders().indexOf("Trace", "TraceIndex");

            // Position i in source is stored under the trace's TraceIndex value.
            for (int i = 0; i < source.getUsedTraceCount(); i++)
                map.put(source.getTrace(i).getHeader().getLong(indexIndex1), i);

            for (int i = 0; i < target.getUsedTraceCount(); i++)
            {
                long index = target.getTrace(i).getHeader().getLong(indexIndex);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * For each trace with data, measures the longest run of same-signed samples that begins with a
     * sample beyond 0.1% of the trace's mean absolute amplitude. The run length is converted to
     * time with the sample interval and stored in MaxDcWindow. The clipped flag is raised when
     * that time exceeds minClip and clipOnDetect is true. minClip is in the same time unit as
     * getSampleInterval.
     */
    public void measureDcWindow(TraceEnsemble data, boolean clipOnDetect, double minClip)
    {
        try
        {
            // Both columns are resolved once before the loop. addEntry yields the index that every
            // trace's header uses.
            int clippedIndex = data.getHeaders().addEntry("Trace", "Biased", DataType.Bool);
            int windowIndex  = data.getHeaders().addEntry("Trace", "MaxDcWindow", DataType.Float);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                // Flags are cleared before the data check, so traces without data still end with
                // Biased false and clipped false.
                info.getHeader().setBoolean(clippedIndex, false);
                info.clipped = false;

                // Traces with no data get no MaxDcWindow value written.
                if (!info.hasData())
                    continue;

                Waveform trace = info.getTraceData();

                // Resizing to the valid count makes copySamplesInto fill the whole buffer, so the
                // scan below never reads samples left over from a longer trace.
                if (samples == null)
                    samples = new float[trace.getValidCount()];
                if (samples.length != trace.getValidCount())
                    samples = new float[trace.getValidCount()];

                trace.copySamplesInto(samples);

                int windowLen = (int) (minClip / trace.getSampleInterval());
                // Thresholds are relative to the trace's level. A mean absolute value of 500 gives
                // start thresholds of +0.5 and -0.5.
                float range = trace.meanAbs();
                float rangePos = 0.001f * range;
                float rangeNeg = -0.001f * range;
                boolean posWindow = false;
                boolean negWindow = false;
                int maxPos, maxNeg, count2;

                // count2 holds the length of the run in progress. maxPos and maxNeg hold the best
                // positive and negative runs already closed.
                maxPos = maxNeg = count2 = 0;

                // Longest run of same-signed samples once the threshold has been crossed
                for (int index = 0; index < samples.length; index++)
                {
                    // Inside a run the test is only the sign, not the threshold. Any positive
                    // sample extends a positive run. The sample that ends a run is not itself
                    // tested as the start of a new one. Example with threshold 0.5: 0.2 does not
                    // start a run, 1 starts one, 2 and 3 extend it to 3, and -1 closes it with
                    // maxPos 3.
                    if (posWindow)
                    {
                        if (samples[index] > 0)
                            count2++;
                        else
                        {
                            maxPos = Math.max(maxPos, count2);
                            posWindow = negWindow = false;
                            count2 = 0;
                        }
                    }
                    else if (negWindow)
                    {
                        if (samples[index] < 0)
                            count2++;
                        else
                        {
                            maxNeg = Math.max(maxNeg, count2);
                            posWindow = negWindow = false;
                            count2 = 0;
                        }
                    }
                    else if (samples[index] > rangePos)
                    {
                        // The threshold-crossing sample counts as the first sample of the run.
                        posWindow = true;
                        count2 = 1;
                    }
                    else if (samples[index] < rangeNeg)
                    {
                        negWindow = true;
                        count2 = 1;
                    }
                }

                // A run still open when the samples end is folded into both maxima. Only the
                // larger is used next, so this gives the same result as crediting the correct
                // sign.
                maxPos = Math.max(maxPos, count2);
                maxNeg = Math.max(maxNeg, count2);

                // The stored figure ignores sign: the longer of the positive and negative runs
                // wins.
                count2 = Math.max(maxPos, maxNeg);

                // Run length times sample interval. With an interval of 4 and a run of 25 samples,
                // the value is 100.
                float value = info.getTraceData().getSampleInterval() * count2;

                info.getHeader().setFloat(windowIndex, value);

                // The comparison is strict, so a run exactly minClip long does not set clipped.
                if (value > minClip && clipOnDetect)
                    info.clipped = true;
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * For each trace with data, computes a noise level from the flatness ratio over a window of
     * about window time units, scaled by 100. It optionally stores that level in NoiseLevel. When
     * mute is true and the level exceeds patternCut, the trace is muted and, if applyKill is set,
     * Killed is set to 1. Traces that pass keep whatever Killed value they had.
     */
    public void applyNoiseKill(TraceEnsemble data, boolean updateHdr, boolean applyKill, float window, float patternCut, boolean mute)
    {
        try
        {
            // -9999 means the NoiseLevel column was not requested. The non-negative check later
            // skips the write.
            int noiseIndex = -9999;

            if (updateHdr)
            {
                noiseIndex = data.getHeaders().addEntry("Trace", "NoiseLevel", DataType.Double);
            }

            int killIndex = -9999;

            if (applyKill)
            {
                killIndex = data.getHeaders().addEntry("Trace", "Killed", DataType.Int);
            }

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                // Skipped traces also skip the muted reset below, so they keep their previous
                // muted state.
                if (!info.hasData())
                    continue;

                Waveform trace = info.getTraceData();

                if (samples == null)
                    samples = new float[trace.getValidCount()];
                if (samples.length != trace.getValidCount())
                    samples = new float[trace.getValidCount()];

                trace.copySamplesInto(samples);

                // Converts the time window to a sample count by truncation. A window of 200 with a
                // 4-unit interval gives 50 samples.
                int     windowLen = (int) (window / trace.getSampleInterval());
                // Multiplying by 100 puts the ratio on the same scale as patternCut.
                float   noise = 100 * store.computeFlatnessRatio(samples, windowLen);

                if (noiseIndex >= 0)
                    info.getHeader().setDouble(noiseIndex, noise);

                // muted is cleared on every trace with data, so an earlier call's mute does not
                // persist when this one does not mute.
                info.muted = false;

                // patternCut only matters when mute is true. With mute false nothing is muted or
                // killed, even if applyKill is set.
                if (mute && noise > patternCut)
                {
                    info.muted = true;

                    if (killIndex >= 0)
                        info.getHeader().setInt(killIndex, 1);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Fixed amplitude term for synthesizeNoisyPulse. The position arguments do not affect the
     * result.
     */
    public static float defaultAmplitude(double x, double y)
    {
        return 50;
    }

    /**
     * Fixed angle term in radians, used against the trace azimuth in the cosine of
     * synthesizeNoisyPulse. Position is ignored.
     */
    public static float defaultAngle(double x, double y)
    {
        return 1.5707964f;
    }

    /**
     * Fixed weight of the azimuth-dependent cosine term in synthesizeNoisyPulse. Position is
     * ignored.
     */
    public static float defaultDecay(double x, double y)
    {
        return 3;
    }

    /**
     * Replaces each trace's samples with a 500-sample sine sweep test pattern. The frequency rises
     * linearly from 5 to 80 across the traces in order, and the frequency of each trace is
     * recorded in the Frequency header. Ensembles with fewer than 3 traces are left untouched.
     */
    public static void synthesizeSweep(TraceEnsemble data)
    {
        try
        {
            float[] samples = new float[500];
            float interval  = 0.004f;

            // Returns before the Frequency header is created, so small ensembles gain no column.
            if (data.getUsedTraceCount() < 3)
                return;

            double firstFreq = 5.0;
            double lastFreq = 80.0;
            double frequency;

            int freqIndex = data.getHeaders().addEntry("Trace", "Frequency", DataType.Double);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                // Linear spacing that hits both ends exactly. With 4 traces the frequencies are 5,
                // 30, 55 and 80. The guard above keeps the divisor at 2 or more.
                frequency = firstFreq + i * (lastFreq - firstFreq) / (data.getUsedTraceCount() - 1);

                info.getHeader().setDouble(freqIndex, frequency);

                // A small phase step of 0.01 radian per trace, so neighbouring traces at similar
                // frequency still differ.
                double polarity = 0.01 * i;

                // Amplitude 1000. j * interval is the sample time in seconds, because the interval
                // here is 0.004.
                for (int j = 0; j < samples.length; j++)
                    samples[j] = 1000 * (float) Math.sin(polarity + 2 * Math.PI * j * interval * frequency);

                Waveform trace = info.getTraceData();

                // The same local array is refilled and handed to setSamples for every trace.
                trace.setSamples(samples, samples.length);
                // Stores the interval as 4, scaling the 0.004 used in the sine to thousandths.
                trace.setSampleInterval(1000 * interval);
                trace.setStartTime(0);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Writes a synthetic 500-sample trace for every trace: a damped cosine centred at a pulse time
     * derived from offset and azimuth, plus uniform noise. It reads Offset, Azimuth and the shot
     * and receiver Easting and Northing headers. The sample interval and start time are then set
     * on each waveform.
     */
    public static void synthesizeNoisyPulse(TraceEnsemble data)
    {
        try
        {
            // crossing and velocity enter only as their ratio, scaling offset into a time delay.
            // An offset of 700 adds 100.
            float crossing = 7000;
            float velocity = 1000;
            float[] samples = new float[500];
            float interval = 4;

            int offsetIndex = data.getHeaders().indexOf("Trace", "Offset");
            int azimuthIndex = data.getHeaders().indexOf("Trace", "Azimuth");
            int sourceXIndex = data.getHeaders().indexOf("Shot", "Easting");
            int sourceYIndex = data.getHeaders().indexOf("Shot", "Northing");
            int groupXIndex = data.getHeaders().indexOf("Receiver", "Easting");
            int groupYIndex = data.getHeaders().indexOf("Receiver", "Northing");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);
                float offset = (float) info.getHeader().getFloat(offsetIndex);
                float azimuth = (float) info.getHeader().getFloat(azimuthIndex);
                double sourceX = (double) info.getHeader().getDouble(sourceXIndex);
                double sourceY = (double) info.getHeader().getDouble(sourceYIndex);
                double groupX = (double) info.getHeader().getDouble(groupXIndex);
                double groupY = (double) info.getHeader().getDouble(groupYIndex);
                float sourceAmplitude = TraceOps.defaultAmplitude(sourceX, sourceY);
                float sourceAngle = TraceOps.defaultAngle(sourceX, sourceY);
                float sourceDecay = TraceOps.defaultDecay(sourceX, sourceY);
                float groupAmplitude = TraceOps.defaultAmplitude(groupX, groupY);
                float groupAngle = TraceOps.defaultAngle(groupX, groupY);
                float groupDecay = TraceOps.defaultDecay(groupX, groupY);

                // Pulse time from source and receiver terms plus an offset-dependent delay
                float breaking = sourceAmplitude + sourceDecay * (float) Math.cos(2 * (azimuth - sourceAngle))
                         + (groupAmplitude + groupDecay * (float) Math.cos(2 * (azimuth - groupAngle)))
                         + velocity * offset / crossing;

                // With the default terms and the azimuth equal to the default angle, the pulse
                // time is 53 + 53 + 1000 * offset / 7000. An offset of 700 gives 206, which falls
                // between samples 51 and 52.
                for (int j = 0; j < samples.length; j++)
                {
                    // Absolute time distance from the pulse, so the wavelet is symmetric before
                    // and after it.
                    float dt = Math.abs(breaking - j * interval);

                    // Peak of 20 at dt 0, decaying by a factor e every 25 time units, oscillating
                    // with a period of about 30.
                    samples[j] = 20 * (float) Math.exp(-dt / 25.0) * (float) Math.cos(dt * 6.28 / 30);
                    // Math.random is in [0, 1), so this adds noise in (-0.5, 0.5].
                    samples[j] += 0.5f - (float) Math.random();
                }

                Waveform trace = info.getTraceData();

                trace.setSamples(samples, samples.length);
                // Set directly to 4, the same value synthesizeSweep derives from 1000 * 0.004.
                trace.setSampleInterval(interval);
                trace.setStartTime(0);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Writes LastValidSample for every trace, first as -99999. The value is replaced by the
     * waveform's lastNonZeroIndex only when a TraceCode header exists. Unlike
     * computeFirstValidSample, the TraceCode value itself is not checked.
     */
    public static void computeLastValidSample(TraceEnsemble data)
    {
        try
        {
            int flagIndex = -9999;

            // addEntry on an existing TraceCode column only supplies its index here. Without that
            // column, flagIndex stays -9999.
            if (data.getHeaders().containsEntry("Trace", "TraceCode"))
                flagIndex = data.getHeaders().addEntry("Trace", "TraceCode", DataType.Int);

            int maxIndex = data.getHeaders().addEntry("Trace", "LastValidSample", DataType.Int);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);
                Waveform trace = info.getTraceData();

                // The -99999 default remains for every trace whenever TraceCode is absent.
                info.getHeader().setInt(maxIndex, -99999);

                if (flagIndex >= 0)
                {
                    int count = trace.lastNonZeroIndex();

                    info.getHeader().setInt(maxIndex, count);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Writes FirstValidSample per trace, defaulting to -9999. With a TraceCode header, only traces
     * whose TraceCode equals 1 get their waveform's firstNonZeroIndex. Without that header, every
     * trace does.
     */
    public static void computeFirstValidSample(TraceEnsemble data)
    {
        try
        {
            int flagIndex = -9999;

            // Only reached when TraceCode already exists, so addEntry returns its existing index.
            if (data.getHeaders().containsEntry("Trace", "TraceCode"))
                flagIndex = data.getHeaders().addEntry("Trace", "TraceCode", DataType.Int);

            int minIndex = data.getHeaders().addEntry("Trace", "FirstValidSample", DataType.Int);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);
                Waveform trace = info.getTraceData();
                int count;

                // The default stays for traces whose TraceCode is not 1.
                info.getHeader().setInt(minIndex, -9999);

                // The presence of TraceCode decides whether the value is filtered on or ignored.
                if (flagIndex >= 0)
                {
                    if (info.getHeader().getInt(flagIndex) == 1)
                    {
                        count = trace.firstNonZeroIndex();
                        info.getHeader().setInt(minIndex, count);
                    }
                }
                else
                {
                    count = trace.firstNonZeroIndex();
                    info.getHeader().setInt(minIndex, count);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Stores each trace's waveform getMaxAbs in a Float header named by the caller, creating the
     * column if needed.
     */
    public static void copyTraceStat(TraceEnsemble data, String headerName)
    {
        try
        {
            int headerIndex = data.getHeaders().addEntry("Trace", headerName, DataType.Float);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                float value = 0;

                // Computed over the whole waveform with no time window.
                value = data.getTrace(i).getTraceData().getMaxAbs();

                data.getTrace(i).getHeader().setFloat(headerIndex, value);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Stores in the named Float header the largest absolute sample, excluding windowMs samples at
     * each end of the trace. windowMs is used as a sample count, not converted with the sample
     * interval.
     */
    public static void computeMaxAbsInWindow(TraceEnsemble data, String headerName, int windowMs)
    {
        try
        {
            int headerIndex = data.getHeaders().addEntry("Trace", headerName, DataType.Float);
            // Start size only. The buffer is reallocated whenever a trace's valid count differs.
            float[] trace = new float[10];

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                float value = 0;

                Waveform waveform = data.getTrace(i).getTraceData();

                // Traces with windowMs or fewer valid samples get 0.
                if (waveform.getValidCount() > windowMs)
                {
                    // Matching the buffer to the valid count lets trace.length bound the scan
                    // below.
                    if (trace.length != waveform.getValidCount())
                        trace = new float[waveform.getValidCount()];

                    waveform.copySamplesInto(trace);

                    // With 100 samples and windowMs 10, indices 10 to 89 are scanned. With fewer
                    // than 2 * windowMs + 1 samples the range is empty and 0 is stored.
                    for (int index = windowMs; index < trace.length - windowMs; index++)
                        value = Math.max(value, Math.abs(trace[index]));
                }

                data.getTrace(i).getHeader().setFloat(headerIndex, value);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Sets or clears bit mask 1 in the Flags header of the first trace whose TraceIndex equals
     * traceIndex. Returns true once that trace is updated. Returns false when either header is
     * missing, no trace matches, or an error occurs.
     */
    public static boolean setFlagByIndex(TraceEnsemble data, long traceIndex, boolean flag)
    {
        try
        {
            // Both headers must already exist. This method never creates them.
            if (!data.getHeaders().containsEntry("Trace", "TraceIndex"))
                return false;
            if (!data.getHeaders().containsEntry("Trace", "Flags"))
                return false;

            int flagIndex = data.getHeaders().indexOf("Trace", "Flags");
            int traceIndexIndex = data.getHeaders().indexOf("Trace", "TraceIndex");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace trace = data.getTrace(i);

                // Only the first match is changed. Later traces with the same TraceIndex keep
                // their Flags.
                if (trace.getHeader().getLong(traceIndexIndex) == traceIndex)
                {
                    // A failure in setFlagBit is reported there and again here, then mapped to
                    // false.
                    setFlagBit(trace, flagIndex, 1, flag);

                    return true;
                }
            }

            return false;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }


    /**
     * Read-modify-write of an int header. A true flag ORs bitMask in and a false flag ANDs it out,
     * leaving other bits alone. With value 6 and mask 1, setting gives 7. With mask 2, clearing
     * gives 4. Errors are reported and rethrown.
     */
    public static void setFlagBit(EnsembleTrace trace, int headerIndex, int bitMask, boolean flag)
            throws Exception
    {
        try
        {
            int value = trace.getHeader().getInt(headerIndex);

            // bitMask can hold several bits, and all of them are set or cleared together.
            if (flag)
                value = value | bitMask;
            else
                value = value & ~bitMask;

            trace.getHeader().setInt(headerIndex, value);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * True when any bit of bitMask is set in the header value. With value 4 and mask 6, the result
     * is true because bit 4 overlaps.
     */
    public static boolean testFlagBit(EnsembleTrace trace, int headerIndex, int bitMask)
            throws Exception
    {
        try
        {
            int value = trace.getHeader().getInt(headerIndex);

            // The result is true if any masked bit is set, not only when all of them are.
            return (value & bitMask) != 0;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Flips the masked bits as a group and returns their new state. If any masked bit is set, all
     * of them are cleared. Otherwise all are set. With mask 3 and value 1, the bits are cleared to
     * 0 and false is returned.
     */
    public static boolean toggleFlagBit(EnsembleTrace trace, int headerIndex, int bitMask)
            throws Exception
    {
        try
        {
            // The decision uses testFlagBit's any-bit rule, so a partly set mask is always
            // cleared, never completed.
            if (testFlagBit(trace, headerIndex, bitMask))
                setFlagBit(trace, headerIndex, bitMask, false);
            else
                setFlagBit(trace, headerIndex, bitMask, true);

            // Re-reads the header so the return value reflects what was actually stored.
            return testFlagBit(trace, headerIndex, bitMask);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Sums the absolute sample values inside a time window for each trace whose Offset is at most
     * maxOffset. The window runs from the arrival at stopVelocity to the arrival at startVelocity,
     * widened by msPad on both sides. Returns 0 when Offset is absent or on error.
     */
    public static float sumSamplesInOffsetRange(TraceEnsemble gather, double startVelocity, double stopVelocity, double maxOffset, double msPad)
    {
        try
        {
            if (!gather.getHeaders().containsEntry("Trace", "Offset"))
                return 0;

            int offsetIndex = gather.getHeaders().indexOf("Trace", "Offset");
            float startMs, stopMs;
            double offset;
            float sum = 0;

            for (int i = 0; i < gather.getUsedTraceCount(); i++)
            {
                offset = gather.getTrace(i).getHeader().getDouble(offsetIndex);

                // The bound is inclusive. Traces beyond maxOffset add nothing.
                if (offset <= maxOffset)
                {
                    // 1000 * offset / velocity is the arrival time in milliseconds when the
                    // velocity is per second. Offset 1000, stopVelocity 3000 and pad 20 give a
                    // start of 313.3. The faster velocity gives the earlier edge.
                    startMs = (float) (1000 * offset / stopVelocity - msPad);
                    stopMs  = (float) (1000 * offset / startVelocity + msPad);

                    // The same offset with startVelocity 1500 gives a stop of 686.7. Each trace's
                    // sumAbsBetween over that window is added.
                    sum = sum + gather.getTrace(i).getTraceData().sumAbsBetween(startMs, stopMs);
                }
            }

            return sum;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return 0;
        }
    }

    /**
     * Stores each trace's waveform sumAbsUntil(maxTimeMs) in the named Float header, creating the
     * column if needed.
     */
    public static void scaleHeaderValue(TraceEnsemble data, String headerName, float maxTimeMs)
    {
        try
        {
            int headerIndex = data.getHeaders().addEntry("Trace", headerName, DataType.Float);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                float value = 0;

                // The time limit is passed to the waveform unchanged, so its unit is whatever
                // sumAbsUntil expects.
                value = data.getTrace(i).getTraceData().sumAbsUntil(maxTimeMs);

                data.getTrace(i).getHeader().setFloat(headerIndex, value);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Calls subtractMean on every used trace's waveform. Headers are not touched.
     */
    public static void normalizeTraces(TraceEnsemble data)
    {
        try
        {
            for (int i = 0; i < data.getUsedTraceCount(); i++)
                data.getTrace(i).getTraceData().subtractMean();
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Stores each trace's waveform meanAbs in the named Float header, creating the column if
     * needed.
     */
    public static void copyTraceMetric(TraceEnsemble data, String headerName)
    {
        try
        {
            int headerIndex = data.getHeaders().addEntry("Trace", headerName, DataType.Float);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                float value = 0;

                value = data.getTrace(i).getTraceData().meanAbs();

                data.getTrace(i).getHeader().setFloat(headerIndex, value);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Builds a table with no rows, holding one column per header in tableName with the same name
     * and type as in the header dictionary. Returns null on error.
     */
    public static DataTable extractHeaderMap(TraceEnsemble data, String tableName)
    {
        try
        {
            DataTable table = new Table();

            table.setName(tableName);

            // Column order follows the order that namesIn reports.
            ArrayList<String> fields = data.getHeaders().namesIn(tableName);

            for (String header : fields)
            {
                table.addColumn(header, data.getHeaders().typeOf(tableName, header));
            }

            // No trace values are copied. Only the column layout is carried over.
            return table;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return null;
        }
    }

    /**
     * Builds a table named tableName with one row per used trace, in trace order, and one Int
     * column per header in that table. Each cell is filled from the trace header's getInt. Returns
     * null on error.
     */
    public static DataTable extractIntHeaderMap(TraceEnsemble data, String tableName)
    {
        try
        {
            DataTable table = new Table();

            table.setName(tableName);

            DataType type;
            ArrayList<String> fields = data.getHeaders().namesIn(tableName);

            // Rows are created up front so that setInt can address rows 0 to n-1 as each column is
            // added.
            for (int j = 0; j < data.getUsedTraceCount(); j++)
                table.addRow();

            for (String header : fields)
            {
                type = data.getHeaders().typeOf(tableName, header);

                // Every column is stored as an integer regardless of its header type
                table.addColumn(header, DataType.Int);

                int headerIndex = data.getHeaders().indexOf(tableName, header);
                // The table's own column index is looked up, because it need not match the header
                // dictionary's index.
                int tableIndex = table.getColumnIndex(header);

                for (int j = 0; j < data.getUsedTraceCount(); j++)
                {
                    // Row j corresponds to trace j.
                    table.setInt(j, tableIndex, data.getTrace(j).getHeader().getInt(headerIndex));
                }
            }

            return table;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return null;
        }
    }

    /**
     * Returns the distinct int values of a header across the used traces, sorted ascending. Values
     * 3, 1, 3, 2 give [1, 2, 3]. An absent header gives an empty list. Errors are reported and
     * rethrown.
     */
    public static ArrayList<Integer> getDistinctHeaderValues(TraceEnsemble ensemble, String tableName, String headerName) throws Exception
    {
        try
        {
            ArrayList<Integer> ordinals = new ArrayList<Integer>();

            // Returning an empty list rather than null lets callers loop without a null check.
            if (!ensemble.getHeaders().containsEntry(tableName, headerName))
                return ordinals;

            HashMap<IntKey, Integer> map = new HashMap<IntKey, Integer>();
            int headerIndex = ensemble.getHeaders().indexOf(tableName, headerName);
            // One probe key is reused for every lookup. The starting value 1 is overwritten before
            // the first use.
            IntKey key = new IntKey(1);

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
            {
                // Mutates the probe in place for the containsKey test.
                key.value = (int) ensemble.getTrace(i).getHeader().getInt(headerIndex);

                // The map records which values have been seen, and the list keeps them for
                // sorting.
                if (!map.containsKey(key))
                {
                    ordinals.add(new Integer(key.value));
                    // A fresh IntKey is stored because the probe is changed on the next iteration.
                    // Storing the probe itself would alter a key already held in the HashMap.
                    map.put(new IntKey(key.value), new Integer(key.value));
                }
            }

            // Sorting puts the values in ascending order, independent of the order the traces
            // appear in.
            Collections.sort(ordinals);

            return ordinals;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Copies a header's per-trace values into another header with the same type, creating the
     * destination if needed. Nothing happens when the ensemble is null or the source header is
     * absent.
     */
    public static void copyHeaderValue(TraceEnsemble ensemble, String srcTableName, String srcHeaderName, String destTableName, String destHeaderName)
    {
        try
        {
            if (ensemble == null)
                return;
            if (!ensemble.getHeaders().containsEntry(srcTableName, srcHeaderName))
                return;

            int srcHeaderIndex = ensemble.getHeaders().indexOf(srcTableName, srcHeaderName);
            DataType type = ensemble.getHeaders().typeOf(srcTableName, srcHeaderName);
            int destHeaderIndex = ensemble.getHeaders().addEntry(destTableName, destHeaderName, type);

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
            {
                Column header = ensemble.getTrace(i).getHeader();

                // Bool goes through boolean and Short or Int through int. Every other type, Long
                // included, goes through double, which is exact only for integers up to 2^53 in
                // magnitude.
                if (type == DataType.Bool)
                    header.setBoolean(destHeaderIndex, header.getBoolean(srcHeaderIndex));
                else if (type == DataType.Short || type == DataType.Int)
                    header.setInt(destHeaderIndex, header.getInt(srcHeaderIndex));
                else
                    header.setDouble(destHeaderIndex, header.getDouble(srcHeaderIndex));
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Writes the same float value to the named header on every used trace, creating the column if
     * needed.
     */
    public static void setFloatHeader(TraceEnsemble data, String tableName, String headerName, float value)
    {
        try
        {
            int headerIndex = data.getHeaders().addEntry(tableName, headerName, DataType.Float);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
                data.getTrace(i).getHeader().setFloat(headerIndex, value);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Numbers traces from position firstTrace onward with firstValue, firstValue + increment, and
     * so on. Earlier traces keep their values. With 5 traces, firstTrace 2, firstValue 10 and
     * increment 5, traces 2, 3 and 4 get 10, 15 and 20.
     */
    public static void fillLinearIntHeader(TraceEnsemble ensemble, String tableName, String headerName, int firstTrace,
                                           int firstValue, int increment)
    {
        try
        {
            int headerIndex = ensemble.getHeaders().addEntry(tableName, headerName, DataType.Int);
            int value = firstValue;

            // Values wrap around silently on int overflow.
            for (int i = firstTrace; i < ensemble.getUsedTraceCount(); i++)
            {
                ensemble.getTrace(i).getHeader().setInt(headerIndex, value);
                value += increment;
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Long version of fillLinearIntHeader with the same numbering rule, writing a Long header.
     */
    public static void fillLinearLongHeader(TraceEnsemble ensemble, String tableName, String headerName, int firstTrace,
                                            long firstValue, long increment)
    {
        try
        {
            int headerIndex = ensemble.getHeaders().addEntry(tableName, headerName, DataType.Long);
            long value = firstValue;

            for (int i = firstTrace; i < ensemble.getUsedTraceCount(); i++)
            {
                ensemble.getTrace(i).getHeader().setLong(headerIndex, value);
                value += increment;
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Applies hyperbolic moveout: each trace is advanced by t0 - sqrt(t0^2 + offset^2 /
     * velocity^2), converted to milliseconds, where t0 is maxTimeMs in seconds. The shift is zero
     * at zero offset and negative otherwise. Returns false when Offset is absent and cannot be
     * computed from coordinates.
     */
    public static boolean correctMoveout(TraceEnsemble data, double velocity, double maxTimeMs)
    {
        try
        {
            // A missing Offset is derived from shot and receiver coordinates, which also writes
            // Azimuth, CdpX and CdpY.
            if (!data.getHeaders().containsEntry("Trace", "Offset"))
                if (!computeOffsetAzimuthCdp(data))
                    return false;

            // Offset exists at this point, so addEntry just returns its index.
            int offsetIndex = data.getHeaders().addEntry("Trace", "Offset", DataType.Double);
            double maxTimeSecs = maxTimeMs * 0.001;

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info  = data.getTrace(i);
                double        offset = info.getHeader().getDouble(offsetIndex);
                double        value;

                // With maxTimeMs 1000, offset 2000 and velocity 2000, the result is 1 - sqrt(1 +
                // 1) = -0.4142 s, which becomes -414.2 ms below.
                value = maxTimeSecs - Math.sqrt(maxTimeSecs * maxTimeSecs + (offset * offset / (velocity * velocity)));
                value *= 1000.0;
                info.getTraceData().advanceTime((float) value);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Delegates to removeMeanShift without inversion.
     */
    public static boolean correctMoveoutDefault(TraceEnsemble data, double velocity)
    {
        try
        {
            return removeMeanShift(data, velocity, false);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Applies linear moveout 1000 * offset / velocity, negated when invert is true, after
     * subtracting its mean across the traces. The net shift over the ensemble is therefore zero.
     * With offsets 0, 1000 and 2000 and velocity 2000, the moveouts are 0, 500 and 1000 with a
     * mean of 500, and the traces are advanced by 500, 0 and -500.
     */
    public static boolean removeMeanShift(TraceEnsemble data, double velocity, boolean invert)
    {
        try
        {
            // With fewer than 2 traces the mean-removed shift is zero, so the method returns true
            // without needing Offset.
            if (data.getUsedTraceCount() < 2)
                return true;

            if (!data.getHeaders().containsEntry("Trace", "Offset"))
                if (!computeOffsetAzimuthCdp(data))
                    return false;

            int offsetIndex = data.getHeaders().addEntry("Trace", "Offset", DataType.Double);
            double sum = 0.0;
            double moveout, meanMoveout;

            // The first pass only accumulates the mean. Shifting in the same pass would use an
            // incomplete mean.
            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                moveout = 1000 * data.getTrace(i).getHeader().getDouble(offsetIndex) / velocity;

                if (invert)
                    moveout = -moveout;

                sum += moveout;
            }

            // The guard above ensures a divisor of at least 2.
            meanMoveout = sum / data.getUsedTraceCount();

            // The second pass recomputes each trace's moveout exactly as in the first pass, so the
            // shifts sum to zero.
            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                moveout = 1000 * data.getTrace(i).getHeader().getDouble(offsetIndex) / velocity;

                if (invert)
                    moveout = -moveout;

                // The sign is negated so traces with above-mean moveout are moved back.
                info.getTraceData().advanceTime(-(float) (moveout - meanMoveout));
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }

        return true;
    }

    /**
     * Returns the largest Offset value across the traces, computing offsets from coordinates first
     * if the header is absent. Returns 0 when offsets cannot be obtained, on error, or when there
     * are no traces.
     */
    public static double maxOffset(TraceEnsemble data)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Trace", "Offset"))
                if (!computeOffsetAzimuthCdp(data))
                    return 0.0;

            // Starting at 0 means the result is never negative. Offsets from
            // computeOffsetAzimuthCdp are distances and are already non-negative.
            double maxOffset = 0.0;
            int headerIndex = data.getHeaders().addEntry("Trace", "Offset", DataType.Double);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
                maxOffset = Math.max(maxOffset, data.getTrace(i).getHeader().getDouble(headerIndex));

            return maxOffset;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return 0.0;
        }
    }

    /**
     * Writes the ensemble's headers as comma-separated text. The first line holds each entry's
     * category and the second its name. One line per used trace follows, with the values in
     * header-dictionary order.
     */
    public static void writeHeadersCsv(TraceEnsemble data, String fileName)
    {
        // try-with-resources closes the writer whether the body finishes or throws.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName)))
        {
            HeaderDictionary dictionary = data.getHeaders();
            int headerCount = dictionary.size();

            // The last item in each line gets no trailing comma.
            for (int i = 0; i < headerCount; i++)
            {
                writer.write(dictionary.getEntry(i).category);
                if (i < headerCount - 1)
                    writer.write(",");
            }

            writer.newLine();

            // Names are written in the same order as the categories, so the two lines align column
            // for column.
            for (int i = 0; i < headerCount; i++)
            {
                writer.write(dictionary.getEntry(i).name);
                if (i < headerCount - 1)
                    writer.write(",");
            }

            writer.newLine();

            HeaderDictionary.Entry header;

            // Data lines follow the same entry order as the two title lines.
            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                for (int j = 0; j < headerCount; j++)
                {
                    header = dictionary.getEntry(j);

                    // The entry's own index addresses the trace header, and the dictionary
                    // position only orders the columns. Values go through getText with no quoting.
                    writer.write(info.getHeader().getText(header.index));
                    if (j < headerCount - 1)
                        writer.write(",");
                }

                writer.newLine();
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

     /**
      * Delegates to applyStaticShiftWithSign without inversion.
      */
     public static boolean applyStaticShift(TraceEnsemble data, double velocity)
    {
       try
       {
           return applyStaticShiftWithSign(data, velocity, false);
       }
       catch (Exception e)
       {
           ExceptionLog.report(e);
           return false;
       }
    }

    /**
     * Advances each trace by -1000 * offset / velocity, or by the positive amount when invert is
     * true, with no mean removed. Offset 1500 and velocity 3000 give a moveout of 500, so the
     * trace is advanced by -500. Offsets are computed from coordinates if absent.
     */
    public static boolean applyStaticShiftWithSign(TraceEnsemble data, double velocity, boolean invert)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Trace", "Offset"))
                if (!computeOffsetAzimuthCdp(data))
                    return false;

            int offsetIndex = data.getHeaders().addEntry("Trace", "Offset", DataType.Double);
            double moveout;

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                moveout = 1000 * data.getTrace(i).getHeader().getDouble(offsetIndex) / velocity;

                if (invert)
                    moveout = -moveout;

                // Unlike removeMeanShift, every trace is shifted by its full moveout.
                info.getTraceData().advanceTime(-(float) moveout);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }

        return true;
    }

    /**
     * Writes the same receiver Easting and Northing to every used trace. Returns false if either
     * header is missing. Offset, Azimuth and the CDP headers are not recomputed here.
     */
    public static boolean setReceiverCoordinates(TraceEnsemble data, double x, double y)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Receiver", "Easting") || !data.getHeaders().containsEntry("Receiver", "Northing"))
                return false;

            int xIndex = data.getHeaders().indexOf("Receiver", "Easting");
            int yIndex = data.getHeaders().indexOf("Receiver", "Northing");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                info.getHeader().setDouble(xIndex, x);
                info.getHeader().setDouble(yIndex, y);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Writes the same shot Easting and Northing to every used trace. Returns false if either
     * header is missing. Derived geometry headers are left as they were.
     */
    public static boolean setShotCoordinates(TraceEnsemble data, double x, double y)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Shot", "Easting") || !data.getHeaders().containsEntry("Shot", "Northing"))
                return false;

            int xIndex = data.getHeaders().indexOf("Shot", "Easting");
            int yIndex = data.getHeaders().indexOf("Shot", "Northing");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);

                info.getHeader().setDouble(xIndex, x);
                info.getHeader().setDouble(yIndex, y);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Sets each receiver position to the shot position plus the trace's MarineDX and MarineDY.
     * Shot (1000, 2000) with dX 50 and dY -30 gives receiver (1050, 1970). Optionally recomputes
     * offset, azimuth and CDP, and returns that step's result.
     */
    public static boolean applyMarineOffsets(TraceEnsemble data, boolean computeOffsetAndAzimuth)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Trace", "MarineDX") || !data.getHeaders().containsEntry("Trace", "MarineDY")
             || !data.getHeaders().containsEntry("Receiver", "Easting") || !data.getHeaders().containsEntry("Receiver", "Northing"))
                return false;

            int dXIndex = data.getHeaders().indexOf("Trace", "MarineDX");
            int dYIndex = data.getHeaders().indexOf("Trace", "MarineDY");
            int sourceXIndex = data.getHeaders().indexOf("Shot", "Easting");
            int sourceYIndex = data.getHeaders().indexOf("Shot", "Northing");
            int groupXIndex = data.getHeaders().indexOf("Receiver", "Easting");
            int groupYIndex = data.getHeaders().indexOf("Receiver", "Northing");

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info  = data.getTrace(i);
                double        sourceX = info.getHeader().getDouble(sourceXIndex);
                double        sourceY = info.getHeader().getDouble(sourceYIndex);
                double        dX = info.getHeader().getDouble(dXIndex);
                double        dY = info.getHeader().getDouble(dYIndex);

                // Receiver coordinates are overwritten, so any earlier receiver position is lost.
                info.getHeader().setDouble(groupXIndex, sourceX + dX);
                info.getHeader().setDouble(groupYIndex, sourceY + dY);
            }

            // Skipping the recompute leaves Offset, Azimuth and the CDP headers matching the old
            // receiver positions.
            if (!computeOffsetAndAzimuth)
                return true;
            else
                return computeOffsetAzimuthCdp(data);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Derives, from the shot and receiver coordinates of each trace, the Offset, the Azimuth in
     * radians and the CDP midpoint, creating those headers as needed. Returns false when any
     * coordinate header is missing. Other geometry routines call this to obtain Offset.
     */
    public static boolean computeOffsetAzimuthCdp(TraceEnsemble data)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Shot", "Easting") || !data.getHeaders().containsEntry("Shot", "Northing")
             || !data.getHeaders().containsEntry("Receiver", "Easting") || !data.getHeaders().containsEntry("Receiver", "Northing"))
                return false;

            int sourceXIndex = data.getHeaders().indexOf("Shot", "Easting");
            int sourceYIndex = data.getHeaders().indexOf("Shot", "Northing");
            int groupXIndex = data.getHeaders().indexOf("Receiver", "Easting");
            int groupYIndex = data.getHeaders().indexOf("Receiver", "Northing");
            int offsetIndex = data.getHeaders().addEntry("Trace", "Offset", DataType.Double);
            int azimuthIndex = data.getHeaders().addEntry("Trace", "Azimuth", DataType.Double);
            int cdpXIndex = data.getHeaders().addEntry("Trace", "CdpX", DataType.Double);
            int cdpYIndex = data.getHeaders().addEntry("Trace", "CdpY", DataType.Double);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);
                double        sourceX = info.getHeader().getDouble(sourceXIndex);
                double        sourceY = info.getHeader().getDouble(sourceYIndex);
                double        groupX = info.getHeader().getDouble(groupXIndex);
                double        groupY = info.getHeader().getDouble(groupYIndex);
                double        dX = groupX - sourceX;
                double        dY = groupY - sourceY;
                // Straight-line distance. Source (0, 0) and receiver (300, 400) give 500.
                double        offset = Math.sqrt(dX * dX + dY * dY);
                // atan2 measures the angle from the Easting axis toward Northing, in (-pi, pi].
                // The same pair gives about 0.9273.
                double        azimuth = Math.atan2(dY, dX);

                info.getHeader().setDouble(offsetIndex, offset);
                info.getHeader().setDouble(azimuthIndex, azimuth);
                // The CDP is the midpoint of source and receiver, (150, 200) in the same example.
                info.getHeader().setDouble(cdpXIndex, 0.5 * (groupX + sourceX));
                info.getHeader().setDouble(cdpYIndex, 0.5 * (groupY + sourceY));
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Maps each trace's source-receiver midpoint onto the grid and stores the resulting inline and
     * crossline in new or existing headers. Returns false when any coordinate header is missing.
     */
    public static boolean assignInlineCrossline(TraceEnsemble data, GridDefinition grid)
    {
        try
        {
            if (!data.getHeaders().containsEntry("Shot", "Easting") || !data.getHeaders().containsEntry("Shot", "Northing")
                    || !data.getHeaders().containsEntry("Receiver", "Easting") || !data.getHeaders().containsEntry("Receiver", "Northing"))
                return false;

            int sourceXIndex = data.getHeaders().indexOf("Shot", "Easting");
            int sourceYIndex = data.getHeaders().indexOf("Shot", "Northing");
            int groupXIndex = data.getHeaders().indexOf("Receiver", "Easting");
            int groupYIndex = data.getHeaders().indexOf("Receiver", "Northing");
            int inlineIndex = data.getHeaders().addEntry("Trace", "Inline", DataType.Int);
            int crosslineIndex = data.getHeaders().addEntry("Trace", "Crossline", DataType.Int);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = data.getTrace(i);
                double sourceX = info.getHeader().getDouble(sourceXIndex);
                double sourceY = info.getHeader().getDouble(sourceYIndex);
                double groupX = info.getHeader().getDouble(groupXIndex);
                double groupY = info.getHeader().getDouble(groupYIndex);
                double dX = groupX - sourceX;
                double dY = groupY - sourceY;

                // Grid position of the source-receiver midpoint
                grid.worldToGrid(0.5 * (groupX + sourceX), 0.5 * (groupY + sourceY));

                // The grid object holds the result of the last worldToGrid call, so these reads
                // must directly follow that call for the same trace.
                info.getHeader().setDouble(inlineIndex, (double) grid.inlineCoord);
                info.getHeader().setDouble(crosslineIndex, (double) grid.crosslineCoord);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * True only when every used trace's Inline and Crossline equal the given pair. Returns false
     * for a null ensemble, missing headers or an error.
     */
    public static boolean allTracesMatchGrid(TraceEnsemble data, int inline, int crossline)
            throws Exception
    {
        try
        {
            if (data == null)
                return false;
            if (!data.getHeaders().containsEntry("Trace", "Inline"))
                return false;
            if (!data.getHeaders().containsEntry("Trace", "Crossline"))
                return false;

            int inlineIndex = data.getHeaders().indexOf("Trace", "Inline");
            int crosslineIndex = data.getHeaders().indexOf("Trace", "Crossline");

            // The first mismatch ends the scan.
            for (int i = 0; i < data.getUsedTraceCount(); i++)
            {
                if (inline != data.getTrace(i).getHeader().getInt(inlineIndex))
                    return false;
                if (crossline != data.getTrace(i).getHeader().getInt(crosslineIndex))
                    return false;
            }

            // Reached with no traces too, so an empty ensemble counts as matching.
            return true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Finds the first trace whose ShotID equals shotIdent and flips its shot Polarity header. A
     * positive value becomes -1 and anything else, zero included, becomes 1.
     */
    public static void togglePolarityByShot(TraceEnsemble ensemble, int shotIdent)
            throws Exception
    {
        try
        {
            int shotIndex = ensemble.getHeaders().indexOf("Shot", "ShotID");
            int polarityIndex = ensemble.getHeaders().indexOf("Shot", "Polarity");

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = ensemble.getTrace(i);

                if (info.getHeader().getInt(shotIndex) == shotIdent)
                {
                    // A polarity of 0 counts as not positive, so it becomes 1.
                    if (info.getHeader().getDouble(polarityIndex) > 0.0)
                        info.getHeader().setDouble(polarityIndex, -1.0);
                    else
                        info.getHeader().setDouble(polarityIndex, 1.0);

                    // Stops at the first match, so other traces with the same ShotID keep their
                    // polarity values.
                    return;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Finds the first trace whose ReceiverID equals receiverIdent and flips its receiver Polarity
     * header, using the same rule as togglePolarityByShot. Later traces with that ID are not
     * changed.
     */
    public static void togglePolarityByReceiver(TraceEnsemble ensemble, int receiverIdent)
            throws Exception
    {
        try
        {
            int receiverIndex = ensemble.getHeaders().indexOf("Receiver", "ReceiverID");
            int polarityIndex = ensemble.getHeaders().indexOf("Receiver", "Polarity");

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
            {
                EnsembleTrace info = ensemble.getTrace(i);

                if (info.getHeader().getInt(receiverIndex) == receiverIdent)
                {
                    if (info.getHeader().getDouble(polarityIndex) > 0.0)
                        info.getHeader().setDouble(polarityIndex, -1.0);
                    else
                        info.getHeader().setDouble(polarityIndex, 1.0);

                    return;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Returns the ReceiverID shared by all used traces. Returns -9999 when they differ, when the
     * ensemble is null, empty or lacks the header, or on error.
     */
    public static int getUniqueReceiverId(TraceEnsemble ensemble)
            throws Exception
    {
        try
        {
            if (ensemble == null) return (-9999);
            if (!ensemble.getHeaders().containsEntry("Receiver", "ReceiverID")) return (-9999);
            if (ensemble.getUsedTraceCount() < 1) return (-9999);

            int header = ensemble.getHeaders().indexOf("Receiver", "ReceiverID");
            int ident = (int) ensemble.getTrace(0).getHeader().getInt(header);

            // Each trace is compared with trace 0, and the first differing trace ends the search.
            for (int i = 1; i < ensemble.getUsedTraceCount(); i++)
                if (ident != (int) ensemble.getTrace(i).getHeader().getInt(header))
                    return (-9999);

            return (ident);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return (-9999);
        }
    }

    /**
     * Returns the ShotID shared by all used traces, or -9999 under the same conditions as
     * getUniqueReceiverId.
     */
    public static int getUniqueShotId(TraceEnsemble ensemble)
            throws Exception
    {
        try
        {
            if (ensemble == null) return (-9999);
            if (!ensemble.getHeaders().containsEntry("Shot", "ShotID")) return (-9999);
            if (ensemble.getUsedTraceCount() < 1) return (-9999);

            int header = ensemble.getHeaders().indexOf("Shot", "ShotID");
            int ident = (int) ensemble.getTrace(0).getHeader().getInt(header);

            for (int i = 1; i < ensemble.getUsedTraceCount(); i++)
                if (ident != (int) ensemble.getTrace(i).getHeader().getInt(header))
                    return (-9999);

            return (ident);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return (-9999);
        }
    }

    /**
     * Linear scan for any trace whose ReceiverID equals ident. Returns false for a null or empty
     * ensemble, a missing header, or an error.
     */
    public static boolean containsReceiver(TraceEnsemble ensemble, int ident)
            throws Exception
    {
        try
        {
            if (ensemble == null) return (false);
            if (!ensemble.getHeaders().containsEntry("Receiver", "ReceiverID")) return (false);
            if (ensemble.getUsedTraceCount() < 1) return (false);

            int header = ensemble.getHeaders().indexOf("Receiver", "ReceiverID");

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
                if (ident == ensemble.getTrace(i).getHeader().getInt(header))
                    return (true);

            return (false);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return (false);
        }
    }

    /**
     * Linear scan for any trace whose ShotID equals ident. Returns false for a null or empty
     * ensemble, a missing header, or an error.
     */
    public static boolean containsShot(TraceEnsemble ensemble, int ident)
            throws Exception
    {
        try
        {
            if (ensemble == null) return (false);
            if (!ensemble.getHeaders().containsEntry("Shot", "ShotID")) return (false);
            if (ensemble.getUsedTraceCount() < 1) return (false);

            int header = ensemble.getHeaders().indexOf("Shot", "ShotID");

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
                if (ident == ensemble.getTrace(i).getHeader().getInt(header))
                    return (true);

            return (false);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return (false);
        }
    }

    /**
     * Checks that trace 0's trace-level ShotID equals its shot-level ShotID. It then checks that
     * every other trace repeats trace 0's values for both ShotIDs, the shot LineNumber,
     * PointNumber and PointIndex. The first difference throws an Exception whose message names the
     * fields compared. At least one trace is required.
     */
    public static void verifyTraceIdentity(TraceEnsemble data)
            throws Exception
    {
        try
        {
            int traceIdHeaderIndex = data.getHeaders().indexOf("Trace", "ShotID");
            int elemIdHeaderIndex = data.getHeaders().indexOf("Shot", "ShotID");
            int traceLineIndex = data.getHeaders().indexOf("Shot", "LineNumber");
            int tracePointIndex = data.getHeaders().indexOf("Shot", "PointNumber");
            int traceIndexIndex = data.getHeaders().indexOf("Shot", "PointIndex");

            // Trace 0 is the reference for every later comparison.
            int firstTraceID = (int) data.getTrace(0).getHeader().getInt(traceIdHeaderIndex);
            int firstElemID = (int) data.getTrace(0).getHeader().getInt(elemIdHeaderIndex);
            int firstLine = (int) data.getTrace(0).getHeader().getInt(traceLineIndex);
            int firstPoint = (int) data.getTrace(0).getHeader().getInt(tracePointIndex);
            int firstIndex = (int) data.getTrace(0).getHeader().getInt(traceIndexIndex);

            // The consistency check on trace 0 runs before the other traces are compared.
            if (firstTraceID != firstElemID)
                throw new Exception("firstTraceID != firstElemID");

            // Starts at 1 because trace 0 is the reference.
            for (int i = 1; i < data.getUsedTraceCount(); i++)
            {
                int traceID = (int) data.getTrace(i).getHeader().getInt(traceIdHeaderIndex);
                int elemID = (int) data.getTrace(i).getHeader().getInt(elemIdHeaderIndex);
                int line = (int) data.getTrace(i).getHeader().getInt(traceLineIndex);
                int point = (int) data.getTrace(i).getHeader().getInt(tracePointIndex);
                long index = data.getTrace(i).getHeader().getLong(traceIndexIndex);

                if (firstTraceID != traceID)
                    throw new Exception("firstTraceID != traceID");
                if (firstElemID != elemID)
                    throw new Exception("firstElemID != elemID");
                if (firstLine != line)
                    throw new Exception("firstLine != line");
                if (firstPoint != point)
                    throw new Exception("firstPoint != point");
                if (firstIndex != index)
                    throw new Exception("firstIndex != index");
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Receiver version of verifyTraceIdentity. It compares trace-level and receiver-level
     * ReceiverID on trace 0, then requires every other trace to match trace 0's ReceiverIDs,
     * LineNumber, PointNumber and PointIndex, throwing on the first difference.
     */
    public static void verifyReceiverIdentity(TraceEnsemble data)
            throws Exception
    {
        try
        {
            int traceIdHeaderIndex = data.getHeaders().indexOf("Trace", "ReceiverID");
            int elemIdHeaderIndex = data.getHeaders().indexOf("Receiver", "ReceiverID");
            int traceLineIndex = data.getHeaders().indexOf("Receiver", "LineNumber");
            int tracePointIndex = data.getHeaders().indexOf("Receiver", "PointNumber");
            int traceIndexIndex = data.getHeaders().indexOf("Receiver", "PointIndex");

            int firstTraceID = (int) data.getTrace(0).getHeader().getInt(traceIdHeaderIndex);
            int firstElemID = (int) data.getTrace(0).getHeader().getInt(elemIdHeaderIndex);
            int firstLine = (int) data.getTrace(0).getHeader().getInt(traceLineIndex);
            int firstPoint = (int) data.getTrace(0).getHeader().getInt(tracePointIndex);
            int firstIndex = (int) data.getTrace(0).getHeader().getInt(traceIndexIndex);

            if (firstTraceID != firstElemID)
                throw new Exception("firstTraceID != firstElemID");

            for (int i = 1; i < data.getUsedTraceCount(); i++)
            {
                int traceID = (int) data.getTrace(i).getHeader().getInt(traceIdHeaderIndex);
                int elemID = (int) data.getTrace(i).getHeader().getInt(elemIdHeaderIndex);
                int line = (int) data.getTrace(i).getHeader().getInt(traceLineIndex);
                int point = (int) data.getTrace(i).getHeader().getInt(tracePointIndex);
                int index = (int) data.getTrace(i).getHeader().getInt(traceIndexIndex);

                if (firstTraceID != traceID)
                    throw new Exception("firstTraceID != traceID");
                if (firstElemID != elemID)
                    throw new Exception("firstElemID != elemID");
                if (firstLine != line)
                    throw new Exception("firstLine != line");
                if (firstPoint != point)
                    throw new Exception("firstPoint != point");
                if (firstIndex != index)
                    throw new Exception("firstIndex != index");
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns the largest int value of a header across the used traces. Returns Integer.MIN_VALUE
     * when there are no traces or on error.
     */
    public static int maxIntHeaderValue(TraceEnsemble data, String tableName, String headerName)
    {
        try
        {
            int headerIndex = data.getHeaders().indexOf(tableName, headerName);

            // Integer.MIN_VALUE serves both as the starting point and as the empty result, since
            // any real value is at least as large.
            int value = Integer.MIN_VALUE;

            for (int i = 0; i < data.getUsedTraceCount(); i++)
                value = Math.max(value, data.getTrace(i).getHeader().getInt(headerIndex));

            return value;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Discards every trace whose header value lies outside the inclusive range [minInclusive,
     * maxInclusive]. With 10 and 20, a value of 20 is kept and 20.5 is discarded. An absent header
     * leaves the ensemble unchanged.
     */
    public static void removeTracesOutsideRange(TraceEnsemble data, double minInclusive, double maxInclusive, String tableName, String headerName)
            throws Exception
    {
        try
        {
            if (!data.getHeaders().containsEntry(tableName, headerName))
                return;

            int headerIndex = data.getHeaders().indexOf(tableName, headerName);

            double value;

            // Runs from the last used trace down to 0, so the traces still to be checked sit below
            // the one being discarded.
            for (int i = data.getUsedTraceCount() - 1; i >= 0; i--)
            {
                value = data.getTrace(i).getHeader().getDouble(headerIndex);

                // Both bounds are inclusive, and values equal to either bound are kept.
                if (value < minInclusive || value > maxInclusive)
                    data.discardTrace(i);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Resets stats, adds each trace's header value to it, and returns stats.isValid(). When the
     * header is absent, stats is left reset and false is returned.
     */
    public static boolean collectHeaderStats(DoubleRange stats, TraceEnsemble data, String tableName, String headerName)
            throws Exception
    {
        try
        {
            // The reset comes before the header check, so stale values never survive a call, even
            // one that returns early.
            stats.reset();

            if (!data.getHeaders().containsEntry(tableName, headerName))
                return false;

            int headerIndex = data.getHeaders().indexOf(tableName, headerName);

            for (int i = 0; i < data.getUsedTraceCount(); i++)
                stats.include(data.getTrace(i).getHeader().getDouble(headerIndex));

            // The return value comes from stats itself rather than from a trace count.
            return stats.isValid();
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Returns a new ensemble holding up to updateCount traces, starting at position firstIndex,
     * with the source's header dictionary. Positions outside the used traces are skipped. With 10
     * traces, firstIndex 8 and updateCount 5, only traces 8 and 9 are included.
     */
    public static TraceEnsemble sliceTraces(TraceEnsemble src, int firstIndex, int updateCount)
            throws Exception
    {
        try
        {
            ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
            int index;

            for (int j = 0; j < updateCount; j++)
            {
                index = j + firstIndex;

                // Negative or too-large positions are dropped silently rather than raising an
                // error.
                if (index >= 0 && index < src.getUsedTraceCount())
                    traces.add(src.getTrace(index));
            }

            // The new ensemble is given the same header dictionary object returned by
            // src.getHeaders().
            return new TraceEnsemble(src.getHeaders(), traces);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Marks a trace as interpolated when its waveform is constant, and ORs that into killedByPick.
     * When a Killed header exists, it seeds killedByPick and receives the combined result. A null
     * gather is ignored.
     */
    public static void updateKilledFlags(TraceEnsemble gather)
            throws Exception
    {
        try
        {
            if (gather == null)
                return;

            int killedIndex = -9999;

            if (gather.getHeaders().containsEntry("Trace", "Killed"))
                killedIndex = gather.getHeaders().indexOf("Trace", "Killed");

            for (int i = 0; i < gather.getUsedTraceCount(); i++)
            {
                EnsembleTrace trace = gather.getTrace(i);

                // Recomputed on every call, so a trace whose samples are no longer constant loses
                // the interpolated mark.
                trace.interpolated = trace.getTraceData().isConstant();

                if (killedIndex >= 0)
                    trace.killedByPick = trace.getHeader().getBoolean(killedIndex);

                // Without a Killed header, killedByPick keeps its previous value, so this can set
                // it but never clear it.
                trace.killedByPick = trace.killedByPick || trace.interpolated;

                // Writes the combined flag back so the header and the field agree.
                if (killedIndex >= 0)
                    trace.getHeader().setBoolean(killedIndex, trace.killedByPick);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Copies the Killed headers into the trace's kill fields: Shot to killedByUser, Receiver to
     * killedByAgc and Trace to killedByPick. A field whose header is absent keeps its current
     * value.
     */
    public static void loadKilledFlags(TraceEnsemble gather)
            throws Exception
    {
        try
        {
            int killUserIndex = -9999;
            int killAgcIndex = -9999;
            int killPickIndex = -9999;

            if (gather.getHeaders().containsEntry("Shot", "Killed"))
                killUserIndex = gather.getHeaders().indexOf("Shot", "Killed");

            if (gather.getHeaders().containsEntry("Receiver", "Killed"))
                killAgcIndex = gather.getHeaders().indexOf("Receiver", "Killed");

            if (gather.getHeaders().containsEntry("Trace", "Killed"))
                killPickIndex = gather.getHeaders().indexOf("Trace", "Killed");

            for (int i = 0; i < gather.getUsedTraceCount(); i++)
            {
                EnsembleTrace trace = gather.getTrace(i);
                boolean killed = false;

                // Each source header is independent, so any subset may be present.
                if (killUserIndex >= 0)
                    trace.killedByUser = trace.getHeader().getBoolean(killUserIndex);
                if (killAgcIndex >= 0)
                    trace.killedByAgc = trace.getHeader().getBoolean(killAgcIndex);
                if (killPickIndex >= 0)
                    trace.killedByPick = trace.getHeader().getBoolean(killPickIndex);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns a new ensemble with the traces whose int header equals value, in their original
     * order, sharing the source's header dictionary. An absent header yields an empty ensemble
     * rather than null.
     */
    public static TraceEnsemble selectTracesByHeader(TraceEnsemble ensemble, String tableName, String headerName, int value)
            throws Exception
    {
        try
        {
            ArrayList<EnsembleTrace> list = new ArrayList<EnsembleTrace>();

            // The empty result still carries the source headers, so callers can query it the same
            // way.
            if (!ensemble.getHeaders().containsEntry(tableName, headerName))
                return new TraceEnsemble(ensemble.getHeaders(), list);

            int headerIndex = ensemble.getHeaders().indexOf(tableName, headerName);

            for (int i = 0; i < ensemble.getUsedTraceCount(); i++)
                if (ensemble.getTrace(i).getHeader().getInt(headerIndex) == value)
                    list.add(ensemble.getTrace(i));

            return new TraceEnsemble(ensemble.getHeaders(), list);
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Copies a header value from source traces to destination traces that have the same ShotID and
     * ReceiverID pair, and returns how many destination traces were written. Source shot 5,
     * receiver 12 with value 3.5 sets 3.5 on every destination trace with that pair. Returns 0
     * when either ensemble is null, any required header is missing, or an error occurs.
     */
    public static int transferMatchingSamples(TraceEnsemble srcTraces, TraceEnsemble destTraces, String destTableName, String destHeaderName)
    {
        try
        {
            if (srcTraces == null || destTraces == null)
                return 0;
            if (!srcTraces.getHeaders().containsEntry("Receiver", "ReceiverID"))
                return 0;
            if (!srcTraces.getHeaders().containsEntry("Shot", "ShotID"))
                return 0;
            if (!srcTraces.getHeaders().containsEntry(destTableName, destHeaderName))
                return 0;
            if (!destTraces.getHeaders().containsEntry("Receiver", "ReceiverID"))
                return 0;
            if (!destTraces.getHeaders().containsEntry("Shot", "ShotID"))
                return 0;
            if (!destTraces.getHeaders().containsEntry(destTableName, destHeaderName))
                return 0;

            // The map is keyed by the (ShotID, ReceiverID) pair and holds the source header value
            // as a double.
            TupleMap<Double> map = new TupleMap<Double>();
            int shotIndex = srcTraces.getHeaders().indexOf("Shot", "ShotID");
            int receiverIndex = srcTraces.getHeaders().indexOf("Receiver", "ReceiverID");
            int headerIndex = srcTraces.getHeaders().indexOf(destTableName, destHeaderName);
            int i, shotId, receiverId;

            for (i = 0; i < srcTraces.getUsedTraceCount(); i++)
            {
                shotId = (int) srcTraces.getTrace(i).getHeader().getInt(shotIndex);
                receiverId = (int) srcTraces.getTrace(i).getHeader().getInt(receiverIndex);

                // put takes the value first, followed by the two key parts.
                map.put(srcTraces.getTrace(i).getHeader().getDouble(headerIndex), shotId, receiverId);
            }

            EnsembleTrace info;
            int shotDestIndex = destTraces.getHeaders().indexOf("Shot", "ShotID");
            int receiverDestIndex = destTraces.getHeaders().indexOf("Receiver", "ReceiverID");
            int headerDestIndex = destTraces.getHeaders().indexOf(destTableName, destHeaderName);
            int transferCount = 0;
            double value;

            for (i = 0; i < destTraces.getUsedTraceCount(); i++)
            {
                shotId = (int) destTraces.getTrace(i).getHeader().getInt(shotDestIndex);
                receiverId = (int) destTraces.getTrace(i).getHeader().getInt(receiverDestIndex);

                // Destination traces with no matching pair keep their current value and are not
                // counted.
                if (!map.contains(shotId, receiverId))
                    continue;

                value = map.get(shotId, receiverId).doubleValue();

                destTraces.getTrace(i).getHeader().setDouble(headerDestIndex, value);

                transferCount++;
            }

            // Counts destination traces written, not distinct pairs, so one source value copied to
            // two traces counts 2.
            return transferCount;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return 0;
        }
    }
}
