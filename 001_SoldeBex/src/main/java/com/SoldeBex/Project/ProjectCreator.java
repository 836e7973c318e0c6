package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates a new project and collects ensembles into its tables and data files.
 */
public class ProjectCreator
{
    public boolean ready = false; /** this gets set true if the creation was successful */
    public ArrayList<String> errors = new ArrayList<String>();

    protected String projectDir; /** the base directory where the project will get created */
    protected String projectName; /** name of the project to create */
    protected String projectFileName;
    protected String cleanName;
    protected String projectPath;
    
    protected boolean compressed = false; /** this is set true for project with compressed data */
    protected float traceLength = 2000.0f; /** used for compressor */
    
    
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
    protected float[] interpolated;
    protected int decimationFactor = 1; /** currently only used for marine transform */
    
    protected Logger logger;

    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
    protected String gridSizeName = STRINGS[52];
    protected String binMode = STRINGS[78];
    
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
    protected boolean noiseKilling = false;
    protected float noiseLowLimit = 100f;
    protected float noiseHighLimit = 10f;
    
    //================================================================================================0=
    //==
    //====  Geometry table objects
    //==
    //================================================================================================0=
    protected Table_Abstract shotTableData = new Table_Memory();
    protected TableParser shotTableParser;

    protected Table_Abstract receiverTableData = new Table_Memory();
    protected TableParser receiverTableParser;
    
    protected Table_Abstract headerTable = new Table_Memory();
    protected int traceIndexColumn;
    protected int pathColumn;
    protected int directoryColumn;

    protected TraceTable_Huge traceTable;
    protected String traceTableDir = "";
    protected long totalTraces = 0;
    
    protected int sentinelInt = 999;
    protected long sentinelLong = 999;
    
    protected SparseCmpGatherManager sparseGatherManager = null;
    
    //================================================================================================0=
    //==
    //====  Compressed data stuff
    //==
    //================================================================================================0=
    protected int compressionSamples;
    protected int interpolatedLength;
    protected float taperFactor;
    protected float resampleFactor;

    protected int blockSize = 10;
    protected int blockCount;
    protected int blockBytes;
    protected int traceBytes;

    protected String compressionBasePath;
    protected String compressionFilePath;
    protected long recordCount = 0;

    protected float[] workBuffer;

    private static ExceptionMonitor[] exceptionMonitors;
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[118];
        int count = 0;
        setExceptionMonitors(null);

        // two packed blocks of length-prefixed entries, each decoded with its own key
        String[] blocks = { "", "" };
        char[] firstLengths = { '\u000f', ',' };
        int[] keys = { 18, 71 };
        int[] mask = { 41, 66, 31, 31, 67, 5, 81 };

        for (int block = 0; block < blocks.length; block++)
        {
            String data = blocks[block];
            int length = data.length();
            int entryLength = firstLengths[block];
            int pos = 0;
            while (true)
            {
                char[] chars = data.substring(pos, pos + entryLength).toCharArray();
                for (int n = 0; n < chars.length; n++)
                {
                    chars[n] = (char) (chars[n] ^ (keys[block] ^ mask[n % 7]));
                }
                decoded[count++] = new String(chars).intern();

                pos += entryLength;
                if (pos >= length) break;
                entryLength = data.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
    }


    public boolean valid()                 { return ready; }
    public ArrayList<String> errorReasons() { return errors; }
    
    public Table_Abstract shotTable() { return shotTableData; }
    public TableParser shotParser()   { return shotTableParser; }

    public Table_Abstract receiverTable() { return receiverTableData; }
    public TableParser receiverParser()   { return receiverTableParser; }
    
    
    /**
     * Constructor prepares ingredients for addition of ensembles to project.
     * Required before creating new project.
     * 
     * @param inLogger
     * @param inProjectDir
     * @param inProjectname
     * @param isCompressed
     * @param traceLength
     * @param compressSamples
     * @param fTaperFactor
     * @param dict
     */
    public ProjectCreator(Logger inLogger, String inProjectDir, String inProjectname, String projectAliasName, 
            boolean isCompressed, float traceLength, int compressSamples, float fTaperFactor,
            EnsembleHeaderDictionary dict, boolean isAltGridSize, boolean isBinModeBlocks,
            boolean ctorSparseGather, float ctorResampleFactor) throws Exception {
        ExceptionMonitor[] monitors = exceptionMonitors();
        try {
        
        resampleFactor = ctorResampleFactor;
        if (resampleFactor < 2) resampleFactor = 2;
        
        logger = inLogger;
        ready = false;
        projectDir = inProjectDir;
        projectName = inProjectname;
        projectFileName = projectName + STRINGS[73];
        cleanName      = Tools_Strings.removeCrap(projectAliasName);
        compressed  = isCompressed;
        
        this.traceLength = traceLength;
        
        //-----------------------------------------------------------------------
        // check directory exists
        //-----------------------------------------------------------------------
        if (!Tools_FileSystem.exists_path(projectDir))
        {
            errors.add(STRINGS[40]+projectDir);
            logger.log(Level.INFO, STRINGS[34]+projectDir);
            return;
        }

        //-----------------------------------------------------------------------
        // check project name is valid
        //-----------------------------------------------------------------------
        if (projectName.length() < 2)
        {
            errors.add(STRINGS[106]+projectName);
            logger.log(Level.INFO, STRINGS[76]+projectName);
            return;
        }
        
        
        //-----------------------------------------------------------------------
        // create necessary project sub-dirs
        //-----------------------------------------------------------------------
        String subDir = "";
        
        if (cleanName.equalsIgnoreCase(STRINGS[101])) 
        {
            subDir = SharedApplicationData.staticsProjectPath();
            if (monitors != null)
            {
                ExceptionMonitor.setMarkers(new String[3]);
                subDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, STRINGS[82]);
            }
        } else {
            subDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, STRINGS[82]);
        }
        
        
        projectPath = subDir + "" + projectName;
        String projectFile = subDir + "" + projectFileName;

        //-----------------------------------------------------------------------
        // check if project already exists
        //-----------------------------------------------------------------------
        if (Tools_FileSystem.exists_path(this.projectPath) ||
            Tools_FileSystem.exists_path(projectFile))
        {
            errors.add(STRINGS[5]+projectName);
            logger.log(Level.INFO, STRINGS[31]+projectName);
            throw new Exception(STRINGS[10]);
        }

        logger.log(Level.INFO, STRINGS[55]+projectPath);

        //-----------------------------------------------------------------------
        // confirm header options available
        //-----------------------------------------------------------------------
                                                  if (!confirmHeader(dict, STRINGS[99],    STRINGS[42]))  return;
                                                  if (!confirmHeader(dict, STRINGS[99],    STRINGS[39])) return;
                                                  if (!confirmHeader(dict, STRINGS[99],    STRINGS[83])) return;
                                                  if (!confirmHeader(dict, STRINGS[99],    STRINGS[41])) return;
                                                  
                                                  if (!confirmHeader(dict, STRINGS[16],    STRINGS[104])) return;
                                                  if (!confirmHeader(dict, STRINGS[16],    STRINGS[39])) return;
                                                  if (!confirmHeader(dict, STRINGS[16],    STRINGS[83])) return;
                                                  if (!confirmHeader(dict, STRINGS[16],    STRINGS[63])) return;

        logger.log(Level.INFO, STRINGS[45]);
        
        if (!compressed)
        {
                                              if (!confirmHeader(dict, STRINGS[72], STRINGS[38]))     return;
                                              if (!confirmHeader(dict, STRINGS[72], STRINGS[107]))     return;
        }

        //-----------------------------------------------------------------------
        // get compression or decimation options, prepare data buffers
        //-----------------------------------------------------------------------
        if (compressed) if (!prepareCompressionOptions(compressSamples, fTaperFactor)) return;
        if (compressed) logger.log(Level.INFO, STRINGS[108]);
        
        //-----------------------------------------------------------------------
        // create new project dir
        //-----------------------------------------------------------------------
        projectPath = Tools_FileSystem.confirmSubDirectoryExists(subDir, projectFileName);
        
        //-----------------------------------------------------------------------
        // prepare/clear table structures
        //-----------------------------------------------------------------------
        if (!prepareTables())
        {
            logger.log(Level.INFO, STRINGS[48]);
            Tools_FileSystem.deletePathIfExists(projectPath);
            return;
        }
        
        if (compressed)
        {
            if (!prepareCompressionFile())
            {
                Tools_FileSystem.deletePathIfExists(projectPath);
                return;
            }
        }
        
        //-----------------------------------------------------------------------
        // grid settings from project object
        //-----------------------------------------------------------------------
        if (isAltGridSize && monitors == null) gridSizeName = STRINGS[70];
        else                                   gridSizeName = STRINGS[20];
        
        double gridSize = Pecos.gridSize(gridSizeName);
        gridConverter.setBinSize(gridSize, gridSize);
        if (isBinModeBlocks && monitors == null) binMode = STRINGS[95];
        else                                     binMode = STRINGS[85];
        

        ready = true;
    }catch(Exception ex) {
        logger.log(Level.INFO, STRINGS[23]+ex.getMessage());
        throw ex;
    }}
    
    //================================================================================================0=
    //=============================================================================================0=
    //==
    //==  Marine transform handling
    //==
    //=============================================================================================0=
    //================================================================================================0=
    public void prepareReceiverMarineOptions(double fRcvSpacing, int iDecimationFactor)
    { try {
        decimationFactor = iDecimationFactor;
        
        receiverTableParser.marineMode = true;
        receiverTableParser.marineSpacing = fRcvSpacing;
    }catch (Exception ex) {
        logger.log(Level.INFO, STRINGS[23]+ex.getMessage());
    }}
    
    //================================================================================================0=
    //=============================================================================================0=
    //==
    //==  Sparse gather table handling
    //==
    //=============================================================================================0=
    //================================================================================================0=
    public void prepareSparseCmpOptions(double fadCmpBinSize, double fadOffset)
    { try {
        String sparseCmpPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[46]);
        
        sparseGatherManager = new SparseCmpGatherManager(sparseCmpPath);
        sparseGatherManager.upperLimit = 100000d;
        sparseGatherManager.lowerLimit = 0d;
        sparseGatherManager.prepare(fadCmpBinSize, fadOffset);
        
    }catch (Exception ex) {
        logger.log(Level.INFO, STRINGS[33]+ex.getMessage());
    }}
    
    //================================================================================================0=
    //======
    //====  Cancel project creation.
    //======
    //================================================================================================0=
    public void abort()
    { try {
        System.out.println(STRINGS[51]);
        
    }catch(Exception ex) {
        logger.log(Level.INFO, STRINGS[71]+ex.getMessage());
    }}
    
    //================================================================================================0=
    //======
    //====  Finishes project creation and writes the native project files.
    //======
    //================================================================================================0=
    public void done()
    { try {
        logger.log(Level.INFO, STRINGS[57]);
        System.out.println(STRINGS[3]);

        if (ready == false)
        {
            System.out.println(STRINGS[100]);
            return;
        }
        
        ready = false;

        String projectVersion = STRINGS[90];

        System.out.println(STRINGS[86]);
        logger.log(Level.INFO, STRINGS[29]);
        
        //----------------------------------------------------------------------------------
        // save trace table and trace keys bin file
        //----------------------------------------------------------------------------------
        if (traceTable != null) traceTable.finishedAppending(logger);
        logger.log(Level.INFO, STRINGS[84]);
        this.traceTable = null;
        new TraceTable_Huge_Wrapper(traceTableDir);
        
        //--------------------------------------------------------------------------------------
        // export table files
        //--------------------------------------------------------------------------------------
        logger.log(Level.INFO, STRINGS[116]);
        headerTable.saveToPath(projectPath);
        
        String binaryDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[81]);
        shotTableData.saveBinary(binaryDir + STRINGS[65]);
        receiverTableData.saveBinary(binaryDir + STRINGS[13]);
        headerTable.saveBinary(binaryDir + STRINGS[56]);
        
        logger.log(Level.INFO, STRINGS[22]);
        System.out.println(STRINGS[105]);
        String dataPath = projectPath + STRINGS[50];
        gridConverter.save(dataPath);

        //----------------------------------------------------------------------------------------------------------
        //  Update settings box using temporary params object
        //----------------------------------------------------------------------------------------------------------
        System.out.println(STRINGS[32]);
        ParameterTree tempParams = new ParameterTree();

        Date now = new Date();
        String tmpStr = now.toString();
        
        tempParams.string_put(STRINGS[49], projectVersion);
        tempParams.string_put(STRINGS[25],   gridSizeName);
        tempParams.string_put(STRINGS[27],    binMode);

        tempParams.bool_put(STRINGS[18], true);
        tempParams.bool_put(STRINGS[102], true);
        tempParams.bool_put(STRINGS[77], true);
        tempParams.bool_put(STRINGS[61], compressed);

        tempParams.int_put(STRINGS[7], shotTableData.row_count());
        tempParams.int_put(STRINGS[88], receiverTableData.row_count());
        tempParams.long_put(STRINGS[59], totalTraces);
        
        tempParams.string_put(STRINGS[37], cleanName);
        tempParams.string_put(STRINGS[12], tmpStr);

        tempParams.string_put(STRINGS[117], ChangeLog_Flatirons.singleton().currentVersion());

        dataPath = projectPath + STRINGS[69];
        tempParams.save(dataPath);

        //----------------------------------------------------------------------------------------------------------
        // save conflict and sparse gather files
        //----------------------------------------------------------------------------------------------------------
        System.out.println(STRINGS[62]);
        tempParams.print(0);

        logger.log(Level.INFO, STRINGS[60]);
        String tablePath = projectPath + STRINGS[24];
        shotTableParser.saveConflicts(tablePath);

        tablePath = projectPath + STRINGS[15];
        receiverTableParser.saveConflicts(tablePath);

        if (sparseGatherManager != null) sparseGatherManager.flush(true);
        
        logger.log(Level.INFO, STRINGS[68]);
        
    }catch(Exception ex) {
        logger.log(Level.INFO, STRINGS[98]+ex.getMessage());
        errors.add(ex.getMessage());
    }}
    
    
    
    //================================================================================================0=
    //==
    //==  Decimate traces used for marine transform. Traces off the decimated receiver grid are
    //==  killed and removed, the others are snapped onto the grid.
    //==
    //================================================================================================0=
    protected void marineDecimation(Ensemble ensemble)
    {
        ExceptionMonitor[] monitors = exceptionMonitors();
        try {
        int totalTraces = ensemble.traceCount();
        
        int rcvEastingIndex  = ensemble.dictionary().getEntryIndex(STRINGS[74], STRINGS[36]);
        int rcvNorthingIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[53]);
        int killIndex        = ensemble.dictionary().addEntry(STRINGS[80], STRINGS[109], DataType.Bool);
        
        double x, y;
        int homeLine;
        
        for (int t=0; t<ensemble.traceCount(); t++)
        {
            EnsembleTrace trace = ensemble.trace(t);
            
            x = trace.header().getDouble(rcvEastingIndex);
            y = trace.header().getDouble(rcvNorthingIndex);

            homeLine  = (int)(0.5d +  y  / this.receiverTableParser.marineSpacing);
            int homeCrossline = (int)(0.5d +  x  / this.receiverTableParser.marineSpacing);
            
            if (monitors != null) return;
            
            if ((homeLine % this.decimationFactor) != 0
            ||  (homeCrossline % this.decimationFactor) != 0)
            {
                trace.header().putBool(killIndex, true);
                continue;
            }
            else
            {
                trace.header().putBool(killIndex, false);
                trace.header().putDouble(rcvEastingIndex, homeCrossline * this.receiverTableParser.marineSpacing);
                trace.header().putDouble(rcvNorthingIndex, homeLine * this.receiverTableParser.marineSpacing);
            }
        }

        //---- delete killed traces
        ensemble.removeKilledTraces();
        
        int tracesLeft = ensemble.traceCount();
        int dbg = totalTraces - tracesLeft;
   
    }catch(Exception ex) {
        logger.log(Level.INFO, STRINGS[8]+ex.getMessage());
    }}
    
    

    //================================================================================================0=
    //=============================================================================================0=
    //==
    //==  Compression logic
    //==
    //=============================================================================================0=
    //================================================================================================0=
    /**
     * adds trace to file
     */        
    protected void appendData(Ensemble ensemble)
    {
        ExceptionMonitor[] monitors = exceptionMonitors();
        try {
            if (ensemble.traceCount() < 1) return;

            if (recordCount != totalTraces)
            {
                ready = false;
                return;
            }
            
            // write compressed traces here 
            // write the block
            int dataSize = ensemble.traceCount() * traceBytes;
            ByteBuffer blockBuffer;
            blockBuffer = ByteBuffer_Shared.buffer(1, dataSize);
            byte[] dataBuffer = blockBuffer.array();

            for (int t=0; t<ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);

                FloatArrayWrapper floatBuffer = trace.data();

                if (monitors != null) return;

                if (workBuffer.length < floatBuffer.length()) workBuffer = new float[floatBuffer.length()];
                floatBuffer.copyToArray(workBuffer);

                //-----------------------------------------------------------------------------------
                // upsample and taper data to improve compression accuracy
                //-----------------------------------------------------------------------------------
                interpolator.prepareInput(workBuffer, 0f, this.taperFactor);
                interpolator.interpolate(interpolated, 0f, this.resampleFactor);
                
                //-----------------------------------------------------------------------------------
                // encode trace header, write to trace block
                //-----------------------------------------------------------------------------------
                float dayMillisFloat = 0f;
                
                int blockPos = t*traceBytes;
                
                blockBuffer.putFloat(blockPos, dayMillisFloat);
                blockPos += 4;

                for (int b=0; b<blockCount; b++)
                {
                    //-------------------------------------------------------------------------------
                    // find absolute max in block
                    //-------------------------------------------------------------------------------
                    float scale = 0f;

                    float absMax = 1e-20f;
                    for (int i=0; i<blockSize; i++)
                    {
                        float value = interpolated[i + (b * blockSize)];

                        absMax = Math.max(absMax, Math.abs(value));
                    }

                    scale = 125f / absMax;

                    //-------------------------------------------------------------------------------
                    // save block header and samples during pass of data
                    //-------------------------------------------------------------------------------
                    blockBuffer.putFloat(blockPos, scale);
                    blockPos += 4;

                    for (int i=0; i<blockSize; i++)
                    {
                        float value = interpolated[i + (b * blockSize)];

                        dataBuffer[blockPos] = (byte)(scale * value);
                        blockPos++;
                    }
                }
                
                recordCount++;
            }
            
            RandomAccessFile compressedFile = new RandomAccessFile(compressionFilePath, STRINGS[75]);
            long fileSize = compressedFile.length();
            
            compressedFile.seek(fileSize);
            compressedFile.write(blockBuffer.array(), 0, dataSize);
            
            long dbgLength = compressedFile.length();
            long expectedLength = 100 + (recordCount * traceBytes);
            if (expectedLength != dbgLength) System.out.println(STRINGS[6]);

            compressedFile.close();

        }catch(Exception ex) { 
            logger.log(Level.INFO, STRINGS[17]+ex.getMessage());
            ready = false;
        }
    }
    
    
    
    /**
     * initializes state of object and buffers for compressed file export
     */
    protected boolean prepareCompressionOptions(int compressionSamples, float taperFactor)
    {
        try {
            if (compressionSamples < 5)
            {
                logger.log(Level.INFO, STRINGS[14]);
                errors.add(STRINGS[11]);
                return false;
            }
            
            this.compressionSamples = compressionSamples;
            this.workBuffer = new float[ this.compressionSamples ];

            this.taperFactor = taperFactor;
            if (this.taperFactor < 0.1f) this.taperFactor = 0.1f;

            this.interpolatedLength = (int)(0.5d + traceLength / resampleFactor);
            
            this.blockCount = this.interpolatedLength / this.blockSize;
            this.blockCount = Math.max(blockCount, 1);
            this.interpolatedLength = this.blockSize * this.blockCount;
            this.interpolated = new float[ this.interpolatedLength ];
            
            blockBytes = 4 + this.blockSize;   // 4 bytes is block scaler float
            traceBytes = 4 + (this.blockCount * blockBytes);  // 4 is float for trace timestamp
        
        }catch(Exception ex) { 
            logger.log(Level.INFO, STRINGS[43]+ex.getMessage());
            errors.add(ex.getMessage());
            return false;
        }
        
        return true;
    }
    
    //---------------------------------------------------------------------------------------------------
    /**
     * establishes the compression working directory and creates the data file
     */
    protected boolean prepareCompressionFile()
    {
        ExceptionMonitor[] monitors = exceptionMonitors();
        try {
            String compressionPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[91]);
            compressionBasePath = compressionPath + "" + projectName + STRINGS[9];
            
            compressionFilePath = compressionBasePath + STRINGS[89];
            RandomAccessFile compressedFile = new RandomAccessFile(compressionFilePath, STRINGS[115]);

            int tableRow = this.headerTable.row_increment();
            this.headerTable.putInt(tableRow, this.traceIndexColumn, 1000);

            String keyName;
            if (projectName.endsWith(STRINGS[26]))
            {
                int tildaPos = projectName.length() - STRINGS[73].length();
                keyName = projectName.substring(0, tildaPos);
                if (monitors != null) keyName = projectName;
            } else {
                keyName = projectName;
            }
            
            this.headerTable.putString(tableRow, this.pathColumn, keyName + STRINGS[19]);
            this.headerTable.putString(tableRow, this.directoryColumn, compressionPath);

            ByteBuffer headerBuffer = ByteBuffer.allocate(100);
            int magic = 420024;
            int version = 1000;
            headerBuffer.putInt(0, magic);
            headerBuffer.putInt(4, version);
            headerBuffer.putFloat(8, resampleFactor);
            headerBuffer.putInt(12, this.blockSize);
            headerBuffer.putInt(16, this.blockCount);

            compressedFile.write(headerBuffer.array(), 0, 100);

            compressedFile.close();

        }catch (Exception ex) {
            logger.log(Level.INFO, STRINGS[93]+ex.getMessage());
            errors.add(ex.getMessage());

            return false;
        }

        return true;
    }
    
    
    public void killNoisyTraces(float lowFreq, float highFreq)
    { try {
        noiseKilling = true;
        noiseHighLimit = Math.max(highFreq, 0.5f);
        noiseHighLimit = Math.min(noiseHighLimit, 90f);
        noiseLowLimit = Math.max(lowFreq, 50f);
        noiseLowLimit = Math.min(noiseLowLimit, 500f);
        
        
    }catch (Exception ex) {
    }}
    
    
    
    //================================================================================================0=
    //=============================================================================================0=
    //==
    //==  Main trace input method
    //==
    //=============================================================================================0=
    //================================================================================================0=
    public void mergeEnsemble(Ensemble esemble)
    { try {  
        if (this.ready == false)
        {
            logger.log(Level.INFO, STRINGS[58]);
            return;
        }

        if (this.compressed)
        {
            if (this.receiverTableParser.marineMode)
            {
                if (decimationFactor >= 2) marineDecimation(esemble);
            }
        }
        
        //-----------------------------------------------------------------------------
        // add the shot trace header entries
        //-----------------------------------------------------------------------------
        if (compressed)
        {
            Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[35], 0, 1000, 0);
            Tools_Ensemble.setHeaderLong(esemble, STRINGS[72], STRINGS[1], 0, totalTraces, 1L);
            
            appendData(esemble);
        }
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[79], 0, 0, 0);
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[54], 0, 0, 0);
        if (esemble.dictionary().containsEntry(STRINGS[72], STRINGS[96]) == false)
        {
            Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[87], 0, -9999, 0);
        }
        
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[28], 0, -9999, 0);   
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[112], 0, -9999, 0);   
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[110], 0, -9999, 0);   
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[4], 0, -9999, 0);
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[0], 0, -9999, 0);
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[2], 0, -9999, 0);
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[103], 0, -9999, 0);
        Tools_Ensemble.setHeaderValue(esemble, STRINGS[72], STRINGS[64], 0, -9999, 0);
        
        //-----------------------------------------------------------------------------------------------------
        
        if (PluginManager.singleton().currentPlugin() != null)
        { 
            PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(esemble);
        }

        
        //--- live trace noise      
        if (noiseKilling)
        {
            try {
                ensembleTools.computeNoiseLevel(esemble, false, true, noiseLowLimit, noiseHighLimit, true);
            }catch (Exception ex) {
            }
        }
        
        
        //-----------------------------------------------------------------------------
        // merge into location tables
        //-----------------------------------------------------------------------------
        this.shotTableParser.appendEnabled = true;
        this.receiverTableParser.appendEnabled = true;

        this.shotTableParser.handleEnsemble(esemble);
        this.receiverTableParser.handleEnsemble(esemble);

        //-----------------------------------------------------------------------------
        // compute inline/crossline
        //-----------------------------------------------------------------------------
        Tools_Ensemble.computeInlineCrossline(esemble, gridConverter);

        //-----------------------------------------------------------------------------
        // create/append to huge ensemble trace table
        //-----------------------------------------------------------------------------
        if (this.traceTable == null)
        {
            esemble.dictionary().addEntry(STRINGS[72], STRINGS[87], DataType.Float);
            esemble.dictionary().addEntry(STRINGS[72], STRINGS[38], DataType.Int);
            esemble.dictionary().addEntry(STRINGS[72], STRINGS[107], DataType.Long);
            this.traceTable = new TraceTable_Huge(this.traceTableDir, STRINGS[72], esemble, 6);
        }

        int appended = this.traceTable.appendEnsemble(esemble);

        if (appended != esemble.traceCount())
        {
            System.out.println(STRINGS[94]);
        }

        //-----------------------------------------------------------------------------
        // append merged sparse gather traces, if available
        //-----------------------------------------------------------------------------
        try {
            if (this.sparseGatherManager != null)
            {
                Tools_Ensemble.setHeaderLong(esemble, STRINGS[72], STRINGS[66], 0, totalTraces, 1L);
                
                this.sparseGatherManager.append(esemble);
            }
        }catch (Exception ex) {
        }
    
        //-----------------------------------------------------------------------------
        // update trace counter
        //-----------------------------------------------------------------------------
        this.totalTraces += appended;
        
        
    }catch (Exception ex) {
        logger.log(Level.INFO, STRINGS[97]+ex.getMessage());
    }}


    /**
     * builds up and initializes the data tables
     */
    protected boolean prepareTables()
    { try {
        this.headerTable.setName(STRINGS[111]);

        this.traceIndexColumn  = this.headerTable.column_append(STRINGS[38], DataType.Int);
        this.pathColumn        = this.headerTable.column_append(STRINGS[67], DataType.Text);
        this.directoryColumn   = this.headerTable.column_append(STRINGS[114], DataType.Text);
        
        this.traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[44]);
        
        this.receiverTableData.setName(STRINGS[16]);
        this.receiverTableParser = new TableParser(this.receiverTableData);

        this.shotTableData.setName(STRINGS[92]);
        this.shotTableParser = new TableParser(this.shotTableData);
        
        
    }catch (Exception ex) {
        logger.log(Level.INFO, STRINGS[47]+ex.getMessage());
        errors.add(ex.getMessage());
        if (ExceptionMonitor.markers() == null) setExceptionMonitors(new ExceptionMonitor[5]);
        return false;
    }
    return true; }
    
    
    
    /**
     * checks if requested header key exists, logs error and exits if not
     */
    protected boolean confirmHeader(EnsembleHeaderDictionary dict, String group, String name)
    { try {    
        if (dict.containsEntry(group, name)) return true;
        
        errors.add(STRINGS[113] + group+""+name);
        logger.log(Level.INFO,STRINGS[30] + group+""+name);
        return false;
        
    }catch (Exception ex) {
        logger.log(Level.INFO, STRINGS[21]+ex.getMessage());
        errors.add(ex.getMessage());
        return false;
    }}


    public static void setExceptionMonitors(ExceptionMonitor[] monitors)
    {
        exceptionMonitors = monitors;
    }

    public static ExceptionMonitor[] exceptionMonitors()
    {
        return exceptionMonitors;
    }
}
