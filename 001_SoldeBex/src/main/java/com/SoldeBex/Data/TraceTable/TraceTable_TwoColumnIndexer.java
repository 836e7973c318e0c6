package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

// ----------------------------------------------------------------------------
//
// Class:           TraceTable_TwoColumnIndexer
//
// Description:
//
//  Handles indexing for the table.
//
// CONSTRUCTION:
//
//  1st arg. --- Prefix for filenames, allows multiple indexes within a single
//               folder.
//  2nd arg. --- Name of sub-item.
//  3rd arg. --- The type of data, one of the file extension names.
//
// ----------------------------------------------------------------------------
public class TraceTable_TwoColumnIndexer {
  
  // ----------------------------------------------------------------------------
  // Class: Entry
  //
  // Description:
  //
  //  Describes one entry.
  //
  // ----------------------------------------------------------------------------
  protected class Entry {
    
    public Entry( int firstKey, int secondKey ) {
      this.firstKey = firstKey;
      this.secondKey = secondKey;
    }
    
    public int firstKey;
    public int secondKey;
    public int count = 0;
    public int filled = 0;
    public int offset = 0;
  
  }
  
  // ----------------------------------------------------------------------------
  // Internal values.
  // ----------------------------------------------------------------------------
  protected String                               bufferFileName = "";
  protected String                               entryFileName = "";
  protected String                               baseName;
  protected String                               subName;
  protected String                               suffix;
  protected HashKey_TwoInt                       lookupKey = new HashKey_TwoInt( 0, 0 );
  protected HashMap<HashKey_TwoInt, Entry>       entries = new HashMap<HashKey_TwoInt, Entry>();
  protected ByteBuffer                           buffer;
  protected int                                  expectedCount = 0;
  protected int                                  pendingCount = 0;
  protected int                                  bufferSize = 0;
  protected boolean                              ready = false;
  
  // ----------------------------------------------------------------------------
  // Encoded string table, decoded once when the class is loaded.
  // ----------------------------------------------------------------------------
  private static final String[]                  strings;
  
  static {
    String[] table = new String[13];
    int count = 0;
    setMode( 0 );
    String data = "";
    int dataLength = data.length();
    int partLength = 7;
    int position = -1;
    int seed = 109;
    boolean secondPart = false;
    while ( true ) {
      position++;
      char[] chars = data.substring( position, position + partLength ).toCharArray();
      for ( int index = 0; index < chars.length; index++ ) {
        int mask;
        switch ( index % 7 ) {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 36;
            break;
          case 2:
            mask = 15;
            break;
          case 3:
            mask = 80;
            break;
          case 4:
            mask = 109;
            break;
          case 5:
            mask = 66;
            break;
          default:
            mask = 97;
            break;
        }
        chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
      }
      table[count++] = new String( chars ).intern();
      position += partLength;
      if ( position < dataLength ) {
        // The next part's length is stored in front of it.
        partLength = data.charAt( position );
        continue;
      }
      if ( secondPart ) {
        break;
      }
      data = "";
      dataLength = data.length();
      partLength = 28;
      position = -1;
      seed = 50;
      secondPart = true;
    }
    strings = table;
  }
  
  // ----------------------------------------------------------------------------
  // Function: valid()
  //
  // Description:
  //
  //  Returns a boolean result specifying if the indexer is valid or not.
  //
  // ----------------------------------------------------------------------------
  public boolean valid() {
    return ready;
  }
  
  // ----------------------------------------------------------------------------
  // Function: TraceTable_TwoColumnIndexer()
  //
  // Description:
  //
  //  Opens an existing index when both of its files are present, otherwise
  //  clears the index.
  //
  // ----------------------------------------------------------------------------
  public TraceTable_TwoColumnIndexer( String baseName, String subName, String suffix ) throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Save local variables.
      // ----------------------------------------------------------------------------
      this.subName = subName;
      this.suffix = suffix;
      this.baseName = baseName;
      
      // ----------------------------------------------------------------------------
      // Create the filenames.
      // ----------------------------------------------------------------------------
      bufferFileName = fileNameBuffer( baseName, subName, suffix );
      entryFileName  = fileNameEntry( baseName, subName, suffix );
      
      // ----------------------------------------------------------------------------
      // If BOTH files present, then read entries and initialize.
      // ----------------------------------------------------------------------------
      if ( Tools_FileSystem.exists_file( bufferFileName ) && Tools_FileSystem.exists_file( entryFileName ) ) {
        readEntries();
        ready = true;
      }
      else {
        clear();
      }
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: clear()
  //
  // Description:
  //
  //  Clears the indexer and deletes any saved files.
  //
  // ----------------------------------------------------------------------------
  public void clear() throws Exception {
    
    try {
      
      entries.clear();
      Tools_FileSystem.deleteFile( bufferFileName );
      Tools_FileSystem.deleteFile( entryFileName );
      ready = false;
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
    
  // ----------------------------------------------------------------------------
  // Function: readEntries()
  //
  // Description:
  //
  //  Reads all entries of the index table.
  //
  // ----------------------------------------------------------------------------
  protected void readEntries() throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Clear out all entries.
      // ----------------------------------------------------------------------------
      entries.clear();
      
      // ----------------------------------------------------------------------------
      // Open the file and read the magic number.
      // ----------------------------------------------------------------------------
      RandomAccessFile file = new RandomAccessFile( entryFileName, strings[9] );
      int magic = file.readInt();
      int fileVersion = file.readInt();
      if ( magic != 434324) {
        file.close();
        throw new Exception( strings[6] );
      }
      
      // ----------------------------------------------------------------------------
      // If version 1,000, then parse.
      // ----------------------------------------------------------------------------
      if ( fileVersion == 1000 ) {
        int count = file.readInt();
        for( int i = 0; i < count; i++ ) {
          Entry entry = new Entry( 0, 0 );
          entry.firstKey = file.readInt();
          entry.secondKey = file.readInt();
          entry.count = file.readInt();
          entry.offset = file.readInt();
          entries.put( new HashKey_TwoInt( entry.firstKey, entry.secondKey ), entry );
        }
        file.close();
      }
      else {
        file.close();
        throw new Exception( strings[8] );
      }
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: fileName...()
  //
  // Description:
  //
  //  Returns the full filename of each table file.
  //
  // ----------------------------------------------------------------------------
  public static String fileNameBuffer( String baseName, String subName, String suffix ) {
    return baseName + strings[7] + subName + "" + suffix + strings[0];
  }
  public static String fileNameEntry( String baseName, String subName, String suffix ) {
    return baseName + strings[5] + subName + "" + suffix + strings[3];
  }
  
  // ----------------------------------------------------------------------------
  // Function: get()
  //
  // Description:
  //
  //  Reads the buffer of the specified key and places results into the "column"
  //  starting at "start_target".  Returns the index after the last value placed.
  //
  // ----------------------------------------------------------------------------
  public int get( int firstKey, int secondKey, int start_target, Column_Abstract column ) throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Verify the key exists.
      // ----------------------------------------------------------------------------
      lookupKey.setKey(  firstKey, secondKey );
      if ( !entries.containsKey( lookupKey ) ) {
        return start_target;
      }
      
      // ----------------------------------------------------------------------------
      // Get the entry, allocate space to read data and read it.
      // ----------------------------------------------------------------------------
      Entry entry = entries.get( lookupKey );
      int offset = entry.offset;
      int byteSize = 4 * 2 + 4 * entry.count;
      ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, byteSize );
      RandomAccessFile file = new RandomAccessFile( bufferFileName, strings[2] );
      file.seek( entry.offset );
      file.read( buffer.array(), 0, byteSize );
      file.close();
      
      // ----------------------------------------------------------------------------
      // Verify the keys.
      // ----------------------------------------------------------------------------
      int firstKeyCheck = buffer.getInt();
      int secondKeyCheck = buffer.getInt();
      if ( firstKeyCheck != firstKey ) {
        throw new Exception( strings[4] );
      }
      if ( secondKeyCheck != secondKey ) {
        throw new Exception( strings[12] );
      }
      
      // ----------------------------------------------------------------------------
      // Copy the stored values into the column.
      // ----------------------------------------------------------------------------
      int currentIndex = start_target;
      for( int i = 0; i < entry.count; i++ ) {
        int indexNext = buffer.getInt();
        column.putInt( currentIndex, indexNext );
        currentIndex++;
      }
      return start_target + entry.count;
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
    
  // ----------------------------------------------------------------------------
  // Function: prepare_FirstPass()
  //
  // Description:
  //
  //  Prepares to perform the first pass of the build.  Will perform a 
  //  count of the data.
  //
  // ----------------------------------------------------------------------------
  public void prepare_FirstPass( int count ) throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Save the expected count and clear all data.
      // ----------------------------------------------------------------------------
      clear();
      expectedCount = count;
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: add_FirstPass()
  //
  // Description:
  //
  //  Adds to the first pass.
  //
  // ----------------------------------------------------------------------------
  public void add_FirstPass( int firstKey, int secondKey ) throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Add an entry for the key pair if not already exists.
      // ----------------------------------------------------------------------------
      try {
        lookupKey.setKey( firstKey, secondKey );
        if ( !entries.containsKey( lookupKey ) ) {
          entries.put( new HashKey_TwoInt( firstKey, secondKey ), new Entry( firstKey, secondKey ) );
        }
      }
      catch ( Exception error ) {
        throw error;
      }
      
      // ----------------------------------------------------------------------------
      // Add one to the count of the entry.
      // ----------------------------------------------------------------------------
      Entry entry = entries.get( lookupKey );
      entry.count = entry.count + 1;
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: prepare_SecondPass()
  //
  // Description:
  //
  //  Prepares to perform the second pass of the build.
  //
  // ----------------------------------------------------------------------------
  public void prepare_SecondPass() throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Create a buffer to hold all data.  Size is the key count plus the total
      // number of entries.
      // ----------------------------------------------------------------------------
      bufferSize = 4 * entries.size() * 2 + 4 * expectedCount;
      buffer = ByteBuffer.allocate( bufferSize );
      
      // ----------------------------------------------------------------------------
      // Figure out the offsets of each entry.
      // ----------------------------------------------------------------------------
      int offset = 0;
      for ( Entry entry : entries.values() ) {
        
        // ----------------------------------------------------------------------------
        // Prepare the entry for use.
        // ----------------------------------------------------------------------------
        entry.filled = 0;
        entry.offset = offset;
        
        // ----------------------------------------------------------------------------
        // Write key data to buffer.
        // ----------------------------------------------------------------------------
        buffer.putInt( offset, entry.firstKey );
        buffer.putInt( offset + 4, entry.secondKey );
        
        // ----------------------------------------------------------------------------
        // Update offsets.
        // ----------------------------------------------------------------------------
        offset = offset + 4 * 2 + 4 * entry.count;
      
      }
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: add_SecondPass()
  //
  // Description:
  //
  //  Adds to the second pass.
  //
  // ----------------------------------------------------------------------------
  public void add_SecondPass( int firstKey, int secondKey, int value ) throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Get the entry base on the key.
      // ----------------------------------------------------------------------------
      lookupKey.setKey( firstKey, secondKey );
      Entry entry = entries.get( lookupKey );
      
      // ----------------------------------------------------------------------------
      // Add value to buffer.
      // ----------------------------------------------------------------------------
      try {
        int bufferPlace = entry.offset + 4 * 2 + 4 * entry.filled;
        buffer.putInt( bufferPlace, value );
        entry.filled++;
        if ( entry.filled > entry.count ) {
          throw new Exception( strings[11] );
        }
      }
      catch ( Exception error ) {
        throw error;
      }
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  // ----------------------------------------------------------------------------
  // Function: finished_SecondPass()
  //
  // Description:
  //
  //  Finished adding to second pass.
  //
  // ----------------------------------------------------------------------------
  public void finished_SecondPass() throws Exception {
    
    try {
      
      // ----------------------------------------------------------------------------
      // Verify each entry has full data, if not, throw exception.
      // ----------------------------------------------------------------------------
      int countShould = 0;
      for ( Entry entry : entries.values() ) {
        if ( entry.count != entry.filled ) {
          throw new Exception( strings[10] );
        }
        countShould += entry.count;
      }
      if ( countShould != expectedCount ) {
        throw new Exception( strings[1] );
      }
    
      // ----------------------------------------------------------------------------
      // Write the data file.
      // ----------------------------------------------------------------------------
      RandomAccessFile file = new RandomAccessFile( bufferFileName, strings[2] );
      file.write( buffer.array(), 0,bufferSize );
      file.close();
      buffer = null;
      
      // ----------------------------------------------------------------------------
      // Open the index file and write contents.
      // ----------------------------------------------------------------------------
      file = new RandomAccessFile( entryFileName, strings[2] );
      int magic = 434324;
      file.writeInt( magic );
      int currentVersion = 1000;
      file.writeInt( currentVersion );
      if ( currentVersion == 1000 ) {
        file.writeInt( entries.size() );
        for ( Entry entry : entries.values() ) {
          file.writeInt( entry.firstKey );
          file.writeInt( entry.secondKey );
          file.writeInt( entry.count );
          file.writeInt( entry.offset );
        }
      }
      file.close();
      
      // ----------------------------------------------------------------------------
      // Run garbage collection, sort of, then indicate readiness.
      // ----------------------------------------------------------------------------
      System.gc();
      ready = true;
    
    }
    catch ( Exception error ) {
      ExceptionMonitor.add( error );
      throw error;
    }
    
  }
  
  private static int mode;
  public static void setMode( int mode ) {
    TraceTable_TwoColumnIndexer.mode = mode;
  }
  public static int getMode() {
    return mode; 
  }
  public static int loopGuard() {
    if ( getMode() == 0 ) {
      return 37;
    }
    else {
      return 0;
    }
  }
  
}
