/*
 * Exercises the in-memory Table through column and row setup, ID lookups, nearest-point searches,
 * copying columns to trace headers and back, and round trips through binary, XML, DataBuffer, CSV
 * and fixed-width files. sample() builds a two-row table with one column per type in TYPES.
 * assertSameTable compares two tables by name, shape, column names and types, then every cell
 * through the getter matching the column type. Several tests record the ExceptionLog total first
 * and require it unchanged at the end, so a failure that is only logged still fails the test.
 * assertClosed runs after file I/O to show no descriptor was left open.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.index.IntMap;
import com.SoldeBex.log.ExceptionLog;

class TableTest {

	/**
	 * Entry c is the type of sample() column c; FloatIBM is not listed, and rowAndColumnChecks
	 * expects addColumn to reject it.
	 */
	static final DataType[] TYPES = { DataType.Int, DataType.Long, DataType.Double, DataType.Float, DataType.Bool, DataType.Text };

	/** Table "Shot": ShotID Int, Stamp Long, Easting Double, Gain Float, Killed Bool, Label Text. */
	static Table sample() throws Exception {
		Table t = new Table();
		t.setName("Shot");
		String[] names = { "ShotID", "Stamp", "Easting", "Gain", "Killed", "Label" };
		for (int c = 0; c < names.length; c++)
			assertEquals(c, t.addColumn(names[c], TYPES[c]));
		// Values include a negative int, a long above the int range, a double with nine
		// significant digits, and an empty and a spaced string, so a round trip that narrows,
		// rounds or trims would change a cell.
		Object[][] rows = { { -3, 9_000_000_000L, 123456.789, 1.1f, true, "a b" },
				{ 7, -1L, 0.0123, -2.25f, false, "" } };
		for (Object[] r : rows) {
			int row = t.addRow();
			t.setInt(row, 0, (Integer) r[0]);
			t.setLong(row, 1, (Long) r[1]);
			t.setDouble(row, 2, (Double) r[2]);
			t.setFloat(row, 3, (Float) r[3]);
			t.setBool(row, 4, (Boolean) r[4]);
			t.setText(row, 5, (String) r[5]);
		}
		return t;
	}

	/**
	 * Loops column first, then row; the message names the column and row of the first mismatch.
	 */
	static void assertSameTable(DataTable a, DataTable b) throws Exception {
		assertEquals(a.getName(), b.getName());
		assertEquals(a.getRowCount(), b.getRowCount());
		assertEquals(a.getColumnCount(), b.getColumnCount());
		for (int c = 0; c < a.getColumnCount(); c++) {
			assertEquals(a.getColumnName(c), b.getColumnName(c));
			assertEquals(a.getColumnType(c), b.getColumnType(c));
			for (int r = 0; r < a.getRowCount(); r++) {
				String where = a.getColumnName(c) + " row " + r;
				// The default branch reads Text, and any other type, through getText.
				switch (a.getColumnType(c)) {
				case Int: assertEquals(a.getInt(r, c), b.getInt(r, c), where); break;
				case Long: assertEquals(a.getLong(r, c), b.getLong(r, c), where); break;
				case Double: assertEquals(a.getDouble(r, c), b.getDouble(r, c), where); break;
				case Float: assertEquals(a.getFloat(r, c), b.getFloat(r, c), where); break;
				case Bool: assertEquals(a.getBool(r, c), b.getBool(r, c), where); break;
				default: assertEquals(a.getText(r, c), b.getText(r, c), where);
				}
			}
		}
	}

	/** Fails if the process still holds an open descriptor on the file. */
	static void assertClosed(Path file) throws Exception {
		// On systems without this directory the check is skipped and the method returns without
		// asserting.
		Path fds = Paths.get("/proc/self/fd");
		if (!Files.isDirectory(fds))
			return;
		// The descriptor links hold resolved absolute paths, so the target is resolved the same
		// way before comparing.
		String target = file.toRealPath().toString();
		try (Stream<Path> s = Files.list(fds)) {
			// Casting the method reference to Iterable lets for-each walk the stream of descriptor
			// entries.
			for (Path fd : (Iterable<Path>) s::iterator) {
				// A descriptor can close between listing and reading its link, such as the one the
				// listing itself used; that IOException is ignored.
				try {
					assertNotEquals(target, Files.readSymbolicLink(fd).toString(), "file left open");
				} catch (java.io.IOException gone) {
				}
			}
		}
	}

	@Test
	void inMemoryTableLookupsAndNearestPoints() throws Exception {
		Table t = new Table();
		t.setName("Shot");
		int id = t.addColumn("ShotID", DataType.Int);
		int e = t.addColumn("Easting", DataType.Double);
		int n = t.addColumn("Northing", DataType.Double);
		int line = t.addColumn("LineNumber", DataType.Int);
		double[][] xy = { { 100, 200 }, { 300, 200 }, { 100, 500 } };
		for (int i = 0; i < 3; i++) {
			int row = t.addRow();
			t.setInt(row, id, 10 * (i + 1));
			t.setDouble(row, e, xy[i][0]);
			t.setDouble(row, n, xy[i][1]);
			t.setInt(row, line, 5 + i);
		}
		// Column lookup ignores case: "northing" finds Northing.
		assertEquals(n, t.getColumnIndex("northing"));
		// Adding a name that already exists in another case returns the existing index and does
		// not add a column of the new type.
		assertEquals(e, t.addColumn("EASTING", DataType.Int)); // existing name returns its index

		// The snapshot maps ShotID to row, so ID 20 gives row 1.
		IntMap snap = t.getSnapshot();
		assertEquals(1, snap.get(20));
		// The subset maps ShotID to LineNumber: ID 30 is row 2, whose line is 5 + 2 = 7.
		assertEquals(7, t.getSubset("ShotID", "LineNumber").get(30));

		// (290, 210) is closest to (300, 200), so findNearest stores row 1 and its ID 20 in the
		// public fields.
		assertTrue(t.findNearest(290, 210));
		assertEquals(1, t.nearestIndex);
		assertEquals(20, t.nearestId);
		// (110, 480) is closest to (100, 500): row 2, ID 30.
		assertTrue(t.findNearestRow(110, 480));
		assertEquals(2, t.nearestRowIndex);
		assertEquals(30, t.nearestRowId);
		assertEquals(10, t.findRowAt(100.4, 200.4)); // the ID of the row in that 2-unit cell
		assertEquals(-9999, t.findRowAt(5000, 5000));

		TopValueKeeper near = t.interpolateAt(0, 2, 250);
		assertEquals(1, near.m_entries.size());
		assertEquals(1L, near.m_entries.get(0).getKey());
		assertEquals(200.0, near.m_entries.get(0).getValue());

		Table more = sample();
		// Rows are matched by column name; Stamp and Label exist only in sample(), yet they can be
		// looked up afterwards, so appendRows adds them. The return value is the index of the
		// first appended row.
		int first = t.appendRows(more);
		assertEquals(3, first);
		assertEquals(5, t.getRowCount());
		assertEquals(-3, t.getInt(3, id));
		assertEquals(123456.789, t.getDouble(3, e));
		assertEquals("a b", t.getText(3, t.getColumnIndex("Label")));
		assertEquals(9_000_000_000L, t.getLong(3, t.getColumnIndex("Stamp")));
		// Row 4 is sample's second row, ShotID 7, moved to (-3, -3).
		t.setDouble(4, e, -3);
		t.setDouble(4, n, -3);
		// The index is rebuilt after the coordinate change so findRowAt sees the new position.
		t.buildIndex();
		assertEquals(7, t.findRowAt(-2.4, -2.4)); // same cell as (-3, -3) below zero
	}

	@Test
	void tableColumnsGoToTraceHeadersAndBack() throws Exception {
		Table t = new Table();
		t.setName("Shot");
		t.addColumn("ShotID", DataType.Int);
		t.addColumn("Easting", DataType.Double);
		t.addColumn("Killed", DataType.Bool);
		for (int i = 0; i < 3; i++) {
			t.addRow();
			t.setInt(i, 0, -5 + i);
			t.setDouble(i, 1, 1000.25 * i);
			t.setBool(i, 2, i == 1);
		}
		// copyColumnsTo makes one trace per row, with header entries grouped under the table name;
		// row 2 Easting is 1000.25 * 2 = 2000.5.
		TraceEnsemble ens = new TraceEnsemble();
		t.copyColumnsTo(ens);
		assertEquals(3, ens.getUsedTraceCount());
		int eastIndex = ens.getHeaders().indexOf("Shot", "Easting");
		assertEquals(2000.5, ens.getTrace(2).getHeader().getDouble(eastIndex));

		// A table with the same name and columns is filled back from the traces and must match
		// cell for cell, Bool included.
		Table back = new Table();
		back.setName("Shot");
		back.addColumn("ShotID", DataType.Int);
		back.addColumn("Easting", DataType.Double);
		back.addColumn("Killed", DataType.Bool);
		back.copyDataFrom(ens);
		assertSameTable(t, back);

		// A column with no matching header does not stop the others: Easting, here column 1, still
		// gets its values.
		Table partial = new Table();
		partial.setName("Shot");
		partial.addColumn("Missing", DataType.Int); // not in the trace headers
		partial.addColumn("Easting", DataType.Double);
		partial.copyDataFrom(ens);
		assertEquals(2000.5, partial.getDouble(2, 1));
	}

	@Test
	void binaryFileRoundTripAndFindAndLoad(@TempDir Path dir) throws Exception {
		Table t = sample();
		Path bin = dir.resolve("Shot" + DataTable.FILE_EXTENSION);
		int errors = ExceptionLog.getInstance().getTotalCount();
		// assertClosed after both the write and the read shows each releases the file.
		t.saveToFile(bin.toString());
		assertClosed(bin);
		DataTable back = Table.readBinary(bin.toString());
		assertClosed(bin);
		assertSameTable(t, back);

		// findAndLoad locates the table by name in the directory.
		DataTable found = Table.findAndLoad(dir.toString(), "Shot"); // binary, then writes Shot.xml
		assertSameTable(t, found);
		assertTrue(Files.isRegularFile(dir.resolve("Shot.xml")));
		DataTable fromXml = Table.findAndLoad(dir.toString(), "Shot"); // now the XML path
		assertSameTable(t, fromXml);
		// A name with no file in the directory gives null, and the error count check below shows
		// that case logs nothing either.
		assertNull(Table.findAndLoad(dir.toString(), "Receiver"));
		assertEquals(errors, ExceptionLog.getInstance().getTotalCount());
	}

	@Test
	void xmlKeepsDoublesExactAlsoWithDecimalComma(@TempDir Path dir) throws Exception {
		Table t = sample();
		Locale old = Locale.getDefault();
		// The German locale formats decimals with a comma, so the XML writer and reader must agree
		// on the format for doubles to come back exact.
		Locale.setDefault(Locale.GERMANY);
		try {
			t.writeXmlInDir(dir.toString());
			Table back = new Table();
			back.readXml(dir.resolve("Shot.xml").toString());
			assertSameTable(t, back);
		} finally {
			// Restoring the default in finally keeps the changed locale from leaking into other
			// tests.
			Locale.setDefault(old);
		}
	}

	@Test
	void dataBufferPairRoundTrip() throws Exception {
		Table t = sample();
		DataBuffer b = new DataBuffer();
		t.writeTo(b);
		// flip is called between writing and reading the same buffer.
		b.flip();
		Table back = new Table();
		back.readFrom(b);
		assertSameTable(t, back);
		// No bytes left over shows readFrom consumed exactly what writeTo wrote.
		assertFalse(b.hasRemaining());
	}

	@Test
	void csvImportOfHandWrittenAndExportedFiles(@TempDir Path dir) throws Exception {
		Path in = dir.resolve("in.csv");
		// Hand-written CSV with spaces after the commas; column types are inferred from the
		// values: LineNumber Int, Killed Bool, Easting read as double.
		Files.write(in, List.of("ShotID, LineNumber, Killed, Easting", "1, -3, true, 100.5", "2, 4, false, -7.25"));
		DataTable t = Table.readCsv(in.toString());
		assertClosed(in);
		int line = t.getColumnIndex("LineNumber");
		assertEquals(DataType.Int, t.getColumnType(line));
		assertEquals(DataType.Bool, t.getColumnType(t.getColumnIndex("Killed")));
		assertEquals(-3, t.getInt(0, line));
		assertTrue(t.getBool(0, t.getColumnIndex("Killed")));
		assertEquals(-7.25, t.getDouble(1, t.getColumnIndex("Easting")));

		Path out = dir.resolve("out.csv");
		t.writeCsv(out.toString());
		// The name is cleared so the name comparison in assertSameTable matches the table read
		// back from out.csv.
		t.setName("");
		assertSameTable(t, Table.readCsv(out.toString()));

		// The filtered export leaves out this DTA_Delay column: the header holds only the four
		// original columns, without spaces.
		t.addColumn("DTA_Delay", DataType.Double);
		Path filtered = dir.resolve("filtered.csv");
		t.writeFilteredCsv(filtered.toString());
		assertEquals("ShotID,LineNumber,Killed,Easting", Files.readAllLines(filtered).get(0));
		DataTable f = Table.readCsv(filtered.toString());
		assertEquals(4, f.getColumnCount());
		assertEquals(-3, f.getInt(0, 1));

		// Only Easting -7.25 falls in [-10, 0], so one row is written, ShotID 2.
		Path range = dir.resolve("range.csv");
		t.writeRowsInRange(range.toString(), "Easting", -10, 0);
		DataTable r = Table.readCsv(range.toString());
		assertEquals(1, r.getRowCount());
		assertEquals(2, r.getInt(0, r.getColumnIndex("ShotID")));

		Path fixed = dir.resolve("fixed.txt");
		t.writeFixedWidth(fixed.toString());
		List<String> lines = Files.readAllLines(fixed);
		assertEquals("ShotID", lines.get(0).substring(0, 13).trim());
		assertEquals("LineNumber", lines.get(0).substring(13, 26).trim());
		assertEquals("-3", lines.get(1).substring(13, 26).trim());
	}

	@Test
	void rowAndColumnChecks() throws Exception {
		Table t = sample();
		ExceptionLog log = ExceptionLog.getInstance();
		int errors = log.getTotalCount();
		// Row 2 is past the two rows of sample().
		assertThrows(Exception.class, () -> t.getInt(2, 0));
		assertThrows(Exception.class, () -> t.getColumnIndex("Nope"));
		assertThrows(Exception.class, () -> t.addColumn("X", DataType.FloatIBM));
		assertThrows(Exception.class, () -> t.setRowCount(9));
		// ShotID -3 is now in both rows, so building the ID-to-row snapshot fails.
		t.setInt(1, 0, -3);
		assertThrows(Exception.class, t::getSnapshot); // IDs must be unique
		assertTrue(log.getTotalCount() > errors);

		// Removing row 0 shifts the second row down in every column together, as the Long and
		// Double checks show.
		t.removeRow(0);
		assertEquals(1, t.getRowCount());
		assertEquals(-3, t.getInt(0, 0));
		assertEquals(-1L, t.getLong(0, 1));
		assertEquals(0.0123, t.getDouble(0, 2));
	}
}
