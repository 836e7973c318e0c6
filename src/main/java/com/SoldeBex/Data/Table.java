/*
 * Keeps a table as a list of typed Column objects that share one row count held by the table
 * itself, so addRow only bumps that count and every typed get or set checks the row against it
 * before handing off to the column. Tables are filled from CSV text, from a binary file with a
 * magic number and version header, from a DataBuffer, or by findAndLoad, which prefers an XML copy
 * and writes one when only the binary file exists. Setters, addRow and setName set the inherited
 * loaded flag to true, while saveToFile and loadFromFile set it to false. reset parks the current
 * columns in spareColumns so a later addColumn with the same name and type takes the old column
 * back. Many methods pass failures to ExceptionLog and then rethrow them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.index.IntMap;
import com.SoldeBex.log.DoubleRange;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

// * generic Data file class, based on columns

public class Table extends DataTable implements Serializable
{


    /**
     * Builds a Table from a CSV file whose first line names the columns. Each name picks its type:
     * "Killed" gives a Bool column, the six ID-like names give Int columns, and every other name
     * gives a Double column. Each later line becomes one row.
     */
    public static DataTable readCsv(String file) throws Exception
    {
        // Declared outside the try so the finally block can close the reader even when reading the
        // header fails.
        BufferedReader R = null;
        try
        {
            DataTable T = new Table();
            R = new BufferedReader(new FileReader(file));

            ArrayList<String> names = StringUtils.splitOnComma(R.readLine(), true);
            // Runs parallel to the table's columns, so types.get(col) gives the type of the column
            // a cell at position col goes into.
            ArrayList<DataType> types = new ArrayList<>();
            for (String name : names)
            {
                name = name.trim();
                // Matching ignores case after trimming, so a header of " ffid" still gives an Int
                // column.
                boolean isInt =
                        name.equalsIgnoreCase("LineNumber") ||
                                name.equalsIgnoreCase("PointNumber") ||
                                name.equalsIgnoreCase("PointIndex") ||
                                name.equalsIgnoreCase("ShotID") ||
                                name.equalsIgnoreCase("FFID") ||
                                name.equalsIgnoreCase("ReceiverID");
                if (name.equalsIgnoreCase("Killed"))
                {
                    T.addColumn(name, DataType.Bool);
                    types.add(DataType.Bool);
                }
                else if (isInt)
                {
                    T.addColumn(name, DataType.Int);
                    types.add(DataType.Int);
                }
                else
                {
                    T.addColumn(name, DataType.Double);
                    types.add(DataType.Double);
                }
            }

            String line = R.readLine();
            // Counts failed cells over the whole file, so only the first 10 stack traces are
            // printed however many cells fail.
            int count = 0;
            while (line != null)
            {
                // A line with more cells than the header makes types.get throw for the extra
                // cells; each is caught below and counted, and the row keeps the cells before it.
                ArrayList<String> values = StringUtils.splitOnChar(line, ',');
                // The row is added before any cell is parsed, so it exists even when every cell in
                // the line fails.
                int row = T.addRow();
                for (int col = 0; col < values.size(); col++)
                {
                    String v = values.get(col).trim();
                    double rv_double = -9999;
                    int rv_int = -9999, rv_bool = 0;
                    try
                    {
                        boolean foundBool = false;
                        // "true" and "false" are accepted in any column, as 1 and 0 for numeric
                        // columns.
                        if (v.equalsIgnoreCase("false"))
                        {
                            foundBool = false;
                            rv_double = 0;
                            rv_int = 0;
                        }
                        else if (v.equalsIgnoreCase("true"))
                        {
                            foundBool = true;
                            rv_double = 1;
                            rv_int = 1;
                        }
                        else
                        {
                            rv_double = Double.parseDouble(v);
                            // Rounds half up: 2.5 gives floor(3.0) = 3 and -2.5 gives floor(-2.0)
                            // = -2. A value too large for an int saturates at Integer.MAX_VALUE
                            // under Java's cast rules.
                            rv_int = (int) Math.floor(0.5 + rv_double);
                            // For Bool columns a number counts as true when it rounds to non-zero,
                            // so 0.4 gives false and 0.6 gives true.
                            foundBool = rv_int != 0;
                        }

                        if (types.get(col) == DataType.Int)
                            T.setInt(row, col, rv_int);
                        else if (types.get(col) == DataType.Bool)
                            T.setBool(row, col, foundBool);
                        else
                            T.setDouble(row, col, rv_double);
                    }
                    catch (Exception e)
                    {
                        if (count < 10)
                            e.printStackTrace();
                        count++;
                    }
                }
                line = R.readLine();
            }
            return T;
        }
        catch (Exception e)
        {
            // A failure outside the cell loop, such as a missing file, is reported and rethrown,
            // and the finally block still closes the reader.
            ExceptionLog.report(e);
            throw e;
        }
        finally
        {
            if (R != null) R.close();
        }
    }

    /**
     * Creates a new Table and fills it from a file in the layout that saveToFile writes.
     */
    public static DataTable readBinary(String file) throws Exception
    {
        try
        {
            DataTable T = new Table();
            T.loadFromFile(file);
            return T;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Looks first for fldr/name.xml and reads it. Otherwise it loads fldr/name plus FILE_EXTENSION
     * as binary and writes an XML copy into fldr. Returns null when neither file exists.
     */
    public static DataTable findAndLoad(String fldr, String name) throws Exception
    {
        try
        {
            DataTable T = new Table();
            String xml = fldr + "/" + name + ".xml";
            if (PecosFileUtils.isFile(xml))
            {
                T.readXml(xml);
                return T;
            }

            String bin = fldr + "/" + name + FILE_EXTENSION;

            if (PecosFileUtils.isFile(bin))
            {
                T.loadFromFile(bin);
                T.writeXmlInDir(fldr);
                return T;
            }

            return null;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Table name. getSnapshot also uses it as the prefix of the key column name.
     */
    protected String name;
    /**
     * Row count for the whole table; every row check in the getters and setters compares against
     * this value.
     */
    protected int rowCount;
    /**
     * Order in this list defines the column index used by every get and set call.
     */
    protected ArrayList<Column> columns;
    /**
     * Columns set aside by reset for reuse by addColumn; flushAll empties the list.
     */
    protected ArrayList<Column> spareColumns = new ArrayList<>();

    public Table()
    {
        rowCount = 0;
        name = "";
        columns = new ArrayList<>();
    }

    /**
     * Writes the table to file: magic, version, name, row count, column count, then each column's
     * type name followed by that column's own data. loadFromFile reads this same layout back.
     */
    @Override
    public void saveToFile(String file) throws Exception
    {
        // Declared outside the try so the finally block can close the file whenever it was opened.
        RandomAccessFile rf = null;
        try
        {
            rf = new RandomAccessFile(file, "rw");
            int Magic = 1009455;
            // The version selects how each column is tagged. Version 1001 writes getTypeName,
            // which loadFromFile maps back through Column.createByName.
            int Version = 1001;

            rf.writeInt(Magic);
            rf.writeInt(Version);

            if (Version == 1000)
            {
                rf.writeUTF(name);
                rf.writeInt(rowCount);
                rf.writeInt(columns.size());
                for (Column C : columns)
                {
                    rf.writeUTF(C.getClass().getName());
                    C.writeToFile(rf);
                }
                // Clears the inherited loaded flag, which the setters set back to true.
                loaded = false;
            }
            else if (Version == 1001)
            {
                rf.writeUTF(name);
                rf.writeInt(rowCount);
                rf.writeInt(columns.size());
                for (Column C : columns)
                {
                    rf.writeUTF(C.getTypeName());
                    C.writeToFile(rf);
                }
                loaded = false;
            }
            else throw new Exception("unrecognized version");
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
        finally
        {
            if (rf != null) rf.close();
        }
    }

    /**
     * Looks up a class by its full name through this class's loader. A lookup failure is reported
     * and null is returned.
     */
    protected Class findClass(String type)
    {
        try
        {
            Class cls = getClass().getClassLoader().loadClass(type);
            return cls;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return null;
        }
    }

    /**
     * Writes magic 92876464, version 1000, name, row count and column count, then each column's
     * full class name followed by its data. readFrom reads this layout back. Errors are reported
     * but not rethrown.
     */
    @Override
    public void writeTo(DataBuffer B) throws Exception
    {
        try
        {
            int Magic = 92876464;
            int Version = 1000;

            B.writeInt(Magic);
            B.writeInt(Version);
            B.writeString(name);
            B.writeInt(rowCount);
            B.writeInt(columns.size());
            for (Column C : columns)
            {
                B.writeString(C.getClass().getName());
                C.writeTo(B);
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Reads the layout written by writeTo and rejects any other magic number or version. Errors
     * are reported but not rethrown, so the caller sees no failure.
     */
    @Override
    public void readFrom(DataBuffer B) throws Exception
    {
        try
        {
            int magic = B.readInt();
            int version = B.readInt();
            if (magic != 92876464) throw new Exception("bad magic");
            if (version != 1000) throw new Exception("Bad version");
            name = B.readString();
            rowCount = B.readInt();
            int count = B.readInt();

            // Only columns that createBySuffix can build from the stored class name are read and
            // added. New columns are appended to whatever the list already holds.
            for (int i = 0; i < count; ++i)
            {
                String klass = B.readString();
                Column col = Column.createBySuffix(klass);
                if (col != null)
                {
                    col.readFrom(B);
                    columns.add(col);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Reads a file in the layout written by saveToFile, accepting versions 1000 and 1001.
     */
    @Override
    public void loadFromFile(String file) throws Exception
    {
        RandomAccessFile rf = null;
        try
        {
            // Clearing first makes the file's columns replace the current ones instead of joining
            // them.
            loaded = false;
            columns.clear();

            rf = new RandomAccessFile(file, "r");
            int Magic = 1009455;
            // A wrong magic number stops the load before anything else is read.
            if (rf.readInt() != Magic) throw new Exception("magic != Magic");
            int Version = rf.readInt();

            // Version 1000 files tag each column with its class name, resolved by createBySuffix.
            // Version 1001 files use a type name, resolved by createByName.
            if (Version == 1000)
            {
                name = rf.readUTF();
                rowCount = rf.readInt();
                int ncol = rf.readInt();
                for (int ii = 0; ii < ncol; ii++)
                {
                    String type = rf.readUTF();
                    Column col = Column.createBySuffix(type);
                    // A tag that no Column class matches is skipped and not added.
                    if (col != null)
                    {
                        col.readFromFile(rf);
                        columns.add(col);
                    }
                }
            }
            else if (Version == 1001)
            {
                name = rf.readUTF();
                rowCount = rf.readInt();
                int ncol = rf.readInt();
                for (int ii = 0; ii < ncol; ii++)
                {
                    String typeName = rf.readUTF();
                    Column col = Column.createByName(typeName);
                    if (col != null)
                    {
                        col.readFromFile(rf);
                        columns.add(col);
                    }
                }
            }
            else throw new Exception("unrecognized version");
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
        finally
        {
            if (rf != null) rf.close();
        }
    }


    /**
     * Maps each ID in the key column to its row index. The key column is the table name plus "ID",
     * so a table named "Shot" uses "ShotID" (matched without regard to case). A repeated ID
     * throws, and an empty table gives an empty map.
     */
    @Override
    public IntMap getSnapshot() throws Exception
    {
        try
        {
            String keyColName = name + "ID";
            if (!hasColumn(keyColName))
                throw new Exception("Must have ID column");
            int keyCol = getColumnIndex(keyColName);
            IntMap map = new IntMap();
            for (int row = 0; row < getRowCount(); row++)
            {
                int id = getInt(row, keyCol);
                if (map.contains(id))
                    throw new Exception("ID not unique");
                map.put(id, row);
            }
            return map;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Maps each key-column value to the value-column value in the same row, reading both as ints.
     * A repeated key throws. This method rethrows without reporting, though hasColumn and
     * getColumnIndex report their own failures.
     */
    @Override
    public IntMap getSubset(String keyColName, String valColName) throws Exception
    {
        try
        {
            if (!hasColumn(keyColName))
                throw new Exception("Key column does not exist: " + keyColName);
            if (!hasColumn(valColName))
                throw new Exception("Value column does not exists: " + valColName);
            int keyCol = getColumnIndex(keyColName);
            int valCol = getColumnIndex(valColName);
            IntMap map = new IntMap();
            for (int row = 0; row < getRowCount(); row++)
            {
                int id = getInt(row, keyCol);
                int val = getInt(row, valCol);
                if (map.contains(id))
                    throw new Exception("Key not unique");
                map.put(id, val);
            }
            return map;

        }
        catch (Exception e)
        {
            throw e;
        }
    }


    @Override
    public String getName() throws Exception
    {
        return name;
    }

    /**
     * Renaming also sets loaded.
     */
    @Override
    public void setName(String name2)
    {
        name = name2;
        loaded = true;
    }

    /**
     * A col outside the list makes ArrayList.get throw IndexOutOfBoundsException, which is
     * reported and rethrown.
     */
    @Override
    public int getColumnHeaderIndex(int col) throws Exception
    {
        try
        {
            return columns.get(col).getHeaderIndex();

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public void setColumnHeaderIndex(int col, int headerIndex) throws Exception
    {
        try
        {
            columns.get(col).setHeaderIndex(headerIndex);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setBool(int row, int col, boolean value) throws Exception
    {
        try
        {
            // The row must lie in [0, rowCount). The column index is checked only by
            // ArrayList.get, which throws for a bad col.
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            // loaded is set before the column write, so it stays true even if the write itself
            // throws.
            loaded = true;
            columns.get(col).setBoolean(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized boolean getBool(int row, int col) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getBoolean(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setInt(int row, int col, int value) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            loaded = true;
            columns.get(col).setInt(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized int getInt(int row, int col) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getInt(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setLong(int row, int col, long value) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            loaded = true;
            columns.get(col).setLong(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized long getLong(int row, int col) throws Exception
    {
        try
        {
            return columns.get(col).getLong(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setFloat(int row, int col, float value) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            loaded = true;
            columns.get(col).setFloat(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized float getFloat(int row, int col) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getFloat(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setDouble(int row, int col, double value) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            loaded = true;
            columns.get(col).setDouble(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized double getDouble(int row, int col) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getDouble(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setText(int row, int col, String value) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            loaded = true;
            columns.get(col).setText(row, value);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns the cell as text produced by the column's getTextRange with precision prec.
     */
    @Override
    public synchronized String getFormatted(int row, int col, int prec) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getTextRange(row, prec);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized String getText(int row, int col) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");

            return columns.get(col).getText(row);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Removes one row from every column and decrements rowCount. An out-of-range row returns
     * quietly instead of throwing.
     */
    @Override
    public synchronized void removeRow(int row) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) return;

            for (Column C : columns)
            {
                try
                {
                    C.removeRow(row);
                }
                catch (Exception E)
                {
                    // A column that fails is printed and skipped so the other columns still drop
                    // the row. rowCount still goes down.
                    E.printStackTrace();
                }
            }
            rowCount--;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes -9999 to every column of the row through setInt, whatever the column's type; each
     * column converts the int in its own way.
     */
    @Override
    public synchronized void clearRow(int row) throws Exception
    {
        try
        {
            if (row < 0 || row >= rowCount) throw new Exception("Bad row number");


            for (int i = 0; i < getColumnCount(); i++)
                setInt(row, i, -9999);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * Moves every column into spareColumns, leaving a table with no columns but the same rowCount.
     * Any columns already in the spare list are dropped first.
     */
    @Override
    public void reset()
    {
        try
        {
            spareColumns.clear();
            for (Column C : columns)
                spareColumns.add(C);
            columns.clear();
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }

    /**
     * Drops the spare columns, so later addColumn calls create new columns.
     */
    @Override
    public void flushAll()
    {
        try
        {
            spareColumns.clear();
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }


    /**
     * Writes val as a double to every row of col. On an empty table only loaded is set.
     */
    @Override
    public synchronized void setColumnValue(int col, double val) throws Exception
    {
        try
        {
            for (int i = 0; i < getRowCount(); i++)
                setDouble(i, col, val);
            loaded = true;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * Removes all columns without keeping them as spares. rowCount is not changed.
     */
    @Override
    public void clearData() throws Exception
    {
        try
        {
            columns.clear();
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
        }
    }


    /**
     * Widens range with every value in colName. An empty table leaves range unchanged.
     */
    @Override
    public synchronized void includeColumnRange(String colName, DoubleRange range) throws Exception
    {
        try
        {
            if (!hasColumn(colName)) throw new Exception("Column does not exist");
            int colInd = getColumnIndex(colName);

            // When a Killed column exists, rows marked killed are left out: values 1, 5, 9 with
            // Killed false, true, false widen the range by 1 and 9 only.
            if (hasColumn("Killed"))
            {
                int killCol = getColumnIndex("Killed");
                for (int row = 0; row < getRowCount(); row++)
                    if (!getBool(row, killCol))
                        range.include(getDouble(row, colInd));
            }
            else for (int row = 0; row < getRowCount(); row++)
                range.include(getDouble(row, colInd));

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * Adds a Double column named newName and copies each row of oldName into it as a double. The
     * oldName column stays in the table. If newName already exists, addColumn returns its index
     * and that column's values are overwritten.
     */
    @Override
    public synchronized void renameColumn(String oldName, String newName) throws Exception
    {
        try
        {
            int oldCol = getColumnIndex(oldName);
            int newCol = addColumn(newName, DataType.Double);

            for (int row = 0; row < getRowCount(); row++)
                setDouble(row, newCol, getDouble(row, oldCol));

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    @Override
    public synchronized int getColumnCount()
    {
        try
        {
            return columns.size();

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return 0;
        }
    }

    /**
     * Names are compared without regard to case.
     */
    @Override
    public synchronized boolean hasColumn(String colName) throws Exception
    {
        try
        {
            for (Column C : columns)
                if (C.getName().equalsIgnoreCase(colName))
                    return true;

            return false;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * Returns the index of the column with this name, creating it when absent. An existing column
     * is returned by name alone, whatever its type.
     */
    @Override
    public synchronized int addColumn(String name, DataType type) throws Exception
    {
        try
        {
            if (hasColumn(name)) return getColumnIndex(name);

            // reuse a matching column kept aside by reset()
            for (Column C : spareColumns)
                if (name.equalsIgnoreCase(C.getName()))
                    if (C.getDataType() == type)
                    {
                        // A reused spare column keeps the data it held before reset.
                        columns.add(C);
                        // Removing during the for-each is followed at once by return, so iteration
                        // never resumes on the changed list.
                        spareColumns.remove(C);
                        return columns.size() - 1;
                    }

            Column C = null;
            // Short has no column class of its own and is stored in an Int column.
            if (type == DataType.Short || type == DataType.Int)
                C = new Column_Int(name);
            if (type == DataType.Float)
                C = new Column_Float(name);
            if (type == DataType.Double)
                C = new Column_Double(name);
            if (type == DataType.Bool)
                C = new Column_Bool(name);
            if (type == DataType.Long)
                C = new Column_Long(name);
            if (type == DataType.Text)
                C = new Column_Text(name);

            // Any type without a branch above, for example one added to DataType later, ends up
            // here.
            if (C == null)
                throw new Exception("Unhandled type");
            columns.add(C);
            loaded = true;
            return columns.size() - 1;
        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Names are sorted alphabetically, so their positions do not match column indices.
     */
    @Override
    public synchronized ArrayList<String> getColumnNames() throws Exception
    {
        try
        {
            ArrayList<String> names = new ArrayList<>();
            for (Column C : columns)
                names.add(C.getName());

            Collections.sort(names);
            return names;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized String getColumnName(int index) throws Exception
    {
        try
        {
            return columns.get(index).getName();

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized DataType getColumnType(int index) throws Exception
    {
        try
        {
            return columns.get(index).getDataType();

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns the first column whose name matches without regard to case. A missing name throws,
     * and the message includes the table name, shown as empty when it is null.
     */
    @Override
    public synchronized int getColumnIndex(String name) throws Exception
    {
        try
        {
            for (int i = 0; i < columns.size(); i++)
                if (columns.get(i).getName().equalsIgnoreCase(name))
                    return i;

            String fileName = this.name;
            if (fileName == null) fileName = "";
            throw new Exception("Column name not found : " + name + " for table " + fileName);

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized void setRowCount(int count) throws Exception
    {
        try
        {
            // The count may be set only while the table has no columns.
            if (getColumnCount() > 0) throw new Exception("Column count must be zero");
            rowCount = count;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }

    @Override
    public synchronized int getRowCount()
    {
        try
        {
            return rowCount;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            return 0;
        }
    }

    /**
     * Only raises rowCount; the columns are not touched. Returns the new row's index, so a table
     * with 3 rows gets row 3.
     */
    @Override
    public synchronized int addRow() throws Exception
    {
        try
        {
            rowCount++;
            loaded = true;
            return rowCount - 1;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }


    /**
     * Sets rowCount to 0 and loaded to true.
     */
    @Override
    public synchronized void setLoaded(boolean loaded2) throws Exception
    {
        try
        {
            rowCount = 0;
            loaded = true;

        }
        catch (Exception e)
        {
            ExceptionLog.report(e);
            throw e;
        }
    }
}
