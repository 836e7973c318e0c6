/*
 * Exercises the typed Column classes and the byte stores they use. Each column is written and read
 * back both through a RandomAccessFile and through a DataBuffer, with a type tag in front so the
 * reader can build the right class. Other tests cover row rules, lookup by type name, DataBuffer
 * growth and byte order, and the pooled ByteBuffers, whose leftover byte order must not leak into
 * column files.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnTest {

	/**
	 * Three rows per column cover negatives, longs beyond int range (5e9 up to 1.5e10), the
	 * doubles -π, 0 and π, a false between two trues, and text.
	 */
	static Column[] scalarColumns() throws Exception {
		Column[] cols = { new Column_Int("I"), new Column_Long("L"), new Column_Double("D"), new Column_Float("F"),
				new Column_Bool("B"), new Column_Text("T") };
		for (int r = 0; r < 3; r++) {
			cols[0].setInt(r, -1 - r * 1000);
			cols[1].setLong(r, 5_000_000_000L * (r + 1));
			cols[2].setDouble(r, Math.PI * (r - 1));
			cols[3].setFloat(r, 0.1f * r - 7f);
			cols[4].setBoolean(r, r != 1);
			cols[5].setText(r, "row " + r);
		}
		return cols;
	}

	static void assertSameRows(Column a, Column b) throws Exception {
		assertEquals(a.getName(), b.getName());
		assertEquals(a.getClass(), b.getClass());
		// Floating-point columns compare as doubles and the rest through their text form, so every
		// type is checked without a per-type getter.
		for (int r = 0; r < 3; r++)
			if (DataType.floatingPointType(a.getDataType()))
				assertEquals(a.getDouble(r), b.getDouble(r), a.getName() + " row " + r);
			else
				assertEquals(a.getText(r), b.getText(r), a.getName() + " row " + r);
	}

	@Test
	void columnsPersistToFileAndBuffer(@TempDir Path dir) throws Exception {
		Column[] cols = scalarColumns();
		Column_IntArray ia = new Column_IntArray("IA", 3, 2);
		ia.setIntArray(1, new int[] { 7, -8 });
		Column_FloatArray fa = new Column_FloatArray("FA", 3, 2);
		fa.setFloatArray(2, new float[] { 1.5f, -2.5f });

		String f = dir.resolve("cols.bin").toString();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			for (Column c : cols) {
				// writeUTF puts the type name first, so createByName can rebuild the matching
				// column class on reading.
				raf.writeUTF(c.getTypeName());
				c.writeToFile(raf);
			}
			ia.writeToFile(raf);
			fa.writeToFile(raf);
		}
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			for (Column c : cols) {
				Column back = Column.createByName(raf.readUTF());
				back.readFromFile(raf);
				assertSameRows(c, back);
			}
			Column_IntArray ia2 = new Column_IntArray();
			ia2.readFromFile(raf);
			assertArrayEquals(new int[] { 7, -8 }, ia2.getIntArray(1));
			Column_FloatArray fa2 = new Column_FloatArray();
			fa2.readFromFile(raf);
			assertArrayEquals(new float[] { 1.5f, -2.5f }, fa2.getFloatArray(2));
			// The pointer has reached the end, so every byte written was consumed and no column
			// read too little or too much.
			assertEquals(raf.length(), raf.getFilePointer());
		}

		DataBuffer b = new DataBuffer();
		for (Column c : cols) {
			// The buffer form tags each column with its full class name, which createBySuffix
			// matches.
			b.writeString(c.getClass().getName());
			c.writeTo(b);
		}
		ia.writeTo(b);
		fa.writeTo(b);
		// flip turns the written bytes into the readable range, starting at the first byte.
		b.flip();
		for (Column c : cols) {
			Column back = Column.createBySuffix(b.readString());
			back.readFrom(b);
			assertSameRows(c, back);
		}
		Column_IntArray ib = new Column_IntArray();
		ib.readFrom(b);
		assertArrayEquals(new int[] { 7, -8 }, ib.getIntArray(1));
		assertEquals(DataType.IntArray, ib.getDataType());
		Column_FloatArray fb = new Column_FloatArray();
		fb.readFrom(b);
		assertArrayEquals(new float[] { 1.5f, -2.5f }, fb.getFloatArray(2));
		assertEquals(DataType.FloatArray, fb.getDataType());
	}

	@Test
	void columnRules() throws Exception {
		Column_Int c = new Column_Int("ID");
		for (int r = 0; r < 4; r++)
			c.setInt(r, 40 - 10 * r);
		// Setting a value marks its row. The copy keeps the values but not the marks.
		assertTrue(c.isFlagSet(2));
		Column copy = c.copy();
		assertFalse(copy.isFlagSet(2));
		assertEquals(20, copy.getInt(2));
		// Removing row 1 shifts later rows up, so the old row 2, holding 20, is now row 1.
		c.removeRow(1);
		assertEquals(20, c.getInt(1));
		Column_IntArray ia = new Column_IntArray("IA", 1); // 100 rows
		ia.removeRow(0);
		ia.setIntArray(98, new int[] { 5 });
		assertArrayEquals(new int[] { 0 }, ia.getIntArray(99)); // last two rows stay apart
		assertEquals(-999999, new Column_Long("L").getLong(5000)); // past the end grows
		assertEquals("", new Column_Text("T").getText(3));
		assertThrows(Exception.class, c::getHeaderIndex);
		c.setHeaderIndex(4);
		assertEquals(4, c.getHeaderIndex());

		for (String n : new String[] { "Column_Int", "Column_Long", "Column_Double", "Column_Float", "Column_Bool", "Column_Text" }) {
			// createByName ignores case, while createBySuffix needs the exact case. Unknown names
			// give null.
			assertEquals(n, Column.createByName(n.toUpperCase()).getTypeName());
			assertEquals(n, Column.createBySuffix("com.SoldeBex.Data." + n).getTypeName());
		}
		assertNull(Column.createByName("Column_Short"));
		assertNull(Column.createBySuffix("column_int"));
	}

	@Test
	void columnsLoadedWithoutValuesGrowOnWrite(@TempDir Path dir) throws Exception {
		String f = dir.resolve("empty.bin").toString();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// Hand-built header in the layout readFromFile accepts, ending with a zero value
			// count.
			raf.writeInt(92876464);
			raf.writeInt(1000);
			raf.writeUTF("E");
			raf.writeInt(0); // no stored values
		}
		for (String n : new String[] { "Column_Bool", "Column_Double", "Column_Int", "Column_Float" }) {
			Column c = Column.createByName(n);
			try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
				c.readFromFile(raf);
			}
			// Every column type, loaded with no values, must still store row 0 when written
			// through setInt.
			c.setInt(0, 1);
			assertEquals(1, c.getInt(0), n);
		}
	}

	@Test
	void dataBufferGrowsAndReadsBackWhatWasWritten() {
		// Starts at 4 bytes, so the writes below force several growths.
		DataBuffer b = new DataBuffer(4);
		b.setOrder(ByteOrder.LITTLE_ENDIAN);
		b.writeInt(1).writeLong(-2L).writeDouble(0.25).writeFloat(3.5f).writeBoolean(true).writeShort((short) -7);
		b.writeIntArray(new int[] { 1, 2, 3 }).writeIntArray(null);
		// A null array, and null entries inside nested arrays, survive the round trip as null.
		b.writeDoubleMatrixArray(new double[][] { { 1 }, null, { 2, 3 } });
		b.writeFloatCubeArray(new float[][][] { { { 4f, 5f } } });
		ArrayList<String> strings = new ArrayList<>(Arrays.asList("é", null, ""));
		b.writeString("Grüße").writeString(null).writeStrings(strings);
		assertEquals(ByteOrder.LITTLE_ENDIAN, b.getOrder());
		// In little-endian order the low byte of 1 comes first, and that order is kept when the
		// array grows.
		assertEquals(1, b.getArray()[0]); // little-endian survives growth
		b.flip();
		assertEquals(1, b.readInt());
		assertEquals(-2L, b.readLong());
		assertEquals(0.25, b.readDouble());
		assertEquals(3.5f, b.readFloat());
		assertTrue(b.readBoolean());
		assertEquals(-7, b.readShort());
		assertArrayEquals(new int[] { 1, 2, 3 }, b.readIntArray());
		assertNull(b.readIntArray());
		assertArrayEquals(new double[][] { { 1 }, null, { 2, 3 } }, b.readDoubleMatrixArray());
		assertEquals(5f, b.readFloatCubeArray()[0][0][1]);
		assertEquals("Grüße", b.readString());
		assertNull(b.readString());
		assertEquals(strings, b.readStrings());
		assertFalse(b.hasRemaining());
		// rewind returns to the start for a second read of the same bytes.
		b.rewind();
		assertEquals(1, b.readInt());
	}

	@Test
	void pooledBuffersAreLargeClearedAndBigEndian(@TempDir Path dir) throws Exception {
		// Slot 2 returns a buffer of at least ten million bytes even for a small request. Each
		// later get hands back that same buffer, reset to big-endian and position 0.
		ByteBuffer first = ByteBufferPool.getBuffer(2, 100);
		assertTrue(first.capacity() >= 10_000_000);
		first.order(ByteOrder.LITTLE_ENDIAN).position(50); // as a little-endian reader leaves it
		ByteBuffer again = ByteBufferPool.getBuffer(2, 100);
		assertSame(first, again);
		assertEquals(ByteOrder.BIG_ENDIAN, again.order());
		assertEquals(0, again.position());
		// A request above the current size still gets at least that much room.
		assertTrue(ByteBufferPool.getBuffer(2, 12_000_000).capacity() >= 12_000_000);

		// a column written after such a reader still stores ShotID 1 as 00 00 00 01
		ByteBufferPool.getBuffer(0, 10).order(ByteOrder.LITTLE_ENDIAN);
		Column_Int ids = new Column_Int("ShotID", 1);
		ids.setInt(0, 1);
		String f = dir.resolve("ids.bin").toString();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			ids.writeToFile(raf);
			// Skips 4 + 4 + 2 + 6 + 4 = 20 bytes to reach row 0's value: two four-byte fields, the
			// two-byte UTF length with the six name bytes, then one more four-byte field.
			raf.seek(4 + 4 + 2 + "ShotID".length() + 4);
			assertEquals(1, raf.readInt());
		}
		ByteBufferPool.getBuffer(0, 10).order(ByteOrder.LITTLE_ENDIAN);
		Column_Int back = new Column_Int();
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			back.readFromFile(raf);
		}
		assertEquals(1, back.getInt(0));
		// A negative slot is rejected with an exception.
		assertThrows(Exception.class, () -> ByteBufferPool.getBuffer(-1, 10));
	}
}
