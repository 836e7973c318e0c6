/*
 * Holds a key of one to four ints whose length is part of its identity, for use in hash maps. The
 * set overloads rewrite the fields and recompute a cached hash, so one instance can be reused as a
 * lookup probe. equals compares the size and then only the first size fields.
 */
package com.SoldeBex.index;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// IntTupleKey
//////////////////////////////////////////////////////////////////////

public class IntTupleKey
{

	protected int first = 0;
	protected int second = 0;
	protected int third = 0;
	protected int fourth = 0;
	protected int size = 0;
	/**
	 * Sum of the set components, wrapping on int overflow; (1,2), (2,1) and (3) all hash to 3 and
	 * are told apart by equals.
	 */
	protected int hash = -999999;

	public IntTupleKey(int one)
	{
		set(one);
	}

	public IntTupleKey(int one, int two)
	{
		set(one, two);
	}

	public IntTupleKey(int one, int two, int three)
	{
		set(one, two, three);
	}

	public IntTupleKey(int one, int two, int three, int four)
	{
		set(one, two, three, four);
	}

	public int getSize() { return size; }
	public int getFirst() { return first; }
	public int getSecond() { return second; }
	public int getThird() { return third; }
	public int getFourth() { return fourth; }

	/**
	 * Fields beyond the new size keep their old values, e.g. set(5) after set(1,2,3) leaves second
	 * and third at 2 and 3, which equals ignores.
	 */
	public void set(int one)
	{
		first = one;
		size = 1;
		hash = one;
	}

	public void set(int one, int two)
	{
		first = one;
		second = two;
		size = 2;
		hash = one + two;
	}

	public void set(int one, int two, int three)
	{
		first = one;
		second = two;
		third = three;
		size = 3;
		hash = one + two + three;
	}

	public void set(int one, int two, int three, int four)
	{
		first = one;
		second = two;
		third = three;
		fourth = four;
		size = 4;
		hash = one + two + three + four;
	}

	public int hashCode()
	{
		return hash;
	}

	public boolean equals(Object other)
	{
		try
		{
			if (other == null) { return false; }
			if (!(other instanceof IntTupleKey)) { return false; }

			IntTupleKey o = (IntTupleKey)other;

			if (o.getSize() != size) { return false; }
			if (size == 1) { return (first == o.first); }
			if (size == 2) { return (first == o.first) && (second == o.second); }
			if (size == 3) { return (first == o.first) && (second == o.second) && (third == o.third); }
			if (size == 4) { return (first == o.first) && (second == o.second) && (third == o.third) && (fourth == o.fourth); }
			return false;
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}

	}
}
