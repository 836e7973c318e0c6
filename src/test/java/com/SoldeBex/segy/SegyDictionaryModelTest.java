/*
 * Checks SegyDictionaryModel, the list of entries that says where each table column sits in a
 * trace header and how it is converted. One test saves the basic and full layouts to the
 * dictionary XML file and loads them back, including a failed save and failed loads. The other
 * binds the entries to a HeaderDictionary and reads values from a synthetic header, checking
 * coordinate scalars, factors and a header base offset.
 */
package com.SoldeBex.segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.HeaderDictionary;
import com.SoldeBex.log.ExceptionLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyDictionaryModelTest {

    /** Basic and full layouts saved to their XML file and loaded back. */
    @Test
    void layoutsSaveToAndLoadFromTheXmlFile(@TempDir Path dir) throws Exception {
        int errors = ExceptionLog.getInstance().getTotalCount();
        SegyDictionaryModel m = new SegyDictionaryModel();
        m.setBasicLayout();
        assertEquals(10, m.getEntryCount());
        // The path is given without an extension; getFilePath returns a name that ends with the
        // dictionary extension.
        m.saveFileAs(dir.resolve("dict").toString());
        String path = m.getFilePath();
        assertTrue(path.endsWith(SegyDictionaryModel.dictionaryExtension));
        // The model keeps its file after saveFileAs, and the copy loaded below must match this
        // full layout, so the change reaches the file.
        m.setFullLayout();
        int count = m.getEntryCount();
        assertEquals(25, count);

        SegyDictionaryModel back = new SegyDictionaryModel();
        back.loadFile(path);
        assertTrue(back.isLoaded());
        assertEquals(count, back.getEntryCount());
        for (int i = 0; i < count; i++) {
            SegyDictionaryModel.HeaderEntry a = m.getEntry(i), b = back.getEntry(i);
            // Entries are compared as one concatenated string of the eight fields, so each field
            // must survive the round trip.
            assertEquals(a.table + a.column + a.offset + a.headerType + a.databaseType + a.modMethod + a.factor + a.valid,
                    b.table + b.column + b.offset + b.headerType + b.databaseType + b.modMethod + b.factor + b.valid);
        }
        assertEquals(180, back.findEntry("Trace", "CdpX").offset);
        assertEquals(errors, ExceptionLog.getInstance().getTotalCount());

        // a save that fails (missing folder) keeps the entries
        m.saveFileAs(dir.resolve("missing").resolve("dict").toString());
        assertEquals(count, m.getEntryCount());

        // a path without the dictionary extension, or a missing file, leaves an empty unloaded model
        Path other = dir.resolve("dict.xml");
        Files.copy(Path.of(path), other);
        // The copy holds the same XML under the wrong extension; loading it also empties a model
        // that held 25 entries.
        back.loadFile(other.toString());
        assertFalse(back.isLoaded());
        assertEquals(0, back.getEntryCount());
    }

    /** readValues applies the coordinate scalar, FactorDivide and the default of an invalid entry. */
    @Test
    void readValuesAppliesScalarsFactorsAndDefaults() throws Exception {
        SegyDictionaryModel m = new SegyDictionaryModel();
        m.resetLayout();
        m.setFullLayout();
        HeaderDictionary headers = new HeaderDictionary();
        // Binding adds each entry's column to headers, so the indices looked up below exist only
        // after this call.
        m.bindHeaderIndices(headers);

        // A little-endian header: short scalars -100 at 70 and 10 at 68, and ints 123456 at 80, 7
        // at 40 and 12345678 at 180.
        ByteBuffer h = ByteBuffer.allocate(240).order(ByteOrder.LITTLE_ENDIAN);
        h.putShort(70, (short) -100);
        h.putShort(68, (short) 10);
        h.putInt(80, 123456);
        h.putInt(40, 7);
        h.putInt(180, 12345678);
        Column values = new Column_Double("h", headers.size() + 20);
        m.readValues(h, values);

        // The negative scalar divides: 123456 / 100 = 1234.56.
        assertEquals(1234.56, values.getDouble(headers.indexOf("Receiver", "Easting")), 1e-9);
        // The positive scalar at 68 multiplies: 7 * 10 = 70.
        assertEquals(70.0, values.getDouble(headers.indexOf("Receiver", "Elevation")), 1e-9);
        // With resetLayout before setFullLayout, Shot LineNumber reads 1 rather than a value taken
        // from byte 180, and is registered as Int.
        assertEquals(1, values.getInt(headers.indexOf("Shot", "LineNumber")));
        assertEquals(DataType.Int, headers.typeOf("Shot", "LineNumber"));

        // remapping to the same dictionary keeps the scalar entries
        m.mapHeaderIndices(headers);
        m.readValues(h, values);
        assertEquals(1234.56, values.getDouble(headers.indexOf("Receiver", "Easting")), 1e-9);

        // the full layout alone reads Shot LineNumber at byte 181 divided by 1000
        SegyDictionaryModel full = new SegyDictionaryModel();
        full.setFullLayout();
        HeaderDictionary h2 = new HeaderDictionary();
        full.bindHeaderIndices(h2);
        Column v2 = new Column_Double("h", h2.size() + 20);
        ByteBuffer shifted = ByteBuffer.allocate(480).order(ByteOrder.LITTLE_ENDIAN);
        shifted.putInt(240 + 180, 12345678);
        // Base offset 240 shifts every read 240 bytes in, so the int at 420 is read as the one at
        // 180. LineNumber takes 12345678 / 1000, truncated to 12345, and PointNumber takes the raw
        // value.
        full.readValues(shifted, 240, v2);
        assertEquals(12345, v2.getInt(h2.indexOf("Shot", "LineNumber")));
        assertEquals(12345678, v2.getInt(h2.indexOf("Shot", "PointNumber")));
    }
}
