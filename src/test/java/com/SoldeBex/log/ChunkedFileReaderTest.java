/*
 * Reads a file of 120000 eight-byte records, each an int id and a float of half that id, followed
 * by three stray bytes. ChunkedFileReader reads it chunk by chunk into a buffer and is then
 * rewound.
 */
package com.SoldeBex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkedFileReaderTest {

	@Test
	void readsFixedRecordsInChunks(@TempDir Path tmp) throws Exception {
		Path f = tmp.resolve("records.bin");
		try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(f))) {
			for (int i = 0; i < 120000; i++) {
				out.writeInt(i);
				out.writeFloat(i * 0.5f);
			}
			// A trailing fragment shorter than a record is not counted, so the total stays 120000.
			out.write(new byte[] { 1, 2, 3 }); // partial record, never read
		}
		// A record size of 8 matches the int plus float written above.
		ChunkedFileReader r = new ChunkedFileReader(f.toString(), 8);
		try {
			long sum = 0;
			int records = 0;
			int chunks = 0;
			while (r.readChunk()) {
				chunks++;
				for (int k = 0; k < r.getChunkCount(); k++) {
					int id = r.getBuffer().getInt(8 * k);
					assertEquals(id * 0.5f, r.getBuffer().getFloat(8 * k + 4));
					sum += id;
				}
				records += r.getChunkCount();
			}
			// Three chunks with 20000 in the last mean two full chunks of 50000 each, matching the
			// id 49999 checked after rewind.
			assertEquals(3, chunks);
			assertEquals(20000, r.getChunkCount());
			assertEquals(120000, records);
			// The sum of ids 0 through 119999 is 119999 × 120000 / 2.
			assertEquals(119999L * 120000L / 2, sum);

			// After rewind the first chunk starts again at id 0.
			r.rewind();
			assertTrue(r.readChunk());
			assertEquals(0, r.getBuffer().getInt(0));
			assertEquals(49999, r.getBuffer().getInt(8 * 49999));
		} finally {
			r.close();
		}
	}
}
