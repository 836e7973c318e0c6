/*
 * Holds application-wide settings shared between applications, reached through one lazily created
 * instance. The constructor looks for a readable, writable home directory in user preferences,
 * then system properties, then the environment, and finally asks the user, then hands it to
 * setHomePath. setHomePath loads the settings tree, the GUI parameters and the SQL history and log
 * files from that directory. The static project-path helpers build on homeSubDirectory and can
 * hand control to an attached IAppDataOverride. Keys, file names and formats all come from a
 * static string table built when the class loads.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/****************************************************************************************************************************************************************************
*
* Data shared between applications.
*
****************************************************************************************************************************************************************************/
public class SharedApplicationData {
	/**
	 * Filled in by the constructor from a system property named by the table, with a table entry
	 * as the fallback; isWindows reads it.
	 */
	protected String operatingSystem = "";
	
	protected IAppDataOverride appOverride = null;

	public String userText;
	public int userValue;

	/**
	 * Stays at -2 when the preference is missing, so -2 marks that nothing was stored.
	 */
	public int storedValue = -2;        //loaded from the user preferences
	
	/**
	 * Never below 15 once set through setToolBarHeight.
	 */
	protected int toolBarHeightPx = 15;
	private static String[] strings;

	static {
		//decodes the packed string table
		String[] decoded = new String[43];
		// Builds the string table: each chunk's characters are XORed with a key combined with a
		// mask that repeats every seven positions, and the character after each chunk gives the
		// next chunk's length.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		outer: while (true) {
			int key = 19;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int mask;
					switch (idx % 7) {
						case 0:
							mask = 127;
							break;
						case 1:
							mask = 59;
							break;
						case 2:
							mask = 35;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 11;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 125;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				// Stage -1 is the first pass with key 19; once it runs out of chunks it switches
				// to a second pass with key 12 (stage 0), whose end publishes the table.
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						// The static defaults are assigned only here, after the table is complete,
						// so the layout indicators read 0, 1 and 2 before any instance exists.
						SharedApplicationData.strings = decoded;
						SharedApplicationData.bufferSize = 1000;
						SharedApplicationData.debugLevel = 1;
						SharedApplicationData.isDebug = false;
						SharedApplicationData.isVerbose = false;
						SharedApplicationData.isOffline = false;
						SharedApplicationData.isSilent = false;
						SharedApplicationData.isEnabled = true;
						SharedApplicationData.isLocked = false;
						SharedApplicationData.isReadOnly = false;
						SharedApplicationData.instance = null;
						SharedApplicationData.layoutDefault = 0;
						SharedApplicationData.layoutAlternate = 1;
						SharedApplicationData.layoutFull = 2;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u001a';
						pos = -1;
						break;
				}
				key = 12;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
	

	public int toolBarHeight() { return toolBarHeightPx; }
	/**
	 * Clamps to a minimum, e.g. 10 becomes 15 and 20 stays 20.
	 */
	public void setToolBarHeight(int h) { toolBarHeightPx = Math.max(h, 15); } //minimum height is 15
	
	public static int bufferSize;

	public static int debugLevel;
	public static boolean isDebug, isVerbose, isOffline, isSilent, isEnabled, isLocked, isReadOnly;

	public Object userData = null;

	/**
	 * Taken from the user preference in the constructor, or layoutDefault when no preference
	 * exists.
	 */
	public int windowLayout() { return layoutMode; }  //0=default, 1=alternate, 2=full

	public boolean gravityOkay() { return gravityEnabled; }    

    /**
     * Any failure is only printed, so the object can come back with an empty home path.
     */
    protected SharedApplicationData(IAppDataOverride override) {  //override supplies the project paths
    	
        try {
        	appOverride = override;

        	operatingSystem = System.getProperty(strings[20], strings[35]);
          
        	Preferences prefs = Preferences.userRoot();
        	// Both values fall back to their defaults when the preference key is absent.
        	storedValue = prefs.getInt(strings[13], -2);
        	layoutMode = prefs.getInt(strings[40], layoutDefault);

            Map<String, String> env = System.getenv(); 
            
            String path = null;
            // Sources are tried in a fixed order, and each later source runs only when the earlier
            // result fails checkHomePath.
            path = prefs.get(strings[3], ""); //check stored preference first
            if(!checkHomePath(path)) { 
            	//preferences didn't hold a valid home path.  Check system properties..
            	try {
            		Properties props = System.getProperties();
            		if(props.containsKey(strings[36])) {
            			String jhp = props.getProperty(strings[5]);
            			path = Tools_FileSystem.confirmSubDirectoryExists(jhp, strings[1]);
            		}
	            } catch(Exception e) { 
	            	e.printStackTrace();
	            	path = ""; 
	            } 
            }
            if(!checkHomePath(path)) { 
            	//preferences and system properties didn't hold a valid home path.  Check environment.
            	if(env.containsKey(strings[11])) {
            		path = env.get(strings[34]);
            	}
            }
            // Keeps asking the user until a chosen directory passes checkHomePath, so the
            // constructor can block here indefinitely.
            while(!checkHomePath(path)) {
            	//user selects home path  
            	path = Tools_Chooser.getDirectory(strings[23]);
            }
            // setHomePath checks the path again and then loads every file that lives under it.
            setHomePath(path);
			try {
				// Loads and initializes a class named by the table; a failure is only printed and
				// construction goes on.
				Class.forName(strings[41]);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
    }
    
    /**
     * A path passes only if it exists and is both writable and readable; null, missing paths and
     * exceptions give false. Passing also creates the default working folder, so this check
     * changes the disk.
     */
    protected boolean checkHomePath(String path) {
    	try {
	    	if(path == null) return false;
	    	if(!Tools_FileSystem.exists_path(path)) {
	    		return false;
	    	} else {
	    		File d = new File(path);
	    		if(!d.canWrite()) return false;
	    		if(!d.canRead()) return false;
	    		Tools_FileSystem.confirmSubDirectoryExists(path, strings[24]); //create default working folder
	    	}
	    	return true;
    	} catch(Exception e) { e.printStackTrace(); }
    	return false;
    }
    
    /**
     * Enabled only while a marker file named by the table exists directly under the home
     * directory.
     */
    public static boolean allowTestCode() {
    	try {
    		String path = singleton().homeDirectory();
    		path += strings[38]; //marker file
    		return Tools_FileSystem.exists_file(path);
    	} catch(Exception e) { e.printStackTrace(); }
    	return false;
    }
    
    /**
     * Returns an empty string when the preference is missing or reading fails; errors go to
     * ExceptionMonitor.
     */
    public String getEchosUser() {
    	String entry = "";
    	try {
    		Preferences prefs = Preferences.userRoot();
    		entry = prefs.get(strings[12], "");
    	} catch(Exception e) { ExceptionMonitor.add(e); }
    	return entry;
    }
    
    /**
     * flush pushes the value to the preference store at once instead of waiting for the store's
     * own timing.
     */
    public void setEchosUser(String entry) {
    	try {
    		Preferences prefs = Preferences.userRoot();
    		prefs.put(strings[30], entry);
            prefs.flush();
    	} catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Does nothing for a path that fails checkHomePath, so the earlier home path and loaded data
     * stay in place.
     */
    public void setHomePath(String path) {
    	try {
    		if(!checkHomePath(path)) return;
    		homePath = path;
            Preferences prefs = Preferences.userRoot();
            prefs.put(strings[10], homePath);
            prefs.flush();

            // Each derived path is the home path joined with a table entry, so all data files move
            // with the home directory.
            guiDirectory = homeSubDirectory(strings[42]);

            settingsFilePath = homePath + strings[32];
           
            // A first run with no settings file writes the current tree out, which creates the
            // file.
            if(Tools_FileSystem.exists_file(settingsFilePath)) {
				parameters.read(settingsFilePath);
            } else {
            	parameters.save(settingsFilePath);
            }
			String tfp = homePath + strings[4];
			// The flag only records that the path exists; the path is checked once here.
			triconPresent = Tools_FileSystem.exists_path(tfp);
			
			guiParametersPath = homePath + strings[2];
			if(Tools_FileSystem.exists_file(guiParametersPath)) {
				guiParameters.read(guiParametersPath);
			}

			sqlHistoryPath = homePath + strings[26];
			sqlLogPath = homePath + strings[22];

			// Lines are appended to whatever the lists already hold, so the history and log keep
			// their file order.
			if(Tools_FileSystem.exists_file(sqlHistoryPath)) {
				//..read file into the sql history list
				BufferedReader reader = new BufferedReader(new FileReader(sqlHistoryPath));
				String line = reader.readLine();
				while(line != null) {
					sqlHistory.add(line);
					line = reader.readLine();
				}
				reader.close();
			}
			if(Tools_FileSystem.exists_file(sqlLogPath)) {
				//..read file into the sql log list
				BufferedReader reader = new BufferedReader(new FileReader(sqlLogPath));
				String line = reader.readLine();
				while(line != null) {
					sqlLog.add(line);
					line = reader.readLine();
				}
				reader.close();
			}

    	} catch(Exception e) { e.printStackTrace(); }
    }

    public ParameterTree getParameterTree() { return parameters; }
    /**
     * Writes to the path set by the last successful setHomePath, or to an empty path if none
     * succeeded.
     */
    public void saveParameterTree() {
		try {
			parameters.save(settingsFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    protected String homePath = "", guiDirectory="";

    public String defaultGuiDirectory() { return guiDirectory; }
    
    protected JFrame mainFrame = null;
    public String title = null;
    public HashMap<String, String> settings = null;
    protected IComponentManager componentManagerRef;

    public void setComponentManager(IComponentManager ref) { componentManagerRef = ref; }
    public IComponentManager getComponentManager() { return componentManagerRef; }


    /**
     * Given the values 0, 1 and 2 in the static initializer and compared against layoutMode.
     */
    public static int layoutDefault;  //layout indicator
    public static int layoutAlternate;  //layout indicator
    public static int layoutFull;  //layout indicator

    protected int layoutMode = layoutDefault;
    protected boolean gravityEnabled=true;
    
    
    public JFrame appFrame() { return mainFrame; }

    public void setAppFrame(JFrame f) { mainFrame = f; }
    
    /**
     * Clamps the heap to 64..4096 MB, e.g. 32 becomes 64 and 5000 becomes 4096, then fills that
     * value into both places of the table's command format and runs it without waiting.
     */
    public void launchBatch(int javaHeapSizeMb) {
        try {
        	javaHeapSizeMb = Math.max(javaHeapSizeMb, 64);
        	javaHeapSizeMb = Math.min(javaHeapSizeMb, 4096);
			String command = String.format(strings[39], javaHeapSizeMb, javaHeapSizeMb);
			System.out.println(strings[9] + command);
        	Runtime.getRuntime().exec(command);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    public void startAnotherApplication(String appClass, int heapLimitMB) {
	}

    protected String settingsFilePath = "";
    protected ParameterTree parameters = new ParameterTree();
    
    protected ParameterTree guiParameters = new ParameterTree();
    protected String guiParametersPath;
    /**
     * Writes straight to the user root node and flushes, so the value is stored before the call
     * returns.
     */
    public void saveUserPreference(String key, String value) {
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot();
            prefs.put(key, value);
            prefs.flush();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Compares names ignoring case, e.g. "path" finds "Path"; returns null when nothing matches.
     */
    public String getEnvironmentVariable(String key) {
    	try {
    		Map<String, String> env = System.getenv();
    		for(String k : env.keySet()) {
    			if(k.equalsIgnoreCase(key)) {
    				return env.get(k);
    			}
        	}
    	} catch(Exception e) { e.printStackTrace(); }
    	return null;
    }

    /**
     * Creates the folder under the home path if needed; errors go to ExceptionMonitor and give
     * null.
     */
    public String homeSubDirectory(String dirName){
    	try {
    		return Tools_FileSystem.confirmSubDirectoryExists(homePath, dirName);
    	} catch(Exception e) { ExceptionMonitor.add(e); }
    	return null;
    }
    
	/**
	 * Each helper here resolves the singleton and returns a named sub-folder of the home
	 * directory, creating it when needed.
	 */
	public static String coordinateInterpolationProjectsPath() { return singleton().homeSubDirectory(strings[14]); }
    public static String avoProjectPath() { return singleton().homeSubDirectory(strings[21]); }
	/**
	 * An attached override supplies the statics projects path in place of the home sub-folder;
	 * residualProjectPath follows the same rule.
	 */
	public static String staticsProjectPath() { 
		if(singleton().appOverride == null) {
			return singleton().homeSubDirectory(strings[37]); 
		} 
		return singleton().appOverride.overrideProjectsPath();
	}
	public static String volumeProjectPath() {return singleton().homeSubDirectory(strings[18]);}
	public static String velocityProjectPath() {return singleton().homeSubDirectory(strings[29]);}
	public static String geometryProjectPath() {return singleton().homeSubDirectory(strings[17]);}
	public static String residualProjectPath() {
		if(singleton().appOverride == null) {
			return singleton().homeSubDirectory(strings[16]); 
		}
		return singleton().appOverride.overrideProjectsPath(); 
		}
	public static String residualDataPath() {return singleton().homeSubDirectory(strings[27]);}
	public static String residualScratch() {return singleton().homeSubDirectory(strings[31]);}
	
	public String homeDirectory() { return homePath; }


    protected static SharedApplicationData instance;

    /**
     * The first call builds the instance, and that may open the directory chooser. Later calls
     * attach an override only if none is held yet, so the first override attached stays.
     */
    public static SharedApplicationData singleton(IAppDataOverride override) {
    	try {
	        if (instance == null) {
	            instance = new SharedApplicationData(override);
	        } else {
		        if(override != null && instance.appDataOverride() == null) {
		        	instance.appOverride = override;
		        }
	        }
	        return instance;
    	} catch(Exception e) { e.printStackTrace(); }
    	return null;
    }
    
    /**
     * Same as singleton(null), so it never replaces an override that is already attached.
     */
    public static SharedApplicationData singleton() { 
    	try {
    		return SharedApplicationData.singleton(null); 
    	} catch(Exception e) { e.printStackTrace(); }
    	return null;
    }
    

    
    public IAppDataOverride appDataOverride() { return appOverride; }
    
    public String getOS() { return operatingSystem; }
    
    /**
     * Lower-cases the stored OS name and compares only its prefix with a table entry.
     */
    public boolean isWindows() {
    	try {
    	String s = operatingSystem.toLowerCase();
    	return s.startsWith(strings[19]);
    	} catch(Exception e) { e.printStackTrace(); }
    	return false;
    }

    //set when the marker path exists under the home path
    protected boolean triconPresent = false;
	public boolean isTricon() { return triconPresent; }
	
	protected ArrayList<String> sqlHistory = new ArrayList<String>();
	protected ArrayList<String> sqlLog = new ArrayList<String>();
	protected String sqlHistoryPath;
	protected String sqlLogPath;
	
	/**Add the specified SQL statement to the list selected by tableName and rewrite
	 * that list's file. 
	 * @param tableName selects the list
	 * @param SQL is the SQL text (converted to upper case)
	 */
	public void appendSQL(final String tableName, String SQL) {
		try {
			FileWriter fstream = null;
			BufferedWriter writer = null;
			String path = null;
			ArrayList<String> list = null;
			// Upper-casing happens before the table-name checks, so every stored entry is upper
			// case.
			SQL = SQL.toUpperCase();
			if(tableName.equalsIgnoreCase(strings[33])) {
				path = sqlHistoryPath;
				list = sqlHistory;
			}
			// Applies two regular-expression replacements from the table before the statement is
			// added to the log list.
			if(tableName.equalsIgnoreCase(strings[8])) {
				SQL = SQL.replaceAll(strings[28], strings[25]);
				SQL = SQL.replaceAll(strings[15], strings[0]);
				path = sqlLogPath;
				list = sqlLog;
			}
			// An unrecognized table name changes neither list nor file.
			if(list == null) return;
			list.add(SQL);
			// Rewrites the whole file from the in-memory list on each call, so file size grows
			// with the list.
			fstream = new FileWriter(path);
			writer = new BufferedWriter(fstream);
			for(String str: list) {
				writer.write(str);
				writer.newLine();
			}
			writer.close();
		} catch(Exception e) { e.printStackTrace(); }
		
	}
	
 	/**
	 * returns the list of SQL statements selected by tableName, or null if none matches.
	 * The returned list is the stored list itself.
	 * @param tableName
	 * @return
	 */
	public ArrayList<String> getListSQL(final String tableName) {
		try {
			// Hands back the live list, so a caller's changes show up in the next file rewrite
			// made by appendSQL.
			if(tableName.equalsIgnoreCase(strings[6])) {
				return sqlHistory;
			}
			if(tableName.equalsIgnoreCase(strings[7])) {
				return sqlLog;
			}
		} catch (Exception e) { e.printStackTrace();}
		return null;
	}

	/**
	 * Default width of 3; the setter stores any value unchanged, with no range check.
	 */
	protected int lineNumberWidth = 3;

	public void setLineNumberLength(int len) {
		lineNumberWidth = len;
	}
	public int lineNumberLength() { return lineNumberWidth; }
}
