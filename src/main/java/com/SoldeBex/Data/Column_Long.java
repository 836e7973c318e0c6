/*
 * Stores one named column of long values in a growable array indexed by row, and converts other
 * scalar types and text to and from long on the way in and out. The scalar and text setters all go
 * through setLong, and the getters read through getLong. Both of those call ensureCapacity first,
 * so any non-negative index is accepted and even a read past the end grows the array. The column
 * can be saved and restored through a DataBuffer or a RandomAccessFile, and each write/read pair
 * uses the same header and field order. Errors are reported to ExceptionLog; most methods then
 * rethrow them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Long extends Column implements Serializable{

    /**
     * Starts with 100 zeroed slots. Slots are rows and there is no separate row count, so unused
     * tail slots hold zero, or -999999 once the array has grown.
     */
    protected long[] values = new long[100];

    @Override
    public String getTypeName() {return "Column_Long";}
     

    public Column_Long() {}

    public Column_Long(String name) throws Exception {
        try {
            if(name.length() < 1) throw new Exception("name cannot be zero length");
            this.name = name;
            values = new long[100];
            clearFlags();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Allocates 100 slots beyond the requested capacity, with 100 as the floor: capacity 50 gives
     * 150 slots, and capacity -200 still gives 100.
     */
    public Column_Long(String name, int capacity) throws Exception {
        try {
            if(name.length() < 1) throw new Exception("name cannot be zero length");
            this.name = name;
            values = new long[Math.max(100, capacity + 100)];
            clearFlags();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Writes this column to the buffer: header ints, name, then the whole array including unused
     * tail slots. readFrom reads the same order.
     */
    @Override
    public void writeTo(DataBuffer buf) throws Exception {
        try {
            // This header pair is checked by readFrom, so changing either value makes earlier
            // buffers unreadable.
            buf.writeInt(92876464);
            buf.writeInt(1000); // version id
            buf.writeString(name);
            buf.writeLongArray(values);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Reads back what writeTo wrote. A header mismatch throws before name or values change.
     */
    @Override
    public void readFrom(DataBuffer buf) throws Exception {
        try {
            int magicValue = buf.readInt();
            int versionValue = buf.readInt();
            if(magicValue != 92876464) throw new Exception("bad magic");
            if(versionValue != 1000) throw new Exception("Bad version");
            
            name = buf.readString();
            values = buf.readLongArray();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Shifts every later slot down by one while the array keeps its length, so the last slot keeps
     * its old value and then appears twice. An index at or past the last slot changes nothing; a
     * negative index throws inside the loop and is only reported.
     */
    @Override
    public void removeRow(int index) {
        try {
            for(int k=index; k<values.length-1; k++) {
                values[k] = values[k+1];
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }


    /**
     * Bubble sort in ascending order over the first min(length, count) slots, repeating passes
     * until one pass makes no swap; slots past that limit stay where they are. Example: count 3 on
     * 5, 2, 9, 1 sorts only 5, 2, 9 into 2, 5, 9 and leaves 1 last. A count of 0 or 1 does
     * nothing.
     */
    @Override
    public void sort(int count) {
        try {
            int limit = Math.min(values.length, count);
            boolean adjusted = true;
            while(adjusted) {
                adjusted=false;
                for(int k=0; k<limit-1; k++) {
                    long current = values[k];
                    long next = values[k+1];
                    if(current > next) {
                        adjusted = true;
                        values[k] = next;
                        values[k+1] = current;
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    /**
     * File layout: header ints, modified UTF-8 name, slot count, then 8 bytes per slot, so 100
     * slots take 800 bytes after the count. readFromFile reads this same layout.
     */
    @Override
    public void writeToFile(RandomAccessFile file) throws Exception {
        try {
            file.writeInt(92876464);
            file.writeInt(1000); // version id
            file.writeUTF(name);
            // The slot count is stored so readFromFile can size the new array from it rather than
            // from the current one.
            file.writeInt(values.length);
            
            int byteCount = 8 * values.length;
            ByteBuffer buffer = ByteBufferPool.getBuffer(0, byteCount);
            
            for(int k=0; k<values.length; k++) buffer.putLong(values[k]);
            file.write(buffer.array(), 0, byteCount);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Replaces name and array from a file written by writeToFile. The new array length comes from
     * the stored count, not from the current array.
     */
    @Override
    public void readFromFile(RandomAccessFile file) throws Exception {

        try {
            if(file.readInt() != 92876464) throw new Exception("magic != Magic");
            if(file.readInt() != 1000) throw new Exception("unrecognized version");
            name = file.readUTF();

            int length = file.readInt();
            values = new long[length];
            int byteCount = 8 * length;
            
            ByteBuffer buffer = ByteBufferPool.getBuffer(0, byteCount);
            file.readFully(buffer.array(), 0, byteCount);
            for(int k=0; k<values.length; k++) values[k] = buffer.getLong();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * The clone gets values.length + 100 slots, so it is larger than the source and its extra tail
     * slots are zero. clearFlags runs after the copy loop, not before, because each setLong call
     * sets a flag. On failure the error is reported and null is returned.
     */
    @Override
    public Column copy() {
        try {
            Column_Long clone = new Column_Long(name, values.length);
            for(int k=0; k<values.length; k++) clone.setLong(k, values[k]);
            clone.clearFlags();
            return clone;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
        return null;
    }

    @Override
    public DataType getDataType() {return DataType.Long;}

    /**
     * When index is past the end, grows the array to the larger of index + 1 and index plus half
     * the current length, and fills the new slots with -999999. Example: 100 slots and index 100
     * give max(101, 150) = 150 slots, with 100 to 149 set to -999999. A negative index returns
     * unchanged, so the caller's array access then throws.
     */
    protected void ensureCapacity(int index) throws Exception {
        try {
            if(index < values.length) return;
            int newLength = Math.max(index + 1, index + values.length/2);
            long[] resized = Arrays.copyOf(values, newLength);            
            for(int k=values.length; k<newLength; k++) resized[k] = -999999L;
            values = null;
            values = resized;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setBoolean(int index, boolean value) throws Exception {
        try {
            if(value) this.setLong(index, 1);
            else this.setLong(index, 0);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Any nonzero value reads as true, including the -999999 fill value.
     */
    @Override
    public boolean getBoolean(int index) throws Exception {
        try {
            return (this.getLong(index) != 0);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setLong(int index, long value) throws Exception {
        try {
            ensureCapacity(index);
            values[index] = value;
            setFlag(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int index) throws Exception {
        try {
            ensureCapacity(index);
            return values[index];
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setInt(int index, int value) throws Exception {
        try {
            setLong(index, (long) value);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int index) throws Exception {
        try {
            // The cast keeps only the low 32 bits, so 4294967297 reads back as 1.
            return (int) getLong(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setFloat(int index, float value) throws Exception {
        try {
            // Math.round(float) returns an int, so results beyond the int range saturate, and
            // halves round up: 2.5 becomes 3 and -2.5 becomes -2.
            setLong(index, (long) Math.round(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(int index) throws Exception {
        try {
            // Widening to float loses exactness above 2^24, so 16777217 reads back as 16777216.
            return getLong(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setDouble(int index, double value) throws Exception {
        try {
            // Math.round(double) returns a long, so 2.5 stores 3 and -2.5 stores -2.
            setLong(index, Math.round(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(int index) throws Exception {
        try {
            return getLong(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Text that does not parse as a long after StringUtils.removeSpaces, such as 12.5, stores
     * -999999 instead of throwing. A failure in that fallback is only reported, so this method
     * does not rethrow despite its signature.
     */
    @Override
    public void setText(int index, String text) throws Exception {
        try {
            try {
                setLong(index, Long.parseLong(StringUtils.removeSpaces(text)));
            } catch (Exception ex) {
                setInt(index, -999999);
            }
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }
    
    @Override
    public String getTextRange(int start, int end) throws Exception {
        // return the text for the value at start, end is not used
        return getText(start);
    }

    @Override
    public String getText(int index) throws Exception {
        try {
            return Long.toString(getLong(index));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setIntArray(int index, int[] ints) {}
    @Override
    public int[] getIntArray(int index) {return null;}

    @Override
    public void setFloatArray(int index, float[] floats) {}
    @Override
    public float[] getFloatArray(int index) {return null;}

    public int getSize() {return 0;}
}
