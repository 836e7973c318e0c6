/*
 * Wraps a java.nio ByteBuffer as a growable binary reader and writer that shares one position and
 * limit for both reading and writing. Every relative read or write first calls reserve, which goes
 * through ensureLimit, so the limit and, when needed, the capacity are raised before the
 * ByteBuffer is touched. Because of this, reads extend the limit instead of stopping at it. The
 * absolute ...At methods check indexes the same way but never move the position. Arrays, strings
 * and collections are framed with a four-byte int length in the current byte order, where
 * NULL_LENGTH marks null, and nested forms repeat that framing for each row or plane.
 */
package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

public class DataBuffer {
   /**
    * Upper bound for capacity. A request above it makes growBuffer throw OutOfMemoryError, and
    * doubling is clamped to it.
    */
   private static final int MAX_CAPACITY = Integer.MAX_VALUE - 8;
   /**
    * Capacity used by the no-argument constructor; growth doubles from here.
    */
   private static final int DEFAULT_CAPACITY = 64;

   /**
    * Length prefix written for a null array, string or string collection. readLength accepts it,
    * and it rejects every other value below zero as corrupt.
    */
   public static final int NULL_LENGTH = -1;

   /**
    * Not final because growBuffer swaps in a larger ByteBuffer. After any growth, the array or
    * buffer given to a constructor, or an earlier getBuffer result, no longer sees new writes.
    */
   private ByteBuffer buffer;

   public DataBuffer() {
      this(DEFAULT_CAPACITY, false);
   }

   public DataBuffer(final int initialCapacity) {
      this(initialCapacity, false);
   }

   /**
    * A fresh buffer has position 0 and its limit at initialCapacity, and like every new ByteBuffer
    * it is big-endian until setOrder is called. Zero is accepted: a first writeInt then grows the
    * buffer to max(0 * 2, 4) = 4 bytes.
    */
   public DataBuffer(final int initialCapacity, final boolean direct) {
      if (initialCapacity < 0)
         throw new IllegalArgumentException("initialCapacity < 0: " + initialCapacity);
      buffer = direct ? ByteBuffer.allocateDirect(initialCapacity) : ByteBuffer.allocate(initialCapacity);
   }

   public DataBuffer(final byte[] array) {
      this(ByteBuffer.wrap(array));
   }

   /**
    * ByteBuffer.wrap sets position to offset and limit to offset + length, but capacity stays the
    * full array length. ensureLimit can therefore later expose array bytes past that range without
    * growing.
    */
   public DataBuffer(final byte[] array, final int offset, final int length) {
      this(ByteBuffer.wrap(array, offset, length));
   }

   /**
    * Read-only buffers are refused because every write path puts into the buffer directly. The
    * given buffer is kept, not copied, so its position, limit and order are shared until a growth
    * replaces it.
    */
   public DataBuffer(final ByteBuffer buffer) {
      if (buffer == null)
         throw new NullPointerException("buffer");
      if (buffer.isReadOnly())
         throw new IllegalArgumentException("buffer is read-only");
      this.buffer = buffer;
   }

   /**
    * Raises the limit to the given absolute byte count and never lowers it, growing storage first
    * when the count exceeds capacity. Taking a long lets position + count pass Integer.MAX_VALUE
    * without wrapping, so an oversize request reaches growBuffer's OutOfMemoryError. After a
    * growth, the new buffer's limit is already its whole capacity, so the second check leaves it
    * there. For example, capacity 64 with a limit of 100 ends with limit 128.
    */
   public void ensureLimit(final long limit) {
      if (limit > buffer.capacity())
         growBuffer(limit);
      if (limit > buffer.limit())
         buffer.limit((int)limit);
   }

   /**
    * Allocates a buffer of the same kind, direct or heap, sized max(2 * capacity, minCapacity) and
    * clamped to MAX_CAPACITY. It copies the old contents and carries over byte order and position.
    * Examples: capacity 64 with minCapacity 70 gives 128; capacity 64 with minCapacity 300 gives
    * 300.
    */
   private void growBuffer(final long minCapacity) {
      if (minCapacity > MAX_CAPACITY)
         throw new OutOfMemoryError("Required buffer capacity too large: " + minCapacity);

      // Doubling is done in long so a capacity above Integer.MAX_VALUE / 2 cannot overflow before
      // the clamp below.
      long newCapacity = Math.max((long)buffer.capacity() * 2, minCapacity);
      if (newCapacity > MAX_CAPACITY)
         newCapacity = MAX_CAPACITY;

      final ByteBuffer newBuffer = buffer.isDirect() ?
         ByteBuffer.allocateDirect((int)newCapacity) :
         ByteBuffer.allocate((int)newCapacity);
      // New ByteBuffers start big-endian, so the order is copied. Otherwise multi-byte values
      // written after growth would switch byte order.
      newBuffer.order(buffer.order());

      // A cleared duplicate copies every byte up to the old capacity, including bytes past the
      // current limit, without touching the old buffer's markers.
      final ByteBuffer src = buffer.duplicate();
      src.clear();
      newBuffer.put(src);
      // After the put, the new buffer's position sits at the old capacity; resetting it keeps the
      // next access where it was. The limit stays at the new capacity, and any mark is lost.
      newBuffer.position(buffer.position());

      buffer = newBuffer;
   }

   /**
    * Makes room for count bytes from the current position. It runs before every relative get or
    * put, so running past the limit never raises BufferOverflowException or
    * BufferUnderflowException.
    */
   private void reserve(final long count) {
      ensureLimit(buffer.position() + count);
   }

   /**
    * Used for absolute access. It rejects negative indexes and extends the limit to index + count,
    * so readIntAt(10) needs a limit of 14. Position is untouched.
    */
   private void checkIndex(final int index, final int count) {
      if (index < 0)
         throw new IndexOutOfBoundsException("index < 0: " + index);
      ensureLimit((long)index + count);
   }

   /**
    * Needed after bulk transfers through asIntBuffer and similar views, because a view keeps its
    * own position and does not move this buffer's. The int cast holds because reserve has already
    * bounded position + count by capacity.
    */
   private void advancePosition(final long count) {
      buffer.position((int)(buffer.position() + count));
   }

   /**
    * OR-ing offset and length gives a negative result if either is negative. Comparing offset with
    * arrayLength - length avoids the overflow that offset + length could cause. For example,
    * arrayLength 10, offset 8 and length 4 fail because 8 > 6.
    */
   private static void checkBounds(final int arrayLength, final int offset, final int length) {
      if ((offset | length) < 0 || offset > arrayLength - length)
         throw new IndexOutOfBoundsException(
            "offset=" + offset + ", length=" + length + ", array length=" + arrayLength
         );
   }

   /**
    * Reads the prefix used by every framed reader. -1 is returned as the null marker; 0 or more is
    * an element count.
    */
   private int readLength() {
      final int n = readInt();
      if (n < NULL_LENGTH)
         throw new IllegalStateException("Corrupt length prefix: " + n);
      return n;
   }

   /**
    * Like every relative reader, this raises the limit when too few bytes remain. Reading past the
    * written data therefore returns whatever bytes are stored there, which are zero in freshly
    * allocated space, instead of throwing.
    */
   public byte readByte() {
      reserve(1);
      return buffer.get();
   }

   /**
    * Any nonzero byte reads as true, which matches writeBoolean's 1 and 0.
    */
   public boolean readBoolean() {
      return readByte() != 0;
   }

   /**
    * Two bytes in the current byte order, holding one UTF-16 code unit.
    */
   public char readChar() {
      reserve(Character.BYTES);
      return buffer.getChar();
   }

   public short readShort() {
      reserve(Short.BYTES);
      return buffer.getShort();
   }

   public int readInt() {
      reserve(Integer.BYTES);
      return buffer.getInt();
   }

   public long readLong() {
      reserve(Long.BYTES);
      return buffer.getLong();
   }

   public float readFloat() {
      reserve(Float.BYTES);
      return buffer.getFloat();
   }

   public double readDouble() {
      reserve(Double.BYTES);
      return buffer.getDouble();
   }

   public byte readByteAt(final int index) {
      checkIndex(index, 1);
      return buffer.get(index);
   }

   public boolean readBooleanAt(final int index) {
      return readByteAt(index) != 0;
   }

   public char readCharAt(final int index) {
      checkIndex(index, Character.BYTES);
      return buffer.getChar(index);
   }

   public short readShortAt(final int index) {
      checkIndex(index, Short.BYTES);
      return buffer.getShort(index);
   }

   public int readIntAt(final int index) {
      checkIndex(index, Integer.BYTES);
      return buffer.getInt(index);
   }

   public long readLongAt(final int index) {
      checkIndex(index, Long.BYTES);
      return buffer.getLong(index);
   }

   public float readFloatAt(final int index) {
      checkIndex(index, Float.BYTES);
      return buffer.getFloat(index);
   }

   public double readDoubleAt(final int index) {
      checkIndex(index, Double.BYTES);
      return buffer.getDouble(index);
   }

   public DataBuffer writeByte(final byte value) {
      reserve(1);
      buffer.put(value);
      return this;
   }

   public DataBuffer writeBoolean(final boolean value) {
      return writeByte(value ? (byte)1 : 0);
   }

   /**
    * Copies source.remaining() bytes and moves source's position up to its limit.
    */
   public DataBuffer writeBuffer(ByteBuffer source) {
      reserve(source.remaining());
      buffer.put(source);
      return this;
   }

   public DataBuffer writeChar(final char value) {
      reserve(Character.BYTES);
      buffer.putChar(value);
      return this;
   }

   public DataBuffer writeShort(final short value) {
      reserve(Short.BYTES);
      buffer.putShort(value);
      return this;
   }

   public DataBuffer writeInt(final int value) {
      reserve(Integer.BYTES);
      buffer.putInt(value);
      return this;
   }

   public DataBuffer writeLong(final long value) {
      reserve(Long.BYTES);
      buffer.putLong(value);
      return this;
   }

   public DataBuffer writeFloat(final float value) {
      reserve(Float.BYTES);
      buffer.putFloat(value);
      return this;
   }

   public DataBuffer writeDouble(final double value) {
      reserve(Double.BYTES);
      buffer.putDouble(value);
      return this;
   }

   /**
    * Absolute writes may extend the limit to index + width but never move the position. A later
    * flip therefore uses the relative position, not the highest index written.
    */
   public DataBuffer writeByteAt(final int index, final byte value) {
      checkIndex(index, 1);
      buffer.put(index, value);
      return this;
   }

   public DataBuffer writeBooleanAt(final int index, final boolean value) {
      return writeByteAt(index, value ? (byte)1 : 0);
   }

   public DataBuffer writeCharAt(final int index, final char value) {
      checkIndex(index, Character.BYTES);
      buffer.putChar(index, value);
      return this;
   }

   public DataBuffer writeShortAt(final int index, final short value) {
      checkIndex(index, Short.BYTES);
      buffer.putShort(index, value);
      return this;
   }

   public DataBuffer writeIntAt(final int index, final int value) {
      checkIndex(index, Integer.BYTES);
      buffer.putInt(index, value);
      return this;
   }

   public DataBuffer writeLongAt(final int index, final long value) {
      checkIndex(index, Long.BYTES);
      buffer.putLong(index, value);
      return this;
   }

   public DataBuffer writeFloatAt(final int index, final float value) {
      checkIndex(index, Float.BYTES);
      buffer.putFloat(index, value);
      return this;
   }

   public DataBuffer writeDoubleAt(final int index, final double value) {
      checkIndex(index, Double.BYTES);
      buffer.putDouble(index, value);
      return this;
   }

   public DataBuffer writeBytes(final byte[] bytes) {
      return writeBytes(bytes, 0, bytes.length);
   }

   /**
    * The range is checked before reserving, so a bad offset or length fails without growing the
    * buffer.
    */
   public DataBuffer writeBytes(final byte[] bytes, final int offset, final int length) {
      checkBounds(bytes.length, offset, length);
      reserve(length);
      buffer.put(bytes, offset, length);
      return this;
   }

   public DataBuffer readBytes(final byte[] bytes) {
      return readBytes(bytes, 0, bytes.length);
   }

   /**
    * Fills bytes from offset to offset + length starting at the current position. A shortfall is
    * covered by raising the limit, not by an underflow.
    */
   public DataBuffer readBytes(final byte[] bytes, final int offset, final int length) {
      checkBounds(bytes.length, offset, length);
      reserve(length);
      buffer.get(bytes, offset, length);
      return this;
   }

   public DataBuffer writeBooleans(final boolean[] values) {
      return writeBooleans(values, 0, values.length);
   }

   /**
    * Each boolean takes one byte (1 or 0), so length booleans reserve exactly length bytes.
    */
   public DataBuffer writeBooleans(final boolean[] values, final int offset, final int length) {
      checkBounds(values.length, offset, length);
      reserve(length);
      for (int i = offset, end = offset + length; i < end; i++)
         buffer.put(values[i] ? (byte)1 : 0);
      return this;
   }

   public DataBuffer readBooleans(final boolean[] values) {
      return readBooleans(values, 0, values.length);
   }

   public DataBuffer readBooleans(final boolean[] values, final int offset, final int length) {
      checkBounds(values.length, offset, length);
      reserve(length);
      for (int i = offset, end = offset + length; i < end; i++)
         values[i] = buffer.get() != 0;
      return this;
   }

   /**
    * Rows are written back to back with no length prefixes. The reader must pass a matrix with the
    * same row lengths, which is filled in place; the int, long, float and double matrix methods
    * below share this layout.
    */
   public DataBuffer writeBooleanMatrix(final boolean[][] matrix) {
      for (final boolean[] row : matrix)
         writeBooleans(row);
      return this;
   }

   public DataBuffer readBooleanMatrix(final boolean[][] matrix) {
      for (final boolean[] row : matrix)
         readBooleans(row);
      return this;
   }

   public DataBuffer writeInts(final int[] values) {
      return writeInts(values, 0, values.length);
   }

   /**
    * The int view starts at the current position and takes the current byte order, so the values
    * land where repeated writeInt calls would put them. The byte count is computed in long so
    * count * 4 cannot overflow. For example, count 3 at position 10 reserves 12 bytes and ends at
    * position 22.
    */
   public DataBuffer writeInts(final int[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Integer.BYTES;
      reserve(bytes);
      buffer.asIntBuffer().put(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer readInts(final int[] values) {
      return readInts(values, 0, values.length);
   }

   /**
    * Mirrors writeInts: it reads through a view, then advances the position by count * 4 bytes.
    */
   public DataBuffer readInts(final int[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Integer.BYTES;
      reserve(bytes);
      buffer.asIntBuffer().get(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer writeIntMatrix(final int[][] matrix) {
      for (final int[] row : matrix)
         writeInts(row);
      return this;
   }

   public DataBuffer readIntMatrix(final int[][] matrix) {
      for (final int[] row : matrix)
         readInts(row);
      return this;
   }

   public DataBuffer writeLongs(final long[] values) {
      return writeLongs(values, 0, values.length);
   }

   /**
    * Same view pattern as writeInts, with eight bytes per element.
    */
   public DataBuffer writeLongs(final long[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Long.BYTES;
      reserve(bytes);
      buffer.asLongBuffer().put(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer readLongs(final long[] values) {
      return readLongs(values, 0, values.length);
   }

   public DataBuffer readLongs(final long[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Long.BYTES;
      reserve(bytes);
      buffer.asLongBuffer().get(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer writeLongMatrix(final long[][] matrix) {
      for (final long[] row : matrix)
         writeLongs(row);
      return this;
   }

   public DataBuffer readLongMatrix(final long[][] matrix) {
      for (final long[] row : matrix)
         readLongs(row);
      return this;
   }

   public DataBuffer writeFloats(final float[] values) {
      return writeFloats(values, 0, values.length);
   }

   public DataBuffer writeFloats(final float[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Float.BYTES;
      reserve(bytes);
      buffer.asFloatBuffer().put(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer readFloats(final float[] values) {
      return readFloats(values, 0, values.length);
   }

   public DataBuffer readFloats(final float[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Float.BYTES;
      reserve(bytes);
      buffer.asFloatBuffer().get(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer writeFloatMatrix(final float[][] matrix) {
      for (final float[] row : matrix)
         writeFloats(row);
      return this;
   }

   public DataBuffer readFloatMatrix(final float[][] matrix) {
      for (final float[] row : matrix)
         readFloats(row);
      return this;
   }

   /**
    * Planes are written in index order, each as rows with no prefixes, so the reader needs a cube
    * of identical shape.
    */
   public DataBuffer writeFloatCube(final float[][][] cube) {
      for (final float[][] plane : cube)
         writeFloatMatrix(plane);
      return this;
   }

   public DataBuffer readFloatCube(final float[][][] cube) {
      for (final float[][] plane : cube)
         readFloatMatrix(plane);
      return this;
   }

   public DataBuffer writeDoubles(final double[] values) {
      return writeDoubles(values, 0, values.length);
   }

   public DataBuffer writeDoubles(final double[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Double.BYTES;
      reserve(bytes);
      buffer.asDoubleBuffer().put(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer readDoubles(final double[] values) {
      return readDoubles(values, 0, values.length);
   }

   public DataBuffer readDoubles(final double[] values, final int offset, final int count) {
      checkBounds(values.length, offset, count);
      final long bytes = (long)count * Double.BYTES;
      reserve(bytes);
      buffer.asDoubleBuffer().get(values, offset, count);
      advancePosition(bytes);
      return this;
   }

   public DataBuffer writeDoubleMatrix(final double[][] matrix) {
      for (final double[] row : matrix)
         writeDoubles(row);
      return this;
   }

   public DataBuffer readDoubleMatrix(final double[][] matrix) {
      for (final double[] row : matrix)
         readDoubles(row);
      return this;
   }

   /**
    * A four-byte length is followed by the raw bytes, and null writes only NULL_LENGTH, so an
    * empty array (prefix 0) and null stay distinct. For example, {7, 8} takes 6 bytes: 0 0 0 2 7 8
    * in big-endian order.
    */
   public DataBuffer writeByteArray(final byte[] bytes) {
      if (bytes == null)
         return writeInt(NULL_LENGTH);
      writeInt(bytes.length);
      return writeBytes(bytes);
   }

   /**
    * The array is allocated from the prefix before any bytes are read, so the prefix alone decides
    * how much memory is requested.
    */
   public byte[] readByteArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final byte[] bytes = new byte[length];
      readBytes(bytes);
      return bytes;
   }

   public DataBuffer writeBooleanArray(final boolean[] values) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.length);
      return writeBooleans(values);
   }

   public boolean[] readBooleanArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final boolean[] values = new boolean[length];
      readBooleans(values);
      return values;
   }

   /**
    * Writes the outer count, then each row through writeBooleanArray with its own prefix, so rows
    * may differ in length or be null. This format differs from writeBooleanMatrix, which writes no
    * prefixes.
    */
   public DataBuffer writeBooleanMatrixArray(final boolean[][] matrix) {
      if (matrix == null)
         return writeInt(NULL_LENGTH);
      writeInt(matrix.length);
      for (final boolean[] row : matrix)
         writeBooleanArray(row);
      return this;
   }

   /**
    * Rows come back in order, and a row written as null stays null.
    */
   public boolean[][] readBooleanMatrixArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final boolean[][] matrix = new boolean[length][];
      for (int i = 0; i < length; i++)
         matrix[i] = readBooleanArray();
      return matrix;
   }

   public DataBuffer writeIntArray(final int[] values) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.length);
      return writeInts(values);
   }

   public int[] readIntArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final int[] values = new int[length];
      readInts(values);
      return values;
   }

   public DataBuffer writeIntMatrixArray(final int[][] matrix) {
      if (matrix == null)
         return writeInt(NULL_LENGTH);
      writeInt(matrix.length);
      for (final int[] row : matrix)
         writeIntArray(row);
      return this;
   }

   public int[][] readIntMatrixArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final int[][] matrix = new int[length][];
      for (int i = 0; i < length; i++)
         matrix[i] = readIntArray();
      return matrix;
   }

   public DataBuffer writeLongArray(final long[] values) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.length);
      return writeLongs(values);
   }

   public long[] readLongArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final long[] values = new long[length];
      readLongs(values);
      return values;
   }

   public DataBuffer writeLongMatrixArray(final long[][] matrix) {
      if (matrix == null)
         return writeInt(NULL_LENGTH);
      writeInt(matrix.length);
      for (final long[] row : matrix)
         writeLongArray(row);
      return this;
   }

   public long[][] readLongMatrixArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final long[][] matrix = new long[length][];
      for (int i = 0; i < length; i++)
         matrix[i] = readLongArray();
      return matrix;
   }

   public DataBuffer writeFloatArray(final float[] values) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.length);
      return writeFloats(values);
   }

   public float[] readFloatArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final float[] values = new float[length];
      readFloats(values);
      return values;
   }

   public DataBuffer writeFloatMatrixArray(final float[][] matrix) {
      if (matrix == null)
         return writeInt(NULL_LENGTH);
      writeInt(matrix.length);
      for (final float[] row : matrix)
         writeFloatArray(row);
      return this;
   }

   public float[][] readFloatMatrixArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final float[][] matrix = new float[length][];
      for (int i = 0; i < length; i++)
         matrix[i] = readFloatArray();
      return matrix;
   }

   /**
    * Three levels of prefixes: the plane count, then each plane's row count, then each row's
    * element count.
    */
   public DataBuffer writeFloatCubeArray(final float[][][] cube) {
      if (cube == null)
         return writeInt(NULL_LENGTH);
      writeInt(cube.length);
      for (final float[][] plane : cube)
         writeFloatMatrixArray(plane);
      return this;
   }

   public float[][][] readFloatCubeArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final float[][][] cube = new float[length][][];
      for (int i = 0; i < length; i++)
         cube[i] = readFloatMatrixArray();
      return cube;
   }

   public DataBuffer writeDoubleArray(final double[] values) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.length);
      return writeDoubles(values);
   }

   public double[] readDoubleArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final double[] values = new double[length];
      readDoubles(values);
      return values;
   }

   public DataBuffer writeDoubleMatrixArray(final double[][] matrix) {
      if (matrix == null)
         return writeInt(NULL_LENGTH);
      writeInt(matrix.length);
      for (final double[] row : matrix)
         writeDoubleArray(row);
      return this;
   }

   public double[][] readDoubleMatrixArray() {
      final int length = readLength();
      if (length < 0)
         return null;
      final double[][] matrix = new double[length][];
      for (int i = 0; i < length; i++)
         matrix[i] = readDoubleArray();
      return matrix;
   }

   public DataBuffer writeString(final String value) {
      return writeString(value, StandardCharsets.UTF_8);
   }

   /**
    * A string is stored as its encoded bytes with a byte-count prefix, not a char count. Writer
    * and reader must therefore use the same charset.
    */
   public DataBuffer writeString(final String value, final Charset charset) {
      if (value == null)
         return writeInt(NULL_LENGTH);
      return writeByteArray(value.getBytes(charset));
   }

   public String readString() {
      return readString(StandardCharsets.UTF_8);
   }

   /**
    * new String replaces malformed input for the charset instead of rejecting it.
    */
   public String readString(final Charset charset) {
      final byte[] bytes = readByteArray();
      return (bytes == null) ? null : new String(bytes, charset);
   }

   public DataBuffer writeStrings(final Collection<String> values) {
      return writeStrings(values, StandardCharsets.UTF_8);
   }

   /**
    * Writes the size first, then each element in iteration order. Null elements become NULL_LENGTH
    * and come back as null list entries.
    */
   public DataBuffer writeStrings(final Collection<String> values, final Charset charset) {
      if (values == null)
         return writeInt(NULL_LENGTH);
      writeInt(values.size());
      for (final String value : values)
         writeString(value, charset);
      return this;
   }

   public ArrayList<String> readStrings() {
      return readStrings(StandardCharsets.UTF_8);
   }

   /**
    * Returns null for a NULL_LENGTH prefix and an empty list for 0.
    */
   public ArrayList<String> readStrings(final Charset charset) {
      final int length = readLength();
      if (length < 0)
         return null;
      final ArrayList<String> list = new ArrayList<>(length);
      for (int i = 0; i < length; i++)
         list.add(readString(charset));
      return list;
   }

   /**
    * Returns the current backing ByteBuffer itself. A later growth replaces it, so the reference
    * goes stale across writes that grow the buffer.
    */
   public ByteBuffer getBuffer() {
      return buffer;
   }

   public boolean hasArray() {
      return buffer.hasArray();
   }

   /**
    * ByteBuffer.array throws for a buffer without an accessible array, such as a direct one, so
    * check hasArray first. The array spans the whole capacity, not just position to limit.
    */
   public byte[] getArray() {
      return buffer.array();
   }

   public int getArrayOffset() {
      return buffer.arrayOffset();
   }

   public int capacity() {
      return buffer.capacity();
   }

   public int position() {
      return buffer.position();
   }

   public int limit() {
      return buffer.limit();
   }

   public int remaining() {
      return buffer.remaining();
   }

   public boolean hasRemaining() {
      return buffer.hasRemaining();
   }

   public boolean isDirect() {
      return buffer.isDirect();
   }

   public ByteOrder getOrder() {
      return buffer.order();
   }

   public DataBuffer setOrder(final ByteOrder order) {
      buffer.order(order);
      return this;
   }

   /**
    * Moving past the limit first raises it, and grows the buffer beyond capacity, so the position
    * may jump ahead of the written data.
    */
   public DataBuffer setPosition(final int newPosition) {
      if (newPosition < 0)
         throw new IllegalArgumentException("newPosition < 0: " + newPosition);
      ensureLimit(newPosition);
      buffer.position(newPosition);
      return this;
   }

   /**
    * Unlike ensureLimit, this can lower the limit; ByteBuffer then pulls the position back to the
    * new limit if it was beyond it. A limit above capacity grows storage first.
    */
   public DataBuffer setLimit(final int newLimit) {
      if (newLimit < 0)
         throw new IllegalArgumentException("newLimit < 0: " + newLimit);
      if (newLimit > buffer.capacity())
         growBuffer(newLimit);
      buffer.limit(newLimit);
      return this;
   }

   /**
    * Sets the limit to the current position and the position to 0, so the bytes just written can
    * be read back.
    */
   public DataBuffer flip() {
      buffer.flip();
      return this;
   }

   public DataBuffer rewind() {
      buffer.rewind();
      return this;
   }

   public DataBuffer clear() {
      buffer.clear();
      return this;
   }

   /**
    * Moves the bytes between position and limit to the start, then sets the position to their
    * count and the limit to capacity.
    */
   public DataBuffer compact() {
      buffer.compact();
      return this;
   }

   /**
    * Copies the bytes between position and limit through a duplicate, so this buffer's position
    * stays put.
    */
   public byte[] getRemainingBytes() {
      final byte[] bytes = new byte[buffer.remaining()];
      buffer.duplicate().get(bytes);
      return bytes;
   }

   @Override
   public String toString() {
      // Example output: DataBuffer[pos=0 lim=64 cap=64 heap].
      return getClass().getSimpleName() +
         "[pos=" + position() +
         " lim=" + limit() +
         " cap=" + capacity() +
         (isDirect() ? " direct" : " heap") +
         "]";
   }
}
