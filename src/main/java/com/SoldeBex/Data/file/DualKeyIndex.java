/*
 * Maps each pair of integer keys to the row numbers that hold that pair. The row lists live in a
 * .buffer file, and a table of counts and offsets per pair lives in a .entry file. Building runs
 * in a fixed order: setRowCount clears the index, addKey counts rows per pair, prepare lays out
 * one block per pair in memory, addValue fills each block with row numbers, and save checks the
 * counts and writes both files. When both files already exist, the constructor loads the entry
 * table instead, and readValues then reads one pair's block from disk.
 */
package com.SoldeBex.Data.file;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.Column;
import com.SoldeBex.index.IntPairKey;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class DualKeyIndex {

    /**
     * Bookkeeping for one key pair: count is the rows seen in the first pass, added is how many
     * row numbers the second pass has written, and offset is the byte position of the pair's block
     * in the buffer.
     */
    protected class Entry
    {
        public int key1;
        public int key2;
        public int count = 0;
        public int added = 0;
        public int offset = 0;

        public Entry(int k1, int k2)
        {
            key1 = k1;
            key2 = k2;
        }

    }

    protected String bufferPath = "";
    protected String entryPath = "";
    protected String dir;
    protected String name;
    protected String secondName;
    /**
     * Reusable probe key for map lookups, reset with Set before each lookup; it is never stored in
     * the map itself, so changing it cannot disturb stored keys.
     */
    protected IntPairKey key = new IntPairKey(0,0);
    protected HashMap<IntPairKey, Entry> entries = new HashMap<IntPairKey, Entry>();
    /**
     * Whole image of the buffer file, held between prepare and save; save drops it once written.
     */
    protected ByteBuffer buffer;
    /**
     * Expected sum of counts over all pairs; save refuses to write if the counts add up to
     * anything else.
     */
    protected int rowCount = 0;
    protected int spare = 0;
    /**
     * Bytes of the buffer image that save writes, fixed by prepare.
     */
    protected int byteSize = 0;

    protected boolean ready = false;
    public boolean isReady() { return ready; }

    public DualKeyIndex(String dirName, String keyName, String keyName2) throws Exception
    {
        try {
            name = keyName;
            secondName = keyName2;
            dir = dirName;


            bufferPath = bufferPath(dirName, keyName, keyName2);
            entryPath = entryPath(dirName, keyName, keyName2);


            // Both files must exist to load; if either is missing, the index is cleared and left
            // not ready, so a caller has to build it.
            if(PecosFileUtils.isFile(bufferPath)==true && PecosFileUtils.isFile(entryPath)==true)
            {
                load();
                ready = true;
            }
            else
            {
                reset();
            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    public void reset() throws Exception
    {
        try {
            entries.clear();
            PecosFileUtils.deleteFile(bufferPath);
            PecosFileUtils.deleteFile(entryPath);
            ready = false;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    protected void load() throws Exception
    {
        RandomAccessFile entryFile = null;
        try {
            entries.clear();
            entryFile = new RandomAccessFile(entryPath, "rw");


            // The entry file starts with a marker int and a format version; only version 1000 is
            // accepted here.
            int magic = 434324;

            int tempMagic = entryFile.readInt();
            int version = entryFile.readInt();

            if(tempMagic!=magic)
            {
                entryFile.close();
                throw new Exception("tempMagic != magic");
            }

            if(version!=1000)
            {
                entryFile.close();
                throw new Exception("bad version");
            }

            // Each entry record is four ints (key1, key2, count, offset), 16 bytes per pair, in
            // the order save writes them.
            int entryCount = entryFile.readInt();


            // Read entries
            for(int x=0; x < entryCount; x++)
            {
                Entry entry = new Entry(0, 0);

                entry.key1 = entryFile.readInt();
                entry.key2 = entryFile.readInt();
                entry.count = entryFile.readInt();
                entry.offset = entryFile.readInt();

                entries.put(new IntPairKey(entry.key1, entry.key2), entry);
            }

            entryFile.close();
        }
        catch(Exception ex)
        {
            if(entryFile != null) try { entryFile.close(); } catch(Exception ignored) { }
            ExceptionLog.report(ex);
            throw ex;
        }
    }



    /**
     * For dir "d" with keys Inline and Crossline, this gives "d/Index_Inline_Crossline.buffer";
     * entryPath differs only in the ".entry" ending.
     */
    public static String bufferPath(String dir, String keyName, String keyName2)
    {
        return dir + "/Index_"+keyName+"_"+keyName2+".buffer";
    }
    public static String entryPath(String dir, String keyName, String keyName2)
    {
        return dir + "/Index_"+keyName+"_"+keyName2+".entry";
    }





    /**
     * Copies the row numbers stored for the pair (value, value2) into col, starting at slot
     * lastAdded, and returns the next free slot, so callers can chain calls to gather several
     * pairs into one column. A pair with no entry returns lastAdded unchanged.
     */
    public int readValues(int value, int value2, int lastAdded, Column col) throws Exception
    {
        try {
            key.Set(value, value2);

            if(entries.containsKey(key)==false)
            {
                return lastAdded;
            }

            Entry entry = entries.get(key);

            int offset = entry.offset;

            // A block is the two key ints followed by count row ints; for count 3 that is 8 + 12 =
            // 20 bytes.
            int size = 8+4*entry.count;
            ByteBuffer buffer = ByteBufferPool.getBuffer(0, size);

            try (RandomAccessFile bufferFile = new RandomAccessFile(bufferPath, "rw")) {
            bufferFile.seek(entry.offset);

            bufferFile.read(buffer.array(), 0, size);

            }




            // The key pair stored at the head of the block must equal the requested pair,
            // confirming that the offset points at the right block.
            int qc1 = buffer.getInt();
            int qc2 = buffer.getInt();

            if(qc1 != value)
            {
                throw new Exception("qc1 != key1");
            }
            if(qc2 != value2)
            {
                throw new Exception("qc2 != key2");
            }



            int index = lastAdded;
            for(int x=0; x < entry.count; x++)
            {
                int rowIdx = buffer.getInt();
                col.setInt(index, rowIdx);
                index++;
            }

            return lastAdded+entry.count;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * Clears the index and deletes its files before recording the total, so calling it starts a
     * rebuild.
     */
    public void setRowCount(int totalRowCount) throws Exception
    {
        try {
            reset();
            rowCount = totalRowCount;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }


    /**
     * First pass: counts one row for the pair, creating its entry the first time the pair appears;
     * a fresh IntPairKey is stored because key is reused on every call.
     */
    public void addKey(int value, int secondaryValue) throws Exception
    {
        try {
            key.Set(value, secondaryValue);

            if (entries.containsKey(key) == false) {
                entries.put(new IntPairKey(value, secondaryValue), new Entry(value, secondaryValue));
            }

            Entry e = entries.get(key);
            e.count++;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Sizes the buffer as 8 bytes per distinct pair plus 4 per row, which matches the blocks only
     * when rowCount equals the sum of the counts. It then gives each entry the next free offset in
     * map iteration order and writes its key pair at the start of its block.
     */
    public void prepare() throws Exception
    {
        try {


            // Allocate some memory for buffer
            byteSize = 8 * entries.size() + 4 * rowCount;
            buffer = ByteBuffer.allocate(byteSize);

            int offset = 0;

            // Allocate space in buffer for entries.


            Iterator<Entry> itor = entries.values().iterator();
            while (itor.hasNext())
            {
                Entry e = itor.next();
                // Resetting added makes the second pass fill each block from its first row slot.
                e.added = 0;
                e.offset = offset;

                // Put the Key in the buffer
                buffer.putInt(offset, e.key1);
                buffer.putInt(offset + 4, e.key2);

                // With two pairs of 2 and 3 rows (rowCount 5), byteSize is 8*2 + 4*5 = 36; the
                // first pair iterated gets offset 0 and the second gets 0 + 8 + 8 = 16.
                offset += 8 + 4*e.count;
            }


        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }




    /**
     * Second pass: writes row number idx into the next free slot of the pair's block, just after
     * its 8 key bytes. The pair must have been counted by addKey, and prepare must have run so
     * that the buffer and offsets exist.
     */
    public void addValue(int value, int secondaryValue, int idx) throws Exception
    {

        try {
            key.Set(value, secondaryValue);

            Entry entry = entries.get(key);

            // For a block at offset 16 with added 1, the slot is at 16 + 8 + 4 = 28.
            int pos = entry.offset + 8 + 4 * entry.added;


            buffer.putInt(pos, idx);
            entry.added++;

            if (entry.added > entry.count) {
                throw new Exception("entry.NumAdded > entry.Count");
            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }



    /**
     * Writes nothing unless every entry received exactly as many rows as it counted and the counts
     * add up to rowCount. It then writes the buffer image, releases it, writes the header and one
     * record per entry, and marks the index ready.
     */
    public void save() throws Exception {

        RandomAccessFile bufferFile = null;
        RandomAccessFile entryFile = null;
        try {
            int totalCount = 0;
            Iterator<Entry> itor = entries.values().iterator();
            while (itor.hasNext()) {
                Entry entry = itor.next();

                if(entry.count != entry.added)
                {
                    throw new Exception("entry.Count != entry.NumAdded");
                }

                totalCount += entry.count;
            }


            if(totalCount != rowCount)
            {
                throw new Exception("totalCount != m_rowCount");
            }



            bufferFile = new RandomAccessFile(bufferPath, "rw");


            // The buffer image goes to disk in one write of byteSize bytes, so the blocks keep the
            // offsets prepare gave them.
            bufferFile.write(buffer.array(), 0, byteSize);

            bufferFile.close();
            buffer = null;



            // Write entries using the 1000 version
            entryFile = new RandomAccessFile(entryPath, "rw");

            int magic = 434324;
            int version = 1000;

            entryFile.writeInt(magic);
            entryFile.writeInt(version);

            // The record layout here is the one load reads for version 1000.
            if(version==1000)
            {
                entryFile.writeInt(entries.size());

                // Write entries
                itor = entries.values().iterator();
                while (itor.hasNext()) {
                    Entry entry = itor.next();
                    entryFile.writeInt(entry.key1);
                    entryFile.writeInt(entry.key2);
                    entryFile.writeInt(entry.count);
                    entryFile.writeInt(entry.offset);
                }
            }

            entryFile.close();


            // ready is set only after both files are written, so a failure part way leaves the
            // index not ready.
            System.gc();
            ready = true;
        }
        catch(Exception ex)
        {
            if(bufferFile != null) try { bufferFile.close(); } catch(Exception ignored) { }
            if(entryFile != null) try { entryFile.close(); } catch(Exception ignored) { }
            ExceptionLog.report(ex);
            throw ex;
        }
    }
}
