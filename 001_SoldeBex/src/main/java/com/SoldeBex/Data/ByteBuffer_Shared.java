/*
 * Hands out reusable ByteBuffers, picked by integer id, from one lazily created shared instance.
 * buffer() passes the request to getBuffer(), which grows the list until the id exists, replaces a
 * buffer that is too small, then clears and returns it. Each call with the same id returns the
 * same buffer object.
 */
package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.util.ArrayList;

//singleton holding a list of reusable ByteBuffers
public class ByteBuffer_Shared {
	/**
	 * The list index is the buffer id; entries are replaced but never removed.
	 */
	protected ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
	protected static ByteBuffer_Shared instance = null;
	private static final String ERROR_MESSAGE;

	//decodes the stored message text
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 127;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 31;
					break;
				case 4:
					key = 8;
					break;
				case 5:
					key = 3;
					break;
				default:
					key = 28;
					break;
			}
			chars[i] = (char) (chars[i] ^ (94 ^ key));
		}
		ERROR_MESSAGE = new String(chars).intern();
	}

	protected ByteBuffer_Shared(){
		
	}
	
	public static ByteBuffer_Shared singleton() throws Exception{try{
		if (ByteBuffer_Shared.instance == null)
			ByteBuffer_Shared.instance = new ByteBuffer_Shared();
		return ByteBuffer_Shared.instance;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}};
	public static ByteBuffer buffer(int bufferid, int bytesNeeded) throws Exception { try{
		return singleton().getBuffer(bufferid, bytesNeeded);
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}};
	protected ByteBuffer getBuffer(int bufferid, int bytesNeeded) throws Exception {try{
		if (bufferid < 0)
			throw new Exception(ERROR_MESSAGE);
		// Requests are raised to at least 10,000,000 bytes, so asking for 500 still yields a
		// 10,000,000-byte buffer.
		bytesNeeded = Math.max(bytesNeeded, 10000000);
		while (bufferid >= this.buffers.size()) {
			this.buffers.add(ByteBuffer.allocate(bytesNeeded));
		}
		
		ByteBuffer buff = this.buffers.get(bufferid);
		if (buff.capacity() < bytesNeeded){
			// The replacement adds 1,000,000 bytes of headroom, e.g. a 12,000,000-byte request
			// gets 13,000,000.
			buff = ByteBuffer.allocate(bytesNeeded + 1000000);
			this.buffers.set(bufferid, buff);
			buff = null;
			System.gc();
		}
		
		// The buffer is read from the list again because the local was set to null after
		// replacement.
		buff = this.buffers.get(bufferid);
		// clear() resets position and limit but keeps old bytes.
		buff.clear();
		return buff;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}};
	
}
