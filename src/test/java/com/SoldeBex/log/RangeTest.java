/*
 * Covers the grow-to-fit ranges and the listener list. DoubleRange and IntRange start empty and
 * grow as values are included. RangeList answers whether a value falls in any of its ranges.
 * ListenerList calls each listener once and sends a throwing listener's exception to ExceptionLog.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class RangeTest {

	@Test
	void rangesGrowAndAnswerContains() throws Exception {
		DoubleRange d = new DoubleRange();
		// An empty range contains nothing and has no minimum.
		assertFalse(d.contains(0));
		assertThrows(Exception.class, d::getMin);
		d.includeValues(new double[] { 4, -2.5, 9 });
		assertEquals(-2.5, d.getMin());
		assertEquals(9, d.getMax());
		// The center is (-2.5 + 9) / 2 = 3.25.
		assertEquals(3.25, d.getCenter());
		d.expandByPercent(10); // 5% of 11.5 on each side
		assertEquals(-3.075, d.getMin(), 1e-12);
		assertEquals(9.575, d.getMax(), 1e-12);
		DoubleRange other = new DoubleRange();
		// Only the first two floats are taken, so the union's maximum is 30, not 99.
		other.includeFloatValues(new float[] { 20f, 30f, 99f }, 2);
		d.union(other);
		assertEquals(30, d.getMax());
		// The maximum is inclusive.
		assertTrue(d.contains(30) && !d.contains(30.5));

		IntRange i = new IntRange();
		i.includeValues(new int[] { 5, -7, 3 });
		// The length is max minus min: 5 - (-7) = 12.
		assertEquals(12, i.getLength());
		assertTrue(i.contains(-7) && !i.contains(6));
		i.reset();
		assertThrows(Exception.class, i::getMax);

		RangeList list = new RangeList();
		// Bounds given in reverse order are stored as min 0, max 10.
		list.addRange(10, 0);
		list.addRange(20, 30);
		assertEquals(0, list.getRange(0).getMin());
		assertTrue(list.containsAny(25) && list.containsAny(10));
		// 15 falls in the gap between [0,10] and [20,30].
		assertFalse(list.containsAny(15));
	}

	@Test
	void listenerListNotifiesOnceAndReportsAThrowingListener() {
		ListenerList ll = new ListenerList();
		ArrayList<Object> got = new ArrayList<>();
		ListenerList.Listener a = (sender, data) -> got.add(data);
		ListenerList.Listener bad = (sender, data) -> {
			throw new IllegalStateException("listener broke");
		};
		ll.addListener(a);
		// Adding the same listener twice still gives a single notification.
		ll.addListener(a);
		ll.notifyAll(this, "one");
		assertEquals(java.util.List.of("one"), got);

		ll.addListener(bad); // newest is called first and ends the pass
		int total = ExceptionLog.getInstance().getTotalCount();
		ll.notifyAll(this, "two");
		// The exception is logged once, and a is not called on this pass.
		assertEquals(total + 1, ExceptionLog.getInstance().getTotalCount());
		assertEquals(java.util.List.of("one"), got);
	}
}
