/*
 * Maps each integer key value of one column to the row numbers that hold it, kept in memory and
 * saved under the directory as an entry file and, for the counted layout, a buffer file. The runs
 * build path is prepareRuns, then addRow for each row, then finishRuns; it stores each key's rows
 * as up to 11 runs of consecutive numbers in a version 5000 entry file. The counted path is
 * setRowCount, addCount for each row, allocateValues, writeValue for each row, then finishWrite;
 * it writes every row to the buffer file and each key's offset to a version 1002 entry file. The
 * constructor reloads whichever layout was saved. fillValues then appends a key's rows into a
 * Column, and isIndexed reports whether a key can be answered.
 */
package com.SoldeBex.Data.file.api;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.Column;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.index.IntKey;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class IndexCache {
    /**
     * A run of consecutive row numbers start, start+1, …, start+length-1; the constructor makes a
     * one-row run, and readEntries overwrites length right after construction.
     */
    public static class Run {
        public long start = -9999;
        public long length = 0;

        public Run(long start) {
            this.start = start;
            this.length = 1;
        }
    }
    /**
     * Rows seen for one key value: count is the number of rows passed to addRow for it, and runs
     * describes them while overflowed is false; once overflowed, runs is emptied and the key can
     * no longer be served from runs.
     */
    public static class KeyRuns {
        public boolean overflowed = false;
        public int count = 0;
        public int key = -9999;
        public Run current;
        public ArrayList<Run> runs = new ArrayList<>();

        public KeyRuns(int key) {
            this.key = key;
        }

        // Extends the current run of consecutive rows or starts a new one;
        // gives up on runs once rows arrive out of order or too many runs exist.
        public void add(long value) {
            if (overflowed)
                return;

            // addRow increments count before calling add, so 1 means this is the key's first row
            // and current is still null.
            if (count == 1) {
                current = new Run(value);
                runs.add(current);
                return;
            }

            long endCurrent = current.start + current.length;

            // A row below the end of the current run is a repeat or out of order, e.g. run 5..7
            // (end 8) then row 6 or 3; runs cannot express that, so the key is marked overflowed.
            if (value < endCurrent) {
                overflowed = true;
                runs.clear();
                return;
            }

            // Example: run start 5 length 3 ends at 8, so row 8 grows it to 5..8 with length 4.
            if (endCurrent == value) {
                current.length += 1;
                return;
            }
            else {
                // The size check comes before adding, so a key keeps at most 11 runs; the gap that
                // would start a 12th marks it overflowed.
                if (runs.size() > 10) {
                    overflowed = true;
                    runs.clear();
                    return;
                }

                current = new Run(value);
                runs.add(current);
            }
        }
    }

    /**
     * Runs layout: filled by addRow during a build or by readEntries from a version 5000 file.
     */
    protected HashMap<IntKey, KeyRuns> runsByKey = new HashMap<>();
    /**
     * True when the runs layout is active, which makes isIndexed and fillValues read runsByKey
     * instead of entriesByKey.
     */
    public boolean useRuns = false;

    /**
     * One key in the counted layout: count rows, the byte offset of its record in the buffer file,
     * and during a build the row array values with added slots filled.
     */
    protected class IndexEntry {
        public int key;
        public int count = 0;
        public int added = 0;
        public long offset = 0L;
        public long[] values;

        public IndexEntry(int key) {
            this.key = key;
        }
    }

    protected String bufferPath = "";
    protected String entryPath = "";
    protected String directory;
    protected String indexName;
    /**
     * Its value is overwritten before each map lookup; inserts use a new IntKey so keys stored in
     * the maps are not changed by later lookups.
     */
    protected IntKey lookupKey = new IntKey(0);
    /**
     * Counted layout: filled by addCount during a build or by readEntries from a version 1000,
     * 1001 or 1002 file.
     */
    protected HashMap<IntKey, IndexCache.IndexEntry> entriesByKey = new HashMap<>();
    /**
     * Expected sum of all entry counts, set by setRowCount and compared in finishWrite.
     */
    protected long rowCount = 0;
    protected DataType valueType = DataType.Int;
    /**
     * Set only after an entry file is read or written; while false, isIndexed answers false.
     */
    protected boolean loaded = false;
    /**
     * First int of every entry file; readEntries throws for a file that does not start with it.
     */
    protected static final int MAGIC = 434324;

    /**
     * True if either layout holds any key; TraceData uses this to decide whether to build an index
     * and whether to query it.
     */
    public boolean hasEntries() {return (entriesByKey.size() > 0) || (runsByKey.size() > 0);}

    public IndexCache(String directory, String indexName) throws Exception {
        try
        {
            this.indexName = indexName;
            this.directory = directory;
            bufferPath = bufferFile(directory, indexName);
            entryPath = entryFile(directory, indexName);
            // Either file present counts as a saved index; otherwise reset deletes any leftover
            // files and starts empty.
            if (PecosFileUtils.isFile(bufferPath) || PecosFileUtils.isFile(entryPath)) {
                readEntries();
                loaded = true;
            }
            else
                reset();

        }
        catch (Exception e) {

            // Failures are reported to ExceptionLog and rethrown, as in every method here except
            // isIndexed, which returns false instead.
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Returns to the empty, unloaded state with the runs layout off, removing both files so a
     * following build starts from nothing.
     */
    public void reset() throws Exception {
        try
        {
            runsByKey.clear();
            entriesByKey.clear();
            PecosFileUtils.deleteFile(bufferPath);
            PecosFileUtils.deleteFile(entryPath);
            loaded = false;
            useRuns = false;
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Entry file layout: int MAGIC, int version, int key count, then one record per key whose
     * shape depends on the version. Both maps are cleared first so a reload replaces earlier
     * state.
     */
    protected void readEntries() throws Exception {

        RandomAccessFile fc = null;
        try
        {
            runsByKey.clear();
            entriesByKey.clear();
            fc = new RandomAccessFile(entryPath, "rw");
            valueType = DataType.Int;
            int tempMagic = fc.readInt();
            int version = fc.readInt();
            if (tempMagic != MAGIC) {
                fc.close();
                throw new Exception("tempMagic != magic");
            }

            // Version 5000 record: boolean overflowed, int key, int count, int run count, then a
            // long start and long length per run; no buffer file is read.
            if (version == 5000) {
                useRuns = true;
                valueType = DataType.Long;
                int countkeys = fc.readInt();
                for (int i = 0; i < countkeys; i++) {
                    KeyRuns keyRuns = new KeyRuns(0);
                    keyRuns.overflowed = fc.readBoolean();
                    keyRuns.key = fc.readInt();
                    keyRuns.count = fc.readInt();
                    int countRuns = fc.readInt();
                    for (int runcounter = 0; runcounter < countRuns; runcounter++) {
                        long start = fc.readLong();
                        Run run = new Run(start);
                        run.length = fc.readLong();
                        keyRuns.runs.add(run);
                    }
                    runsByKey.put(new IntKey(keyRuns.key), keyRuns);
                }

                fc.close();
                return;
            }

            // 1001, 1002 and 5000 switch valueType to Long. 1000 keeps Int, so fillValues reads
            // 4-byte rows for it.
            if (version == 1001 || version == 1002) {
                valueType = DataType.Long;
                // Per key: int key, int count, then a long byte offset of the key's record in the
                // buffer file.
                int countkeys = fc.readInt();
                for (int i = 0; i < countkeys; i++) {
                    IndexEntry entry = new IndexCache.IndexEntry(0);
                    entry.key = fc.readInt();
                    entry.count = fc.readInt();
                    entry.offset = fc.readLong();
                    entriesByKey.put(new IntKey(entry.key), entry);
                }

                fc.close();
                return;
            }

            // Same records as 1001 but with the offset stored as an int.
            if (version == 1000) {
                int countkeys = fc.readInt();
                for (int i = 0; i < countkeys; i++) {
                    IndexEntry entry = new IndexCache.IndexEntry(0);
                    entry.key = fc.readInt();
                    entry.count = fc.readInt();
                    entry.offset = (long)fc.readInt();
                    entriesByKey.put(new IntKey(entry.key), entry);
                }

                fc.close();
                return;
            }

            // Any other version leaves both maps empty without raising an error.
            fc.close();

        }
        catch (Exception e) {
            if (fc != null) fc.close();
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Example: directory /data and name ShotID give /data/Index_ShotID.buffer; entryFile gives the
     * matching .entry path.
     */
    public static String bufferFile(String directory, String indexName) {
        return directory + "/Index_" + indexName + ".buffer";
    }

    public static String entryFile(String directory, String indexName) {
        return directory + "/Index_" + indexName + ".entry";
    }

    /**
     * Unloaded: false. Counted layout: true for any value, whether or not it is a key. Runs
     * layout: true only for a present key whose runs did not overflow.
     */
    public boolean isIndexed(int value) {
        try {
            if (!loaded) return false;
            if (!useRuns)
                return true;

            lookupKey.value = value;
            boolean contains = runsByKey.containsKey(lookupKey);
            if (!contains)
                return false;

            return !runsByKey.get(lookupKey).overflowed;
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            return false;
        }
    }

    /**
     * Writes the rows for key value into values starting at position qcFrom and returns the next
     * free position, so callers chain calls to collect several keys; an absent key returns qcFrom
     * unchanged.
     */
    public int fillValues(int value, int qcFrom, Column values) throws Exception {
        try
        {
            lookupKey.value = value;
            if (useRuns) {
                if (!runsByKey.containsKey(lookupKey))
                    return qcFrom;

                KeyRuns keyRuns = runsByKey.get(lookupKey);
                // An overflowed key has no runs, so it adds nothing even though rows exist for it.
                if (keyRuns.overflowed)
                    return qcFrom;

                // Example: runs (100,3) and (200,1) with qcFrom 0 write 100, 101, 102, 200 at
                // positions 0..3 and return 4.
                for (Run run : keyRuns.runs) {
                    for (long a = 0; a < run.length; a++) {
                        values.setLong(qcFrom, a + run.start);
                        qcFrom++;
                    }
                }
                return qcFrom;
            }
            else {
                if (!entriesByKey.containsKey(lookupKey)) return qcFrom;
                IndexEntry entry = entriesByKey.get(lookupKey);

                if (valueType == DataType.Long) {
                    // A record is the int key followed by count longs, e.g. count 3 reads 4 + 24 =
                    // 28 bytes from entry.offset.
                    int fillforsize = 4 + entry.count * 8;
                    ByteBuffer decode = ByteBufferPool.getBuffer(0, fillforsize);
                    try (RandomAccessFile in = new RandomAccessFile(bufferPath, "rw")) {
                    in.seek(entry.offset);
                    in.read(decode.array(), 0, fillforsize);
                    }
                    int fileKey = decode.getInt();
                    // The stored key must equal the requested one, which checks that the offset
                    // really points at this key's record.
                    if (fileKey != value) throw new Exception("qcValue != value");

                    int _qcFrom = qcFrom;
                    for (int a = 0; a < entry.count; a++) {
                        values.setLong(_qcFrom, decode.getLong());
                        _qcFrom++;
                    }

                    return qcFrom + entry.count;
                }

                if (valueType != DataType.Int)
                    return qcFrom;

                // Version 1000 records hold 4-byte rows: count 3 reads 4 + 12 = 16 bytes.
                int fillforint = 4 + entry.count * 4;
                ByteBuffer decode = ByteBufferPool.getBuffer(0, fillforint);
                try (RandomAccessFile in = new RandomAccessFile(bufferPath, "rw")) {
                in.seek(entry.offset);
                in.read(decode.array(), 0, fillforint);
                }
                int fileKey = decode.getInt();
                if (fileKey != value) throw new Exception("qcValue != value");

                int _qcFrom = qcFrom;

                for (int a = 0; a < entry.count; a++) {
                    values.setInt(_qcFrom, decode.getInt());
                    _qcFrom++;
                }

                return qcFrom + entry.count;

            }
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Starts the runs build: reset empties both maps and deletes the files; addRow for every row
     * and then finishRuns must follow.
     */
    public void prepareRuns() throws Exception {
        try
        {
            reset();
            runsByKey.clear();

        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Counts the row before the overflow check, so count stays the key's full row total even after
     * its runs are dropped; rows must arrive in ascending order to form runs.
     */
    public void addRow(int value, long row) throws Exception {
        try
        {

            lookupKey.value = value;
            if (!runsByKey.containsKey(lookupKey))
                runsByKey.put(new IntKey(value), new KeyRuns(value));

            KeyRuns keyRuns = runsByKey.get(lookupKey);
            keyRuns.count += 1;

            if (keyRuns.overflowed)
                return;

            keyRuns.add(row);
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Writes runsByKey to the entry file in the version-5000 layout that readEntries
     * reads back. RandomAccessFile in "rw" mode does not truncate, so older longer content would
     * remain past the new data. fillIndex calls reset first, which deletes the file.
     */
    public void finishRuns() throws Exception {
        try
        {
            useRuns = true;
            try (RandomAccessFile raf = new RandomAccessFile(entryPath, "rw")) {
            int magic = IndexCache.MAGIC;
            int version = 5000;
            raf.writeInt(magic);
            raf.writeInt(version);

            if (version == 5000) {
                // Keys are written in HashMap iteration order; readEntries rebuilds a map from
                // them, so the order does not matter.
                raf.writeInt(runsByKey.size());
                for (KeyRuns keyRun : runsByKey.values()) {
                    raf.writeBoolean(keyRun.overflowed);
                    raf.writeInt(keyRun.key);
                    raf.writeInt(keyRun.count);
                    raf.writeInt(keyRun.runs.size());
                    for (Run run : keyRun.runs) {
                        raf.writeLong(run.start);
                        raf.writeLong(run.length);
                    }
                }
                this.valueType = DataType.Long;
            }
            }
            // From here isIndexed answers from runsByKey.
            loaded = true;

        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Starts the counted build by clearing all state, so it must come before addCount; the stored
     * total is checked in finishWrite.
     */
    public void setRowCount(long rowCount) throws Exception {
        try
        {
            reset();
            this.rowCount = rowCount;

        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * First pass of the counted build: one call per row tallies how many rows each key has.
     */
    public void addCount(int key) throws Exception {
        try
        {
            lookupKey.value = key;
            if (!entriesByKey.containsKey(lookupKey))
                entriesByKey.put(new IntKey(key), new IndexEntry(key));

            entriesByKey.get(lookupKey).count += 1;
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * After all addCount calls, gives each key an array of exactly count slots and resets its fill
     * position.
     */
    public void allocateValues() throws Exception {
        try
        {
            for (IndexEntry entry : entriesByKey.values()) {
                entry.added = 0;
                entry.values = new long[entry.count];
            }
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Second pass: stores row in the key's next free slot. The key must have been counted and
     * allocateValues called first, or entry or values is null and the call throws.
     */
    public void writeValue(int key, long row) throws Exception {
        try
        {
            lookupKey.value = key;
            IndexEntry entry = entriesByKey.get(lookupKey);
            entry.values[entry.added] = row;
            entry.added++;
            if (entry.added > entry.count) throw new Exception("entry.NumAdded > entry.Count");
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }

    /**
     * Checks that every key received exactly as many rows as counted and that the counts sum to
     * rowCount. It then writes the buffer file of per-key records and the version 1002 entry file
     * that points into it.
     */
    public void finishWrite() throws Exception {
        try
        {
            long totalCount = 0;
            int maxSize = 0;
            for (IndexEntry entry : entriesByKey.values()) {
                if (entry.count != entry.added) throw new Exception("entry.Count != entry.NumAdded");
                totalCount += entry.count;
                maxSize = Math.max(maxSize, entry.count);
            }


            if (totalCount != rowCount) throw new Exception("totalCount != m_rowCount");

            try (RandomAccessFile raf = new RandomAccessFile(bufferPath, "rw")) {
            // Sized for the largest key so one buffer serves every record; smaller records use
            // only its first 4 + 8 * count bytes.
            ByteBuffer buffer = ByteBufferPool.getBuffer(0, 4 + 8 * maxSize);
            for (IndexEntry entry : entriesByKey.values()) {
                // Records are written back to back, e.g. a key with 2 rows at offset 0 takes 20
                // bytes and the next key starts at 20.
                entry.offset = raf.getFilePointer();
                buffer.putInt(0, entry.key);
                for (int a = 0; a < entry.count; a++) {
                    buffer.putLong(4 + a * 8, entry.values[a]);
                }

                int logsizetowrite = 4 + entry.count * 8;
                raf.write(buffer.array(), 0, logsizetowrite);
                // The rows now live in the file; dropping the array frees the memory, and
                // fillValues reads them back by offset.
                entry.values = null;
            }
            }


            try (RandomAccessFile af = new RandomAccessFile(entryPath, "rw")) {
            int magic = MAGIC;
            // Version 1002 records are int key, int count, long offset, which readEntries reads
            // the same way as 1001.
            int version = 1002;
            af.writeInt(magic);
            af.writeInt(version);
            if (version == 1000) {
                af.writeInt(entriesByKey.size());
                for (IndexEntry entry : entriesByKey.values()) {
                    af.writeInt(entry.key);
                    af.writeInt(entry.count);
                    af.writeInt((int)entry.offset);
                }
                this.valueType = DataType.Int;
            }
            if (version == 1001) {
                af.writeInt(entriesByKey.size());
                for (IndexEntry entry : entriesByKey.values()) {
                    af.writeInt(entry.key);
                    af.writeInt(entry.count);
                    af.writeLong(entry.offset);
                }
                this.valueType = DataType.Long;
            }
            if (version == 1002) {
                af.writeInt(entriesByKey.size());
                for (IndexEntry entry : entriesByKey.values()) {
                    af.writeInt(entry.key);
                    af.writeInt(entry.count);
                    af.writeLong(entry.offset);
                }
                this.valueType = DataType.Long;
            }
            }
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            loaded = true;
        }
        catch (Exception e) {
            ExceptionLog.report(e);
            throw e;
        }
    }
}
