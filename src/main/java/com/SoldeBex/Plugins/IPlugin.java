/*
 * Declares the contract a plugin JAR's main class must meet. PluginClassLoader instantiates such a
 * class and returns it only if it is an IPlugin, and PluginManager then keeps it as the current
 * plugin and caches its config service. The methods cover opening projects and datasets, reading
 * trace ensembles, checking import files, maintaining a header dictionary and supplying header
 * tables. The interface itself fixes no call order.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.worker.EnsembleWorker;
import com.SoldeBex.file.TraceFile;
import com.SoldeBex.project.ProjectStore;

import java.util.ArrayList;

public interface IPlugin
{	
	public String   pluginName();
	public void     openProject(String project);
	
	public boolean  importFBP();
	public void     openDataset(String pathString);
	public void     closeDataset(String file_id);
	public long     readEnsemble(TraceEnsemble ensemble);
	public boolean  allTracesRead();
	
	public void     prepareForImport(ArrayList<String> files);
	public boolean  checkFile(String pathString);
	public boolean  quickCheckFile(String pathString);
	public long     getFileTraceCount(String pathString);
	public String   getImportFileType();
	public String   getImportFileLabel();
	public String   getFileParentPath(String pathString);
	
	public HeaderDictionary   getDictionary();
	public boolean            populateDictionary(boolean recover);
	public void               addAdditionalHeadersToDictionary();
	public void               addAdditionalHeader(String key, String label, String help);
	
	public void                printTest();
	public TraceFile           getSeismicFile(String pathString);
	public ProjectStore        getSeismicProject();
	public ArrayList<EnsembleWorker>  getEnsembleWorkerList();
	
	public DataType         getDataType(String s);
	public boolean          overrideDataFormat();
	
	public void             addFBPTraceHeaderValues(TraceEnsemble ensemble);
	public int              getIndexShotLine() throws Exception;
	public int              getIndexReceiverLine() throws Exception;
	public Table            getHeaderTable() throws Exception;
	/**
	 * PluginManager reads getConfigService once, right after a plugin loads, and keeps that
	 * reference, so a service set later through this setter is not seen through the manager's
	 * cached copy.
	 */
	public void             setConfigService(IPluginConfigService  service);
	public IPluginConfigService             getConfigService();
	public void             resetTrackers();
	
	/**
	 * Plain mutable pair of strings with no equals or hashCode, so two pairs holding the same text
	 * are distinct keys in hash collections.
	 */
	public static class NamedValue
	{
		public String name;
		public String value;
		public NamedValue(String name1, String value1) {
			name  = name1;
			value = value1;
		}		
	}
}
