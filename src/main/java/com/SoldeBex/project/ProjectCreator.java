/*
 * Builds a new refraction project on disk from incoming seismic trace ensembles. The constructor
 * checks the project home, the name and the required headers, then creates the project directory
 * and tables; if any check fails it returns early and leaves valid false. Callers then pass each
 * ensemble to mergeEnsemble, which fills headers, records shot and receiver conflicts, and appends
 * traces to the trace table. When compression is on, it also appends byte-scaled traces to the
 * compressed file. finish() writes the tables, grid, description and conflicts, and can do so only
 * once.
 */
package com.SoldeBex.project;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table;
import com.SoldeBex.Data.Waveform;
import com.SoldeBex.Data.file.api.HugeTraceTable;
import com.SoldeBex.Data.file.api.TraceData;
import com.SoldeBex.Data.trace.SplineInterpolator;
import com.SoldeBex.Data.trace.TraceStore;
import com.SoldeBex.conflict.TableParser;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.TraceOps;
import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ChangeLog;
import com.SoldeBex.log.ProjectKeys;
import com.SoldeBex.math.GridDefinition;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.StringUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator
{

 public boolean isValid(){ return this.valid; }

 /**
  * Set true only at the end of a successful constructor. finish() and appendData clear it, and
  * mergeEnsemble does nothing while it is false.
  */
 public boolean valid = false;

 public ArrayList<String> getMessages(){ return this.messages; }

 /**
  * Collects user-facing reasons why construction, merging or saving failed; callers read them
  * through getMessages.
  */
 public ArrayList<String> messages = new ArrayList<String>();
 protected String canonHome;
 protected String projectName;
 /**
  * Project name with ".xtref" appended; this is the directory name actually created for the
  * project.
  */
 protected String tempFileName;
 protected String origin;
 public DataTable getShotTable(){ return this.shotTable; }
 public TableParser getShotConflicts(){ return this.shotConflicts; }
 public DataTable getReceiverTable(){ return this.receiverTable; }
 public TableParser getReceiverConflicts(){ return this.receiverConflicts; }


 protected boolean compressed;
 protected float dataRate;
 protected SplineInterpolator traceFilter;
 /**
  * Holds one trace after spline evaluation; its length is bandCount, which is always traceBlock
  * times blockCount, so the block loops in appendData stay in range.
  */
 protected float[] compBuffer;

 /**
  * Keeps only receivers on every n-th grid row and column; marineDecimation runs only when this is
  * at least 2.
  */
 protected int decimation;
 protected Logger logger;
 protected GridDefinition gridDefinition;
 protected String units;
 protected String dimension;
 protected String projectPath;
 protected TraceOps gainProcessor;
 protected boolean gainEnabled;
 protected float agcWindowHigh;
 protected float agcWindowLow;
 protected DataTable shotTable;
 protected TableParser shotConflicts;
 protected DataTable receiverTable;
 protected TableParser receiverConflicts;
 protected DataTable fileList;
 protected int fileIdIndex;
 protected int nameIndex;
 protected int directoryIndex;
 protected HugeTraceTable traceTable;
 protected String traceTablePath;
 /**
  * Number of traces added to the trace table so far; IndexInFile and TraceIndex numbering start
  * from its value before each ensemble.
  */
 protected long traceCount;
 protected int maxSamples;


 protected long maxTraceIndex;
 protected TraceStore sparseCmp;
 protected int sampleCount;
 protected int bandCount;
 protected float maxAmplitude;
 protected float sampleInterval;
 /**
  * Samples per compression block; every block stores one float scale and this many bytes.
  */
 protected int traceBlock;
 protected int blockCount;
 protected int blockStride;
 /**
  * Bytes written per trace in the compressed file: a leading 4-byte float, then blockCount blocks
  * of blockStride bytes.
  */
 protected int bytesPerBlock;
 protected String dataFilePath;
 protected String compFilePath;
 /**
  * Traces written to the compressed file; appendData requires it to equal traceCount before each
  * ensemble.
  */
 protected long appendedTraces;
 protected float[] traceBuffer;

 /**
  * ProjectCreator c'tor.
  *
  * @param logger
  * @param canonHome
  * @param projectName
  * @param origin
  * @param compressed
  * @param dataRate
  * @param maxSamples
  * @param maxAmplitude
  * @param headers
  * @param useMeters
  * @param is3D
  * @param useOffset
  * @param maxSampleInterval
  * @throws Exception
  */
 public ProjectCreator( Logger logger, String canonHome, String projectName, String origin,
                        boolean compressed, float dataRate, int maxSamples, float maxAmplitude,
                        HeaderDictionary headers, boolean useMeters,
                        boolean is3D, boolean useOffset, float maxSampleInterval ) throws Exception
 {
  // Defaults first, so fields have defined values even when validation below returns early.
  this.compressed = false;
  this.dataRate = 2000;
  this.traceFilter = new SplineInterpolator();
  this.decimation = 1;

  this.gridDefinition = new GridDefinition();
  this.units = "Meters";
  this.dimension = "2D";
  this.gainProcessor = new TraceOps();
  this.gainEnabled = false;
  this.agcWindowHigh = 100;
  this.agcWindowLow = 10;
  this.shotTable = new Table();
  this.receiverTable = new Table();
  this.fileList = new Table();
  this.traceTablePath = "";
  this.traceCount = 0;
  this.maxSamples = 999;
  this.maxTraceIndex = 999;
  this.traceBlock = 10;
  this.appendedTraces = 0;
  try
  {
   this.sampleInterval = maxSampleInterval;
   // The interval is clamped to at least 2, which keeps dataRate / sampleInterval finite in
   // prepareCompression.
   this.sampleInterval = Math.max( 2, this.sampleInterval );
   this.logger = logger;
   this.valid = false;
   this.canonHome = canonHome;
   this.projectName = projectName;
   this.tempFileName = this.projectName + ".xtref";
   this.origin = StringUtils.stripNonAlphanumeric( origin );

   this.compressed = compressed;
   this.dataRate = dataRate;

   String testPath;
   if( PecosFileUtils.isDirectory( this.canonHome) == false )
   {
    this.messages.add( "The CanonHome path does not exist: " + this.canonHome );
    this.logger.log( Level.INFO, "The CanonHome path does not exist: " + this.canonHome );
    return;
   }
   if( this.projectName.length() < 2 )
   {
    this.messages.add( "The project name is too short: " + this.projectName );
    this.logger.log( Level.INFO, "The project name is too short: " + this.projectName );
    return;
   }

   testPath = "";
   // SEISSPACE projects go under the configured refraction path; all other origins go under a
   // RefractionProjects subdirectory of canonHome.
   if( this.origin.equalsIgnoreCase( "SEISSPACE"))
   {
    testPath = AppSettings.getRefractionPath();
   }
   else
    testPath = PecosFileUtils.ensureSubDirectory( canonHome, "RefractionProjects" );

   this.projectPath = testPath + "/" + this.projectName;
   String testLocalPath = testPath + "/" + this.tempFileName;
   // Both the plain name and the ".xtref" name count as an existing project. This case throws
   // instead of returning, so the caller gets an exception rather than just an invalid object.
   if( PecosFileUtils.isDirectory( this.projectPath ) || PecosFileUtils.isDirectory( testLocalPath ))
   {
    this.messages.add( "A project with this name already exists: " + this.projectName );
    this.logger.log( Level.INFO, "A project with this name already exists: " + this.projectName );

    throw new Exception( "File name already exists" );
   }
   this.logger.log( Level.INFO, "Okay so far, project path =  " + this.projectPath );

   // Each failed check adds its own message through confirmHeader, and the first missing header
   // stops construction with valid still false.
   if( this.confirmHeader( headers, "Shot", "PointNumber" ) == false )
    return;

   else if( this.confirmHeader( headers, "Shot", "Easting" ) == false )
    return;

   else if( this.confirmHeader( headers, "Shot", "Northing" ) == false )
    return;

   else if( this.confirmHeader( headers, "Shot", "Elevation" ) == false )
    return;
   else if( this.confirmHeader( headers, "Receiver", "PointNumber" ) == false )
    return;

   else if( this.confirmHeader( headers, "Receiver", "Easting" ) == false )
    return;

   else if( this.confirmHeader( headers, "Receiver", "Northing" ) == false )
    return;

   else if( this.confirmHeader( headers, "Receiver", "Elevation" ) == false )
    return;

   this.logger.log( Level.INFO, "Required geometry headers found" );

   // Uncompressed projects point into existing files, so the traces must already carry FileID and
   // IndexInFile. Compressed projects get these headers in mergeEnsemble instead.
   if( this.compressed == false )
   {
    if( this.confirmHeader( headers, "Trace", "FileID" ) == false )
     return;

    else if( this.confirmHeader( headers, "Trace", "IndexInFile" ) == false )
     return;

   } /* -- if not compressed -- */

   if( this.compressed )
   {
    // Must run before prepCompFile, because the file header it writes stores blockCount.
    if( this.prepareCompression( maxSamples, maxAmplitude ) == false )
     return;

    this.logger.log( Level.INFO, "Compression options detected" );

   } /* -- if compressed -- */

   // Create the project directory.

   this.projectPath = PecosFileUtils.ensureSubDirectory( testPath, this.tempFileName );

   // Once the directory exists, a later failure deletes it again so no half-built project stays on
   // disk.
   if( this.prepareTables() == false )
   {
    this.logger.log( Level.INFO, "Failed to prepare database tables" );

    PecosFileUtils.deleteDirectory( this.projectPath );
    return;
   }

   if( this.compressed )
   {
    if( this.prepCompFile() == false )
    {
     PecosFileUtils.deleteDirectory( this.projectPath );
     return;
    }
   } /* -- if compressed -- */

   if( useMeters )
    this.units = "Meters";
   else
    this.units = "Feet";
   // The grid cell size is one unit of the chosen length unit on both axes.
   double unitFactor = ProjectKeys.unitFactor( this.units );
   this.gridDefinition.setCellSize( unitFactor, unitFactor );

   if( is3D )
    this.dimension = "3D";
   else
    this.dimension = "2D";
   this.valid = true;
  }
  catch( Exception er )
  {
   logger.log( Level.INFO, "Exception in const: " + er.getMessage() );
   // The exception is rethrown after logging, so the caller sees construction failures such as a
   // duplicate name.
   throw er;
  }
 } /* -- c'tor ProjectCreator() -- */

 /**
  * Needs receiverConflicts, which prepareTables creates; if construction stopped earlier, the
  * resulting exception is only logged. gridSize is also the cell size marineDecimation snaps
  * receivers to.
  */
 public void setDecimation( double gridSize, int decValue )
 {
  try
  {
   this.decimation = decValue;
   this.receiverConflicts.snapToGrid = true;
   this.receiverConflicts.gridSize = gridSize;

  }
  catch( Exception except )
  {
   logger.log( Level.INFO, "Exception in const: " + except.getMessage() );
  }
 } /* -- setDecimation() -- */

 /**
  * Define a cell size for the sparse CMP table.  A non-null
  * sparse CMP table is flushed when the project is finished.
  *
  * @param xCellSize
  * @param yCellSize
  */
 public void initSparseCmp( double xCellSize, double yCellSize )
 {
  // Needs projectPath, so this belongs after a successful constructor. Offsets from 0 to 100000
  // are accepted, and failures are only logged, leaving sparseCmp null so merges skip it.
  try
  {
   String testPath = PecosFileUtils.ensureSubDirectory( this.projectPath, "SparseCMP" );
   this.sparseCmp = new TraceStore( testPath );
   this.sparseCmp.m_maxOffset = 100000;
   this.sparseCmp.m_minOffset = 0;

   this.sparseCmp.configure( xCellSize, yCellSize );
  }
  catch( Exception test )
  {
   this.logger.log( Level.INFO, "Exception in const: " + test.getMessage() );
  }
 } /* -- initSparseCmp() -- */

 /**
  * Report that project creation was aborted.
  */
 public void abort()
 {
  try
  {
   System.out.println( "ProjectCreator: Enter abort()" );
  }
  catch( Exception test )
  {
   this.logger.log( Level.INFO, "Exception in abort: " + test.getMessage() );
  }
 } /* -- abort() -- */

 /**
  * Finish and save the project to disk.
  */
 public void finish()
 {
  try
  {
   logger.log( Level.INFO, "ProjectCreator: Enter done()" );
   System.out.println( "ProjectCreator: Enter done()" );

   // Clearing valid before saving means a second call returns here, and any later mergeEnsemble
   // calls are refused.
   if( this.valid == false )
   {
    System.out.println( "ProjectCreator: m_valid == false" );
    return;
   }
   this.valid = false;

   String projectDriver = "SQLITE";
   if( this.compressed )
   {
   }

   System.out.println( "ProjectCreator:  call finishedAppending" );
   logger.log( Level.INFO, "call m_diskTable.finishedAppending()" );
   if( this.traceTable != null )
   {
    // The trace table must be finished and released before the description is written; it is null
    // when no ensemble was merged.
    this.traceTable.finishedAppending( logger );
   }

   logger.log( Level.INFO, "after m_diskTable.finishedAppending()" );
   this.traceTable = null;
   TraceData disktable = new TraceData( this.traceTablePath );

   logger.log( Level.INFO, "call m_fileTable.saveToPath( m_projectPath )" );
   this.fileList.writeXmlInDir( this.projectPath );

   // Binary copies of the three tables go into an ImportedTables subdirectory, next to the XML
   // file list written just above.
   String importedPath = PecosFileUtils.ensureSubDirectory( projectPath, "ImportedTables" );

   this.shotTable.saveToFile( importedPath + "/Shot.bin" );
   this.receiverTable.saveToFile( importedPath + "/Receiver.bin" );
   this.fileList.saveToFile( importedPath + "/FileList.bin" );

   logger.log( Level.INFO, "after saveBinary()" );

   System.out.println( "ProjectCreator:  create grid" );
   String gridName = this.projectPath + "/GridDefinition3D.xml";
   this.gridDefinition.saveToFile( gridName );

   System.out.println( "ProjectCreator:  create ParameterTree" );
   ParameterTree desc = new ParameterTree();

   Date dayVar = new Date();
   String DateVar = dayVar.toString();

   desc.putString( "DriverName", projectDriver );
   desc.putString( "Units", this.units );
   desc.putString( "Dimension", this.dimension );

   desc.setBoolean( "HasSeismic", true );
   desc.setBoolean( "HasShots", true );
   desc.setBoolean( "HasReceivers", true );

   desc.setBoolean( "HasCompressed", this.compressed );

   // The counts are read after the tables are saved above, so they reflect the saved rows.
   desc.setInt( "ShotCount", this.shotTable.getRowCount() );
   desc.setInt( "ReceiverCount", this.receiverTable.getRowCount() );
   desc.setLong( "TraceCount", this.traceCount );

   desc.putString( "Origin", this.origin );
   desc.putString( "DateCreated", DateVar );
   desc.putString( "VersionCreated", ChangeLog.getInstance().getDescription() );

   String PDpath = this.projectPath + "/ProjectDescription.xml";
   // The description records the driver, units, dimension, counts, origin and creation time; it is
   // written after the data files it describes.
   desc.saveToFile( PDpath );

   System.out.println( "ProjectCreator ParameterTree" );
   desc.printTree(0);

   logger.log( Level.INFO, "after save paramFileName" );

   String confFile = this.projectPath + "/ShotConflicts.xml";
   this.shotConflicts.saveConflicts( confFile );
   confFile = this.projectPath + "/ReceiverConflicts.xml";
   this.receiverConflicts.saveConflicts( confFile );

   if( this.sparseCmp != null )
    this.sparseCmp.flush( true );

   logger.log( Level.INFO, "done() finished" );
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "done exception " + exception.getMessage() );
   // Any failure stops the remaining saves, and the partial save is reported through messages.
   this.messages.add( "The project could not be saved completely: " + exception.getMessage() );
  }
 } /* -- finish() -- */

 /**
  * Snaps each receiver to a grid of receiverConflicts.gridSize and marks traces off the decimation
  * lattice as killed, then removes them. Example with gridSize 25 and decimation 2: an easting of
  * 1012 gives column round(40.48)=40, which is kept and snapped to 1000. An easting of 1030 gives
  * column 41, so that trace is killed. A trace is kept only if both row and column are multiples
  * of decimation.
  */
 protected void marineDecimation( TraceEnsemble seismic )
 {
  try
  {
   int notKilled = 0;
   notKilled = seismic.getUsedTraceCount();

   int receiverEast = seismic.getHeaders().indexOf( "Receiver", "Easting" );
   int receiverNorth = seismic.getHeaders().indexOf( "Receiver", "Northing" );
   // Adds a Trace Killed entry, presumably returning the existing index if the entry is already
   // present, so every trace can be flagged before removeKilled.
   int xKilled = seismic.getHeaders().addEntry( "Trace", "Killed", DataType.Int );

   for( int ii = 0; ii < seismic.getUsedTraceCount(); ii++ )
   {
    EnsembleTrace tr = seismic.getTrace( ii );
    double xval = tr.getHeader().getDouble( receiverEast );

    // Adding 0.5 before floor rounds to the nearest grid line.
    int rowNum = (int)Math.floor( .5 + tr.getHeader().getDouble( receiverNorth ) / this.receiverConflicts.gridSize);
    int colNum = (int)Math.floor( .5 + xval / this.receiverConflicts.gridSize);

    boolean keepThis = true;
    if( rowNum % decimation != 0)
     keepThis = false;

    if( colNum % decimation != 0)
     keepThis = false;

    if( keepThis == false )
    {
     tr.getHeader().setBoolean( xKilled, true );
    }
    else
    {
     tr.getHeader().setBoolean( xKilled, false );
     tr.getHeader().setDouble( receiverEast, colNum * this.receiverConflicts.gridSize );
     tr.getHeader().setDouble( receiverNorth, rowNum * this.receiverConflicts.gridSize );
    }
   } /* -- end for all traces -- */

   seismic.removeKilled();
   notKilled -= seismic.getUsedTraceCount();
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "marineDecimation exception " + exception.getMessage() );
  }

 } /* -- marineDecimation() -- */

 /**
  * Compresses each used trace of the ensemble into one buffer and appends it to the end of the
  * compressed file. Any exception clears valid, which stops all later merges.
  */
 protected void appendData( TraceEnsemble seismic )
 {
  try
  {
   if( seismic.getUsedTraceCount() < 1 )
    return;

   // The count check keeps the compressed file in step with the trace table, because IndexInFile
   // values assume one compressed record per table row. Once the counts differ, the project is
   // marked invalid.
   if( this.appendedTraces != this.traceCount )
   {
    this.valid = false;
    return;
   }

   int requiredLength = seismic.getUsedTraceCount();
   requiredLength *= this.bytesPerBlock;

   ByteBuffer destInt = ByteBufferPool.getBuffer( 1, requiredLength );
   byte[] destData = destInt.array();

   for( int ii = 0; ii < seismic.getUsedTraceCount(); ii++ )
   {
    EnsembleTrace tr = seismic.getTrace( ii );
    Waveform trData = tr.getTraceData();

    // The reusable sample buffer only grows, and only when a longer trace arrives.
    if( this.traceBuffer.length < trData.getValidCount() )
     this.traceBuffer = new float[ trData.getValidCount() ];

    trData.copySamplesInto( this.traceBuffer );

    // The spline gets the valid samples, zero-padded to at least four values, then is evaluated
    // into compBuffer at sampleInterval spacing.
    this.traceFilter.setData( Arrays.copyOf( this.traceBuffer, Math.max( 4, trData.getValidCount() ) ), 0, this.maxAmplitude );
    this.traceFilter.evaluateRange( this.compBuffer, 0, this.sampleInterval );

    int writeLoc = ii * this.bytesPerBlock;

    // Each trace record starts with a zero float, which the file-length check counts as part of
    // bytesPerBlock.
    destInt.putFloat( writeLoc, 0 );
    writeLoc += 4;
    // Each block is a float scale factor followed by one byte per sample.
    for( int jj = 0; jj < this.blockCount; jj++ )
    {
     // Starting at 1e-20 keeps the division finite for an all-zero block; its bytes are then all
     // zero anyway.
     float maximum = 1e-20f;
     for( int kk = 0; kk < this.traceBlock; kk++ )
     {
      float value = this.compBuffer[ kk + jj * this.traceBlock ];
      maximum = Math.max( maximum, Math.abs( value ) );
     }
     // Scaling the block peak to 125 keeps every sample within the signed byte range. Example:
     // with a peak of 2.5 the scale is 50, so a sample of -1.2 is stored as -60.
     float scaleFactor = 125 / maximum;
     destInt.putFloat( writeLoc, scaleFactor );
     writeLoc += 4;

     for( int kk = 0; kk < this.traceBlock; kk++ )
     {
      float value2 = this.compBuffer[ kk + jj * this.traceBlock ];
      destData[ writeLoc++ ] = (byte)(int)( scaleFactor * value2 );
     }
    } /* -- end for all blocks -- */

    this.appendedTraces++;
   } /* -- end for all traces -- */

   RandomAccessFile compFile = new RandomAccessFile( this.compFilePath, "rw" );
   long fileLen = compFile.length();
   compFile.seek( fileLen );
   compFile.write( destInt.array(), 0, requiredLength );

   long fileLen2 = compFile.length();

   // The expected file length is the 100-byte header from prepCompFile plus one record per
   // appended trace. A mismatch is only printed.
   long predict = 100;
   predict += this.appendedTraces * this.bytesPerBlock;
   if( predict != fileLen2 )
   {
    System.out.println( "predicted != length" );
   }

   compFile.close();
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "Exception in appendData: " + exception.getMessage() );
   this.valid = false;

  }
 } /* -- appendData() -- */

 /**
  * Sizes the compression layout from dataRate and sampleInterval. Example: dataRate 2000 and
  * interval 2 give bandCount 1000 and blockCount 100. blockStride is then 14, so bytesPerBlock = 4
  * + 14*100 = 1404. bandCount is rounded down to a whole number of blocks, with at least one
  * block.
  */
 protected boolean prepareCompression( int maximumSamples, float maxAmplitude )
 {
  try
  {
   if( maximumSamples < 5 )
   {
    logger.log( Level.INFO, "Data must have at least 5 samples! " );
    this.messages.add( "The input traces must have at least five samples" );

    return false;
   }
   this.sampleCount = maximumSamples;
   this.traceBuffer = new float[ this.sampleCount ];

   this.maxAmplitude = maxAmplitude;
   // Amplitudes below 0.1 are raised to 0.1 before the value is passed to the spline.
   if( this.maxAmplitude < 0.1f )
    this.maxAmplitude = 0.1f;

   this.bandCount = (int)( .5 + this.dataRate / this.sampleInterval );

   this.blockCount = this.bandCount / this.traceBlock;
   this.blockCount = Math.max( this.blockCount, 1 );

   this.bandCount = this.traceBlock * this.blockCount;
   this.compBuffer = new float[ this.bandCount ];

   this.blockStride = 4 + this.traceBlock;

   this.bytesPerBlock = 4 + this.blockStride * this.blockCount;

   return true;
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "Exception in prepComp: " + exception.getMessage() );
   this.messages.add( exception.getMessage() );

   return false;
  }
 } /* -- prepareCompression() -- */

 /**
  * Creates the compressed data file with its fixed 100-byte header and registers it in the file
  * list under FileID 1000. That is the FileID mergeEnsemble stamps on compressed traces. It needs
  * the column indexes set by prepareTables.
  */
 protected boolean prepCompFile()
 {
  try
  {
   String dataPath = PecosFileUtils.ensureSubDirectory( this.projectPath, "Data" );
   this.dataFilePath = dataPath + "/" + this.projectName + "_data.sgy";
   this.compFilePath = this.dataFilePath + "_wcf";

   RandomAccessFile newIndex = new RandomAccessFile( this.compFilePath, "rw" );

   int rowIndex = this.fileList.addRow();
   this.fileList.setInt( rowIndex, this.fileIdIndex, 1000 );

   String clipped = "";
   // The file list name drops a trailing ".xtref" if the project name has one.
   if( this.projectName.endsWith( ".xtref") )
   {
    int stopper = this.projectName.length() - ".xtref".length();
    clipped = this.projectName.substring( 0, stopper );
   }
   else
    clipped = this.projectName;

   this.fileList.setText( rowIndex, this.nameIndex, clipped + "_data.sgy" );
   this.fileList.setText( rowIndex, this.directoryIndex, dataPath );

   // 100 byte header: magic, version, sample interval, block size, block count.
   ByteBuffer destInt = ByteBuffer.allocate( 100 );
   int magicNumberVar = 0x000668B8;
   int versionNumberVar = 1000;
   destInt.putInt( 0, magicNumberVar );
   destInt.putInt( 4, versionNumberVar );

   destInt.putFloat( 8, this.sampleInterval );
   destInt.putInt( 12, this.traceBlock );
   destInt.putInt( 16, this.blockCount );

   newIndex.write( destInt.array(), 0, 100 );

   newIndex.close();

   return true;
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "Exception in prepareCompFile: " + exception.getMessage() );
   this.messages.add( exception.getMessage() );

   return false;
  }
 } /* -- prepCompFile() -- */

 /**
  * Turns on gain processing in mergeEnsemble. The low window is clamped to 0.5..90 and the high
  * window to 50..500; for example, (1000, 0.1) becomes high 500 and low 0.5.
  */
 public void setGainWindow( float high, float low )
 {
  try
  {
   this.gainEnabled = true;
   this.agcWindowLow = Math.max( low, 0.5f );
   this.agcWindowLow = Math.min( this.agcWindowLow, 90 );

   this.agcWindowHigh = Math.max( high, 50 );
   this.agcWindowHigh = Math.min( this.agcWindowHigh, 500 );
  }
  catch( Exception except )
  {
  }
 } /* -- setGainWindow() -- */

 /**
   * Merge this ensemble.
   *
   * @param seismic
   */
  public void mergeEnsemble( TraceEnsemble seismic )
  {
   try
   {
    if( this.valid == false )
    {
     logger.log( Level.INFO, "cannot mergeEnsemble, m_valid = false" );

     return;
    }

    // Decimation runs before compression, so killed receivers are never written to the compressed
    // file.
    if( this.compressed && this.receiverConflicts.snapToGrid
        && this.decimation >= 2)
    {
     this.marineDecimation( seismic );
    }

    if( this.compressed )
    {
     // Compressed traces are stamped with FileID 1000, which matches the file list row from
     // prepCompFile. IndexInFile starts from the current traceCount, so it gives each trace's
     // record number in the compressed file.
     TraceOps.fillLinearIntHeader( seismic, "Trace", "FileID", 0, 1000, 0 );
     TraceOps.fillLinearLongHeader( seismic, "Trace", "IndexInFile", 0, this.traceCount, 1 );

     this.appendData( seismic );
    } /* -- if compressed -- */

    String headerName = "Trace";

    TraceOps.fillLinearIntHeader( seismic, headerName, "Flags", 0, 0, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "Killed", 0, 0, 0 );

    // An existing FBP_User value is kept; the other pick headers are always reset to -9999.
    if( seismic.getHeaders().containsEntry( headerName, "FBP_User" ) == false )
     TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_User", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_Back1", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic,headerName, "FBP_Back2", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_Back3", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_PickPredDT", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_PickPredVNS", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_AMP", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_PickT", 0, -9999, 0 );
    TraceOps.fillLinearIntHeader( seismic, headerName, "FBP_TAP", 0, -9999, 0 );

    // Let the plugin add its default header values.
    if( PluginManager.getInstance().getPlugin() != null )
     PluginManager.getInstance().getPlugin().addFBPTraceHeaderValues( seismic );

    if( this.gainEnabled )
    {
     try
     {
      // Gain failures are ignored, so the ensemble is still merged without gain.
      this.gainProcessor.applyNoiseKill( seismic, false, true, this.agcWindowHigh, this.agcWindowLow,
                                         true );
     }
     catch( Exception AGCexcept )
     {

     }
    } /* -- if a gain is applied -- */

    // Setting importAll on both parsers before import lets every trace's shot and receiver
    // geometry reach the tables.
    this.shotConflicts.importAll = true;
    this.receiverConflicts.importAll = true;
    this.shotConflicts.importTrace( seismic );
    this.receiverConflicts.importTrace( seismic );

    TraceOps.assignInlineCrossline( seismic, this.gridDefinition );

    // The trace table is created from the first ensemble, so its columns follow that ensemble's
    // headers. The three entries are added first so these columns exist in the table.
    if( this.traceTable == null )
    {
     seismic.getHeaders().addEntry( "Trace", "FBP_User", DataType.Float );
     seismic.getHeaders().addEntry( "Trace", "FileID", DataType.Int );
     seismic.getHeaders().addEntry( "Trace", "IndexInFile", DataType.Long );

     traceTable = new HugeTraceTable( this.traceTablePath, "Trace", seismic, 6 );
    }

    int numAdded = this.traceTable.appendEnsemble( seismic );

    if( numAdded != seismic.getUsedTraceCount() )
    {
     System.out.println( "numAdded != ensemble.traceCount()" );
    }

    try
    {
     if( this.sparseCmp != null )
     {
      // TraceIndex uses the same starting count as the table rows, linking sparse CMP entries back
      // to trace table rows. Failures here are ignored.
      TraceOps.fillLinearLongHeader( seismic, "Trace", "TraceIndex", 0, this.traceCount, 1 );

      this.sparseCmp.ingest( seismic );
     }
    }
    catch( Exception flushExcept )
    {
    }

    // The count is advanced last, so appendData and every index fill above see the count from
    // before this ensemble.
    this.traceCount += numAdded;

  } /* -- try -- */
  catch( Exception exception )
  {
   logger.log( Level.INFO, "Exception in mergeEns: " + exception.getMessage() );
  }
 } /* -- mergeEnsemble() -- */

 /**
  * Names the file list, shot and receiver tables, and stores the file list column indexes for
  * prepCompFile. It creates the TraceTable directory and wraps the shot and receiver tables in
  * TableParsers that collect conflicts. It must run after projectPath is final.
  */
 protected boolean prepareTables()
 {
  try
  {
   this.fileList.setName( "FileList" );
   this.fileIdIndex = this.fileList.addColumn( "FileID", DataType.Int );
   this.nameIndex = this.fileList.addColumn( "Name", DataType.Text );
   this.directoryIndex = this.fileList.addColumn( "Directory", DataType.Text );

   this.traceTablePath = PecosFileUtils.ensureSubDirectory( this.projectPath, "TraceTable" );

   this.receiverTable.setName( "Receiver" );
   this.receiverConflicts = new TableParser( this.receiverTable );

   this.shotTable.setName( "Shot" );
   this.shotConflicts = new TableParser( this.shotTable );

   return true;
  }
  catch( Exception exception )
  {
   logger.log( Level.INFO, "Exception in preptab: " + exception.getMessage() );
   this.messages.add( exception.getMessage() );

   return false;
  }
 } /* -- prepareTables() -- */

 /**
  * Returns whether the dictionary holds tableName:key; when it does not, the missing pair is added
  * to messages so the user can see which header failed.
  */
 protected boolean confirmHeader( HeaderDictionary headers, String tableName, String key )
 {
  try
  {
   if( headers.containsEntry( tableName, key ) )
    return true;

   this.messages.add( "Required header not present: " + tableName + "," + key );
   logger.log( Level.INFO, "The dictionary does not contain " + tableName + ":" + key );

   return false;
  }
  catch( Exception test )
  {
   logger.log( Level.INFO, "Exception in confirmHeader: " + test.getMessage() );
   this.messages.add( test.getMessage() );

   return false;
  }
 } /* -- confirmHeader() -- */

} /* -- class ProjectCreator -- */
