/*
 * Keeps one shared plugin registry. scanPluginDirectories fills a list of available plugin names
 * from a plugins directory and, in debug mode, from fixed development folders. loadCurrentPlugin
 * turns the selected name into a JAR path, loads it with PluginClassLoader and caches both the
 * plugin and its config service. A caller sets the selected name before loading.
 * getPluginDirectory runs the scan on first use, so loading works even without an explicit scan.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.SystemInfo;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.survey.Survey;
import com.SoldeBex.util.PecosFileUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is managing plugins, which in this case are JAR files.
 */
public class PluginManager
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	protected static PluginManager instance;

	protected	IPlugin plugin;
	protected	String  selectedPluginName;
	/**
	 * Name of the JAR last loaded successfully; loadCurrentPlugin compares against it to skip
	 * reloading the same plugin.
	 */
	protected	String  loadedPluginName;
	
	/**
	 * Holds bare names (file name without ".jar") from the plugins directory and full JAR paths
	 * from the store folder; either kind can be selected.
	 */
	protected ArrayList<String> pluginNames = new ArrayList<>();
	protected String pluginDirectory;
	protected Survey    settings;
	protected		IPluginConfigService  configService = null;
	protected boolean enabled = false;
	protected static final boolean DEBUG = false;

	public static PluginManager getInstance() {
		if(instance == null) instance = new PluginManager();
		return instance;
	}
	protected  PluginManager()
	{
	}
	public IPlugin getPlugin() {
		return plugin;
	}
	public void setSelectedPluginName(String selectedPluginName1)
	{
		try {
			selectedPluginName = selectedPluginName1;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	public void loadCurrentPlugin()
	{
		try
		{
			// There is nothing to do without a selection, or when that name, ignoring case, is
			// already loaded. A failed load clears loadedPluginName, so the same name is tried
			// again on the next call.
			if(selectedPluginName == null) return;
			if(selectedPluginName.length() < 1) return;
			if(selectedPluginName.equalsIgnoreCase(loadedPluginName)) return;
			// Default form is plugins directory, then name, then ".jar": "/app/plugins" and "Foo"
			// give "/app/plugins/Foo.jar". getPluginDirectory scans first if the directory is
			// still unknown.
			String pathString = getInstance().getPluginDirectory() + "/" + selectedPluginName + ".jar";
			
			System.out.println("loadCurrentPlugin " + pathString );
			
			// A selection that has a parent directory and ends in ".jar" is already a full path,
			// as added by addStorePlugins, and replaces the default path.
			File   file       = new File(selectedPluginName);
			if(file.getParentFile() != null) {
				String absolutePath =  file.getAbsolutePath();
				if(absolutePath.endsWith(".jar")) {
					pathString = selectedPluginName;					
					
					System.out.println("loadCurrentPlugin m_selectedPluginName " + selectedPluginName );
				}
			}
			// On any early return the previously loaded plugin and config service stay in place.
			if(PecosFileUtils.isFile(pathString)== false) {
				System.out.println("loadCurrentPlugin !Tools_FileSystem.exists_file pathString " + pathString );
				return;
			}
			file =  new File(pathString);
			if(file==null) {
				System.out.println("loadCurrentPlugin new File fail pathString " + pathString );
				return;
			}	
			URL url   = file.toURI().toURL();

			if(file.canRead()==false) {
				System.out.println("loadCurrentPlugin !file.canRead() " + pathString );
				return;
			}
			PluginClassLoader loader = new PluginClassLoader(url);
			
			System.out.println("loadCurrentPlugin PluginClassLoader OK ");

			plugin = loader.loadPlugin();
			// A failed load leaves plugin null and clears the cached service and loaded name.
			if(plugin == null) {
				System.out.println("loadCurrentPlugin loader.loadPlugin() returned null " + pathString );
				configService    = null;
				loadedPluginName = null;
				return;
			}
			
			System.out.println("loadCurrentPlugin loader.loadPlugin() OK ");
			loadedPluginName = new String(selectedPluginName);
			
			System.out.println("loadCurrentPlugin m_loadedPluginName " + loadedPluginName );
			configService = plugin.getConfigService();
			
			System.out.println("loadCurrentPlugin m_configService " );
				
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	public void scanPluginDirectories()
	{
		try {			

			// This is the location of the running code, either a JAR or a classes folder. Two cuts
			// at the last "/" remove two trailing parts: "/app/lib/host.jar" gives "/app/lib",
			// then "/app", so plugins are looked for in "/app/plugins". A folder path ending in
			// "/" loses only one real part, since the first cut just drops the slash.
			String pluginDir = 
					PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			
			pluginDir = pluginDir.substring(0, pluginDir.lastIndexOf("/"));
			pluginDir = pluginDir.substring(0, pluginDir.lastIndexOf("/"));
			pluginDir = pluginDir + "/plugins";
			// In debug mode the candidate dist folders are tried in a fixed order, and the first
			// one that exists replaces the default directory; if none exists, the default stays.
			if(SystemInfo.isDebug()) {
				String path1 = SystemInfo.getHostOverrideLegacy();

				File fileObj = new File(path1);

				fileObj      = fileObj.getParentFile().getParentFile();

				File fileObj2 = fileObj.getParentFile().getParentFile();

				String dir2 = fileObj2.getAbsolutePath() + "/FlatironsRefractionStatics/Flatirons_Omega/dist";

				File dirObj2 = new File(dir2);

				String dir3 = 
						fileObj.getParentFile().getParentFile().getAbsolutePath() + "/Flatirons_Omega/dist";					

				File dirObj3 = new File(dir3);

				String dir4 = fileObj2.getAbsolutePath() + "/plugins/Flatirons_Omega/dist";					

				File dirObj4 = new File(dir4);

				String dir5 = fileObj2.getAbsolutePath() + "/Flatirons/Flatirons_Omega/dist";					

				File dirObj5 = new File(dir5);

				File dirObj = null;
						
				// first choice
				if(dirObj2.exists()) {

					dirObj = dirObj2;
				} else					
				if(dirObj3.exists()) {

					dirObj = dirObj3;
				} else 					
				if(dirObj4.exists()) {

					dirObj = dirObj4;
				} else 					
				if(dirObj5.exists()) {

					dirObj = dirObj5;
				}

				if(dirObj != null) {					
					pluginDir = dirObj.getAbsolutePath();
				}	
			}

			// pluginDirectory is set only when the folder exists, so getPluginDirectory can still
			// return null; names already listed are not added twice.
			if(PecosFileUtils.isDirectory(pluginDir)) {

				ArrayList fileList = 
						PecosFileUtils.listFiles(pluginDir, false);

				pluginDirectory = pluginDir;
				
				Iterator  iter = fileList.iterator();

				while(iter.hasNext())
				{
					String fileName = (String)iter.next();

					if(fileName.endsWith(".jar")) 
					{
						String  pluginName = fileName.substring(0, fileName.length()-4); // cut '.jar'
						
						if(pluginNames.contains(pluginName) == false) pluginNames.add( pluginName);
					}
				}	
			}
			// Store plugins are added even when no plugins directory was found.
			addStorePlugins(pluginNames);
			
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	/**
	 * Only in debug mode: adds the full paths of JARs in the store folder four levels above the
	 * host override path. It writes to the field list, which is the same list
	 * scanPluginDirectories passes in.
	 */
	void addStorePlugins(ArrayList pluginNames) // add store plugins to list 
	{
		try {

			if(SystemInfo.isDebug()) {
				String path1   = SystemInfo.getHostOverrideLegacy();

				File fileObj   = new File(path1);
				fileObj = fileObj.getParentFile().getParentFile().getParentFile().getParentFile();
				fileObj = new File(fileObj.getAbsolutePath() + "/plugins/Flatirons_XtGeo/store");
				if(fileObj.exists() == false) { return; }	
				File dirObj = fileObj;

				String pluginDir = dirObj.getAbsolutePath();

				if(PecosFileUtils.isDirectory(pluginDir)==false) {
					return; 
				}
				ArrayList fileList = 
						PecosFileUtils.listFiles(pluginDir, false);

				Iterator  iter = fileList.iterator();

				while(iter.hasNext())
				{
					String fileName = (String)iter.next();

					if(fileName.endsWith(".jar")) 
					{
						String  pluginName = fileName.substring(0, fileName.length()-4); // cut '.jar'

						String  pluginPath = pluginDir + "/" + fileName;
						if(this.pluginNames.contains(pluginPath) == false) 
							this.pluginNames.add( pluginPath);
					}
				}	
			}

		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	/**
	 * Returns the live list, so later scans change what the caller holds.
	 */
	public ArrayList getPluginNames() {
		return pluginNames;
	}
	public String getPluginDirectory() {
		try {
			if(pluginDirectory == null)
				scanPluginDirectories();
			return pluginDirectory;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
		return null;
	}
	public boolean isReloadable() {
		return false;
	}
	public void setSettings(Survey settings1) {
		settings = settings1;
	}
	public Survey getSettings() {
		return settings;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
