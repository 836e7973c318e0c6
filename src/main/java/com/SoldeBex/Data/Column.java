/*
 * Abstract base for typed data columns. It declares per-row typed getters and setters, buffer and
 * file input and output, sorting, copying and row removal for subclasses to supply, and maps type
 * names to the six concrete subclasses. It also keeps a growable boolean flag array addressed by
 * index, and a header index that must be set before it is read. Both factories return null when
 * nothing matches or the argument fails.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

public abstract class Column implements Serializable {
    protected final static int magic = 92876464;

    protected static final int defaultCapacity = 1000;

    protected String name = null;
    /**
     * Throws, after reporting, when no name has been assigned, so a name must be set before this
     * is called.
     */
    public String getName() throws Exception {
        try {
            if (name == null) {
                throw new Exception("(m_name == null)");
            }
            return name;
        } catch(Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    public abstract String getTypeName();

    /**
     * Matches the whole name, ignoring case; an unknown name gives null, and a null name raises a
     * NullPointerException inside the try that is reported and also yields null.
     */
    public static Column createByName(String columnTypeName) {
        try {
            if (columnTypeName.equalsIgnoreCase("Column_Int")) return new Column_Int();
            else if (columnTypeName.equalsIgnoreCase("Column_Text")) return new Column_Text();
            else if (columnTypeName.equalsIgnoreCase("Column_Bool")) return new Column_Bool();
            else if (columnTypeName.equalsIgnoreCase("Column_Double")) return new Column_Double();
            else if (columnTypeName.equalsIgnoreCase("Column_Float")) return new Column_Float();
            else if (columnTypeName.equalsIgnoreCase("Column_Long")) return new Column_Long();
            else return null;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            return null;
        }
    }

    /**
     * Matches only the end of the string and is case-sensitive, so a qualified name such as
     * com.SoldeBex.Data.Column_Int still maps to Column_Int, but column_int does not.
     */
    public static Column createBySuffix(String columnTypeSuffix) {
        try {
            if (columnTypeSuffix.endsWith("Column_Int")) return new Column_Int();
            else if (columnTypeSuffix.endsWith("Column_Text")) return new Column_Text();
            else if (columnTypeSuffix.endsWith("Column_Bool")) return new Column_Bool();
            else if (columnTypeSuffix.endsWith("Column_Double")) return new Column_Double();
            else if (columnTypeSuffix.endsWith("Column_Float")) return new Column_Float();
            else if (columnTypeSuffix.endsWith("Column_Long")) return new Column_Long();
            else return null;
        } catch (Exception e) {
            ExceptionLog.report(e);
            return null;
        }
    }

    public abstract void readFrom(DataBuffer buffer) throws Exception;
    public abstract void writeTo(DataBuffer buffer) throws Exception;
    public abstract void readFromFile(RandomAccessFile file) throws Exception;
    public abstract void writeToFile(RandomAccessFile file) throws Exception;

    public abstract void sort(int count);
    public abstract DataType getDataType();
    public abstract Column copy();
    public abstract void removeRow(int row);

    /**
     * Flags start with room for indexes 0 to 99, all false, and grow on demand through
     * ensureFlagCapacity.
     */
    protected boolean[] m_flags = new boolean[100];
    /**
     * Resets values only; the array keeps whatever length it has grown to.
     */
    public void clearFlags() {
        for (int i = 0; i < m_flags.length; i++) m_flags[i] = false;
    }

    /**
     * Returns at once when the index already fits; otherwise the new length is the index plus half
     * the current length, e.g. length 100 and index 150 give 200, so index 150 fits. A negative
     * index passes the first check and then fails on the array access in the caller.
     */
    protected void ensureFlagCapacity(int index) throws Exception {
        try {
            if (index < m_flags.length) return;

            int growBy = m_flags.length / 2;
            int newCapacity = index + growBy;

            boolean[] temp = Arrays.copyOf(m_flags, newCapacity);
            for (int i = m_flags.length; i < newCapacity; i++) temp[i] = false;

            m_flags = null;
            m_flags = temp;

        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Grows the array first so any non-negative index can be set.
     */
    protected void setFlag(int index) throws Exception {
        try {
            ensureFlagCapacity(index);
            m_flags[index] = true;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Reading also grows the array, so asking about a far index allocates; any index beyond the
     * old length reads false.
     */
    public boolean isFlagSet(int index) throws Exception {
        try {
            ensureFlagCapacity(index);
            return m_flags[index];
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }


    public abstract void setLong(int rowIndex, long value) throws Exception;
    public abstract long getLong(int rowIndex) throws Exception;

    public abstract void setInt(int rowIndex, int value) throws Exception;
    public abstract int getInt(int rowIndex) throws Exception;

    public abstract void setBoolean(int rowIndex, boolean value) throws Exception;
    public abstract boolean getBoolean(int rowIndex) throws Exception;

    public abstract void setFloat(int rowIndex, float value) throws Exception;
    public abstract float getFloat(int rowIndex) throws Exception;

    public abstract void setDouble(int rowIndex, double value) throws Exception;
    public abstract double getDouble(int rowIndex) throws Exception;

    public abstract void setText(int rowIndex, String value) throws Exception;
    public abstract String getText(int rowIndex) throws Exception;

    public abstract String getTextRange(int rowIndex, int rowCount) throws Exception;

    public abstract void setIntArray(int rowIndex, int[] array);
    public abstract int[] getIntArray(int rowIndex);

    public abstract void setFloatArray(int rowIndex, float[] array);
    public abstract float[] getFloatArray(int rowIndex);

    public boolean m_active = true;
    /**
     * A negative value means unset; getHeaderIndex throws until setHeaderIndex stores a value of
     * zero or more.
     */
    protected int m_headerIndex = -999999;
    public int getHeaderIndex() throws Exception {
        try {
            if (m_headerIndex < 0) {
                throw new Exception("Header index not set");
            }
            return m_headerIndex;
        } catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Accepts any value, so storing a negative one returns the column to the unset state.
     */
    public void setHeaderIndex(int headerIndex) {
        m_headerIndex = headerIndex;
    }
}
