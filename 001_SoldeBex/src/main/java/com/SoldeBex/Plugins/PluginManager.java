/*
 * Keeps one shared manager that lists plugin files in a directory, remembers which plugin name the
 * user picked, and loads that file through a PluginClassLoader. loadList fills pluginList with
 * names that end in the suffix in strings[11], with the suffix removed, and records the directory
 * in pluginsDir. getPluginsDir runs loadList lazily, and loadCurrentPlugin builds its file path
 * from that directory. A static initializer fills the strings table before any instance exists;
 * the table supplies messages, the suffixes and relative directory paths. Most public methods pass
 * exceptions to ExceptionMonitor instead of throwing them to the caller.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;

public class PluginManager
{
    
    // constructor(s)
protected PluginManager()
{
    // release state
    boolean onRelease = isRelease();
    
    // Starts empty; loadList and addDebugXtGeoPlugin only append names not already present, so
    // repeated calls add no duplicates.
    pluginList = new ArrayList<String>();
    configService = null;
    checkConfigEnabled = false;
    
    // mark is reached only when the debug flag was set before the first singleton() call, because
    // isRelease is just its negation.
    if(!onRelease)
    {
        ExceptionMonitor.mark(new String[2]);
    }
}

    // Singleton
protected static PluginManager instance;
/**
 * The first call builds the instance and every later call returns the same object, so all callers
 * share the list, directory and loaded plugin.
 */
public static PluginManager singleton()
{
    if(instance == null)
        instance = new PluginManager();
    
    return instance;
}



// instance variables
protected IPlugin plugin;  // currently loaded plugin 

/**
 * Compared case-insensitively with loadedPluginName in loadCurrentPlugin to decide whether a new
 * load is needed.
 */
protected String currentPluginName;  // name of the plugin as selected by user
protected String loadedPluginName;  // name of the currently loaded plugin

/**
 * Holds bare names with the suffix stripped from loadList, and directory-plus-file entries from
 * addDebugXtGeoPlugin.
 */
protected ArrayList<String> pluginList;
    
/**
 * Stays null until loadList finds an existing directory; getPluginsDir treats null as "list not
 * loaded yet".
 */
protected String pluginsDir;
protected IRefractionStaticsProject project;

/**
 * Replaced with the loaded plugin's service after each successful load.
 */
protected IPluginConfigService configService;
protected boolean checkConfigEnabled;

// methods

public IPlugin currentPlugin()
{ return plugin;}

    // set current selected plugin name
    public void setCurrentPlugin(String name)
    {
        try
        {
            // Only records the choice; nothing is loaded until loadCurrentPlugin runs.
            currentPluginName = name;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // load the user selected plugin, if it isn't already loaded
public void loadCurrentPlugin()
{
    try
    {
        // if no plugins
        if (currentPluginName == null) return;
        // An empty name returns just like null, so any plugin already loaded stays in place.
        if (currentPluginName.length() < 1) return;
        
        // if plugin matches the loaded name
        if(currentPluginName.equalsIgnoreCase(loadedPluginName)) return;
        
        // look for plugin
        String pluginFileName = PluginManager.singleton().getPluginsDir() + "" + currentPluginName + PluginManager.strings[11];
        // The path above is pluginsDir, then the name, then the suffix strings[11]; getPluginsDir
        // may run loadList first as a side effect.
        System.out.println(strings[7] + pluginFileName);
                
        // check to see if the current plugin name is "full" with extension
        File fileTest = new File(currentPluginName);
        File parent = null;
        
try
{
        parent = fileTest.getParentFile();
        
        // A name that has a parent directory and already ends with the suffix is used as a full
        // path; a bare name such as one from loadList has no parent and keeps the built path.
        if(parent != null
        && fileTest.getAbsolutePath().endsWith(strings[11]))
        {
            pluginFileName = currentPluginName;
            System.out.println(strings[4] + currentPluginName);
        }
}
catch(Exception ex)
{
    throw(ex);
}
        
        // A missing file returns without touching plugin or loadedPluginName, so the previous
        // plugin stays active.
        if(!Tools_FileSystem.exists_file(pluginFileName))
        {
            // plugin missing?
            System.out.println(strings[3] + pluginFileName);
            return;
        }
        
        // create the plugin class loader
        File pluginFile = new File(pluginFileName);
        if(pluginFile == null)
        {
            System.out.println(strings[1] + pluginFileName);
            return;
        }
        
        java.net.URL pluginURL = pluginFile.toURI().toURL();
        // Readability is checked before the class loader is created, so an unreadable file leaves
        // the current plugin in place.
        if(!pluginFile.canRead())
        {
            // plugin readable permission error?
            System.out.println(strings[16] + pluginFileName);
            return;
        }
        
        PluginClassLoader pluginLoader = new PluginClassLoader(pluginURL);
        
        // load the plugin
System.out.println(strings[8]);
        plugin = pluginLoader.loadPlugin();
        
System.out.println(strings[5]);
// The name is recorded only after loadPlugin returns; if loading throws, the catch below runs and
// the next call tries again.
loadedPluginName = new String(currentPluginName);   // save the currently loaded plugin name    
System.out.println(strings[10] + loadedPluginName);    
        
        configService = plugin.getConfigService();

System.out.println(strings[0]);
    }
    catch(Exception ex)
    {
        // Any failure on the way, including the URL conversion, is handed to ExceptionMonitor and
        // the method returns normally.
        ExceptionMonitor.add(ex);
    }
}
    
public void loadList()
{
    // Read once at entry; when set, the loop below leaves on its first file, so no names from the
    // directory are added, yet pluginsDir is still set.
    boolean debug = getDebugFlag();
    
   try
    {
        // Location of the jar or class directory this class was loaded from; its path is the base
        // of the default plugin directory.
        java.net.URI uri = PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        String current = uri.getPath();
        current = current.substring(0, current.lastIndexOf(""));
        current = current.substring(0, current.lastIndexOf(""));
        
   // Default directory; it is kept unless the debug search below finds an existing candidate.
   String fileName = current + strings[15];
   if(Environment.getIsDebug())
   {
        // candidate plugin directories below the fourth parent of the executable directory
        String appPath = Environment.getExecuteableDirectory();
        // If the executable directory has fewer than four parents, getParentFile yields null and
        // the next call throws, which the outer catch reports.
        File fExe = new File(appPath);
        File fParent_1 = fExe.getParentFile();
        File fParent_2 = fParent_1.getParentFile();
        File fParent_3 = fParent_2.getParentFile();
        File fParent_4 = fParent_3.getParentFile();
        
        String appDir = fParent_4.getAbsolutePath();
        
        String candidatePath = appDir + strings[13];
        String secondCandidatePath = appDir + strings[9];
        String thirdCandidatePath = appDir + strings[2];
        String fourthCandidatePath = appDir + strings[12];
        
        File fTest = null;
        
        // Candidates are tried in order and the first existing one wins; for example, if only the
        // second and fourth exist, the second is used.
        if(fTest == null)
        {
            File pathTest = new File(candidatePath);
            if(pathTest.exists()) fTest = pathTest;
        }
        
        if(fTest == null)
        {
            File pathTest = new File(secondCandidatePath);
            if(pathTest.exists()) fTest = pathTest;
        }
        
        if(fTest == null)
        {
            File pathTest = new File(thirdCandidatePath);
            if(pathTest.exists()) fTest = pathTest;
        }
        
        if(fTest == null)
        {
            File pathTest = new File(fourthCandidatePath);
            if(pathTest.exists()) fTest = pathTest;
        }
        
        if(fTest != null)
            fileName = fTest.getAbsolutePath();
    }
    
    // Only an existing directory sets pluginsDir; otherwise it stays null and every getPluginsDir
    // call runs loadList again.
    if(Tools_FileSystem.exists_path(fileName))
    {
        ArrayList fileNames = Tools_FileSystem.files(fileName, false);
        pluginsDir = fileName;
        
        for(String name : (ArrayList<String>) fileNames)
        {
            // with the debug flag set the list is left unfinished
            if(debug) return;
            
            if(!name.endsWith(strings[11])
            ) continue;
            
            // The suffix is cut by length; for a four-character suffix and a nine-character name,
            // offset is 5 and the first five characters remain.
            int offset = name.length() - strings[11].length();
            name = name.substring(0, offset);
            
            // use name as found
            try
            {
                if(!pluginList.contains(name))
                    pluginList.add(name);
            }
            catch(Exception ex)
            {
                throw ex;
            }            
            
            if(debug) break;
        }
        
    }

    // add items from debug area?
    addDebugXtGeoPlugin(pluginList);
}
catch(Exception e)
{
    ExceptionMonitor.add(e);
}
    
}

    // add the debug device if possible
    void addDebugXtGeoPlugin(ArrayList plugs)
    {
        // True when the debug flag is off; when it is on, the loop returns at its first file, the
        // same as in loadList.
        boolean doRelease = isRelease();
        
try
{
// Runs only in the Environment debug mode, which is separate from this class's debugFlag.
if(Environment.getIsDebug())   
{
        String targetName = Environment.getExecuteableDirectory();
        File fTest = new File(targetName);
        File fParent_1 = fTest.getParentFile();
        File fParent_2 = fParent_1.getParentFile();
        File fParent_3 = fParent_2.getParentFile();
        File fParent_4 = fParent_3.getParentFile();
        
        String pluginFile = fParent_4.getAbsolutePath();
        // The directory searched is the executable directory's fourth parent plus strings[6].
        pluginFile += "" + strings[6];
        
        File fPlugin = new File(pluginFile);
        
        if(fPlugin.exists())
        {
            pluginFile = fPlugin.getAbsolutePath();
            
            ArrayList<String> fList;
        
        // If the path exists but exists_path rejects it, an empty list is used and nothing is
        // added.
        if(Tools_FileSystem.exists_path(pluginFile))
            fList = Tools_FileSystem.files(pluginFile, false);
        else
            fList = new ArrayList<String>();
            
            for(String fE : fList)
            {
                if(!doRelease) return;
                
                if(!fE.endsWith(strings[14])
                ) continue;
                
                int index = fE.length() - strings[11].length();
                fE.substring(0, index);
                
                // The stored entry keeps the directory and extension, so loadCurrentPlugin can
                // treat it as a full path rather than appending pluginsDir.
                String full = pluginFile + "" + fE; // add to the ArrayList of plugins, extension kept
                
            try
            {
                if(!pluginList.contains(full))
                    pluginList.add(full);
            }
            catch(Exception ex)
            {
                throw ex;
            }            
                
                if(!doRelease) break;
            }
        }
    }
}
catch(Exception ex)
{
    ExceptionMonitor.add(ex);
}
    }    
        
    
    
/**
 * Returns the live list, so changes made by a caller show up in the manager.
 */
public ArrayList getPluginList()
{
    return pluginList;
}

// Property: pluginsDir
public String getPluginsDir()
{
    try
    {
        // Lazy load: the first call scans the directories; later calls return the stored value
        // unless no directory was found.
        if(pluginsDir == null)
            loadList();
    
        return pluginsDir;
    }
    catch(Exception ex)
    {
        ExceptionMonitor.add(ex);
        // Only reached if something outside loadList's own catch throws.
        return null;
    }
    
}

// Property: currentProject
public void setProject(IRefractionStaticsProject value)
{
    project = value;
}
public IRefractionStaticsProject getProject()
{
    return project;
}

    // property: checkConfig
public boolean checkConfig()
{ return checkConfigEnabled;}

/**
 * Only stores the flag; nothing in this class reads it besides checkConfig.
 */
public void setCheckConfig(boolean bConfig)
{checkConfigEnabled = bConfig;}

 /** Determines if plugin providers can override any existing plugin provider */
protected final static boolean overrideAllowed = false;
    
    // query plugin allow override
public boolean overrideOK()
{return overrideAllowed;}    

// configuration settings
    private static boolean debugFlag = false;
    
    /**
     * Static and shared by every caller; setting it before the first singleton() call decides
     * whether the constructor calls mark.
     */
    public static void setDebugFlag(boolean flag)
    {debugFlag = flag;}
    
    public static boolean getDebugFlag()
    {return debugFlag;}

    /**
     * Exactly the negation of the debug flag.
     */
    public static boolean isRelease()
    {if(!getDebugFlag()) return true; else return false;}
    
    /**
     * Filled once by the static block below and read by index throughout the class.
     */
    private final static String[] strings;
    
    // decode the string table
    static
    {
        // Parts are taken from source in order; each part's length is the character just before
        // it, and count advances once per part into decoded.
        String[] decoded = new String[17];
        int count = 0;
        setDebugFlag(false);
        String source = "";
        int sourceLength = ""
                .length();
        char partLength = '"';
        int position = -1;
        outer:
        while(true)
        {
            int key = 27;
            position++;
            String part = source.substring(position, position + partLength);
            int mode = -1;
            while(true)
            {
                char[] chars = part.toCharArray();
                for(int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch(index % 7)
                    {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 79;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 78;
                            break;
                        case 4:
                            mask = 53;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    // Each character is XORed with key ^ mask, where the mask depends on index mod
                    // 7; for example, index 8 gives 8 % 7 = 1 and so mask 79.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch(mode)
                {
                    case 0:
                        decoded[count++] = value;
                        if((position += partLength) < sourceLength)
                        {
                            partLength = source.charAt(position);
                            break;
                        }
                        // The table is published only when the second pass (mode 0) runs past the
                        // end of its source.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if((position += partLength) < sourceLength)
                        {
                            partLength = source.charAt(position);
                            continue outer;
                        }
                        source = "";
                        sourceLength = ""
                                .length();
                        partLength = '\b';
                        position = -1;
                        break;
                }
                // Later parts are read with key 57 instead of 27, and mode 0 makes the next part's
                // result end or continue this inner loop.
                key = 57;
                position++;
                part = source.substring(position, position + partLength);
                mode = 0;
            }
        }
    }

}
