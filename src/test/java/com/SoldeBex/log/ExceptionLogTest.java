/*
 * Checks how ExceptionLog keeps reports. Reports go into a table model newest first, and each
 * ExceptionRecord lists stack frames. saveToFile writes a dated text file under ExceptionFiles in
 * the home, and a new index is used for each save. A handler can take reports instead of the log,
 * and the row list keeps only the newest 200.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class ExceptionLogTest {

	@Test
	void reportShowsInTablesAndIsSavedInTheHome() throws Exception {
		// The shared settings set the home first, so saved files land in the temporary folder.
		String home = AppSettingsTest.settings().getHomeDirectory();
		ExceptionLog log = ExceptionLog.getInstance();
		int total = log.getTotalCount();
		ExceptionLog.report(new IllegalStateException("probe failure 4711"));

		assertEquals(total + 1, log.getTotalCount());
		// Row 0 is the newest report.
		assertEquals("probe failure 4711", log.getValueAt(0, 0));
		ExceptionRecord rec = log.getException(0);
		assertTrue(rec.getRowCount() > 0);
		assertEquals(4, rec.getColumnCount());
		// Frame row 0 gives the class in column 0 and the method in column 3, out of four columns.
		assertEquals(ExceptionLogTest.class.getName(), rec.getValueAt(0, 0));
		assertEquals("reportShowsInTablesAndIsSavedInTheHome", rec.getValueAt(0, 3));

		String msg = log.saveToFile();
		Calendar c = Calendar.getInstance();
		// The name prefix is year_month_day_Version; the month needs +1 because Calendar months
		// start at 0.
		String prefix = String.format("%d_%d_%d_Version", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		File dir = new File(home, "ExceptionFiles");
		// saveToFile returns "Saved in file: " followed by the path.
		File saved = new File(msg.substring("Saved in file: ".length()));
		assertEquals(dir.getCanonicalPath(), saved.getParentFile().getCanonicalPath());
		assertTrue(saved.getName().startsWith(prefix) && saved.getName().endsWith(".txt"), saved.getName());
		String text = Files.readString(saved.toPath());
		assertTrue(text.startsWith("Flatirons\u2122 26.11.02"));
		assertTrue(text.contains("Exception    probe failure 4711"));
		// a second save takes the next free index
		String second = log.saveToFile();
		assertNotEquals(msg, second);
		assertTrue(new File(second.substring("Saved in file: ".length())).isFile());
	}

	@Test
	void handlerTakesReportsAndListIsCappedAt200() {
		ExceptionLog log = ExceptionLog.getInstance();
		ArrayList<Exception> seen = new ArrayList<>();
		int total = log.getTotalCount();
		// While a handler is set, a report goes to it and leaves the total count unchanged.
		log.setHandler(seen::add);
		try {
			ExceptionLog.report(new Exception("to handler"));
		} finally {
			log.setHandler(null);
		}
		assertEquals(1, seen.size());
		assertEquals(total, log.getTotalCount());

		// Console printing is off so that 205 stack traces are not written.
		log.printToConsole = false;
		try {
			for (int i = 0; i < 205; i++)
				ExceptionLog.report(new Exception("n" + i));
		} finally {
			log.printToConsole = true;
		}
		// Of 205 reports only the newest 200 remain: row 0 is n204, row 199 is n5, n0 to n4 are
		// dropped, and the total still counts all 205.
		assertEquals(200, log.getRowCount());
		assertEquals(total + 205, log.getTotalCount());
		assertEquals("n204", log.getValueAt(0, 0));
		assertEquals("n5", log.getValueAt(199, 0));
	}
}
