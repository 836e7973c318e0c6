/*
 * Holds one header field's name, key and unit, plus several index settings.
 */
package com.SoldeBex.file;

public class FileSettings
{
	public int sourceIndex=1;
	public int traceIndex=1;
	public int xIndex=1;
	public int yIndex=1;
	
	public String headerName;
	public String headerKey;
	public String headerUnit;
	/**
	 * -1 is the default field index.
	 */
	public int fieldIndex=-1;
}
