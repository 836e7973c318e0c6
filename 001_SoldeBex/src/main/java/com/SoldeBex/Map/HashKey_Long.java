/*
 * Wraps one long as a hash map key, equal by value, hashing by XOR of its high and low 32 bits;
 * for example 2^32 + 1 folds to 1 ^ 1 = 0.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Long {

	public long value;

	public HashKey_Long(long value) {
		this.value = -999999L;
		this.value = value;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof HashKey_Long)) {
				return false;
			}
			try {
				HashKey_Long key = (HashKey_Long) obj;
				if (key.value != value) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}
}
