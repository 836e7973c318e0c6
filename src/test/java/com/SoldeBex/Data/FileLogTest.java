/*
 * Checks the line logs and the temporary folder helper. FileLog appends to whatever the file
 * already holds and writes on save. MemoryLog must survive Java serialization with its entries
 * intact, and TempDirectory removes its whole tree on close.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLogTest {

	@Test
	void lineLogsAndTempDirectory(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("run.log");
		Files.write(f, List.of("earlier"));
		FileLog log = new FileLog(f.toString());
		log.addLine("plain");
		log.addTimestampedLine("stamped");
		log.addElapsedLine("step");
		log.save();
		List<String> lines = Files.readAllLines(f);
		// The earlier line stays, and the three new lines follow it.
		assertEquals(4, lines.size());
		assertEquals("earlier", lines.get(0));
		assertEquals("plain", lines.get(1));
		assertTrue(lines.get(2).endsWith("    stamped"));
		assertTrue(lines.get(3).matches("\\d+ seconds elapsed:    step"), lines.get(3));
		DefaultListModel<String> model = new DefaultListModel<>();
		model.addElement("old");
		// fillModel replaces the model's entries: "old" is gone and the file's four lines remain.
		new FileLog(f.toString()).fillModel(model);
		assertEquals(4, model.size());
		assertEquals("plain", model.get(1));

		MemoryLog mem = new MemoryLog();
		mem.addLine("one");
		// This call adds two entries, a line of three spaces followed by the elapsed line.
		mem.addBlankAndElapsedLine("two");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(mem);
		}
		MemoryLog back = (MemoryLog) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(3, back.getEntries().size());
		assertEquals("   ", back.getEntries().get(1));
		assertTrue(back.getEntries().get(2).matches("\\d+ seconds elapsed:    two"));

		TempDirectory tmp = new TempDirectory("soldebex-test");
		Path inner = Files.createDirectories(tmp.getDir().resolve("a/b"));
		Files.writeString(inner.resolve("x.txt"), "x");
		assertTrue(tmp.getDir().getFileName().toString().startsWith("soldebex-test"));
		// close removes the folder even though it holds nested folders and a file.
		tmp.close();
		assertFalse(Files.exists(tmp.getDir()));
		tmp.close(); // second close does nothing
	}
}
