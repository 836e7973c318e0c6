/*
 * Wraps one int as a hash map key: the hash is the value itself and equality compares only the
 * value, so a single mutable instance can be reused to probe a map.
 */
package com.SoldeBex.index;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// IntKey
//////////////////////////////////////////////////////////////////////

public class IntKey
{

	public int value = -999999;

	public IntKey(int value)
	{
		this.value = value;
	}

	public int hashCode()
	{
		return value;
	}

	public boolean equals(Object other)
	{
		try
		{
			if (other == null) { return false; }
			if (!(other instanceof IntKey)) { return false; }
			IntKey otherKey = (IntKey)other;

			return (otherKey.value == value);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}

	}
}
