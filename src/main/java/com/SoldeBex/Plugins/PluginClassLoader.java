/*
 * Loads a plugin class out of one JAR. It scans the JAR's entries for a class file matching a
 * fixed set of plugin names, turns the entry path into a class name, then loads and instantiates
 * it through this loader. The object is handed back only when it implements IPlugin. The path
 * field is set by the constructor and decoded in place by loadPlugin.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.log.ExceptionLog;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader  extends URLClassLoader
{
	protected String className = "";
	protected URL   url;
	protected String path;

	public PluginClassLoader(URL url)
	{
		// The parent is this class's own loader, so the IPlugin type the plugin sees resolves to
		// the host's copy and the instanceof test in loadPlugin can succeed.
		super(new URL[]{url}, PluginClassLoader.class.getClassLoader());			
		try {
			this.url   = url;
			path       = url.getPath();
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	public IPlugin loadPlugin()
	{
		try {  
			// A literal plus is escaped first so URLDecoder keeps it instead of turning it into a
			// space: "a+b.jar" becomes "a%2Bb.jar" and decodes back to "a+b.jar", while "%20"
			// still becomes a space.
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			
			System.out.println("loadPlugin m_path " + path );
			
			JarFile jarFile = new JarFile(path);
			try {
			
			System.out.println("loadPlugin jarFile ok ");
            Enumeration<JarEntry> e = jarFile.entries();
            
            while (e.hasMoreElements()) 
            {                
                JarEntry je       = e.nextElement();
                String   jeStr    = je.getName();
                
                System.out.println("loadPlugin jarFile entryName " + jeStr );
            	
                // Entries whose names contain "SoldeBex" are skipped, so host classes bundled in
                // the JAR are never chosen.
                if(jeStr.contains("SoldeBex")) continue;
                
        		if(jeStr.endsWith("Plugin.class") == false) continue;
        		
        		if(jeStr.contains("OmegaPlugin")  == false &&
        		   jeStr.contains("SeisspacePlugin")  == false &&
        		   jeStr.contains("XtgeoPlugin") == false  &&
        		   jeStr.contains("SierraPlugin") == false)			  
        			continue;
        		
        		// There is no break, so when several entries match, the last one in JAR order is
        		// loaded.
        		className = jeStr;
        		
        		System.out.println("loadPlugin m_className " + className );

            }
			} finally {
				jarFile.close();
			}
            System.out.println("loadPlugin before substring, m_className " + className );

            // Drops ".class", so "x/y/OmegaPlugin.class" becomes "x/y/OmegaPlugin" and then
            // "x.y.OmegaPlugin". With no matching entry className is empty, substring throws, and
            // the catch returns null.
            className = className.substring(0, className.length() - 6);

            System.out.println("loadPlugin after substring, m_className " + className );
			className = className.replace("/", ".");
			Class loadedClass = Class.forName(className, true, this);
			
			System.out.println("loadPlugin Class loadedClass OK " + className );
			
			if(loadedClass == null)
				return null;
			System.out.println("Loaded plugin class: " + loadedClass.getCanonicalName());
			// Needs an accessible no-argument constructor; otherwise the exception is reported and
			// null is returned.
			Object newInstance = loadedClass.newInstance();
			System.out.println("Plugin interface class name: " + IPlugin.class.getName());
			if (newInstance instanceof IPlugin) {
				return (IPlugin)newInstance;
			} else {
				System.out.println("Error loading plugin: not an XTGeo compatible plugin");
				return null;
			}
		} catch (Exception e) {
			ExceptionLog.report(e);
		}
		return null;
	}
}
