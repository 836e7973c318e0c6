/*
 * Exercises the index package's maps and key classes. IntMap and LongMap replace on duplicate keys
 * and throw on a missing one. TupleMap keys by one to four ints, returns null when a key is
 * missing and treats a null value as removal. The key classes compare by arity, type and order as
 * well as by value.
 */
package com.SoldeBex.index;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class IntMapTest {

	@Test
	void intLongAndTupleKeyedMaps() throws Exception {
		IntMap im = new IntMap();
		im.put(-5, 50);
		im.put(7, 70);
		// The second put replaces the first, so the size stays 2.
		im.put(7, 71); // replaces
		assertEquals(2, im.size());
		assertEquals(71, im.get(7));
		assertEquals(50, im.get(-5));
		im.remove(-5);
		assertFalse(im.contains(-5));
		assertThrows(Exception.class, () -> im.get(-5));

		LongMap lm = new LongMap();
		lm.put(1L << 40, -9L);
		lm.put(1L, 2L);
		assertEquals(-9L, lm.get(1L << 40));
		assertFalse(lm.contains(0));
		// LongMap get on an absent key throws, while TupleMap returns null.
		assertThrows(Exception.class, () -> lm.get(0));

		TupleMap<String> tm = new TupleMap<>();
		tm.put("a", 1);
		tm.put("ab", 1, 2);
		tm.put("ba", 2, 1); // same hash as (1,2), different key
		tm.put("abc", 1, 2, 3);
		tm.put("abcd", 1, 2, 3, 4);
		assertEquals(5, tm.size());
		assertEquals("a", tm.get(1));
		assertEquals("ab", tm.get(1, 2));
		assertEquals("ba", tm.get(2, 1));
		assertEquals("abc", tm.get(1, 2, 3));
		assertEquals("abcd", tm.get(1, 2, 3, 4));
		assertNull(tm.get(3));
		assertNull(tm.get(1, 2, 4));
		// Putting null removes the (1,2) entry rather than storing null.
		tm.put(null, 1, 2); // null removes
		assertFalse(tm.contains(1, 2));
		tm.remove(1, 2, 3);
		assertEquals(new HashSet<>(List.of("a", "ba", "abcd")), new HashSet<>(tm.toList()));

		// Keys of different arity are unequal even when the extra value is 0.
		assertNotEquals(new IntTupleKey(1, 2), new IntTupleKey(1, 2, 0));
		assertEquals(new IntTupleKey(4, 5, 6, 7), new IntTupleKey(4, 5, 6, 7));

		HashMap<IntPairKey, String> pairs = new HashMap<>();
		pairs.put(new IntPairKey(3, 4), "34");
		pairs.put(new IntPairKey(4, 3), "43");
		// A reused probe, reset with Set, finds (4,3) and not (3,4), so pair order matters for
		// equality and hashing.
		IntPairKey probe = new IntPairKey(0, 0);
		probe.Set(4, 3);
		assertEquals("43", pairs.get(probe));
		assertEquals(4, probe.key1());
		assertEquals(3, probe.key2());
		assertEquals(new IntKey(9), new IntKey(9));
		// An IntKey and a LongKey of the same value are not equal.
		assertNotEquals(new IntKey(9), new LongKey(9));
	}
}
