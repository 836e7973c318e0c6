/*
 * Hands out reusable heap ByteBuffers by slot index from one lazily created shared pool. getBuffer
 * goes through getInstance to getOrCreateBuffer, which grows the list with new buffers up to the
 * requested slot, swaps in a larger buffer when a slot is too small, and resets the buffer before
 * returning it. Callers asking for the same index get the same buffer object, so a slot's contents
 * last only until its next request.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ByteBufferPool {

    protected ArrayList<ByteBuffer> buffers = new ArrayList<>();

    protected static ByteBufferPool instance = null;
    protected ByteBufferPool() {

    }

    public static ByteBufferPool getInstance() throws Exception {
        try {
            if (instance == null) {
                instance = new ByteBufferPool();
            }
            return instance;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    public static ByteBuffer getBuffer(int bufferIndex, int minSize) throws Exception {
        try {
            return getInstance().getOrCreateBuffer(bufferIndex, minSize);
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    protected ByteBuffer getOrCreateBuffer(int bufferIndex, int minSize) throws Exception {
        try {
            // A negative index is rejected before anything is allocated.
            if (bufferIndex < 0) {
                throw new Exception("(bufferIndex < 0)");
            }

            // Every buffer is at least 10000000 bytes whatever minSize asks: minSize 500 gives
            // 10000000, while minSize 12000000 gives 12000000.
            final int minSizeBytes = Math.max(minSize, 10000000);

            // Fills every slot up to and including bufferIndex, so asking for index 3 from an
            // empty pool allocates four buffers of minSizeBytes each.
            while (bufferIndex >= buffers.size()) {
                final ByteBuffer buffer = ByteBuffer.allocate(minSizeBytes);
                buffers.add(buffer);
            }

            // replace a buffer if it's too small
            if (buffers.get(bufferIndex).capacity() < minSizeBytes) {
                // The replacement gets 1000000 bytes of headroom beyond the request, so a slightly
                // larger later request for this slot reuses it instead of allocating again.
                ByteBuffer buffer = ByteBuffer.allocate(minSizeBytes + 1000000);
                buffers.set(bufferIndex, buffer);

                buffer = null;
                System.gc();
            }

            final ByteBuffer buffer = buffers.get(bufferIndex);
            // clear resets position and limit, but the bytes from earlier use stay in place. Every
            // buffer handed out starts big-endian.
            buffer.clear().order(ByteOrder.BIG_ENDIAN); // clean up
            return buffer;

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

}
