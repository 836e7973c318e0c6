/*
 * Checks ParameterTree, a keyed tree of typed values with nested subtrees. Saving to XML and
 * loading back must restore every type exactly and replace whatever the loading tree held. Other
 * checks cover key errors, defaults that are stored when read, clamping, and loading a missing
 * file.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.log.ExceptionLog;

class ParameterTreeTest {

	@Test
	void treeSavedAsXmlReadsBack(@TempDir Path dir) throws Exception {
		ParameterTree t = new ParameterTree();
		// The quote, comma, angle brackets and ampersand exercise XML escaping.
		t.setString("Name", "Line 7, \"east\" <A&B>");
		t.setInt("Count", -12);
		t.setLong("Big", 9_000_000_000L);
		// 0.1 + 0.2 is not exactly 0.3, so the double must be written at full precision to compare
		// equal after loading.
		t.setDouble("Scale", 0.1 + 0.2);
		t.setBoolean("On", true);
		t.setColor("Pen", new Color(10, 20, 30, 40));
		t.setStringList("Files", new ArrayList<>(List.of("a.sgy", "b.sgy")));
		// getTree builds a missing subtree on demand, here two levels deep.
		t.getTree("Grid").setInt("Nx", 5);
		t.getTree("Grid").getTree("Origin").setDouble("X", -1.5);

		String f = dir.resolve("tree.xml").toString();
		int errors = ExceptionLog.getInstance().getTotalCount();
		t.saveToFile(f);
		assertTrue(Files.readString(dir.resolve("tree.xml")).startsWith("<?xml"));
		ParameterTree back = new ParameterTree();
		back.setString("Stale", "x");
		// Loading drops the keys the tree held before and must report no error.
		back.loadFromFile(f);
		assertEquals(errors, ExceptionLog.getInstance().getTotalCount());

		assertFalse(back.hasKey("Stale"));
		assertEquals("Line 7, \"east\" <A&B>", back.getString("Name"));
		assertEquals(-12, back.getInt("Count"));
		assertEquals(9_000_000_000L, back.getLong("Big"));
		assertEquals(0.1 + 0.2, back.getDouble("Scale"));
		assertTrue(back.getBoolean("On"));
		assertEquals(new Color(10, 20, 30, 40), back.getColor("Pen"));
		assertEquals(List.of("a.sgy", "b.sgy"), back.getStringList("Files"));
		assertEquals(5, back.getTree("Grid").getInt("Nx"));
		assertEquals(-1.5, back.getTree("Grid").getTree("Origin").getDouble("X"));

		DataTable table = back.toTable();
		// toTable yields one row per top-level key.
		assertEquals(back.getKeys().size(), table.getRowCount());
		ParameterTree copy = t.copy();
		assertEquals(-1.5, copy.getTree("Grid").getTree("Origin").getDouble("X"));
	}

	@Test
	void keysDefaultsAndMissingFile(@TempDir Path dir) throws Exception {
		ParameterTree t = new ParameterTree();
		assertThrows(Exception.class, () -> t.hasKey(""));
		assertThrows(Exception.class, () -> t.getString("Absent"));
		assertThrows(Exception.class, () -> t.putString("K", null));
		assertEquals(7, t.getIntOrDefault("Level", 7));
		assertTrue(t.hasKey3("Level")); // the default is stored
		t.setString("Pct", "150");
		// The stored "150" is clamped down to the maximum of 100.
		assertEquals(100, t.getIntClamped("Pct", 5, 0, 100));
		assertEquals(2.0, t.getDoubleClamped("D", 9, 0, 2));
		// The default 9 is clamped to 2 and stored as the text "2.0".
		assertEquals("2.0", t.getString("D"));
		assertEquals("Not set", t.getStringOrDefault("Empty", ""));
		assertEquals(Color.RED, t.getColorOrDefault("C", Color.RED));
		// A missing file raises nothing, and Pct is gone afterwards.
		t.loadFromFile(dir.resolve("none.xml").toString());
		assertFalse(t.hasKey2("Pct"));
	}
}
