/*
 * Round-trips arrays, matrices and cubes through PecosFileUtils, first as consecutive blocks in
 * one RandomAccessFile and then as separate files saved and loaded by path. The reads must follow
 * the write order, since each block is read from where the previous one ended. A second test
 * copies, lists, searches and deletes a small folder tree and extracts a resource through a
 * swapped context class loader.
 */
package com.SoldeBex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.ByteBufferPool;

class PecosFileUtilsTest {

	@Test
	void binaryArrayMatrixAndCubeFilesReadBack(@TempDir Path dir) throws Exception {
		String f = dir.resolve("mixed.bin").toString();
		double[][][] cube = { { { 1.5, -2 }, { 3, 4.25 } }, { { 5, 6 }, { -7.125, 8 } } };
		int[] ints = { 9, -8, 7, 6 };
		long[][] longs = { { 1L << 40, -1 }, { 2, 3 } };
		double[] doubles = { Math.PI, -0.1 };
		ByteBufferPool.getBuffer(0, 10).order(ByteOrder.LITTLE_ENDIAN); // as a little-endian reader leaves it
		// The pooled buffer is left little-endian before writing; the round trip below must still
		// match.
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			PecosFileUtils.writeDoubleCube(raf, cube);
			// Only the first 3 ints are written, so only 3 come back.
			PecosFileUtils.writeIntArray(raf, ints, 3);
			PecosFileUtils.writeLongMatrix(raf, longs);
			PecosFileUtils.writeDoubleArray(raf, doubles, 2);
		}
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			assertArrayEquals(cube, PecosFileUtils.readDoubleCube(raf));
			assertArrayEquals(new int[] { 9, -8, 7 }, PecosFileUtils.readIntArray(raf));
			assertArrayEquals(longs, PecosFileUtils.readLongMatrix(raf));
			assertArrayEquals(doubles, PecosFileUtils.readDoubleArray(raf));
			// Reading stops exactly at the end of the file, so each reader consumed exactly the
			// bytes its writer produced.
			assertEquals(raf.length(), raf.getFilePointer());
		}

		String fa = dir.resolve("a.bin").toString();
		PecosFileUtils.saveFloatArray(fa, new float[] { 1f, -0.5f });
		try (RandomAccessFile raf = new RandomAccessFile(fa, "r")) {
			// The first float sits 12 bytes in, after the data stored ahead of the values.
			raf.seek(12);
			assertEquals(1f, raf.readFloat()); // stored big-endian
		}
		assertArrayEquals(new float[] { 1f, -0.5f }, PecosFileUtils.loadFloatArray(fa));

		String fm = dir.resolve("m.bin").toString();
		float[][] m = { { 1, 2, 3 }, { 4, 5, 6 } };
		PecosFileUtils.saveFloatMatrix(fm, m);
		// 2 x 3 floats take 24 bytes, plus 16 bytes stored ahead of them.
		assertEquals(16 + 24, Files.size(dir.resolve("m.bin")));
		// The stored shape wins over the 9 x 9 passed in; a missing file instead gives a
		// zero-filled matrix of the passed 4 x 2.
		assertArrayEquals(m, PecosFileUtils.loadFloatMatrix(fm, 9, 9));
		assertArrayEquals(new float[4][2], PecosFileUtils.loadFloatMatrix(dir.resolve("none").toString(), 4, 2));

		String fb = dir.resolve("b.bin").toString();
		boolean[][] b = { { true, false }, { false, true }, { true, true } };
		PecosFileUtils.saveBooleanMatrix(fb, b);
		assertArrayEquals(b, PecosFileUtils.loadBooleanMatrix(fb, 1, 1));
	}

	@Test
	void fileSystemHelpers(@TempDir Path dir) throws Exception {
		String root = dir.toString();
		String sub = PecosFileUtils.ensureSubDirectory(root, "src/deep");
		assertTrue(Files.isDirectory(dir.resolve("src/deep")));
		// A second call on an existing folder returns the same path instead of failing.
		assertEquals(sub, PecosFileUtils.ensureSubDirectory(root, "src/deep"));
		// Creating a folder under the filesystem root is expected to throw.
		assertThrows(Exception.class, () -> PecosFileUtils.ensureSubDirectory("/", "x"));
		PecosFileUtils.writeLines(root + "/src/a.txt", new ArrayList<>(List.of("one", "two")));
		PecosFileUtils.writeLines(sub + "/b.csv", new ArrayList<>(List.of("x")));
		// A hidden file, to show that the copy includes dot files.
		Files.writeString(dir.resolve("src/.hidden"), "h");

		PecosFileUtils.copyDirectoryTree(root + "/src", root + "/dst");
		assertEquals(List.of("one", "two"), PecosFileUtils.readLines(root + "/dst/a.txt"));
		assertTrue(PecosFileUtils.isFile(root + "/dst/.hidden"));
		assertTrue(PecosFileUtils.isFile(root + "/dst/deep/b.csv"));
		// With false, only plain file names directly in dst are listed, not the deep folder or its
		// contents; they are sorted because the listing order is not asserted.
		ArrayList<String> names = PecosFileUtils.listFiles(root + "/dst", false);
		Collections.sort(names);
		assertEquals(List.of(".hidden", "a.txt"), names);
		assertEquals(List.of("deep"), PecosFileUtils.listSubdirectories(root + "/dst", false));
		assertEquals(dir.resolve("dst/deep/b.csv").toAbsolutePath().toString(), PecosFileUtils.findFileByName(dir.resolve("dst"), "b.csv"));
		assertEquals("b.csv", PecosFileUtils.getFileName(root + "/dst/deep/b.csv"));
		// The Java literal is a\\b\c, so a doubled backslash becomes one slash, just like a single
		// one.
		assertEquals("a/b/c", PecosFileUtils.normalizeSeparators("a\\\\b\\c"));

		PecosFileUtils.deleteDirectory(root + "/dst");
		assertFalse(Files.exists(dir.resolve("dst")));
		assertFalse(PecosFileUtils.isDirectory(root + "/dst"));
		// A missing file reads as an empty list rather than an exception.
		assertTrue(PecosFileUtils.readLines(root + "/none.txt").isEmpty());

		// a resource with three characters before its extension keeps them all as the prefix
		Files.createDirectories(dir.resolve("res/resources"));
		Files.writeString(dir.resolve("res/resources/abc.txt"), "terms");
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The resource is found through the context class loader, here one rooted at dir/res, so
		// abc.txt is picked up from resources/.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.resolve("res").toUri().toURL() }));
		try {
			File extracted = PecosFileUtils.extractResourceToTempFile("abc.txt");
			assertTrue(extracted.getName().startsWith("abc") && extracted.getName().endsWith(".txt"));
			assertEquals("terms", Files.readString(extracted.toPath()));
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}
}
