/*
 * Reads a binary file of fixed-size records in blocks of up to 50000 records into one reused byte
 * buffer. Construction opens the file and sizes the buffer. Each hasMoreData call fills the buffer
 * with the next block and sets rowsInChunk, which callers read through buffer() and
 * numberOfRowsInChunk(). reset rewinds the file, and close releases it.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BinaryFileChunkScanner {

  public BinaryFileChunkScanner(String filePath, int chunkRecordSize)
      throws Exception {

    int listenerMode = GenericObjectListener.getListenerMode();

    try {

      this.filePath = filePath;
      this.file = new RandomAccessFile(filePath, "");
      this.fileLength = file.length();
      this.chunkRecordSize = chunkRecordSize;

      // Despite its name, chunkCount is the number of whole records, and a trailing partial record
      // is ignored. A record size of 0 throws here, and the exception is recorded and rethrown.
      this.chunkCount = (int) (this.fileLength / this.chunkRecordSize);
      // Field initializers run before this constructor body, so rowsPerChunk is already 50000
      // here. With 12-byte records the buffer holds 600000 bytes.
      this.chunkByteSize = this.chunkRecordSize * this.rowsPerChunk;

      this.chunkBuffer = ByteBuffer.allocate(this.chunkByteSize);

      this.reset();

    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
      throw exp;
    }

    if (listenerMode != 0)
      ExceptionMonitor.setMonitorFlags(new String[4]);
  }

  protected String filePath = "";

  protected RandomAccessFile file;

  protected long fileLength;

  protected int chunkRecordSize = 1;
  protected int chunkCount;
  protected int rowsPerChunk = 50000;

  protected int chunkByteSize;
  protected ByteBuffer chunkBuffer;

  public int rowPosition = 0;
  public int rowsInChunk = 0;

  /**
   * Returns the buffered amount of data...
   * 
   * @return
   */
  public ByteBuffer buffer() {
    return this.chunkBuffer;
  }

  /**
   * Returns the number of rows of data in the buffer.
   * 
   * @return
   */
  public int numberOfRowsInChunk() {
    return rowsInChunk;
  }

  public boolean hasMoreData() throws Exception {

    try {

      if (rowPosition >= chunkCount)
        return false;

      int rowsLeft = chunkCount - rowPosition;

      rowsInChunk = rowsPerChunk;

      // Example: 120000 records give blocks of 50000, 50000 and 20000 rows, and the fourth call
      // returns false.
      rowsInChunk = Math.min(rowsInChunk, rowsLeft);

      int readSize = rowsInChunk * this.chunkRecordSize;

      this.file.read(chunkBuffer.array(), 0, readSize);

      rowPosition += rowsInChunk;

      return true;

    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
      throw exp;
    }
  }

  /**
   * Resets the read-back to the front of the file.
   * 
   * @throws Exception
   */
  public void reset() throws Exception {

    try {

      this.file.seek(0);
      rowPosition = 0;

    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
      throw exp;
    }
  }

  public void close() throws Exception {

    try {

      this.file.close();

    } catch (Exception exp) {
      ExceptionMonitor.add(exp);
      throw exp;
    }
  }
}
