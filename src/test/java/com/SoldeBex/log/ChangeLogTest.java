/*
 * Checks the log package's singletons. It checks ChangeLog text and its list model, switches
 * ModeManager to velocity mode and restores the previous mode, and reads MemoryMonitor figures
 * along with the report it prints.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;

class ChangeLogTest {

	@Test
	void versionModeAndMemoryReport() {
		ChangeLog log = ChangeLog.getInstance();
		assertEquals("11/02/26", log.getTitle());
		assertEquals("26.11.02", log.getDescription());
		DefaultListModel<String> model = log.toListModel();
		// The first row combines description and title.
		assertEquals("Version: 26.11.02   Date: 11/02/26", model.get(0));
		// Each release yields its notes plus two rows, so releases with 3 and 1 notes give 8 rows.
		int rows = 0;
		for (ChangeLog.Release r : log.releases)
			rows += r.notes.size() + 2;
		assertEquals(rows, model.size());

		ModeManager mm = ModeManager.getInstance();
		ModeManager.Mode old = mm.getMode();
		try {
			mm.setMode(ModeManager.Mode.Velocity);
			assertTrue(ModeManager.isVelocityMode());
			assertFalse(ModeManager.isRefractionMode());
			assertFalse(ModeManager.isResidualMode());
		} finally {
			// Restoring the mode keeps other tests from seeing velocity mode.
			mm.setMode(old);
		}

		MemoryMonitor mon = MemoryMonitor.getInstance();
		assertTrue(mon.getHeapUsed() > 0);
		assertTrue(mon.getJvmUsedMemory() > 0);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally, even if the report throws.
		System.setOut(new PrintStream(buf, true));
		try {
			mon.printRuntimeReport("probe");
		} finally {
			System.setOut(out);
		}
		// Maximum memory is printed in whole MB by integer division, so 2147483648 bytes gives
		// 2048.
		long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		assertTrue(buf.toString().contains("probe, Max Memory: " + maxMb + " MB"), buf.toString());
	}
}
