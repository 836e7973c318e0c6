/*
 * Reads a file of fixed-size records one block at a time. The constructor opens the file
 * read-only, works out how many whole records it holds and allocates one reusable buffer large
 * enough for a full chunk. Each readChunk call fills the front of that buffer with the next block
 * of records and moves the record position forward; getChunkCount tells how many records in the
 * buffer are valid after the call. rewind goes back to the first record, and close releases the
 * file. Failures are passed to ExceptionLog and then rethrown.
 */
package com.SoldeBex.log;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * ChunkedFileReader.java
 * 
 * Reads a binary file of fixed-size records in memory chunks for buffered input.
 */
public class ChunkedFileReader {
    protected String path = "";
    protected long fileLength;
    protected int recordSize = 1;
    protected int recordCount;
    protected int chunkRecords = 50000;
    protected int chunkBytes;
    
    protected ByteBuffer buffer;
    protected RandomAccessFile file;
    
    public int position = 0;
    public int chunkCount = 0;
    
    public ChunkedFileReader(String rFilePath, int rRecordSize) throws Exception {
        try {
            path = rFilePath;
            file = new RandomAccessFile(rFilePath, "r");
            fileLength = file.length();
            recordSize = rRecordSize;
            // Trailing bytes that do not make a whole record are left out: a 1050-byte file with
            // 100-byte records gives 10 records.
            recordCount = (int) (fileLength / recordSize);
            // With the default 50000 records per chunk and 100-byte records, the buffer holds
            // 5,000,000 bytes and is reused for every chunk.
            chunkBytes = recordSize * chunkRecords;
            buffer = ByteBuffer.allocate(chunkBytes);

            rewind();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }        
    }
    
    public ByteBuffer getBuffer() {
        return buffer;
    }
    
    public int getChunkCount() {
        return chunkCount;
    }
        
    /**
     * Read a chunk of records.
     * 
     * @return True until end of file.
     * @throws Exception 
     */
    public boolean readChunk() throws Exception {
        try {
            if (position >= recordCount) {
                return false;
            }
            
            int countLeft = recordCount - position;
            // The last chunk is cut to what remains: with 120000 records, successive calls read
            // 50000, 50000 and 20000 records, and the next call returns false.
            chunkCount = chunkRecords;
            chunkCount = Math.min(chunkCount, countLeft);

            int readBytes = (chunkCount * recordSize);
            // Bytes go straight into the backing array from index 0, and the ByteBuffer's own
            // position and limit stay as they are, so callers read chunkCount * recordSize bytes
            // from the start of the array.
            file.read(buffer.array(), 0, readBytes);
            
            position += chunkCount;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        } 
        
        return true;
    }
    
    /** Move the file pointer to the beginning of the file. */
    public void rewind() throws Exception {
        try {
            // The record position is reset together with the file pointer so that readChunk's
            // remaining count matches where the file will next be read.
            file.seek(0);
            position = 0;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        } 
    }
    
    public void close() throws Exception {
        try {
            file.close();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        } 
    }
}
