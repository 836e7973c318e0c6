package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataTable;
import com.SoldeBex.log.ExceptionLog;

public class JavaSeisWrapper {

  private static ExceptionLog[] wrapperMonitors;

  static {
    if (getWrapperMonitors() != null)
      setWrapperMonitors(new ExceptionLog[2]);
  }

  protected String filePath;

  protected boolean validFlag;

  public String path() {
    return filePath;
  }

  public boolean valid() {
    return validFlag;
  }

  protected int dimensionCount;
  
  public int numDimensions() {
    return dimensionCount;
  }
  
  protected long[] axisCounts;
  
  public long[] counts() {
    return axisCounts;
  }

  public int[] sortOrder;
  
  /*
   * loaded flag set true if data table is loaded.
   */
  protected boolean loaded;

  public JavaSeisWrapper() {
    this.validFlag = false;
    this.dimensionCount = 0;
    this.loaded = true;

    if (ExceptionLog.getMonitorFlags() == null)
      setWrapperMonitors(new ExceptionLog[4]);
  }
  
  public void setJavaSeisPath(String jsPath) {
    
  }

  /**
   * *** private/internal use only ***
   * 
   * Special access for JavaSeis tasks which need to use the table directly.
   * NOTE: NEVER CALL unless 100% sure of what you're doing.
   */
  protected DataTable headerTable;
  public DataTable rawHeaderTable() {
    return headerTable;
  }
  
  protected void loadEnsemble() throws Exception {

  }
  
  public boolean load_Cube_Volume_Frame(int inline, int crossline, int volume) throws Exception {
    return true;
  }

  public static void setWrapperMonitors(ExceptionLog[] monitors) {
    wrapperMonitors = monitors;
  }

  public static ExceptionLog[] getWrapperMonitors() {
    return wrapperMonitors;
  }
}
