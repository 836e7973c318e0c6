package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.StringUtils;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Column_Int provides a simple data container that stores integers.
 */
public class Column_Int extends Column implements Serializable{
    /**
     * constructor
     */
    public Column_Int(){

    }

    /**
     * getTypeName
     * @return string with the type name
     */
    @Override
    public String getTypeName(){
        return "Column_Int";
    }

    /**
     * array of integers
     */
    protected int[] values = new int[100];

    /**
     * constructor
     * @param name : column name
     * @throws Exception if name length is not greater than 0 this is thrown
     */
    public Column_Int(String name) throws Exception{
        // A null name throws NullPointerException, which is caught, reported and rethrown like the
        // empty-name case.
        try {
            if (name.length() < 1)
                throw new Exception("name cannot be zero length");

            this.name = name;

            values = new int[100];
            clearFlags();
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * constructor
     * @param name : column name
     * @param size : initial size
     * @throws Exception on error
     */
    public Column_Int(String name, int size) throws Exception{
        try {
            if (name.length() < 1)
                throw new Exception("name cannot be zero length");

            this.name = name;

            // Capacity is size plus 100 spare values, never under 100: size 20 gives 120, size -50
            // gives 100.
            values = new int[Math.max(100,(size+100))];
            clearFlags();
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * send object to DataBuffer dataBuffer
     * @param dataBuffer : dataBuffer
     * @throws Exception on error
     */
    @Override
    public void writeTo(DataBuffer dataBuffer) throws Exception{
        try {
            // magic number and format version
            dataBuffer.writeInt(92876464);
            dataBuffer.writeInt(1000);

            dataBuffer.writeString(name);

            dataBuffer.writeIntArray(values);
        }catch (Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * get object from DataBuffer dataBuffer
     * @param dataBuffer : dataBuffer
     * @throws Exception on error
     */
    @Override
    public void readFrom(DataBuffer dataBuffer) throws Exception{
        try {
            int magic = dataBuffer.readInt();
            int version = dataBuffer.readInt();

            if (magic != 92876464)
                throw new Exception("bad magic");

            // The name and values are replaced only after both header checks pass, so a bad header
            // leaves the column as it was.
            if (version != 1000)
                throw new Exception("Bad version");

            name = dataBuffer.readString();

            // The array returned by readIntArray replaces values, so the column length becomes the
            // stored length.
            values = dataBuffer.readIntArray();
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * removeRow
     * @param index : the value at index is replaced by shifting the following values down by one
     */
    @Override
    public void removeRow(int index){
        try{
            // Each following value moves down one slot and the last slot keeps its value. A
            // negative index throws inside the loop and is only reported, not rethrown.
            for(int i=index;i < values.length-1;i++)
                values[i] = values[i+1];
        }catch(Exception ex){
            ExceptionLog.report(ex);
        }
    }

    /**
     * sort
     * @param size : number of leading values sorted in ascending order
     */
    @Override
    public void sort(int size){
        try {
            // Bubble sort over the first min(length, size) values; values past that point are
            // untouched and a size of 0 or 1 does nothing. Passes repeat until one makes no swap,
            // so already sorted input costs a single pass.
            int length = Math.min(values.length, size);

            boolean swapped = true;

            while (swapped == true) {
                swapped = false;

                for (int c = 0; c < length - 1; c++) {
                    int left = values[c];
                    int right = values[c+1];

                    if (right < left) {
                        swapped = true;
                        values[c] = right;
                        values[c + 1] = left;
                    }
                }
            }
        }catch(Exception ex){
            ExceptionLog.report(ex);
        }
    }

    /**
     * write to RandomAccessFile file
     * @param file : open file
     * @throws Exception
     */
    @Override
    public void writeToFile(RandomAccessFile file) throws Exception{
        try{
            // magic number and format version
            file.writeInt(92876464);
            file.writeInt(1000);

            file.writeUTF(name);

            file.writeInt(values.length);

            // Four bytes per int: 150 values give 600 bytes.
            int size = values.length * 4;

            ByteBuffer byteBuffer = ByteBufferPool.getBuffer(0,size);
            for(int i=0;i < values.length;i++)
                byteBuffer.putInt(values[i]);

            file.write(byteBuffer.array(),0,size);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * read from RandomAccessFile file
     * @param file : open file
     * @throws Exception
     */
    @Override
    public void readFromFile(RandomAccessFile file) throws Exception{
        try{
            int magic = file.readInt();
            if (magic != 92876464) throw new Exception("magic != Magic");

            int version = file.readInt();
            if (version != 1000) throw new Exception("unrecognized version");

            // The name is assigned before the size checks, so a file rejected below still leaves
            // the name changed.
            name = file.readUTF();

            int size = file.readInt();

            if (size < 0)
                throw new Exception("invalid size");

            // The product is taken in long so a count above about 536 million cannot wrap, and it
            // must fit in the rest of the file, so a corrupt header cannot force a huge
            // allocation.
            long byteCount = 4L * (long) size;
            if ((byteCount > Integer.MAX_VALUE) || (byteCount > file.length() - file.getFilePointer()))
                throw new Exception("invalid size");

            // Allocation happens only after the checks, so the int product below cannot overflow.
            values = new int[size];

            size = 4 *values.length;

            ByteBuffer byteBuffer = ByteBufferPool.getBuffer(0,size);
            file.read(byteBuffer.array(),0,size);

            for(int i=0;i < values.length;i++) {
                values[i] = byteBuffer.getInt();
            }
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * copy
     * @return Column
     */
    @Override
    public Column copy(){
        try{
            // The copy gets values.length plus 100 slots, so it is larger than the source; the
            // extra slots stay 0.
            Column_Int column = new Column_Int(name,values.length);
            for(int i=0;i < values.length;i++)
                column.setInt(i,values[i]);

            // setInt flags every copied row, so flags are cleared afterwards to leave the copy
            // unflagged.
            column.clearFlags();
            return column;
        }catch(Exception ex){
            ExceptionLog.report(ex);
            return null;
        }
    }

    /**
     * getDataType
     * @return data type
     */
    @Override
    public DataType getDataType(){
        return DataType.Int;
    }

    /**
     * enlarge as necessary to ensure row index
     * @param rowIndex : index to contain
     * @throws Exception on error
     */
    protected void ensureCapacity(int rowIndex) throws Exception{
        try{
            // Growth goes to rowIndex plus half the current length: with 100 values, rowIndex 100
            // gives 150. A negative rowIndex returns here and fails later at the array access.
            if (rowIndex < values.length)
                return;

            int increment = values.length/2;
            int size = rowIndex + Math.max(1, increment);
            int[] newColumn = Arrays.copyOf(values,size);
           // New slots are filled with -999999, which getText then shows as a number like any
           // other.
           for(int i=values.length;i < size;i++)
               newColumn[i] = -999999;
            values = null;
            values = newColumn;

        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setBoolean
     * @param rowIndex : row index
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setBoolean(int rowIndex, boolean value) throws Exception{
        try {
            if (value == true)
                setInt(rowIndex,1);
            else
                setInt(rowIndex,0);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getBoolean
     * @param rowIndex : row index
     * @throws Exception on error
     * @return value
     */
    @Override
    public boolean getBoolean(int rowIndex) throws Exception{
        try {
            // Any nonzero value is true, including the -999999 fill of grown slots.
            return getInt(rowIndex) != 0;
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setLong
     * @param rowIndex : index of row to set
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setLong(int rowIndex, long value) throws Exception{
        try {
            // Writing past the end grows the array instead of failing.
            ensureCapacity(rowIndex);

            // The cast keeps the low 32 bits: 4294967297L stores 1.
            values[rowIndex] = (int) value;

            setFlag(rowIndex);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getLong
     * @param rowIndex : index of desired value
     * @return get value at position rowIndex
     * @throws Exception on error
     */
    @Override
    public long getLong(int rowIndex) throws Exception{
        try {
            ensureCapacity(rowIndex);

            return (long) values[rowIndex];
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setInt
     * @param rowIndex : row index
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setInt(int rowIndex, int value) throws Exception{
        try {
            ensureCapacity(rowIndex);

            values[rowIndex] = value;

            setFlag(rowIndex);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getInt
     * @param rowIndex : index of desired item
     * @return : value at position rowIndex
     * @throws Exception on error
     */
    @Override
    public int getInt(int rowIndex) throws Exception{
        try {
            // Reading past the end also grows the array, so such a read returns -999999 and leaves
            // the column larger.
            ensureCapacity(rowIndex);

            return  values[rowIndex];
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setFloat
     * @param rowIndex : row index
     * @param value : value
     * @throws Exception on error
     */
    @Override
    public void setFloat(int rowIndex, float value) throws Exception{
        try {
            // Halves round up: 2.5f stores 3 and -2.5f stores -2; NaN stores 0 and out-of-range
            // values clamp to the int limits.
            setInt(rowIndex,Math.round(value));
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getFloat
     * @param rowIndex : row index
     * @return item at position rowIndex
     * @throws Exception on error
     */
    @Override
    public float getFloat(int rowIndex) throws Exception{
        try {
            return (float) getInt(rowIndex);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setDouble
     * @param rowIndex : index of row to set
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setDouble(int rowIndex, double value) throws Exception{
        try {
            // The value is rounded as a double and then clamped to the int limits, so whole
            // numbers that fit in an int are stored exactly.
            setInt(rowIndex,(int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value))));
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * getDouble
     * @param rowIndex : index
     * @throws Exception on error
     * @return item at position rowIndex
     */
    @Override
    public double getDouble(int rowIndex) throws Exception{
        try {
            return (double) getInt(rowIndex);
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setText
     * @param rowIndex : index
     * @param value : value
     */
    @Override
    public void setText(int rowIndex, String value) throws Exception{
        try{
            // Any failure while parsing or storing writes -999999 instead; the outer catch reports
            // a failure of that fallback write without rethrowing.
            try {
                int newValue = Integer.parseInt(StringUtils.removeSpaces(value));
                setInt(rowIndex, newValue);
            }catch(Exception inner){
                setInt(rowIndex,-999999);
            }
        }catch(Exception ex){
            ExceptionLog.report(ex);
        }
    }

    /**
     * get selected precision for display
     * @param rowIndex row index
     * @param precision precision
     * @return value at position rowIndex as text
     * @throws Exception
     */
    @Override
    public String getTextRange(int rowIndex, int precision) throws Exception{
        // precision is ignored because an int has no fractional digits.
        return getText(rowIndex);
    }

    /**
     * getText
     * @param rowIndex : index
     * @return value at position rowIndex
     */
    @Override
    public String getText(int rowIndex) throws Exception{
        try {
            return Integer.toString(getInt(rowIndex));
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * setIntArray
     * @param rowIndex : index to set
     * @param value : value to set
     */
    @Override
    public void setIntArray(int rowIndex, int[] value){
    }

    /**
     * getIntArray
     * @param index : row index
     * @return value at position rowIndex
     */
    @Override
    public int[] getIntArray(int index){
        return null;
    }

    /**
     * setFloatArray
     * @param rowIndex : index to set
     * @param value : value to set
     */
    @Override
    public void setFloatArray(int rowIndex, float[] value){
    }

    /**
     * getFloatArray
     * @param rowIndex : row index
     * @return value at position rowIndex
     */
    @Override
    public float[] getFloatArray(int rowIndex){
        return null;
    }

    /**
     * return array width
     * @return width
     */
    public int getWidth(){
        // A scalar column, so the width is always 0.
        return 0;
    }
}
