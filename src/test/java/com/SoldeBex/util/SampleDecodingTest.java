/*
 * Checks FloatBytes sample decoding: the Mbf routines against a fixed byte table and through an
 * encode-decode round trip, and readFloats and readShorts on little-endian data at an offset. The
 * second test shows that slots past the end of the bytes are set to 0, not left as they were.
 */
package com.SoldeBex.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class SampleDecodingTest {

	@Test
	void ibmIeeeAndShortSamplesDecode() throws Exception {
		byte[] ibm = { 0x41, 0x10, 0, 0, (byte) 0xC1, 0x10, 0, 0, 0x42, 0x64, 0, 0 };
		assertEquals(1.0f, FloatBytes.decodeMbfFloat(ibm, 0));
		float[] out = new float[2];
		// Starts at byte 4 and fills out.length values, covering bytes 4 to 11.
		FloatBytes.decodeMbfFloats(ibm, 4, out);
		assertArrayEquals(new float[] { -1.0f, 100.0f }, out);

		float[] in = { 0.5f, -1234.25f, 0f, 3.0e-5f };
		byte[] packed = new byte[16];
		FloatBytes.encodeMbfFloats(packed, in, 4);
		float[] back = new float[4];
		FloatBytes.decodeMbfFloats(packed, back);
		// The tolerance is relative, so 0f must come back exact.
		for (int i = 0; i < 4; i++)
			assertEquals(in[i], back[i], Math.abs(in[i]) * 1e-6f);

		ByteBuffer le = ByteBuffer.allocate(8 + 12).order(ByteOrder.LITTLE_ENDIAN);
		le.position(8);
		le.putFloat(2.5f).putFloat(-3f).putShort((short) -2).putShort((short) 300);
		float[] f = new float[2];
		FloatBytes.readFloats(ByteOrder.LITTLE_ENDIAN, le.array(), 8, f);
		assertArrayEquals(new float[] { 2.5f, -3f }, f);
		float[] s = new float[2];
		FloatBytes.readShorts(ByteOrder.LITTLE_ENDIAN, le.array(), 16, s);
		assertArrayEquals(new float[] { -2f, 300f }, s);
	}

	@Test
	void readsAtAnOffsetZeroFillWhatTheBytesDoNotCover() throws Exception {
		byte[] bytes = { 0, 0, 0, 0, 0x41, 0x10, 0, 0 };
		float[] ibm = { 5f, 5f };
		// Only one 4-byte value fits after offset 4; the 5f preset in the second slot shows that
		// slot is cleared to 0.
		FloatBytes.decodeMbfFloats(bytes, 4, ibm);
		assertArrayEquals(new float[] { 1f, 0f }, ibm);
		float[] f = { 5f, 5f };
		FloatBytes.readFloats(ByteOrder.BIG_ENDIAN, bytes, 4, f);
		assertArrayEquals(new float[] { 9f, 0f }, f);
		float[] s = { 5f, 5f, 5f };
		// The 4 bytes give two shorts, 0x4110 and 0, and the third slot is zero-filled.
		FloatBytes.readShorts(ByteOrder.BIG_ENDIAN, bytes, 4, s);
		assertArrayEquals(new float[] { 0x4110, 0f, 0f }, s);
	}
}
