/*
 * Lists the trace file formats, each tied to a fixed integer code. fromInt turns codes 0 to 5 back
 * into constants and maps any other value to Unknown; toString gives each constant's name from its
 * code.
 */
package com.SoldeBex.file;

public enum FileFormat 
{
	Unknown(0),
	Segy(1),
	Compressed(2),
	Echos(3),
	DIO(4),
	Promax(5);
	private int value =0;

	private FileFormat(int value) {	this.value = value;}
	public int toInt() 
	{
		return value;
	}
	public static FileFormat fromInt(int val) 
	{
		FileFormat result=Unknown;
		if(val==0) return Unknown;
		if(val==1) return Segy;
		if(val==2) return Compressed;
		if(val==3) return Echos;
		if(val==4) return DIO;
		if(val==5) return Promax;
		return Unknown;

	}
	
	
	@Override
	public String toString() 
	{
		if(value==0) return "Unknown";
		if(value==1) return "Segy";
		if(value==2) return "Compressed";
		if(value==3) return "Echos";
		if(value==4) return "DIO";
		if(value==5) return "Promax";
		return "Unknown";
	}

}
