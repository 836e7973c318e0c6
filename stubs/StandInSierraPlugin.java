package stubs;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.worker.EnsembleWorker;
import com.SoldeBex.file.TraceFile;
import com.SoldeBex.project.ProjectStore;

import java.util.ArrayList;

/**
 * STAND-IN, not part of the program: a plain plugin so the host's plugin path can run. Real
 * plugins are separate programs and none is in the repository. The build compiles this class
 * against the main classes and packs it alone into target/plugins/StandInSierraPlugin.jar. Its
 * name ends in "Plugin", holds the marker "SierraPlugin" and sits outside any SoldeBex package,
 * as PluginClassLoader requires. It reads no data; members the host never calls stay trivial.
 */
public class StandInSierraPlugin implements IPlugin
{
	/** Lifecycle of the stand-in: start and stop switch it on and off; run reports whether it is on. */
	public static class ConfigService implements IPluginConfigService
	{
		private boolean running = false;
		public boolean start()       { if (running) return false; running = true; return true; }
		public boolean stop()        { if (!running) return false; running = false; return true; }
		public boolean checkConfig() { return true; } // the stand-in needs no configuration
		public boolean reset()       { running = false; return true; }
		public boolean run()         { return running; }
	}

	private IPluginConfigService configService = new ConfigService();
	private long tracesSeen = 0;

	public String   pluginName() { return "Stand-in Sierra plugin"; }
	public void     openProject(String project) {}

	public boolean  importFBP() { return false; }
	public void     openDataset(String pathString) {}
	public void     closeDataset(String file_id) {}
	public long     readEnsemble(TraceEnsemble ensemble) { return 0; }
	public boolean  allTracesRead() { return true; }

	public void     prepareForImport(ArrayList<String> files) {}
	public boolean  checkFile(String pathString) { return false; }
	public boolean  quickCheckFile(String pathString) { return false; }
	public long     getFileTraceCount(String pathString) { return 0; }
	public String   getImportFileType() { return ""; }
	public String   getImportFileLabel() { return ""; }
	public String   getFileParentPath(String pathString) { return ""; }

	public HeaderDictionary   getDictionary() { return null; }
	public boolean            populateDictionary(boolean recover) { return false; }
	public void               addAdditionalHeadersToDictionary() {}
	public void               addAdditionalHeader(String key, String label, String help) {}

	public void                printTest() {}
	public TraceFile           getSeismicFile(String pathString) { return null; }
	public ProjectStore        getSeismicProject() { return null; }
	public ArrayList<EnsembleWorker>  getEnsembleWorkerList() { return new ArrayList<>(); }

	public DataType         getDataType(String s) { return null; }
	public boolean          overrideDataFormat() { return false; }

	/**
	 * The stand-in has no first-break picks of its own: it leaves the host's FBP values as they
	 * are and only counts the traces it was given.
	 */
	public void             addFBPTraceHeaderValues(TraceEnsemble ensemble)
	{
		if (ensemble != null) tracesSeen += ensemble.getUsedTraceCount();
	}
	public long             getTracesSeen() { return tracesSeen; }
	public int              getIndexShotLine() throws Exception { return 0; }
	public int              getIndexReceiverLine() throws Exception { return 0; }
	public Table            getHeaderTable() throws Exception { return null; }
	public void             setConfigService(IPluginConfigService  service) { configService = service; }
	public IPluginConfigService             getConfigService() { return configService; }
	public void             resetTrackers() { tracesSeen = 0; }
}
