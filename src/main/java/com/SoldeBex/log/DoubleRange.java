/*
 * Tracks the closed interval spanned by the doubles fed to it. It starts empty and becomes valid
 * at the first include. The include-based methods only widen the interval, and the getters throw
 * whenever it is not valid, so callers must check isValid first or handle the exception.
 */
package com.SoldeBex.log;

import java.io.Serializable;

public class DoubleRange implements Serializable
{
	protected boolean valid     = false;
	protected double  min       = 0d;
	protected double  max       = 0d;
	
	public void printRange(String message)
	{
		try
		{
			String text = "";
			
			if (valid)
			{
				// Both bounds are cast to float and printed with six decimals.
				text =  String.format("%s:  %f --> %f", message, (float) min, (float) max);
			}
			else
			{
				text = message + ": range not valid";
			}
			
			System.out.println(text);
		}
		
		catch(Exception er)
		{
			er.printStackTrace();
		}
	}
	
	public void copyFrom(DoubleRange range)
	{
		try
		{
			if (range.isValid())
			{
				valid = true;
				min   = range.getMin();
				max   = range.getMax();
			}
			else
			{
				// Only the flag is cleared; the old bounds remain, but the getters refuse to
				// return them.
				valid = false;
			}
		}
		
		catch(Exception  er)
		{
			er.printStackTrace();
		}
	}
	
	public boolean contains(double val) 
	{
		if (!valid) return false;
		return (val >= min && val <= max);
	}
	
	public void reset() { valid = false; }
	public boolean isValid() { return valid; }
	public double  getLength() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return max - min;
	}
	
	public double  getMin() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return min;
	}
	
	public double  getMax() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return max;
	}
	
	public double  getCenter() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return .5d * (max + min);
	}
	
	/**
	 * Expands the min/max range by a percentage value
	 */
	public void expandByPercent(double expansionPercent)
	{
		try
		{
			if (!valid) return;
			
			// Each side moves by half the given percent of the length, at least 0.1: 10 percent on
			// 0..100 gives 5, so the range becomes -5..105, while a zero-width 3..3 becomes
			// 2.9..3.1.
			double halfDelta = Math.max(.005d * expansionPercent * (max - min), .1d);
			max += halfDelta;
			min -= halfDelta;
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void union(DoubleRange  range)
	{
		try
		{
			if (range == null) return;
			if (!range.isValid()) return;

			include(range.getMax());
			include(range.getMin());
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void includeFloatValues(float[] values, int count)
	{
		try
		{
			if (values == null) return;
			if (values.length < 1) return;
			
			// Only the first count values are used, capped at the array length; a count of zero or
			// less adds nothing.
			int m = Math.min(values.length, count);		
			
			for (int i=0; i<m; i++)
			{
				include(values[i]);
			}
		}
		
		catch(Exception ex)
		{
			ExceptionLog.report(ex);
		}
	}
	
	/**
     * add the points in the supplied array to my extents
     */
    public void includeValues(double values[])
    {
        try
        {
            if (values == null) return;
            if (values.length < 1) return;

            // When the range is empty this seeds both bounds from the first value, so the loop
            // compares against real extents rather than the initial zeros.
            include(values[0]);

            for (int i=0; i<values.length; i++)
            {
                min = Math.min(min, values[i]);
                max = Math.max(max, values[i]);
            }
        }

        catch(Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
	
	

	/**
	 * add the point to extents
	 */
	public void  include(double t)
	{
		if (valid)
		{
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		
		else
		{
			min = t;
			max = t;
			valid = true;
		}
	}
}
