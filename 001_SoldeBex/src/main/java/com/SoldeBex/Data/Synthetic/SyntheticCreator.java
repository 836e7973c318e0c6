package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Generates a survey geometry (shots, receivers) and seismic traces with synthetic
 * move-out curves and a simple multi-layer velocity model, for development and testing.
 */
public class SyntheticCreator
{

    public SyntheticCreator()
    {
        boolean savedTestMode = SyntheticCreator.isTestMode();
        shotTable = new Table_Memory();
        receiverTable = new Table_Memory();

        if( ExceptionMonitor.getFlags() == null )
        {
            SyntheticCreator.setTestMode(!savedTestMode);
        }
    }

    /**
     * Creates an in-memory model ensemble
     * Add traces, headers, and synthetic trace data
     * @param ensemble - In-Memory model ensemble
     * @param shot_i - shot identifier used to look up the shot in the shot table
     * @param with_traceData - flag specifies whether trace data is added to traces in the ensemble
     */
    public void createEnsemble(Ensemble ensemble, int shot_i, boolean with_traceData)
    {
        int local_testMode = SyntheticCreator.isProduction() ? 1 : 0;
        try
        {
            // create the header map
            int column_sourceIdentifier = ensemble.dictionary().addEntry(strings[17], strings[38], DataType.Int     );
            int column_sourceLineNumber = ensemble.dictionary().addEntry(strings[17], strings[21], DataType.Int     );
            int column_sourceIndex = ensemble.dictionary().addEntry(strings[17],      strings[8], DataType.Int     );
            int column_sourceEasting = ensemble.dictionary().addEntry(strings[17],    strings[50], DataType.Double  );
            int column_sourceNorthing = ensemble.dictionary().addEntry(strings[17],   strings[16], DataType.Double  );
            int column_sourceElevation = ensemble.dictionary().addEntry(strings[17],  strings[40], DataType.Double  );
            int column_sourceDepth = ensemble.dictionary().addEntry(strings[17],      strings[23],  DataType.Int     );
            int column_sourceUphole = ensemble.dictionary().addEntry(strings[17],     strings[49],  DataType.Bool    );
            int column_receiverIdentifier = ensemble.dictionary().addEntry(strings[36], strings[38], DataType.Int     );
            int column_receiverLineNumber = ensemble.dictionary().addEntry(strings[36], strings[21], DataType.Int     );
            int column_receiverIndex = ensemble.dictionary().addEntry(strings[36],    strings[8], DataType.Int     );
            int column_receiverEasting = ensemble.dictionary().addEntry(strings[36],  strings[50], DataType.Double  );
            int column_receiverNorthing = ensemble.dictionary().addEntry(strings[36], strings[16], DataType.Double  );
            int column_receiverElevation = ensemble.dictionary().addEntry(strings[36], strings[40], DataType.Double);
            int column_receiverUphole = ensemble.dictionary().addEntry(strings[36],   strings[49], DataType.Bool);
            int column_traceSequence = ensemble.dictionary().addEntry(strings[34],    strings[41],      DataType.Int     );
            int column_midpointX = ensemble.dictionary().addEntry(strings[20],        strings[42], DataType.Double);
            int column_midpointY = ensemble.dictionary().addEntry(strings[20],        strings[39], DataType.Double);
            int column_inlineBinNumber = ensemble.dictionary().addEntry(strings[20],  strings[45],          DataType.Int         );
            int column_xLineBinNumber = ensemble.dictionary().addEntry(strings[20],   strings[18],          DataType.Int         );
            int column_offsetClass = ensemble.dictionary().addEntry(strings[20],      strings[22],          DataType.Int         );

            // get shot data
            int ss = shotMap.get(shot_i) ;
            int column_shotIdentifier2 = shotTable.column_indexOfColumn(strings[38]);
            int column_shotLineNumber = shotTable.column_indexOfColumn(strings[21]);
            int column_shotIndex = shotTable.column_indexOfColumn(strings[8]);
            int column_sourceEasting2 = shotTable.column_indexOfColumn(strings[50]);
            int column_sourceNorthing2 = shotTable.column_indexOfColumn(strings[16]);
            int column_sourceDepth2 = shotTable.column_indexOfColumn(strings[23]);
            int column_shotUphole = shotTable.column_indexOfColumn(strings[49]);

            // get receiver data
            int column_receiverIdentifier2 = receiverTable.column_indexOfColumn(strings[38]);
            int column_receiverLineNumber2 = receiverTable.column_indexOfColumn(strings[21]);
            int column_receiverIndex2 = receiverTable.column_indexOfColumn(strings[8]);
            int column_receiverEasting2 = receiverTable.column_indexOfColumn(strings[50]);
            int column_receiverNorthing2 = receiverTable.column_indexOfColumn(strings[16]);
            int column_receiverUphole2 = receiverTable.column_indexOfColumn(strings[49]);

            int sourceIdentifier = shotTable.getInt(ss, column_shotIdentifier2);
            int sourceLineNumber = shotTable.getInt(ss, column_shotLineNumber);
            int sourceIndex = shotTable.getInt(ss, column_shotIndex);
            double sourceEasting = shotTable.getDouble(ss, column_sourceEasting2);
            double sourceNorthing = shotTable.getDouble(ss, column_sourceNorthing2);
            int sourceDepth = shotTable.getInt(ss, column_sourceDepth2);
            boolean sourceUphole = shotTable.getBool(ss, column_shotUphole);
            int receivers[] = findReceivers(shot_i);
            addTraces:
            {
                for (int receiver_i : receivers)
                {
                    EnsembleTrace trace = ensemble.addTrace();
                    int rr = receiverMap.get(receiver_i);
                    int receiverIdentifier = receiverTable.getInt(rr, column_receiverIdentifier2);
                    int receiverLineNumber = receiverTable.getInt(rr, column_receiverLineNumber2);
                    int receiverIndex = receiverTable.getInt(rr, column_receiverIndex2);
                    double receiverEasting = receiverTable.getDouble(rr, column_receiverEasting2);
                    double receiverNorthing = receiverTable.getDouble(rr, column_receiverNorthing2);
                    boolean receiverUphole = receiverTable.getBool(rr, column_receiverUphole2);
                    trace.header().putInt(column_traceSequence, 1);
                    trace.header().putInt(column_sourceIdentifier, sourceIdentifier);
                    trace.header().putInt(column_sourceLineNumber, sourceLineNumber);
                    trace.header().putInt(column_sourceIndex, sourceIndex);
                    trace.header().putDouble(column_sourceEasting, sourceEasting);
                    trace.header().putDouble(column_sourceNorthing, sourceNorthing);
                    trace.header().putDouble(column_sourceElevation, 100.0);
                    trace.header().putInt(column_sourceDepth, sourceDepth);
                    trace.header().putBool(column_sourceUphole, sourceUphole);
                    trace.header().putInt(column_receiverIdentifier, receiverIdentifier);
                    trace.header().putInt(column_receiverLineNumber, receiverLineNumber);
                    trace.header().putInt(column_receiverIndex, receiverIndex);
                    trace.header().putDouble(column_receiverEasting, receiverEasting);
                    trace.header().putDouble(column_receiverNorthing, receiverNorthing);
                    trace.header().putDouble(column_receiverElevation, 100.0);
                    trace.header().putBool(column_receiverUphole, receiverUphole);

                    // add computed values
                    double midpointX = (sourceEasting + receiverEasting) / 2.0;
                    double midpointY = (sourceNorthing + receiverNorthing) / 2.0;
                    int inlineBinNumber = (int) (midpointX / 100.0);
                    int xLineBinNumber = (int) (midpointY / 100.0);
                    try
                    {
                        trace.header().putDouble(column_midpointX, midpointX);
                        trace.header().putDouble(column_midpointY, midpointY);
                        trace.header().putInt(column_inlineBinNumber, inlineBinNumber);
                        trace.header().putInt(column_xLineBinNumber, xLineBinNumber);
                        if (local_testMode != 0)
                        {
                            break addTraces;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }

                Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            }

            // get column information for computing move out
            EnsembleHeaderDictionary header = ensemble.dictionary();
            String[] strings = SyntheticCreator.strings;
            int column_offsetDistance = header.getEntryIndex(strings[20], strings[43]);
            float[] samples = null;

            if (with_traceData)
            {
                // allocate space for samples
                double sampleInterval = 4.0;
                int sampleCount = (int) (0.5 + maxOffset / sampleInterval);
                samples = new float[sampleCount];
                int trace_i = 0;
                for (; trace_i < ensemble.traceCount(); trace_i += 1)
                {
                    EnsembleTrace t = ensemble.trace(trace_i);
                    double offsetDistance = t.header().getDouble(column_offsetDistance);
                    Arrays.fill(samples, (float) 0.0);

                    // layer 1
                    double time1 = 1000.0 * offsetDistance / velocity1;
                    if (local_testMode != 0)
                    {
                        break;
                    }
                    // each arrival adds a damped cosine wavelet centred on its time
                    int k_i;
                    for (k_i = 0; k_i < samples.length; k_i += 1)
                    {
                        float delay = (float) Math.abs(0.001 * (time1 - k_i * sampleInterval));
                        float wavelet = (float) (Math.cos(delay / 0.007f) * Math.exp(0.0 - delay / 0.012f));
                        float samp = 100.0f * wavelet;
                        samples[k_i] = samples[k_i] + samp;
                        if (local_testMode != 0)
                        {
                            break;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }

                    // layer 2
                    double reflection1 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double time2 = reflection1 + 1000.0 * offsetDistance / velocity2;

                    k_i = 0;
                    for (; k_i < samples.length; k_i += 1)
                    {
                        float delay = (float) Math.abs(0.001 * (time2 - k_i * sampleInterval));
                        float wavelet = (float) (Math.cos(delay / 0.007f) * Math.exp(0.0 - delay / 0.012f));
                        float samp = 100.0f * wavelet;
                        samples[k_i] = samples[k_i] + samp;

                        if (local_testMode != 0)
                        {
                            break;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }

                    // layer 3
                    double reflection2 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double time3 = reflection2 + 1000.0 * offsetDistance / velocity3;

                    k_i = 0;
                    for (; k_i < samples.length; k_i += 1)
                    {
                        float delay = (float) Math.abs(0.001 * (time3 - k_i * sampleInterval));
                        float wavelet = (float) (Math.cos(delay / 0.007f) * Math.exp(0.0 - delay / 0.012f));
                        float samp = 100.0f * wavelet;
                        samples[k_i] = samples[k_i] + samp;
                        if (local_testMode != 0)
                        {
                            break;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }

                    // layer 4
                    double reflection3 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) +
                            2.0 * 1000.0 * thickness3 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double time4 = reflection3 + 1000.0 * offsetDistance / velocity4;

                    k_i = 0;
                    for (; k_i < samples.length; k_i += 1)
                    {
                        float delay = (float) Math.abs(0.001 * (time4 - k_i * sampleInterval));
                        float wavelet = (float) (Math.cos(delay / 0.007f) * Math.exp(0.0 - delay / 0.012f));
                        float samp = 100.0f * wavelet;
                        samples[k_i] = samples[k_i] + samp;

                        if (local_testMode != 0)
                        {
                            break;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }

                    // add offset class computed as the earliest of the arrivals
                    double offsetClass = Math.min(time1, time2);
                    offsetClass = Math.min(offsetClass, Math.min(time3, time4));
                    t.header().putInt(column_offsetClass, (int) offsetClass);

                    // add trace data
                    t.data().insertArray(samples, sampleCount);
                    t.data().setSampleInterval((float) sampleInterval);
                    t.data().setFirstSampleCoord(0.0f);
                    if (local_testMode != 0)
                    {
                        break;
                    }
                }

            } else
            {
                // traceData not requested, just compute offset class numbers
                int trace_i = 0;
                for (; trace_i < ensemble.traceCount(); trace_i += 1)
                {
                    EnsembleTrace t = ensemble.trace(trace_i);

                    // create sample array with a single value
                    samples = new float[1];
                    double offsetDistance = t.header().getDouble(column_offsetDistance);

                    // layer 1
                    double time1 = 1000.0 * offsetDistance / velocity1;
                    // layer 2
                    double reflection1 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double time2 = reflection1 + 1000.0 * offsetDistance / velocity2;
                    // layer 3
                    double reflection2 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double time3 = reflection2 + 1000.0 * offsetDistance / velocity3;
                    // layer 4
                    double reflection3 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) +
                            2.0 * 1000.0 * thickness3 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double time4 = reflection3 + 1000.0 * offsetDistance / velocity4;

                    // compute offset class as the earliest time
                    double offsetClass = Math.min(time1, time2);
                    offsetClass = Math.min(offsetClass, Math.min(time3, time4));

                    // add trace data
                    try
                    {
                        t.header().putInt(column_offsetClass, (int) offsetClass);
                        t.data().insertArray(samples, 1);
                        t.data().setSampleInterval(4.0f);
                        t.data().setFirstSampleCoord(0.0f);
                        if (local_testMode != 0)
                        {
                            break;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }

            }

        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Set up the grid parameters for shots and  receiver arrays
     *
     * @param parms ParameterTree contains the initial synthetic model parameters
     */
    public void createGeometry(ParameterTree parms)
    {
        int local_testMode = isTestMode() ? 1 : 0;
        try
        {
            // find parameter descriptions
            shotCount = parms.int_get(strings[4], SyntheticCreator.DEFAULT_SHOT_COUNT);
            receiverCount = parms.int_get(strings[12], SyntheticCreator.DEFAULT_RECEIVER_COUNT);
            receiversPerShot = parms.int_get(strings[47], SyntheticCreator.DEFAULT_RECEIVERS_PER_SHOT);

            gridStepX = parms.double_get(strings[0], SyntheticCreator.DEFAULT_GRID_STEP_X);
            gridSpanX = parms.double_get(strings[2], SyntheticCreator.DEFAULT_GRID_SPAN_X);
            gridStepY = parms.double_get(strings[13], SyntheticCreator.DEFAULT_GRID_STEP_Y);
            gridSpanY = parms.double_get(strings[5], SyntheticCreator.DEFAULT_GRID_SPAN_Y);
            marginX = parms.double_get(strings[28], SyntheticCreator.DEFAULT_MARGIN_X);
            marginY = parms.double_get(strings[31], SyntheticCreator.DEFAULT_MARGIN_Y);

            totalTraces = shotCount * receiversPerShot;
            maxOffset = parms.double_get(strings[37], 3000.0);

            // get table for shot locations
            shotTable.setName(strings[32]);
            receiverTable.setName(strings[6]);
            int column_shotIdentifier = shotTable.column_append(strings[1], DataType.Int);
            int column_shotLineNumber = shotTable.column_append(strings[29], DataType.Int);
            int column_shotIndex = shotTable.column_append(strings[35], DataType.Int);
            int column_sourceDepth = shotTable.column_append(strings[19], DataType.Int);
            int column_sourceEasting = shotTable.column_append(strings[50], DataType.Double);
            int column_sourceNorthing = shotTable.column_append(strings[16], DataType.Double);
            int column_sourceElevation = shotTable.column_append(strings[44], DataType.Double);
            int column_traceNumber = shotTable.column_append(strings[15], DataType.Int);
            int column_shotUphole = shotTable.column_append(strings[26], DataType.Bool);
            int column_receiverIdentifier = receiverTable.column_append(strings[7], DataType.Int);
            int column_receiverLineNumber = receiverTable.column_append(strings[21], DataType.Int);
            int column_receiverIndex = receiverTable.column_append(strings[38], DataType.Int);
            int column_receiverDepth = receiverTable.column_append(strings[8], DataType.Int);
            int column_receiverEasting = receiverTable.column_append(strings[50], DataType.Double);
            int column_receiverNorthing = receiverTable.column_append(strings[16], DataType.Double);
            int column_receiverElevation = receiverTable.column_append(strings[40], DataType.Double);
            int column_receiverUphole = receiverTable.column_append(strings[49], DataType.Bool);

            /**
             *  Generate shots
             */
            // compute the dimensions of the grid
            double sqrtShotCount = Math.sqrt(shotCount * (gridSpanX / gridStepX));
            shotGridCols = (int) Math.sqrt(shotCount * (gridSpanX / gridStepX));
            double sqrtRecCount = Math.sqrt(receiverCount * (gridSpanY / gridStepY));
            receiverGridCols = (int) Math.sqrt(receiverCount * (gridSpanY / gridStepY));

            shotGridRows = (int) Math.ceil(shotCount / sqrtShotCount);
            receiverGridRows = (int) Math.ceil(receiverCount / sqrtRecCount);

            // compute how much area is required for each grid
            shotExtentX = (shotGridRows - 1) * gridSpanX;
            shotExtentY = (shotGridCols - 1) * gridStepX;
            receiverExtentX = (receiverGridCols - 1) * gridStepY;
            receiverExtentY = (receiverGridRows - 1) * gridSpanY;

            // find largest area required and use that to expand margins
            double extentX = Math.max(shotExtentX, receiverExtentX);
            double extentY = Math.max(shotExtentY, receiverExtentY);

            try
            {
                if (extentX / 2.0 >= marginX)
                {
                    marginX += extentX / 2.0;
                }
            } catch (Exception ex)
            {
                throw wrapException(ex);
            }
            try
            {
                if (extentY / 2.0 >= marginY)
                {
                    marginY += extentY / 2.0;
                }
            } catch (Exception ex)
            {
                throw wrapException(ex);
            }

            // set up the limits on the east west directions
            shotOriginX = marginX - shotExtentX / 2.0;
            shotOriginY = marginY - shotExtentY / 2.0;
            receiverOriginX = marginX - receiverExtentX / 2.0;
            receiverOriginY = marginY - receiverExtentY / 2.0;

            // create table rows for shots
            int column, row, shotSequenceNumber, shotLineNumber, shotIndexNumber;
            double easting, northing, elevation;
            int shotDepth;
            int shot_i = 0;
            createShots:
            {
                for (; shot_i < shotCount; shot_i += 1)
                {
                    shotSequenceNumber = shot_i + 1000;
                    column = shot_i / shotGridCols;
                    row = shot_i % shotGridCols;
                    shotLineNumber = column + 100;
                    shotIndexNumber = row + 100;
                    easting = column * gridSpanX + shotOriginX;
                    northing = row * gridStepX + shotOriginY;
                    elevation = 100.0;
                    shotDepth = 1;
                    int traceNumber = shot_i + 1;
                    int r_i = shotTable.row_increment();
                    try
                    {
                        shotTable.putInt(r_i, column_shotIdentifier, shotSequenceNumber);
                        shotTable.putInt(r_i, column_shotLineNumber, shotLineNumber);
                        shotTable.putInt(r_i, column_shotIndex, shotIndexNumber);
                        shotTable.putInt(r_i, column_sourceDepth, shotDepth);
                        shotTable.putDouble(r_i, column_sourceEasting, easting);
                        shotTable.putDouble(r_i, column_sourceNorthing, northing);
                        shotTable.putDouble(r_i, column_sourceElevation, elevation);
                        shotTable.putInt(r_i, column_traceNumber, traceNumber);
                        shotTable.putBool(r_i, column_shotUphole, false);
                        if (local_testMode == 0)
                        {
                            break createShots;
                        }
                        if (local_testMode != 0)
                        {
                            continue;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }
                // create hashmap
                shotMap = shotTable.createMapID();
            }

            /**
             *  Generate receivers
             */
            // create table rows for receivers
            int receiver_i = 0;
            for (; receiver_i < receiverCount; receiver_i += 1)
            {
                int receiverSequenceNumber = receiver_i + 1000;
                column = receiver_i / receiverGridCols;
                row = receiver_i % receiverGridCols;
                int receiverLineNumber = column + 100;
                int receiverIndexNumber = row + 100;
                easting = row * gridStepY + receiverOriginX;
                northing = column * gridSpanY + receiverOriginY;
                elevation = 100.0;
                int receiverDepth = 1;
                int r_i = receiverTable.row_increment();
                try
                {
                    receiverTable.putInt(r_i, column_receiverIdentifier, receiverSequenceNumber);
                    receiverTable.putInt(r_i, column_receiverLineNumber, receiverLineNumber);
                    receiverTable.putInt(r_i, column_receiverIndex, receiverIndexNumber);
                    receiverTable.putInt(r_i, column_receiverDepth, receiverDepth);
                    receiverTable.putDouble(r_i, column_receiverEasting, easting);
                    receiverTable.putDouble(r_i, column_receiverNorthing, northing);
                    receiverTable.putDouble(r_i, column_receiverElevation, elevation);
                    receiverTable.putBool(r_i, column_receiverUphole, false);
                    if (local_testMode == 0)
                    {
                        return;
                    }
                    if (local_testMode != 0)
                    {
                        continue;
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            // create hashmap
            receiverMap = receiverTable.createMapID();

        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Compute an array of receiver identifiers to be used for the specified shot.
     * The receivers cover a rectangular area of the receiver grid around the shot, shifted to stay inside the grid.
     *
     * @param shot_i - identifier of the shot in the shot table
     * @return int[] - receiver identifiers, if an error occurs, the return value is null
     */
    public int[] findReceivers(int shot_i)
    {
        int local_testMode = isProduction() ? 1 : 0;
        try
        {
            // allocate space for results
            receiverCellsX = (int) Math.sqrt(receiversPerShot * (gridSpanY / gridStepY));      // number of receiver cells in the area near the shot
            receiverCellsY = (int) Math.sqrt(receiversPerShot * (gridStepY / gridSpanY));       // number of receiver cells in the area near the shot
            int[] shots = new int[Math.min(receiversPerShot, receiverCount)];

            // get shot location as row and column
            int row = shotMap.get(shot_i);
            int column_shotEasting = shotTable.column_indexOfColumn(strings[50]);
            int column_shotNorthing = shotTable.column_indexOfColumn(strings[16]);
            double shotEasting = shotTable.getDouble(row, column_shotEasting);
            double shotNorthing = shotTable.getDouble(row, column_shotNorthing);
            int shotRow = (int) ((shotNorthing - receiverOriginY) / gridSpanY);
            int shotColumn = (int) ((shotEasting - receiverOriginX) / gridStepY);

            // get area surrounding the receivers
            int receiverArrayRow0 = shotRow - receiverCellsY / 2;
            int receiverArrayRow1 = shotRow + receiverCellsY / 2;
            int receiverArrayColumn0 = shotColumn - receiverCellsX / 2;
            int receiverArrayColumn1 = shotColumn + receiverCellsX / 2;

            // check if set of receivers extends outside of the receiver grid
            if (receiverArrayRow1 >= receiverGridRows)
            {
                receiverArrayRow0 = receiverGridRows - receiverCellsY - 1;
                receiverArrayRow1 = receiverGridRows - 1;
            }
            if (receiverArrayColumn1 >= receiverGridCols)
            {
                receiverArrayColumn0 = receiverGridCols - receiverCellsX - 1;
                receiverArrayRow1 = receiverGridCols - 1;
            }
            if (receiverArrayRow0 < 0)
            {
                receiverArrayRow0 = 0;
            }
            if (receiverArrayColumn0 < 0)
            {
                receiverArrayColumn0 = 0;
            }
            if (receiversPerShot > receiverCount)
            {
                receiversPerShot = receiverCount;
                receiverCellsX = receiverGridCols;     // number of receiver cells in the area near the shot
                receiverCellsY = receiverGridRows;
                receiverArrayColumn0 = 0;
                receiverArrayRow0 = 0;
            }
            int m_i = 0, n_i = 0;
            int column;
            int fill_i = 0;     // number of receivers taken from outside the area so far

            int receivers_i = 0;
            for (; receivers_i < receiversPerShot; receivers_i += 1)
            {
                m_i = receivers_i / receiverCellsX;
                row = receiverArrayRow0 + m_i;
                n_i = receivers_i % receiverCellsX;
                column = receiverArrayColumn0 + n_i;
                int index = row * receiverGridCols + column;
                try
                {
                    if (index < 0)
                    {
                        throw new Exception(strings[33] + index);
                    }
                }  catch (Exception ex)
                {
                    throw wrapException(ex);
                }

                if (index < receiverCount)        // inside the receiver grid
                {
                    shots[receivers_i] = index + 1000;
                } else
                {
                    // area extends past the receiver grid, take receivers next to the area instead
                    if (receiverArrayRow0 > 0)
                    {
                        // row before the area
                        row = receiverArrayRow0 - 1;
                        column = receiverArrayColumn0 + fill_i;
                        shots[receivers_i] = column + row * receiverGridCols + 1000;
                        fill_i += 1;
                    }
                    else if (receiverArrayColumn0 > 0)
                    {
                        // column before the area
                        row = receiverArrayRow0 + fill_i;
                        column = receiverArrayColumn0 - 1;
                        if (row < receiverGridRows)
                        {
                            shots[receivers_i] = column + row * receiverGridCols + 1000;
                            fill_i += 1;
                        }
                        else
                        {
                            // column after the area
                            row = receiverArrayRow0 + fill_i - receiverGridRows;
                            column = receiverArrayColumn1 + 1;
                            shots[receivers_i] = column + row * receiverGridCols + 1000;
                            fill_i += 1;
                        }
                    }
                    else
                    {
                        // column after the area
                        row = receiverArrayRow0 + fill_i;
                        column = receiverArrayColumn1 + 1;
                        shots[receivers_i] = column + row * receiverGridCols + 1000;
                        fill_i += 1;
                    }
                    if (local_testMode != 0)
                    {
                        shots[receivers_i] = index + 1000;
                    }
                }
                if (local_testMode != 0)
                {
                    break;
                }
            }
            return shots;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Write binary picks to a channel using a ByteBuffer
     * @param buffer - container for writing data
     * @param channel - file channel to write data
     * @throws Exception
     */
    public void createBinaryPicks(ByteBuffer buffer, FileChannel channel) throws Exception
    {

        int local_testMode = isProduction() ? 1 : 0;
        try
        {

            // loop over shots
            long pickCount = 0;
            long counter = 0;
            long million = 0;
            int shot_i = 0;
            for (; shot_i < shotTable.row_count(); shot_i += 1)
            {
                int column_shotIdentifier = shotTable.column_indexOfColumn(strings[27]);
                int column_sourceEasting = shotTable.column_indexOfColumn(strings[46]);
                int column_sourceNorthing = shotTable.column_indexOfColumn(strings[48]);
                int column_receiverEasting = receiverTable.column_indexOfColumn(strings[50]);
                int column_receiverNorthing = receiverTable.column_indexOfColumn(strings[16]);
                int shotSequenceNumber = shotTable.getInt(shot_i, column_shotIdentifier);
                double shotEasting = shotTable.getDouble(shot_i, column_sourceEasting);
                double shotNorthing = shotTable.getDouble(shot_i, column_sourceNorthing);

                // loop over receivers for a given shot
                int[] receivers = findReceivers(shotSequenceNumber);
                if (local_testMode != 0)
                {
                    return;
                }
                for (int receiverSequenceNumber : receivers)
                {
                    int row = receiverMap.get(receiverSequenceNumber);

                    double receiverEasting = receiverTable.getDouble(row, column_receiverEasting);
                    double receiverNorthing = receiverTable.getDouble(row, column_receiverNorthing);

                    // compute the move out time for each layer
                    double offsetDistance = Math.sqrt((shotEasting - receiverEasting) * (shotEasting - receiverEasting) +
                            (shotNorthing - receiverNorthing) * (shotNorthing - receiverNorthing));

                    // get the earliest arrival time for the offset distance
                    double time1 = 1000 * offsetDistance / velocity1;
                    double reflection1 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double time2 = reflection1 + 1000 * offsetDistance / velocity2;
                    double reflection2 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double time3 = reflection2 + 1000 * offsetDistance / velocity3;
                    double reflection3 = 2.0 * 1000.0 * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) +
                            2.0 * 1000.0 * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) +
                            2.0 * 1000.0 * thickness3 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double time4 = reflection3 + 1000 * offsetDistance / velocity4;

                    double pickTime = Math.min(time1, time2);
                    pickTime = Math.min(pickTime, Math.min(time3, time4));

                    if (pickTime > 0)
                    {
                        buffer.putInt(shotSequenceNumber);           // shot line
                        buffer.putInt(receiverSequenceNumber);          // receiver station
                        buffer.putFloat((float) pickTime);      // pick time
                        if (pickTime > 1200)
                        {
                            pickCount += 1;
                        }
                        counter += 1;
                        if (counter > 5000000)
                        {
                            million += 5000000;
                            counter -= 5000000;
                            System.out.println(strings[10] + million);
                        }

                        buffer.flip();
                        channel.write(buffer);
                        buffer.clear();
                    }
                    if (local_testMode != 0)
                    {
                        ExceptionMonitor.setFlags(new String[3]);
                        break;
                    }
                }
                if (local_testMode != 0)
                {
                    break;
                }
            }
            System.out.println(strings[3] + pickCount);
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    public void setVelocityModel(ParameterTree parms)
    {
        try
        {
            // read velocity model from parm tree
            thickness1 = parms.double_get(strings[51], SyntheticCreator.DEFAULT_THICKNESS_1);
            thickness2 = parms.double_get(strings[14], SyntheticCreator.DEFAULT_THICKNESS_2);
            thickness3 = parms.double_get(strings[30], SyntheticCreator.DEFAULT_THICKNESS_3);
            velocity1 = parms.double_get(strings[25], SyntheticCreator.DEFAULT_VELOCITY_1);
            velocity2 = parms.double_get(strings[24], SyntheticCreator.DEFAULT_VELOCITY_2);
            velocity3 = parms.double_get(strings[11], SyntheticCreator.DEFAULT_VELOCITY_3);
            velocity4 = parms.double_get(strings[9], SyntheticCreator.DEFAULT_VELOCITY_4);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public int shotCount() { return shotCount; }
    public Table_Abstract getShotTable() { return shotTable; }
    public Table_Abstract getReceiverTable() { return receiverTable; }

    private static boolean testMode;
    public static void setTestMode(boolean flag)
    {
        testMode = flag;
    }
    public static boolean isTestMode()
    {
        return testMode;}
    public static boolean isProduction()
    {
        if (!isTestMode())
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static Exception wrapException(Exception ex)
    {
        return ex;
    }

    // instance variables
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    protected HashMap_Integer shotMap;
    protected HashMap_Integer receiverMap;

    // grid values
    protected int shotCount;
    protected int receiverCount;
    protected int receiversPerShot;
    protected long totalTraces;

    protected double gridStepX;
    protected double gridSpanX;
    protected double gridStepY;
    protected double gridSpanY;

    protected int shotGridCols;            // number of shot columns in the grid
    protected int receiverGridCols;
    protected int shotGridRows;
    protected int receiverGridRows;
    protected double shotOriginX;
    protected double shotOriginY;
    protected double receiverOriginX;
    protected double receiverOriginY;

    // grid parameters
    protected double marginX;         // area added to edge of grid shot area, to insure the receivers do not extend past the east or west edge
    protected double marginY;         // area added to edge of grid shot area, to insure the receivers do not extend past the south or north edge
    protected double shotExtentX;
    protected double shotExtentY;
    protected double receiverExtentX;
    protected double receiverExtentY;
    protected int receiverCellsX;
    protected int receiverCellsY;

    protected double maxOffset;

    protected double thickness1;
    protected double thickness2;
    protected double thickness3;
    protected double velocity1;
    protected double velocity2;
    protected double velocity3;
    protected double velocity4;

    public static final int DEFAULT_SHOT_COUNT = 1000;
    public static final int DEFAULT_RECEIVER_COUNT = 2000;
    public static final int DEFAULT_RECEIVERS_PER_SHOT = 500;
    public static final double DEFAULT_GRID_STEP_X = 100.0;
    public static final double DEFAULT_GRID_SPAN_X = 800.0;
    public static final double DEFAULT_GRID_STEP_Y = 100.0;
    public static final double DEFAULT_GRID_SPAN_Y = 800.0;
    public static final double DEFAULT_OFFSET_LIMIT = 2000.0;
    public static final double DEFAULT_MARGIN_X = 1e5;      // add 1e5 to edge of grid
    public static final double DEFAULT_MARGIN_Y = 1e5;
    public static final double DEFAULT_THICKNESS_1 = 300.0;
    public static final double DEFAULT_THICKNESS_2 = 300.0;
    public static final double DEFAULT_THICKNESS_3 = 300.0;
    public static final double DEFAULT_VELOCITY_1 = 3000.0;
    public static final double DEFAULT_VELOCITY_2 = 5000.0;
    public static final double DEFAULT_VELOCITY_3 = 7000.0;
    public static final double DEFAULT_VELOCITY_4 = 9000.0;

    // strings
    private static final String[] strings;

    static
    {
        String[] tempString = new String[52];
        int string_count = 0;
        SyntheticCreator.setTestMode(true);
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = '\u000b';
        int position = -1;
        int key = 106;
        boolean lastBlock = false;
        while (true)
        {
            // each chunk is preceded by a character holding its length
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int char_i = 0; char_i < chars.length; char_i += 1)
            {
                int mask;
                switch (char_i % 7)
                {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 51;
                }
                chars[char_i] = (char) (chars[char_i] ^ (key ^ mask));
            }
            tempString[string_count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                strings = tempString;
                break;
            }
            // continue with the second block, which uses another key
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 114;
            lastBlock = true;
        }
    }
}
