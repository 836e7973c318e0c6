/*
 * Gathers static helpers for text files, directory listing and copying, and a binary format for
 * numeric arrays, matrices and cubes. Every binary writer first packs the values in index order
 * into a buffer from ByteBufferPool. It then writes an int magic value, the version 1000, the
 * dimensions and the packed bytes at the RandomAccessFile's current position; the matching reader
 * checks magic and version, reads the dimensions and unpacks in the same order. Because both sides
 * work from the current position, several blocks can follow one another in one file if they are
 * read back in the order written. The save and load methods open a file by name, call one writer
 * or reader and close it. Binary methods report failures and rethrow them, while most of the file
 * and directory helpers report them and return a default such as an empty list, empty string,
 * null, false or zero.
 */
package com.SoldeBex.util;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.log.ExceptionLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Stream;

public class PecosFileUtils {
	/**
	 * Walks the whole tree below startPath, depth first, and returns the absolute path of the
	 * first regular file whose last name element equals fileName exactly, with case counted. It
	 * returns null when nothing matches but an empty string when the walk fails, for example
	 * because startPath does not exist, so callers must test for both. Try-with-resources closes
	 * the stream, which releases the directory handles Files.walk holds open.
	 */
	public static String findFileByName(Path startPath, String fileName) throws IOException {
		try (Stream<Path> stream = Files.walk(startPath)) {
			return stream
					.filter(file -> Files.isRegularFile(file))
					.filter(file -> file.getFileName().toString().equals(fileName))
					.findFirst()
					.map(e -> e.toAbsolutePath().toString())
					.orElse(null);
		}catch(Exception e) {e.printStackTrace();return "";}
	}
	
	/**
	 * Writes each line followed by the platform line separator, replacing any existing file, using
	 * FileWriter's default charset. An empty list leaves an empty file. Failures are reported and
	 * swallowed, so the caller cannot tell whether the write happened.
	 */
	public static void writeLines(String filePath, ArrayList<String> lines) {
	    try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath))) {
	        for(String line : lines) {
	            bw.write(line);
	            bw.newLine();
	        }
	    }catch(Exception e) {
	        ExceptionLog.report(e);
	    }
	}

	/**
	 * Reads the file with the default charset and returns its lines without their terminators. A
	 * missing or unreadable file gives an empty list, the same result as an empty file.
	 */
	public static ArrayList<String> readLines(String filePath){
	    try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
	        ArrayList<String> result = new ArrayList<String>();
	        String strLine = br.readLine();
	        while (strLine != null) {
	            result.add(strLine);
	            strLine = br.readLine();
	        }
	        return result;
	    }catch(Exception e) {
	        ExceptionLog.report(e);
	        return new ArrayList<String>();
	    }
	}
	
	/**
	 * Loads a matrix written by writeBooleanMatrix. height and width are used only when no regular
	 * file exists at filePath; otherwise the stored dimensions are returned, whatever the
	 * arguments say.
	 */
	public static boolean[][] loadBooleanMatrix(String filePath, int height, int width) throws Exception {
		try {
			// A missing file is not an error: the caller gets a height by width matrix with every
			// cell false.
			if(!isFile(filePath)) {
				boolean [][] result = new boolean[height][width];
				return result;
			}

			// The "rw" mode opens the file for writing too, although only reads follow; closing in
			// finally releases it even when the header check throws.
			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");

			try {
				boolean [][] result = readBooleanMatrix(raf);

				return result;
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Follows the same path as loadBooleanMatrix for a float matrix: a missing file yields a
	 * height by width matrix of zeros, and an existing one must hold a block from
	 * writeFloatMatrix.
	 */
	public static float[][] loadFloatMatrix(String filePath, int height, int width) throws Exception {
		try {
			if(!isFile(filePath)) {
				float [][] result = new float[height][width];
				return result;
			}

			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");

			try {
				float [][] result = readFloatMatrix(raf);

				return result;
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	
	/**
	 * Writes a three-dimensional block with five header ints (magic, version, height, width and
	 * depth), then height*width*depth values of four bytes each. A 2 by 3 by 4 cube takes 20
	 * header bytes plus 24*4 = 96 payload bytes, 116 in all.
	 */
	public static void writeDoubleCube(RandomAccessFile raf, double [][][] data) throws Exception {
		try {
			int magic = 6221551;
			int version = 1000;

			int height = data.length;
			// Width and depth come from data[0] and data[0][0], so data needs at least one row and
			// one column; shorter rows or columns throw during packing, and longer ones are cut to
			// the first row's sizes.
			int width = data[0].length;
			int depth = data[0][0].length;

			int total = height * width * depth;

			int offset;

			// All values are packed before any header int is written, so an exception while
			// packing leaves the file untouched.
			ByteBuffer buffer = ByteBufferPool.getBuffer(0, 4 * total);
			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					for(int c=0;c<depth;c++) {
						// Each double is narrowed to a float, so only float precision survives;
						// readDoubleCube widens the values back.
						buffer.putFloat(offset,(float)data[a][b][c]);
						offset+=4;
					}
				}
			}

			// The magic value is the same one writeFloatCube uses, so readFloatCube and
			// readDoubleCube each accept blocks from either writer.
			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				raf.writeInt(depth);
				
				raf.write(buffer.array(), 0, total*4);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}


	/**
	 * Reads a block from writeDoubleCube or writeFloatCube at the current file position and leaves
	 * the position just after it. The payload is read as four-byte floats and widened to double.
	 */
	public static double[][][] readDoubleCube(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			// Checking magic before version lets a block of another type, such as a matrix, fail
			// before any dimension is read.
			if(magic != 6221551) throw new Exception("magic != 6221551");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();
			int depth = raf.readInt();

			// Allocating from the stored dimensions means a negative stored value throws
			// NegativeArraySizeException here, before any payload is read.
			double [][][] data = new double[height][width][depth];

			int total = height * width * depth;
			
			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 4);
			int offset;

			// readFully either fills all total*4 bytes or throws EOFException, so a truncated file
			// never yields a partly filled cube.
			raf.readFully(buffer.array(), 0, total*4);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					for(int c=0;c<depth;c++) {
						data[a][b][c] = buffer.getFloat(offset);
						offset+=4;
					}
				}
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	
	
	/**
	 * Uses the same layout and magic as writeDoubleCube, but values are stored without any
	 * narrowing.
	 */
	public static void writeFloatCube(RandomAccessFile raf, float [][][] data) throws Exception {
		try {
			int magic = 6221551;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int depth = data[0][0].length;

			int total = height * width * depth;

			int offset;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, 4 * total);
			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					for(int c=0;c<depth;c++) {
						buffer.putFloat(offset,data[a][b][c]);
						offset+=4;
					}
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				raf.writeInt(depth);
				
				raf.write(buffer.array(), 0, total*4);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}


	/**
	 * Reverses writeFloatCube: it checks magic and version, reads height, width and depth, then
	 * unpacks values in the order they were packed, with the last index changing fastest.
	 */
	public static float[][][] readFloatCube(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 6221551) throw new Exception("magic != 6221551");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();
			int depth = raf.readInt();

			float [][][] data = new float[height][width][depth];

			int total = height * width * depth;
			
			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 4);
			int offset;

			raf.readFully(buffer.array(), 0, total*4);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					for(int c=0;c<depth;c++) {
						data[a][b][c] = buffer.getFloat(offset);
						offset+=4;
					}
				}
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads a float matrix block of four header ints (magic, version, height, width) and
	 * height*width four-byte values, filling rows in order. A 3 by 4 matrix is 16 header bytes
	 * plus 48 payload bytes.
	 */
	public static float[][] readFloatMatrix(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 6001551) throw new Exception("magic != 6001551");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();

			float [][] result = new float[height][width];

			int total = height * width;
			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 4);
			int offset;

			raf.readFully(buffer.array(), 0, total*4);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					result[a][b] = buffer.getFloat(offset);
					offset+=4;
				}
			}

			return result;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads a block from writeBooleanMatrix, where each cell takes one byte. A 3 by 4 matrix is 16
	 * header bytes plus 12 payload bytes.
	 */
	public static boolean[][] readBooleanMatrix(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 4567876) throw new Exception("magic != 4567876");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();

			boolean [][] result = new boolean[height][width];

			int total = height * width;
			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total);
			int offset;

			raf.readFully(buffer.array(), 0, total); 

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					// Any nonzero byte reads as true, not just the 1 that writeBooleanMatrix
					// stores.
					result[a][b] = buffer.get(offset) !=0?true:false;
					offset++;
				}
			}

			return result;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Writes only the first length elements of data, and length is what goes into the header, so a
	 * larger array can be saved in part; a length above data.length throws while packing, before
	 * anything reaches the file. The block is three header ints (magic, version, length) then four
	 * bytes per int, so length 5 takes 12 + 20 = 32 bytes.
	 */
	public static void writeIntArray(RandomAccessFile raf, int [] data, int length) throws Exception {
		try {
			int magic = 9007333;
			int version = 1000;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*4);

			int offset = 0;
			for(int x=0;x<length;x++) {
				buffer.putInt(offset,data[x]);
				offset+=4;
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(length);
				
				raf.write(buffer.array(), 0, 4*length);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads a block from writeIntArray and returns an array sized exactly to the stored length,
	 * which may be shorter than the array first passed to the writer.
	 */
	public static int[] readIntArray(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 9007333) throw new Exception("magic != 9007333");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int length = raf.readInt();

			int[] data = new int[length];

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*4);
			int offset;

			raf.readFully(buffer.array(), 0, length*4);

			offset = 0;
			for(int x=0;x<length;x++) {
				data[x] = buffer.getInt(offset);
				offset+=4;
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Saves the whole array as one float-array block at the start of filename, creating the file
	 * if needed.
	 */
	public static void saveFloatArray(String filename, float [] data) throws Exception {
		try {
			// The "rw" mode does not truncate an existing file, so if the old file was longer, its
			// bytes past the new block remain.
			RandomAccessFile raf = new RandomAccessFile(filename, "rw");
			try {
				writeFloatArray(raf,data,data.length);
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Works like writeIntArray with four-byte floats and its own magic value: the header holds
	 * length, and only data[0] to data[length-1] are stored.
	 */
	public static void writeFloatArray(RandomAccessFile raf, float [] data, int length) throws Exception {
		try {
			int magic = 4545227;
			int version = 1000;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*4);

			int offset = 0;
			for(int x=0;x<length;x++) {
				buffer.putFloat(offset,data[x]);
				offset+=4;
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(length);
				
				raf.write(buffer.array(), 0, 4*length);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads one float-array block from the start of filename.
	 */
	public static float[] loadFloatArray(String filename) throws Exception {
		try {
			// Opening with "rw" creates an empty file when none exists, so a missing file fails in
			// the first readInt with EOFException rather than with a file-not-found error.
			RandomAccessFile raf = new RandomAccessFile(filename, "rw");
			try {
				float[] data = readFloatArray(raf);
				return data;
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reverses writeFloatArray; a length of zero gives an empty array and reads no payload bytes.
	 */
	public static float[] readFloatArray(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 4545227) throw new Exception("magic != 4545227");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int length = raf.readInt();

			float[] data = new float[length];

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*4);
			int offset;

			raf.readFully(buffer.array(), 0, length*4);

			offset = 0;
			for(int x=0;x<length;x++) {
				data[x] = buffer.getFloat(offset);
				offset+=4;
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	/**
	 * Follows the same scheme as writeIntArray, but each value takes eight bytes, so the buffer
	 * and payload are length*8 bytes; length 5 gives 12 + 40 = 52 bytes in the block.
	 */
	public static void writeLongArray(RandomAccessFile raf, long [] data, int length) throws Exception {
		try {
			int magic = 43534534;
			int version = 1000;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*8);

			int offset = 0;
			for(int x=0;x<length;x++) {
				buffer.putLong(offset,data[x]);
				offset+=8;
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(length);
				
				raf.write(buffer.array(), 0, 8*length);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads a block from writeLongArray, moving the offset eight bytes per value.
	 */
	public static long[] readLongArray(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 43534534) throw new Exception("magic != 43534534");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int length = raf.readInt();

			long[] data = new long[length];

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*8);
			int offset;

			raf.readFully(buffer.array(), 0, length*8);

			offset = 0;
			for(int x=0;x<length;x++) {
				data[x] = buffer.getLong(offset);
				offset+=8;
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}
	
	/**
	 * Writes the first length doubles at full eight-byte precision, unlike writeDoubleCube, which
	 * narrows to float.
	 */
	public static void writeDoubleArray(RandomAccessFile raf, double [] data, int length) throws Exception {
		try {
			int magic = 78934289;
			int version = 1000;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*8);

			int offset = 0;
			for(int x=0;x<length;x++) {
				buffer.putDouble(offset,data[x]);
				offset+=8;
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(length);
				
				raf.write(buffer.array(), 0, 8*length);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reverses writeDoubleArray, returning exactly the stored number of doubles.
	 */
	public static double[] readDoubleArray(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 78934289) throw new Exception("magic != 78934289");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int length = raf.readInt();

			double[] data = new double[length];

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, length*8);
			int offset;

			raf.readFully(buffer.array(), 0, length*8);

			offset = 0;
			for(int x=0;x<length;x++) {
				data[x] = buffer.getDouble(offset);
				offset+=8;
			}

			return data;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads a block from writeDoubleMatrix: height and width, then height*width eight-byte doubles
	 * in row order, so a 2 by 5 matrix needs 16 + 80 bytes.
	 */
	public static double[][] readDoubleMatrix(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 33331551) throw new Exception("magic != 33331551");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();

			double [][] result = new double[height][width];

			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 8);
			int offset;

			raf.readFully(buffer.array(), 0, total*8);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					result[a][b] = buffer.getDouble(offset);
					offset+=8;
				}
			}

			return result;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Stores a rectangular double matrix at full precision; the first row fixes the width, so data
	 * must have at least one row and no row may be shorter than data[0].
	 */
	public static void writeDoubleMatrix(RandomAccessFile raf, double [][] data) throws Exception {
		try {
			int magic = 33331551;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total*8);

			int offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					buffer.putDouble(offset,data[a][b]);
					offset+=8;
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				
				raf.write(buffer.array(), 0, 8*total);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Writes one boolean-matrix block at the start of filename, closing the file even if writing
	 * fails.
	 */
	public static void saveBooleanMatrix(String filename, boolean [][] data) throws Exception {
		try {
			RandomAccessFile raf = new RandomAccessFile(filename, "rw");
			try {
				writeBooleanMatrix(raf,data);
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}

	}

	/**
	 * Stores one byte per cell instead of packing bits, so the payload is height*width bytes and
	 * the buffer is requested at that size, not four or eight times it.
	 */
	public static void writeBooleanMatrix(RandomAccessFile raf, boolean [][] data) throws Exception {
		try {
			int magic = 4567876;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total);

			int offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					if(data[a][b])
						buffer.put(offset,(byte)1);
					else
						buffer.put(offset,(byte)0);
					offset++;
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				
				raf.write(buffer.array(), 0, total);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Writes one float-matrix block at the start of filename, which loadFloatMatrix reads back.
	 */
	public static void saveFloatMatrix(String filename, float [][] data) throws Exception {
		try {
			RandomAccessFile raf = new RandomAccessFile(filename, "rw");
			try {
				writeFloatMatrix(raf,data);
			} finally {
				raf.close();
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}

	}

	/**
	 * Counterpart of readFloatMatrix; the width is taken from data[0], so data needs at least one
	 * row.
	 */
	public static void writeFloatMatrix(RandomAccessFile raf, float [][] data) throws Exception {
		try {
			int magic = 6001551;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total*4);

			int offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					buffer.putFloat(offset,data[a][b]);
					offset+=4;
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				
				raf.write(buffer.array(), 0, 4*total);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Reads an int matrix block. Its magic value differs from the float matrix one even though
	 * both use four-byte cells, so neither reader accepts the other's blocks.
	 */
	public static int[][] readIntMatrix(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 4437823) throw new Exception("magic != 4437823");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();

			int [][] result = new int[height][width];

			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 4);
			int offset;

			raf.readFully(buffer.array(), 0, total*4);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					result[a][b] = buffer.getInt(offset);
					offset+=4;
				}
			}

			return result;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Writes an int matrix in the same layout as writeFloatMatrix, with its own magic value.
	 */
	public static void writeIntMatrix(RandomAccessFile raf, int [][] data) throws Exception {
		try {
			int magic = 4437823;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total*4);

			int offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					buffer.putInt(offset,data[a][b]);
					offset+=4;
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				
				raf.write(buffer.array(), 0, 4*total);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}	
	}
	
	/**
	 * Reads a block from writeLongMatrix with eight bytes per cell, filling rows in order.
	 */
	public static long[][] readLongMatrix(RandomAccessFile raf) throws Exception {
		try {
			int magic = raf.readInt();
			if(magic != 86565865) throw new Exception("magic != 86565865");

			int version = raf.readInt();
			if(version != 1000) throw new Exception("Bad version");

			int height = raf.readInt();
			int width = raf.readInt();

			long [][] result = new long[height][width];

			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total * 8);
			int offset;

			raf.readFully(buffer.array(), 0, total*8);

			offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					result[a][b] = buffer.getLong(offset);
					offset+=8;
				}
			}

			return result;
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Writes a long matrix; the payload is height*width*8 bytes, with the width taken from
	 * data[0].
	 */
	public static void writeLongMatrix(RandomAccessFile raf, long [][] data) throws Exception {
		try {
			int magic = 86565865;
			int version = 1000;

			int height = data.length;
			int width = data[0].length;
			int total = height * width;

			ByteBuffer buffer = ByteBufferPool.getBuffer(0, total*8);

			int offset = 0;
			for(int a=0;a<height;a++) {
				for(int b=0;b<width;b++) {
					buffer.putLong(offset,data[a][b]);
					offset+=8;
				}
			}

			raf.writeInt(magic);
			raf.writeInt(version);

			if(version == 1000) {
				raf.writeInt(height);
				raf.writeInt(width);
				
				raf.write(buffer.array(), 0, 8*total);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}	
	}

	/**
	 * Collapses each run of one or more backslashes into a single forward slash, so a path with a
	 * doubled backslash between a and b and a single one between b and c becomes a/b/c. Forward
	 * slashes already present, even repeated ones, are left alone, and a null path throws.
	 */
	public static String normalizeSeparators(String filePath) {
		return filePath.replaceAll("\\\\+","/");
	}
	
	
	/**
	 * Copies every regular file of source into target, including names that start with a dot, then
	 * recurses into each subdirectory in sorted order. target and any missing parents are created
	 * first.
	 */
	public static void copyDirectoryTree(String source, String target) throws Exception {
		try {
			if(!isDirectory(source)) throw new Exception("source path invalid");
			// mkdirs can fail without throwing, so the directory is checked again and a failure
			// becomes an exception.
			if(!isDirectory(target)) new File(target).mkdirs();
			if(!isDirectory(target)) throw new Exception("target path invalid");

			// copyFile reports and swallows its own errors, so one file that cannot be copied does
			// not stop the rest of the tree.
			for(String fileName: PecosFileUtils.listVisibleFiles(source,false,true)) {
				copyFile(source+"/"+fileName,target + "/" + fileName);
			}

			for(String directoryName: PecosFileUtils.listSubdirectories(source, false)) {
				copyDirectoryTree(source+"/"+directoryName,target + "/" + directoryName);
			}
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Copies the directory subDirName inside source into a directory of the same name inside
	 * target, creating it through ensureSubDirectory, then recurses for each nested directory.
	 * Errors are reported and swallowed, so a failure partway leaves a partial copy and the caller
	 * is not told.
	 */
	public static void copySubdirectory(String source, String target, String subDirName) {
		try {
			source = source +"/" + subDirName;
			target = PecosFileUtils.ensureSubDirectory(target, subDirName);

			for(String fileName: PecosFileUtils.listVisibleFiles(source,false,true)) {
				copyFile(source+"/"+fileName,target + "/" + fileName);
			}

			for(String directoryName: PecosFileUtils.listSubdirectories(source, false)) {
				// source and target now name the subdirectory itself, so they serve as the parents
				// for the next level.
				copySubdirectory(source,target,directoryName);
			}

		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}

	/**
	 * Returns path1 + "/" + path2, creating that directory and any missing parents when it does
	 * not yet exist. An existing directory is reused, but a regular file at that path makes mkdirs
	 * fail, and that throws.
	 */
	public static String ensureSubDirectory(String path1, String path2) throws Exception {
		try {
			if(path1 == null || path2 == null)
				throw new Exception("path names invalid");

			// path1 must have at least two characters and path2 at least one; for example "/" as
			// path1 is refused.
			if(path1.length()<2 || path2.length()<1) throw new Exception("path names not long enough");

			String combinedPath = path1+"/"+path2;

			if(isDirectory(combinedPath))

				return combinedPath;

			File file = new File(combinedPath);
			if(!file.mkdirs()) throw new Exception("Failed to create sub directory");
			return combinedPath;
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	

	/**
	 * Returns the last name element of filePath, such as scan.dat for data/scan.dat, and returns
	 * filePath unchanged if building the File throws, as it does for null.
	 */
	public static String getFileName(String filePath) {
		try {
			return new File(filePath).getName();
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return filePath;
	}

	/**
	 * Lists the directories directly inside path, as names or as absolute paths; a missing path, a
	 * file or an unreadable directory gives an empty list.
	 */
	public static ArrayList<String> listSubdirectories(String path, boolean getFullPath) {
		try {
			ArrayList<String> results = new ArrayList<String>();
			File file = new File(path);
			if(!file.exists()) return results;
			if(!file.isDirectory()) return results;
			File[] contents = file.listFiles();
			if(contents==null) return results;

			for(File f: contents) {
				if(f.isDirectory()) {
					if(getFullPath)
						results.add(f.getAbsolutePath());
					else
						results.add(f.getName());
				}
			}
			// Sorting makes the copy and search methods visit subdirectories in a repeatable
			// order, since File.listFiles gives no guaranteed order.
			Collections.sort(results);
			return results;
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * Lists regular files directly inside path, leaving out directories. Only a leading dot
	 * decides what counts as hidden, and only when includeDotFiles is false. No sort is done, so
	 * the order is whatever File.listFiles returns.
	 */
	public static ArrayList<String> listVisibleFiles(String path, boolean getFullPath, boolean includeDotFiles) {
		try {
			ArrayList<String> results = new ArrayList<String>();
			File file = new File(path);
			if(!file.exists()) return results;
			if(!file.isDirectory()) return results;
			File[] contents = file.listFiles();
			if(contents==null) return results;

			for(File f: contents) {
				boolean include = true;
				if(!includeDotFiles && f.getName().startsWith(".")) include = false;
				if(include == false) continue;
				if(f.isFile()) {
					if(getFullPath)
						results.add(f.getAbsolutePath());
					else
						results.add(f.getName());
				}
			}
			return results;
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * Returns the same as listVisibleFiles with dot files included: every regular file directly
	 * inside path, unsorted.
	 */
	public static ArrayList<String> listFiles(String path, boolean getFullPath) {
		try {
			ArrayList<String> results = new ArrayList<String>();
			File file = new File(path);
			if(!file.exists()) return results;
			if(!file.isDirectory()) return results;
			File[] contents = file.listFiles();
			if(contents==null) return results;

			for(File f: contents) {
				if(f.isFile()) {
					if(getFullPath)
						results.add(f.getAbsolutePath());
					else
						results.add(f.getName());
				}
			}
			return results;
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * Calls listFilesEndingWithStripped without stripping, so names keep their ending.
	 */
	public static ArrayList<String> listFilesEndingWith(String path, String extension, boolean getFullPath) {
		try{
			return listFilesEndingWithStripped(path,extension,getFullPath,false);
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * Lists regular files directly inside path whose names end with extension, with case counted
	 * in the match.
	 */
	public static ArrayList<String> listFilesEndingWithStripped(String path, String extension, boolean getFullPath, boolean stripped){
		try {
			ArrayList<String> results = new ArrayList<String>();
			File file = new File(path);
			if(!file.exists()) return results;
			if(!file.isDirectory()) return results;
			File[] contents = file.listFiles();
			if(contents==null) return results;

			for(File f: contents) {
				// An empty extension matches every file.
				if(f.isFile() && f.getName().endsWith(extension)) {
					if(getFullPath)
						results.add(f.getAbsolutePath());
					else {
						String fileName = f.getName();
						// Removal starts at the last occurrence of extension, which endsWith
						// guarantees is the ending itself: scan.dat with .dat gives scan.
						// Stripping applies only to bare names; full paths are returned whole.
						if(stripped) fileName = fileName.substring(0,fileName.lastIndexOf(extension));
						results.add(fileName);
					}
				}
			}
			return results;
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * Looks for a file by name, ignoring case, first among the files directly in parentDir and
	 * then, when deepSearch is true, in each subdirectory, depth first in sorted order. It returns
	 * parentDir + "/" + name for a match, or an empty string when nothing matches.
	 */
	public static String findFileInTree(String file, String parentDir, boolean deepSearch) {
		try {
			ArrayList<String> files = listVisibleFiles(parentDir,false,true);

			for(String f : files)
				if(f.equalsIgnoreCase(file))
					return parentDir +"/"+f;

			if(deepSearch==false) return "";

			// Subdirectories come back as absolute paths, so a match found below the top level is
			// returned as an absolute path even if parentDir was relative.
			files = listSubdirectories(parentDir,true);

			for(String f : files) {
				String result = findFileInTree(file,f,true);
				// An empty string means the recursive call found nothing; any returned path of
				// more than two characters ends the search.
				if(result!=null && result.length()>2) return result;
			}	
		}catch(Exception e) {
			ExceptionLog.report(e);		
		}
		return "";
	}

	/**
	 * Returns the first directory, starting at parentDir and then descending depth first through
	 * sorted subdirectories, that directly holds a regular file named file. A match at the top
	 * level returns parentDir as given, a deeper one returns an absolute path, and no match gives
	 * an empty string.
	 */
	public static String findDirectoryContaining(String file, String parentDir) {
		try {
			ArrayList<String> files = listVisibleFiles(parentDir,false,true);

			if(PecosFileUtils.isFile(parentDir + "/" + file)) return parentDir;

			files = listSubdirectories(parentDir,true);

			for(String f : files) {
				String result = findDirectoryContaining(file,f);
				if(result!=null && result.length()>2) return result;
			}	
		}catch(Exception e) {
			ExceptionLog.report(e);		
		}
		return "";
	}

	/**
	 * Maps path to a directory: an existing directory is returned as given, an existing file gives
	 * its parent as an absolute path, and anything else gives an empty string. A bare relative
	 * file name such as a.txt has no parent in File terms, so it also yields an empty string.
	 */
	public static String getExistingDirectory(String path) {
		try {
			if(isDirectory(path)) return path;
			if(!isFile(path)) return "";
			File file = new File(path);
			file = file.getParentFile();
			if(file==null) return "";
			return file.getAbsolutePath();
		}catch(Exception e) {
			ExceptionLog.report(e);		
		}
		return "";
	}

	/**
	 * Returns the absolute path of an existing directory's parent, or null when path is not a
	 * directory or has no parent, such as a file-system root or a bare relative name.
	 */
	public static String getParentPath(String path) {
		try {
			if(!isDirectory(path)) return null;
			File file = new File(path);
			file = file.getParentFile();
			if(file==null) return null;
			return file.getAbsolutePath();
		}catch(Exception e) {
			ExceptionLog.report(e);		
		}
		return null;
	}

	/**
	 * A null path is answered false before a File is built, since new File(null) would throw.
	 */
	public static boolean isDirectory(String path) {
		try {
			if(path==null) return false;
			File file = new File(path);
			return file.exists() && file.isDirectory();
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return false;
	}

	/**
	 * Returns true only for an existing regular file; directories, missing paths and null give
	 * false.
	 */
	public static boolean isFile(String path) {
		try {
			if(path==null) return false;
			File file = new File(path);
			return file.exists() && file.isFile();
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return false;
	}

	/**
	 * Returns the length in bytes of a regular file, and 0 for null, missing paths and
	 * directories, so a result of 0 does not tell an empty file from an absent one.
	 */
	public static long getFileSize(String path) {
		try {
			if(path==null) return 0;
			File file = new File(path);
			if(!file.exists() || !file.isFile()) return 0;
			return file.length();
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
		return 0;
	}

	/**
	 * Does nothing unless path names an existing regular file, so directories are never removed
	 * here.
	 */
	public static void deleteFile(String path) throws Exception {
		try {
			if(!isFile(path)) return;
			File file = new File(path);
			// The boolean result of delete is not checked, so a file that cannot be removed raises
			// no exception.
			file.delete();
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Deletes path and everything below it, depth first, because File.delete removes a directory
	 * only when it is empty. For a plain file listFiles returns null, so the loop is skipped and
	 * the file is deleted directly.
	 */
	public static boolean deleteRecursively(File path) throws Exception {
		try {
			boolean result = true;

			if (path.exists()) {
				File[] files = path.listFiles();

				// once a deletion fails, the remaining entries are skipped
				for(int i=0; files != null && i < files.length; i++) {
					if(files[i].isDirectory()) result = result && deleteRecursively(files[i]);
					else result = result && files[i].delete();
				}
			}
			// Returns whether path itself was removed; a directory that still holds an entry that
			// failed to delete makes this false.
			return path.delete();
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Deletes a file or a directory tree; a null path is ignored, and a missing path is passed on,
	 * where the delete simply returns false.
	 */
	public static void deleteDirectory(String path) throws Exception {
		try {
			if(path==null) return;
			File file = new File(path);
			deleteRecursively(file);
		}catch(Exception e) {
			ExceptionLog.report(e);
			throw e;
		}
	}

	/**
	 * Copies a class-path resource under resources/, found through the thread's context class
	 * loader, into a new temporary file 5 KiB at a time, and returns that file. The file is marked
	 * for deletion when the JVM exits.
	 */
	public static File extractResourceToTempFile(String resourceName) {
		int bufSize = 5*1024;
		InputStream is = null;
		OutputStream os = null;
		File resultFile = null;

		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("resources/"+ resourceName);
			// The prefix is the name up to the last dot, and the suffix runs from the dot to the
			// end. For example, "model.bin" gives prefix "model" and suffix ".bin".
			// File.createTempFile needs a prefix of at least three characters, so the name needs
			// three or more characters before its last dot. A name without a dot fails in
			// substring. Both failures are runtime exceptions and reach the caller, since only
			// IOException is caught.
			resultFile = File.createTempFile(resourceName.substring(0, resourceName.lastIndexOf(".")), resourceName.substring(resourceName.lastIndexOf("."),resourceName.length()));
			resultFile.deleteOnExit();		// delete on exit if possible
			os = new FileOutputStream(resultFile);
			try {
				byte[] buffer = new byte[bufSize];
				int bytesRead = 0;
				// read returns -1 only at end of stream; any other count, including fewer than
				// bufSize bytes, is written as it stands.
				while((bytesRead = is.read(buffer, 0, bufSize)) != -1)
					os.write(buffer, 0, bytesRead);
				os.flush();
			} finally {
				// Each close has its own try, so a failure closing the output still lets the input
				// be closed.
				try {
					os.close();
				}catch (IOException e) {
					ExceptionLog.report(e);
				}
				try {
					is.close();
				}catch (IOException e) {
					ExceptionLog.report(e);
				}
			}
		}catch (IOException e) {
			ExceptionLog.report(e);
		}
		// Returns null when createTempFile failed; if the copy failed after that, the partly
		// written file is still returned and the error is only reported.
		return resultFile;
	}

	/**
	 * Copies one file, replacing any file already at newPath. A missing source is skipped without
	 * notice, and other failures, such as a missing target directory, are reported but not thrown.
	 */
	public static void copyFile(String oldPath, String newPath) throws Exception {
		try {
			if(!isFile(oldPath)) return;
			Files.copy(
					Paths.get(oldPath), Paths.get(newPath),
					StandardCopyOption.REPLACE_EXISTING
				);
		}catch(Exception e) {
			ExceptionLog.report(e);
		}
	}
}
