/*
 * Maps each integer key value to the row numbers that hold it, stored as a .buffer file of blocks
 * and a .entry table with key, count and offset per value. Building follows the same order as the
 * pair index: setRowCount, incrementCount per row, prepareSecondPass, addValue per row, then save.
 * Here row numbers collect in a per-entry int array, and blocks are laid out only while saving.
 * load reads entry tables of version 1000, with int offsets, and version 1001, with long offsets;
 * save writes version 1001.
 */
package com.SoldeBex.Data.file;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.Data.Column;
import com.SoldeBex.index.IntKey;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.util.PecosFileUtils;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class SingleKeyIndex {

    /**
     * During a build, values holds the entry's row numbers and added is how many are filled; save
     * writes them out and sets values to null. offset is a long so it can address buffer files
     * beyond int range.
     */
    protected class Entry {
        public int key;
        public int count = 0;
        public int added = 0;
        public long offset = 0;
        public int[] values;
        public Entry(int k)
        {
            key = k;
        }
    }

    protected String bufferPath = "";
    protected String entryPath = "";
    protected String dir;
    protected String name;
    /**
     * Reusable probe key, set before each lookup and never stored in the map.
     */
    protected IntKey key = new IntKey(0);
    protected HashMap<IntKey, Entry> entries = new HashMap<IntKey, Entry>();
    protected int rowCount = 0;
    protected int spare = 0;

    protected boolean ready = false;
    public boolean isReady() { return ready; }

    /**
     * Marker that load requires at the start of the entry file; save writes the same number.
     */
    protected static final int MAGIC = 434324;


    public SingleKeyIndex(String dirName, String keyName) throws Exception
    {
        try {
            name = keyName;
            dir = dirName;
            bufferPath = bufferPath(dirName, keyName);
            entryPath = entryPath(dirName, keyName);

            // Both files must exist to load; otherwise the index is cleared and left not ready.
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



    /**
     * Reads the header, then one record per value: key, count and an offset of 8 bytes for version
     * 1001 or 4 bytes for version 1000, so records are 16 or 12 bytes. Any other version returns
     * with the map empty, and the constructor still marks the index ready, so every lookup then
     * returns its input slot unchanged.
     */
    protected void load() throws Exception
    {
        RandomAccessFile entryFile = null;
        try {
            entries.clear();
            entryFile = new RandomAccessFile(entryPath, "rw");

            int tempMagic = entryFile.readInt();
            int version = entryFile.readInt();

            if(tempMagic!=MAGIC)
            {
                entryFile.close();
                throw new Exception("tempMagic != magic");
            }

            if(version==1001)
            {

                int entryCount = entryFile.readInt();

                // Read entries
                for(int x=0; x < entryCount; x++)
                {
                    Entry entry = new Entry(0);

                    entry.key = entryFile.readInt();
                    entry.count = entryFile.readInt();
                    entry.offset = entryFile.readLong();

                    entries.put(new IntKey(entry.key), entry);
                }

                entryFile.close();
                return;
            }

            if(version==1000)
            {

                int entryCount = entryFile.readInt();

                // Read entries
                for(int x=0; x < entryCount; x++)
                {
                    Entry entry = new Entry(0);

                    entry.key = entryFile.readInt();
                    entry.count = entryFile.readInt();
                    entry.offset = entryFile.readInt();

                    entries.put(new IntKey(entry.key), entry);
                }

                entryFile.close();
                return;
            }


            entryFile.close();
            return;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
        finally
        {
            // Closing an already closed RandomAccessFile has no effect, so this close can follow
            // the ones in each branch.
            if(entryFile != null) entryFile.close();
        }
    }



    /**
     * For dir "d" and key ShotID, this gives "d/Index_ShotID.buffer"; entryPath differs only in
     * the ".entry" ending.
     */
    public static String bufferPath(String dir, String keyName)
    {
        return dir + "/Index_"+keyName+".buffer";
    }
    public static String entryPath(String dir, String keyName)
    {
        return dir + "/Index_"+keyName+".entry";
    }



    /**
     * Copies the row numbers stored for value into col, starting at slot lastAdded, and returns
     * the next free slot so calls can be chained; an unknown value returns lastAdded unchanged.
     */
    public int readValues(int value, int lastAdded, Column col) throws Exception
    {
        try {
            key.value = value;


            if(entries.containsKey(key)==false)
            {
                return lastAdded;
            }

            Entry entry = entries.get(key);

            // A block is the key int followed by count row ints; for count 4 that is 4 + 16 = 20
            // bytes.
            int size = 4+4*entry.count;

            ByteBuffer buffer = ByteBufferPool.getBuffer(0, size);

            try (RandomAccessFile bufferFile = new RandomAccessFile(bufferPath, "rw")) {
            bufferFile.seek(entry.offset);

            bufferFile.read(buffer.array(), 0, size);

            }



            // Read buffer
            int qcValue = buffer.getInt();

            // The key at the head of the block must match the requested value, confirming that the
            // offset points at the right block.
            if(qcValue!=value)
            {
                throw new Exception("qcValue != value");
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
     * First pass: counts one row for value, creating its entry on first sight with a fresh IntKey,
     * because key is reused.
     */
    public void incrementCount(int value) throws Exception
    {
        try {
            key.value = value;

            if (entries.containsKey(key) == false) {
                entries.put(new IntKey(value), new Entry(value));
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
     * Gives each entry an array of exactly its counted size and restarts its fill position.
     */
    public void prepareSecondPass() throws Exception
    {
        try {
            Iterator<Entry> itor = entries.values().iterator();
            while (itor.hasNext()) {
                Entry e = itor.next();
                e.added = 0;
                e.values = new int[e.count];
            }
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }

    /**
     * Second pass: value2 is the row number, stored in the next slot of value's array. value must
     * have been counted, and prepareSecondPass must have run so the array exists.
     */
    public void addValue(int value, int value2) throws Exception
    {
        try {
            key.value = value;

            Entry entry = entries.get(key);

            entry.values[entry.added] = value2;
            entry.added++;

            if(entry.added > entry.count)
            {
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
     * Writes nothing unless every entry got exactly the rows it counted and the counts sum to
     * rowCount. It then writes the blocks back to back in map iteration order, recording each
     * block's start as its offset, and after that writes the entry table and marks the index
     * ready.
     */
    public void save() throws Exception {
        RandomAccessFile bufferFile = null;
        RandomAccessFile entryFile = null;
        try {

            int totalCount = 0;
            int maxCount = 0;

            Iterator<Entry> itor = entries.values().iterator();
            while (itor.hasNext()) {
                Entry entry = itor.next();

                if(entry.count != entry.added)
                {
                    throw new Exception("entry.Count != entry.NumAdded");
                }

                totalCount += entry.count;
                maxCount = Math.max(maxCount, entry.count);
            }


            if(totalCount != rowCount)
            {
                throw new Exception("totalCount != m_rowCount");
            }



            // Write buffer
            bufferFile = new RandomAccessFile(bufferPath, "rw");


            // One scratch buffer sized for the largest block serves every entry; with counts 2 and
            // 5 it is 4 + 20 = 24 bytes, and the smaller block writes only its first 12.
            ByteBuffer buffer = ByteBufferPool.getBuffer(0, 4+4*maxCount);

            itor = entries.values().iterator();
            while (itor.hasNext()) {
                Entry entry = itor.next();

                // The offset is the file position before this block is written; a 12-byte block at
                // 0 puts the next block at 12.
                entry.offset = bufferFile.getFilePointer();

                buffer.putInt(0, entry.key);

                for(int x=0; x < entry.count; x++)
                {
                    buffer.putInt(4+x*4, entry.values[x]);
                }
                int size = 4+4*entry.count;

                bufferFile.write(buffer.array(), 0, size);

                // The row array is released as soon as its block is written.
                entry.values = null;
            }

            bufferFile.close();



            // Write entries using the 1001 version

            entryFile = new RandomAccessFile(entryPath, "rw");

            int magic = 434324;
            int version = 1001;

            entryFile.writeInt(magic);
            entryFile.writeInt(version);

            if(version==1000)
            {
                entryFile.writeInt(entries.size());

                // Write entries
                itor = entries.values().iterator();
                while (itor.hasNext()) {
                    Entry entry = itor.next();
                    entryFile.writeInt(entry.key);
                    entryFile.writeInt(entry.count);
                    entryFile.writeInt((int)entry.offset);
                }
            }


            // Offsets are written as longs, matching the 1001 branch of load.
            if(version==1001)
            {
                entryFile.writeInt(entries.size());

                // Write entries
                itor = entries.values().iterator();
                while (itor.hasNext()) {
                    Entry entry = itor.next();
                    entryFile.writeInt(entry.key);
                    entryFile.writeInt(entry.count);
                    entryFile.writeLong(entry.offset);
                }
            }


            entryFile.close();

            System.gc();
            System.gc();
            System.gc();
            System.gc();

            // ready is set only after both files are written.
            ready = true;
        }
        catch(Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
        finally
        {
            if(bufferFile != null) bufferFile.close();
            if(entryFile != null) entryFile.close();
        }
    }

}
