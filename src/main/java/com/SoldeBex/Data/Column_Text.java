/*
 * Stores one named column as a list of strings indexed by row, and grows the list with blank
 * entries whenever a read or write reaches past its end. The scalar setters turn their value into
 * text and store it through setText. The getters parse what getText returns, so a number comes
 * back only if its text parses as the requested type. The column is saved and restored through a
 * DataBuffer or a RandomAccessFile, each with a matching write and read order, and errors are
 * reported to ExceptionLog.
 */
package com.SoldeBex.Data;

import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Column_Text extends Column implements Serializable{

    /**
     * The list's size is the row count; ensureCapacity grows it and removeRow shrinks it.
     */
    protected ArrayList<String> values = new ArrayList<>();

    @Override
    public String getTypeName() {return "Column_Text";}

    public Column_Text() {}

    public Column_Text(String name) throws Exception {
        try {
            if(name.length() < 1) throw new Exception("name cannot be zero length");
            this.name = name;
            clearFlags();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Pre-fills capacity blank strings, so rows 0 to capacity-1 read as empty without growth; a
     * capacity of 0 or less adds none.
     */
    public Column_Text(String name, int capacity) throws Exception {
        try {
            if(name.length() < 1) throw new Exception("name cannot be zero length");
            this.name = name;
            for(int k=0; k<capacity; k++) values.add("");
            clearFlags();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Writes header ints, name, then all strings. readFrom reads the same order.
     */
    @Override
    public void writeTo(DataBuffer buf) throws Exception {
        try {
            // These header values are the same ones Column_Long writes, so the header alone does
            // not tell the two column types apart.
            buf.writeInt(92876464);
            buf.writeInt(1000); // version id
            buf.writeString(name);
            buf.writeStrings(values);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void readFrom(DataBuffer buf) throws Exception {
        try {
            int magicValue = buf.readInt();
            int versionValue = buf.readInt();
            if(magicValue != 92876464) throw new Exception("bad magic");
            if(versionValue != 1000) throw new Exception("Bad version");
            
            name = buf.readString();
            values = buf.readStrings();
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * ArrayList.remove shifts later rows up and shrinks the list by one; an out-of-range index is
     * reported, not thrown.
     */
    @Override
    public void removeRow(int index) {
        try {
            values.remove(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }


    /**
     * Sorts the whole list in String order regardless of count, so numbers stored as text compare
     * by characters: "10" sorts before "9". A null entry makes the sort throw, which is only
     * reported.
     */
    @Override
    public void sort(int count) {
        try {
            Collections.sort(values);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
    }

    @Override
    public void writeToFile(RandomAccessFile file) throws Exception {
        try {
            file.writeInt(92876464);
            file.writeInt(1000); // version id
            file.writeUTF(name);
            file.writeInt(values.size());
            // writeUTF throws for a null entry or for one whose encoded form exceeds 65535 bytes,
            // after earlier entries have already been written.
            for(int k=0; k<values.size(); k++) file.writeUTF(values.get(k));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void readFromFile(RandomAccessFile file) throws Exception {

        try {
            // The list is emptied before the header is checked, so a bad header leaves the column
            // with no rows but with its old name.
            values.clear();
            if(file.readInt() != 92876464) throw new Exception("magic != Magic");
            if(file.readInt() != 1000) throw new Exception("unrecognized version");
            name = file.readUTF();
            int count = file.readInt();
            for(int k=0; k<count; k++) values.add(file.readUTF());
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public Column copy() {
        try {
            // Pre-filling to the source size means each setText below lands inside the list;
            // clearFlags runs after the loop because each setText call sets a flag.
            Column_Text clone = new Column_Text(name, values.size());
            for(int k=0; k<values.size(); k++) clone.setText(k, values.get(k));
            clone.clearFlags();
            return clone;
        } catch (Exception ex) {
            ExceptionLog.report(ex);
        }
        return null;
    }

    @Override
    public DataType getDataType() {return DataType.Text;}

    /**
     * Appends 5 + index - size blanks, so the list ends 5 slots past index: size 10 and index 12
     * add 7 entries for a size of 17. A negative index returns without change, and the following
     * list access throws.
     */
    protected void ensureCapacity(int index) throws Exception {
        try {
            if(index < values.size()) return;
            int count = 5 + index - values.size();
            for(int k=0; k<count; k++) values.add("");
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setBoolean(int index, boolean value) throws Exception {
        try {
            setText(index, Boolean.toString(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Only text equal to true, ignoring case, reads as true; blanks and any other text read as
     * false.
     */
    @Override
    public boolean getBoolean(int index) throws Exception {
        try {
            return Boolean.parseBoolean(getText(index));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setLong(int index, long value) throws Exception {
        try {
            setText(index, Long.toString(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public long getLong(int index) throws Exception {
        try {
            // A blank or non-integer entry throws NumberFormatException after being reported;
            // setFloat(1.0f) stores "1.0", which fails here.
            return Long.parseLong(getText(index));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setInt(int index, int value) throws Exception {
        try {
            setText(index, Integer.toString(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public int getInt(int index) throws Exception {
        try {
            return Integer.parseInt(getText(index));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setFloat(int index, float value) throws Exception {
        try {
            setText(index, Float.toString(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public float getFloat(int index) throws Exception {
        try {
            return Float.parseFloat(getText(index));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public void setDouble(int index, double value) throws Exception {
        try {
            setText(index, Double.toString(value));
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    @Override
    public double getDouble(int index) throws Exception {
        try {
            // Unlike the other getters, a parse failure here is neither reported nor rethrown;
            // blank or non-numeric entries read as -9999.0.
            return Double.parseDouble(getText(index));
        } catch (Exception ex) {
        }
        return -9999.0;
    }

    @Override
    public void setText(int index, String text) throws Exception {
        try {
            ensureCapacity(index);
            values.set(index, text);
            setFlag(index);
        } catch (Exception ex) {
            ExceptionLog.report(ex);
            throw ex;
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
            // Reading past the end grows the list, so getText on a new index returns an empty
            // string and changes the size.
            ensureCapacity(index);
            return values.get(index);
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
