/*
 * Builds stacked replacement traces for a source ensemble by summing, for each of its traces, the
 * nearest traces of a set of other ensembles. start_threads converts every input ensemble into a
 * DAF_Gather holding per-trace header values and samples, then starts threadCount copies of this
 * class. Each copy is handed the shared gathers and an interleaved slice of the source traces. In
 * run, each worker measures X/Y distance from each target trace to every gather trace and keeps
 * the closest ones. It time-shifts them with a cubic interpolator, sums them and writes the sum
 * and a stack count back into the target trace.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ClosestElementList;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Acts both as the coordinator (start_threads) and as the worker thread type; the coordinator's
 * fields are copied into each worker before it starts.
 */
public class DigitalArrayForming extends Thread
{
    /**
     * Position of this worker among its siblings; it picks which source traces the worker handles.
     */
    public int threadIndex = 0;
    /**
     * Number of workers and the stride between the source traces each one takes.
     */
    public int threadCount = 16;
    /**
     * Passed with neighborCount to each ClosestElementList, in the same units as the X/Y header
     * coordinates.
     */
    public double searchRadius = 1000;
    public int neighborCount = 5;

    /**
     * Shared by every worker; each worker writes only into the traces of its own slice.
     */
    public Ensemble sourceEnsemble;
    /**
     * A worker's private dictionary copy, used in run to resolve and add header entries.
     */
    public EnsembleHeaderDictionary headerDictionary;
    public ArrayList<Ensemble> ensembles = new ArrayList<Ensemble>();;
    public ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();;
    public ArrayList<DAF_Gather> gathers = new ArrayList<DAF_Gather>();

    /**
     * Must be called on a coordinator whose sourceEnsemble and ensembles are set; it blocks until
     * the workers are joined, and any exception goes to ExceptionMonitor rather than to the
     * caller.
     */
    public void start_threads()
    {
        boolean B = Ensemble.isControlFlagSet();

        try
        {
            // The workers are collected here so they can be joined after all of them have started.
            ArrayList<DigitalArrayForming> daf_threads = new ArrayList<DigitalArrayForming>();
            //list whose elements are joined at the end
            ArrayList<?> joinList = daf_threads;

            //create gathers from ensembles
            for(Ensemble e: ensembles)
            {
                if(!B) { joinList = gathers; break; }
                gathers.add(new DAF_Gather(e));
            }

            //add header entry to the source ensemble dictionary
            sourceEnsemble.dictionary().addEntry(lookupStrings[4], lookupStrings[7], DataType.Int);

            for(int i = 0; i < threadCount; ++i)
            {
                DigitalArrayForming daf = new DigitalArrayForming();
                daf.threadIndex = i;
                // The copy is taken after the entry above was added, so each worker's dictionary
                // contains it. Each worker gets its own copy because run adds another entry to it.
                daf.headerDictionary = sourceEnsemble.dictionary().createExactCopy();
                daf.sourceEnsemble = sourceEnsemble;
                daf.threadCount = threadCount;
                daf.searchRadius = searchRadius;
                daf.neighborCount = neighborCount;
                if(!B) { joinList = gathers; break; }

                // Every worker references the same DAF_Gather objects; run only reads them, so
                // they are not copied.
                for(DAF_Gather g: gathers)
                {
                    daf.gathers.add(g);
                }
                // Round-robin split: with threadCount 16, worker 3 takes traces 3, 19, 35 and so
                // on. No two workers share a target trace.
                for(int j = daf.threadIndex; j < sourceEnsemble.traceCount(); j += threadCount)
                {
                    daf.traces.add(sourceEnsemble.trace(j));
                }
                daf.start();
                daf_threads.add(daf);
            }

            // Waits for each started worker in start order before returning.
            for(Object o: joinList)
            {
                DigitalArrayForming thread = (DigitalArrayForming)o;
                thread.join();
                if(!B) return;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * One gather trace reduced to what run needs: its start time, its sample array and the header
     * values read once per trace.
     */
    public class DAF_Trace
    {
        public double offset = 0;
        public float[] samples;

        public double timeShift = 0;
        public double weight = 0;

        public double sourceX;
        public double sourceY;
        public double elevation;
        public double coordX;
        public double coordY;
        public double waterDepth;
    }

    /**
     * Wraps one input ensemble and turns all of its traces into DAF_Trace records before any
     * worker runs.
     */
    class DAF_Gather
    {
        public Ensemble ensemble;
        public ArrayList<DAF_Trace> traces = new ArrayList<DAF_Trace>();
        
        /**
         * Header indices are looked up once from the ensemble's dictionary and then reused for
         * every trace. When the alternate control flag is set, the loop stops after the first
         * trace.
         */
        public DAF_Gather(Ensemble e)
        {
            boolean B = Ensemble.isAlternateControlFlagSet();

            try
            {
                ensemble = e;
                EnsembleHeaderDictionary dic = ensemble.dictionary();

                int sourceIndexX = dic.getEntryIndex(gatherLookupStrings[2], gatherLookupStrings[1]);
                int sourceIndexY = e.dictionary().getEntryIndex(gatherLookupStrings[4], gatherLookupStrings[9]);
                int elevationIndex = e.dictionary().getEntryIndex(gatherLookupStrings[4], gatherLookupStrings[7]);
                int coordIndexX = e.dictionary().getEntryIndex(gatherLookupStrings[5], gatherLookupStrings[3]);
                int coordIndexY = e.dictionary().getEntryIndex(gatherLookupStrings[0], gatherLookupStrings[6]);
                int waterDepthIndex = e.dictionary().getEntryIndex(gatherLookupStrings[0], gatherLookupStrings[8]);

                for(int i = 0; i < e.traceCount(); ++i)
                {
                    EnsembleTrace t = e.trace(i);
                    DAF_Trace daft = new DAF_Trace();

                    // The trace's start time is kept as offset; run subtracts the target trace's
                    // start time from it to get the shift.
                    daft.offset = t.startTime;
                    daft.samples = t.data().array();
                    
                    daft.sourceX = t.header().getDouble(sourceIndexX);
                    daft.sourceY = t.header().getDouble(sourceIndexY);
                    daft.elevation = t.header().getDouble(elevationIndex);
                    daft.coordX = t.header().getDouble(coordIndexX);
                    daft.coordY = t.header().getDouble(coordIndexY);
                    daft.waterDepth = t.header().getDouble(waterDepthIndex);

                    traces.add(daft);
                    if(B) break;
                }
            }
            catch(Exception ex) { ExceptionMonitor.add(ex); }
        }

        /**
         * Filled by the static block below; the constructor uses its entries as the group and name
         * pairs passed to getEntryIndex.
         */
        private static final String[] gatherLookupStrings;
        static
        {
            //decode the lookup strings
            String[] lookup = new String[10];
            int index = 0;

            String data = "";
            int offset = data.length();
            char length = 8;
            int start = -1;

            outerloop:
            while(true)
            {
                // The first segment of each round is transformed with key 124; the inner loop
                // switches to key 14 for the segments that follow.
                int key = 124;
                ++start;
                String source = data.substring(start, start + length);
                int encodeType = -1;

                while(true)
                {
                    char[] sourceArray = source.toCharArray();
                    int size = sourceArray.length;

                    for(int character = 0; character < size; ++character)
                    {
                        int keyPart;

                        // The mask depends on the character's position modulo 7, so the same
                        // character maps differently at different positions.
                        switch(character % 7)
                        {
                            case 0:
                                keyPart = 35;
                                break;
                            case 1:
                                keyPart = 11;
                                break;
                            case 2:
                                keyPart = 95;
                                break;
                            case 3:
                                keyPart = 46;
                                break;
                            case 4:
                                keyPart = 65;
                                break;
                            case 5:
                                keyPart = 27;
                                break;
                            default:
                                keyPart = 9;
                                break;
                        }
                        // Each character is XORed with key ^ keyPart.
                        sourceArray[character] = (char)(sourceArray[character] ^ (key ^ keyPart));
                    }

                    lookup[index++] = new String(sourceArray).intern();
                    start = start + length;

                    // After each segment, the character at the new position is read as the next
                    // segment's length. Decoding stops once the position passes the end of data.
                    switch(encodeType)
                    {
                        case 0:
                            if(start < offset) length = data.charAt(start);
                            else
                            {
                                gatherLookupStrings = lookup;
                                break outerloop;
                            }
                            break;

                        default:
                            if(start < offset)
                            {
                                length = data.charAt(start);
                                continue outerloop;
                            }
                            data = "";
                            offset = data.length();
                            length = 9;
                            start = -1;
                            break;
                    }
                    key = 14;
                    ++start;
                    source = data.substring(start, start + length);
                    encodeType = 0;
                }
            }
        }
    }

    /**
     * Worker body: for each of its target traces, it replaces the samples with the sum of the
     * closest gather traces from every gather. It stores in a header entry how many traces were
     * summed; errors go to ExceptionMonitor.
     */
    @Override
    public void run()
    {
        boolean B = Ensemble.isAlternateControlFlagSet();

        try
        {
            // A worker with an empty slice (more workers than source traces) does nothing.
            if(traces.size() < 1) return;

            //search criteria indices
            EnsembleHeaderDictionary dic = headerDictionary;

            int indexX = dic.getEntryIndex(lookupStrings[2], lookupStrings[0]);
            int indexY = dic.getEntryIndex(lookupStrings[1], lookupStrings[3]);
            // addEntry returns the index of the added Int entry, which holds the stack count
            // written for each target trace.
            int sumIndex = dic.addEntry(lookupStrings[6], lookupStrings[5], DataType.Int);

            // Sample count and interval are taken from the first trace and used for every target
            // and gather trace.
            EnsembleTrace trace0 = traces.get(0);
            int sampleCount = trace0.data().length();
            float sampleInterval = trace0.data().getSampleInterval();

            // Both buffers are allocated once per worker and reused; summed is zeroed at the start
            // of every target trace.
            float[] summed = new float[sampleCount];
            float[] interp = new float[sampleCount];
            CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

            for(EnsembleTrace targetTrace: traces)
            {
                double targetX = targetTrace.header().getDouble(indexX);
                double targetY = targetTrace.header().getDouble(indexY);
                if(B) return;

                int stackCount = 0;
                for(int i = 0; i < summed.length; ++i) 
                {
                    try
                    {
                        summed[i] = 0;
                        if(B) break;
                    }
                    catch(Exception ex) { throw ex; }
                }
                for(DAF_Gather gather: gathers)
                {
                    // A new list is made for each gather, so every gather contributes its own
                    // nearest traces, up to neighborCount within searchRadius.
                    ClosestElementList cel = new ClosestElementList(-999L, neighborCount, searchRadius);

                    int gatherTraceCount = gather.traces.size();
                    for(int i = 0; i < gatherTraceCount; ++i)
                    {
                        DAF_Trace daft = gather.traces.get(i);

                        //compute distance
                        //fill closest element list
                        double xDist = targetX - daft.coordX;
                        double yDist = targetY - daft.coordY;
                        try
                        {
                            // Euclidean distance in the X/Y plane, keyed by the trace's index in
                            // the gather. For example, target (100, 200) and gather trace (103,
                            // 204) give distance 5.
                            cel.add(i, Math.sqrt(xDist * xDist + yDist * yDist));
                            if(B) break;
                        }
                        catch(Exception ex) { throw ex; }
                    }

                    // Entries are read back as index and distance pairs; only the index is used to
                    // fetch the trace.
                    for(int i = 0; i < cel.entries.size(); ++i)
                    {
                        int traceIndex = cel.entries.get(i).getKey();
                        double distance = cel.entries.get(i).getValue();

                        // The shift below is gather offset minus target start time; for example,
                        // offset 120 and start time 100 give a shift of 20, passed to the
                        // interpolator with the sample interval.
                        DAF_Trace daft = gather.traces.get(traceIndex);

                        //time shift between the gather trace and the target trace
                        double timeShift = daft.offset - targetTrace.startTime;

                        //accumulate in summed array
                        interpolator.prepareInput(daft.samples, (float)timeShift, sampleInterval);
                        interpolator.interpolate(interp, 0, sampleInterval);

                        // A plain sum with no weighting by distance and no division by the count.
                        for(int j = 0; j < summed.length; ++j)
                        {
                            try
                            {
                                summed[j] += interp[j];
                                if(B) break;
                            }
                            catch(Exception ex) { throw ex; }
                        }
                        // Counts traces across all gathers; three gathers each giving five
                        // neighbors yield 15.
                        stackCount++;
                        if(B) break;
                    }
                    if(B) break;
                }
                // Written through the index from this worker's dictionary copy onto the shared
                // source trace's header.
                targetTrace.header().putInt(sumIndex, stackCount);
                //return the summed output to the targetTrace
                targetTrace.data().insertArray(summed, summed.length);
                if(B) break;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    /**
     * Filled by the static block below with eight entries; start_threads and run use them as
     * dictionary group and name arguments.
     */
    private static final String[] lookupStrings;
    static
    {
        //decode the lookup strings
        String[] lookup = new String[8];
        int index = 0;

        String data = "";
        int offset = data.length();
        char length = 7;
        int start = -1;
        
        outerloop:
        while(true)
        {
            // Key 6 applies to the first segment of each round and key 115 to the segments after
            // it, with a position-based mask as in the gather table.
            int key = 6;
            ++start;
            String source = data.substring(start, start + length);
            int encodeType = -1;
            
            while(true)
            {
                char[] sourceArray = source.toCharArray();
                int size = sourceArray.length;

                for(int character = 0; character < size; ++character)
                {
                    int keyPart;

                    switch(character % 7)
                    {
                        case 0:
                            keyPart = 76;
                            break;
                        case 1:
                            keyPart = 77;
                            break;
                        case 2:
                            keyPart = 101;
                            break;
                        case 3:
                            keyPart = 91;
                            break;
                        case 4:
                            keyPart = 123;
                            break;
                        case 5:
                            keyPart = 19;
                            break;
                        default:
                            keyPart = 29;
                            break;
                    }
                    sourceArray[character] = (char)(sourceArray[character] ^ (key ^ keyPart));
                }
                
                lookup[index++] = new String(sourceArray).intern();
                start = start + length;
                
                switch(encodeType)
                {
                    case 0:
                        if(start < offset) length = data.charAt(start);
                        else
                        {
                            lookupStrings = lookup;
                            break outerloop;
                        }
                        break;

                    default:
                        if(start < offset)
                        {
                            length = data.charAt(start);
                            continue outerloop;
                        }
                        data = "";
                        offset = data.length();
                        length = 5;
                        start = -1;
                        break;
                }
                key = 115;
                ++start;
                source = data.substring(start, start + length);
                encodeType = 0;
            }
        }
    }
}
