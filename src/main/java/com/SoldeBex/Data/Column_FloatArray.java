package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Column_FloatArray provides a simple data container that stores an array of floats per row
 */
public class Column_FloatArray extends Column implements Serializable{
    /**
     * constructor
     */
    public Column_FloatArray(){

    }

    /**
     * getTypeName
     * @return string with the type name
     */
    @Override
    public String getTypeName(){
        return "Column_FloatArray";
    }

    /**
     * protected storage for the column
     */
    protected float[][] rows = new float[100][];

    /**
     * constructor
     * @param name : column name
     * @param width : width of the array
     * @throws Exception if name length is not greater than 0 this is thrown
     */
    public Column_FloatArray(String name, int width) throws Exception{
        // Width is stored before the name check, so a rejected name still leaves the width set. A
        // null name throws NullPointerException, which is caught, reported and rethrown like the
        // empty-name case.
        try {
            this.width = width;

            if (name.length() < 1)
                throw new Exception("name cannot be zero length");

            this.name = name;

            // Every row is allocated up front at the given width, so setFloatArray can copy into
            // an existing row without creating arrays.
            rows = new float[100][width];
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
            dataBuffer.writeInt(width);
            dataBuffer.writeFloatMatrixArray(rows);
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
            if (version != 1000)
                throw new Exception("Bad version");

            name = dataBuffer.readString();
            width = dataBuffer.readInt();
            rows = dataBuffer.readFloatMatrixArray();
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * constructor
     * @param name : column name
     * @param size : initial size
     * @param width : width of rows
     * @throws Exception on error
     */
    public Column_FloatArray(String name, int size, int width) throws Exception{
        try {
            this.width =width;

            if (name.length() < 1)
                throw new Exception("name cannot be zero length");

            this.name = name;

            // Capacity is size plus 100 spare rows, never under 100: size 20 gives 120 rows, size
            // -50 gives 100.
            rows = new float[Math.max(100,(size+100))][width];
            clearFlags();
        }catch(Exception ex){
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * removeRow
     * @param index : the row at index is replaced by shifting the following rows down by one
     */
    @Override
    public void removeRow(int index){
        try{
            // Each following row reference moves down one slot and the last slot gets a new
            // zero-filled row. A negative index throws inside the loop and is only reported, not
            // rethrown.
            for(int row=index;row < rows.length-1;row++)
                rows[row] = rows[row+1];
            if (index < rows.length-1)
                rows[rows.length-1] = new float[width];
        }catch(Exception ex){
            ExceptionLog.report(ex);
        }
    }

    /**
     * sort
     * @param size : number of leading rows visited; rows are not reordered
     */
    @Override
    public void sort(int size){
        try {
            int length = Math.min(rows.length, size);

            boolean swapped = true;

            while (swapped == true) {
                swapped = false;

                for (int c = 0; c < length - 1; c++) {
                    float[] left = rows[c];
                    float[] right = rows[c+1];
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
        // File layout is magic, version, name in modified UTF-8, row count, width, then rowCount
        // times width floats; readFromFile expects exactly this order.
        try{
            // magic number and format version
            file.writeInt(92876464);
            file.writeInt(1000);

            file.writeUTF(name);

            file.writeInt(rows.length);
            file.writeInt(width);

            // Four bytes per float: 100 rows of width 3 give 1200 bytes.
            int size = rows.length * 4* width;

            ByteBuffer byteBuffer = ByteBufferPool.getBuffer(0,size);
            for(int row=0;row < rows.length;row++){
                for(int i=0;i < width;i++)
                    byteBuffer.putFloat(rows[row][i]);
            }

            // Only size bytes from the start of the backing array are written, so a larger pooled
            // array adds nothing to the file.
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

            // The name is assigned before the dimension checks, so a rejected file still leaves it
            // changed; width is assigned only after the checks pass.
            name = file.readUTF();

            int rowCount = file.readInt();
            int rowWidth = file.readInt();

            if ((rowCount < 0) || (rowWidth < 0))
                throw new Exception("invalid dimensions");

            // The product is taken in long so large headers cannot wrap: 50000 rows of width 20000
            // need 4,000,000,000 bytes, which would overflow int but is rejected here. The count
            // must also fit in the rest of the file, so a corrupt header cannot force a huge
            // allocation.
            long byteCount = (long) rowCount * 4L * (long) rowWidth;
            if ((byteCount > Integer.MAX_VALUE) || (byteCount > file.length() - file.getFilePointer()))
                throw new Exception("invalid dimensions");
            width = rowWidth;

            // Allocation happens only after the checks, which also keep the int product below from
            // overflowing.
            rows = new float[rowCount][width];

            int size = rowCount * 4*width;

            ByteBuffer byteBuffer = ByteBufferPool.getBuffer(0,size);
            file.read(byteBuffer.array(),0,size);

            // Rows are filled in the same row-major order writeToFile used.
            for(int row=0;row < rows.length;row++){
                for(int i=0;i < width;i++)
                    rows[row][i] = byteBuffer.getFloat();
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
            // The copy gets exactly rows.length rows, the same as the source.
            Column_FloatArray column = new Column_FloatArray(name,rows.length,width);
            column.rows = new float[rows.length][width];
            for(int row=0;row < rows.length;row++)
                column.setFloatArray(row,rows[row]);

            // setFloatArray sets no flags, but clearing here leaves the copy unflagged whatever
            // the source held.
            column.clearFlags();
            return column;
        }catch(Exception ex){
            ExceptionLog.report(ex);
            // Failure is reported and signalled by null rather than an exception.
            return null;
        }
    }

    /**
     * getDataType
     * @return data type
     */
    @Override
    public DataType getDataType(){
        return DataType.FloatArray;
    }

    /**
     * enlarge as necessary to ensure row index
     * @param rowIndex : index to contain
     * @throws Exception on error
     */
    protected void ensureCapacity(int rowIndex) throws Exception{
        try{
            // Growth goes to rowIndex plus half the current length: with 100 rows, rowIndex 100
            // gives 150. Old rows are copied at the current width and new rows are filled with
            // -999999f.
            if (rowIndex < rows.length)
                return;

            int increment = rows.length/2;
            int size = rowIndex + increment;

            float[][] newColumn = new float[size][];

            for(int i=0;i < rows.length;i++) {
                newColumn[i] = Arrays.copyOf(rows[i],width);
            }

            for(int i=rows.length;i < size;i++) {
                newColumn[i] = new float[width];
                for (int w=0;w < width;w++)
                    newColumn[i][w] = -999999f;
            }
            rows = null;
            rows = newColumn;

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
    }

    /**
     * getBoolean
     * @param rowIndex : row index
     * @throws Exception on error
     * @return value
     */
    @Override
    public boolean getBoolean(int rowIndex) throws Exception{
        return false;
    }

    /**
     * setLong
     * @param rowIndex : index of row to set
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setLong(int rowIndex, long value) throws Exception{
    }

    /**
     * getLong
     * @param rowIndex : index of desired value
     * @return get value at position rowIndex
     * @throws Exception on error
     */
    @Override
    public long getLong(int rowIndex) throws Exception{
        return 0;
    }

    /**
     * setInt
     * @param rowIndex : row index
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setInt(int rowIndex, int value) throws Exception{
    }

    /**
     * getInt
     * @param rowIndex : index of desired item
     * @return : value at position rowIndex
     * @throws Exception on error
     */
    @Override
    public int getInt(int rowIndex) throws Exception{
        return 0;
    }

    /**
     * setFloat
     * @param rowIndex : row index
     * @param value : value
     * @throws Exception on error
     */
    @Override
    public void setFloat(int rowIndex, float value) throws Exception{
    }

    /**
     * getFloat
     * @param rowIndex : row index
     * @return item at position rowIndex
     * @throws Exception on error
     */
    @Override
    public float getFloat(int rowIndex) throws Exception{
        return 0.f;
    }

    /**
     * setDouble
     * @param rowIndex : index of row to set
     * @param value : value to set
     * @throws Exception on error
     */
    @Override
    public void setDouble(int rowIndex, double value) throws Exception{
    }

    /**
     * getDouble
     * @param rowIndex : index
     * @throws Exception on error
     * @return item at position rowIndex
     */
    @Override
    public double getDouble(int rowIndex) throws Exception{
        return 0.;
    }

    /**
     * setText
     * @param rowIndex : index
     * @param value : value
     */
    @Override
    public void setText(int rowIndex, String value) throws Exception{
    }

    @Override
    public String getTextRange(int rowIndex, int precision) throws Exception{
        return "";
    }

    /**
     * getText
     * @param rowIndex : index
     * @return value at position rowIndex
     */
    @Override
    public String getText(int rowIndex) throws Exception{
        return "";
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
     * @param rowIndex : row index
     * @return value at position rowIndex
     */
    @Override
    public int[] getIntArray(int rowIndex){
        return null;
    }

    /**
     * setFloatArray
     * @param rowIndex : index to set
     * @param value : value to set
     */
    @Override
    public void setFloatArray(int rowIndex, float[] value){
        // An out-of-range index or an array of the wrong length is ignored without error, and the
        // column never grows here. Values are copied into the stored row, so the caller may reuse
        // its array. A null value throws NullPointerException.
        if ((rowIndex >= 0) && (rowIndex < rows.length))
            if (value.length == width) {
                System.arraycopy(value, 0, rows[rowIndex], 0, width);
            }
    }

    /**
     * getFloatArray
     * @param rowIndex : row index
     * @return value at position rowIndex
     */
    @Override
    public float[] getFloatArray(int rowIndex){
        // The stored row itself is returned, so writes to the result change the column.
        if ((rowIndex >= 0) && (rowIndex < rows.length))
            return rows[rowIndex];
        return null;
    }

    /**
     * return array width
     * @return width
     */
    public int getWidth(){
        return width;
    }

    /**
     * width of each row
     */
    int width;
}
