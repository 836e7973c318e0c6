package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class TraceTable_Huge_SingleColumnIndexer {

    private static final String[] STRINGS;

    static {
        String[] table = new String[12];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0002';
        int pos = -1;
        outer: while (true) {
            int seed = 113;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int key = seed;
                int charIndex = 0;
                while (true) {
                    int limit = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = key;
                    charCount = limit;
                    if (limit <= charIndex) {
                        String decoded = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (currentStage) {
                            case 0:
                                table[index++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                STRINGS = table;
                                break outer;
                            default:
                                table[index++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0007';
                                pos = -1;
                                break;
                        }
                        seed = 12;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int currentKey = key;
                    int at = charIndex;
                    char original = target[at];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 82;
                            break;
                        case 3:
                            mask = 43;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 34;
                            break;
                    }
                    target[at] = (char) (original ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public static class Segment {

        public long start = -9999L;
        public long count = 0L;

        public Segment(long start) {
            this.start = start;
            this.count = 1L;
        }
    }

    public static class EntryNew {

        public boolean overflow = false;
        public int count = 0;
        public int key = -9999;
        public Segment currentSegment;
        public ArrayList<Segment> segments = new ArrayList<Segment>();

        public EntryNew(int key) {
            this.key = key;
        }

        public void add(long position) {
            if (overflow) {
                return;
            }
            switch (count) {
                case 1:
                    currentSegment = new Segment(position);
                    segments.add(currentSegment);
                    return;
                default:
                    long nextExpected = currentSegment.start + currentSegment.count;
                    if (position < nextExpected) {
                        overflow = true;
                        segments.clear();
                        return;
                    }
                    if (nextExpected == position) {
                        currentSegment.count++;
                        return;
                    }
                    if (segments.size() > 10) {
                        overflow = true;
                        segments.clear();
                        return;
                    }
                    currentSegment = new Segment(position);
                    segments.add(currentSegment);
            }
        }
    }

    protected HashMap<HashKey_Integer, EntryNew> newEntries = new HashMap<HashKey_Integer, EntryNew>();
    public boolean newFormat = false;

    public boolean valid() {
        return entries.size() > 0 || newEntries.size() > 0;
    }

    protected String bufferFileName = "";
    protected String entryFileName = "";
    protected String tableName;
    protected String columnName;
    protected HashKey_Integer lookupKey = new HashKey_Integer(0);

    public TraceTable_Huge_SingleColumnIndexer(String tableName, String columnName) throws Exception {
        try {
            this.columnName = columnName;
            this.tableName = tableName;
            bufferFileName = fileNameBuffer(tableName, columnName);
            entryFileName = fileNameEntry(tableName, columnName);
            if (!Tools_FileSystem.exists_file(bufferFileName) && !Tools_FileSystem.exists_file(entryFileName)) {
                clear();
                return;
            }
            readEntries();
            loaded = true;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void clear() throws Exception {
        try {
            entries.clear();
            newEntries.clear();
            Tools_FileSystem.deleteFile(bufferFileName);
            Tools_FileSystem.deleteFile(entryFileName);
            loaded = false;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    protected void readEntries() throws Exception {
        try {
            entries.clear();
            newEntries.clear();
            RandomAccessFile buffer = new RandomAccessFile(entryFileName, STRINGS[0]);
            dataType = DataType.Int;
            int number = 0;
            int magic = buffer.readInt();  //check magic number
            int formatVersion = buffer.readInt();  //check format version
            if (magic != MAGIC_NUMBER) {
                buffer.close();
                throw new Exception(STRINGS[7]);
            }
            switch (formatVersion) {
                case 5000:
                    newFormat = true;
                    dataType = DataType.Long;
                    number = buffer.readInt();
                    for (int n = 0; n < number; n++) {
                        EntryNew entry = new EntryNew(0);
                        entry.overflow = buffer.readBoolean();
                        entry.key = buffer.readInt();
                        entry.count = buffer.readInt();
                        int num_segments = buffer.readInt();
                        for (int i = 0; i < num_segments; i++) {
                            Segment segment = new Segment(buffer.readLong());
                            segment.count = buffer.readLong();
                            entry.segments.add(segment);
                        }
                        newEntries.put(new HashKey_Integer(entry.key), entry);
                    }
                    buffer.close();
                    break;
                case 1002:
                    dataType = DataType.Long;
                    number = buffer.readInt();
                    for (int n = 0; n < number; n++) {
                        Entry entry = new Entry(0);
                        entry.key = buffer.readInt();
                        entry.count = buffer.readInt();
                        entry.filePos = buffer.readLong();
                        entries.put(new HashKey_Integer(entry.key), entry);
                    }
                    buffer.close();
                    break;
                case 1001:
                    dataType = DataType.Long;
                    number = buffer.readInt();
                    for (int n = 0; n < number; n++) {
                        Entry entry = new Entry(0);
                        entry.key = buffer.readInt();
                        entry.count = buffer.readInt();
                        entry.filePos = buffer.readLong();
                        entries.put(new HashKey_Integer(entry.key), entry);
                    }
                    buffer.close();
                    break;
                case 1000:
                    number = buffer.readInt();
                    for (int n = 0; n < number; n++) {
                        Entry entry = new Entry(0);
                        entry.key = buffer.readInt();
                        entry.count = buffer.readInt();
                        entry.filePos = buffer.readInt();  //in old version we had integer positions
                        entries.put(new HashKey_Integer(entry.key), entry);
                    }
                    buffer.close();
                    break;
                default:
                    buffer.close();
                    break;
            }
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }
    protected static final int MAGIC_NUMBER = 434324;

    public static String fileNameBuffer(String tableName, String columnName) {
        return tableName + STRINGS[1] + columnName + STRINGS[6];
    }

    public static String fileNameEntry(String tableName, String columnName) {
        return tableName + STRINGS[10] + columnName + STRINGS[3];
    }

    protected class Entry {

        public int key;
        public int count = 0;
        public int filled = 0;
        public long filePos = 0;
        public long[] values;

        public Entry(int key) {
            this.key = key;
        }
    }
    protected HashMap<HashKey_Integer, Entry> entries = new HashMap<HashKey_Integer, Entry>();
    protected long expectedTotal = 0;
    protected DataType dataType = DataType.Int;
    protected boolean loaded = false;

    public boolean valid(int key) {
        try {
            if (!loaded) {
                return false;
            }
            if (!newFormat) {
                return true;
            }
            lookupKey.value = key;
            if (!newEntries.containsKey(lookupKey)) {
                return false;
            }
            EntryNew entry = newEntries.get(lookupKey);
            return !entry.overflow;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            return false;
        }
    }

    public int get(int key, int currentPosition, Column_Abstract column) throws Exception {
        try {
            lookupKey.value = key;
            if (newFormat) {
                if (!newEntries.containsKey(lookupKey)) {
                    return currentPosition;
                }
                EntryNew entry = newEntries.get(lookupKey);
                if (entry.overflow) {
                    return currentPosition;
                }
                for (Segment seg : entry.segments) {
                    for (long offset = 0; offset < seg.count; offset++) {
                        column.putLong(currentPosition, offset + seg.start);
                        currentPosition++;
                    }
                }
            } else {
                if (!entries.containsKey(lookupKey)) {
                    return currentPosition;
                }
                Entry entry = entries.get(lookupKey);
                //read the whole block of indeces into a buffer                
                if (dataType == DataType.Long) {
                    int memCost = 4 + (entry.count * 8);
                    ByteBuffer buf = ByteBuffer_Shared.buffer(0, memCost);
                    RandomAccessFile buffer = new RandomAccessFile(bufferFileName, STRINGS[5]);
                    buffer.seek(entry.filePos);
                    buffer.read(buf.array(), 0, memCost);
                    buffer.close();
                    int nKey = buf.getInt();  //read stored key
                    if (nKey != key) {
                        throw new Exception(STRINGS[11]);
                    }
                    int target = currentPosition;
                    //then read out the indeces until all found
                    for (int i = 0; i < entry.count; i++, target++) {
                        long index = buf.getLong();
                        column.putLong(target, index);
                    }
                    currentPosition += entry.count;
                } else if (dataType == DataType.Int) {
                    int memCost = 4 + (entry.count * 4);
                    ByteBuffer buf = ByteBuffer_Shared.buffer(0, memCost);
                    RandomAccessFile buffer = new RandomAccessFile(bufferFileName, STRINGS[0]);
                    buffer.seek(entry.filePos);
                    buffer.read(buf.array(), 0, memCost);
                    buffer.close();
                    int nKey = buf.getInt();  //read stored key
                    if (nKey != key) {
                        throw new Exception(STRINGS[9]);
                    }
                    int target = currentPosition;
                    //then read out the indeces until all found
                    for (int i = 0; i < entry.count; i++, target++) {
                        int index = buf.getInt();
                        column.putInt(target, index);
                    }
                    currentPosition += entry.count;
                }
            }
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
        return currentPosition;
    }

    public void prepare_new() throws Exception {
        try {
            clear();
            newEntries.clear();
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void add_new(int key, long index) throws Exception {
        try {
            lookupKey.value = key;
            if (!newEntries.containsKey(lookupKey)) {
                newEntries.put(new HashKey_Integer(key), new EntryNew(key));
            }
            EntryNew entry = newEntries.get(lookupKey);
            entry.count++;
            if (entry.overflow) {
                return;
            }
            entry.add(index);
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void finish_new() throws Exception {
        try {
            newFormat = true;
            RandomAccessFile entrylist = new RandomAccessFile(entryFileName, STRINGS[0]);
            entrylist.writeInt(MAGIC_NUMBER);
            int formatVersion = 5000;
            entrylist.writeInt(formatVersion);
            switch (formatVersion) {
                case 5000:
                    entrylist.writeInt(newEntries.size());
                    for (EntryNew entry : newEntries.values()) {
                        entrylist.writeBoolean(entry.overflow);
                        entrylist.writeInt(entry.key);
                        entrylist.writeInt(entry.count);
                        int num_segments = entry.segments.size();
                        entrylist.writeInt(num_segments);
                        for (Segment seg : entry.segments) {
                            entrylist.writeLong(seg.start);
                            entrylist.writeLong(seg.count);
                        }
                    }
                    dataType = DataType.Long;
                    break;
            }
            entrylist.close();
            loaded = true;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void prepare_FirstPass(long expectedTotal) throws Exception {
        try {
            clear();
            this.expectedTotal = expectedTotal;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void add_FirstPass(int key) throws Exception {
        try {
            lookupKey.value = key;
            if (!entries.containsKey(lookupKey)) {
                entries.put(new HashKey_Integer(key), new Entry(key));
            }
            Entry entry = entries.get(lookupKey);
            entry.count++;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void prepare_SecondPass() throws Exception {
        try {
            /////prepare long storages
            for (Entry entry : entries.values()) {
                entry.filled = 0;
                entry.values = new long[entry.count];
            }
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    public void add_SecondPass(int key, long value) throws Exception {
        try {
            lookupKey.value = key;
            Entry entry = entries.get(lookupKey);
            //////fill long storages
            try {
                entry.values[entry.filled] = value;
            } catch (Exception wrapex) {
                throw wrapex;
            }
            entry.filled++;
            if (entry.filled > entry.count) {
                throw new Exception(STRINGS[8]);
            }
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }

    /*
     FILE FORMAT
     entry file:
     -int magic number
     -int format version
     -int entriescount
     -entryblock[entriescount]
     -entryblock
     int key
     int count
     long filePos (position in column buffer file)
     column buffer file:
     -stored as 4+8*count bytes long blocks. 4 bytes = key, then values
     */
    public void finished_SecondPass() throws Exception {
        try {
            long totalCount = 0;
            int biggestCount = 0;
            boolean countOK = true;
            for (Entry entry : entries.values()) {
                try {
                    if (entry.count != entry.filled) {
                        throw new Exception(STRINGS[2]);
                    }
                } catch (Exception wrapex) {
                    throw wrapex;
                }
                totalCount += entry.count;
                biggestCount = Math.max(biggestCount, entry.count);
            }
            countOK = totalCount < expectedTotal ? false : totalCount == expectedTotal ? true : false;
            try {
                if (countOK == false) {
                    throw new Exception(STRINGS[4]);
                }
            } catch (Exception wrapex) {
                throw wrapex;
            }
            //store appropriate column buffers
            RandomAccessFile buffer = new RandomAccessFile(bufferFileName, STRINGS[0]);
            int memCost = 4 + (biggestCount * 8);
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, memCost);
            for (Entry entry : entries.values()) {
                entry.filePos = buffer.getFilePointer();
                buf.putInt(0, entry.key);
                for (int n = 0; n < entry.count; n++) {
                    try {
                        buf.putLong(4 + n * 8, entry.values[n]);
                    } catch (Exception wrapex) {
                        throw wrapex;
                    }
                }
                memCost = 4 + (entry.count * 8);
                buffer.write(buf.array(), 0, memCost);
                entry.values = null;
            }
            buffer.close();
            //save list of column entries
            buffer = new RandomAccessFile(entryFileName, STRINGS[0]);
            buffer.writeInt(MAGIC_NUMBER);  //some magic number
            int formatVersion = 1002;  //format version
            buffer.writeInt(formatVersion);
            switch (formatVersion) {
                case 1002:
                    buffer.writeInt(entries.size());
                    for (Entry entry : entries.values()) {
                        try {
                            buffer.writeInt(entry.key);
                            buffer.writeInt(entry.count);
                            buffer.writeLong(entry.filePos);
                        } catch (Exception wrapex) {
                            throw wrapex;
                        }
                    }
                    dataType = DataType.Long;
                    break;
                case 1001:
                    buffer.writeInt(entries.size());
                    for (Entry entry : entries.values()) {
                        try {
                            buffer.writeInt(entry.key);
                            buffer.writeInt(entry.count);
                            buffer.writeLong(entry.filePos);
                        } catch (Exception wrapex) {
                            throw wrapex;
                        }
                    }
                    dataType = DataType.Long;
                    break;
                case 1000:
                    buffer.writeInt(entries.size());
                    for (Entry entry : entries.values()) {
                        try {
                            buffer.writeInt(entry.key);
                            buffer.writeInt(entry.count);
                            buffer.writeInt((int) entry.filePos);  //old format stores positions as int
                        } catch (Exception wrapex) {
                            throw wrapex;
                        }
                    }
                    dataType = DataType.Int;
                    break;
            }
            buffer.close();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            loaded = true;
        } catch (Exception wrapex) {
            ExceptionMonitor.add(wrapex);
            throw wrapex;
        }
    }
}
