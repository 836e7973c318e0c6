/*
 * Stores one named column of boolean cells in a growable array, and maps every numeric and text
 * accessor onto it: nonzero numbers become true, and true reads back as 1. Each setter goes
 * through setBoolean, which grows the array with ensureCapacity, stores the value and marks the
 * row with setFlag. Each getter goes through getBoolean, which also grows the array, so reading
 * past the end yields false instead of throwing. writeTo/readFrom use a DataBuffer and
 * writeToFile/readFromFile use a RandomAccessFile, and each reader must consume fields in the
 * exact order its writer produced them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Bool extends Column implements Serializable
{
	
	/**
	 * Leaves values at its 100-slot field default, and name stays unset until readFrom or
	 * readFromFile assigns it.
	 */
	public Column_Bool()
	{
		
	}
	
	@Override
	public String getTypeName() { return "Column_Bool"; }
		

	/**
	 * Length is capacity, not row count, and slots never written hold false. Because of this
	 * initializer, even the no-arg constructor leaves a usable array.
	 */
	protected boolean[]			values = new boolean[100];

    public Column_Bool(String name) throws Exception
	{
    	try
    	{
	    	// A null name throws NullPointerException here, which is reported and rethrown just
	    	// like the empty-name case.
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			values = new boolean[100];
	    	
	    	clearFlags();
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    public Column_Bool(String name, int size) throws Exception
   	{
       	try
       	{
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			// Reserves 100 slots beyond size, and never fewer than 100 in total: size 50 gives
			// 150, and size -30 gives 100.
			values = new boolean[Math.max(100,size+100)];
	    	
	    	clearFlags();
       	}
       	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
   	}
       
    @Override
	public void sort(int size) 
    {

	}
    
    /**
     * Writes magic, version, name, then the whole backing array including unused spare slots.
     * readFrom reads them back in this order.
     */
    @Override
    public void writeTo(DataBuffer dataBuffer) throws Exception
    {
    	try
		{
    		// readFrom and readFromFile reject anything whose first two ints are not these two
    		// values.
    		dataBuffer.writeInt(92876464);
    		dataBuffer.writeInt(1000);
    		
    		dataBuffer.writeString(name);
    		
    		dataBuffer.writeBooleanArray(values);
    		
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
	/**
	 * Reads back the layout writeTo writes. A wrong magic or version throws before name or values
	 * are touched.
	 */
	@Override
    public void readFrom(DataBuffer dataBuffer) throws Exception
    {
    	try
		{
			int magic = dataBuffer.readInt();
			int version = dataBuffer.readInt();
			
			// Both header ints are consumed before either is checked, so the buffer has already
			// moved past them when a bad header throws.
			if(magic != 92876464) throw new Exception("bad magic");			
			if(version != 1000) throw new Exception("Bad version");
			
			name = dataBuffer.readString();
    		
			// Replaces the array outright, so capacity becomes the length of whatever
			// readBooleanArray returns.
			values = dataBuffer.readBooleanArray();
			
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

    @Override
    public void writeToFile(java.io.RandomAccessFile raf) throws Exception
    {
    	try
		{
    		raf.writeInt(92876464);
    		raf.writeInt(1000);
    		
    		raf.writeUTF(name);
    		
    		// The count precedes the payload so readFromFile can size its array and check it
    		// against the bytes left in the file.
    		raf.writeInt(values.length);
    		
    		// each boolean is stored as a short
    		int byteSize = 2 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		// Fills exactly byteSize bytes, two per slot: 150 slots give 300 bytes.
    		for(int i=0;i<values.length;i++)
    		{
    			if(values[i]) bb.putShort((short)1); else bb.putShort((short)0);
    		}
    		
    		raf.write(bb.array(),0,byteSize);
    		
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
	@Override
    public void readFromFile(java.io.RandomAccessFile raf) throws Exception
    {
		try
		{
			// Unlike readFrom, each header int is checked as soon as it is read.
			int magic = raf.readInt();
			if(magic != 92876464) throw new Exception("magic != Magic");
			
			int version = raf.readInt();
			if(version != 1000) throw new Exception("unrecognized version");
			
			name = raf.readUTF();
    		
			int length = raf.readInt();
			
			long remaining = raf.length() - raf.getFilePointer();
			// Rejects a negative count, a count whose doubled byte size would overflow int, and a
			// count needing more bytes than remain after the pointer: 10 values need 20 bytes.
			if(length < 0 || length > Integer.MAX_VALUE / 2 || 2L * length > remaining) throw new Exception("invalid length");
			
			values = new boolean[length];
			
			int byteSize = 2 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		raf.read(bb.array(),0,byteSize);
    		
    		for(int i=0;i<values.length;i++)
    		{
    			// Any nonzero short reads as true, not only the 1 that writeToFile writes.
    			values[i] = (bb.getShort() != 0);
    		}
    						
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
	@Override
	public Column copy()
	{
		try
		{
	        // Sized from the source capacity, so the copy gets values.length + 100 slots: a
	        // 150-slot column copies into 250.
	        Column_Bool mc = new Column_Bool(name,values.length);
	        
	        for(int i=0;i<values.length;i++)
	        {
	        	mc.setBoolean(i, this.values[i]);
	        }
	        
	        // Clears the flags that setBoolean set during the loop, so the copy starts unflagged.
	        mc.clearFlags();
	        
	        return mc;
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
        // Reached only after a failure has been reported; callers get null, not an exception.
        return null;
	}

    @Override
    public DataType getDataType()
    {
        return DataType.Bool;
    }
    
    protected void ensureCapacity(int index) throws Exception
    {
    	try
    	{
    		// A negative index also returns here and then fails on the array access in the caller.
    		if(index < values.length) return;
    		
    		// Grows to half the current length past the index, or to index + 1 if that is larger:
    		// length 100 and index 100 give 150; length 1 and index 5 give 6.
    		int newSize = Math.max(index + 1, index + values.length / 2);
    		
        	boolean[] newarray = Arrays.copyOf(values, newSize);
    		
        	for(int i=values.length;i<newSize;i++) newarray[i] = false;
        	
        	values = null;
        	
    		values = newarray;
    		
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

	// shifts every value after pos one slot towards the front
	@Override
	public void removeRow(int pos)
	{
		try
		{
			// Moves every slot after pos down by one, and the last slot keeps its old value; flags
			// are left alone. With length 5 and pos 2, slots 3 and 4 move to 2 and 3. A bad pos is
			// reported and swallowed.
			for(int r=pos; r<values.length-1;r++)
			{
				values[r] = values[r+1];
			}
		    	
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}

    
    @Override
    public void setBoolean(int pos, boolean value) throws Exception
    {
    	try
    	{
    		// Growing first lets any non-negative pos be written, however far past the current
    		// capacity.
    		ensureCapacity(pos);
    		
    		this.values[pos] = value;
    		
    		setFlag(pos);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public boolean getBoolean(int pos) throws Exception
    {
    	try
    	{
    		// Reading grows the array too, so an unwritten row past the end reads false and
    		// enlarges the capacity.
    		ensureCapacity(pos);
    		
    		return values[pos];
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
		
    @Override
    public void setLong(int pos, long value) throws Exception
    {
    	try
    	{
    		// Any nonzero value counts as true, negatives included: -5 stores true.
    		setBoolean(pos, (value!=0));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public long getLong(int pos) throws Exception
    {
    	try
    	{
    		if(!getBoolean(pos)) return 0;
    		return 1;
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public void setInt(int pos, int value) throws Exception
    {
    	try
    	{
    		setBoolean(pos, value!=0);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public int getInt(int pos) throws Exception
    {
    	try
    	{
    		// Returns only 0 or 1.
    		if(!getBoolean(pos)) return 0;
    		return 1;
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
    @Override
	public void setFloat(int pos, float value) throws Exception
	{
    	try
    	{
    		// NaN compares unequal to 0, so it stores true.
    		setBoolean(pos, (value != 0));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public float getFloat(int pos) throws Exception
	{
		try
    	{
			if(!getBoolean(pos)) return 0f;
			return 1f;
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public void setDouble(int pos, double value) throws Exception
	{
		try
    	{
    		setBoolean(pos, (value != 0));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}

	@Override
	public double getDouble(int pos) throws Exception
	{
		try
    	{
			if(!getBoolean(pos)) return 0d;
			return 1d;
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public void setText(int pos, String value) throws Exception
	{
		try
    	{
    		// Only "true" in any letter case gives true; "yes", "1" and null all give false.
    		setBoolean(pos, Boolean.parseBoolean(value));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public String getTextRange(int pos, int dec) throws Exception
	{
		// dec is ignored; the text is always "true" or "false".
		return getText(pos);
	}

	@Override
	public String getText(int pos) throws Exception
	{
		try
    	{
    		return Boolean.toString(getBoolean(pos));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public void setIntArray(int pos, int[] values)
	{

	}

	@Override
	public int[] getIntArray(int pos)
	{

		return null;
	}
	
	@Override
	public void setFloatArray(int pos, float[] values)
	{

	}

	@Override
	public float[] getFloatArray(int pos)
	{

		return null;
	}
	
	public int getZero() { return 0; }

	

}
