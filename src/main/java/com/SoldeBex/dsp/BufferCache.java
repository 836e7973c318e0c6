/*
 * Holds one shared Fft per power-of-two size in a lazily created singleton, prebuilding sizes 16
 * to 4096 and creating larger ones on demand.
 */
package com.SoldeBex.dsp;

import com.SoldeBex.index.IntKey;
import com.SoldeBex.log.ExceptionLog;

import java.util.HashMap;

public class BufferCache 
{ 
	

	protected HashMap<IntKey,Fft> buffersBySize = new HashMap<IntKey, Fft>(); 

	protected BufferCache()
	{
		try
		{
			// Nine sizes: 16, 32, 64 up to 4096.
			for(int length=16;length<=4096;length*=2)
			{
				Fft ff = new Fft(length);
				IntKey k = new IntKey(length);

				buffersBySize.put(k,ff);
			}
		}
		catch(Exception ex) { ExceptionLog.report(ex); }
	}

	public static Fft getBuffer(int size)
	{
		try { return getInstance().bufferFor(size); }
		catch(Exception ex) { ExceptionLog.report(ex); return null; }
	}

	/**
	 * Reused for every lookup and mutated per call instead of allocating a key.
	 */
	protected IntKey lookupKey = new IntKey(0); 

	public Fft bufferFor(int size)
	{ 
		try
		{
			// Rounds up to a power of two, at least 16: size 100 gives 128, size 5 gives 16.
			int i=16; for(;i<size;i*=2); 

			lookupKey.value = i; 

			if (!buffersBySize.containsKey(lookupKey)) 
			{ 
				Fft ff = new Fft(i); 

				IntKey k = new IntKey(i); 

				buffersBySize.put(k, ff); 
			}

			return buffersBySize.get(lookupKey); 

		}
		catch(Exception ex) { ExceptionLog.report(ex); return null; }
	}


	protected static BufferCache instance = null; 

	public static BufferCache getInstance()
	{
		try
		{
			if (instance==null) { instance = new BufferCache(); }

			return instance;
		}
		catch(Exception ex) { ex.printStackTrace(); return null; }
	}

}
