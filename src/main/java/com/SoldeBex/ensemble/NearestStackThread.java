/*
 * Replaces each trace of a target gather with a sum of nearby traces drawn from a set of other
 * gathers, splitting the work across worker threads. A coordinating instance, with gather, gathers
 * and the tuning fields set, calls runParallel. That method snapshots each source gather into
 * BinTraces, registers a Trace:DAF_Fold header on the target, starts threadCount workers and waits
 * for them all. Each worker gets its own header copy and an interleaved share of the target
 * traces. Each worker's run selects neighbours per source gather with a TopValueKeeper over
 * horizontal receiver distance, shifts and resamples them with a spline, sums them into the trace,
 * and records the count as its fold.
 */
package com.SoldeBex.ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TopValueKeeper;
import com.SoldeBex.Data.trace.SplineInterpolator;
import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;
import java.util.Arrays;

public class NearestStackThread extends Thread
{
    /**
     * Snapshot of one source gather, taken before the workers start, so workers read plain fields
     * instead of the gather's headers. Coordinate header indices are resolved once per gather. A
     * missing header or other failure is reported and leaves geometries holding only the traces
     * read so far.
     */
    class BinTraces
    {
        public ArrayList<TraceGeometry> geometries = new ArrayList<TraceGeometry>();
        public TraceEnsemble gather;
        
        public BinTraces(TraceEnsemble g)
        {
            try
            {
                gather = g;
                int sourceEastingIndex = gather.getHeaders().indexOf("Shot", "Easting");
                int sourceNorthingIndex = gather.getHeaders().indexOf("Shot", "Northing");
                int sourceElevationIndex = gather.getHeaders().indexOf("Shot", "Elevation");
                int offsetEastingIndex = gather.getHeaders().indexOf("Receiver", "Easting");
                int offsetNorthingIndex = gather.getHeaders().indexOf("Receiver", "Northing");
                int offsetElevationIndex = gather.getHeaders().indexOf("Receiver", "Elevation");
                for (int i = 0; i < gather.getUsedTraceCount(); i++)
                {
                    EnsembleTrace trace = gather.getTrace(i);
                    NearestStackThread.TraceGeometry tg = new NearestStackThread.TraceGeometry();
                    // The trace's gain value is stored as offset. run later uses the difference
                    // between this value and the target trace's gain as the time shift.
                    tg.offset = trace.gain;
                    // The copy holds max(4, valid count) values, e.g. 2 valid samples give 4.
                    // Zeros fill any length beyond the stored array.
                    tg.samples = Arrays.copyOf(trace.getTraceData().getSamples(), Math.max(4, trace.getTraceData().getValidCount()));
                    tg.shotEasting = trace.getHeader().getDouble(sourceEastingIndex);
                    tg.shotNorthing = trace.getHeader().getDouble(sourceNorthingIndex);
                    tg.shotElevation = trace.getHeader().getDouble(sourceElevationIndex);
                    tg.receiverEasting = trace.getHeader().getDouble(offsetEastingIndex);
                    tg.receiverNorthing = trace.getHeader().getDouble(offsetNorthingIndex);
                    tg.receiverElevation = trace.getHeader().getDouble(offsetElevationIndex);
                    geometries.add(tg);
                }                
            }
            catch (Exception ex)
            {
                ExceptionLog.report(ex);
            }
        }
    }
    
    public class TraceGeometry
    {
        public double offset = 0;
        public double aux1 = 0;
        public double aux2 = 0;
        public float[] samples;
        
        public double shotEasting;
        public double shotNorthing;
        public double shotElevation;
        public double receiverEasting;
        public double receiverNorthing;
        public double receiverElevation;                
    }    
    
    /**
     * threadIndex and threadCount define a worker's share: it handles target traces threadIndex,
     * threadIndex + threadCount, and so on.
     */
    public int threadIndex = 0;
    public int threadCount = 16;
    /**
     * maxDistance and nearestCount are passed unchanged to each TopValueKeeper in run.
     */
    public double maxDistance = 1000;
    public int nearestCount = 5;
    
    public TraceEnsemble gather;
    public HeaderDictionary headers;
    public ArrayList<TraceEnsemble> gathers = new ArrayList<TraceEnsemble>();
    public ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
    public ArrayList<BinTraces> bins = new ArrayList<BinTraces>();
    
    public NearestStackThread()
    {
        
    }
    
    /**
     * Called on a coordinator whose gather and gathers are set; the coordinator is not itself
     * started as a thread. The method returns after joining every worker, and exceptions are
     * reported rather than thrown.
     */
    public void runParallel()
    {
        try
        {
            for (TraceEnsemble binGather : gathers)
                bins.add(new BinTraces(binGather));
            
            ArrayList<NearestStackThread> stackThreads = new ArrayList<NearestStackThread>();
            // Registering the fold field on the shared dictionary before copying means each
            // worker's copy already holds it. The worker's addEntry then returns the existing
            // index, so all workers write the same slot.
            gather.getHeaders().addEntry("Trace", "DAF_Fold", DataType.Int);
            for (int i = 0; i < threadCount; i++)
            {
                NearestStackThread st = new NearestStackThread();
                st.threadIndex = i;
                // Each worker gets its own dictionary copy, so its lookups and addEntry calls do
                // not touch a dictionary shared with the other threads.
                st.headers = gather.getHeaders().copy();
                st.gather = gather;
                st.threadCount = threadCount;
                st.maxDistance = maxDistance;
                st.nearestCount = nearestCount;
                
                // Bins are shared by reference; workers only read them.
                for (BinTraces bt : bins)
                    st.bins.add(bt);
                
                // Round-robin split: with 16 threads and 40 traces, worker 3 gets traces 3, 19 and
                // 35.
                for (int j = st.threadIndex; j < gather.getUsedTraceCount(); j += threadCount)
                    st.traces.add(gather.getTrace(j));
                                                    
                st.start();
                stackThreads.add(st);
            }
            
            for (NearestStackThread stackThread : stackThreads)
            {
                stackThread.join();
            }
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }

    @Override
    public void run() 
    {
        try 
        {
            // A worker with no traces, which happens when threadCount exceeds the trace count,
            // returns at once.
            if (traces.size() < 1)
                return;
            
            int receiverEastingIndex = headers.indexOf("Receiver", "Easting");
            int receiverNorthingIndex = headers.indexOf("Receiver", "Northing");
            int foldIndex = headers.addEntry("Trace", "DAF_Fold", DataType.Int);
            
            EnsembleTrace trace0 = traces.get(0);
            
            // Sample count and interval come from the first trace and are used for every trace in
            // this worker's share, so the target traces must share them.
            int samplecount = trace0.getTraceData().getValidCount();
            float step = trace0.getTraceData().getSampleInterval();
            float[] stackValues = new float[samplecount];
            float[] splineValues = new float[samplecount];
            SplineInterpolator spline = new SplineInterpolator();
            
            for (EnsembleTrace trace : traces)
            {
                double offsetEasting = trace.getHeader().getDouble(receiverEastingIndex);
                double offsetNorthing = trace.getHeader().getDouble(receiverNorthingIndex);
                
                // The buffer is reused across traces, so it is zeroed before each new sum.
                for (int i = 0; i < stackValues.length; i++)
                    stackValues[i] = 0;
                
                // find nearest traces in each gather
                int traceCount = 0;
                for (BinTraces bin : bins)
                {
                    // A fresh keeper per source gather means each gather contributes its own set
                    // of neighbours.
                    TopValueKeeper nearestDistances = new TopValueKeeper(-999L, nearestCount, maxDistance);
                    
                    // find nearest distances
                    for (int i = 0; i < bin.geometries.size(); i++)
                    {
                        TraceGeometry bt = bin.geometries.get(i);
                        
                        double dx = offsetEasting - bt.receiverEasting;
                        double dy = offsetNorthing - bt.receiverNorthing;
                        // Distance uses receiver easting and northing only; elevation plays no
                        // part.
                        double rd = Math.sqrt(dx * dx + dy * dy);
                        
                        nearestDistances.offer(i, rd);
                    }   
                    
                    // blend in the traces
                    for (int j = 0; j < nearestDistances.m_entries.size(); j++)
                    {
                        int index = nearestDistances.m_entries.get(j).getKey().intValue();
                        double distance = nearestDistances.m_entries.get(j).getValue();
                        
                        TraceGeometry bt = bin.geometries.get(index);
                        
                        // Example: a neighbour stored with 0.012 and a target gain of 0.010 give a
                        // shift of 0.002.
                        double tt = (bt.offset - trace.gain);
                        spline.setData(bt.samples, (float)tt, step);
                        spline.evaluateRange(splineValues, 0, step);
                        // Contributions are summed, not averaged.
                        for (int i = 0; i < stackValues.length; i++)
                        {
                            stackValues[i] += splineValues[i];
                        }
                        traceCount++;
                    }
                }                

                // Fold is the total number of neighbours summed over all source gathers, e.g. 3
                // gathers each yielding 5 give 15. A fold of 0 leaves an all-zero trace.
                trace.getHeader().setInt(foldIndex, traceCount);
                trace.getTraceData().setSamples(stackValues, stackValues.length);                
            }
        } 
        catch (Exception ex) 
        {
            ExceptionLog.report(ex);
        }
    }    
}
