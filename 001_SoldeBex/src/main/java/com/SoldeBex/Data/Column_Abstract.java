package com.SoldeBex.Data;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

public abstract class Column_Abstract implements Serializable{
	protected static final int HEADER_MAGIC = 92876464;
	protected static final int CHUNK_SIZE = 1000;
	protected String columnName = null;
	public boolean active = true;
	private static final String[] STRINGS;

	//decodes the stored strings, read in length-prefixed chunks from two data parts
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		int seed = 40;
		boolean secondPart = false;
		while (true) {
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), seed);
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			seed = 84;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 100;
					break;
				case 5:
					key = 88;
					break;
				default:
					key = 64;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

	public String name() throws Exception{try{
		if (this.columnName ==  null)
			throw new Exception(STRINGS[5]);
		return this.columnName;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}};
	public abstract String uniqueID();
	public static Column_Abstract getColumnFromID(String ID){try{
		if (ID.equalsIgnoreCase(STRINGS[9])) return new Column_Int();
		if (ID.equalsIgnoreCase(STRINGS[7])) return new Column_Text();
		if (ID.equalsIgnoreCase(STRINGS[8])) return new Column_Bool();
		if (ID.equalsIgnoreCase(STRINGS[3])) return new Column_Double();
		if (ID.equalsIgnoreCase(STRINGS[0])) return new Column_Float();
		return null;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);return null;}}
	public static Column_Abstract getColumnFromClassname(String classname){try{
		if (classname.endsWith(STRINGS[11])) return new Column_Int();
		if (classname.endsWith(STRINGS[1])) return new Column_Text();
		if (classname.endsWith(STRINGS[10])) return new Column_Bool();
		if (classname.endsWith(STRINGS[2])) return new Column_Double();
		if (classname.endsWith(STRINGS[4])) return new Column_Float();
		return null;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);return null;}}
	public abstract void save(RandomAccessFile rawdata) throws Exception;
	public abstract void read(RandomAccessFile rawdata) throws Exception;
	public abstract void sort(int sortingReason);
	public abstract DataType type();
	public abstract Column_Abstract createExactCopy();
	public abstract void remove(int dataindex);
	
	protected boolean[] modifiedFlags = new boolean[100];//grown on demand by resizeModification
	public void clearModificationFlag(){
		for (int mod=0;mod<modifiedFlags.length;mod++){
			this.modifiedFlags[mod] = false;
		}
	}
	protected void resizeModification(int index) throws Exception{try{
		if (index >= this.modifiedFlags.length){//resize array
			int newSize = index + (this.modifiedFlags.length/2);
			boolean[] mod = Arrays.copyOf(this.modifiedFlags, newSize);
			for (int m=this.modifiedFlags.length;m<newSize;m++)
				mod[m] = false;
			this.modifiedFlags = null;
			this.modifiedFlags = mod;
		}
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}}
	protected void setModified(int index) throws Exception{try{
		resizeModification(index);
		this.modifiedFlags[index] = true;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}}
	public boolean modified(int index) throws Exception{try{
		this.resizeModification(index);
		return this.modifiedFlags[index];
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}}
	public abstract void putLong(int index, long value) throws Exception;
	public abstract long getLong(int index) throws Exception;
	public abstract void putInt(int index, int value) throws Exception;
	public abstract int getInt(int index) throws Exception;
	public abstract void putBool(int index, boolean value) throws Exception;
	public abstract boolean getBool(int index) throws Exception;
	public abstract void putFloat(int index, float value) throws Exception;
	public abstract float getFloat(int index) throws Exception;
	public abstract void putDouble(int index, double value) throws Exception;
	public abstract double getDouble(int index) throws Exception;
	public abstract void putString(int index, String text) throws Exception;
	public abstract String getString(int index) throws Exception;
	public abstract String getString(int index, int offset) throws Exception;
	public abstract void putIntArray(int index, int[] array);
	public abstract int[] getIntArray(int index);
	public abstract void putFloatArray(int index, float[] array);
	public abstract float[] getFloatArray(int index);
	
	protected int traceHeaderIndex = -999999;//negative until set
	public int traceHeader_getIndex() throws Exception{try{
		if (this.traceHeaderIndex < 0)
			throw new Exception(STRINGS[6]);
		return this.traceHeaderIndex;
	}catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);throw ex;}}
	public void traceHeader_setIndex(int index){
		this.traceHeaderIndex = index;
	}

}
