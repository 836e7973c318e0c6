package com.SoldeBex.FFT;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * The FFT_Server maintains reference objects useful in FFT operations. Basically 
 * used to cache power of two dimensions and maintain singleton objects of this class
 * because of overhead necessary for object creation.
 *
 */
public class FFT_Server {
	
	/*
	 * 
	 * PROTECTED/PRIVATE CLASS VARIABLES
	 * 
	 */
	protected HashMap<HashKey_Integer, FFT_1D_Wrapper> 	wrappers;
	protected HashKey_Integer					lookupKey;
	
	/**
	 * Protected constructor for singleton pattern.
	 */
	protected FFT_Server()
	{
		this.wrappers = new HashMap<HashKey_Integer, FFT_1D_Wrapper>();
		this.lookupKey = new HashKey_Integer(0);
		try
		{
			for (int pow2 = 16; pow2 <= 4096; pow2 *= 2)
			{
				FFT_1D_Wrapper newWrapper = new FFT_1D_Wrapper(pow2);
				HashKey_Integer newKey = new HashKey_Integer(pow2);
				this.wrappers.put(newKey, newWrapper);
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Singleton access to FFT_1D_Wrapper object.
	 * @return Singleton object of FFT_1D_Wrapper utility.
	 */
	public static FFT_1D_Wrapper fft1D(int powerOfTwo)
	{
		try 
		{ return FFT_Server.singleton().getFFT_1D(powerOfTwo); }
		catch (Exception ex) 
		{ ExceptionMonitor.add(ex); }
		return null;
	}
	
	/**
	 * Get an FFT_1D_Wrapper useful for doing Forward or Inverse Fast Fourier Transforms
	 * of 1D arrays with a power of two size.
	 * @param powerOfTwo 1D array size. Smallest pre-computed size available is returned.
	 * @return FFT_1D_Wrapper Dimension is greater than or equal to powerOfTwo
	 */
	public FFT_1D_Wrapper getFFT_1D(int powerOfTwo)
	{
		int dim = 16;
		try 
		{
			while ((dim < powerOfTwo) && (true)) dim *= 2;
			this.lookupKey.value = dim;
			if (this.wrappers.containsKey(this.lookupKey) == false)
			{
				FFT_1D_Wrapper newWrapper = new FFT_1D_Wrapper(dim);
				HashKey_Integer newKey = new HashKey_Integer(dim);
				this.wrappers.put(newKey, newWrapper);
			}
			return this.wrappers.get(this.lookupKey);
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
		return null;
	}
	
	/**
	 * Singleton accessor.
	 * @return FFT_Server singleton object.
	 */
	public static FFT_Server singleton()
	{
		try 
		{ 
			if(FFT_Server.instance == null) {FFT_Server.instance = new FFT_Server();}
			return FFT_Server.instance; 
		}
		catch(Exception ex) {ex.printStackTrace();}
		return null;
	}
	
	/*
	 * 
	 * PROTECTED VARIABLES
	 * 
	 */
	protected static FFT_Server instance = null;
}
