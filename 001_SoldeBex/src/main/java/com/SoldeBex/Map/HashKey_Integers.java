/*
 * Serves as a hash map key made of one to four ints. The constructor chosen sets how many keys
 * count; equals first requires the same count, then compares only that many keys, by position. The
 * hash is the plain sum of the active keys, computed whenever keys are set.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers {

	/**
	 * Number of keys in use, 1 to 4; fields beyond it are ignored by equals but keep whatever
	 * value they last held.
	 */
	protected int numKeys;
	/**
	 * Sum of the active keys; int overflow wraps, which stays consistent for equal keys. Orderings
	 * collide: (1, 2, 3) and (3, 2, 1) both hash to 6 yet are unequal.
	 */
	protected int hashValue;
	protected int firstKey;
	protected int secondKey;
	protected int thirdKey;
	protected int fourthKey;

	public HashKey_Integers(int key1) {
		numKeys = 0;
		hashValue = -999999;
		setKey(key1);
	}

	public HashKey_Integers(int key1, int key2) {
		numKeys = 0;
		hashValue = -999999;
		setKey(key1, key2);
	}

	public HashKey_Integers(int key1, int key2, int key3) {
		numKeys = 0;
		hashValue = -999999;
		setKey(key1, key2, key3);
	}

	public HashKey_Integers(int key1, int key2, int key3, int key4) {
		numKeys = 0;
		hashValue = -999999;
		setKey(key1, key2, key3, key4);
	}

	public int keyCount() {
		return numKeys;
	}

	public int key1() {
		return firstKey;
	}

	public int key2() {
		return secondKey;
	}

	public int key3() {
		return thirdKey;
	}

	public int key4() {
		return fourthKey;
	}

	/**
	 * Each setKey overload resets count and hash, so calling one on a key already stored in a
	 * HashMap changes its hash and makes that entry unreachable.
	 */
	public void setKey(int key1) {
		numKeys = 1;
		firstKey = key1;
		hashValue = firstKey;
	}

	public void setKey(int key1, int key2) {
		numKeys = 2;
		firstKey = key1;
		secondKey = key2;
		hashValue = firstKey + secondKey;
	}

	public void setKey(int key1, int key2, int key3) {
		numKeys = 3;
		firstKey = key1;
		boolean flag = HashMap_Integers.getFlowFlag();
		secondKey = key2;
		boolean previousFlag = flag;
		thirdKey = key3;
		hashValue = firstKey + secondKey + thirdKey;
		if (ExceptionMonitor.getFlowFlags() == null) {
			HashMap_Integers.setFlowFlag(!previousFlag);
		}
	}

	public void setKey(int key1, int key2, int key3, int key4) {
		numKeys = 4;
		firstKey = key1;
		secondKey = key2;
		thirdKey = key3;
		fourthKey = key4;
		boolean flag = HashMap_Integers.getFlowFlag();
		hashValue = firstKey + secondKey + thirdKey + fourthKey;
		if (flag) {
			ExceptionMonitor.setFlowFlags(new String[3]);
		}
	}

	@Override
	public int hashCode() {
		return hashValue;
	}

	/**
	 * Keys with different counts are never equal, even when shared positions match: (5) and (5, 0)
	 * differ. Any exception is logged and the result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		try {
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof HashKey_Integers)) {
				return false;
			}
			HashKey_Integers key = (HashKey_Integers) obj;
			if (key.keyCount() != numKeys) {
				return false;
			}
			try {
				if (numKeys == 1) {
					try {
						if (firstKey != key.firstKey) {
							return false;
						} else {
							return true;
						}
					} catch (Exception e) {
						throw e;
					}
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (numKeys == 2) {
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
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (numKeys == 3) {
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
					try {
						if (thirdKey != key.thirdKey) {
							return false;
						}
					} catch (Exception e) {
						throw e;
					}
					return true;
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				if (numKeys == 4) {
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
					try {
						if (thirdKey != key.thirdKey) {
							return false;
						}
					} catch (Exception e) {
						throw e;
					}
					try {
						if (fourthKey != key.fourthKey) {
							return false;
						}
					} catch (Exception e) {
						throw e;
					}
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
