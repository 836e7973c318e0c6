package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Used to return a single byte segment of the header for every header location
 * in the file.
 * 
 *
 */
public class SegyReadSegment {

  protected boolean firstEnsemble = true;
  protected Segy segyFile = null;
  protected int currentTrace = -9999;
  protected int tracePosition = -9999;
  protected int headerIndex = -9999;
  protected int cachedValue = -9999;
  protected DataType headerType = DataType.Int;
  protected DataType valueType = DataType.Int;

  private final static String endOfDataMessage;

  static {
    // the message is stored scrambled and decoded on class load
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 87;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 40;
          break;
        case 4:
          key = 99;
          break;
        case 5:
          key = 36;
          break;
        default:
          key = 95;
          break;
      }
      chars[i] = (char) (chars[i] ^ (116 ^ key));
    }
    endOfDataMessage = new String(chars).intern();
  }

  /**
   * Throws an Exception if there are no more ensembles.
   * 
   * @return always null
   */
  public Ensemble nextEnsemble() throws Exception {

    try {
      if (!hasMoreEnsembles())
        throw new Exception(endOfDataMessage);

      return null;
    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
      throw exp;
    }
  }

  /**
   * Tells if there are more traces... if yes, then nextEnsemble() can be
   * legally called.
   * 
   * @return true if nextEnsemble() can be legally called.
   */
  public boolean hasMoreEnsembles() {

    try {

      if (this.segyFile == null)
        return false;

      if (!segyFile.isFileOK())
        return false;

      if (segyFile.traceCount() < 1)
        return false;

      if (this.headerIndex < 0)
        return false;

      if (this.firstEnsemble)
        return true;

      if (tracePosition < segyFile.traceCount() - 1)
        return true;

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  /**
   * Called to reset the traversal to the beginning of the file.
   */
  public void reset() {

    this.firstEnsemble = true;
    this.currentTrace = -9999;
    this.tracePosition = -9999;
  }

  /**
   * set the header location to segment and the header type
   * 
   * @param index
   * @param type
   */
  public void setHeader(int index, DataType type) {
    try {
      headerIndex = index;
      headerType = type;
      cachedValue = -9999;
      reset();
    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
    }
  }

  public void setSegy(Segy s) {
    try {
      segyFile = s;
      reset();
    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
    }
  }

  public Segy segy() {
    return this.segyFile;
  }
}
