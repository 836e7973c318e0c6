/*
 * Builds a synthetic seismic survey: a rectangular grid of shots and a grid of receivers stored in
 * two tables, plus a model of three layers over a half-space. It then uses them to fill trace
 * headers, synthetic wavelets and first-break times, or to stream first-break picks to a file.
 * buildGeometry must run first, because the other methods read the tables, the ID lookups, the
 * grid sizes and the origins it sets. loadVelocityModel must run before any arrival time is
 * computed. Shot and receiver IDs are always table row plus 1000. findReceivers links the two
 * grids, and it may permanently lower the shared shotFold.
 */
package com.SoldeBex.Data.seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.Table;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceOps;
import com.SoldeBex.index.IntMap;
import com.SoldeBex.log.ExceptionLog;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/** Defines survey that describes sources, receivers, and velocity model
 */
public class SeismicSurvey  {

  // table of shots and table of receivers
  protected DataTable shotTable=new Table(), receiverTable=new Table();

  // internal index of shots and receivers for quick location
  protected IntMap shotIndex, receiverIndex;

  /**
   * shotFold is the number of receivers selected for each shot; findReceivers caps it at
   * receiverCount and writes that back here.
   */
  protected int shotCount, receiverCount, shotFold;
  /**
   * Set in buildGeometry as shotCount*shotFold, a product evaluated in int before widening; with
   * the defaults it is 1000*500 = 500000.
   */
  protected long totalTraces;
  /**
   * Spacings are in coordinate units; the shot grid steps lines along easting and points along
   * northing, while the receiver grid does the opposite.
   */
  protected double shotSpacing, shotLineSpacing, receiverSpacing, receiverLineSpacing;
  /**
   * Points per line, taken as the floor of the grid's side length; IDs map to grid positions by
   * integer division and remainder on these counts.
   */
  protected int shotColumns, receiverColumns;
  protected int shotLines, receiverLines;
  /**
   * Lower-left corners of each grid, placed so both grids are centred on (midpointX, midpointY).
   */
  protected double shotOriginX, shotOriginY, receiverOriginX, receiverOriginY;
  protected double midpointX, midpointY;
  /**
   * Each span is (count-1)*spacing, the distance from the first to the last line or point.
   */
  protected double shotLinesSpan, shotPointsSpan, receiverPointsSpan, receiverLinesSpan;
  /**
   * Receiver aperture size, recomputed on every findReceivers call from shotFold and the receiver
   * spacings.
   */
  protected int windowPoints, windowLines;

  /**
   * Record length in ms; fillTraceHeaders divides it by a fixed 4 ms interval to get the sample
   * count.
   */
  protected double recordTime;
  /**
   * Arrival times are formed as 1000*distance/velocity, so they come out in ms when velocities are
   * per second.
   */
  protected double layerThickness0, layerThickness1, layerThickness2;
  protected double velocity0, velocity1, velocity2, velocity3;

  /** Defaults **/
  public static final int DEFAULT_SHOT_COUNT=1000;
  /**
   * With these defaults buildGeometry builds 89 points by 12 shot lines and 126 points by 16
   * receiver lines; see the trace at the extents step.
   */
  public static final int DEFAULT_RECEIVER_COUNT=2000;
  public static final int DEFAULT_SHOT_FOLD=500;

  public static final double DEFAULT_SHOT_SPACING=100;
  public static final double DEFAULT_SHOT_LINE_SPACING=800;
  public static final double DEFAULT_RECEIVER_SPACING=100;
  public static final double DEFAULT_RECEIVER_LINE_SPACING=800;
  public static final double DEFAULT_RECEIVER_SPAN=2000;

  public static final double DEFAULT_MIDPOINT_X=100000;
  public static final double DEFAULT_MIDPOINT_Y=100000;

  public static final double DEFAULT_H0=300;
  public static final double DEFAULT_H1=300;
  public static final double DEFAULT_H2=300;

  /**
   * Also the fallback for V0 in loadVelocityModel, so changing it changes that velocity default
   * too.
   */
  public static final double DEFAULT_TIME=3000;

  public static final double DEFAULT_V1=5000;
  public static final double DEFAULT_V2=7000;
  public static final double DEFAULT_V3=9000;


  /** Fill trace headers for ensemble with all traces (receivers) for a shot
   *  Also fill trace wavelet and header for first-break picks
   *
   * @param traces trace ensemble to fill
   * @param shot ID of shot to create traces for
   * @param fullWavelet if true, traces are filled with a synthetic wavelet
   */
  public void fillTraceHeaders(TraceEnsemble traces, int shot, boolean fullWavelet) {
    // Adds header entries to the ensemble, copies shot and receiver attributes into one trace per
    // receiver returned by findReceivers, and then derives offset through TraceOps. It then
    // computes four arrival times per trace, and either synthesises a full wavelet or stores a
    // single zero sample. Any exception, including one caused by findReceivers returning null, is
    // reported and swallowed, so the ensemble may be left partly filled.
    try {
      // column indices for trace header set up
      int pointNumberCol=traces.getHeaders().addEntry("Shot", "PointNumber", DataType.Int);
      int lineNumberCol=traces.getHeaders().addEntry("Shot", "LineNumber", DataType.Int);
      int pointIndexCol=traces.getHeaders().addEntry("Shot", "PointIndex", DataType.Int);
      int eastingCol=traces.getHeaders().addEntry("Shot", "Easting", DataType.Double);
      int northingCol=traces.getHeaders().addEntry("Shot", "Northing", DataType.Double);
      int elevationCol=traces.getHeaders().addEntry("Shot", "Elevation", DataType.Double);
      int ffidCol=traces.getHeaders().addEntry("Shot","FFID", DataType.Int);
      int killedCol=traces.getHeaders().addEntry("Shot","Killed", DataType.Bool);

      int recvPointNumberCol=traces.getHeaders().addEntry("Receiver", "PointNumber", DataType.Int);
      int recvLineNumberCol=traces.getHeaders().addEntry("Receiver", "LineNumber", DataType.Int);
      int recvPointIndexCol=traces.getHeaders().addEntry("Receiver", "PointIndex", DataType.Int);
      int recvEastingCol=traces.getHeaders().addEntry("Receiver", "Easting", DataType.Double);
      int recvNorthingCol=traces.getHeaders().addEntry("Receiver", "Northing", DataType.Double);
      int recvElevationCol=traces.getHeaders().addEntry("Receiver", "Elevation", DataType.Double);
      int recvKilledCol=traces.getHeaders().addEntry("Receiver","Killed", DataType.Bool);

      int traceCodeCol=traces.getHeaders().addEntry("Trace", "TraceCode", DataType.Int);
      int cdpXCol=traces.getHeaders().addEntry("Trace", "CdpX", DataType.Double);
      int cdpYCol=traces.getHeaders().addEntry("Trace", "CdpY", DataType.Double);
      int inlineCol=traces.getHeaders().addEntry("Trace", "Inline", DataType.Int);
      int crosslineCol=traces.getHeaders().addEntry("Trace", "Crossline", DataType.Int);
      // FBP_User receives the earliest of the four arrival times, truncated to an int.
      int fbpUserCol=traces.getHeaders().addEntry("Trace", "FBP_User", DataType.Int);

      // look for source to get general info
      int shotRow=shotIndex.get(shot);
      // shot is an ID, not a row; shotIndex turns it into the row built by buildGeometry, and
      // these column names must match the ones created there.
      int shotPointNumberIdx=shotTable.getColumnIndex("PointNumber");
      int shotLineNumberIdx=shotTable.getColumnIndex("LineNumber");
      int shotPointIndexIdx=shotTable.getColumnIndex("PointIndex");
      int shotEastingIdx=shotTable.getColumnIndex("Easting");
      int shotNorthingIdx=shotTable.getColumnIndex("Northing");
      int shotFfidIdx=shotTable.getColumnIndex("FFID");
      int shotKilledIdx=shotTable.getColumnIndex("Killed");

      int recvPointNumberIdx=receiverTable.getColumnIndex("PointNumber");
      int recvLineNumberIdx=receiverTable.getColumnIndex("LineNumber");
      int recvPointIndexIdx=receiverTable.getColumnIndex("PointIndex");
      int recvEastingIdx=receiverTable.getColumnIndex("Easting");
      int recvNorthingIdx=receiverTable.getColumnIndex("Northing");
      int recvKilledIdx=receiverTable.getColumnIndex("Killed");

      int shotPointNumber=shotTable.getInt(shotRow, shotPointNumberIdx);
      int shotLineNumber=shotTable.getInt(shotRow, shotLineNumberIdx);
      int shotPointIndex=shotTable.getInt(shotRow, shotPointIndexIdx);
      double shotEasting=shotTable.getDouble(shotRow, shotEastingIdx);
      double shotNorthing=shotTable.getDouble(shotRow, shotNorthingIdx);
      int shotFfid=shotTable.getInt(shotRow, shotFfidIdx);
      boolean shotKilled=shotTable.getBool(shotRow, shotKilledIdx);

      // for each of the receivers in the ensemble
      for (int receiverId : findReceivers(shot)) {
        // make empty trace and add to ensemble
        EnsembleTrace trace=traces.acquireTrace();

        // Receiver IDs from findReceivers are mapped back to receiver table rows through the
        // lookup built after the receiver rows were added.
        int receiverRow=receiverIndex.get(receiverId);

        int recvPointNumber=receiverTable.getInt(receiverRow, recvPointNumberIdx);
        int recvLineNumber=receiverTable.getInt(receiverRow, recvLineNumberIdx);
        int recvPointIndex=receiverTable.getInt(receiverRow, recvPointIndexIdx);
        double recvEasting=receiverTable.getDouble(receiverRow, recvEastingIdx);
        double recvNorthing=receiverTable.getDouble(receiverRow, recvNorthingIdx);
        boolean recvKilled=receiverTable.getBool(receiverRow, recvKilledIdx);

        // fill trace header values
        trace.getHeader().setInt(traceCodeCol,1);

        trace.getHeader().setInt(pointNumberCol, shotPointNumber);
        trace.getHeader().setInt(lineNumberCol, shotLineNumber);
        trace.getHeader().setInt(pointIndexCol, shotPointIndex);
        trace.getHeader().setDouble(eastingCol, shotEasting);
        trace.getHeader().setDouble(northingCol, shotNorthing);
        // Elevations are written as a fixed 100.0, the same constant buildGeometry stores, rather
        // than being read from the tables.
        trace.getHeader().setDouble(elevationCol, 100.0);
        trace.getHeader().setInt(ffidCol, shotFfid);
        trace.getHeader().setBoolean(killedCol, shotKilled);

        trace.getHeader().setInt(recvPointNumberCol, recvPointNumber);
        trace.getHeader().setInt(recvLineNumberCol, recvLineNumber);
        trace.getHeader().setInt(recvPointIndexCol, recvPointIndex);
        trace.getHeader().setDouble(recvEastingCol, recvEasting);
        trace.getHeader().setDouble(recvNorthingCol, recvNorthing);
        trace.getHeader().setDouble(recvElevationCol, 100.0);
        trace.getHeader().setBoolean(recvKilledCol, recvKilled);

        // compute CDP location and inline/crossline
        double cdpX=(shotEasting+recvEasting)/2.0;
        // The CDP is the arithmetic midpoint of shot and receiver, for example shot easting 96400
        // with receiver easting 94150 gives 95275.
        double cdpY=(shotNorthing+recvNorthing)/2.0;

        // Bins are 100 units wide, and the int cast truncates, so cdpX 95275 gives inline 952;
        // both numbers depend on the absolute coordinates, not on the grid origins.
        int inlineNumber=(int) (cdpX/100.0);
        int crosslineNumber=(int) (cdpY/100.0);

        trace.getHeader().setDouble(cdpXCol, cdpX);
        trace.getHeader().setDouble(cdpYCol, cdpY);
        trace.getHeader().setInt(inlineCol, inlineNumber);
        trace.getHeader().setInt(crosslineCol, crosslineNumber);
      }

      // compute offset, azimuth and cdp values
      TraceOps.computeOffsetAzimuthCdp(traces);

      // The Offset entry is created by computeOffsetAzimuthCdp, so this lookup only works after
      // that call.
      int offsetCol=traces.getHeaders().indexOf("Trace", "Offset");

      if (fullWavelet) {
        double sampleInterval=4; // in ms
        // Rounded to the nearest sample count, for example 3000 ms at 4 ms gives 750 samples.
        int sampleCount=(int) (0.5+recordTime/sampleInterval);

        // One array is passed to every trace's setSamples; Arrays.fill resets it at the start of
        // each trace before the four events are added.
        float[] wavelet=new float[sampleCount];

        for (int traceIndex=0; traceIndex<traces.getUsedTraceCount(); traceIndex++) {
          EnsembleTrace trace=traces.getTrace(traceIndex);

          double offset=trace.getHeader().getDouble(offsetCol);

          //<editor-fold defaultstate="collapsed" desc="Direct Arrival">
          // zero the wavelet values
          Arrays.fill(wavelet, 0.0f);

          // compute direct wave arrival time
          double time0=1000.0*offset/velocity0;

          // add amplitude to wavelet for direct wave
          for (int sampleIndex=0; sampleIndex<wavelet.length; sampleIndex++) {
            // amp is the absolute gap in seconds between the arrival and the sample time, for
            // example an arrival at 50 ms and sample 10 at 40 ms give 0.010.
            float amp=(float) Math.abs(0.001*(time0-sampleIndex*sampleInterval));
            // Damped cosine, symmetric about the arrival with a peak of 100 at amp 0; at amp 0.010
            // this is 100*cos(1.43)*exp(-0.833), about 6.2.
            float scaledAmp=100.0f*(float) (Math.cos(amp/0.007f)*Math.exp(0-amp/0.012f));
            // Events are added rather than assigned, so overlapping arrivals superpose in the same
            // sample.
            wavelet[sampleIndex]+=scaledAmp;
          }
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 1">
          // compute first layer reflection arrival time
          double dist=1000.0*layerThickness0*Math.sqrt(velocity1*velocity1-velocity0*velocity0)/(velocity1*velocity0);
          // dist is the head-wave intercept half-time h0*sqrt(V1²-V0²)/(V1*V0) in ms, so time1 is
          // the refracted arrival along the top of layer 1. For example, h0=300, V0=3000 and
          // V1=5000 give dist 80 and time1=160+x/5, which overtakes the direct wave 1000x/3000
          // beyond x=1200. The square roots need each deeper velocity to be at least the shallower
          // one; otherwise they yield NaN, Math.min propagates it and the int cast stores 0.
          double time1=2.0*dist+1000.0*offset/velocity1;

          // add amplitude to wavelet for layer1 reflection
          for (int sampleIndex=0; sampleIndex<wavelet.length; sampleIndex++) {
            float amp=(float) Math.abs(0.001*(time1-sampleIndex*sampleInterval));
            float scaledAmp=100.0f*(float) (Math.cos(amp/0.007f)*Math.exp(0-amp/0.012f));
            wavelet[sampleIndex]+=scaledAmp;
          }
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 2">
          // compute second layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity2*velocity2-velocity0*velocity0)/(velocity2*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
          // The intercept term sums a contribution from each layer above the refractor; with
          // h=300, V0=3000, V1=5000 and V2=7000 it is about 90.4+42.0, giving time2 of about
          // 264.7+x/7.
          double time2=2.0*dist+1000.0*offset/velocity2;

          // add amplitude to wavelet for layer2 reflection
          for (int sampleIndex=0; sampleIndex<wavelet.length; sampleIndex++) {
            float amp=(float) Math.abs(0.001*(time2-sampleIndex*sampleInterval));
            float scaledAmp=100.0f*(float) (Math.cos(amp/0.007f)*Math.exp(0-amp/0.012f));
            wavelet[sampleIndex]+=scaledAmp;
          }
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 3">
          // compute third layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity3*velocity3-velocity0*velocity0)/(velocity3*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1)+
            1000.0*layerThickness2*Math.sqrt(velocity3*velocity3-velocity2*velocity2)/(velocity3*velocity2);
          // Same pattern with three overburden layers, for the half-space velocity velocity3.
          double time3=2.0*dist+1000.0*offset/velocity3;

          // add amplitude to wavelet for layer3 reflection
          for (int sampleIndex=0; sampleIndex<wavelet.length; sampleIndex++) {
            float amp=(float) Math.abs(0.001*(time3-sampleIndex*sampleInterval));
            float scaledAmp=100.0f*(float) (Math.cos(amp/0.007f)*Math.exp(0-amp/0.012f));
            wavelet[sampleIndex]+=scaledAmp;
          }
          //</editor-fold>

          // compute first break time
          double fbp=Math.min(Math.min(time0, time1), Math.min(time2, time3));

          // store first break time in trace header
          trace.getHeader().setInt(fbpUserCol, (int) fbp);

          // The sample interval and zero start time must match the 4 ms spacing used to place the
          // events in the wavelet.
          trace.getTraceData().setSamples(wavelet, sampleCount);
          trace.getTraceData().setSampleInterval((float) sampleInterval);
          trace.getTraceData().setStartTime(0.0f);
        }
      } else {
        // Without a full wavelet, the same four times are computed only to set FBP_User, and each
        // trace gets one zero sample at 4 ms.
        for (int traceIdx=0; traceIdx<traces.getUsedTraceCount(); traceIdx++) {
          EnsembleTrace trace=traces.getTrace(traceIdx);

          // A fresh one-element array is used per trace, so no trace shares its sample buffer with
          // another.
          float[] wavelet=new float[1];

          double offset=trace.getHeader().getDouble(offsetCol);

          //<editor-fold defaultstate="collapsed" desc="Direct Arrival">
          // compute direct wave arrival time
          double time0=1000.0*offset/velocity0;
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 1">
          // compute first layer reflection arrival time
          double dist=1000.0*layerThickness0*Math.sqrt(velocity1*velocity1-velocity0*velocity0)/(velocity1*velocity0);
          double time1=2.0*dist+1000.0*offset/velocity1;
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 2">
          // compute second layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity2*velocity2-velocity0*velocity0)/(velocity2*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
          double time2=2.0*dist+1000.0*offset/velocity2;
          //</editor-fold>

          //<editor-fold defaultstate="collapsed" desc="Layer 3">
          // compute third layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity3*velocity3-velocity0*velocity0)/(velocity3*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1)+
            1000.0*layerThickness2*Math.sqrt(velocity3*velocity3-velocity2*velocity2)/(velocity3*velocity2);
          double time3=2.0*dist+1000.0*offset/velocity3;
          //</editor-fold>

          // compute first break time
          double fbp=Math.min(Math.min(time0, time1), Math.min(time2, time3));

          // store first break time in trace header
          trace.getHeader().setInt(fbpUserCol, (int) fbp);

          trace.getTraceData().setSamples(wavelet, 1);
          trace.getTraceData().setSampleInterval(4.0f);
          trace.getTraceData().setStartTime(0.0f);
        }
      }
    } catch (Exception e1) {
      // Failures are logged, not propagated; callers cannot tell whether every trace was filled.
      ExceptionLog.report(e1);
    }
  }

  /** Generate survey geometry
   *
   * @param params survey parameters
   */
  public void buildGeometry(ParameterTree params) {
    // Reads counts, spacings, midpoint and record time from params with defaults. It adds columns
    // to both tables, sizes each grid roughly square in index space, and centres the grids on the
    // midpoint. It then appends one row per shot and per receiver and builds the ID lookups.
    // Calling it twice adds columns and rows to the same tables again.
    try {
      shotCount=params.getIntOrDefault("ShotCount", DEFAULT_SHOT_COUNT);
      receiverCount=params.getIntOrDefault("ReceiverCount", DEFAULT_RECEIVER_COUNT);
      shotFold=params.getIntOrDefault("ShotFold", DEFAULT_SHOT_FOLD);

      shotSpacing=params.getDoubleOrDefault("ShotSpacing", DEFAULT_SHOT_SPACING);
      shotLineSpacing=params.getDoubleOrDefault("ShotLineSpacing", DEFAULT_SHOT_LINE_SPACING);

      receiverSpacing=params.getDoubleOrDefault("ReceiverSpacing", DEFAULT_RECEIVER_SPACING);
      receiverLineSpacing=params.getDoubleOrDefault("ReceiverLineSpacing", DEFAULT_RECEIVER_LINE_SPACING);

      midpointX=params.getDoubleOrDefault("MidpointX", DEFAULT_MIDPOINT_X);
      midpointY=params.getDoubleOrDefault("MidpointY", DEFAULT_MIDPOINT_Y);

      // Stored only; no method here reads totalTraces afterwards.
      totalTraces=shotCount*shotFold;

      recordTime=params.getDoubleOrDefault("Time", DEFAULT_TIME);

      //<editor-fold defaultstate="collapsed" desc="Build Tables">
      shotTable.setName("Shot");
      receiverTable.setName("Receiver");

      // source SI rectangular coords not created
      int shotIdCol=shotTable.addColumn("ShotID", DataType.Int);
      int shotLineCol=shotTable.addColumn("LineNumber", DataType.Int);
      int shotPointCol=shotTable.addColumn("PointNumber", DataType.Int);
      int shotPointIndexCol=shotTable.addColumn("PointIndex", DataType.Int);
      int shotEastingCol=shotTable.addColumn("Easting", DataType.Double);
      int shotNorthingCol=shotTable.addColumn("Northing", DataType.Double);
      int shotElevationCol=shotTable.addColumn("Elevation", DataType.Double);
      int shotFfidCol=shotTable.addColumn("FFID", DataType.Int);
      int shotKilledCol=shotTable.addColumn("Killed", DataType.Bool);

      // receiver SI rectangular coords not created
      int recvIdCol=receiverTable.addColumn("ReceiverID", DataType.Int);
      int recvLineCol=receiverTable.addColumn("LineNumber", DataType.Int);
      int recvPointCol=receiverTable.addColumn("PointNumber", DataType.Int);
      int recvPointIndexCol=receiverTable.addColumn("PointIndex", DataType.Int);
      int recvEastingCol=receiverTable.addColumn("Easting", DataType.Double);
      int recvNorthingCol=receiverTable.addColumn("Northing", DataType.Double);
      int recvElevationCol=receiverTable.addColumn("Elevation", DataType.Double);
      int recvKilledCol=receiverTable.addColumn("Killed", DataType.Bool);
      //</editor-fold>

      //<editor-fold defaultstate="collapsed" desc="Compute Extents">
      double shotArea=shotCount*(shotLineSpacing/shotSpacing);
      double shotSide=(double) Math.sqrt(shotArea);
      shotColumns=(int) Math.sqrt(shotArea);

      double receiverArea=receiverCount*(receiverLineSpacing/receiverSpacing);
      double receiverSide=(double) Math.sqrt(receiverArea);
      receiverColumns=(int) Math.sqrt(receiverArea);

      shotLines=(int) Math.ceil(shotCount/shotSide);
      receiverLines=(int) Math.ceil(receiverCount/receiverSide);

      shotLinesSpan=(shotLines-1)*shotLineSpacing;
      shotPointsSpan=(shotColumns-1)*shotSpacing;
      receiverPointsSpan=(receiverColumns-1)*receiverSpacing;
      receiverLinesSpan=(receiverLines-1)*receiverLineSpacing;

      // adjust midpoint to make sure geometry fits
      double maxLineSpan=Math.max(shotLinesSpan, receiverPointsSpan);
      double maxPointSpan=Math.max(shotPointsSpan, receiverLinesSpan);

      // The midpoint moves only when half the extent would reach or pass it; after the shift the
      // smallest origin equals the original midpoint, so coordinates stay non-negative when the
      // given midpoint is non-negative.
      if (maxLineSpan/2.0>=midpointX) {
        midpointX+=maxLineSpan/2.0;
      }
      if (maxPointSpan/2.0>=midpointY) {
        midpointY+=maxPointSpan/2.0;
      }

      // compute orgins for geometry
      shotOriginX=midpointX-shotLinesSpan/2.0;
      shotOriginY=midpointY-shotPointsSpan/2.0;

      receiverOriginX=midpointX-receiverPointsSpan/2.0;
      receiverOriginY=midpointY-receiverLinesSpan/2.0;
      //</editor-fold>

      //<editor-fold defaultstate="collapsed" desc="BuildShots">
      for (int shot=0; shot<shotCount; shot++) {
        int shotId=shot+1000;
        int lineIdx=shot/shotColumns;
        int pointIdx=shot%shotColumns;
        int lineNumber=100+lineIdx;
        int pointNumber=100+pointIdx;
        double easting=lineIdx*shotLineSpacing+shotOriginX;
        double northing=pointIdx*shotSpacing+shotOriginY;
        double elevation=100;

        int ffid=shot+1;

        int row=shotTable.addRow();
        shotTable.setInt(row, shotIdCol, shotId);
        shotTable.setInt(row, shotLineCol, lineNumber);
        shotTable.setInt(row, shotPointCol, pointNumber);
        shotTable.setInt(row, shotPointIndexCol, 1);
        shotTable.setDouble(row, shotEastingCol, easting);
        shotTable.setDouble(row, shotNorthingCol, northing);
        shotTable.setDouble(row, shotElevationCol, elevation);
        shotTable.setInt(row, shotFfidCol, ffid);
        shotTable.setBool(row, shotKilledCol, false);
      }

      // The lookup is taken after all shot rows exist; it is what turns the IDs used elsewhere
      // into rows.
      shotIndex=shotTable.getSnapshot();
      //</editor-fold>

      //<editor-fold defaultstate="collapsed" desc="BuildReceivers">
      for (int receiver=0; receiver<receiverCount; receiver++) {
        // findReceivers builds IDs as 1000 plus a row-major grid number, so this offset and the
        // row order must stay in step with it.
        int receiverId=receiver+1000;
        int lineIdx=receiver/receiverColumns;
        int pointIdx=receiver%receiverColumns;

        int lineNumber=100+lineIdx;
        int pointNumber=100+pointIdx;

        double easting=pointIdx*receiverSpacing+receiverOriginX;
        double northing=lineIdx*receiverLineSpacing+receiverOriginY;
        double elevation=100;

        int row=receiverTable.addRow();
        receiverTable.setInt(row, recvIdCol, receiverId);
        receiverTable.setInt(row, recvLineCol, lineNumber);
        receiverTable.setInt(row, recvPointCol, pointNumber);
        receiverTable.setInt(row, recvPointIndexCol, 1);
        receiverTable.setDouble(row, recvEastingCol, easting);
        receiverTable.setDouble(row, recvNorthingCol, northing);
        receiverTable.setDouble(row, recvElevationCol, elevation);
        receiverTable.setBool(row, recvKilledCol, false);
      }

      receiverIndex=receiverTable.getSnapshot();
      //</editor-fold>
    } catch (Exception e1) {
      // Failures are only logged; a partly built geometry remains in the fields.
      ExceptionLog.report(e1);
    }
  }

  /** Find inline and crossline receiver groups building rectangular aperture
   *  around shot point
   *
   * @param shot ID of shot
   * @return IDs of selected receivers, or null on error
   */
  public int[] findReceivers(int shot) {
    // Centres a rectangular window of receiver grid positions on the shot's nearest receiver line
    // and point. It shifts or clamps the window at the grid edges, then walks it row-major to
    // collect shotFold receiver IDs. Positions falling past the last receiver are replaced by
    // extra receivers chosen next to the window. On an exception it reports and returns null.
    try {
      // compute size of aperture
      windowPoints=(int) Math.sqrt(shotFold*(receiverLineSpacing/receiverSpacing));
      windowLines=(int) Math.sqrt(shotFold*(receiverSpacing/receiverLineSpacing));

      // array to store selected receivers
      int[] receivers=new int[Math.min(shotFold, receiverCount)];

      // look for source to get general info
      int shotRow=shotIndex.get(shot);
      int shotEastingIdx=shotTable.getColumnIndex("Easting");
      int shotNorthingIdx=shotTable.getColumnIndex("Northing");

      double shotEasting=shotTable.getDouble(shotRow, shotEastingIdx);
      double shotNorthing=shotTable.getDouble(shotRow, shotNorthingIdx);

      // The shot's position in receiver-grid indices, truncated: for shot 1095 at (96400, 96200)
      // this gives line (96200-94000)/800 = 2 and point (96400-93750)/100 = 26.
      int inline=(int) ((shotNorthing-receiverOriginY)/receiverLineSpacing);
      int crossline=(int) ((shotEasting-receiverOriginX)/receiverSpacing);

      int lineStart=inline-windowLines/2;
      int lineEnd=inline+windowLines/2;

      int pointStart=crossline-windowPoints/2;
      int pointEnd=crossline+windowPoints/2;

      // handle off slab case
      if (lineEnd>=receiverLines) {
        lineStart=receiverLines-windowLines-1;
        int lastLine=receiverLines-1;
      }

      if (pointEnd>=receiverColumns) {
        pointStart=receiverColumns-windowPoints-1;
        int lastPoint=receiverColumns-1;
      }

      if (lineStart<0) lineStart=0;
      if (pointStart<0) pointStart=0;

      // This writes the shared field, so every later call and fillTraceHeaders work with the
      // reduced fold, and the window becomes the whole receiver grid.
      if (shotFold>receiverCount){
        // limit fold to all available receivers
        shotFold=receiverCount;
        windowPoints=receiverColumns;
        windowLines=receiverLines;
        pointStart=0;
        lineStart=0;
      }

      // fill array with indices of selected receivers
      int alternate=0;
      // Index walks the window row by row; lineIdx can exceed windowLines when
      // windowPoints*windowLines is below the fold.
      for (int index=0; index<shotFold; index++) {
        int lineIdx=index/windowPoints;
        int pointIdx=index%windowPoints;

        // A receiver table row number, assuming each line holds exactly receiverColumns receivers
        // as built by buildGeometry.
        int receiverNumber=(lineStart+lineIdx)*receiverColumns+pointStart+pointIdx;

        // The throw is caught below, so the method reports it and returns null.
        if (receiverNumber<0) throw new Exception("Receiver number negative!  "+receiverNumber);

        // if source was on edge
        if (receiverNumber>=receiverCount) {
          int edgeStart=0;

          // Preferred substitute: consecutive points on the line just before lineStart, starting
          // at pointStart.
          if (lineStart>0) { // add another line above
            receivers[index]=1000+(lineStart-1)*receiverColumns+pointStart+alternate;
            alternate+=1;
          } else if (pointStart>0) { // add another column to left
            // Next choice: the column just left of pointStart on successive lines, switching to
            // the column after pointEnd once past the last line.
            if (lineStart+alternate<receiverLines) receivers[index]=1000+(lineStart+alternate)*receiverColumns+pointStart-1;
            else receivers[index]=1000+(lineStart+alternate-receiverLines)*receiverColumns+pointEnd+1;
            alternate+=1;
          } else { // append to end of line
            // Otherwise the column just after pointEnd on successive lines from lineStart.
            receivers[index]=1000+(lineStart+alternate)*receiverColumns+pointEnd+1;
            alternate+=1;
          }
        } else {
          // Regular case: the ID is the row number plus the 1000 offset used when the receivers
          // were built.
          receivers[index]=1000+receiverNumber;
        }
      }

      return receivers;
    } catch (Exception e1) {
      ExceptionLog.report(e1);
    }

    // Reached only after a reported exception; callers that loop over the result with for-each
    // will throw NullPointerException.
    return null;
  }

  /** Create picks for all shot records
   *
   * @param buffer buffer to fill with pick data
   * @param channel file channel
   * @throws Exception
   */
  public void writePicks(ByteBuffer buffer, FileChannel channel) throws Exception {
    // For every shot row in table order, fetches its receivers, computes the same four arrival
    // times from the straight-line shot-receiver distance, and writes one record per positive
    // pick. Each record is shot ID, receiver ID and pick time as a float, 12 bytes in the buffer's
    // byte order. Every record is written to the channel at once, so the buffer only needs room
    // for one. Unlike the other methods, exceptions reach the caller.
    try {
      long pickCountLarge=0;
      long picksInBlock=0;
      long totalWritten=0;

      // for each shot
      for (int shot=0; shot<shotTable.getRowCount(); shot++) {
        // get table info

        int shotIdCol=shotTable.getColumnIndex("ShotID");

        int eastingCol=shotTable.getColumnIndex("Easting");
        int northingCol=shotTable.getColumnIndex("Northing");

        int recvEastingCol=receiverTable.getColumnIndex("Easting");
        int recvNorthingCol=receiverTable.getColumnIndex("Northing");

        // get shot local values
        int shotId=shotTable.getInt(shot, shotIdCol);

        double shotEasting=shotTable.getDouble(shot, eastingCol);
        double shotNorthing=shotTable.getDouble(shot, northingCol);

        // for each of the receivers in the ensemble
        for (int receiverId : findReceivers(shotId)) {

          // get receiver local values
          int receiverRow=receiverIndex.get(receiverId);

          // Column indices come from the loop above; the coordinates match the ones
          // fillTraceHeaders copies into headers.
          double recvEasting=receiverTable.getDouble(receiverRow, recvEastingCol);
          double recvNorthing=receiverTable.getDouble(receiverRow, recvNorthingCol);

          // compute distance between receiver and source
          double distance=Math.sqrt((shotEasting-recvEasting)*(shotEasting-recvEasting)+(shotNorthing-recvNorthing)*(shotNorthing-recvNorthing));

          // compute direct wave arrival time
          double time0=1000.0*distance/velocity0;

          // compute first layer reflection arrival time
          double dist=1000.0*layerThickness0*Math.sqrt(velocity1*velocity1-velocity0*velocity0)/(velocity1*velocity0);
          // Same head-wave intercept formulas as in fillTraceHeaders, so picks written here equal
          // the FBP_User values apart from float versus int truncation.
          double time1=2.0*dist+1000.0*distance/velocity1;

          // compute second layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity2*velocity2-velocity0*velocity0)/(velocity2*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
          double time2=2.0*dist+1000.0*distance/velocity2;

          // compute third layer reflection arrival time
          dist=1000.0*layerThickness0*Math.sqrt(velocity3*velocity3-velocity0*velocity0)/(velocity3*velocity0)+
            1000.0*layerThickness1*Math.sqrt(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1)+
            1000.0*layerThickness2*Math.sqrt(velocity3*velocity3-velocity2*velocity2)/(velocity3*velocity2);
          double time3=2.0*dist+1000.0*distance/velocity3;

          // compute first break time
          double fbp=Math.min(Math.min(time0, time1), Math.min(time2, time3));

          // store first break time in pick table
          if (fbp>0) {
            // put shot and receiver id into buffer
            buffer.putInt(shotId);
            // The condition above skips zero picks (a receiver at the shot location gives time0 =
            // 0) and NaN picks, since NaN > 0 is false.
            buffer.putInt(receiverId);

            // put pick value into buffer
            buffer.putFloat((float) fbp);

            // Counts picks later than 1200 in the time unit of the arrival formulas, for the
            // summary printed at the end.
            if (fbp>1200) pickCountLarge++;

            // Progress counter: the first message comes when picksInBlock reaches 5,000,001, and
            // it then drops back to 1, so later messages come every 5,000,000 picks.
            picksInBlock++;
            if (picksInBlock>5000000) {
              totalWritten+=5000000;
              System.out.println("Writing picks: "+totalWritten);
              picksInBlock-=5000000;
            }

            // flip makes the 12 bytes just put readable for the write, and clear resets the buffer
            // for the next record.
            buffer.flip();
            channel.write(buffer);
            buffer.clear();

          }
        }
      }

      // Printed once after all shots; the count covers the whole run.
      System.out.println("Number of picks > 1200s: "+pickCountLarge);
    } catch (Exception e1) {
      // Catching and rethrowing leaves exceptions, including I/O failures from the channel, to the
      // caller.
      throw e1;
    }
  }

  /** Load params that define layers and velocities
   *
   * @param params layer thickness and velocity parameters
   */
  public void loadVelocityModel(ParameterTree params) {
    // Reads the three layer thicknesses and four velocities, falling back to the defaults; errors
    // are logged, and fields not yet read keep their earlier values.
    try {
      layerThickness0=params.getDoubleOrDefault("H0", DEFAULT_H0);
      layerThickness1=params.getDoubleOrDefault("H1", DEFAULT_H1);
      layerThickness2=params.getDoubleOrDefault("H2", DEFAULT_H2);

      // V0 falls back to DEFAULT_TIME, 3000, so changing the record-length default also changes
      // this velocity default.
      velocity0=params.getDoubleOrDefault("V0", DEFAULT_TIME);
      velocity1=params.getDoubleOrDefault("V1", DEFAULT_V1);
      velocity2=params.getDoubleOrDefault("V2", DEFAULT_V2);
      velocity3=params.getDoubleOrDefault("V3", DEFAULT_V3);
    } catch (Exception e1) {
      ExceptionLog.report(e1);
    }
  }

  public int getShotCount() {
    return shotCount;
  }

  /**
   * Returns the live table fields, so changes made through them also change what the lookups and
   * methods here read.
   */
  public DataTable getShotTable() {
    return shotTable;
  }

  public DataTable getReceiverTable() {
    return receiverTable;
  }
}
