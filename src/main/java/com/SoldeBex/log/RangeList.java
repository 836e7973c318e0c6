/*
 * Keeps a list of double intervals and answers whether a value lies in any of them, bounds
 * included; an empty list contains nothing.
 */
package com.SoldeBex.log;

import java.util.ArrayList;

public class RangeList
{
	protected ArrayList<DoubleRange> ranges = new ArrayList<DoubleRange>();
	
	public boolean containsAny(double x)
	{
		try
		{
			for (DoubleRange range : ranges)
			{
				if (range.contains(x)) return true;
			}
			
			return false;
		}
		
		catch(Exception  ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public int size() { return ranges.size(); }
	
	public DoubleRange getRange(int index)
	{
		try
		{
			return ranges.get(index);
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public void clear() { ranges.clear(); }
	
	/**
	 * adds a range spanning the designated minimum and maximum values to the list
	 */
	public void addRange(double minX, double maxX)
	{
		DoubleRange  range = new DoubleRange();
		// Including both ends makes the argument order irrelevant: addRange(5, 2) still stores
		// 2..5.
		range.include(maxX);
		range.include(minX);
		ranges.add(range);
	}
}
