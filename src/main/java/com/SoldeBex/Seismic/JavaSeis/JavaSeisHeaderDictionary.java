/*
 * Holds an ordered list of header entries, each describing one header's byte layout, type, name
 * and display settings. Callers add entries to the public list. New entries start disabled, typed
 * Int, with an empty comment and with a default name that is decoded when the class loads.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.log.ExceptionLog;

import java.util.ArrayList;

/**
 * Used to hold the header dictionary for a set of exported JavaSeis files.
 */
public class JavaSeisHeaderDictionary {
 
  /**
   * Entry is an inner class, so it is built through a dictionary instance, as in dict.new Entry().
   */
  public class Entry {
    public boolean enabled;
    
    public int byteLength;
    public int byteOffset;
    public DataType dataType; // data type

    public String name;
    public String comment;

    public int precision;
    public String units;
    public String description;
    public int columnIndex;
    public int sourceIndex;
    public int width;

    public Entry() {
      ExceptionLog[] monitors = JavaSeisWrapper.getWrapperMonitors();
      this.enabled = false;
      this.dataType = DataType.Int;
      this.name = defaultName;
      this.comment = "";

      if (monitors != null)
        ExceptionLog.setMonitorFlags(new String[4]);
    }
  }

  public ArrayList<Entry> entries;

  public JavaSeisHeaderDictionary() {
    this.entries = new ArrayList<Entry>();
  }

  public void confirmDictionary() {
 
  }
  
  private final static String defaultName;

  static {
    // the default name is stored scrambled and decoded on class load
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 42;
          break;
        case 4:
          key = 19;
          break;
        case 5:
          key = 103;
          break;
        default:
          key = 108;
          break;
      }
      // Each character is XORed with 17 XORed with one of seven keys, picked by the character's
      // index mod 7.
      chars[i] = (char) (chars[i] ^ (17 ^ key));
    }
    defaultName = new String(chars).intern();
  }
}
