/*
 * Wraps one caught exception with the time it was recorded and exposes its stack trace as a Swing
 * table model. There is one row per frame and four columns: class name, file name, line number and
 * method name. Column headers come from six strings decoded on class load and mapped to columns by
 * getColumnName. When no trace is available, the model reports zero rows and zero columns, and
 * getValueAt returns an empty string.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * Entry used in the ExceptionList within the ExceptionMonitor (along with the formatting of the exception).
 * 
 *
 */
public class ExceptionMonitorEntry extends AbstractTableModel {
  public Exception exception;

  public String timestamp;

  /**
   * Constructor
   * 
   * @param e
   *          Exception that has occurred
   */
  public ExceptionMonitorEntry(Exception e) {
    try {
      exception = e;

      // time stamp the entry and extract the stackTrace.
      Date dt = new Date();
      timestamp = dt.toString();
      // If e is null, this call throws after exception has been set. The catch prints the error
      // and stackTrace stays null, which gives an empty table.
      stackTrace = e.getStackTrace();
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  protected StackTraceElement[] stackTrace;

  public StackTraceElement[] getStackTraceArray() {
    return stackTrace;
  }

  @Override
  public int getRowCount() {
    if(stackTrace==null)
      return (0);
    return (this.stackTrace.length);
  }

  @Override
  public int getColumnCount() {
    if (stackTrace==null)
      return (0);
    return (4);
  }

  @Override
  public Object getValueAt(int row, int col) {

    try {
      if(stackTrace==null)
        return("");

      // Out-of-range rows or columns yield an empty string instead of throwing.
      if((row<0) || (row >= getRowCount()))
        return("");

      if((col<0) || (col >= 4))
        return("");

      if(col==0)
        return (this.stackTrace[row].getClassName());

      if(col==1)
        return (this.stackTrace[row].getFileName());

      // Line numbers are returned as text, and StackTraceElement reports a negative value when the
      // line is unknown.
      if(col==2)
        return ( Integer.toString(this.stackTrace[row].getLineNumber()));

      if(col==3)
        return( this.stackTrace[row].getMethodName());

      return("");

    } catch (Exception e) {
      e.printStackTrace();
    }
    return("");
  }

  private final static String[] columnNames;

  static {
    // the names are stored scrambled in two packed blocks of
    // length-prefixed segments and decoded on class load
    String[] names = new String[6];
    int count = 0;

    String packed = "";
    int segmentLength = 11;
    int position = 0;
    while (true) {
      names[count++] = unscramble(
          packed.substring(position, position + segmentLength), 35);
      position += segmentLength;
      if (position >= packed.length())
        break;
      segmentLength = packed.charAt(position);
      position++;
    }

    packed = "";
    segmentLength = 9;
    position = 0;
    while (true) {
      // Segments here follow the first block's scheme: a preset first length, then one length
      // character before each later segment. These names fill the slots after the first block's.
      names[count++] = unscramble(
          packed.substring(position, position + segmentLength), 55);
      position += segmentLength;
      if (position >= packed.length())
        break;
      segmentLength = packed.charAt(position);
      position++;
    }

    columnNames = names;
  }

  private static String unscramble(String segment, int base) {
    char[] chars = segment.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 51;
          break;
        case 4:
          key = 25;
          break;
        case 5:
          key = 117;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ (base ^ key));
    }
    return new String(chars).intern();
  }

  @Override
  public String getColumnName(int col) {
    try {
      // Headers are not taken in array order. Columns 0 to 3 use slots 5, 4, 0 and 2, and any
      // other column uses slot 1. Slot 3 is returned only if the lookup throws.
      if (col == 0)
        return (columnNames[5]);
      if (col == 1)
        return (columnNames[4]);
      if (col == 2)
        return (columnNames[0]);
      if (col == 3)
        return (columnNames[2]);
      return (columnNames[1]);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return (columnNames[3]);
  }
}
