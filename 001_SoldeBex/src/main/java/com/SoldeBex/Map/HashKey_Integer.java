/*
 * Wraps one int as a hash map key that hashes to the value itself and equals any HashKey_Integer
 * with the same value; value is public so a map can reuse one instance as a lookup probe.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integer {

	public int value;

	public HashKey_Integer(int value) {
		this.value = -999999;
		this.value = value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof HashKey_Integer)) {
				return false;
			}

			try {
				HashKey_Integer key = (HashKey_Integer) obj;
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
