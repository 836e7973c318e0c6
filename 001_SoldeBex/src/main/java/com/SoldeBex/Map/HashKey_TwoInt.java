package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_TwoInt {

	protected int firstKey;
	protected int secondKey;

	public HashKey_TwoInt(int k1, int k2) {
		setKey(k1, k2);
	}

	public int key1() {
		return firstKey;
	}

	public int key2() {
		return secondKey;
	}

	public void setKey(int k1, int k2) {
		firstKey = k1;
		secondKey = k2;
	}

	@Override
	public int hashCode() {
		return firstKey + secondKey;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof HashKey_TwoInt)) {
				return false;
			}
			HashKey_TwoInt key = (HashKey_TwoInt) obj;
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
			ExceptionMonitor.add(ex);
		}
		return false;
	}
}
