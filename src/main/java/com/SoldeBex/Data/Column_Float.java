/*
 * Holds one named column of floats in a growable array, and routes boolean, integer, double and
 * text accessors through setFloat and getFloat. Booleans become 1 or 0, integer reads are rounded,
 * doubles are narrowed to float, and text is parsed or formatted through StringUtils. setFloat and
 * getFloat both call ensureCapacity first, so any non-negative row works, and grown slots hold
 * -999999, which setText also stores for unparsable input. writeTo/readFrom use a DataBuffer and
 * writeToFile/readFromFile use a RandomAccessFile, with 4 bytes per float in the file. swap
 * exchanges two rows in place.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Float extends Column implements Serializable
{
	/**
	 * Length is capacity, not row count, and includes the 100 spare slots the constructors
	 * reserve.
	 */
	protected float[] values;	
	
	/**
	 * values stays null until readFrom or readFromFile fills it. Any accessor called before that
	 * throws.
	 */
	public Column_Float()
	{
		
	}
	
	@Override
	public String getTypeName() { return "Column_Float"; }
	
    public Column_Float(String name) throws Exception
	{
    	try
    	{
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			values = new float[100];
	    	
	    	clearFlags();
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    public Column_Float(String name, int size) throws Exception
   	{
       	try
       	{
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			// Reserves 100 slots beyond size, with at least 100 in total: size 50 gives 150, and
			// size -30 gives 100.
			values = new float[Math.max(100,size+100)];
	    	
	    	clearFlags();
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
			// are left alone. A bad pos is reported and swallowed.
			for(int r=pos; r<values.length-1;r++)
			{
				values[r] = values[r+1];
			}
		    	
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}
    
	/**
	 * Writes magic, version, name and the whole backing array including spare slots, in the order
	 * readFrom reads them.
	 */
	@Override
    public void writeTo(DataBuffer dataBuffer) throws Exception
    {
    	try
		{
    		dataBuffer.writeInt(92876464);
    		dataBuffer.writeInt(1000);
    		
    		dataBuffer.writeString(name);
    		
    		dataBuffer.writeFloatArray(values);
    		
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
	@Override
    public void readFrom(DataBuffer dataBuffer) throws Exception
    {
    	try
		{
			int magic = dataBuffer.readInt();
			int version = dataBuffer.readInt();
			
			// Both header ints are already consumed when either check throws.
			if(magic != 92876464) throw new Exception("bad magic");			
			if(version != 1000) throw new Exception("Bad version");
			
			name = dataBuffer.readString();
    		
			// Capacity becomes the length of whatever readFloatArray returns.
			values = dataBuffer.readFloatArray();
			
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

	@Override
	public void sort(int size) 
	{
	}

    @Override
    public void writeToFile(java.io.RandomAccessFile raf) throws Exception
    {
    	try
		{
    		raf.writeInt(92876464);
    		raf.writeInt(1000);
    		
    		raf.writeUTF(name);
    		
    		// The count comes first so readFromFile can size and bound-check the payload.
    		raf.writeInt(values.length);
    		
    		// Four bytes per float: 150 slots give 600 bytes.
    		int byteSize = 4 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		for(int i=0;i<values.length;i++)
    		{
    			bb.putFloat(values[i]);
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
			int magic = raf.readInt();
			if(magic != 92876464) throw new Exception("magic != Magic");
			
			int version = raf.readInt();
			if(version != 1000) throw new Exception("unrecognized version");
			
			name = raf.readUTF();
    		
			int length = raf.readInt();
			
			long remaining = raf.length() - raf.getFilePointer();
			// Rejects a negative count, a count whose 4-byte size would overflow int, and a count
			// needing more bytes than remain after the pointer: 100 values need 400 bytes.
			if(length < 0 || length > Integer.MAX_VALUE / 4 || 4L * length > remaining) throw new Exception("invalid length");
			
			values = new float[length];
			
			int byteSize = 4 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		raf.read(bb.array(),0,byteSize);
    		
    		for(int i=0;i<values.length;i++)
    		{
    			values[i] = bb.getFloat();
    		}
    		    		    		
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    

	@Override
	public Column copy()
	{
		try
		{
	        // The copy gets values.length + 100 slots, and clearFlags below drops the flags that
	        // setFloat sets for each copied row.
	        Column_Float mc = new Column_Float(name,values.length);
	        
	        for(int i=0;i<values.length;i++)
	        {
	        	mc.setFloat(i, this.values[i]);
	        }
	        
	        mc.clearFlags();

	        return mc;
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
        // Reached only after a reported failure, so callers receive null.
        return null;
	}

    @Override
    public DataType getDataType()
    {
        return DataType.Float;
    }
    
    protected void ensureCapacity(int index) throws Exception
    {
    	try
    	{
    		if(index < values.length) return;
    		
    		// Length 100 and index 100 give 150; length 1 and index 5 give 6.
    		int newSize = Math.max(index + 1, index + values.length / 2);
    		
        	float[] newarray = Arrays.copyOf(values, newSize);
    		
        	// Grown slots hold -999999 rather than 0, so getBoolean reads them as true.
        	for(int i=values.length;i<newSize;i++) newarray[i] = -999999;
        	
        	values = null;
        	
    		values = newarray;
    		
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    /**
     * Exchanges two existing slots without growing the array or touching flags; an index outside
     * the array is reported and rethrown.
     */
    public void swap(int pos1,int pos2) throws Exception
    {
    	try
    	{
    		float swap = values[pos1];
    		values[pos1] = values[pos2];
    		values[pos2] = swap;
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

    @Override
    public void setBoolean(int pos, boolean value) throws Exception
    {
    	try
    	{
	        if (value) setFloat(pos,1f);
	        else setFloat(pos,0f);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public boolean getBoolean(int pos) throws Exception
    {
    	try
    	{
    		// 0.05 reads false and -999999 reads true, because only magnitudes above 0.1 count.
    		return (Math.abs(getFloat(pos)) > 0.1f);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
		
    @Override
    public void setLong(int pos, long value) throws Exception
    {
    	try
    	{
    		// Longs above 2^24 can lose precision as floats: 16777217 is stored as 16777216.
    		setFloat(pos,value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public long getLong(int pos) throws Exception
    {
    	try
    	{
    		// Math.round on a float returns an int that saturates at the int limits before it is
    		// widened to long.
    		return Math.round(getFloat(pos));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public void setInt(int pos, int value) throws Exception
    {
    	try
    	{
    		setFloat(pos,value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public int getInt(int pos) throws Exception
    {
    	try
    	{
    		// Rounds half up, so 2.5 gives 3 and -2.5 gives -2; values beyond int range clamp to
    		// Integer.MAX_VALUE or Integer.MIN_VALUE.
    		return Math.round(getFloat(pos));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
    @Override
	public void setFloat(int pos, float value) throws Exception
	{
    	try
    	{
    		ensureCapacity(pos);
    			
    		this.values[pos] = value;
    		
    		setFlag(pos);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public float getFloat(int pos) throws Exception
	{
		try
    	{
			ensureCapacity(pos);
    		
    		return values[pos];
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public void setDouble(int pos, double value) throws Exception
	{
		try
    	{
    		// The narrowing cast turns doubles beyond float range, such as 1e40, into infinity.
    		setFloat(pos, (float)value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}

	@Override
	public double getDouble(int pos) throws Exception
	{
		try
    	{
    		// The widening is exact, but it exposes the float's binary value: 0.1f reads as
    		// 0.10000000149011612.
    		return getFloat(pos);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public void setText(int pos, String value) throws Exception
	{
		try
    	{
			try
			{
				// Any exception from space removal or parsing stores -999999 without reporting;
				// only a failure of the fallback setFloat reaches the outer catch.
				setFloat(pos,Float.parseFloat(StringUtils.removeSpaces(value)));
			}
			catch(Exception ex)
			{
				setFloat(pos, -999999);
			}
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public String getTextRange(int pos, int dec) throws Exception
	{
		try
    	{
			return StringUtils.formatDecimals(getFloat(pos), dec);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}

	
	@Override
	public String getText(int pos) throws Exception
	{
		try
    	{
			// Always two decimals; getTextRange takes the decimal count from its caller.
			return StringUtils.formatDecimals(getFloat(pos), 2);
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
