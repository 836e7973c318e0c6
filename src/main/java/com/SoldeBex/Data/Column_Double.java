/*
 * Holds one named column of doubles in a growable array and routes every other accessor through
 * setDouble and getDouble: booleans become 1 or 0, integer reads are rounded, and text goes
 * through StringUtils. setDouble and getDouble both call ensureCapacity first, so any non-negative
 * row can be used, and newly grown slots are filled with -999999, the same value setText stores
 * for unparsable text. Per-row int and float arrays live in two maps that are created on first
 * use. writeTo/readFrom use a DataBuffer and writeToFile/readFromFile use a RandomAccessFile; each
 * writes magic, version, name and the full array in the order its reader expects.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class Column_Double extends Column implements Serializable
{
	/**
	 * Length is capacity, not row count, and includes the 100 spare slots the constructors
	 * reserve.
	 */
	protected double[] values;	

	/**
	 * These maps are not written by writeTo or writeToFile, and copy does not carry them over.
	 */
	protected HashMap<Integer,int[]> intArrays;
	protected HashMap<Integer,float[]> floatArrays;
	
	/**
	 * values stays null until readFrom or readFromFile fills it. Any accessor called before that
	 * throws.
	 */
	public Column_Double()
	{
		
	}
	
	@Override
	public String getTypeName() { return "Column_Double"; }
	
    public Column_Double(String name) throws Exception
	{
    	try
    	{
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			values = new double[100];
	    	
	    	clearFlags();
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    public Column_Double(String name, int size) throws Exception
   	{
       	try
       	{
	    	if(name.length() < 1) throw new Exception("name cannot be zero length");
			
	    	this.name = name;
	    	
			// Reserves 100 slots beyond size, with at least 100 in total: size 50 gives 150, and
			// size -30 gives 100.
			values = new double[Math.max(100,size+100)];
	    	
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
			// and the side maps are left alone. A bad pos is reported and swallowed.
			for(int r=pos; r<values.length-1;r++)
			{
				values[r] = values[r+1];
			}
		    	
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}
    
    @Override
	public void sort(int size) 
    {

	}
    
    /**
     * Writes magic, version, name and the whole backing array with its spare slots, in the order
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
    		
    		dataBuffer.writeDoubleArray(values);
    		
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
			
			// The buffer has already advanced past both header ints when either check throws.
			if(magic != 92876464) throw new Exception("bad magic");			
			if(version != 1000) throw new Exception("Bad version");
			
			name = dataBuffer.readString();
    		
			// Capacity becomes the length of whatever readDoubleArray returns.
			values = dataBuffer.readDoubleArray();
			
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
    		
    		// The count comes first so readFromFile can size and bound-check the payload before
    		// reading it.
    		raf.writeInt(values.length);
    		
    		// Eight bytes per double: 150 slots give 1200 bytes.
    		int byteSize = 8 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		for(int i=0;i<values.length;i++)
    		{
    			bb.putDouble(values[i]);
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
			// Rejects a negative count, a count whose 8-byte size would overflow int in byteSize,
			// and a count needing more bytes than remain: 100 values need 800 bytes.
			if(length < 0 || length > Integer.MAX_VALUE / 8 || 8L * length > remaining) throw new Exception("invalid length");
			
			values = new double[length];
			
			int byteSize = 8 * values.length;
    		ByteBuffer bb = ByteBufferPool.getBuffer(0,byteSize);
    		
    		raf.read(bb.array(),0,byteSize);
    		
    		for(int i=0;i<values.length;i++)
    		{
    			values[i] = bb.getDouble();
    		}
    		    		    		
		}
		catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

	@Override
	public Column copy()
	{
		try
		{
	        // The copy gets values.length + 100 slots, and clearFlags below undoes the flags that
	        // setDouble sets for each copied row.
	        Column_Double mc = new Column_Double(name,values.length);
	        
	        for(int i=0;i<values.length;i++)
	        {
	        	mc.setDouble(i, this.values[i]);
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
        return DataType.Double;
    }
    
    protected void ensureCapacity(int index) throws Exception
    {
    	try
    	{
    		if(index < values.length) return;
    		
    		// Length 100 and index 100 grow the array to 150; length 1 and index 5 grow it to 6.
    		int newSize = Math.max(index + 1, index + values.length / 2);
    		
        	double[] newarray = Arrays.copyOf(values, newSize);
    		
        	// New slots read as -999999 rather than 0: growing from 100 to 150 fills slots 100 to
        	// 149 with it.
        	for(int i=values.length;i<newSize;i++) newarray[i] = -999999d;
        	
        	values = null;
        	
    		values = newarray;
    		
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }

    @Override
    public void setBoolean(int pos, boolean value) throws Exception
    {
    	try
    	{
	        if (value) setDouble(pos, 1d);
	        else setDouble(pos, 0d);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public boolean getBoolean(int pos) throws Exception
    {
    	try
    	{
    		// Uses a 0.1 threshold rather than exact zero: 0.05 reads false, and an unwritten
    		// grown slot holding -999999 reads true.
    		return (Math.abs(getDouble(pos)) > 0.1f);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
		
    @Override
    public void setLong(int pos, long value) throws Exception
    {
    	try
    	{
    		setDouble(pos, value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public long getLong(int pos) throws Exception
    {
    	try
    	{
    		// Rounds half up: 2.5 gives 3, and -2.5 gives -2.
    		return Math.round(getDouble(pos));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public void setInt(int pos, int value) throws Exception
    {
    	try
    	{
    		setDouble(pos, (double)value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
    
    @Override
    public int getInt(int pos) throws Exception
    {
    	try
    	{
    		// The long from Math.round is cast to int, so values outside int range wrap: 3e9 does
    		// not come back as 3000000000.
    		return (int)Math.round(getDouble(pos));
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
    }
	
    @Override
	public void setFloat(int pos, float value) throws Exception
	{
    	try
    	{
    		setDouble(pos, (double)value);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public float getFloat(int pos) throws Exception
	{
		try
    	{
			// Narrows to the nearest float, so 0.1 loses precision, and values beyond float range
			// become infinity.
			return (float)getDouble(pos);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
    
    @Override
	public void setDouble(int pos, double value) throws Exception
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
	public double getDouble(int pos) throws Exception
	{
		try
    	{
			ensureCapacity(pos);
    		
    		return values[pos];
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
				// Any exception from space removal or parsing, such as for "abc", stores -999999
				// and is not reported; only a failure of the fallback setDouble reaches the outer
				// catch.
				setDouble(pos,Double.parseDouble(StringUtils.removeSpaces(value)));
			}
			catch(Exception ex)
			{
				setDouble(pos, -999999);
			}
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public String getTextRange(int pos, int dec) throws Exception
	{
		try
    	{
			return StringUtils.formatDecimals(getDouble(pos), dec);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}

	
	@Override
	public String getText(int pos) throws Exception
	{
		try
    	{
			// Always two decimals; getTextRange is the variant that lets the caller choose the
			// count.
			return StringUtils.formatDecimals(getDouble(pos), 2);
    	}
    	catch(Exception ex) { ExceptionLog.report(ex); throw ex;}
	}
	
	@Override
	public void setIntArray(int pos, int[] values)
	{
		// The map is created on first use. A later call for the same pos replaces the earlier
		// array, which is stored by reference.
		if(intArrays == null) intArrays = new HashMap<Integer,int[]>();
		intArrays.put(pos, values);
	}

	@Override
	public int[] getIntArray(int pos)
	{
		// Returns null both when no array was ever set and when pos has no entry.
		if(intArrays == null) return null;
		return intArrays.get(pos);
	}
	
	@Override
	public void setFloatArray(int pos, float[] values)
	{
		if(floatArrays == null) floatArrays = new HashMap<Integer,float[]>();
		floatArrays.put(pos, values);
	}
	
	@Override
	public float[] getFloatArray(int pos)
	{
		if(floatArrays == null) return null;
		return floatArrays.get(pos);
	}
	
	public int getZero() { return 0; }
}
