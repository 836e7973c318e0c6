/*
 * Checks Messenger's static broadcasts. Each call passes an event name, its sender and its data to
 * listeners, and also updates static state that the getters read back. Trace counting and the
 * offset and flipped columns are checked too.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class MessengerTest {

	@Test
	void listenersReceiveSelectionKillPolarityAndGeometryEvents() throws Exception {
		// The shared settings make sure any home Messenger touches is the temporary one.
		AppSettingsTest.settings();
		ArrayList<String> got = new ArrayList<>();
		Object me = new Object();
		Messenger.Listener l = (event, sender, data) -> {
			// Filtering on the sender ignores events raised by other code.
			if (sender == me)
				got.add(event + ":" + data);
		};
		Messenger.getInstance().addListener(l);

		Messenger.selectShot(me, 7);
		Messenger.killReceiver(me, 3);
		Messenger.flipShotPolarity(me, 5);
		Messenger.broadcastReceiverGeometryChanged(me, 4);
		// The Bin3D event carries null data; its coordinates are read through getBinX and getBinY.
		Messenger.selectBin3D(me, 11, 12);
		Messenger.resetTraceTotal();
		// After resetTraceTotal the total is 0, so this flip is not broadcast; after addTrace the
		// next one is.
		Messenger.broadcastTracePolarityFlipped(me); // suppressed: no trace added
		Messenger.addTrace(1500L, true);
		Messenger.broadcastTracePolarityFlipped(me);

		assertEquals(java.util.List.of("ShotSelected:7", "ReceiverKilled:3", "ShotPolarityFlipped:5",
				"ReceiverGeometryChanged:4", "Bin3DSelected:null", "TracePolarityFlipped:null"), got);
		// Shot index 5 comes from flipShotPolarity, the last shot call, and receiver index 4 from
		// the geometry change.
		assertEquals(5, Messenger.getShotIndex());
		assertEquals(4, Messenger.getReceiverIndex());
		assertEquals(11, Messenger.getBinX());
		assertEquals(12, Messenger.getBinY());
		assertEquals(1, Messenger.getTraceTotal());
		assertEquals(1500L, Messenger.getOffsetColumn().getLong(0));
		assertTrue(Messenger.getFlippedColumn().getBoolean(0));
		assertNotNull(l);
	}
}
