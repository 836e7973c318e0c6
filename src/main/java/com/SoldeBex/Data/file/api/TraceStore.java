/*
 * Declares the operations of a column-oriented trace table: column lookup by name or index, and
 * typed getters and setters addressed by a long row and an int column. It also covers appending
 * ensembles, tables or rows, writing chosen rows into an ensemble, and saving or closing the
 * store. TraceData returns its wrapped table as this type from getTraceFile.
 */
package com.SoldeBex.Data.file.api;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;

import java.util.ArrayList;
import java.util.logging.Logger;

public interface TraceStore {
    int appendEnsemble(TraceEnsemble ensemble) throws Exception;

    void appendTable(DataTable table) throws Exception;

    int addColumn(String name, DataType type) throws Exception;

    int size();

    boolean containsName(String name);

    int indexOf(String name);

    String nameOf(int index);

    DataType typeOf(int index);

    ArrayList<String> names();

    ArrayList<String> valuesOf(String name);

    void setString(String first, String second);

    void setAttribute(String name1, String name2, float threshold);

    void write(TraceEnsemble ensemble) throws Exception;

    void finishedAppending(Logger logger) throws Exception;

    boolean isFlagSet(long row, int col, int bitMask) throws Exception;

    float getFloat(long rowIndex, int columnIndex) throws Exception;

    /**
     * TraceData reads column values through this for index building, range scans and export.
     */
    int getInt(long rowIndex, int columnIndex) throws Exception;

    long getLong(long rowIndex, int columnIndex) throws Exception;

    String getString(long rowIndex, int columnIndex);

    void writeName(TraceEnsemble ensemble, String name);

    boolean supports(DataType type) throws Exception;

    String getName();

    void writeRange(TraceEnsemble ensemble, long start, int n) throws Exception;

    /**
     * TraceData passes its collected row numbers and matchCount here to write just those rows into
     * an ensemble.
     */
    void writeColumn(TraceEnsemble ensemble, Column_Long rowIndices, int count) throws Exception;

    void writeTrace(TraceEnsemble ensemble, String name1, int low1, int hi1, String name2, int low2, int hi2) throws Exception;

    void writeValues(TraceEnsemble ensemble, long[] values, int n) throws Exception;

    /**
     * TraceData falls back to this for a ShotID or ReceiverID range when its index yields no rows,
     * and for any other column.
     */
    void writeFiltered(TraceEnsemble ensemble, String valueColumnName, int minValue, int maxValue) throws Exception;

    void flush(TraceEnsemble ensemble) throws Exception;

    void loadRange(DataTable table, long rowStart, int rowCount) throws Exception;

    void setFloat(long rowIndex, int columnIndex, float value) throws Exception;

    void setInt(long rowIndex, int columnIndex, int value) throws Exception;

    void setLong(long rowIndex, int columnIndex, long value) throws Exception;

    void clear() throws Exception;

    /**
     * TraceData iterates rows 0 to count() - 1 and passes these long row indices to the getters
     * and setters.
     */
    long count();

    void close() throws Exception;

    void saveHeaderFile(Logger logger) throws Exception;

    int getBufferRowCapacity();

    void setScale(int col, float value) ;

    void setFlag(long i, int header_num, int bits, boolean state) throws Exception;

    void setEnabled(boolean enabled) ;

    boolean toggleFlag(long row, int col, int bitMask) throws Exception;

    void appendRows(long rowsToAdd);
}
