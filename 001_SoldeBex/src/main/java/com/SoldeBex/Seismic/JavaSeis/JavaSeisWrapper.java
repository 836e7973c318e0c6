package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {

  private static ExceptionMonitor[] wrapperMonitors;

  static {
    if (getWrapperMonitors() != null)
      setWrapperMonitors(new ExceptionMonitor[2]);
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

    if (ExceptionMonitor.getMonitorFlags() == null)
      setWrapperMonitors(new ExceptionMonitor[4]);
  }
  
  public void setJavaSeisPath(String jsPath) {
    
  }

  /**
   * *** private/internal use only ***
   * 
   * Special access for JavaSeis tasks which need to use the table directly.
   * NOTE: NEVER CALL unless 100% sure of what you're doing.
   */
  protected Table_Abstract headerTable;
  public Table_Abstract rawHeaderTable() {
    return headerTable;
  }
  
  protected void loadEnsemble() throws Exception {

  }
  
  public boolean load_Cube_Volume_Frame(int inline, int crossline, int volume) throws Exception {
    return true;
  }

  public static void setWrapperMonitors(ExceptionMonitor[] monitors) {
    wrapperMonitors = monitors;
  }

  public static ExceptionMonitor[] getWrapperMonitors() {
    return wrapperMonitors;
  }
}
