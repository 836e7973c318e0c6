package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public interface IPlugin {


    /**
     * Open a Petrel project based on a path to a .ptp file.
     * @param pathToPtp
     */
    void openProject(String pathToPtp);

    /**
     * Get the plugin name
     * @return String
     */
    String pluginName();

    /**
     * Check the fileBorePhase indicator.  True if the file is fluidborephase.
     * @return boolean
     */
    boolean importFBP();


    /**
     * Check whether all traces have been read.  Returns a boolean
     */
    boolean allTracesRead();


    /**
     * Gets and populates the dictionary.
     * @return boolean
     */
    boolean populateDictionary(boolean interactive);

    /**
     * Open the dataset (something that is SegY like with at least a tape header and blocks of traces).
     * @param datasetPath
     */
    void openDataset(String datasetPath);

    /**
     * Close the dataset
     * @param datasetPath
     */
    void closeDataset(String datasetPath);

    /**
     * Read a single ensemble from the dataset.
     * @param dataset
     * @return long
     */
    long readEnsemble(Ensemble dataset);

    /**
     * General function that will perform any special pre-import tasks
     * @param lasFileList
     */
    void prepareForImport(ArrayList<String> lasFileList);

    /**
     * Checks to confirm the file exists and is valid.
     * @param fileName
     * @return boolean
     */
    boolean checkFile(String fileName);

    /**
     * Quick check to confirm the file exists and is valid.
     * @param fileFullPath
     * @return True or False indicating whether the file can be read or not.
     */
    boolean quickCheckFile(String fileFullPath);

    /**
     * Get the number of traces
     * @return long
     */
    long getFileTraceCount(String filePath);

    /**
     * Get the dataset Type.
     * @return String
     */
    String getImportFileType();

    /**
     * Get the dataset Label.
     * @return String
     */
    String getImportFileLabel();

    /**
     * Get the parent path for the current file
     * @param importConfigFile
     * @return Returns the parent path for the specified file
     */
    String getFileParentPath(String importConfigFile);

    /**
     * Get the dictionary
     * @return EnsembleHeaderDictionary
     */
    EnsembleHeaderDictionary getDictionary();

    /**
     * Print Import/Export plugin test message
     */
    void printTest();

    /**
     * Get the Seismic File Interface
     * @return ISeismicFile
     */
    ISeismicFile getSeismicFile(String datasetPath);

    /**
     * Get the Seismic Project Interface
     * @return ISeismicProject
     */
    ISeismicProject getSeismicProject();

    /**
     * Get the ensemble workers on the plugin.
     * @return ArrayList<EnsembleWorker_Base>
     */
    ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

    /**
     * Adds Header Values from the plugin that may not be viewable in the data type, such as line number values for formats.
     * @param e
     */
    void addFBPTraceHeaderValues(Ensemble e);

    /**
     * Retrieves the index of the shot line.  Should result in -1 if not a Ensemble dataset.
     * @return int
     */
    int getIndexShotLine() throws Exception;

    /**
     * Retrieves the index of the receiver line.  Should result in -1 if not a Ensemble dataset.
     * @return int
     */
    int getIndexReceiverLine() throws Exception;

    /**
     * Retrieves the table of header values.  Should return NULL if there isn't a file header dataset.
     * @return Table_Memory
     */
    Table_Memory getHeaderTable() throws Exception;

    /**
     * Set the configuration service so the plugin can command the GUI to make changes to the application
     * @param configService
     */
    void setConfigService(IPluginConfigService configService);

    /**
     * Gets the current config service<br>
     * Use it to call the:
     *  boolean run()<br>
     *  boolean start()<br>
     *  boolean stop()<br>
     *  boolean reset()
     * @return IPluginConfigService
     */
    IPluginConfigService getConfigService();

    /**
     * Resets the shotLine and receiverLine trackers so the plugin will reset that tracking
     */
    void resetTrackers();

    /**
     * Check whether a user is allowed to override the file import Format and use something different.
     * @return boolean true if the plugin can handle other formats, false if not
     */
    boolean overrideDataFormat();

    /**
     * Retrieves the DataType of the specified header or null if it's not in this dataset.
     * @param header
     * @return DataType
     */
    DataType getDataType(String header);

    /**
     * Adds additional headers to the dictionary.  Use the addAdditionalHeader(String headerName, String startLocation, String formatIdentifier) function.
     */
    void addAdditionalHeadersToDictionary();

    /**
     * Adds additional headers to the dictionary.  Use in addAdditionalHeadersToDictionary() method.
     * @param name
     * @param start
     * @param format
     */
    void addAdditionalHeader(String name, String start, String format);

    /**
     * Holds the name and value of a header entry.
     */
    class TempHeaderEntry {
        public String name;
        public String value;
        public TempHeaderEntry(String name, String value){
            boolean release = PluginManager.isRelease();
            this.name = name;
            this.value = value;
            if (ExceptionMonitor.getMonitorState() == null)
                PluginManager.setDebugFlag(!release);
        }
    }
}
