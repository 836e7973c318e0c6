/*
 * Defines the string names the program uses as parameter, XML, file and database keys, along with
 * a few numeric constants and two helpers that build a log file or a grid file name. Most keys are
 * static constants. Numbered families of keys are built once into lists by the constructor of a
 * single, lazily created instance: the DTA, CW, hybrid, horizon and header-table/column keys. Each
 * public static accessor reaches its list through getInstance, so the first accessor call triggers
 * that build. Indices 0 to 19 are valid for the twenty-entry families and 0 to 14 for the header
 * keys. createLogger and gridFileName are static and never touch the instance.
 */
package com.SoldeBex.log;

import com.SoldeBex.util.PecosFileUtils;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Dictionary for Project parameter keys.
 */
public class ProjectKeys {
   // ---------------------------------------------
   // Singleton pattern
   protected static ProjectKeys instance = null;
   
   /**
    * Creates the single instance on the first call and returns that same object on later calls. If
    * constructing it throws an Exception, the exception is reported through ExceptionLog and null
    * is returned. The field then stays null, so the next call tries to build the instance again.
    */
   public static ProjectKeys getInstance() {
      try {
         
         if (instance == null) {
            instance = new ProjectKeys();
         }
         return instance;
         
      } catch (Exception ex) {
         ExceptionLog.report(ex);
         return null;
      } 
   } 
  
   /**
    * Constructor (protected for singleton pattern)
    */
   protected ProjectKeys() { 
      // The list fields are declared further down the class, but Java runs instance field
      // initializers before this body, so every list already exists and is empty when the loops
      // append to it. Any exception here is reported and swallowed, which would leave some lists
      // only partly filled while getInstance still returns the object.
      try {
         // the following lists are included here as a convenience to facilitate
         // looping through parameter names.

         // build prefixed Keys array
         for (int i = 0; i < 20; ++i) {
            dtaAnisMags.add(dtaDtAnisMagPrefix + Integer.toString(i));
            dtaAnisAzimuths.add(dtaDtAnisAzPrefix + Integer.toString(i));
            dtaDelayTimes.add(dtaDelayTimePrefix + Integer.toString(i));
            dtaErrors.add(dtaErrorPrefix + Integer.toString(i));
            dtaVelocities.add(dtaVelocityPrefix + Integer.toString(i));
            dtaCounts.add(dtaCountPrefix + Integer.toString(i));
            dtaMaxOffsets.add(dtaMaxOffsetPrefix + Integer.toString(i));
            horizons.add("Horizon_" + Integer.toString(i));
            cwDelayTimes.add(cwDelayTimePrefix + Integer.toString(i));
            cwVelocities.add(cwVelocityPrefix + Integer.toString(i));
            // Entry 0 of the elevation family is the plain "Elevation" from elevationKey rather
            // than a prefixed name. So dtaElevation(0) gives "Elevation" while dtaElevation(3)
            // gives "DTA_Elevation_3".
            if (i >= 1) {
               dtaElevations.add(dtaElevationPrefix + Integer.toString(i));
            } else {
               dtaElevations.add(elevationKey);
            }
         }   
      
         // build prefixed Keys array
         for (int i = 0; i < 20; ++i) {
            hybridTimeErrors.add(hybridTimeErrorPrefix + Integer.toString(i));
            hybridElevations.add(hybridElevationPrefix + Integer.toString(i));
            hybridVelocities.add(hybridVelocityPrefix + Integer.toString(i));
            hybridDistErrors.add(hybridDistErrorPrefix + Integer.toString(i));
            hybridAzimuthErrors.add(hybridAzimuthErrorPrefix + Integer.toString(i));
         }   
      
         // build prefixed Keys array
         for (int i = 0; i < 15; ++i) {
            headerTables.add("HeaderTable" + Integer.toString(i));
            headerColumns.add("HeaderColumn" + Integer.toString(i));
         }
         
      } catch (Exception ex) {
         ExceptionLog.report(ex);
      } 
   } // end of constructor

 
   // *****************************************************************
   // Creates a logger writing to a time-stamped file in the LogFiles folder.
   // *****************************************************************
   public static Logger createLogger(String info2D3DPath, String name ) {
      try {
         String pathFolder = PecosFileUtils.ensureSubDirectory(info2D3DPath, "LogFiles");
         // The timestamp resolves only to the second, so two calls with the same name within one
         // second build the same full path.
         String timeSuffix = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss"));     
         // The leading "/" is the only thing between the folder path returned by
         // ensureSubDirectory and the file name, since the two are joined by plain concatenation.
         String fileName = "/" + name + "_" + timeSuffix + ".log";
         String fullPath = pathFolder + fileName;
         // Logger.getLogger returns the logger already registered under this name if one exists.
         // Each call with a repeated name therefore adds one more FileHandler to the same logger,
         // and later messages go to every file opened so far.
         Logger logger = Logger.getLogger(name);
         // With append set to false, the handler starts the file empty instead of adding to an
         // existing file at that path. If the file cannot be opened, FileHandler throws
         // IOException, which lands in the catch below.
         FileHandler fileHandler = new FileHandler(fullPath, false);
         fileHandler.setFormatter(new SimpleFormatter());
         logger.addHandler(fileHandler);
         // Level.ALL stops the logger itself from discarding any record before its handlers see
         // it.
         logger.setLevel(Level.ALL);
         return logger;
      } catch (Exception ex) {
         // Even on failure the named logger is returned, so callers never receive null. It lacks
         // this call's file handler, and if the failure came before setLevel, its level is
         // unchanged.
         ExceptionLog.report(ex);
         // return the logger without a file handler
         return Logger.getLogger(name);
      }           
   }
   
   // *****************************************************************
   // Get the grid file name based on the parameter base name and model.
   // i.e. Elevation and 0 returns "SurfaceElevation.grid".
   // Velocity and 0 returns "WeatheringVelocity.grid", Thickness and 0
   // returns "WeatheringThickness.grid".  Elevation, 1 returns "RefractorElevation_1.grid".
   // *****************************************************************
   public static String gridFileName(String paramName, int model) {
      // Name matching ignores case, so "velocity" with model 2 gives "RefractorVelocity_2.grid".
      // Any other name takes the last branch: "DelayTime" with 0 gives "DelayTime_0.grid". Models
      // are not range checked, so ("Elevation", -1) gives "RefractorElevation_-1.grid".
      try {
         if (paramName.equalsIgnoreCase("Elevation")) {
            if (model == 0) {
               return("SurfaceElevation.grid");
            } else {
               return("RefractorElevation_" + Integer.toString(model) + ".grid");
            }
         } else if (paramName.equalsIgnoreCase("Velocity")) {
            if (model == 0) {
               return("WeatheringVelocity.grid");
            } else {
               return("RefractorVelocity_" + Integer.toString(model) + ".grid");
            }
         } else if (paramName.equalsIgnoreCase("Thickness")) {
            if (model == 0) {
               return("WeatheringThickness.grid");
            } else {
               return("RefractorThickness_" + Integer.toString(model) + ".grid");
            }
         } else {
            return(paramName + "_" + Integer.toString(model) + ".grid");
         }

      } catch (Exception ex) {
         // A null paramName makes equalsIgnoreCase throw NullPointerException. That exception is
         // reported, and string concatenation renders null as the text "null", so the result is,
         // for example, "null_0.grid".
         ExceptionLog.report(ex);
         return(paramName + "_" + Integer.toString(model) + ".grid");
      }
   } // end of gridFileName
   
   // ---------------------------------------------
   // these array lists permit looping through parameters (and are given indices)
   public static final String hybridPrefix = "Hybrid_";
   public static final String hybridVersion = "HybridVersion";
   public static final String hybridTimeErrorPrefix = "HYBRID_TimeError_";
   /**
    * The constructor fills this list with "HYBRID_TimeError_0" to "HYBRID_TimeError_19". No public
    * static accessor exists for the hybrid lists, so they are read through the protected fields of
    * the instance.
    */
   protected ArrayList<String> hybridTimeErrors = new ArrayList<String>();
   
   public static final String hybridElevationPrefix = "HYBRID_Elevation_";
   protected ArrayList<String> hybridElevations = new ArrayList<String>();
   
   public static final String hybridVelocityPrefix = "HYBRID_Velocity_";
   protected ArrayList<String> hybridVelocities = new ArrayList<String>();
   
   public static final String hybridDistErrorPrefix = "HYBRID_DistError_";
   protected ArrayList<String> hybridDistErrors = new ArrayList<String>();
   
   public static final String hybridAzimuthErrorPrefix = "HYBRID_AzimuthError_";
   protected ArrayList<String> hybridAzimuthErrors = new ArrayList<String>();
   
   // Prefix for the LT travel time keys
   public static final String travelTimePrefix = "LT_TravelTime_";
   /**
    * The key is built on every call rather than read from a list, so any int is accepted.
    * travelTimeKey(3) gives "LT_TravelTime_3", and a negative argument yields a key containing a
    * minus sign.
    */
   public static String travelTimeKey(int lineProduct) {
      return travelTimePrefix + Integer.toString(lineProduct);
   } 
   
   // CW_DelayTime & CW_Velocity
   public static final String cwDelayTimePrefix = "CW_DelayTime_";
   protected ArrayList<String> cwDelayTimes = new ArrayList<String>();
   /**
    * Reads the list the constructor filled. Models 0 to 19 are valid, and any other value throws
    * IndexOutOfBoundsException.
    */
   protected String getCwDelayTime(int model) {
      return cwDelayTimes.get(model);
   }
   /**
    * getInstance builds the lists on first use, and then the protected getter runs on that object.
    * A subclass object stored in instance would therefore supply its own override here.
    */
   public static String cwDelayTime(int model) {
      return getInstance().getCwDelayTime(model);
   } 
   
   public static final String cwVelocityPrefix = "CW_Velocity_";
   protected ArrayList<String> cwVelocities = new ArrayList<String>();
   /**
    * cwVelocity(0) resolves to "CW_Velocity_0". It uses the same 0 to 19 range and the same path
    * through getInstance as the delay-time pair above.
    */
   protected String getCwVelocity(int model) {
      return cwVelocities.get(model);
   }
   public static String cwVelocity(int model) {
      return getInstance().getCwVelocity(model);
   } 

   // Header table and column keys
   protected ArrayList<String> headerTables = new ArrayList<String>();
   /**
    * Indices 0 to 14 only, since the constructor's header loop runs 15 times.
    */
   protected String getHeaderTable(int index) {
      return headerTables.get(index);
   }
   /**
    * headerTable(2) returns "HeaderTable2". The first call from anywhere also triggers
    * construction of every key list.
    */
   public static String headerTable(int index) {
      return getInstance().getHeaderTable(index);
   } 

   protected ArrayList<String> headerColumns = new ArrayList<String>();
   /**
    * Same 0 to 14 range as the table keys. headerColumn(i) and headerTable(i) share the same
    * number, as both lists are filled in the same loop.
    */
   protected String getHeaderColumn(int index) {
      return headerColumns.get(index);
   }
   public static String headerColumn(int index) {
      return getInstance().getHeaderColumn(index);
   } 

   // DTA anisotropy parameters.
   protected ArrayList<String> dtaAnisMags = new ArrayList<String>();
   /**
    * dtaAnisMag(2) returns "DTA_DtAnisMag_2". Valid indices are 0 to 19.
    */
   protected String getDtaAnisMag(int index) {
      return dtaAnisMags.get(index);
   }
   public static String dtaAnisMag(int index) {
      return getInstance().getDtaAnisMag(index);
   }

   protected ArrayList<String> dtaAnisAzimuths = new ArrayList<String>();
   /**
    * The keys carry the "DTA_DtAnisAz_" prefix, so dtaAnisAz(5) returns "DTA_DtAnisAz_5".
    */
   protected String getDtaAnisAz(int index) {
      return dtaAnisAzimuths.get(index);
   }
   public static String dtaAnisAz(int index) {
      return getInstance().getDtaAnisAz(index);
   }

   /**
    * The horizon names come from the literal "Horizon_" in the constructor rather than a named
    * prefix constant. Changing them means editing that loop.
    */
   protected ArrayList<String> horizons = new ArrayList<String>();
   protected String getHorizon(int index) {
      return horizons.get(index);
   }
   public static String horizon(int index) {
      return getInstance().getHorizon(index);
   }

   protected ArrayList<String> dtaMaxOffsets = new ArrayList<String>();
   /**
    * dtaMaxOffset(11) returns "DTA_MaxOffset_11". Valid indices are 0 to 19.
    */
   protected String getDtaMaxOffset(int index) {
      return dtaMaxOffsets.get(index);
   }
   public static String dtaMaxOffset(int index) {
      return getInstance().getDtaMaxOffset(index);
   }

   protected ArrayList<String> dtaElevations = new ArrayList<String>();
   /**
    * Unlike its sibling lists, index 0 here returns the unprefixed "Elevation". Only indices 1 to
    * 19 carry the "DTA_Elevation_" prefix.
    */
   protected String getDtaElevation(int index) {
      return dtaElevations.get(index);
   }
   public static String dtaElevation(int index) {
      return getInstance().getDtaElevation(index);
   }

   protected ArrayList<String> dtaCounts = new ArrayList<String>();
   /**
    * dtaCount(0) returns "DTA_Count_0". Indices outside 0 to 19 throw IndexOutOfBoundsException.
    */
   protected String getDtaCount(int index) {
      return dtaCounts.get(index);
   }
   public static String dtaCount(int index) {
      return getInstance().getDtaCount(index);
   }
  
   protected ArrayList<String> dtaErrors = new ArrayList<String>();
   /**
    * dtaError(19) returns "DTA_Error_19", the last valid entry.
    */
   protected String getDtaError(int index) {
      return dtaErrors.get(index);
   }
   public static String dtaError(int index) {
      return getInstance().getDtaError(index);
   }
   
   protected ArrayList<String> dtaVelocities = new ArrayList<String>();
   /**
    * dtaVelocity(1) returns "DTA_Velocity_1". This list and dtaDelayTimes share numbering because
    * both are filled in the same loop.
    */
   protected String getDtaVelocity(int index) {
      return dtaVelocities.get(index);
   }
   public static String dtaVelocity(int index) {
      return getInstance().getDtaVelocity(index);
   }
   
   protected ArrayList<String> dtaDelayTimes = new ArrayList<String>();
   /**
    * dtaDelayTime(7) returns "DTA_DelayTime_7". Valid indices are 0 to 19.
    */
   protected String getDtaDelayTime(int index) {
      return dtaDelayTimes.get(index);
   }
   public static String dtaDelayTime(int index) {
      return getInstance().getDtaDelayTime(index);
   }

   /**
    * Matches without regard to case against feetKey and metersKey, so "FEET" returns 100.0 and
    * "meters" returns 25.0. Any other text throws a checked Exception with the message "Bad units
    * name", and null throws NullPointerException from equalsIgnoreCase.
    */
   public static double unitFactor(String units) throws Exception {
      if (units.equalsIgnoreCase(feetKey)) {
         return 100.0;
      } else if (units.equalsIgnoreCase(metersKey)) {
         return 25.0;
      } else {
         throw (new Exception("Bad units name"));
      }
   }   
   // ---------------------------------------------
   public static boolean enabled = false;
   // qualified self-reference: read while still unset, so the value is 0
   public static final int defaultInt = ProjectKeys.defaultInt;
   /**
    * Declared final with a literal value, so this is a compile-time constant that other constant
    * expressions and switch cases can use.
    */
   public static final int missingValue = -999999;
   /**
    * These three names are static but not final, so an assignment anywhere changes them for every
    * later reader.
    */
   public static String landStreamerName = "LandStreamer";
   public static String patternName = "Pattern";
   public static String spsName = "SPS";
   
   // ---------------------------------------------
   public static final String interactiveModelsKey = "InteractiveModels";
   public static final String fileFlatironsTomographyKey = "FileFlatironsTomography";
   public static final String pathFlatironsTomographyKey = "PathFlatironsTomography";
   
   public static final String batchKey = "Batch";
   /**
    * Built from batchKey, giving "BatchUniqueID", "BatchWorker" and "BatchPath". Because both
    * parts are constants, the results are compile-time constants as well.
    */
   public static final String batchUniqueIdKey = batchKey + "UniqueID";
   public static final String batchWorkerKey = batchKey + "Worker";
   public static final String batchPathKey = batchKey + "Path";
   public static final String batchListFile = "BatchList.xml";
   
   
   public static final String offsetStatusKey = "OffsetStatus";
   public static final String backColorIndexKey = "BackColorIndex";
   public static final String useCustomDoubleClickKey = "UseCustomDoubleClick";
   public static final String doubleClickTimeKey = "DoubleClickTime";
   public static final String sharedPickTimeKey = "SharedPickTime";

   public static final String cmpValidKey = "CMP_Valid";
   public static final String cmpTwoDimKey = "CMP_TwoDim";
   public static final String cmpThreeDimKey = "CMP_ThreeDim";
   public static final String cmpBin2dKey = "CMP_Bin2D";
   public static final String cmpInlineKey = "CMP_Inline";
   public static final String cmpCrosslineKey = "CMP_Crossline";
   public static final String cmpRadiusKey = "CMP_Radius";
   public static final String cmpWorldXKey = "CMP_WorldX";
   public static final String cmpWorldYKey = "CMP_WorldY";
   public static final String nmoAppliedKey = "NMOApplied";
   
   /**
    * The path separator is the forward slash on every platform, independent of the operating
    * system's own separator.
    */
   public static final String pathSeparator = "/";
   public static final String extensionDot = ".";
   public static final String commaSeparator = ",";
   
   // objects
   public static final String picksKey = "Picks";
   public static final String pickKey = "Pick";
   public static final String pickCollectionKey = "PickCollection";
   
   public static final int valueOne = 1;
   public static final int valueTwo = 2;
   
   public static final String colorScaleLocationKey = "ColorScaleLocation";
   public static final String rightKey = "Right";
   public static final String bottomKey = "Bottom";
   public static final String batchApplyOffsetLimitsKey = "BatchApplyOffsetLimits";
   /**
    * Also built from batchKey, giving "BatchMinOffset" and "BatchMaxOffset".
    */
   public static final String batchMinOffsetKey = batchKey + "MinOffset";
   public static final String batchMaxOffsetKey = batchKey + "MaxOffset";
   public static final String workerEncodeMethodKey = "WorkerEncodeMethod";
   public static final String encodeUsingUniqueIdKey = "EncodeUsingUniqueID";
   public static final String tempAxisValueKey = "TempAxisValue";
   
   public static final String inputKey = "Input";
   public static final String outputKey = "Output";
   public static final String finishWizardKey = "FinishWizard";
   
   public static final String traceFlaggerKey = "TraceFlagger";
   public static final String traceFlagger1Key = "TraceFlagger1";
   public static final String traceFlagger2Key = "TraceFlagger2";
   public static final String traceFlagger3Key = "TraceFlagger3";

   public static final String correlationKey = "Correlation";
   /**
    * This holds the same text as correlationKey, so either constant addresses the same entry
    * wherever keys are compared as strings.
    */
   public static final String correlationAltKey = "Correlation";

   public static final String staticKey = "Static";
   public static final String countKey = "Count";
   public static final String maxTimeShiftKey = "MaxTimeShift";
   
   public static final String dtaBadPickCountKey = "DTA_BadPickCount";

   public static final String geometryKey = "Geometry";
   public static final String insidePolygonKey = "InsidePolygon";
   public static final String percentKey = "Percent";
   public static final String onKey = "On";

   public static final String minimumKey = "Minimum";
   public static final String maximumKey = "Maximum";
   public static final String minimumXKey = "MinimumX";
   public static final String maximumXKey = "MaximumX";
   public static final String minimumYKey = "MinimumY";
   public static final String maximumYKey = "MaximumY";

   public static final String mathKey = "Math";
   public static final String workKey = "Work";
   public static final String selectKey = "Select";
   
   public static final String analysisGridSizeKey = "AnalysisGridSize";
   public static final String gridOriginXKey = "GridOriginX";
   public static final String gridOriginYKey = "GridOriginY";
   public static final String gridCountXKey = "GridCountX";
   public static final String gridCountYKey = "GridCountY";

   public static final String patternShiftTotalKey = "PatternShiftTotal";
   public static final String standardKey = "Standard";
   public static final String hasCompressedKey = "HasCompressed";
   
   public static final String magnitudeKey = "Magnitude";

   public static final String idKey = "ID";
   public static final String standardVelocityAnalysisKey = "StandardVelocityAnalysis";
   public static final String shotRecStacksKey = "ShotRecStacks";

   public static final String projectIdKey = "ProjectID";
   public static final String projectKey = "Project";

   public static final String showSuggestionsKey = "ShowSuggestions";
   /**
    * The text is capitalized. Boolean.parseBoolean ignores case, so it reads "True" as true and
    * "False", like any other text, as false.
    */
   public static final String trueString = "True";
   public static final String falseString = "False";

   public static final String firstValidSampleKey = "FirstValidSample";
   public static final String lastValidSampleKey = "LastValidSample";
   public static final String differenceKey = "Difference";
   public static final String noiseLevelKey = "NoiseLevel";
   public static final String frequencySpikeKey = "FrequencySpike";

   public static final String amplitudeKey = "Amplitude";
   public static final String tableKey = "Table";
   public static final String columnKey = "Column";
   public static final String muteTimeKey = "MuteTime";
   public static final String maxTimeKey = "MaxTime";
   public static final String locationKey = "Location";

   public static final String xKey = "X";
   public static final String yKey = "Y";
   public static final String timeKey = "Time";
   public static final String velocityKey = "Velocity";
   public static final String energyKey = "Energy";
   public static final String depthKey = "Depth";

   public static final String upholeKey = "Uphole";
   public static final String surveyAreaKey = "SurveyArea";
   public static final String profilesKey = "Profiles";
   public static final String unusedKey = "Unused";
   public static final String scalarKey = "Scalar";

   public static final String errorKey = "Error";
   public static final String residualKey = "Residual";
   public static final String timeShiftKey = "TimeShift";

   public static final String polarityKey = "Polarity";
   public static final String deadKey = "Dead";
   public static final String biasedKey = "Biased";
   public static final String killKey = "Kill";
   public static final String killedKey = "Killed";
   public static final String killedTempKey = "KilledTemp";
   public static final String aliveKey = "Alive";
   public static final String nullString = "NULL";

   // ---------------------------------------------
   // XML keys
   public static final String parentPathKey = "ParentPath";
   public static final String databaseListKey = "DatabaseList";
   public static final String fileListKey = "FileList";
   public static final String segyListKey = "SegyList";
   public static final String datasetListKey = "DatasetList";
   public static final String fileNameKey = "FileName";
   public static final String directoryKey = "Directory";
   public static final String nameKey = "Name";
   public static final String databaseNameKey = "DatabaseName";
   public static final String versionKey = "Version";
   public static final String versionsKey = "Versions";
   public static final String backupsKey = "Backups";
   public static final String defaultKey = "Default";
   public static final String dictionaryFileKey = "DictionaryFile";
   public static final String importedTablesKey = "ImportedTables";
   public static final String shotXmlFile = "shot.xml";
   public static final String receiverXmlFile = "receiver.xml";
   public static final String filesXmlFile = "files.xml";   
   public static final String marineShotFile = "MarineShotFile.txt";
   public static final String pluginsFolder = "plugins";
   public static final String jarExtension = ".jar";
   /**
    * "!/" is the separator that jar: URLs place between the archive location and the path of an
    * entry inside it.
    */
   public static final String jarEntrySeparator = "!/";
   public static final String pluginClassFile = "Plugin.class";
   public static final String ioServiceSuffix = "_io_service";
   public static final String classExtension = ".class";
   public static final String dataFolder = "Data";
   public static final String soldeBexName = "SoldeBex";
   public static final String flatironsOmegaName = "Flatirons_Omega";
   public static final String flatironsSeisspaceName = "Flatirons_Seisspace";
   public static final String flatironsXtgeoName = "Flatirons_Xtgeo";   
   public static final String flatironsSierraName = "Flatirons_Sierra";   
   public static final String nnWeightsKey = "NNWeights";
   public static final String wgtExtension = ".wgt";

   public static final String flagKey = "Flag";
   public static final String flagsKey = "Flags";
   /**
    * The three flag values are distinct powers of two, so they combine with bitwise OR without
    * overlapping. For example, flagBitOne | flagBitFour is 5, and testing with & flagBitTwo on
    * that value gives 0.
    */
   public static final int flagBitOne = 1;
   public static final int flagBitTwo = 2;
   public static final int flagBitFour = 4;
   
   public static final String driverNameKey = "DriverName";
   public static final String h2DriverName = "H2";
   public static final String derbyDriverName = "Derby";
   public static final String hsqldbDriverName = "HSQLDB";
   public static final String sqliteDriverName = "SQLITE";

   public static final String fwi2dKey = "FWI2D";
   public static final String fwi3dKey = "FWI3D";
   public static final String eikonal2dKey = "Eikonal2D";
   public static final String eikonal3dKey = "Eikonal3D";
   public static final String tomoVnsKey = "TomoVNS";
   public static final String layeredTomoKey = "LayeredTomo";
   // TomoVNS keys
   public static final String tomoVnsTotalErrorKey = "TomoVNS_TotalError";
   public static final String tomoVnsResidualErrorKey = "TomoVNS_ResidualError";
   public static final String tomoVnsStackPickTimeKey = "TomoVNS_StackPickTime";
   // Tomo3D keys
   public static final String tomo3dTotalErrorKey = "Tomo3D_TotalError";
   public static final String tomo3dResidualErrorKey = "Tomo3D_ResidualError";
   public static final String tomo3dStackPickTimeKey = "Tomo3D_StackPickTime";
   // LayeredTomo keys
   public static final String layeredTomoTotalErrorKey = "LayeredTomo_TotalError";
   public static final String layeredTomoResidualErrorKey = "LayeredTomo_ResidualError";

   public static final String avoProjectsKey = "AvoProjects";
   public static final String muteStartKey = "MuteStart";
   public static final String muteEndKey = "MuteEnd";
   public static final String useCdpKey = "UseCDP";
   public static final String snapshotVersionsKey = "SnapshotVersions";
   public static final String datumIntermediateKey = "Datum_Intermediate";
   public static final String datumFinalKey = "Datum_Final";
   public static final String timeIntermediateKey = "Time_Intermediate";
   public static final String timeFinalKey = "Time_Final";
   public static final String effectiveRepVelKey = "EffectiveRepVel";
   public static final String rfPickKey = "RF_Pick";
   public static final String rfWeightKey = "RF_Weight";
   
   public static final String iterationCountKey = "IterationCount";

   public static final String delayTimeKey = "DelayTime";
   public static final String travelTimeName = "TravelTime";
   
   public static final String geomErrDistKey = "GeomErr_Dist";
   public static final String geomErrAzKey = "GeomErr_Az";
   
   public static final String dtaAnisFastV0Key = "DTA_AnisFastV0";
   public static final String dtaAnisSlowV0Key = "DTA_AnisSlowV0";
   
   // prefixes used by the constructor to build the DTA key lists
   public static final String dtaDtAnisMagPrefix = "DTA_DtAnisMag_";
   public static final String dtaDtAnisAzPrefix = "DTA_DtAnisAz_";
   public static final String dtaElevationPrefix = "DTA_Elevation_";
   public static final String dtaDelayTimePrefix = "DTA_DelayTime_";
   public static final String dtaErrorPrefix = "DTA_Error_";
   public static final String dtaVelocityPrefix = "DTA_Velocity_";
   public static final String dtaCountPrefix = "DTA_Count_";
   public static final String dtaMaxOffsetPrefix = "DTA_MaxOffset_";

   public static final String branchDelayTimeKey = "Branch_DelayTime";
   public static final String branchHybridGliKey = "Branch_HybridGLI";
   public static final String branchComputedKey = "Branch_Computed";
   public static final String branchKey = "Branch";
   public static final String refractorTravelTimeKey = "RefractorTravelTime";
   public static final String interpolatedDelayTimeKey = "InterpolatedDelayTime";

   /**
    * Unlike the DTA prefixes, no list is built from these in the constructor.
    */
   public static final String imbDelayTimePrefix = "IMB_DelayTime_";
   public static final String imbVelocityPrefix = "IMB_Velocity_";
   public static final String imbElevationPrefix = "IMB_Elevation_";
   public static final String imbThicknessPrefix = "IMB_Thickness_";
   public static final String imbUpholeTimePrefix = "IMB_UpholeTime_";
   public static final String imbUpholeDepthPrefix = "IMB_UpholeDepth_";

   public static final String velocityProjectsKey = "VelocityProjects";
   public static final String residualProjectsKey = "ResidualProjects";
   public static final String geometryProjectsKey = "GeometryProjects";

   public static final String inlineStacksKey = "InlineStacks";
   public static final String crosslineStacksKey = "CrosslineStacks";
   public static final String volumeStacksKey = "VolumeStacks";
   public static final String volumeProjectsKey = "VolumeProjects";
   public static final String stacksKey = "Stacks";
   public static final String stackNameKey = "StackName";
   
   public static final String stackTraceTableKey = "StackTraceTable";
   public static final String traceTableDbFile = "TraceTable.db";

   public static final String coordinateInterpolationProjectsKey = "CoordinateInterpolationProjects";

   public static final String channelMaxKey = "ChannelMax";
   public static final String channelMinKey = "ChannelMin";
   public static final String datumIntPrefix = "DatumInt_";
   public static final String datumFinalPrefix = "DatumFinal_";
   public static final String guiOptionsKey = "GuiOptions";
   public static final String shotConflictsFile = "ShotConflicts.xml";
   public static final String receiverConflictsFile = "ReceiverConflicts.xml";
   public static final String velocityFile = "Velocity.xml";
   public static final String staticsPrefix = "STATICS_";

   public static final String supplementalDbFile = "supplemental.db";
   public static final String geometryDbFile = "geometry.db";
   /**
    * This resolves to "geometry.db.script", which is the database file name with ".script"
    * appended.
    */
   public static final String geometryDbScriptFile = geometryDbFile + ".script";
   public static final String traceDbFile = "trace.db";
   public static final String upholeDbFile = "uphole.db";

   // ---------------------------------------------
   public static final String originKey = "Origin";
   public static final String projectNameKey = "ProjectName";
   public static final String projectPathKey = "ProjectPath";
   public static final String rspPrefix = "RSP_";
   public static final String refractionProjectsKey = "RefractionProjects";
   public static final String projectDescriptionFile = "ProjectDescription.xml";
   public static final String parametersFile = "Parameters.xml";
   public static final String defaultParametersFile = "DefaultParameters.xml";

   public static final String projectListKey = "ProjectList";

   public static final String velocityVersionsKey = "VelocityVersions";
   public static final String exportKey = "Export";
   public static final String cdpMapFile = "cdpmap.csv";
   public static final String datasetPathKey = "DatasetPath";

   public static final String mergeKey = "MERGE";
   public static final String gliKey = "GLI";
   public static final String segyKey = "SEGY";
   public static final String seisspaceKey = "SEISSPACE";
   public static final String echosKey = "ECHOS";
   public static final String aramKey = "ARAM";
   public static final String omegaKey = "OMEGA";
   public static final String dioKey = "DIO";
   public static final String promaxJavaseisKey = "ProMAX/Javaseis";

   public static final String echosSurveyKey = "EchosSurvey";
   public static final String echosHostKey = "EchosHost";
   public static final String echosLineIdKey = "EchosLineID";
   public static final String echosUserKey = "EchosUser";

   public static final String receiverLinkKey = "ReceiverLink";
   public static final String groupReceiverIdKey = "GroupReceiverID";
   public static final String projectReceiverIdKey = "ProjectReceiverID";

   public static final String shotLinkKey = "ShotLink";
   public static final String groupShotIdKey = "GroupShotID";
   public static final String projectShotIdKey = "ProjectShotID";

   public static final String shotConflictsKey = "ShotConflicts";
   public static final String receiverConflictsKey = "ReceiverConflicts";

   public static final String groupIdKey = "GroupID";
   public static final String groupsKey = "Groups";
   public static final String informationKey = "Information";
   public static final String grpPrefix = "GRP_";
   
   public static final String hasSeismicKey = "HasSeismic";
   public static final String hasShotsKey = "HasShots";
   public static final String hasReceiversKey = "HasReceivers";
   public static final String shotCountKey = "ShotCount";
   public static final String receiverCountKey = "ReceiverCount";
   public static final String traceCountKey = "TraceCount";
   public static final String groupOriginKey = "GroupOrigin";
   public static final String dateCreatedKey = "DateCreated";
   public static final String dateLastOpenedKey = "DateLastOpened";
   public static final String dateModifiedKey = "DateModified";
   public static final String cdpCountKey = "CdpCount";
   public static final String versionCreatedKey = "VersionCreated";

   public static final String pecosAppEnv = "PECOSAPP";
   public static final String pecosHomeEnv = "PECOSHOME";

   // geometry system
   public static final String asciiXmlKey = "AsciiXML";
   public static final String sequenceKey = "Sequence";
   /**
    * Both resolve to "Sequences", while sequenceXmlKey gives "SequenceXML".
    */
   public static final String sequencesKey = sequenceKey + "s";
   public static final String sequencesAltKey = sequenceKey + "s";
   public static final String sequenceXmlKey = sequenceKey + "XML";

   public static final String pickEventKey = "PickEvent";
   /**
    * Concatenates pickKey and countKey into "PickCount".
    */
   public static final String pickCountKey = pickKey + countKey;

   public static final String fbpPrefix = "FBP_";

   /**
    * Every key in this group starts with fbpPrefix. For example, fbpUserKey is "FBP_User" and
    * fbpTapKey is "FBP_TAP".
    */
   public static final String fbpUserKey = fbpPrefix + "User";
   public static final String fbpBack1Key = fbpPrefix + "Back1";
   public static final String fbpBack2Key = fbpPrefix + "Back2";
   public static final String fbpBack3Key = fbpPrefix + "Back3";
   public static final String fbpTapKey = fbpPrefix + "TAP";

   public static final String fbpPickTKey = fbpPrefix + "PickT";
   public static final String fbpPickPredDtKey = fbpPrefix + "PickPredDT";
   public static final String fbpPickPredVnsKey = fbpPrefix + "PickPredVNS";
   public static final String fbpAmpKey = fbpPrefix + "AMP";
   public static final String fbpNnKey = fbpPrefix + "NN";
   public static final String fbpScKey = fbpPrefix + "SC";
   public static final String fbpCpKey = fbpPrefix + "CP";
   public static final String fbpGphKey = fbpPrefix + "GPH";

   public static final String fbpPriorPickKey = fbpPrefix + "PriorPick";

   public static final String pickVersionKey = "PickVersion";

   // geometry components
   public static final String fileIdKey = "FileID";
   public static final String indexInFileKey = "IndexInFile";
   public static final String fileTypeKey = "FileType";
   public static final String channelKey = "Channel";
   
   public static final String azimuthKey = "Azimuth";
   public static final String offsetKey = "Offset";

   /**
    * Built as "OffsetProfile", whereas the next key is written out in full.
    */
   public static final String offsetProfileKey = offsetKey + "Profile";
   public static final String offsetInlineCrosslineKey = "OffsetInlineCrossline";

   public static final String binXKey = "BinX";
   public static final String binYKey = "BinY";
   public static final String midXKey = "MidX";
   public static final String midYKey = "MidY";
   public static final String cdpXKey = "CdpX";
   public static final String cdpYKey = "CdpY";
   public static final String cdpZKey = "CdpZ";

   public static final String inlineKey = "Inline";
   public static final String crosslineKey = "Crossline";
   /**
    * These resolve to "InlineIncrement" and "CrosslineIncrement".
    */
   public static final String inlineIncrementKey = inlineKey + "Increment";
   public static final String crosslineIncrementKey = crosslineKey + "Increment";


   public static final String bin2dKey = "Bin2D";
   public static final String binKey = "Bin";
   public static final String foldKey = "Fold";

   public static final String eastingKey = "Easting";
   public static final String northingKey = "Northing";
   /**
    * The constructor also uses this as entry 0 of the DTA elevation list. Its text equals the
    * "Elevation" name that gridFileName compares against.
    */
   public static final String elevationKey = "Elevation";
   public static final String thicknessKey = "Thickness";

   public static final String lineNumberKey = "LineNumber";
   public static final String pointNumberKey = "PointNumber";
   public static final String pointIndexKey = "PointIndex";

   public static final String sensorKey = "Sensor";
   public static final String pointDepthKey = "PointDepth";

   public static final String upholeTimeKey = "UpholeTime";
   public static final String waterDepthKey = "WaterDepth";
   
   public static final String upholeCorrectionKey = "UpholeCorrection";
   public static final String waterBottomCorrectionKey = "WaterBottomCorrection";
   
   public static final String ffidKey = "FFID";

   public static final String waterBottomMethodKey = "WaterBottomMethod";
   public static final String waterVelocityKey = "WaterVelocity";

   public static final String marineDxKey = "MarineDX";
   public static final String marineDyKey = "MarineDY";
   public static final String initialElevationKey = "InitialElevation";
   public static final String initialEastingKey = "InitialEasting";
   public static final String initialNorthingKey = "InitialNorthing";
   public static final String distanceMovedKey = "DistanceMoved";
   public static final String azimuthMovedKey = "AzimuthMoved";
   
   public static final String noneKey = "None";
   public static final String segyScalarTimeKey = "SegyScalar_Time";
   public static final String segyScalarElevationKey = "SegyScalar_Elevation";
   public static final String segyScalarCoordKey = "SegyScalar_Coord";

   public static final String traceCodeKey = "TraceCode";
   
   // Sample rate keys
   public static final String sampleCountKey = "SampleCount";
   public static final String sampleIntervalKey = "SampleInterval";
   public static final String sampleRateKey = "SampleRate";
   
   public static final String samplesPerTraceKey = "SamplesPerTrace";
   public static final String unitsKey = "Units";
   /**
    * unitFactor compares against these two without regard to case, so stored text in any
    * capitalization selects the same factor.
    */
   public static final String feetKey = "Feet";
   public static final String metersKey = "Meters";
   
   // Dimensions
   public static final String dimensionKey = "Dimension";
   /**
    * The values begin with a digit, "3D" and "2D", so they cannot be used directly as Java
    * identifiers, for example as enum constant names.
    */
   public static final String dimension3dKey = "3D";
   public static final String dimension2dKey = "2D";

   public static final String traceTableBinaryBackupKey = "TraceTable_BinaryBackup";
   public static final String traceTableKey = "TraceTable";
   public static final String traceKey = "Trace";
   
   /**
    * This resolves to "TraceIndex".
    */
   public static final String traceIndexKey = traceKey + "Index";
   public static final String shotKey = "Shot";
   public static final String receiverKey = "Receiver";
   public static final String cdpKey = "CDP";
   public static final String omegaLabelKey = "Omega";

   /**
    * These resolve to "TraceID", "ShotID", "ReceiverID" and "CDPID". The last takes its upper-case
    * spelling from cdpKey.
    */
   public static final String traceIdKey = traceKey + "ID";
   public static final String shotIdKey = shotKey + "ID";
   public static final String receiverIdKey = receiverKey + "ID";
   public static final String cdpIdKey = cdpKey + "ID";

   /**
    * This is written out as "CdpRow" rather than built from cdpKey, so its letter case differs
    * from "CDPID". The shot and receiver row keys resolve to "ShotRow" and "ReceiverRow".
    */
   public static final String cdpRowKey = "CdpRow";
   public static final String shotRowKey = shotKey + "Row";
   public static final String receiverRowKey = receiverKey + "Row";

   public static final String averageGKey = "AverageG";
   public static final String averageRKey = "AverageR";
   public static final String gDivRKey = "G_div_R";
   public static final String maxOffsetKey = "MaxOffset";
   public static final String minOffsetKey = "MinOffset";
   
   public static final String numValidKey = "NumValid";
   public static final String shotXKey = "ShotX";
   public static final String shotYKey = "ShotY";
   public static final String shotZKey = "ShotZ";
   public static final String shotUKey = "ShotU";
   public static final String shotDKey = "ShotD";
   public static final String receiverXKey = "ReceiverX";
   public static final String receiverYKey = "ReceiverY";
   public static final String receiverZKey = "ReceiverZ";
   
   public static final String childFrameSuffix = "-childFrame";
   public static final String childFrameClassNameKey = "ChildFrameClassName";
   
   public static final String homeDirectoryKey = "HomeDirectory";
   public static final String gliChangeFactorShotKey = "GliChangeFactorShot";
   public static final String gliChangeFactorReceiverKey = "GliChangeFactorReceiver";
   public static final String gliProductKey = "GliProduct";
   public static final String gliResidualKey = "GliResidual";
   /**
    * These two keys use a lower-case, dot-separated form, unlike the capitalized names around
    * them.
    */
   public static final String modelElevationKey = "model.elevation";
   public static final String modelVelocityKey = "model.velocity";
   public static final String stringsKey = "Strings";
   public static final String colorsKey = "Colors";
   public static final String stringListsKey = "StringLists";
   public static final String parameterTreesKey = "ParameterTrees";
   public static final String listEntryKey = "ListEntry";
   public static final String entryKey = "Entry";
   public static final String keyKey = "Key";
   public static final String valueKey = "Value";
   public static final String redKey = "Red";
   public static final String greenKey = "Green";
   public static final String blueKey = "Blue";
   public static final String alphaKey = "Alpha";
   public static final String lengthKey = "Length";
   public static final String poleCountKey = "PoleCount";
   public static final String frequencyKey = "Frequency";
   public static final String sinKey = "SIN";
   public static final String srfKey = "SRF";
   public static final String hypercubeKey = "Hypercube";
   public static final String volumeKey = "Volume";
   public static final String frameKey = "Frame";
   public static final String cindKey = "CIND";
   public static final String jsExtension = ".js";
   public static final String opfKey = "OPF";
   
   public static final String xtrefExtension = ".xtref";
   public static final String xtrsdExtension = ".xtrsd";
   public static final String xtvelExtension = ".xtvel";
   public static final String xtresExtension  = ".xtres";
   
   public static final String flatironsName = "Flatirons";
   public static final String pecosName = "Pecos";
   
   // grid parameters
   public static final String gridKey = "Grid";
   /**
    * These resolve to "GridID" and "GridName".
    */
   public static final String gridIdKey = gridKey + "ID";
   public static final String gridNameKey = gridKey + "Name";
   public static final String worldCoordAtOriginXKey = "WorldCoordAtOriginX";
   public static final String worldCoordAtOriginYKey = "WorldCoordAtOriginY";
   public static final String inlineAtOriginKey = "InlineAtOrigin";
   public static final String crosslineAtOriginKey = "CrosslineAtOrigin";
   public static final String inlineBinSizeKey = "InlineBinSize";
   public static final String crosslineBinSizeKey = "CrosslineBinSize";
   public static final String inlineAngleKey = "InlineAngle";

   /**
    * The underscore forms, such as "Uphole_Time", are different strings from upholeTimeKey
    * ("UpholeTime"), so the two never address the same entry.
    */
   public static final String upholeTimeColumnKey = "Uphole_Time";
   public static final String upholeDepthColumnKey = "Uphole_Depth";
   public static final String upholeVelocityColumnKey = "Uphole_Velocity";
}
