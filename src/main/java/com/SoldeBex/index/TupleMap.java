/*
 * Maps tuples of one to four ints to values of type T, using IntTupleKey as the HashMap key. Each
 * put, get, remove and contains overload loads the shared probe with its arguments, so lookups
 * allocate nothing, while put stores a freshly built key. Tuples of different lengths are never
 * equal, so (3) and (1,2) are separate entries even though their hashes match. Absent keys make
 * get return null rather than throw.
 */
package com.SoldeBex.index;

import java.util.ArrayList;
import java.util.HashMap;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// TupleMap
//////////////////////////////////////////////////////////////////////

public class TupleMap<T>
{

	/**
	 * Overwritten by every lookup overload; it is never put into the map because a later set call
	 * would change a stored key in place.
	 */
	protected IntTupleKey probe = new IntTupleKey(0);
	protected HashMap<IntTupleKey,T> map = new HashMap<IntTupleKey,T>();

	public ArrayList<T> toList()
	{
		try
		{
			// Builds a new list of the current values in HashMap iteration order, which is not
			// insertion order; adding to the list does not change the map.
			ArrayList<T> list = new ArrayList<T>();
			for (T value : map.values())
			{
				list.add(value);
			}
			return list;
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return null;
		}
	}

	public int size() { return map.size(); }

	public void clear() { map.clear(); }

	/**
	 * Replaces whatever is stored under (one); passing null as value only removes the entry, so
	 * put never stores null.
	 */
	public void put(T value, int one) throws Exception
	{
		try
		{
			probe.set(one);
			if (map.containsKey(probe))
			{
				map.remove(probe);
			}

			if (value != null)
			{
				map.put(new IntTupleKey(one), value);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void put(T value, int one, int two) throws Exception
	{
		try
		{
			probe.set(one, two);
			if (map.containsKey(probe))
			{
				map.remove(probe);
			}

			if (value != null)
			{
				map.put(new IntTupleKey(one, two), value);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void put(T value, int one, int two, int three) throws Exception
	{
		try
		{
			probe.set(one, two, three);
			if (map.containsKey(probe))
			{
				map.remove(probe);
			}

			if (value != null)
			{
				map.put(new IntTupleKey(one, two, three), value);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void put(T value, int one, int two, int three, int four) throws Exception
	{
		try
		{
			probe.set(one, two, three, four);
			if (map.containsKey(probe))
			{
				map.remove(probe);
			}

			if (value != null)
			{
				map.put(new IntTupleKey(one, two, three, four), value);
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public T get(int one) throws Exception
	{
		try
		{
			probe.set(one);
			// Null means the tuple is absent, since the put overloads never store null; a key of
			// another length, such as (5,0) when looking up (5), does not match.
			return map.get(probe);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public T get(int one, int two) throws Exception
	{
		try
		{
			probe.set(one, two);
			return map.get(probe);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public T get(int one, int two, int three) throws Exception
	{
		try
		{
			probe.set(one, two, three);
			return map.get(probe);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public T get(int one, int two, int three, int four) throws Exception
	{
		try
		{
			probe.set(one, two, three, four);
			return map.get(probe);
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Does nothing when the tuple is absent; removing (1,2) leaves (1,2,0) and (2,1) in place.
	 */
	public void remove(int one)
	{
		try
		{
			probe.set(one);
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

	public void remove(int one, int two)
	{
		try
		{
			probe.set(one, two);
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

	public void remove(int one, int two, int three)
	{
		try
		{
			probe.set(one, two, three);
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

	public void remove(int one, int two, int three, int four)
	{
		try
		{
			probe.set(one, two, three, four);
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

	/**
	 * Matches only tuples of exactly one int, so contains(7) is false when only (7,0) is stored.
	 */
	public boolean contains(int one)
	{
		try
		{
			probe.set(one);
			return (map.containsKey(probe));
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}
	}

	public boolean contains(int one, int two)
	{
		try
		{
			probe.set(one, two);
			return (map.containsKey(probe));
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}
	}

	public boolean contains(int one, int two, int three)
	{
		try
		{
			probe.set(one, two, three);
			return (map.containsKey(probe));
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}
	}

	public boolean contains(int one, int two, int three, int four)
	{
		try
		{
			probe.set(one, two, three, four);
			return (map.containsKey(probe));
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}
	}

	/**
	 * Returns the live backing map without copying, so changes made through it act on this
	 * TupleMap directly.
	 */
	public HashMap getMap() { return map; }
}
