/*
 * Reads traces from a binary file that starts with a 100-byte header and continues with fixed-size
 * records. setFileName must run first: it checks the header's magic and version, works out the
 * record layout, and sets fileOk. loadTrace then finds each ensemble trace tagged with the
 * requested file ID, reads that trace's record, and turns its signed bytes into scaled float
 * samples. The header buffer, record buffer and values array are shared and reused on every call.
 * loadTrace uses the reader opened by reopen if there is one, and otherwise opens and closes its
 * own.
 */
package com.SoldeBex.file;

import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;
import com.SoldeBex.util.PecosFileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CompressedFile implements TraceFile 
{

	public static final String fileSuffix="_wcf";
	
	protected String filePath;
	protected String errorMessage="";	
	@Override
	public boolean isFileOk(){	return fileOk;	}
	protected boolean fileOk=false;
	protected long traceCount=0;
	protected int valueCount=0;
	protected float sampleInterval=4;
	protected long fileLength = 0;

	
	protected int samplesPerTrace;
	protected int tracesPerRecord;
	protected int bytesPerTrace;
	protected int bytesPerGroup;
	protected ByteBuffer headerBuffer=ByteBuffer.allocate(100);
	protected ByteBuffer traceBuffer;
	
	protected float values[];
 
	protected RandomAccessFile reader=null;
	
	@Override
	public FileFormat getFormat() 
	{
		return FileFormat.Compressed;
	}
	@Override
	public void reopen()
	{
		try
		{
			// Any open handle is closed first, so only one handle is held at a time; a failure
			// while closing is printed and ignored.
			if(this.reader!=null)
			{
				try 
				{
					this.reader.close();
				} 
				catch (Exception  e1) { e1.printStackTrace();}
				this.reader=null;
			}				
			this.reader=new RandomAccessFile(this.filePath,"r");
		
		}
		catch (Exception  e1) 
		{
			ExceptionLog.report(e1);
		}
		
		
	}
	
	@Override
	public void close()
	{
		
		try 
		{
			if(this.reader!=null)
			{
				try 
				{
					this.reader.close();
				} 
				catch (Exception  e1) { e1.printStackTrace();}
				this.reader=null;
			}				
					
		}
		catch (Exception  e1) 
		{
			ExceptionLog.report(e1);
		}
	}

	protected ListenerList metadata =new ListenerList();
	@Override
	public com.SoldeBex.log.ListenerList getMetadata() {return metadata;}	
	public CompressedFile() 
	{
	}
	public void setFileName(String fileName)
	{
		try
		{
		
			// State is reset first, so any early return leaves fileOk false and traceCount at
			// zero.
			this.fileOk = false;
			this.filePath = null;
			this.traceCount = 0;
			this.valueCount = 0;
			this.errorMessage = "";
			if (PecosFileUtils.isFile(fileName) == false)
			{
				this.filePath = null;
				this.errorMessage = "File name not valid";
				return;
			}
			this.filePath=fileName;
			RandomAccessFile file = new RandomAccessFile(this.filePath,"r");
			// A file shorter than the 100-byte header is rejected before anything is read.
			if( file.length() < 100 )
			{
				this.errorMessage = "Not a valid compressed file";
				this.filePath = null;
				file.close();
				return;
			}			
			this.fileLength = file.length();
			// read the header
			int len=file.read(this.headerBuffer.array(), 0,100);
			if ( len != 100 )
			{
				this.errorMessage = "header read fail";
				this.filePath = null;
				file.close();
				return;
			}			
			file.close();
			// ByteBuffer reads big-endian by default, so the magic number, version and layout
			// fields are stored big-endian.
			int magic=this.headerBuffer.getInt(0);
			if ( magic != 420024  )
			{
				this.errorMessage = "magic not valid";
				this.filePath = null;
				return;
			}	
			int version=this.headerBuffer.getInt(4);
			if(version!=1000)
			{
				this.errorMessage = "unrecognized version";
				this.filePath = null;
				return;			
			}
			// Header layout: offset 8 is the sample interval as a float, offset 12 the samples per
			// trace, and offset 16 the traces per record.
			this.sampleInterval=this.headerBuffer.getFloat(8);
			int samples=this.headerBuffer.getInt(12);
			int tracesInRecord=this.headerBuffer.getInt(16);
			// The size is computed in long so it cannot overflow before the bounds check; for
			// example, 1000 samples and 3 traces give 4+1004*3 = 3016 bytes, and non-positive
			// counts give -1 and are rejected.
			long recordBytes=(samples>0 && tracesInRecord>0) ? 4L+(4L+samples)*tracesInRecord : -1L;
			if(recordBytes<0 || recordBytes>Integer.MAX_VALUE || recordBytes>this.fileLength-100L)
			{
				this.errorMessage = "record size not valid";
				this.filePath = null;
				return;
			}
			this.samplesPerTrace=samples;
			this.tracesPerRecord=tracesInRecord;
			// This product cannot overflow, because it is smaller than recordBytes, which was
			// checked against Integer.MAX_VALUE.
			this.valueCount=this.samplesPerTrace*this.tracesPerRecord;
			this.bytesPerGroup = 4 + this.samplesPerTrace;
			this.bytesPerTrace = 4 + this.bytesPerGroup*this.tracesPerRecord;
			this.traceBuffer=ByteBuffer.allocate(this.bytesPerTrace);
			this.values=new float[this.valueCount];
			// Integer division drops any partial record at the end; for example, a 30260-byte file
			// with 3016-byte records gives 30160/3016 = 10 traces.
			this.traceCount = (this.fileLength - 100L) / this.bytesPerTrace;
			System.out.println("CSF setFileName m_traceCount = "+this.traceCount);	
			this.fileOk = true;
		}
		catch (Exception  e1) 
		{
			ExceptionLog.report(e1);
			this.fileOk = false;
		}		
	}

	@Override
	public void readTraces(TraceEnsemble traceEnsemble, long[] indexInFile,	int indexInFileLength, boolean createGeometry,	boolean loadData) throws Exception 
	{
		throw new Exception("not implemented");
		
	}
	
	@Override
	public void loadTrace(TraceEnsemble traceEnsemble, int indexInEnsemble) throws Exception  
	{		
		this.loadTrace(traceEnsemble,indexInEnsemble , true, true);
	}
	@Override
	public void loadTrace(TraceEnsemble traceEnsemble, int indexInEnsemble, boolean fillGeometry, boolean fillData)throws Exception
	{
		try
		{
			if(this.isFileOk()==false) throw new Exception("!this.isFileOK()");
			
			// The ensemble must carry both the FileID and IndexInFile header fields; without them
			// no record can be found.
			if(traceEnsemble.getHeaders().containsEntry("Trace", "FileID")==false)throw new Exception("(Trace,FileID) not valid");
			if(traceEnsemble.getHeaders().containsEntry("Trace", "IndexInFile")==false)throw new Exception("(Trace,IndexInFile) not valid");
			int fileIDIndex=traceEnsemble.getHeaders().indexOf("Trace", "FileID");
			int indexInFileIndex=traceEnsemble.getHeaders().indexOf("Trace", "IndexInFile");

			// -9999 marks an absent time shift, and the later >=0 checks skip it.
			int shotTimeIndex=-9999; 
			if(traceEnsemble.getHeaders().containsEntry("Shot", "TimeShift"))
			{
				shotTimeIndex=traceEnsemble.getHeaders().indexOf("Shot", "TimeShift");
			}
			
			int recieverTimeIndex=-9999; 
			if(traceEnsemble.getHeaders().containsEntry("Receiver", "TimeShift"))
			{
				recieverTimeIndex=traceEnsemble.getHeaders().indexOf("Receiver", "TimeShift");
			}
	
			int fillCount=0;
			// Matching traces are counted first, so when none match, the method returns without
			// opening the file.
			for(int i=0;i<traceEnsemble.getUsedTraceCount();i++) if(traceEnsemble.getTrace(i).getHeader().getInt(fileIDIndex)==indexInEnsemble ) fillCount++;
			if(fillCount<1) return;
			
			RandomAccessFile reader = null;
			boolean closeOnExit=true;
			// The shared reader is borrowed and left open; only a reader opened here is closed on
			// exit.
			if(this.reader!=null) {   reader=this.reader; closeOnExit=false;}
			if(reader==null)
			{
				reader=new RandomAccessFile(this.filePath,"r");
				closeOnExit=true;
			}
	
			int count=0;
			// Decoded values larger than this in magnitude are replaced by zero.
			float maxV=1.0E33f;
			for(int tIndex=0;tIndex<traceEnsemble.getUsedTraceCount();tIndex++)
			{
				if(tIndex==85) 
				{
					count++;
				}
				EnsembleTrace trace=traceEnsemble.getTrace(tIndex);
				if(trace.getHeader().getInt(fileIDIndex)!=indexInEnsemble) continue;
				// The offset skips the header; for example, IndexInFile 2 with 3016-byte records
				// seeks to 100+6032 = 6132.
				long index=100L+trace.getHeader().getLong(indexInFileIndex)*this.bytesPerTrace;
				reader.seek(index);	
				if(reader.getFilePointer()!=index)
				{
					if(closeOnExit) reader.close();
					throw new Exception("Filed to seek to offset");
				}
				
				// The whole record must be read, so a record cut short at the end of the file
				// raises an exception.
				int len=reader.read(this.traceBuffer.array(), 0,this.bytesPerTrace);
				if (len != this.bytesPerTrace )
				{
					if(closeOnExit) reader.close();
					throw new Exception("reader.read(this.m_bytesPerTrace) != length");
				}
	
				// The record's first 4 bytes hold a time offset, which becomes the base of the
				// trace start time.
				float offsetT=this.traceBuffer.getFloat(0);
	
				int index2=4;
				// index2 walks the record bytes and index3 walks values, so the groups are joined
				// end to end into valueCount samples.
				int index3=0;
				byte[] bytes=this.traceBuffer.array();				
				for ( int i = 0; i < this.tracesPerRecord; i++ )
				{
					// each group starts with a float scale, followed by one signed byte per sample
					float detector= Math.max(1.0f / traceBuffer.getFloat(index2),1e-20f);
					index2+=4;
					// detector is the reciprocal of the group scale, floored at 1e-20: a scale of
					// 0.5 turns the byte -3 into -6.0, a negative scale gives 1e-20, and a zero
					// scale gives an infinite reciprocal, whose products are zeroed below.
					for ( int j = 0; j < this.samplesPerTrace; j++ )
					{
						// Java bytes are signed, so each raw sample lies between -128 and 127
						// before scaling.
						float fD=bytes[index2++] * detector;
						boolean bad=(Float.isInfinite(fD) || Float.isNaN(fD));
						// NaN, infinite or overly large results are stored as 0 instead of the
						// decoded value.
						bad= bad || (Math.abs(fD) > maxV );
						if(bad)
							values[index3++]=0;
						else
							values[index3++]=fD; 
					}
				}				
				// The start time is the record's offset plus the shot and receiver time shifts,
				// where those header fields exist.
				float startTime=offsetT;		
				if(shotTimeIndex>=0) startTime+=trace.getHeader().getFloat(shotTimeIndex);
				if(recieverTimeIndex>=0) startTime+=trace.getHeader().getFloat(recieverTimeIndex);
				trace.getTraceData().setSamples(values, values.length);
				trace.getTraceData().setStartTime(startTime);
				trace.getTraceData().setSampleInterval(this.sampleInterval);
			}
			if(closeOnExit) reader.close();
		}
		catch(Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}	
	@Override
	public long getTraceCount() 
	{
		// This stays 0 until setFileName succeeds.
		return this.traceCount;
	}
	@Override
	public int getValueCount() 
	{
		return valueCount;
	}
	@Override
	public float getSampleInterval()
	{
		return sampleInterval;
	}
	@Override
	public String getFileName() 
	{
		// Only the last path element is returned; getDirectory returns the parent.
		return (new File(this.filePath)).getName();
	}
	@Override
	public String getDirectory()
	{
		return(new File(this.filePath)).getParent();
	}
	
	@Override
	public void onUpdate(Object fileUpdating) 
	{
	}
	public ArrayList<FileSettings>settings=new ArrayList<FileSettings>();
	@Override
	public void addSettings(FileSettings s) 
	{
		// Settings are appended in order and duplicates are kept.
		settings.add(s);
		
	}
	@Override
	public void clearSettings() 
	{
		this.settings.clear();
		
	}
	
}
