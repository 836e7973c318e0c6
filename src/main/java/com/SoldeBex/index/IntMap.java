/*
 * Maps int keys to int values through a HashMap keyed by IntKey. Lookups set the shared probe key
 * instead of allocating one, while put stores a fresh key object. An absent key makes get throw
 * after logging, whereas contains returns false and remove does nothing.
 */
package com.SoldeBex.index;

import java.util.HashMap;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// IntMap
//////////////////////////////////////////////////////////////////////

public class IntMap
{

	/**
	 * Overwritten by every contains, remove and get call; it is never stored in the map, since
	 * changing its value would alter a stored key.
	 */
	protected IntKey probe = new IntKey(0);
	protected HashMap<IntKey,Integer> map = new HashMap<IntKey,Integer>();

	public int size() { return map.size(); }

	public void clear() { map.clear(); }

	public boolean contains(int key)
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

	public void remove(int key)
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

	public int get(int key) throws Exception
	{
		try
		{
			probe.value = key;
			if (!map.containsKey(probe))
			{
				throw new Exception("Key not present: " + key);
			}
			return map.get(probe).intValue();
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void put(int key, int value)
	{
		try
		{
			remove(key);
			map.put(new IntKey(key), new Integer(value));
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}
}
