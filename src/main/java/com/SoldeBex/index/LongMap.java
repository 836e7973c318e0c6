/*
 * Maps long keys to long values through a HashMap keyed by LongKey, reusing one probe key for
 * lookups and storing a fresh key on put. An absent key makes get throw after logging, while
 * contains returns false and remove does nothing.
 */
package com.SoldeBex.index;

import java.util.HashMap;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// LongMap
//////////////////////////////////////////////////////////////////////

public class LongMap
{

	/**
	 * Shared by contains, remove and get, each overwriting its value; storing it in the map would
	 * let later lookups change a stored key.
	 */
	protected LongKey probe = new LongKey(0);
	protected HashMap<LongKey,Long> map = new HashMap<LongKey,Long>();

	public int size() { return map.size(); }

	public void clear() { map.clear(); }

	public boolean contains(long key)
	{
		try
		{
			probe.value = key;
			return (map.containsKey(probe));
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}
	}

	public void remove(long key)
	{
		try
		{
			probe.value = key;
			if (map.containsKey(probe))
			{
				map.remove(probe);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
		}
	}

	public long get(long key) throws Exception
	{
		try
		{
			probe.value = key;
			if (!map.containsKey(probe))
			{
				throw new Exception("Key not present: " + key);
			}
			return map.get(probe).longValue();
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void put(long key, long value)
	{
		try
		{
			remove(key);
			map.put(new LongKey(key), new Long(value));
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}
}
