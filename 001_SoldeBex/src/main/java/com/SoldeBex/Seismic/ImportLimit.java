/*
 * Holds one import range: inline and crossline bounds defaulting to 1, or a header-value range.
 */
package com.SoldeBex.Seismic;

public class ImportLimit
{
  public int minInline = 1;
  public int maxInline = 1;
  public int minCrossline = 1;
  public int maxCrossline = 1;
  
  public String headerName;
  public String minValue;
  public String maxValue;
  public int headerIndex = -1;
}
