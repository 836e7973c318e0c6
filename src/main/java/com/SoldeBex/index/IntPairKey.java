/*
 * Mutable pair of ints usable as a hash key: equals compares both fields and hashCode adds them,
 * so changing a key with Set while it sits in a hash map changes its hash.
 */
package com.SoldeBex.index;

import com.SoldeBex.log.ExceptionLog;

public class IntPairKey {

	protected int firstKey;
	protected int secondKey;

	public IntPairKey(int k1, int k2) {
		Set(k1, k2);
	}

	public int key1() {
		return firstKey;
	}

	public int key2() {
		return secondKey;
	}

	public void Set(int k1, int k2) {
		firstKey = k1;
		secondKey = k2;
	}

	@Override
	public int hashCode() {
		// Swapped pairs collide, as (1,2) and (2,1) both hash to 3, but equals still tells them
		// apart.
		return firstKey + secondKey;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof IntPairKey)) {
				return false;
			}
			IntPairKey key = (IntPairKey) obj;
			try {
				if (firstKey != key.firstKey) {
					return false;
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (secondKey != key.secondKey) {
					return false;
				}
			} catch (Exception e) {
				throw e;
			}
			return true;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
		return false;
	}
}
