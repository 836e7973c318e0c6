/*
 * Maps byte positions in a 240-byte seismic trace header to named table and column fields, edits
 * that list as a Swing table, saves it to XML and reads or writes header values with it. loadFile
 * parses XML through readEntries into addEntry, and each edit goes through refresh, which
 * recomputes the QC values, saves and notifies listeners. loadHeader copies one header into
 * headerBuffer and refreshValues decodes it into per-entry test strings shown in the last two
 * columns. For bulk transfer, bindHeaderIndices or mapHeaderIndices must run first: they set each
 * sourceIndex and find the three scalar entries that readValues and readScalar depend on.
 */
package com.SoldeBex.segy;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;
import com.SoldeBex.util.PecosFileUtils;
import com.SoldeBex.util.StringUtils;
import com.SoldeBex.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rows are the entries list in its current order; getRowCount reports zero until loaded is set, so
 * entries added to an unloaded model are not shown.
 */
public class SegyDictionaryModel extends AbstractTableModel {

    /**
     * Numbers the table columns; UNUSED_COLUMN equals the count of real columns (11), and the two
     * test columns are the highest indices so getColumnCount can hide them by dropping the last
     * two.
     */
    public class ColumnIndex {
        public static final int TABLE = 0;
        public static final int COLUMN = 1;
        public static final int HEADER_TYPE = 2;
        public static final int OFFSET = 3;
        public static final int MODIFICATION = 4;
        public static final int FACTOR = 5;
        public static final int DATABASE_TYPE = 6;
        public static final int VALUE_VALID = 7;
        public static final int DEFAULT_VALUE = 8;
        public static final int TEST_HEADER_VALUE = 9;
        public static final int TEST_DATABASE_VALUE = 10;
        public static final int UNUSED_COLUMN = 11;
    }

    /**
     * Each constant carries the text shown in the table's Modification cell; XML stores the
     * constant name instead, which parseModMethod reads back, while table edits are matched by
     * modFromDescription.
     */
    public enum ModificationMethod {
        None("None"),
        FactorDivide("Divide by factor"),
        FactorRemainder("Divide by factor, use remainder"),
        ElevationScalar("Apply the elevation scalar"),
        CoordScalar("Apply the coordinate scalar"),
        TimeScalar("Apply the time scalar");

        public final String Description;
        ModificationMethod(String description) { this.Description = description; }

        /**
         * Matches the whole description ignoring case, so "divide by factor" gives FactorDivide
         * and is not confused with the longer remainder text; text that matches nothing gives
         * None.
         */
        public static ModificationMethod modFromDescription(String text) {
            ModificationMethod[] types = ModificationMethod.values();
            for (int t = 0; t < types.length; t++)
                if (text.equalsIgnoreCase(types[t].Description)) return types[t];
            return ModificationMethod.None;
        }
    }

    /**
     * One dictionary row: where a value sits in the header, how to decode and modify it, and which
     * table and column it feeds.
     */
    public static class HeaderEntry {
        /**
         * Zero-based byte position in the header; the table, the XML file and writeRecord show it
         * one-based, so 180 appears as 181.
         */
        public int offset = 0;
        public DataType headerType = DataType.Int;
        public ModificationMethod modMethod = ModificationMethod.None;
        public int factor = 0;
        public String table = "Error";
        public String column = "Error";
        public DataType databaseType = DataType.Int;
        /**
         * Index into the output Column, set by bindHeaderIndices or mapHeaderIndices;
         * mapHeaderIndices uses -9999 for no match, and writeHeaderValues skips any negative
         * index.
         */
        public int sourceIndex = 0;
        public DataType valueType = DataType.Int;
        public boolean flagged = false;

        /**
         * When valid is false the header bytes are not read and defaultValue is used as the
         * decoded value.
         */
        public boolean valid = true;
        public double defaultValue;

        /**
         * QC strings filled by readValues only when it runs without an output Column, and cleared
         * at the start of loadHeader and refreshValues.
         */
        protected String testHeaderValue = "";
        protected String testDatabaseValue = "";

        /**
         * Writes a 40-byte text record at buffer[offset]: the record is blank-filled, then holds
         * the table code, the column, the one-based byte position and a type code, in fields that
         * start 0, 4, 26 and 31 bytes in. For Trace, CdpX, offset 180, Int it reads "TRC CdpX"
         * then "181" then "4I". A field longer than its slot runs into the next one and is
         * overwritten by the blank or field written after it; an exception such as a short buffer
         * is printed and ends the write.
         */
        public void writeRecord(byte[] buffer, int offset) {
            try {
                for (int b = 0; b < 40; b++)
                    buffer[offset + b] = ' ';

                String tableName = table;
                // Known table names are matched ignoring case and shortened to three characters so
                // they fit before the blank at index 3.
                if (table.equalsIgnoreCase("Shot")) tableName = "SHT";
                if (table.equalsIgnoreCase("Receiver")) tableName = "REC";
                if (table.equalsIgnoreCase("Trace")) tableName = "TRC";
                if (table.equalsIgnoreCase("None")) tableName = "N/A";

                byte[] temp = tableName.getBytes();
                for (int t = 0; t < temp.length; t++)
                    buffer[offset + t] = temp[t];

                // Moves to the column field and blanks the last byte of the table field.
                offset += 4;
                buffer[offset - 1] = ' ';

                temp = column.getBytes();
                for (int t = 0; t < temp.length; t++)
                    buffer[offset + t] = temp[t];

                // Moves to the position field, which starts 26 bytes into the record, and blanks
                // the byte before it.
                offset += 22;
                buffer[offset - 1] = ' ';

                // The string variable is reused here for the one-based byte position.
                tableName = Integer.toString(this.offset + 1);
                temp = tableName.getBytes();
                for (int t = 0; t < temp.length; t++)
                    buffer[offset + t] = temp[t];

                offset += 5;

                if (this.headerType == DataType.Byte) tableName = "1I";
                if (this.headerType == DataType.Int) tableName = "4I";
                if (this.headerType == DataType.Float) tableName = "4F";
                if (this.headerType == DataType.Short) tableName = "2I";
                if (this.headerType == DataType.FloatIBM) tableName = "IBM";

                temp = tableName.getBytes();
                for (int t = 0; t < temp.length; t++)
                    buffer[offset + t] = temp[t];

            } catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Right-aligns table and column in ten-character fields each.
         */
        @Override
        public String toString() {
            try {
                return String.format("%10s%10s", table, column);
            } catch (Exception e) { return "Error"; }
        }
    }

    /**
     * Row order of the table and element order of the saved XML; addEntry returns an existing
     * match, ignoring case, instead of adding a second entry with the same table and column.
     */
    protected ArrayList<HeaderEntry> entries = new ArrayList<>();

    /**
     * Orders by table, then by column, using case-sensitive compareTo; a failure such as a null
     * name is reported and treated as equal.
     */
    public static class EntryNameComparator implements Comparator {   // Used for sorting in the Collections.sort method
        public int compareEntries(HeaderEntry obj1, HeaderEntry obj2) {
            try {
                if (obj1.table.equals(obj2.table))
                    return obj1.column.compareTo(obj2.column);

                return obj1.table.compareTo(obj2.table);
            } catch (Exception e) { ExceptionLog.report(e); return 0; }
        }

        @Override
        public int compare(Object arg0, Object arg1) {  // Implements the Comparator interface method.
            return compareEntries((HeaderEntry)arg0, (HeaderEntry)arg1);
        }
    }

    /**
     * Ascending byte position; equal positions compare as 0, and since Collections.sort is stable
     * those entries keep their previous order.
     */
    public static class EntryOffsetComparator implements Comparator {   // Used for sorting in the Collections.sort method
        public int compareEntries(HeaderEntry obj1, HeaderEntry obj2) {
            try {
                if (obj1.offset == obj2.offset) return 0;
                return (obj1.offset >= obj2.offset) ? 1 : -1;
            } catch (Exception e) { ExceptionLog.report(e); return 0; }
        }

        @Override
        public int compare(Object arg0, Object arg1) {  // Implements the Comparator interface method.
            return compareEntries((HeaderEntry)arg0, (HeaderEntry)arg1);
        }
    }

    /**
     * Every refresh call notifies these listeners with this model and the header argument it was
     * given.
     */
    protected ListenerList notifier = new ListenerList();
    public ListenerList getHelper() { return this.notifier; }

    /**
     * Found by noteScalarEntry during binding or mapping; while one is null, readScalar gives 1.0
     * and that scalar changes nothing.
     */
    protected HeaderEntry coordScalarEntry = null;
    protected HeaderEntry elevationScalarEntry = null;
    protected HeaderEntry timeScalarEntry = null;

    /**
     * saveFile writes only when loaded is true and filePath is at least two characters long.
     */
    public String filePath = "";
    public boolean loaded = false;

    /**
     * loadFile accepts only paths ending in this text, compared ignoring case, and saveFileAs
     * appends it.
     */
    public static String dictionaryExtension = "SegyDictXML";
    /**
     * Turned off while readEntries adds entries so that each addEntry does not recompute, save and
     * notify on its own.
     */
    protected boolean autoRefresh = true;
    /**
     * Holds a copy of the last header accepted by loadHeader; refreshValues decodes the QC values
     * from it.
     */
    protected java.nio.ByteBuffer headerBuffer = java.nio.ByteBuffer.allocate(240);
    /**
     * Negative means no header is loaded, and refreshValues then leaves the test strings empty.
     */
    protected int traceIndex = -999;
    protected String headerValueLabel = "";
    protected String databaseValueLabel = "";

    /**
     * The test strings are cleared and traceIndex made negative before any check, so a null,
     * wrong-length or negative-index call leaves empty QC columns rather than values from an
     * earlier header. For trace index 0 the labels read "QC: Header value, 1".
     */
    public void loadHeader(byte[] header, int traceIndex, java.nio.ByteOrder order) {
        try {
            this.traceIndex = -999999;
            for (HeaderEntry entry : this.entries) {
                entry.testDatabaseValue = "";
                entry.testHeaderValue = "";
            }

            if (header == null) { this.fireTableDataChanged(); return; }
            if (header.length != 240) { fireTableDataChanged(); return; }
            if (traceIndex < 0) { fireTableDataChanged(); return; }
            this.traceIndex = traceIndex;

            this.headerValueLabel = "QC: Header value, " + Integer.toString(this.traceIndex + 1);
            this.databaseValueLabel = "QC: Database value, " + Integer.toString(this.traceIndex + 1);

            // put advances the buffer position, so without the rewind a second header would not
            // fit into the 240-byte buffer and would throw.
            this.headerBuffer.rewind();
            this.headerBuffer.put(header);
            // The order is set after the copy because it affects only the absolute reads in
            // readValues, not the byte copy.
            this.headerBuffer.order(order);
            this.refreshValues();
            this.fireTableDataChanged();
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    public boolean isLoaded() { return this.loaded; }
    public String getFilePath() { return this.filePath; }

    /**
     * Entries, loaded and filePath are reset before any check, so a missing file or wrong
     * extension leaves an empty model with no rows. The first child of the parsed document is
     * taken as the root element.
     */
    public void loadFile(String filePath) {
        try {
            this.entries.clear();
            this.loaded = false;
            this.filePath = "";

            if (!PecosFileUtils.isFile(filePath)) { fireTableDataChanged(); return; }
            if (!filePath.toLowerCase().endsWith(dictionaryExtension.toLowerCase())) { fireTableDataChanged(); return; }

            Element root = (Element)XmlUtil.parseFile(filePath).getFirstChild();
            this.readEntries(root);
            // Set only after readEntries succeeds; if parsing throws, any entries read so far stay
            // but the model is not loaded.
            this.loaded = true;
            this.filePath = filePath;
            this.fireTableDataChanged();

            // Recomputes values and notifies listeners without saving, so loading does not rewrite
            // the file it came from.
            refresh(true, false, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    public void saveFileAs(String filePath) {
        try {
            // Adds the dictionary extension, marks the model loaded and writes the current entries
            // to that path.
            this.filePath = StringUtils.addExtensionSafely(filePath, dictionaryExtension);
            // Set before saveFile because saveFile writes nothing while the model is not loaded.
            this.loaded = true;
            this.saveFile();
            this.fireTableDataChanged();
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Builds a new document with a SegyDictionary root holding every entry and writes it over
     * filePath; failures are reported, not thrown.
     */
    public void saveFile() {
        try {
            if (!this.loaded) return;
            // A blank or one-character path is not written.
            if (this.filePath.length() < 2) return;

            Document doc = XmlUtil.newDocument();
            Element root = doc.createElement("SegyDictionary");
            doc.appendChild(root);
            this.writeEntries(root);
            XmlUtil.writeDocument(doc, this.filePath);
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * Returns column names whose table matches, ignoring case, in the current row order; no match
     * gives an empty list.
     */
    public ArrayList<String> getEntryNames(String table) {
        try {
            ArrayList<String> names = new ArrayList<>();
            for (HeaderEntry entry : this.entries)
                if (entry.table.equalsIgnoreCase(table))
                    names.add(entry.column);
            return names;
        } catch (Exception e) { ExceptionLog.report(e); return null; }
    }

    /**
     * Binding with a null dictionary leaves sourceIndex alone but clamps factors and finds the
     * scalar entries, which readValues needs; reading with a null Column then fills only the test
     * strings.
     */
    protected void refreshValues() {
        try {
            for (HeaderEntry entry : this.entries) {
                entry.testDatabaseValue = "";
                entry.testHeaderValue = "";
            }

            if (this.traceIndex < 0) return;

            this.bindHeaderIndices(null);
            this.readValues(this.headerBuffer, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Listeners are notified on every call, even when neither flag is set.
     */
    protected void refresh(boolean updateModel, boolean saveToDisk, Object header) {
        try {
            if (updateModel) { this.refreshValues(); this.fireTableDataChanged(); }
            if (saveToDisk) { this.saveFile(); }
            this.notifier.notifyAll(this, header);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    protected double readScalar(HeaderEntry modScalar, java.nio.ByteBuffer hdrBuffer) {
        return readScalar(modScalar, 0, hdrBuffer);
    }

    /**
     * Positive scalars multiply and negative ones divide: 10 gives 10.0, -100 gives 0.01, and 0
     * gives 1.0. Only Short and Int header types are read, so any other type leaves the scalar at
     * 0 and returns 1.0. An invalid scalar entry returns its defaultValue as is, without this sign
     * rule, and any exception returns 1.0.
     */
    protected double readScalar(HeaderEntry modScalar, int offset, java.nio.ByteBuffer hdrBuffer) {
        try {
            if (modScalar == null) return 1.0;
            if (!modScalar.valid) return modScalar.defaultValue;

            int scalar = 0;
            if (modScalar.headerType == DataType.Short) scalar = hdrBuffer.getShort(offset + modScalar.offset);
            if (modScalar.headerType == DataType.Int) scalar = hdrBuffer.getInt(offset + modScalar.offset);
            if (scalar < 1) return (scalar == 0) ? 1.0 : (-1.0 / scalar);
            return scalar;
        } catch (Exception e) { ExceptionLog.report(e); return 1.0; }
    }

    /**
     * Looks entries up in an existing dictionary without adding to it; each entry first gets
     * -9999, so one that is absent keeps a negative index. The scalar entries are found again on
     * the way.
     */
    public void mapHeaderIndices(HeaderDictionary headers) {
        try {
            this.coordScalarEntry = null;
            this.elevationScalarEntry = null;
            this.timeScalarEntry = null;

            for (HeaderEntry entry : this.entries) {
                entry.sourceIndex = -9999;

                if (headers.containsEntry(entry.table, entry.column))
                    entry.sourceIndex = headers.indexOf(entry.table, entry.column);

                noteScalarEntry(entry);
            }
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Rebuilds a header from a Column: the whole backing array is zeroed, then each mapped entry
     * is written at its byte position in the buffer's current byte order. Values go in as stored,
     * with no scalar or factor applied, and only Byte, Int, Short and Float header types are
     * written. Byte and Short values are narrowed by cast, so 70000 written as Short becomes 4464.
     */
    public void writeHeaderValues(Column headerData, java.nio.ByteBuffer hdrBuffer) {
        try {
            byte[] temp = hdrBuffer.array();
            for (int t = 0; t < temp.length; t++) temp[t] = 0;

            for (HeaderEntry entry : this.entries)
                if (entry.sourceIndex >= 0) {

                    // Each entry has its own catch, so a bad position or index skips only that
                    // entry and the rest are still written.
                    try {
                        if (entry.headerType == DataType.Byte) hdrBuffer.put(entry.offset, (byte) headerData.getInt(entry.sourceIndex));
                        if (entry.headerType == DataType.Int) hdrBuffer.putInt(entry.offset, headerData.getInt(entry.sourceIndex));
                        if (entry.headerType == DataType.Short) hdrBuffer.putShort(entry.offset, (short) headerData.getInt(entry.sourceIndex));
                        if (entry.headerType == DataType.Float) hdrBuffer.putFloat(entry.offset, headerData.getFloat(entry.sourceIndex));
                    } catch (Exception e) { }
                }

        } catch (Exception e) { ExceptionLog.report(e); }
    }

    public void readValues(java.nio.ByteBuffer hdrBuffer, Column outValues) {
        readValues(hdrBuffer, 0, outValues);
    }

    /**
     * readValues adds one for each valid CdpX entry it reads, stopping at 100; this class never
     * resets it.
     */
    protected int cdpCount = 0;
    /**
     * Decodes every entry from the header starting at hdrOffset within hdrBuffer. With a null
     * Column it only fills the test strings; otherwise it writes each result at the entry's
     * sourceIndex. The three scalars are read once from the same header before the loop. The whole
     * loop is in one try, so an exception, such as a position past the buffer end, stops the
     * remaining entries.
     */
    public void readValues(java.nio.ByteBuffer hdrBuffer, int hdrOffset, Column outValues) {
        try {
            double coordScalar = this.readScalar(this.coordScalarEntry, hdrOffset, hdrBuffer);
            double elevationScalar = this.readScalar(this.elevationScalarEntry, hdrOffset, hdrBuffer);
            double timeScalar = this.readScalar(this.timeScalarEntry, hdrOffset, hdrBuffer);
            int intValue = 0;
            double dblValue = 0;
            byte[] temp = null;

            for (HeaderEntry entry : this.entries) {

                intValue = 0;
                dblValue = 0;
                // Keeps division and remainder from using zero; the clamp is stored in the entry,
                // so a factor of 0 is saved as 1 afterwards.
                if (entry.factor < 1) entry.factor = 1;

                if (entry.valid) {

                    // For Float headers, FactorRemainder is not applied; the value only takes a
                    // scalar or a factor division.
                    if (entry.headerType == DataType.Float) {
                        dblValue = hdrBuffer.getFloat(hdrOffset + entry.offset);
                        if (outValues == null) entry.testHeaderValue = Double.toString(dblValue);

                        if (entry.modMethod == ModificationMethod.CoordScalar) dblValue *= coordScalar;
                        if (entry.modMethod == ModificationMethod.ElevationScalar) dblValue *= elevationScalar;
                        if (entry.modMethod == ModificationMethod.TimeScalar) dblValue *= timeScalar;
                        if (entry.modMethod == ModificationMethod.FactorDivide) dblValue /= entry.factor;

                    } else if (entry.headerType == DataType.FloatIBM) {
                        if (temp == null) temp = hdrBuffer.array();
                        dblValue = com.SoldeBex.util.FloatBytes.decodeMbfFloat(temp, hdrOffset + entry.offset);
                        if (outValues == null) entry.testHeaderValue = Double.toString(dblValue);

                        if (entry.modMethod == ModificationMethod.CoordScalar) dblValue *= coordScalar;
                        if (entry.modMethod == ModificationMethod.ElevationScalar) dblValue *= elevationScalar;
                        if (entry.modMethod == ModificationMethod.TimeScalar) dblValue *= timeScalar;
                        if (entry.modMethod == ModificationMethod.FactorDivide) dblValue /= entry.factor;

                    } else {

                        // Integer reads are signed, so a byte 0xFF reads as -1 and a short 0xFFFF
                        // as -1.
                        if (entry.headerType == DataType.Byte) intValue = hdrBuffer.get(hdrOffset + entry.offset);
                        if (entry.headerType == DataType.Int) intValue = hdrBuffer.getInt(hdrOffset + entry.offset);
                        if (entry.headerType == DataType.Short) intValue = hdrBuffer.getShort(hdrOffset + entry.offset);
                        if (outValues == null) entry.testHeaderValue = Integer.toString(intValue);
                        dblValue = intValue;

                        // With a Double or Float database type the division keeps the fraction;
                        // otherwise it truncates toward zero. 123045 with factor 1000 gives
                        // 123.045 or 123.
                        if (entry.modMethod == ModificationMethod.FactorDivide) {
                            if (entry.databaseType == DataType.Double || entry.databaseType == DataType.Float)
                                dblValue /= entry.factor;
                            else {
                                intValue /= entry.factor;
                                dblValue = intValue;
                            }
                        }

                        // Keeps the part below the factor: 123045 % 1000 is 45, and -123045 % 1000
                        // is -45.
                        if (entry.modMethod == ModificationMethod.FactorRemainder) {
                            intValue %= entry.factor;
                            dblValue = intValue;
                        }

                        // Scalars multiply the raw integer: a CdpX of 5123456 with a coordinate
                        // scalar of -100 becomes 51234.56.
                        if (entry.modMethod == ModificationMethod.CoordScalar) dblValue = intValue * coordScalar;
                        if (entry.modMethod == ModificationMethod.ElevationScalar) dblValue = intValue * elevationScalar;
                        if (entry.modMethod == ModificationMethod.TimeScalar) dblValue = intValue * timeScalar;
                    }

                    if (this.cdpCount < 100 && entry.column.equalsIgnoreCase("CdpX")) {
                        this.cdpCount++;
                    }

                } else {
                    // Invalid entries skip the header; the test header column shows the default
                    // value instead of raw bytes.
                    dblValue = entry.defaultValue;
                    intValue = (int) Math.round(dblValue);
                    if (outValues == null) entry.testHeaderValue = Double.toString(dblValue);
                }

                if (entry.databaseType == DataType.Int) {
                    // Rounds, then clamps to the int range: 2.5 gives 3, and 3.5e9 gives
                    // 2147483647.
                    long temp2 = Math.max(Math.min(Math.round(dblValue), Integer.MAX_VALUE), Integer.MIN_VALUE);
                    if (outValues != null) { outValues.setInt(entry.sourceIndex, (int) temp2); }
                    else entry.testDatabaseValue = Long.toString(temp2);
                }

                // Database types other than Int, Double and Float produce no output and no test
                // database value.
                if (entry.databaseType == DataType.Double) {
                    if (outValues != null) { outValues.setDouble(entry.sourceIndex, dblValue); }
                    else entry.testDatabaseValue = Double.toString(dblValue);
                }

                if (entry.databaseType == DataType.Float) {
                    // The QC string shows the double before it is narrowed to float.
                    if (outValues != null) outValues.setFloat(entry.sourceIndex, (float) dblValue);
                    else entry.testDatabaseValue = Double.toString(dblValue);
                }
            }
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * With a dictionary, each entry is registered by table, column and database type and stores
     * the index returned; with null only factors are clamped to at least 1 and scalar entries
     * found. Must run before readValues is given a Column, or stale sourceIndex values and scalars
     * are used.
     */
    public void bindHeaderIndices(HeaderDictionary headers) {
        try {
            this.coordScalarEntry = null;
            this.elevationScalarEntry = null;
            this.timeScalarEntry = null;

            for (HeaderEntry entry : this.entries) {
                if (headers != null) //if the header dictionary hasn't been set up yet, only validate values.
                    entry.sourceIndex = headers.addEntry(entry.table, entry.column, entry.databaseType);
                entry.factor = Math.max(entry.factor, 1);

                noteScalarEntry(entry);

            }
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Scalar entries use table None and fixed column names, matched ignoring case; if several
     * entries match, the last one in list order wins.
     */
    protected void noteScalarEntry(HeaderEntry entry) {
        if (entry.table.equalsIgnoreCase("None") && entry.column.equalsIgnoreCase("SegyScalar_Time")) this.timeScalarEntry = entry;
        if (entry.table.equalsIgnoreCase("None") && entry.column.equalsIgnoreCase("SegyScalar_Elevation")) this.elevationScalarEntry = entry;
        if (entry.table.equalsIgnoreCase("None") && entry.column.equalsIgnoreCase("SegyScalar_Coord")) this.coordScalarEntry = entry;
    }

    /**
     * Sorting changes row order and is saved, since the XML keeps list order.
     */
    public void sortByName() {
        try {

            Collections.sort(this.entries, new EntryNameComparator());
            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    public void sortByOffset() {
        try {
            Collections.sort(this.entries, new EntryOffsetComparator());
            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Also saves, so the file on disk becomes an empty dictionary.
     */
    public void clearEntries() {
        try {
            this.entries.clear();
            this.refresh(true, true, null);
        }catch (Exception e) { ExceptionLog.report(e); }
    }

    public int getEntryCount() { return this.entries.size(); }

    /**
     * Indices outside the list are ignored without refresh or save.
     */
    public void removeEntryAt(int index) {
        try {
            if (index < 0 || index >= this.entries.size()) return;
            this.entries.remove(index);
            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Matches the exact, case-sensitive constant names that writeEntries stores; anything else, or
     * null, gives None.
     */
    public static ModificationMethod parseModMethod(String text) {
        try {
            if (text.equals("None")) return ModificationMethod.None;
            if (text.equals("FactorDivide")) return ModificationMethod.FactorDivide;
            if (text.equals("FactorRemainder")) return ModificationMethod.FactorRemainder;
            if (text.equals("ElevationScalar")) return ModificationMethod.ElevationScalar;
            if (text.equals("CoordScalar")) return ModificationMethod.CoordScalar;
            if (text.equals("TimeScalar")) return ModificationMethod.TimeScalar;
            return ModificationMethod.None;
        } catch (Exception e) { ExceptionLog.report(e); return ModificationMethod.None; }
    }

    /**
     * Writes one Entry element per entry in list order, with the offset one-based, the types as
     * DataType descriptions and the method as its constant name; failures are reported and thrown
     * again.
     */
    public void writeEntries(Element xmlRoot) throws Exception {
        try {
            for (HeaderEntry entry : this.entries) {
                Element child = xmlRoot.getOwnerDocument().createElement("Entry");  //Build each dictionary key.
                child.setAttribute("Table", entry.table);
                child.setAttribute("Column", entry.column);
                child.setAttribute("HeaderType", entry.headerType.Description);
                child.setAttribute("DatabaseType", entry.databaseType.Description);
                child.setAttribute("Offset", Integer.toString(1 + entry.offset));
                child.setAttribute("ModMethod", entry.modMethod.toString());
                child.setAttribute("Factor", Integer.toString(entry.factor));
                child.setAttribute("Valid", Boolean.toString(entry.valid));
                child.setAttribute("DefaultValue", Double.toString(entry.defaultValue));
                xmlRoot.appendChild(child); //Add each entry.
            }
        } catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * Adds one entry per Entry element. Valid and DefaultValue are optional and default to true
     * and 0. A missing or non-numeric Offset or Factor makes parseInt throw, which stops the rest,
     * restores autoRefresh and throws again. For a repeated table and column, addEntry returns the
     * first entry and the later element's valid and default value replace its own.
     */
    public void readEntries(Element xmlRoot) throws Exception {
        try {
            ArrayList<Element> keyRoots = XmlUtil.getChildElements(xmlRoot, "Entry");

            this.autoRefresh = false;
            for (Element keyRoot : keyRoots) {
                String table = keyRoot.getAttribute("Table");
                String column = keyRoot.getAttribute("Column");
                String headerTypeDescription = keyRoot.getAttribute("HeaderType");
                String databaseTypeDescription = keyRoot.getAttribute("DatabaseType");
                String offsetDescription = keyRoot.getAttribute("Offset");
                String modMethodDescription = keyRoot.getAttribute("ModMethod");
                String factorDescription = keyRoot.getAttribute("Factor");
                // Column names are filtered to alphanumeric text, as table edits are, so loaded
                // names match edited ones.
                column = StringUtils.filterAlphanumeric(column, true);

                boolean valid = true;
                if (keyRoot.hasAttribute("Valid")) valid = Boolean.valueOf(keyRoot.getAttribute("Valid"));
                double defaultValue = 0;
                if (keyRoot.hasAttribute("DefaultValue")) defaultValue = Double.valueOf(keyRoot.getAttribute("DefaultValue"));

                DataType headerType = DataType.typeFromDescription(headerTypeDescription);
                DataType outputType = DataType.typeFromDescription(databaseTypeDescription);
                int offset = Integer.parseInt(offsetDescription) - 1;
                int factor = Integer.parseInt(factorDescription);

                HeaderEntry entry = this.addEntry(table, column, headerType, outputType, offset, parseModMethod(modMethodDescription), factor);
                entry.valid = valid;
                entry.defaultValue = defaultValue;
            }
            this.autoRefresh = true;
        } catch (Exception e) { this.autoRefresh = true; ExceptionLog.report(e); throw e; }
    }

    /**
     * Set by checkRequirement on failure and not cleared on success, so it may hold an earlier
     * message.
     */
    public String errorMessage = "";

    protected class RequiredEntry {
        public String table,column;

        public RequiredEntry(String table, String column) {
            this.table = table;
            this.column = column;
        }
    }

    /**
     * Shared by all validate methods; each clears and refills it, so it only holds the last call's
     * list.
     */
    protected ArrayList<RequiredEntry> requirements = new ArrayList<>();

    protected void addRequirement(String table, String column) {
        requirements.add(new RequiredEntry(table, column));
    }

    public boolean checkRequirement(String table, String column) {
        try {
            if (this.hasEntry(table, column)) return true;
            this.errorMessage = "Required entry not present: " + table + " " + column;
            return false;
        } catch (Exception e) { ExceptionLog.report(e); return false; }
    }

    public String requirementError = "";

    /**
     * Requires CdpX and CdpY plus either Inline and Crossline or CDP, and stops at the first one
     * missing; only this check sets requirementError.
     */
    public boolean validateTraceHeaders(boolean requireInlines) {
        try {
            this.requirementError = "";
            // This check rebuilds its list on every call, as do the other validate methods below.
            this.requirements.clear();
            this.addRequirement("Trace", "CdpX");
            this.addRequirement("Trace", "CdpY");

            if (requireInlines) { this.addRequirement("Trace", "Inline"); this.addRequirement("Trace", "Crossline"); }
            else this.addRequirement("Trace", "CDP");

            for (RequiredEntry entry : this.requirements)
                if (!this.checkRequirement(entry.table, entry.column)) {
                    this.requirementError = "Required header (" + entry.table + ", " + entry.column + ") not defined";
                    return false;
                }
            return true;
        } catch (Exception e) { ExceptionLog.report(e); return false; }
    }

    public boolean validateBinHeaders() {
        try {
            // The list is cleared first, so requirements left by an earlier validate call are
            // not checked.
            this.requirements.clear();
            this.addRequirement("Trace", "Bin2D");
            this.addRequirement("Trace", "CdpX");
            this.addRequirement("Trace", "CdpY");
            this.addRequirement("Trace", "Offset");

            for (RequiredEntry entry : this.requirements)
                if (!this.checkRequirement(entry.table, entry.column))
                    return false;
            return true;
        } catch (Exception e) { ExceptionLog.report(e); return false; }
    }

    /**
     * Same pattern as the bin check, with inline and crossline instead of Bin2D; stops at the
     * first missing entry.
     */
    public boolean validateInlineHeaders() {
        try {
            this.requirements.clear();
            this.addRequirement("Trace", "Inline");
            this.addRequirement("Trace", "Crossline");
            this.addRequirement("Trace", "CdpX");
            this.addRequirement("Trace", "CdpY");
            this.addRequirement("Trace", "Offset");

            for (RequiredEntry entry : this.requirements)
                if (!this.checkRequirement(entry.table, entry.column))
                    return false;
            return true;
        } catch (Exception e) { ExceptionLog.report(e); return false; }
    }

    /**
     * Requires position, elevation and point number for both shots and receivers; stops at the
     * first missing entry.
     */
    public boolean validateShotHeaders() {
        try {
            this.requirements.clear();
            this.addRequirement("Shot", "Easting");
            this.addRequirement("Shot", "Northing");
            this.addRequirement("Shot", "Elevation");
            this.addRequirement("Shot", "PointNumber");

            this.addRequirement("Receiver", "Easting");
            this.addRequirement("Receiver", "Northing");
            this.addRequirement("Receiver", "Elevation");
            this.addRequirement("Receiver", "PointNumber");

            for (RequiredEntry entry : this.requirements)
                if (!this.checkRequirement(entry.table, entry.column))
                    return false;
            return true;
        } catch (Exception e) { ExceptionLog.report(e); return false; }
    }

    /**
     * Table and column are both compared ignoring case.
     */
    public boolean hasEntry(String table, String column) throws Exception {
        try {
            for (HeaderEntry entry : this.entries)
                if (table.equalsIgnoreCase(entry.table))
                    if (column.equalsIgnoreCase(entry.column))
                        return true;

            return false;
        } catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * Removes the first match and returns straight away; going on with the for-each after remove
     * would throw ConcurrentModificationException. Unlike removeEntryAt, it does not refresh or
     * save.
     */
    public void removeEntry(String table, String column) throws Exception {
        try {
            for (HeaderEntry entry : this.entries)
                if (table.equalsIgnoreCase(entry.table))
                    if (column.equalsIgnoreCase(entry.column)) {
                        this.entries.remove(entry);
                        return;
                    }

            return;
        } catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * An out-of-range index is reported and thrown again.
     */
    public HeaderEntry getEntry(int index) throws Exception {
        try { return this.entries.get(index); }
        catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * Throws when no entry matches, unlike hasEntry, which returns false.
     */
    public HeaderEntry findEntry(String table, String column) throws Exception {
        try {
            for (HeaderEntry entry : this.entries)
                if (table.equalsIgnoreCase(entry.table))
                    if (column.equalsIgnoreCase(entry.column))
                        return entry;

            throw new Exception("Does not have entry");
        } catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * A new entry is Int at byte 0 but marked invalid with default 0, so it yields 0 instead of
     * reading the header.
     */
    public HeaderEntry getOrCreateEntry(String table, String column) throws Exception {
        try {
            for (HeaderEntry entry : this.entries)
                if (table.equalsIgnoreCase(entry.table))
                    if (column.equalsIgnoreCase(entry.column))
                        return entry;

            this.addEntry(table, column, DataType.Int, DataType.Int, 0, ModificationMethod.None, 1);
            HeaderEntry result = this.findEntry(table, column);
            result.valid = false;
            result.defaultValue = 0;
            return result;
        } catch (Exception e) { ExceptionLog.report(e); throw e; }
    }

    /**
     * An existing match, ignoring case, is returned without any change to its fields. Otherwise
     * the new entry goes to the end of the list and, with autoRefresh on, values are recomputed,
     * the file saved and listeners notified for this one addition; any failure returns null.
     */
    public HeaderEntry addEntry(String table, String column, DataType headerType, DataType databaseType, int offset, ModificationMethod modMethod, int factor) {
        try {
            if (this.hasEntry(table, column)) return this.findEntry(table, column);

            HeaderEntry key = new HeaderEntry();
            key.table = table;
            key.column = column;
            key.headerType = headerType;
            key.databaseType = databaseType;
            key.offset = offset;
            key.modMethod = modMethod;
            key.factor = factor;
            this.entries.add(key);
            if (this.autoRefresh) this.refresh(true, true, null);
            return key;
        } catch (Exception e) { ExceptionLog.report(e); return null; }
    }

    /**
     * Adds without clearing, so existing entries with the same names keep their settings.
     * Positions are zero-based, so CdpX at 180 shows as 181. A factor of 1000 with method None
     * changes no value and shows as a blank cell.
     */
    public void setBasicLayout() {
        try {

            this.addEntry("None", "SegyScalar_Time", DataType.Short, DataType.Double, 214, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Coord", DataType.Short, DataType.Double, 70, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Elevation", DataType.Short, DataType.Double, 68, ModificationMethod.None, 1);

            this.addEntry("Trace", "TraceCode", DataType.Short, DataType.Int, 28, ModificationMethod.None, 1);
            this.addEntry("Trace", "SampleCount", DataType.Short, DataType.Int, 114, ModificationMethod.None, 1);
            this.addEntry("Trace", "SampleRate", DataType.Short, DataType.Int, 116, ModificationMethod.None, 1);

            this.addEntry("Trace", "CdpX", DataType.Int, DataType.Double, 180, ModificationMethod.CoordScalar, 1);
            this.addEntry("Trace", "CdpY", DataType.Int, DataType.Double, 184, ModificationMethod.CoordScalar, 1);
            this.addEntry("Trace", "Inline", DataType.Int, DataType.Int, 188, ModificationMethod.None, 1000);
            this.addEntry("Trace", "Crossline", DataType.Int, DataType.Int, 192, ModificationMethod.None,1000);

            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Point and line numbers share one field: with 12345678 at byte 184, receiver PointNumber
     * keeps 12345678 and LineNumber, dividing by 1000 into an Int, gets 12345. Shot PointIndex and
     * FFID both read byte 8.
     */
    public void setFullLayout() {
        try {
            this.addEntry("None", "SegyScalar_Time", DataType.Short, DataType.Double,  214, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Coord", DataType.Short, DataType.Double,  70, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Elevation", DataType.Short, DataType.Double,  68, ModificationMethod.None, 1);

            this.addEntry("Trace", "Channel", DataType.Int, DataType.Int, 12, ModificationMethod.None, 1);
            this.addEntry("Trace", "TraceCode", DataType.Short, DataType.Int,  28, ModificationMethod.None, 1);

            this.addEntry("Receiver", "Easting", DataType.Int, DataType.Double,  80, ModificationMethod.CoordScalar, 1);
            this.addEntry("Receiver", "Northing", DataType.Int, DataType.Double,  84, ModificationMethod.CoordScalar, 1);
            this.addEntry("Receiver", "Elevation", DataType.Int, DataType.Double,  40, ModificationMethod.ElevationScalar, 1);
            this.addEntry("Receiver", "PointNumber", DataType.Int, DataType.Int,  184, ModificationMethod.None, 1000);
            this.addEntry("Receiver", "LineNumber", DataType.Int, DataType.Int,  184, ModificationMethod.FactorDivide, 1000);

            this.addEntry("Shot", "Easting", DataType.Int, DataType.Double,  72, ModificationMethod.CoordScalar,1);
            this.addEntry("Shot", "Northing", DataType.Int, DataType.Double,  76, ModificationMethod.CoordScalar,1);
            this.addEntry("Shot", "Elevation", DataType.Int, DataType.Double,  44, ModificationMethod.ElevationScalar,1);
            this.addEntry("Shot", "PointDepth", DataType.Int, DataType.Double,  48, ModificationMethod.ElevationScalar,1);
            this.addEntry("Shot", "UpholeTime", DataType.Short, DataType.Int,  94, ModificationMethod.None,0);
            this.addEntry("Shot", "PointNumber", DataType.Int, DataType.Int,  180, ModificationMethod.None,1000);
            this.addEntry("Shot", "LineNumber", DataType.Int, DataType.Int,  180, ModificationMethod.FactorDivide,1000);
            this.addEntry("Shot", "PointIndex", DataType.Int, DataType.Int, 8, ModificationMethod.None,1);
            this.addEntry("Shot", "FFID", DataType.Int, DataType.Int, 8, ModificationMethod.None,1);

            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Clears first, so unlike the other layouts this replaces the whole list.
     */
    public void resetLayout() {
        try {
            this.entries.clear();
            this.addEntry("None", "SegyScalar_Time", DataType.Short, DataType.Double,  214, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Coord", DataType.Short, DataType.Double,  70, ModificationMethod.None, 1);
            this.addEntry("None", "SegyScalar_Elevation", DataType.Short, DataType.Double,  68, ModificationMethod.None, 1);

            this.addEntry("Trace", "Channel", DataType.Int, DataType.Int, 12, ModificationMethod.None, 1);
            this.addEntry("Trace", "TraceCode", DataType.Short, DataType.Int,  28, ModificationMethod.None, 1);

            this.addEntry("Receiver", "Easting", DataType.Int, DataType.Double,  80, ModificationMethod.CoordScalar, 1);
            this.addEntry("Receiver", "Northing", DataType.Int, DataType.Double,  84, ModificationMethod.CoordScalar, 1);
            this.addEntry("Receiver", "Elevation", DataType.Int, DataType.Double,  40, ModificationMethod.ElevationScalar, 1);
            this.addEntry("Receiver", "PointNumber", DataType.Int, DataType.Int,  200, ModificationMethod.None, 0);
            this.addEntry("Receiver", "PointIndex", DataType.Int, DataType.Int,  26, ModificationMethod.None, 1000);

            this.addEntry("Shot", "Easting", DataType.Int, DataType.Double,  72, ModificationMethod.CoordScalar,1);
            this.addEntry("Shot", "Northing", DataType.Int, DataType.Double,  76, ModificationMethod.CoordScalar,1);
            this.addEntry("Shot", "Elevation", DataType.Int, DataType.Double,  44, ModificationMethod.ElevationScalar,1);
            this.addEntry("Shot", "PointDepth", DataType.Int, DataType.Double,  48, ModificationMethod.ElevationScalar,1);
            this.addEntry("Shot", "UpholeTime", DataType.Short, DataType.Int,  94, ModificationMethod.None,0);
            this.addEntry("Shot", "PointNumber", DataType.Int, DataType.Int,  196, ModificationMethod.None,1000);
            this.addEntry("Shot", "LineNumber", DataType.Int, DataType.Int,  180, ModificationMethod.None,1000);
            this.addEntry("Shot", "PointIndex", DataType.Int, DataType.Int, 184, ModificationMethod.None,1);

            HeaderEntry lineNumber = this.findEntry("Shot", "LineNumber"); //Mark line number as invalid, with a default value of 1.
            lineNumber.defaultValue = 1;
            lineNumber.valid = false;

            this.addEntry("Shot", "SSPN", DataType.Int, DataType.Int, 8, ModificationMethod.None, 1);
            this.addEntry("Shot", "FSPN", DataType.Int, DataType.Int, 8, ModificationMethod.None, 1);

            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Indices without a name, including UNUSED_COLUMN, return "Error".
     */
    @Override
    public String getColumnName(int column) {
        try {
            if (column == ColumnIndex.TABLE) return "Table";
            if (column == ColumnIndex.COLUMN) return "Column";
            if (column == ColumnIndex.DATABASE_TYPE) return "Database type";
            if (column == ColumnIndex.OFFSET) return "Offset";
            if (column == ColumnIndex.HEADER_TYPE) return "Header type";
            if (column == ColumnIndex.MODIFICATION) return "Modification";
            if (column == ColumnIndex.FACTOR) return "Factor";
            if (column == ColumnIndex.VALUE_VALID) return "Value valid";
            if (column == ColumnIndex.DEFAULT_VALUE) return "Default value";
            if (column == ColumnIndex.TEST_HEADER_VALUE) return "Test: Header value";
            if (column == ColumnIndex.TEST_DATABASE_VALUE) return "Test: Database value";
            return "Error";
        } catch (Exception e) { ExceptionLog.report(e); return "Error"; }
    }

    @Override
    public int getRowCount() {
        if (!this.loaded) return 0;
        return this.entries.size();
    }

    public boolean showTestColumns = true;

    /**
     * Gives 11 columns with the QC columns and 9 without, which drops indices 9 and 10.
     */
    @Override
    public int getColumnCount() {
        if (this.showTestColumns) return ColumnIndex.UNUSED_COLUMN;
        return ColumnIndex.UNUSED_COLUMN - 2;
    }

    /**
     * Boolean for the valid column lets the table draw and edit it as a checkbox.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == ColumnIndex.VALUE_VALID) return Boolean.class;
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == ColumnIndex.TEST_HEADER_VALUE) return false;
        if (column == ColumnIndex.TEST_DATABASE_VALUE) return false;
        return true;
    }

    /**
     * Booleans apply only to the valid column. Strings are parsed per column; an empty string is
     * ignored, and a parse failure such as "abc" for the offset is reported, leaving the entry
     * unchanged and skipping the refresh. The offset is typed one-based, so "181" is stored as
     * 180. Every edit that gets through recomputes values, saves and notifies listeners.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        try {
            if (!this.loaded) return;
            if (aValue == null) return;
            HeaderEntry entry = this.entries.get(row);

            if (aValue instanceof Boolean) {
                Boolean bValue = (Boolean) aValue;
                if (column == ColumnIndex.VALUE_VALID) entry.valid = bValue;
                else return;
                this.refresh(true, true, null);
                return;
            }

            if (!(aValue instanceof String)) return;
            String sValue = (String) aValue;
            if (sValue.length() < 1) return;

            if (column == ColumnIndex.TABLE) entry.table = sValue;
            if (column == ColumnIndex.COLUMN) {
                // Spaces are removed and the name filtered, the same filtering readEntries applies
                // to loaded names.
                sValue = StringUtils.removeSpaces(sValue);
                sValue = StringUtils.filterAlphanumeric(sValue, true);
                entry.column = sValue;
            }
            if (column == ColumnIndex.DATABASE_TYPE) entry.databaseType = DataType.typeFromDescription(sValue);
            if (column == ColumnIndex.OFFSET) entry.offset = Integer.parseInt(sValue) - 1;
            if (column == ColumnIndex.HEADER_TYPE) entry.headerType = DataType.typeFromDescription(sValue);
            if (column == ColumnIndex.MODIFICATION) entry.modMethod = ModificationMethod.modFromDescription(sValue);
            if (column == ColumnIndex.FACTOR) entry.factor = Integer.parseInt(sValue);
            if (column == ColumnIndex.DEFAULT_VALUE) entry.defaultValue = Double.parseDouble(sValue);
            this.refresh(true, true, null);
        } catch (Exception e) { ExceptionLog.report(e); }
    }

    /**
     * Returns "" while not loaded; the factor cell is blank unless the method divides by it or
     * takes its remainder.
     */
    @Override
    public Object getValueAt(int row, int column) {
        try {
            if (!this.loaded) return "";
            HeaderEntry entry = this.entries.get(row);
            if (column == ColumnIndex.TABLE) return entry.table;
            if (column == ColumnIndex.COLUMN) return entry.column;
            if (column == ColumnIndex.DATABASE_TYPE) return entry.databaseType.Description;
            if (column == ColumnIndex.OFFSET) return Integer.toString(1 + entry.offset);
            if (column == ColumnIndex.HEADER_TYPE) return entry.headerType.Description;
            if (column == ColumnIndex.MODIFICATION) return entry.modMethod.Description;
            if (column == ColumnIndex.FACTOR) {
                if (entry.modMethod == ModificationMethod.FactorDivide || entry.modMethod == ModificationMethod.FactorRemainder)
                    return Integer.toString(entry.factor);
                return "";
            }
            if (column == ColumnIndex.VALUE_VALID) return entry.valid;
            if (column == ColumnIndex.DEFAULT_VALUE) return Double.toString(entry.defaultValue);
            if (column == ColumnIndex.TEST_HEADER_VALUE) return entry.testHeaderValue;
            if (column == ColumnIndex.TEST_DATABASE_VALUE) return entry.testDatabaseValue;
            return "Error";
        } catch (Exception e) { ExceptionLog.report(e); return "Error";}
    }

}
