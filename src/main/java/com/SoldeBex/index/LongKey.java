/*
 * Wraps one long as a hash map key, with equality on the value alone.
 */
package com.SoldeBex.index;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// LongKey
//////////////////////////////////////////////////////////////////////

public class LongKey
{

	public long value = -999999;

	public LongKey(long value)
	{
		this.value = value;
	}

	public int hashCode()
	{
		// Folds the high 32 bits into the low ones by XOR before truncating, so 1L << 32 hashes to
		// 1 rather than 0.
		return (int)(value ^ (value >>> 32));
	}

	public boolean equals(Object other)
	{
		try
		{
			if (other == null) { return false; }
			if (!(other instanceof LongKey)) { return false; }
			LongKey otherKey = (LongKey)other;

			return (otherKey.value == value);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}

	}
}
