package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ClassNameMapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader {

    protected String pluginEntryName = "";
    protected URL jarUrl;
    protected String jarPath;

    public PluginClassLoader(URL url){
        super(new URL[]{url}, PluginClassLoader.class.getClassLoader());
        try {
            jarUrl = url;
            jarPath = url.getPath();
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Attempt to load the new plugin
     * @return The plugin interface if successful, null if not
     */
    public IPlugin loadPlugin(){
        JarFile jar;
        boolean debugFlag;

        try {
            debugFlag = PluginManager.getDebugFlag();

            jarPath = URLDecoder.decode(jarPath, stringTable[0]);

            System.out.println(stringTable[5] + jarPath);

            jar = new JarFile(jarPath);

                System.out.println(stringTable[8]);

                Enumeration<JarEntry> entries = jar.entries();
                String className = null;

                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();

                    System.out.println(stringTable[6] + name);

                    // with the flag set, the first entry is loaded by its own name
                    if (debugFlag) {
                        className = name;
                        break;
                    }

                    if (!name.contains(stringTable[10]) && name.endsWith(stringTable[9]) && (name.contains(stringTable[2]) || name.contains(stringTable[11]) || name.contains(stringTable[3]) || name.contains(stringTable[12]))) {
                        pluginEntryName = name;

                        System.out.println(stringTable[13] + pluginEntryName);
                    }
                }

                if (className == null) {
                    System.out.println(stringTable[1] + pluginEntryName);

                    // strip the six-character file suffix
                    pluginEntryName = pluginEntryName.substring(0, pluginEntryName.length() - 6);

                    System.out.println(stringTable[14] + pluginEntryName);

                    pluginEntryName = pluginEntryName.replace("", "");
                    className = pluginEntryName;
                }

                Class pluginClass = Class.forName(ClassNameMapper.map(className), true, this);
                System.out.println(stringTable[7] + pluginEntryName);

                if (pluginClass != null) {
                    System.out.println(stringTable[4] + pluginClass.getCanonicalName());

                    Object instance = pluginClass.newInstance();
                    System.out.println(stringTable[15] + IPlugin.class.getName());

                    if (instance instanceof IPlugin)
                        return (IPlugin) instance;
                    else
                        System.out.println(stringTable[16]);
                }

                return null;
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    private static final String[] stringTable;

    static
    {
        String[] table = new String[17];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0005';
        int pos = -1;
        int key = 123;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();

            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondPart)
                break;

            // switch to the second block of encoded strings
            data = "";
            dataLength = "".length();
            segmentLength = '\u001d';
            pos = -1;
            key = 121;
            secondPart = true;
        }

        stringTable = table;
    }
}
