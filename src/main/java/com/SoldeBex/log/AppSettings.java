/*
 * Holds process-wide application settings in one lazily created instance, reached through
 * getInstance or getDefault, which the static path helpers also use. Construction picks a home
 * directory from the saved preference, then a CanonHome folder under the user's home, then the
 * CANONHOME variable, and finally a directory dialog. It hands the result to setHomeDirectory.
 * That call saves the choice and loads Options.xml, SQL.xml and the two statement text files from
 * the home, so every home-relative path, the options tree and the statement lists depend on it
 * having succeeded. Several values are written straight to the user-root Preferences node and
 * flushed on each write.
 */
package com.SoldeBex.log;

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

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.SharedState;
import com.SoldeBex.util.FileDialogs;
import com.SoldeBex.util.PecosFileUtils;

public class AppSettings 
{
	protected String osName    = "";
	protected ProjectHost host = null;
	
	public String  name;
	public int     state;	
	
	public static int    limit        = 1000;
	public static int    level        = 1;
	public static boolean verbose     = false;
	public static boolean quiet       = false;
	public static boolean batchMode   = false;
	public static boolean trace       = false;
	public static boolean autoSave    = true;
	public static boolean strict      = false;
	public static boolean offline     = false;
	
	public Object userData = null;
	
	/**
	 * Shared instance, created on the first getInstance call; nothing in this class resets it.
	 */
	protected static AppSettings  instance       = null;
	/**
	 * Read from the FontSize preference in the constructor; -2 is both the initializer and the
	 * fallback when that preference is missing.
	 */
	public int          fontSize         = -2;
	protected int       minFontSize      = 15;

	public int getMinFontSize()
	{
		return minFontSize;
	}

	public void setMinFontSize(int minFontSize)
	{
		// Values below 15 are raised to 15, so 12 gives 15 while 18 stays 18.
		this.minFontSize = Math.max(minFontSize, 15);
	}

	protected String  homeDirectory    = "";
	protected String  guiOptions       = "";
	protected JFrame  frame            = null;
	protected SharedState  shared      = null;
	public String searchProductionCsv  = null;
	public HashMap<String, String>  extraSettings  = null;
	
	public static  int LAYOUT_DEFAULT = 0;
	public static  int LAYOUT_ALT     = 1;
	public static  int LAYOUT_FULL    = 2;
	
	/**
	 * Loaded from the WindowLayout preference in the constructor, falling back to LAYOUT_DEFAULT.
	 */
	protected int windowLayout = LAYOUT_DEFAULT;
	protected boolean enabled  = true;

	public int getWindowLayout()
	{
		return windowLayout;
	}
	
    public boolean isEnabled()
	{
		return enabled;
	}

	protected ParameterTree  options       = new ParameterTree();
	protected String  optionsPath          = "";
	
	protected ParameterTree  sqlConfig     = new ParameterTree();
	protected String         sqlPath;
	
	protected String         mathSqlPath;
	protected String         selectSqlPath;
	
	/**
	 * Each entry is one line of MathSQL.txt or SelectSQL.txt; the lists are filled by
	 * setHomeDirectory and appended to by saveStatement.
	 */
	protected ArrayList<String> mathStatements   = new ArrayList<String>();
	protected ArrayList<String> selectStatements = new ArrayList<String>();

	/**
	 * True when the current home has a Tricon subdirectory, as checked by setHomeDirectory.
	 */
	protected boolean tricon     = false;
	protected String  currentProject = "";
	
	protected int     logLevel   = 3;
	
	/**
	 * method used to save all statements of a specific type
	 */
	public void saveStatement(String type, String  statement)
	{
		try
		{
			ArrayList<String> list = null;
			String  path           = null;
			// Statements are stored upper-cased, so the SHOT and RECEIVER replacements below match
			// whatever case the caller used; for example "select * from shot" is stored as "SELECT
			// * FROM TABLENAME".
			String  stmt           = statement.toUpperCase();
			
			if (type.equalsIgnoreCase("Math"))
			{
				path = mathSqlPath;
				list = mathStatements;
			}
			
			if (type.equalsIgnoreCase("Select"))
			{
				stmt = stmt.replaceAll("SHOT", "TABLENAME");
				stmt = stmt.replaceAll("RECEIVER", "TABLENAME");				
				
				path = selectSqlPath;
				list = selectStatements;
			}
			
			// Types other than Math and Select are ignored, and duplicates are not filtered, so
			// saving the same statement twice stores it twice.
			if (list == null) return;
			list.add(stmt);			
			
			// The whole list is rewritten on each save, replacing the file's content. The path
			// comes from the last setHomeDirectory, and a write failure is only printed while the
			// new entry stays in memory.
			try (BufferedWriter  writer = new BufferedWriter(new FileWriter(path)))
			{
				for (String itm : list)
				{
					writer.write(itm);
					writer.newLine();
				}
			}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers are what the next
	 * saveStatement writes; any other type gives null.
	 */
	public ArrayList<String> getStatements(String type)
	{
		try
		{
			if (type.equalsIgnoreCase("Math"))
			{
				return mathStatements;
			}
			
			if (type.equalsIgnoreCase("Select"))
			{
				
				return selectStatements;
			}
			
			return null;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public String   getOsName() 
	{ 
		return osName; 
	}
	
	public boolean  isWindows() 
	{ 
		try
		{
			// Case-insensitive prefix test; when os.name is missing the constructor stores
			// "error", which yields false.
			return osName.toLowerCase().startsWith("window");
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	public boolean isTricon() 
	{
		return tricon; 
	}
	
	public void  setCurrentProject(String project)
	{
		currentProject = project;	
	}
	
	public String getCurrentProject()
	{
		return currentProject;
	}
	
	protected AppSettings(ProjectHost host) 
	{
		try
		{
			this.host = host;
			osName    = System.getProperty("os.name", "error");
			
			Preferences prefs = Preferences.userRoot();
			fontSize = prefs.getInt("FontSize", -2);
			
			windowLayout = prefs.getInt("WindowLayout", LAYOUT_DEFAULT);
			
			Map<String, String> env = System.getenv();
			
			String  home = "";			
			
			home = prefs.get("HomeDirectory", "");
			
			// First choice is the saved HomeDirectory preference; isUsableHome also calls
			// ensureSubDirectory for RefractionProjects on each candidate it checks.
			boolean ok = isUsableHome(home);
			
			if (!ok)
			{
				try
				{
				    Properties pro = System.getProperties();
				    
				    if (pro.containsKey("user.home"))
				    {
				        // Second choice is a CanonHome subfolder of the JVM's user.home; an
				        // exception here resets the candidate so the later checks still run.
				        home = PecosFileUtils.ensureSubDirectory(pro.getProperty("user.home"), "CanonHome");
				    }
				}
				
				catch(Exception exx)
				{
					exx.printStackTrace();
					home = "";
				}
			}
			
			ok = isUsableHome(home);
			
			// Third choice, used only when the earlier candidates failed, is the CANONHOME
			// environment variable, matched with exact case, unlike getEnvironmentVariable.
			if (!ok && env.containsKey("CANONHOME"))
			{
				home = env.get("CANONHOME");
			}
			
			// As a last resort the directory dialog is shown again and again until the user picks
			// a usable directory; construction does not finish before then.
			while (!isUsableHome(home))
			{
			    home = FileDialogs.chooseDirectory("Select a top-level path for XtremeGeo projects");
			}
			
			// Loads options, SQL config and statement lists for the chosen home.
			setHomeDirectory(home);
			
			try
			{
				// Registers the HSQLDB JDBC driver class; if it cannot be loaded the failure is
				// printed and construction continues.
				Class.forName("org.hsqldb.jdbc.JDBCDriver");
			}
			
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected boolean isUsableHome(String home)
	{
		try
		{
			// A home is usable only when it is an existing directory that this process can read
			// and write and whose RefractionProjects subfolder call succeeds; null or any
			// exception yields false.
			if (home == null) return false;
			if (!PecosFileUtils.isDirectory(home)) return false;
			
			File    rf = new File(home);
			
			if (!rf.canWrite()) return false;
			if (!rf.canRead()) return false;
			
			PecosFileUtils.ensureSubDirectory(home, "RefractionProjects");
			
			return true;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	public static boolean canWriteHome()
	{
		try
		{
			// Reports whether a test.txt file is present in the home directory; nothing is written
			// here.
			return PecosFileUtils.isFile(AppSettings.getDefault().getHomeDirectory() + "/test.txt");
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	public String getEchosUser()
	{
		String  retval = "";
		
		try
		{
			Preferences prefs = Preferences.userRoot();	
			// Stored under the user-root preferences; an empty string comes back when it is unset
			// or when reading fails.
			retval = prefs.get("EchosUser", "");
		}
		
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
		
		return retval;
	}
	
	public void setEchosUser(String user)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put("EchosUser", user);
			prefs.flush();
		}
		
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	public void  setHomeDirectory(String  home)
	{
		try
		{
			// An unusable home is ignored without notice, keeping the previous home and everything
			// loaded from it.
			if (!isUsableHome(home)) return;
			
			homeDirectory = home;
			
			Preferences prefs = Preferences.userRoot();
			// Saved first, so a later failure in this method still leaves the new home recorded
			// for the next start.
			prefs.put("HomeDirectory", this.homeDirectory);
			prefs.flush();
			
			guiOptions = homeSubDirectory("GuiOptions");
			optionsPath = homeDirectory + "/Options.xml";
			
			// An existing Options.xml is loaded; otherwise the current options tree is written out
			// to create it.
			if (PecosFileUtils.isFile(optionsPath))
			{
				options.loadFromFile(optionsPath);
			}
			
			else
			{
				options.saveToFile(optionsPath);
			}
			
			tricon = PecosFileUtils.isDirectory(homeDirectory + "/Tricon");
			
			sqlPath = homeDirectory + "/SQL.xml";
			// SQL.xml is only read when present and is never created here.
			if (PecosFileUtils.isFile(sqlPath))
			{
				sqlConfig.loadFromFile(sqlPath);
			}
			
			mathStatements.clear();
			selectStatements.clear();
			
			mathSqlPath   = homeDirectory + "/MathSQL.txt";
			selectSqlPath = homeDirectory + "/SelectSQL.txt";	
			
			if (PecosFileUtils.isFile(mathSqlPath))
			{
				try (BufferedReader  reader = new BufferedReader(new FileReader(mathSqlPath)))
				{
					String  line = reader.readLine();
					
					while (line != null)
					{
						// Lists are cleared above, so setting home again loads only the new
						// home's lines.
						mathStatements.add(line);
						line = reader.readLine();
					}
				}
			}
			
			if (PecosFileUtils.isFile(selectSqlPath))
			{
				try (BufferedReader  reader = new BufferedReader(new FileReader(selectSqlPath)))
				{
					String  line = reader.readLine();
					
					while (line != null)
					{
						selectStatements.add(line);
						line = reader.readLine();
					}
				}
			}
		}	
		
		catch(Exception  ex)
		{
			ex.printStackTrace();
		}
	}
	
	public ParameterTree getOptions()
	{
		return options;
	}
	
	public void reloadOptions()
	{
		try
		{
			// Reads the options back from the options file.
			options.loadFromFile(optionsPath);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String  getGuiOptions() { return guiOptions; }
	
	public void setShared(SharedState shared)
	{
		this.shared = shared;
	}
	
	public SharedState  getShared() { return shared; }
	
	public JFrame getFrame() { return frame; }
	public void  setFrame(JFrame frame) { this.frame = frame; }
	
	public void launchVelocity(int maxMemory)
	{
		try
		{
			// Clamps the heap to 64..4096 MB, so 10 becomes 64 and 10000 becomes 4096; the same
			// value is passed as both -Xmx and -Xms.
			maxMemory = Math.min(Math.max(maxMemory, 64), 4096);
			
			// The command is later split on runs of whitespace, so the double space before -batch
			// does not produce an empty argument.
			String  command = "java -Xmx%dm -Xms%dm -jar FlatironsVelocity.jar  -batch";
			command = String.format(command, maxMemory, maxMemory);
			
			System.out.println("execCommand:   " + command);
			
			// The jar is resolved against the current working directory; the child's output goes
			// to this process's console.
			new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start();
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void  notifyProgress(String message, int progress)
	{
	}
	
	public void putPreference(String key, String value)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			// Flushed at once so the value reaches the backing store right away.
			prefs.put(key, value);
			prefs.flush();
		}
		
		catch(Exception  ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * returns the value of the environment variable whose name matches, ignoring case
	 */
	public String getEnvironmentVariable(String val)
	{
		try
		{
			Map<String, String> env = System.getenv();
			
			// If several names differ only by case, whichever the map yields first wins; null
			// means no name matched.
			for (String key : env.keySet())
			{
				if (key.equalsIgnoreCase(val)) return env.get(key);
			}			
			
			return null;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public String  homeSubDirectory(String val)
	{
        try
        {
            // Depends on homeDirectory having been set by setHomeDirectory; a failure is reported
            // and gives null, which the static path getters pass straight back.
            return PecosFileUtils.ensureSubDirectory(homeDirectory, val);        
        }
        
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            return null;
        }	    
	}
	
	public static String  getCoordinateInterpolationPath() 
	{
		return AppSettings.getDefault().homeSubDirectory("CoordinateInterpolationProjects");
	}
	
	public static String  getAvoPath() 
	{
	    return AppSettings.getDefault().homeSubDirectory("AvoProjects");
	}
		
	public static String  getRefractionPath()
	{
		// With a host attached, the host's project name is returned instead of a home subfolder;
		// getResidualPath follows the same rule.
		if (AppSettings.getDefault().host == null)
		{
		    return AppSettings.getDefault().homeSubDirectory("RefractionProjects");
		}
		
		else
		{
			return AppSettings.getDefault().host.getProjectName();
		}
	}
	
	public static String  getVolumePath()
	{
	    return AppSettings.getDefault().homeSubDirectory("VolumeProjects");
	}
	
	public static String  getVelocityPath()
	{
	    return AppSettings.getDefault().homeSubDirectory("VelocityProjects");
	}
	
	public static String getGeometryPath() 
	{
		return AppSettings.getDefault().homeSubDirectory("GeometryProjects");
	}
	
	public static String  getResidualPath()
	{
		if (AppSettings.getDefault().host == null)
		{
		    return AppSettings.getDefault().homeSubDirectory("ResidualProjects");
		}
		else
		{
			return AppSettings.getDefault().host.getProjectName();
		}
	}
	
	public static String getResidualDataPath() 
	{
		return AppSettings.getDefault().homeSubDirectory("ResidualData");
	}
	
	public static String getResidualScratchPath() 
	{
		return AppSettings.getDefault().homeSubDirectory("ResidualScratch");
	}	
	
	public String getHomeDirectory()
	{
		return homeDirectory;
	}
	
	public static AppSettings getInstance(ProjectHost host)
	{
		AppSettings   retval = null;
		
		try
		{
			// The first call builds the instance with that caller's host, running the whole
			// home-directory search in the constructor.
			if (instance == null)
			{
				instance = new AppSettings(host);
			}
			
			else if ((host != null) && (instance.getHost() == null))
			{
				instance.host = host;
			}
			
			retval = instance;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return retval;
	}
	
	public static AppSettings getDefault()
	{
		AppSettings retval = null;
		
		try
		{
			// Passing null never attaches or replaces a host, so this only fetches the shared
			// instance, creating it on first use.
			retval = getInstance((ProjectHost) null);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return retval;
	}
	
	public ProjectHost getHost() { return host; }

	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	
	public int getLogLevel()
	{
		return logLevel;
	}
}
