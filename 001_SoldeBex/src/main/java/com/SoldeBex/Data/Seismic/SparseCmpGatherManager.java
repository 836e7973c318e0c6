/*
 * Bins seismic traces into common-midpoint gathers on a square grid and keeps each gather as a
 * binary file in one directory. Writing goes prepare, then append for each ensemble, then
 * finishAppending. append buffers compressed traces in memory, and flush appends them to the files
 * once enough have piled up. Reading goes constructor or scan, which loads only file headers into
 * cmpGathers. selectNearestCMP, next and prior then fully read one file into currentGather and
 * fill the caller's Ensemble with its traces. All exceptions are logged to ExceptionMonitor, and
 * most methods then carry on with a default result.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SparseCmpGatherManager
{

 //-----------------------------------------------------------------------------


  protected String directory;
  /**
   * Grid spacing used by addCMP to round coordinates to a bin index; set by prepare.
   */
  protected double binSize;
  /**
   * append keeps a trace only if its sx/sy point lies strictly closer than this to its bin centre.
   */
  protected double searchRadius;

  /**
   * Inclusive offset window; append drops traces with offsets outside [minOffset, maxOffset].
   */
  public double minOffset=0.0;
  public double maxOffset=20000.0;

  /**
   * The first accepted trace after prepare fixes blockSize, and every CompressedTrace built until
   * the next prepare uses it.
   */
  protected int blockSize=10;
  protected int blockCount=10;
  protected int sampleCount=200;
  protected boolean firstTrace=true;

  /**
   * Holds the gathers being filled during append, or header-only gathers after scan.
   */
  protected ArrayList<CmpGather> cmpGathers = new ArrayList<>();

  /**
   * A separate fully read copy of the selected gather, not the entry stored in cmpGathers.
   */
  public CmpGather currentGather=null;
  public double currentX, currentY;
  /**
   * Position in cmpGathers of the gather last loaded by selectNearestCMP, next or prior.
   */
  public int currentIndex=0;

  private static final String[] strings;


 //-----------------------------------------------------------------------------


  // decodes the packed string table: two packed parts of length-prefixed, xor-masked chunks
  static
  {
    String[] decoded=new String[12];
    int count=0;
    String packed="";
    int packedLength=packed.length();
    int chunkLength=4;
    int pos=-1;
    int key=108;
    boolean secondPart=false;

    while (true)
    {
      pos++;
      // Each chunk starts one position after the previous length marker. The character just after
      // a chunk gives the next chunk's length, and decoding ends once the second part is used up.
      char[] chars=packed.substring(pos, pos+chunkLength).toCharArray();

      for (int k=0; k<chars.length; k++)
      {
        int mask;
        switch (k%7)
        {
          case 0: mask=39; break;
          case 1: mask=104; break;
          case 2: mask=46; break;
          case 3: mask=69; break;
          case 4: mask=53; break;
          case 5: mask=65; break;
          default: mask=19; break;
        }
        // The mask repeats every seven characters within a chunk and is combined with the key of
        // the current part.
        chars[k]=(char)(chars[k]^(key^mask));
      }

      decoded[count++]=new String(chars).intern();

      pos+=chunkLength;
      if (pos<packedLength)
      {
        chunkLength=packed.charAt(pos);
        continue;
      }

      if (secondPart) break;

      secondPart=true;
      packed="";
      packedLength=packed.length();
      chunkLength=4;
      pos=-1;
      key=91;
    }

    strings=decoded;
  }


 //-----------------------------------------------------------------------------


  public SparseCmpGatherManager(String directory)
  {
    try
    {
      this.directory=directory;
      // Loads the headers of existing gather files so the viewer can be used without appending
      // first.
      scan();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }


 //-----------------------------------------------------------------------------


  public int size()
  {
    try
    {
      return cmpGathers.size();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); return 0; }
  }


 //-----------------------------------------------------------------------------


  public double getCmpX(int index)
  {
    try
    {
      return cmpGathers.get(index).x;
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); return 0.0; }
  }


 //-----------------------------------------------------------------------------


  public double getCmpY(int index)
  {
    try
    {
      return cmpGathers.get(index).y;
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); return 0.0; }
  }


 //-----------------------------------------------------------------------------


  public boolean valid()
  {
    // True once at least one gather header is loaded.
    return (cmpGathers.size()>=1);
  }


 //-----------------------------------------------------------------------------


  public boolean selectNearestCMP(double x, double y, Ensemble ensemble)
  {
    try
    {
      // The ensemble is emptied first, so on failure or an empty list the caller gets no traces
      // and currentGather stays null.
      ensemble.clearTraces(false);
      currentGather=null;
      if (cmpGathers.size()<1) return false;

      double minDistance=1e40;
      CmpGather closestGather=null;

      currentIndex=0;

      for (int i=0; i<cmpGathers.size(); i++)
      {
        CmpGather cg=cmpGathers.get(i);
        double dx=cg.x-x;
        double dy=cg.y-y;
        // Squared distance is enough for finding the minimum. Because the test is strict, a tie
        // keeps the gather with the lower index.
        double d=dx*dx+dy*dy;

        if (d<minDistance)
        {
          minDistance=d;
          closestGather=cg;
          currentIndex=i;
        }
      }

      String filename=getFileName(closestGather.cmpXIndex, closestGather.cmpYIndex);
      // Rereads the file with fullRead true, because entries in cmpGathers hold only header fields
      // after scan.
      currentGather=new CmpGather(filename,true);
      currentGather.extractEnsemble(ensemble);

      currentX=currentGather.x;
      currentY=currentGather.y;

      return true;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      currentGather=null;
      return false;
    }
  }


 //-----------------------------------------------------------------------------


  public void next(Ensemble ensemble)
  {
    try
    {
      ensemble.clearTraces(false);
      currentGather=null;
      if (cmpGathers.size()<1) return;

      currentIndex++;
      // Wraps around: with 5 gathers, index 4 moves on to 0.
      if (currentIndex>=cmpGathers.size()) currentIndex=0;

      CmpGather closestGather=cmpGathers.get(currentIndex);

      String filename=getFileName(closestGather.cmpXIndex, closestGather.cmpYIndex);
      currentGather=new CmpGather(filename,true);
      currentGather.extractEnsemble(ensemble);

      currentX=currentGather.x;
      currentY=currentGather.y;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      currentGather=null;
    }
  }


 //-----------------------------------------------------------------------------


  public void prior(Ensemble ensemble)
  {
    try
    {
      ensemble.clearTraces(false);
      currentGather=null;
      if (cmpGathers.size()<1) return;

      currentIndex--;
      // Wraps backwards: with 5 gathers, index 0 moves to 4.
      if (currentIndex<0) currentIndex=cmpGathers.size()-1;

      CmpGather closestGather=cmpGathers.get(currentIndex);

      String filename=getFileName(closestGather.cmpXIndex, closestGather.cmpYIndex);
      currentGather=new CmpGather(filename,true);
      currentGather.extractEnsemble(ensemble);

      currentX=currentGather.x;
      currentY=currentGather.y;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      currentGather=null;
    }
  }


 //-----------------------------------------------------------------------------


  public void scan()
  {
    try
    {
      cmpGathers.clear();

      File fdir=new File(directory);
      File files[]=fdir.listFiles();

      for (int i=0; i<files.length; i++)
      {
        String filename=files[i].getAbsolutePath();
        // Only regular files whose names end with the table entry strings[2] are treated as
        // gathers.
        if ((files[i].isFile()) && (filename.endsWith(strings[2])))
        {
          CmpGather gather=new CmpGather(filename, false);
          // A file whose code or version check fails, or whose read throws, is deleted from the
          // directory.
          if (gather.valid) cmpGathers.add(gather);
          else files[i].delete();
        }
      }
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }


 //-----------------------------------------------------------------------------


  protected String getFileName(int cmpXIndex, int cmpYIndex)
  {
    try
    {
      // The path is built from the directory and the two bin indices, so each grid cell maps to
      // exactly one file.
      return String.format(strings[5], directory, cmpXIndex, cmpYIndex);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
  }


 //-----------------------------------------------------------------------------


  public void prepare(double binSize, double searchRadius)
  {
    try
    {
      cmpGathers.clear();
      currentGather=null;

      firstTrace=true;

      File fdir=new File(directory);
      File files[]=fdir.listFiles();

      for (int i=0; i<files.length; i++)
      {
        // Deletes every regular file in the directory, not only gather files. Subdirectories are
        // left alone.
        if (files[i].isFile()) files[i].delete();
      }

      this.binSize=binSize;
      this.searchRadius=searchRadius;
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }


 //-----------------------------------------------------------------------------


  protected CmpGather addCMP(double x, double y) throws Exception
  {
    try
    {
      // Rounds to the nearest bin. With binSize 25, x=137 gives floor(5.98)=5 (centre 125), and
      // x=138 gives floor(6.02)=6 (centre 150).
      int cmpXIndex=(int)Math.floor(0.5+x/binSize);
      int cmpYIndex=(int)Math.floor(0.5+y/binSize);

      CmpGather gather=null;
      // A linear search keeps one gather per index pair, so lookup cost grows with the number of
      // bins.
      for (CmpGather cg: cmpGathers)
      {
        if ((cg.cmpXIndex==cmpXIndex) && (cg.cmpYIndex==cmpYIndex))
        {
          gather=cg;
          break;
        }
      }

      if (gather==null)
      {
        gather=new CmpGather();

        gather.cmpXIndex=cmpXIndex;
        gather.cmpYIndex=cmpYIndex;

        // The gather's coordinates are the bin centre, not the coordinates of any trace.
        gather.x=gather.cmpXIndex*binSize;
        gather.y=gather.cmpYIndex*binSize;

        cmpGathers.add(gather);
      }

      return gather;
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
  }


 //-----------------------------------------------------------------------------


  public void finishAppending() throws Exception
  {
    try
    {
      currentGather=null;

      // flush(true) writes every buffer and rewrites every header. scan then rebuilds cmpGathers
      // from the files on disk.
      flush(true);
      for (CmpGather gather: cmpGathers)
      {
        gather.finishAppending();
      }
      scan();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
  }


 //-----------------------------------------------------------------------------


  public void append(Ensemble ensemble) throws Exception
  {
    try
    {
      // Filled in first so the offset header read below holds a current value.
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);

      EnsembleHeaderDictionary h=ensemble.dictionary();
      int traceNumber_i=h.getEntryIndex(strings[0], strings[3]);
      int numSamples_i=ensemble.dictionary().getEntryIndex(strings[11], strings[8]);
      int offset_i=ensemble.dictionary().getEntryIndex(strings[6], strings[4]);
      int sx_i=ensemble.dictionary().getEntryIndex(strings[9], strings[1]);
      int sy_i=ensemble.dictionary().getEntryIndex(strings[9], strings[10]);
      int timestamp_i=ensemble.dictionary().getEntryIndex(strings[9], strings[7]);

      float data[]=new float[10];

      for (int i=0; i<ensemble.traceCount(); i++)
      {
        EnsembleTrace trace=ensemble.trace(i);

        double offset=trace.header().getDouble(offset_i);
        double sx=trace.header().getDouble(sx_i);
        double sy=trace.header().getDouble(sy_i);

        // The gather is created before the radius and offset checks, so a bin can exist with no
        // accepted traces. Its traceCount stays 0, and finishAppending deletes its file if one
        // exists.
        CmpGather gather=addCMP(sx, sy);

        double dx=gather.x-sx;
        double dy=gather.y-sy;
        double cmpDistance=Math.sqrt(dx*dx+dy*dy);

        // Rounding puts a point at most binSize·√2/2 from its centre, about 17.7 for binSize 25. A
        // smaller searchRadius drops traces near the bin corners.
        if (!(cmpDistance<searchRadius)) continue;
        if (!((offset>=minOffset) && (offset<=maxOffset))) continue;

        FloatArrayWrapper data_w=trace.data();
        if (data_w.length()<=0) continue;

        if (firstTrace)
        {
          firstTrace=false;

          sampleCount=data_w.length();
          // Makes blockCount blocks cover all samples: for 1001 samples, 1+1001/10 = 101, and
          // 101·10 = 1010 ≥ 1001.
          blockSize=1+sampleCount/blockCount;
        }

        // The buffer is reused across traces and reallocated only when the sample count changes.
        if (data.length!=data_w.length()) data=new float[data_w.length()];
        data_w.copyToArray(data);

        int traceNumber=trace.header().getInt(traceNumber_i);
        int numSamples=trace.header().getInt(numSamples_i);
        long timestamp=trace.header().getLong(timestamp_i);

        CompressedTrace compressedTrace=new CompressedTrace(traceNumber,numSamples,timestamp,data_w.getFirstSampleCoord_Initial(),data_w.getSampleInterval(),blockSize,blockCount,data);
        gather.traces.add(compressedTrace);
      }

      // Writes to disk only when the buffered total reaches the threshold, which limits memory use
      // over long appends.
      flush(false);
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
  }


 //-----------------------------------------------------------------------------


  public void flush(boolean flushAll) throws Exception
  {
    try
    {
      if (!flushAll)
      {
        int traceCount=0;
        for (CmpGather gather: cmpGathers) traceCount+=gather.traces.size();
        // With flushAll false, 19999 buffered traces in total leave everything in memory, and
        // 20000 write all gathers.
        if (traceCount<20000) return;
      }

      for (CmpGather gather: cmpGathers)
      {
        gather.flush();
        // Rewrites the header right after the traces are appended, so the stored trace count
        // matches what the file holds.
        gather.finishAppending();
      }

      System.gc();
      System.gc();
      System.gc();
      System.gc();
      System.gc();
      System.gc();
      System.gc();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
  }


 //-----------------------------------------------------------------------------




  public class CmpGather
  {
    /**
     * Bin centre and grid indices; the same fields are stored in the file header.
     */
    public double x,y;
    public int cmpXIndex, cmpYIndex;

    /**
     * The number of traces already written to the file; it does not include those still in traces.
     */
    public int traceCount=0;

    public ArrayList<CompressedTrace> traces = new ArrayList<>();

    /**
     * Set false by the file constructor when the header check or read fails; scan uses it to
     * decide whether to delete the file.
     */
    public boolean valid=true;

    private static final String[] gatherStrings;

    // decodes the packed string table: two packed parts of length-prefixed, xor-masked chunks
    static
    {
      String[] decoded=new String[11];
      int count=0;
      String packed="";
      int packedLength=packed.length();
      int chunkLength=50;
      int pos=-1;
      int key=96;
      boolean secondPart=false;

      while (true)
      {
        pos++;
        // Same chunked decoding as the outer table, with its own masks and keys.
        char[] chars=packed.substring(pos, pos+chunkLength).toCharArray();

        for (int k=0; k<chars.length; k++)
        {
          int mask;
          switch (k%7)
          {
            case 0: mask=53; break;
            case 1: mask=110; break;
            case 2: mask=99; break;
            case 3: mask=1; break;
            case 4: mask=56; break;
            case 5: mask=87; break;
            default: mask=28; break;
          }
          chars[k]=(char)(chars[k]^(key^mask));
        }

        decoded[count++]=new String(chars).intern();

        pos+=chunkLength;
        if (pos<packedLength)
        {
          chunkLength=packed.charAt(pos);
          continue;
        }

        if (secondPart) break;

        secondPart=true;
        packed="";
        packedLength=packed.length();
        chunkLength=2;
        pos=-1;
        key=125;
      }

      gatherStrings=decoded;
    }

    public CmpGather() {}

    public CmpGather(String filename, boolean fullRead)
    {
      try
      {
        valid=false;
        // The header is 36 bytes: int code, int version, int trace count, double x, double y, int
        // cmpXIndex, int cmpYIndex.
        RandomAccessFile file=new RandomAccessFile(filename, gatherStrings[9]);

        int fileCode=file.readInt();
        // Files that do not start with this code and version return early, leaving valid false.
        if (fileCode!=838383)
        {
          file.close();
          return;
        }

        int fileVersion=file.readInt();
        if (fileVersion!=1000)
        {
          file.close();
          return;
        }

        traceCount=file.readInt();
        x=file.readDouble();
        y=file.readDouble();
        cmpXIndex=file.readInt();
        cmpYIndex=file.readInt();

        if (fullRead==true)
        {
          System.out.println(String.format(gatherStrings[5], cmpXIndex, cmpYIndex, traceCount));

          for (int i=0; i<traceCount; i++)
          {
            long filePointer=file.getFilePointer();
            long length=file.length();
            // If the file ends before traceCount traces are read, each missing index is logged and
            // skipped, so fewer traces are loaded.
            if (filePointer>=length)
            {
              System.out.println(String.format(gatherStrings[10], i, traceCount));
              continue;
            }
            
            traces.add(new CompressedTrace(file));
          }
        }

        file.close();

        // Reached only after the whole header, and any requested traces, were read without error.
        valid=true;
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        valid=false;
      }
    }


    public void extractEnsemble(Ensemble ensemble)
    {
      try
      {
        ensemble.clearTraces(false);

        EnsembleHeaderDictionary header=ensemble.dictionary();
        // addEntry returns the entry's index, and the puts below then use that index on each new
        // trace.
        int traceNumber_i=header.addEntry(gatherStrings[7], gatherStrings[2], DataType.Int);
        int traceLength_i=ensemble.dictionary().addEntry(gatherStrings[8], gatherStrings[6], DataType.Int);
        int timestamp_i=ensemble.dictionary().addEntry(gatherStrings[8], gatherStrings[4], DataType.Long);

        float data[]=new float[10];

        for (CompressedTrace t: traces)
        {
          EnsembleTrace trace=ensemble.addTrace();

          trace.header().putInt(traceNumber_i, t.traceNumber);
          trace.header().putInt(traceLength_i, t.sampleCount);
          trace.header().putLong(timestamp_i, t.timestamp);

          // The reused buffer is resized to this trace's compressedData length before getData
          // fills it, and the whole buffer is inserted.
          if (t.compressedData.length!=data.length) data=new float[t.compressedData.length];
          t.getData(data);

          trace.data().insertArray(data, data.length);
          trace.data().setFirstSampleCoord(t.startTime);
          trace.data().setSampleInterval(t.sampleInterval);
        }
      }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    public void finishAppending()
    {
      try
      {
        int fileCode=838383;
        int fileVersion=1000;
        String filename=getFileName(cmpXIndex, cmpYIndex);

        // A gather that never had traces written has its file removed instead of getting a header.
        if (traceCount<1)
        {
          if (Tools_FileSystem.exists_file(filename)) Tools_FileSystem.deleteFile(filename);
          return;
        }

        // A new RandomAccessFile starts at position zero, so these writes replace the 36-byte
        // header in place with the current traceCount.
        RandomAccessFile file=new RandomAccessFile(filename, gatherStrings[9]);

        file.writeInt(fileCode);
        file.writeInt(fileVersion);

        file.writeInt(traceCount);
        file.writeDouble(x);
        file.writeDouble(y);
        file.writeInt(cmpXIndex);
        file.writeInt(cmpYIndex);

        file.close();

        System.out.println(String.format(gatherStrings[0], cmpXIndex, cmpYIndex, traceCount, traces.size()));
      }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    public void flush()
    {
      try
      {
        // Empty buffers return early, so no file is created for a bin with no accepted traces.
        if (traces.size()<1) return;

        int fileCode=838383;
        int fileVersion=1000;
        String filename=getFileName(cmpXIndex, cmpYIndex);

        if (!Tools_FileSystem.exists_file(filename))
        {
          RandomAccessFile file=new RandomAccessFile(filename, gatherStrings[1]);

          file.writeInt(fileCode);
          file.writeInt(fileVersion);

          // A newly created file gets the traceCount from before this write; finishAppending later
          // rewrites it.
          file.writeInt(traceCount);
          file.writeDouble(x);
          file.writeDouble(y);
          file.writeInt(cmpXIndex);
          file.writeInt(cmpYIndex);

          file.close();
        }

        File target=new File(filename);
        RandomAccessFile file=new RandomAccessFile(filename, gatherStrings[9]);

        // Seeks to the current end so each flush appends after the traces already written.
        file.seek(target.length());

        for (CompressedTrace t: traces) t.write(file);

        file.close();

        // Incremented only after the write succeeds, so a failed write leaves the count and the
        // buffer unchanged.
        traceCount+=traces.size();

        System.out.println(String.format(gatherStrings[3], cmpXIndex, cmpYIndex, traceCount, traces.size()));

        // Clearing the buffer after writing keeps a later flush from writing the same traces
        // twice.
        traces.clear();
      }
      catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
  }

  
 //-----------------------------------------------------------------------------
}
