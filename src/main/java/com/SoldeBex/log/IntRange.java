/*
 * Integer counterpart of the double range: its bounds widen as values are included, and the
 * getters throw until at least one value has been seen.
 */
package com.SoldeBex.log;

/**
 * Stores an integer min-max range
 */
public class IntRange
{
	protected boolean  valid = false;
	protected int      min   = 0;
	protected int      max   = 0;
	
	public boolean contains(int val) 
	{
		if (!valid) return false;
		return (val >= min && val <= max);
	}
	
	public void reset() { valid = false; }
	public boolean isValid() { return valid; }
	public int  getLength() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return max - min;
	}
	
	public int  getMin() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return min;
	}
	
	public int  getMax() throws Exception
	{
		if (!valid) throw new Exception("Range not valid");
		return max;
	}
	
	public void union(IntRange  range)
	{
		try
		{
			if (range == null) return;
			if (!range.isValid()) return;

			// Including both ends of a valid range widens this one to cover it; a null or invalid
			// range changes nothing.
			include(range.getMax());
			include(range.getMin());
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
     * add the points in the supplied array to my extents
     */
    public void includeValues(int values[])
    {
        try
        {
            if (values == null) return;
            if (values.length < 1) return;

            // Seeds min and max from the first value when empty, so an all-negative array such as
            // {-5, -2} ends as -5..-2 instead of stretching to zero.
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
	public void  include(int i)
	{
		if (valid)
		{
			min = Math.min(min, i);
			max = Math.max(max, i);
		}
		
		else
		{
			min = i;
			max = i;
			valid = true;
		}
	}
}
