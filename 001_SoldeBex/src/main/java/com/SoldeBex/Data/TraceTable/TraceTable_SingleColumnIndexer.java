package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_SingleColumnIndexer {
    protected String baseName;
    protected String subName;
    protected String bufferFileName = "";
    protected String entryFileName = "";
    protected HashKey_Integer lookupKey = new HashKey_Integer(0);
    protected HashMap<HashKey_Integer, Entry> entries = new HashMap<>();
    protected int expectedCount = 0;
    protected int pendingCount;
    protected boolean ready = false;
    protected static final int FILE_MAGIC = 434324;
    protected static final int FILE_VERSION_LEGACY = 1000;
    protected static final int FILE_VERSION_LONG_OFFSETS = 1001;
    private static final String[] STRINGS;

    // String table, decoded once from two packed segments (each piece after the first is length-prefixed)
    static {
        String[] decoded = new String[11];
        int count = decodeSegment("", '\u001c', 6, decoded, 0);
        decodeSegment("", '\u0006', 66, decoded, count);
        STRINGS = decoded;
    }

    private static int decodeSegment(String packed, int firstLength, int seed, String[] target, int count) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                chars[idx] = (char) (chars[idx] ^ (seed ^ maskFor(idx % 7)));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int maskFor(int slot) {
        switch (slot) {
            case 0: return 63;
            case 1: return 55;
            case 2: return 39;
            case 3: return 89;
            case 4: return 124;
            case 5: return 35;
            default: return 32;
        }
    }

    public boolean valid() { return ready; }

    public TraceTable_SingleColumnIndexer(String baseName, String subName) 
            throws Exception
     {
        try {
            this.baseName = baseName;
            this.subName = subName;
            
            bufferFileName = fileNameBuffer(baseName, subName);
            entryFileName = fileNameEntry(baseName, subName);
            
            if (Tools_FileSystem.exists_file(bufferFileName)
                    && Tools_FileSystem.exists_file(entryFileName)) {
                readEntries();
                ready = true;
            } else {
                clear();
            }
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void clear() 
            throws Exception {
        try {
            entries.clear();
            Tools_FileSystem.deleteFile(bufferFileName);
            Tools_FileSystem.deleteFile(entryFileName);
            ready = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected void readEntries() 
            throws Exception {
        try {
            entries.clear();
            RandomAccessFile file = new RandomAccessFile(entryFileName, STRINGS[4]);
            int fileMagic = file.readInt(); 
            int fileVersion = file.readInt(); 
            if (fileMagic != FILE_MAGIC) {
                file.close();
                throw new Exception(STRINGS[8]);
            }
            if (fileVersion == FILE_VERSION_LONG_OFFSETS) {
                int entryCount = file.readInt();
                for (int idx = 0; idx < entryCount; idx++) {
                    Entry entry = new Entry(0);
                    entry.key = file.readInt();
                    entry.count = file.readInt();
                    entry.offset = file.readLong();
                    entries.put(new HashKey_Integer(entry.key), entry);
                }
                file.close();
            } else if (fileVersion == FILE_VERSION_LEGACY) {
                int entryCount = file.readInt();
                for (int idx = 0; idx < entryCount; idx++) {
                    Entry entry = new Entry(0);
                    entry.key = file.readInt();
                    entry.count = file.readInt();
                    entry.offset = file.readInt();
                    entries.put(new HashKey_Integer(entry.key), entry);
                }
                file.close();
            } else {
                file.close();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public static String fileNameBuffer(String baseName, String subName) {
        return baseName + STRINGS[7] + subName + STRINGS[3];
    }
    
    public static String fileNameEntry(String baseName, String subName) {
        return baseName + STRINGS[5] + subName + STRINGS[9];
    }
    
    public int get(int key, int newPos, Column_Abstract outputColumn) 
            throws Exception {
        try {
            lookupKey.value = key;
            if (!entries.containsKey(lookupKey)) return newPos;
            Entry entry = entries.get(lookupKey);
            
            int entrySize = 4 + entry.count * 4;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, entrySize);
            RandomAccessFile file = new RandomAccessFile(bufferFileName, STRINGS[4]);
            file.seek(entry.offset);
            file.read(buffer.array(), 0, entrySize);
            file.close();
            
            int indexKey = buffer.getInt();
            if (indexKey != key) throw new Exception(STRINGS[2]);
            
            int pos = newPos;
            for (int outer = 0; outer < entry.count; outer++) {
                int indexValue = buffer.getInt();
                outputColumn.putInt(pos++, indexValue);
            }
            newPos += entry.count;
            return newPos;
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void prepare_FirstPass(int expectedCount) 
            throws Exception {
        try {
            clear();
            this.expectedCount = expectedCount;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_FirstPass(int key) 
            throws Exception {
        try {
            try {
                lookupKey.value = key;
                if (!entries.containsKey(lookupKey)) {
                    entries.put(new HashKey_Integer(key), new Entry(key));
                }
            } catch (Exception error) {
                throw error;
            }
            Entry entry = entries.get(lookupKey);
            entry.count++;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void prepare_SecondPass() 
            throws Exception {
        try {
            for (Entry entry : entries.values()) {
                try {
                    entry.position = 0;
                    entry.values = new int[entry.count];
                } catch (Exception errorInner) {
                    throw errorInner;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void add_SecondPass(int key, int value) 
            throws Exception {
        try {
            lookupKey.value = key;
            Entry entry = entries.get(lookupKey);
            try {
                entry.values[entry.position] = value;
                entry.position++;
                if (entry.position > entry.count) throw new Exception(STRINGS[0]);
            } catch (Exception error) {
                throw error;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    public void finished_SecondPass() 
            throws Exception {
        try {
            int totalCount = 0;
            int maxPerEntry = 0;
            for (Entry entry : entries.values()) {
                try {
                    if (entry.count != entry.position)
                        throw new Exception(STRINGS[6]);
                } catch (Exception error) {
                    throw error;
                }
                totalCount += entry.count;
                maxPerEntry = Math.max(maxPerEntry, entry.count);
            }
            if (totalCount != expectedCount) {
                try {
                    throw new Exception(STRINGS[1]);
                } catch (Exception error) {
                    throw error;
                }
            }
            
            RandomAccessFile indexFile = new RandomAccessFile(bufferFileName, STRINGS[10]);
            
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 4 + maxPerEntry * 4);
            for (Entry entry : entries.values()) {
                entry.offset = indexFile.getFilePointer();
                buffer.putInt(0, entry.key);
                for (int b = 0; b < entry.count; b++) {
                    try {
                        buffer.putInt(4 + b * 4, entry.values[b]);
                    } catch (Exception errorInner) {
                        throw errorInner;
                    }
                }
                int entrySize = 4 + entry.count * 4;
                indexFile.write(buffer.array(), 0, entrySize);
                entry.values = null;
            }
            indexFile.close();
            
            indexFile = new RandomAccessFile(entryFileName, STRINGS[4]);
            int magic = FILE_MAGIC; 
            int version = FILE_VERSION_LONG_OFFSETS;
            indexFile.writeInt(magic); 
            indexFile.writeInt(version);
            if (version == FILE_VERSION_LEGACY) {
                indexFile.writeInt(entries.size());
                for (Entry entry : entries.values()) {
                    try {
                        indexFile.writeInt(entry.key);
                        indexFile.writeInt(entry.count);
                        indexFile.writeInt((int) entry.offset);
                    } catch (Exception errorInner) {
                        throw errorInner;
                    }
                }
            }
            if (version == FILE_VERSION_LONG_OFFSETS) {
                indexFile.writeInt(entries.size());
                for (Entry entry : entries.values()) {
                    try {
                        indexFile.writeInt(entry.key);
                        indexFile.writeInt(entry.count);
                        indexFile.writeLong(entry.offset);
                    } catch (Exception errorInner) {
                        throw errorInner;
                    }
                }
            }
            indexFile.close();
            
            System.gc(); System.gc(); System.gc(); System.gc();
            
            ready = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    protected class Entry {
        public Entry(int key) {
            this.key = key;
        }
        public int key;
        public int count = 0;
        public int position = 0;
        public long offset = 0;
        public int[] values;
    }
}
