/*
 * Maps int keys to int values through a java.util.HashMap keyed by HashKey_Integer. Lookups set
 * the shared probeKey and query with it, while put stores a fresh key object.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer {

	/**
	 * Changed on every lookup; it must never be stored in entries, or a later lookup would alter
	 * the stored key and corrupt its bucket.
	 */
	protected HashKey_Integer probeKey;
	protected HashMap<com.SoldeBex.Map.HashKey_Integer, Integer> entries;

	public int size() {
		return entries.size();
	}

	public void clear() {
		entries.clear();
	}

	public HashMap_Integer() {
		probeKey = new HashKey_Integer(0);
		entries = new HashMap<HashKey_Integer, Integer>();
	}

	public boolean containsKey(int key) {
		try {
			probeKey.value = key;
			return entries.containsKey(probeKey);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	public void remove(int key) {
		try {
			probeKey.value = key;
			if (entries.containsKey(probeKey)) {
				entries.remove(probeKey);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * When the key is absent, throws with the key appended to the message, after logging.
	 */
	public int get(int key) throws Exception {
		try {
			try {
				probeKey.value = key;
				if (!entries.containsKey(probeKey)) {
					throw new Exception(missingKeyText + key);
				}
			} catch (Exception e) {
				throw e;
			}
			return ((Integer) entries.get(probeKey)).intValue();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Removing first leaves one entry per key; a new HashKey_Integer is stored because probeKey
	 * keeps changing.
	 */
	public void put(int key, int value) {
		try {
			remove(key);
			entries.put(new HashKey_Integer(key), new Integer(value));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String missingKeyText;
	// Decodes the message text, XORed with a fixed key
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int key = 60;
		for (int pos = 0; pos < length; pos++) {
			int mask;
			switch (pos % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 85;
					break;
				default:
					mask = 117;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		missingKeyText = new String(chars).intern();
	}
}
