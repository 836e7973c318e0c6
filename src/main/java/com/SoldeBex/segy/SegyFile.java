package com.SoldeBex.segy;

import com.SoldeBex.Data.ByteBufferPool;
import com.SoldeBex.ensemble.EnsembleTrace;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.file.FileFormat;
import com.SoldeBex.file.FileSettings;
import com.SoldeBex.file.TraceFile;
import com.SoldeBex.log.AppSettings;
import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.ListenerList;
import com.SoldeBex.util.FloatBytes;
import com.SoldeBex.util.PecosFileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Class that provides low-level access to SEG-Y files. Can read/write headers and traces
 * from files and hold them in memory buffers. It can also load traces directly into
 * defined TraceEnsemble objects.
 */
public class SegyFile implements TraceFile{

    /**
     * Filepath - null if a file is not open
     */
    protected String fileName = null;
    
    /**
     * Description of the last failure when opening the file
     */
    protected String errorMessage = "File name not set";

    /**
     * 3200 bytes of raw EBCDIC header bytes
     */
    protected byte[] ebcdicHeader = new byte[ 3200 ]; 
   
    /**
     * 400 bytes of raw binary header bytes
     */
    protected byte[] binaryHeader = new byte[ 400 ]; 
    
    /**
     * Low-level structure that holds the values decoded from the 400 byte binary header
     */
    protected BinaryHeader header = new BinaryHeader();
    
    protected byte [] traceHeaderBytes = new byte [240];
    
    protected ByteBuffer traceHeaderBuffer=ByteBuffer.allocate(240);
    
    protected byte [] traceDataBytes = null;
    
    protected float []traceData = null;
    
    public boolean applyHeaderToTrace = false;
    
    
    protected long traceCount=0;
    
    /**
     * Total file size in bytes
     */
    protected long fileLength;

    public String getErrorMessage()
    {
        return this.errorMessage;
    }
    
    /**
     * Get the total bytes in the file
     * @return size of file in bytes
     */
    public long getFileLength()
    {
        return fileLength;
    }
    
    
    public long readTimeNanos=0;
    
    
    /**
     * Model that reads trace header values into the ensemble headers
     */
    protected SegyDictionaryModel listener =null;

   
    /**
     * Called by code wishing to execute a method when this file is changed
     */
    protected ListenerList listeners = new ListenerList();
    
    /**
     * Get the object to track listeners
     */
    @Override
    public ListenerList getMetadata()
    {
        return this.listeners;
    }
    
    /**
     * Set the sample interval value stored in the binary header of the file
     * @param interval sample interval value written to the binary header
     */
    public void setSampleInterval( int interval)
    {
        try  
        {
            // does the file exist?
            if ( isFileOk() == false ) return;  
            
            try (RandomAccessFile reader =  new RandomAccessFile( fileName, "rw")) {
           
            // create and read entire 3600 bytes of the SEG-Y file
            ByteBuffer tempBuffer = ByteBuffer.allocate( 3600 );
            reader.read( tempBuffer.array(), 0, 3600 );
            tempBuffer.order( header.byteOrder );
   
            // set the new value in the temp buffer location
            tempBuffer.putShort(3216, (short) interval);
            reader.seek( 0 );
            reader.write(tempBuffer.array(), 0, 3600 );
            
            }
        }
        catch( Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    public void writeCompressed( String newPath, int outputSamples)
    {
        try 
        {
            if ( isFileOk() == false ) return;
        
            // this is the sample interval of the original and compressed file
            float interval = this.header.sampleIntervalSeconds;
            
            // read this many traces 
            int readTraceBlockLength = 1000;
            
            // group this many samples together and compress the trace
            int groupLength=10;
            
            // make sure the output length is acceptable
            outputSamples = java.lang.Math.min ( java.lang.Math.max(  outputSamples, 10), this.getValueCount() );
            
            byte [] buffer=null;
            if ( header.format == SampleFormat.IBM ) buffer = new byte [4* outputSamples];
            if ( header.format == SampleFormat.IEEE ) buffer = new byte [4* outputSamples];
            if ( header.format == SampleFormat.Short ) buffer = new byte [2* outputSamples];
            
            float []floatarray = new float [ outputSamples ];
            
            // this is the number of bytes in the trace as it exists the original file
            int originalTraceBytes = this.getBytesPerTrace();
            
            // this is the number of bytes in our temp buffer
            int readTraceBlockBytes =  readTraceBlockLength * originalTraceBytes;
            
            // this is the part of the header of the original SEG-Y file that is NOT compressed
            ByteBuffer tempBuffer = ByteBuffer.allocate( 3600 );
            
            // the total number of bytes per trace in the compressed file
            // first 4 bytes is a float, followed by a scale and the scaled data for each group
            int writeTraceBytes =  4 + (4 + groupLength) * (outputSamples/groupLength);
            int usedSamples = (outputSamples/groupLength) * groupLength;
                    
            // this is the # of bytes in the trace compression buffer
            int tbb = readTraceBlockLength * writeTraceBytes;
            
            // temp space to hold the file header of the compressed file
            ByteBuffer tempHeaderBuffer = ByteBuffer.allocate( 100 );
            
            // setup the specific header information needed in the beginning of the file
            int magic = 420024;
            tempHeaderBuffer.putInt(0, magic  );
            int TracesPerScan = 1000;
            tempHeaderBuffer.putInt(4, TracesPerScan);
            float timeBetweenSamples = interval;
            tempHeaderBuffer.putFloat(8, timeBetweenSamples );
            int groupLengthSaved = groupLength;
            tempHeaderBuffer.putInt(12,groupLengthSaved);
            int indicesPerTrace = usedSamples / groupLength;
            tempHeaderBuffer.putInt(16,  indicesPerTrace);
             
          
            // read buffer
            ByteBuffer traceReadBuffer = ByteBufferPool.getBuffer(0, readTraceBlockBytes);
            
            // write buffer
            ByteBuffer traceWriteBuffer = ByteBufferPool.getBuffer(1, tbb);
              
            
            // attach a reader/writer object to the new file
            try (RandomAccessFile newReader =  new RandomAccessFile(newPath , "rw");
                 RandomAccessFile reader =  new RandomAccessFile(fileName , "r")) {
                          
            // read all 3600 bytes of the file
            int read = reader.read(tempBuffer.array(), 0, 3600 );
            tempBuffer.order( this.header.byteOrder );
        
            // write the 100 byte header of the compressed file
            newReader.write( tempHeaderBuffer.array(), 0, 100);
            
            // read 'n' traces at a time until we have done everything
            int startIndex = 0;
            while ( startIndex < this.getTraceCount() )
            {
                int tracesRead=0;
                int endIndex = startIndex+ readTraceBlockLength-1;
               
                if (endIndex >= this.getTraceCount()) endIndex = (int) this.getTraceCount() -1;
                tracesRead = (endIndex - startIndex) + 1;
                
                // read the bytes from the original file
                reader.read( traceReadBuffer.array(), 0, tracesRead * originalTraceBytes);
                byte [] readBuffer=traceReadBuffer.array();
                byte [] writeBuffer = traceWriteBuffer.array();
                    
                int readBufferIndex=0;
                for ( int a = 0 ;a < tracesRead;a++ )
                {
                    // move the sample data from the read buffer to the float array
                    for ( int ix = 0; ix < buffer.length; ix++)
                        buffer[ix] = readBuffer[readBufferIndex + 240 + ix];
                    
                    if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats( buffer, floatarray);
                    else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats( this.header.byteOrder,  buffer, floatarray );
                    else if ( header.format == SampleFormat.Short ) FloatBytes.readShorts( this.header.byteOrder,  buffer, floatarray );
                    
                    // each compressed trace starts with a 4 byte float that is always 0
                    int writeBufferIndex = a*writeTraceBytes;
                    traceWriteBuffer.putFloat( writeBufferIndex, 0 + (float) ( 0));
                    // advance just past the header value so we are pointing at the first trace sample
                    writeBufferIndex+=4;
                    
                    // loop for each trace of samples, but group process sub-sets at a time
                    for ( int k = 0; k < outputSamples/groupLength; k++)
                    {    
                        // find the max amplitude in this group
                        float maxamp = 1.0E-20F;
                        for ( int kk=0;kk < groupLength; kk++)
                        {
                             maxamp = java.lang.Math.max(  maxamp, java.lang.Math.abs( floatarray[kk + k*groupLength] * 1)  );
                        }

                        // we scale all samples using this value
                        float scaler = 125f/maxamp;

                        // write the scaler to the trace
                        traceWriteBuffer.putFloat(writeBufferIndex,   (float)( scaler));;
                        
                        // advance by 4 bytes
                        writeBufferIndex += 4;
                        
                        // scale the group samples and write them as bytes
                        for ( int kk=0;kk < groupLength; kk++)
                        {
                            float amp = (float) floatarray[kk + k*groupLength] ;
                            writeBuffer[writeBufferIndex] = (byte) (scaler * amp);
                            writeBufferIndex++;
                            
                        }
                    }
                    
                    // advance to the next trace in the read buffer
                    readBufferIndex += originalTraceBytes;
                }
                    
                // write the compressed traces of this block to the new file
                newReader.write(traceWriteBuffer.array(), 0, tracesRead * writeTraceBytes);
                
                startIndex += tracesRead;
                
                System.out.println("startIndex = " + startIndex);
            }
            
            }
   
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
       
       
    }
    
    
    /**
     * Copy only the traces whose header value at the given byte offset lies in a range
     * @param newPath
     * @param fieldIndex - byte offset 0 based where to use to filter
     * @param rangeStart
     * @param rangeEnd 
     */
    public void writeTracesInRange( String newPath, int fieldIndex, int rangeStart, int rangeEnd)
    {
        try 
        {
            // we have to have a file and to have read the header
            if ( this.isFileOk() == false ) return;
            
            // the number of samples in the file
            int samples = this.getValueCount();
            
            // for now , this is fixed
            int readTraceBlockLength = 1000;
                    
            // read buffer
            ByteBuffer traceReadBuffer = ByteBufferPool.getBuffer(0, readTraceBlockLength * getBytesPerTrace() );
            
            // the trace info is "as is" since we willl copy data trace by trace
            // and we filter out bases on the declared range and field index
            ByteBuffer traceWriteBuffer = ByteBufferPool.getBuffer(1, readTraceBlockLength * getBytesPerTrace() );
            
            // attach a reader/writer object to the new file
            try (RandomAccessFile newReader =  new RandomAccessFile(newPath , "rw");
                 RandomAccessFile reader =  new RandomAccessFile(fileName , "r")) {
            
            ByteBuffer tempBuffer = ByteBuffer.allocate( 3600 );
            reader.read( tempBuffer.array());
            
            // copy the 3600 byte file header as is
            newReader.write(tempBuffer.array(), 0,  tempBuffer.capacity());
            
            traceReadBuffer.order( this.header.byteOrder );
            
            // read 'n' traces at a time until we have done everything
            int startIndex = 0;
            int bytesPerTrace = getBytesPerTrace();
            while ( startIndex < this.getTraceCount() )
            {
                int tracesRead=0;
                int endIndex = startIndex+ readTraceBlockLength-1;
               
                if (endIndex >= this.getTraceCount()) endIndex = (int) this.getTraceCount() -1;
                tracesRead = (endIndex - startIndex) + 1;
                
                // read the bytes from the original file
                reader.read( traceReadBuffer.array(), 0, tracesRead * bytesPerTrace );
                byte [] readBuffer=traceReadBuffer.array();
                byte [] writeBuffer = traceWriteBuffer.array();
                int writeCount=0;
                for ( int a = 0 ;a < tracesRead;a++ )
                {
                    // the header value used for filtering
                    int fvalue = traceReadBuffer.getInt( a* bytesPerTrace + fieldIndex);
                    if ( fvalue < rangeStart  || fvalue > rangeEnd) continue;
                    
                    int src = a*bytesPerTrace;
                    int dst=writeCount*bytesPerTrace;
                    // move the sample data from the read trace buffer to the write trace buffer
                    for ( int ix = 0; ix < bytesPerTrace; ix++)
                                writeBuffer[dst + ix] = readBuffer[src + ix];
                    
                    // update the number of traces saved temporarily
                    writeCount++;
                }
                    
                // save the entire buffer for speed
                if (writeCount>=1)
                    newReader.write(traceWriteBuffer.array(), 0, writeCount * bytesPerTrace);
                
                
                startIndex += tracesRead;
                
                System.out.println("startIndex = " + startIndex);
            }
            
           
            }
   
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
       
       
    }
    
    
  public void writeShortFormat( String newPath, int outputSamples)
    {
        try 
        {
            if ( isFileOk() == false ) return;
        
            // sample interval of the original file
            float interval = this.header.sampleIntervalSeconds;
            
            // data sampled at 2 is smoothed and decimated instead
            if ( Math.abs(2f- interval ) < 0.01f )
            {
                writeSmoothedShort( newPath, outputSamples);
               return;
            }
            
            // make sure we use a valid value for the # of compressed samples
            outputSamples = java.lang.Math.min ( java.lang.Math.max(  outputSamples, 10), this.getValueCount() );
            
            // write this many traces to the new files
            int writeTraceBlockLength = 1000;
            
            byte [] buffer=null;
            if ( header.format == SampleFormat.IBM ) buffer = new byte [4* outputSamples];
            if ( header.format == SampleFormat.IEEE ) buffer = new byte [4* outputSamples];
            if ( header.format == SampleFormat.Short ) buffer = new byte [2* outputSamples];
            
            // temp space to hold the samples during read, compression and then writing to the short buffer that is saved to the file
            float []floatarray = new float [ outputSamples ];
            
            
            
            // this is the number of bytes in each trace header + trace samples when we compress
            // the # samples
            int writeTraceBytes =  240 + 2* outputSamples;
                    
            // this is the number of bytes in our temp compression buffer
            int writeTraceBlockBytes =  writeTraceBlockLength * writeTraceBytes;
            
            // this is the part of the header of the original SEG-Y file that is NOT compressed
            ByteBuffer headerBuffer = ByteBuffer.allocate( 3600 );
            
            
            // we read in a block of traces at a time
            int readTraceBlockLength = 1000;
            // in bytes
            int readTraceBlockBytes=readTraceBlockLength * this.getBytesPerTrace();
            
            
            // read buffer
            ByteBuffer traceReadBuffer = ByteBufferPool.getBuffer(0, readTraceBlockBytes );
            
            // this is the length of the trace in bytes as given per the SEG-Y file standard
            int originalTraceBytes = this.getBytesPerTrace();
            
            // set the buffer we use to gather trace buffers during conversion
            ByteBuffer traceWriteBuffer = ByteBufferPool.getBuffer(1, writeTraceBlockBytes );
            
            
            // attach a reader/writer object to the new file
            try (RandomAccessFile newReader =  new RandomAccessFile(newPath , "rw");
                 RandomAccessFile reader =  new RandomAccessFile(fileName , "r")) {
            
            // read all 3600 bytes of the file
            int read = reader.read(headerBuffer.array(), 0, headerBuffer.capacity()  );
            headerBuffer.order( this.header.byteOrder );
            traceWriteBuffer.order( this.header.byteOrder );
            
            // the original header is mostly saved but we change the sample format (3224)
            // and the samples per trace (3220)
            short format = 3;
            headerBuffer.putShort(3224, format);
            headerBuffer.putShort(3220, (short) outputSamples);
        
            // write the modified 3600 byte file header
            newReader.write(headerBuffer.array(), 0,  headerBuffer.capacity());
            
            // read 'n' traces at a time until we have done everything
            int startIndex = 0;
            while ( startIndex <  this.getTraceCount() )
            {
                int tracesRead=0;
                int endIndex = startIndex+ readTraceBlockLength-1;
               
                if (endIndex >= this.getTraceCount()) endIndex = (int) this.getTraceCount() -1;
                tracesRead = (endIndex - startIndex) + 1;
                
                // read the bytes from the original file
                reader.read( traceReadBuffer.array(), 0, tracesRead * originalTraceBytes);
                byte [] readBuffer=traceReadBuffer.array();
                byte [] writeBuffer = traceWriteBuffer.array();
                // positions of the current trace in the read and write buffers
                int writeArrayIndex=0;
                int readArrayIndex=0;
                    
                for ( int a = 0 ;a < tracesRead;a++ )
                {
                    // move the sample data from the read buffer to the float array
                    // first move the header
                    for ( int ix = 0; ix < 240; ix++)
                        writeBuffer[writeArrayIndex + ix] = readBuffer[readArrayIndex + ix];
                    
                    for ( int ix = 0; ix < buffer.length; ix++)
                        buffer[ix] = readBuffer[readArrayIndex + 240 + ix];
                    
                    if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats( buffer, floatarray);
                    else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats( this.header.byteOrder,  buffer, floatarray );
                    else if ( header.format == SampleFormat.Short ) FloatBytes.readShorts( this.header.byteOrder,  buffer, floatarray );
                    
                    // scale using the max value over the trace
                    float maxabs= 1E-30f;
                    for ( int k = 0; k < floatarray.length; k++)
                    {    
                         maxabs = Math.max( maxabs, Math.abs( floatarray[k] ));
                    }
                    // leaves headroom when converting to short 
                    float scaler= 31000 / maxabs;
                    
                    for ( int ix = 0; ix < outputSamples; ix++)
                    {
                        float amp = (float) ( scaler * floatarray[ix]);
                        int amp2 = (int) amp;
                        traceWriteBuffer.putShort(writeArrayIndex + 240 + 2*ix, (short) amp2);
                    }
                    
                    writeArrayIndex += writeTraceBytes;
                    readArrayIndex += originalTraceBytes;
                    
                }
                    
                // write the converted traces of this block to the new file
                newReader.write(traceWriteBuffer.array(), 0, tracesRead * writeTraceBytes);
                
                startIndex += tracesRead;
                
                System.out.println("startIndex = " + startIndex);
            }
            
            }
   
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
       
       
    }
  
  // smooths with a 3 point filter and keeps every second sample
    public void writeSmoothedShort( String newPath, int outputSamplesGiven)
    {
        try 
        {
            if ( isFileOk() == false ) return;
            
            // make sure we use a valid value for the # of compressed samples
            int outputSamples = java.lang.Math.min ( java.lang.Math.max(  outputSamplesGiven, 10), this.getValueCount()/2 );
            
            // this is the # of input samples used for the compressed trace
            int inputSamplesUsed = 2*outputSamples;
            
            // write this many traces to the new files
            int writeTraceBlockLength = 1000;
            
            byte [] buffer=null;
            if ( header.format == SampleFormat.IBM ) buffer = new byte [4* inputSamplesUsed];
            if ( header.format == SampleFormat.IEEE ) buffer = new byte [4* inputSamplesUsed];
            if ( header.format == SampleFormat.Short ) buffer = new byte [2* inputSamplesUsed];
            
            // holds the input samples used
            float []floatarray = new float [ inputSamplesUsed];
            
            
            
            // this is the number of bytes in each trace header + trace samples when we compress
            // the # samples
            int writeTraceBytes =  240 + 2* outputSamples;
                    
            // this is the number of bytes in our temp compression buffer
            int writeTraceBlockBytes =  writeTraceBlockLength * writeTraceBytes;
            
            // this is the part of the header of the original SEG-Y file that is NOT compressed
            ByteBuffer headerBuffer = ByteBuffer.allocate( 3600 );
            
            
            // we read in a block of traces at a time
            int readTraceBlockLength = 1000;
            // in bytes
            int readTraceBlockBytes=readTraceBlockLength * this.getBytesPerTrace();
            
            
            // read buffer
            ByteBuffer traceReadBuffer = ByteBufferPool.getBuffer(0, readTraceBlockBytes );
            
            // this is the length of the trace in bytes as given per the SEG-Y file standard
            int originalTraceBytes = this.getBytesPerTrace();
            
            // set the buffer we use to gather trace buffers during conversion
            ByteBuffer traceWriteBuffer = ByteBufferPool.getBuffer(1, writeTraceBlockBytes );
            
            
            // attach a reader/writer object to the new file
            try (RandomAccessFile newReader =  new RandomAccessFile(newPath , "rw");
                 RandomAccessFile reader =  new RandomAccessFile(fileName , "r")) {
            
            // read all 3600 bytes of the file
            int read = reader.read(headerBuffer.array(), 0, headerBuffer.capacity()  );
            headerBuffer.order( this.header.byteOrder );
            traceWriteBuffer.order( this.header.byteOrder );
            
            // the original header is mostly saved but we change the sample format (3224),
            // the samples per trace (3220) and the sample interval (3216)
            short format = 3;
            headerBuffer.putShort(3224, format);
            headerBuffer.putShort(3220, (short) outputSamples);
            headerBuffer.putShort(3216, (short) 4000);
        
            // write the modified 3600 byte file header
            newReader.write(headerBuffer.array(), 0,  headerBuffer.capacity());
            
            // read 'n' traces at a time until we have done everything
            int startIndex = 0;
            while ( startIndex < this.getTraceCount() )
            {
                int tracesRead=0;
                int endIndex = startIndex+ readTraceBlockLength-1;
               
                if (endIndex >= this.getTraceCount()) endIndex = (int) this.getTraceCount() -1;
                tracesRead = (endIndex - startIndex) + 1;
                
                // read the bytes from the original file
                reader.read( traceReadBuffer.array(), 0, tracesRead * originalTraceBytes);
                byte [] readBuffer=traceReadBuffer.array();
                byte [] writeBuffer = traceWriteBuffer.array();
                
                // positions of the current trace in the read and write buffers
                int writeArrayIndex=0;
                int readArrayIndex=0;
                    
                for ( int a = 0 ;a < tracesRead;a++ )
                {
                    // move the sample data from the read buffer to the float array
                    // first move the header
                    for ( int ix = 0; ix < 240; ix++)
                        writeBuffer[writeArrayIndex + ix] = readBuffer[readArrayIndex + ix];
                    
                    for ( int ix = 0; ix < buffer.length; ix++)
                        buffer[ix] = readBuffer[readArrayIndex + 240 + ix];
                    
                    if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats( buffer, floatarray);
                    else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats( this.header.byteOrder,  buffer, floatarray );
                    else if ( header.format == SampleFormat.Short ) FloatBytes.readShorts( this.header.byteOrder,  buffer, floatarray );
                    
                    // scale using the max value over the trace
                    float maxabs = 1E-30f;
                    for ( int k = 0; k < floatarray.length; k++)
                    {    
                         maxabs = Math.max( maxabs, Math.abs( floatarray[k] ));
                    }
                    // save room to avoid overflow when writing shorts to file
                    float scaler= 31000 / maxabs;
                    
                    for ( int ix = 0; ix < outputSamples; ix++)
                    {
                        float avg = 0;
                        
                        float amp0 = floatarray[2*ix];
                        float amp1=0, amp2 = 0; 
                       
                        if ( 2*ix - 1 >= 0) amp1  = floatarray[ 2*ix-1 ];
                        if ( 2*ix + 1 < floatarray.length) amp2 = floatarray[ 2*ix + 1 ];
                        avg = 0.25f* amp1 + 0.5f* amp0 + 0.25f* amp2;
                        float amp = (float) ( scaler * avg);
                        int amp2n = (int) amp;
                        traceWriteBuffer.putShort(writeArrayIndex + 240 + 2*ix, (short) amp2n);
                    }
                    
                    writeArrayIndex += writeTraceBytes;
                    readArrayIndex += originalTraceBytes;
                    
                }
                    
                // write the converted traces of this block to the new file
                newReader.write(traceWriteBuffer.array(), 0, tracesRead * writeTraceBytes);
                
                startIndex += tracesRead;
                
                System.out.println("startIndex = " + startIndex);
            }
            
            }
   
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
       
       
    }
  
  
    /**
     * Set the listener that reads trace header values 
     * @param listener - model that reads the trace header values
     */
    public void setListener(SegyDictionaryModel listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onUpdate(Object listener)
    {
        if ( listener instanceof SegyDictionaryModel)
        {
            SegyDictionaryModel sdm = (SegyDictionaryModel)listener;
            this.setListener(sdm);
        }
    }
    
    /**
     * Get just the file name of the source file
     * @return file name located under the parent folder
     */
    @Override
    public String getFileName()
    {
        return new File( this.fileName).getName();
    }

    @Override
    public String getDirectory()
    {
        return new File( this.fileName).getParent();
    }
    
    
    
    /**
     * Get the listener that takes values from the trace header of a trace from the file
     */
    public SegyDictionaryModel getListener()
    {
        return listener;
    }
    
    /**
     * Get the file and path name of the source file
     * @return file and path name
     */
    public String getFilePath()
    {
       try
       {
           if ( fileName == null) return "";
           return this.fileName;
       }
       catch ( Exception ex)
       {
           ExceptionLog.report(ex);
           return "";
       }
    }
    
     /**
     * Get the file and path name of the source file
     * @return file and path name
     */
    public String getPath()
    {
        return getFilePath();
    }
 
    
    // number of bytes per trace (trace header and samples) from the binary header
    public int getBytesPerTrace()
    {
        try
        {
            return header.traceByteCount;
        }
        catch ( Exception ex )
        {
            ExceptionLog.report(ex);
            return 0;
        }
    }
    
    /**
     * Get the # of milliseconds between trace samples
     * @return milliseconds between trace sample points
     */
    @Override
    public float getSampleInterval()
    {
        try
        {
            return header.sampleIntervalSeconds; 
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
            return 4;
        }
    }
    
    
    /**
     * Number of samples in this files traces
     * @return number of samples in the trace
     */
    @Override
    public int getValueCount()
    {
        try
        {
            return header.samplesPerTrace;
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
            return 0;
        }
    }
 

    /**
     * The number of traces anticipated in this file based on file size
     * @return the number of traces in this file based on length and byte structure of this file
     */
    @Override
    public long getTraceCount()
    {
        return this.traceCount;
    }
    
    
    /**
     * Determine if the file name appears to be valid and that the file has been
     * opened and checked.
     * @return true if the file exists, has been opened, and checked
     */
    @Override
    public boolean isFileOk()
    {
        if (this.fileName==null ) return false;
        return true;
    }
    
    /**
     * Return the 3200 bytes of EBCDIC header bytes
     * @return the first 3200 bytes of a SEG-Y file
     */
    public byte[] getEbcdicHeader()
    {
        return ebcdicHeader;
    }
    
    /**
     * Return the 400 bytes of binary header bytes
     * @return the 400 bytes of binary header of the SEG-Y file right after the EBCDIC bytes
     */
    public byte [] getBinaryHeader()
    {
        return this.binaryHeader;
    }
    
    /**
     * Get the object that maps the binary bytes in a SEG-Y file to some of the binary header
     * @return object mapping the binary header bytes
     */
    public BinaryHeader getHeader()
    {
        return this.header;
    }
    
    
    /**
     * Cause the file to be opened and read. Header information is read and made
     * available vis the header getter method
     * @param fileName - path of the file
     */
    public void open( String fileName)
    {
        try 
        {
            this.openFile(fileName, true );
        }
        catch ( Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Cause the file to be opened and read. Header information is read and made
     * available vis the header getter method
     * @param fileName - path of the file
     * @param popupMessage - true if we should pop up a box with message in
     */
    public void openFile( String fileName, boolean popupMessage)
    {
        try 
        {

            // set the file name to null, just in case
            this.fileName=null;
        
            // test to see if the file exists and is accessible via JAVA
            if ( PecosFileUtils.isFile( fileName )== false)
            {
                // on Windows a path starting with / may be a UNC path written with forward slashes
                if ( AppSettings.getDefault().isWindows() &&  fileName.startsWith("/")) 
                {
                    // convert / to \ and add the leading \ of the UNC path
                    fileName =  "\\" + fileName.replace("/", "\\");
                    System.out.println("UNC garbage? fileName = " + fileName);
                }
                
                // test again with the converted path
                if (PecosFileUtils.isFile( fileName )== false)
                {
                    System.out.println("Tools_FileSystem.exists_file(fileName) == false");
                    this.errorMessage = "File name not valid";
                    try
                    {
                        if ( popupMessage)
                           JOptionPane.showMessageDialog(null,"The file (" + fileName + ") does not exist", " ", JOptionPane.ERROR_MESSAGE);
                    }
                    catch ( Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    this.fileName = null;
                    listeners.notifyAll( this, null);
                    return;
                }
            }

            // attach a reader object to the file
            this.fileName=fileName;
            RandomAccessFile reader = new RandomAccessFile( fileName, "r" );
            if ( reader == null)
            {
                 try
                 {
                     if ( popupMessage)
                       JOptionPane.showMessageDialog(null,"Could not open file (" + fileName + ") ", " ", JOptionPane.ERROR_MESSAGE);
                 }
                 catch ( Exception ex)
                 {
                     ex.printStackTrace();
                 }
                 this.errorMessage = "Failed to open reader object";
                 System.out.println("reader == null");
                 this.fileName = null;
                 reader.close();
                 listeners.notifyAll( this, null);
                 return;
            }

            // make sure there is enough file left to read
            if ( reader.length() < 3600 ) 
            { 
                this.errorMessage = "Not a valid segy file";
                try
                {
                    if ( popupMessage)
                       JOptionPane.showMessageDialog(null,"File (" + fileName + ") less than 3600 bytes", " ", JOptionPane.ERROR_MESSAGE);
                }
                catch ( Exception ex)
                {
                    ex.printStackTrace();
                }
                 System.out.println("reader.length() < 3600");
                 this.fileName = null;
                 reader.close();
                 listeners.notifyAll( this, null);
                 return;
            }

            fileLength = reader.length();

            // read the 3200 bytes of EBCDIC and then the 400 bytes of binary header bytes
            if ( reader.read(ebcdicHeader, 0, 3200) != 3200 ) {
                this.errorMessage = "EBCDIC read fail";
                try
                {
                    if ( popupMessage)
                        JOptionPane.showMessageDialog(null, "Could not read EBCDIC (" + fileName + ")", " ", JOptionPane.ERROR_MESSAGE);
                }
                catch ( Exception ex)
                {
                    ex.printStackTrace();
                }
                System.out.println("reader.read(m_ebcdicByteArray, 0, 3200) != 3200");
                this.fileName = null;
                reader.close();
                listeners.notifyAll( this, null);
                return;
            }

            if ( reader.read(binaryHeader) != 400)
            {
                try
                {
                    if ( popupMessage)
                      JOptionPane.showMessageDialog(null, "Could not read 400 byte binary header (" + fileName + ")", " ", JOptionPane.ERROR_MESSAGE);
                }
                catch ( Exception ex)
                {
                    ex.printStackTrace();
                }

                this.errorMessage = "Binary header read fail";
                System.out.println("reader.read(m_ebcdicByteArray, 0, 400) != 400");
                this.fileName = null;
                reader.close();
                listeners.notifyAll( this, null);
                return;
            }
          
            reader.close();
           
                    
            header.loadHeader( this.binaryHeader );

            if ( header.isFormatValid() == false)
            {
                try
                {
                    if ( popupMessage)
                       JOptionPane.showMessageDialog(null, "Could not interpret contents of 400 byte binary header (" + fileName + ")", " ", JOptionPane.ERROR_MESSAGE);
                }
                catch ( Exception ex)
                {
                    ex.printStackTrace();
                }

                this.errorMessage = "Header interpretation failed - not a SEG-Y file?";
                System.out.println("if (m_header.valid() == false)");
                this.fileName = null;
                listeners.notifyAll( this, null);
                return;
            }
            
            traceCount = (fileLength - 3600) / this.header.traceByteCount;
            
            // make sure we will read a trace data and store the data in our buffers
            int length = this.header.bytesPerSample * this.header.samplesPerTrace;
            if ( length < 1 ) 
            {
                this.traceDataBytes = null;
                traceData = null;
            }
            else
            {
                if (this.traceDataBytes == null) this.traceDataBytes= new byte [length];
                if (this.traceData == null) this.traceData = new float [ this.header.samplesPerTrace];
                
                if ( length != this.traceDataBytes.length) this.traceDataBytes = new byte[length];
                if ( this.header.samplesPerTrace != traceData.length) traceData = new float [this.header.samplesPerTrace];
            }
            
            listeners.notifyAll( this, null);
            return;
        }
        catch( Exception ex)
        {
            ExceptionLog.report(ex);

        }
    }
        
    protected RandomAccessFile cachedReader =null;
    @Override
    public void reopen()
    {
        try
        {
            if ( cachedReader != null)
            {
                try
                {
                    cachedReader.close();
                }
                catch( Exception ex)
                {
                    ex.printStackTrace();
                }
                cachedReader = null;
            }
            cachedReader = new RandomAccessFile(fileName, "r");
            
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    
    
    @Override
    public void close()
    {
        try
        {
         if ( cachedReader != null)
            {
                try
                {
                    cachedReader.close();
                }
                catch( Exception ex)
                {
                    ex.printStackTrace();
                }
                cachedReader = null;
            }
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
        }
    }
    @Override
    public void loadTrace( TraceEnsemble tse, int fileId) throws Exception
    {
        loadTrace( tse, fileId, true, true);
    }

    
    
    /**
     * Load the samples of the ensemble traces that come from the given file
     * @param tse - the ensemble we are target for loading
     * @param fileId = source file
     * @param updateHeaders - true if the trace headers should be filled
     * @param updateTraceData - true if trace samples should be loaded into memory from file
     * @throws Exception
     */
    @Override
    public void loadTrace( TraceEnsemble tse, int fileId, boolean updateHeaders, boolean updateTraceData) throws Exception
    {
        try 
        {
            if ( isFileOk() == false) throw new Exception("!this.isFileOK()");

            if ( tse.getHeaders().containsEntry("Trace", "FileID") == false) 
                    throw new Exception("(Trace,FileID) not valid");

            if ( tse.getHeaders().containsEntry("Trace", "IndexInFile") == false) 
                    throw new Exception("(Trace,IndexInFile) not valid");

            int fileIndex = tse.getHeaders().indexOf("Trace", "FileID");
            int indexInFileIndex = tse.getHeaders().indexOf("Trace", "IndexInFile");


            int shotTimeShiftIndex= -9999;
            if ( tse.getHeaders().containsEntry("Shot", "TimeShift")) shotTimeShiftIndex = tse.getHeaders().indexOf("Shot", "TimeShift");

            int receiverTimeShiftIndex= -9999;
            if ( tse.getHeaders().containsEntry("Receiver", "TimeShift")) receiverTimeShiftIndex = tse.getHeaders().indexOf("Receiver", "TimeShift");

            // we must have at least 1 trace
            int traces = 0;
            for ( int a =0; a < tse.getUsedTraceCount();a++)
            {
                EnsembleTrace cdp = tse.getTrace(a);
                if ( cdp.getHeader().getInt(fileIndex) == fileId) traces++;
            }
            if (traces < 1) return;
           

            RandomAccessFile reader = null;
            boolean closeFile = true;
            if ( cachedReader != null)
            {
                reader=cachedReader;
                closeFile=false;
            }
            if ( reader == null) 
            {
                reader = new RandomAccessFile( fileName, "r" );
                closeFile = true;
            }
            long offset = 0;

            // now loop thru our ensemble and pick out our trace offsets and read the trace
            for ( int a =0; a < tse.getUsedTraceCount();a++)
            {
                EnsembleTrace tr = tse.getTrace(a);
                // skip traces from the wrong file
                if ( tr.getHeader().getInt(fileIndex) != fileId) continue;
             
                offset = 3600 + tr.getHeader().getLong(indexInFileIndex) * (int)this.header.traceByteCount;
                reader.seek(offset);
                if ( reader.getFilePointer() != offset)
                {
                    if ( closeFile ) reader.close();
                    throw new Exception("Filed to seek to offset");
                }
                
                if ( reader.read(this.traceHeaderBytes) != 240 )
                {
                    if ( closeFile ) reader.close();
                     throw new Exception("reader.read(this.m_bytes_TraceHeader) != 240");
                }
                
                
                if ( this.applyHeaderToTrace  ) tr.setRawData(this.traceHeaderBytes);

                
                
                 if ( reader.read(this.traceDataBytes) != this.traceDataBytes.length )
                 {
                     if ( closeFile ) reader.close();
                     throw new Exception("reader.read(this.m_bytes_TraceData) != length");
                 }
                 
                // decode the samples
                if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats(this.traceDataBytes, traceData);
                else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats(this.header.byteOrder, this.traceDataBytes, traceData);
                else if (header.format == SampleFormat.Short ) FloatBytes.readShorts(this.header.byteOrder, this.traceDataBytes, traceData);
                
                float staticShift = 0;
                if ( shotTimeShiftIndex >= 0 ) staticShift+=tr.getHeader().getFloat(shotTimeShiftIndex);
                if ( receiverTimeShiftIndex >= 0 ) staticShift+=tr.getHeader().getFloat(receiverTimeShiftIndex);
               
                tr.getTraceData().setSamples( traceData, traceData.length);
                tr.getTraceData().setStartTime( staticShift);
                tr.getTraceData().setSampleInterval( header.sampleIntervalSeconds);
                    
               
            }
            
            if ( closeFile ) reader.close();
              
            
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
 
    
    public ArrayList<FileSettings> traceFilters = new ArrayList<FileSettings>();
    
    /**
     * Add a trace filter
     * @param offset - 1 based byte offset of the value in the trace header
     * @param dataType - type of data: 0 for int, 1 for short
     * @param startValue  - start value for use in range test
     * @param endValue - end value for use in range test
     */
    public void addTraceFilter(int offset, int dataType, int startValue, int endValue)
    {
        FileSettings tsf = new FileSettings();
        tsf.sourceIndex = offset;
        tsf.traceIndex = startValue;
        tsf.xIndex=endValue;
        tsf.yIndex=dataType;
        this.traceFilters.add(tsf);
    }
    
    @Override
    public void addSettings( FileSettings tsf)
    {
        FileSettings tsf_new = new FileSettings();
        tsf_new.sourceIndex = tsf.sourceIndex;
        tsf_new.traceIndex=tsf.traceIndex;
        tsf_new.xIndex = tsf.xIndex;
        tsf_new.yIndex = tsf.yIndex;
        tsf_new.headerKey=tsf.headerKey;
        tsf_new.sourceIndex=tsf.sourceIndex; 
        this.traceFilters.add(tsf_new);
    }
    
    /**
     * Remove all previously added trace filters
     */
    @Override
    public void clearSettings()
    {
        this.traceFilters.clear();
    }
    
    @Override
    public void readTraces( TraceEnsemble tse, long []  offsets, int length, boolean useEventListener, boolean loadTraceData) throws Exception
    {
        try 
        {
            if ( isFileOk() == false) throw new Exception("!this.isFileOK()");
        
            long startTime = System.nanoTime();
            // we use values from the event handler
            boolean useListener = useEventListener && listener != null;
        
            // make sure the listeners from this parameter file match the trace headers of the ensemble
            if ( useListener ) listener.bindHeaderIndices(tse.getHeaders());
         
            // we will read in all of the trace samples with headers?
            // if the size of a trace is less than 1 or there are no samples in the trace then no
            boolean loadTraceSamples = loadTraceData && this.header.samplesPerTrace > 0 && this.traceData != null;
            
            RandomAccessFile reader = new RandomAccessFile( fileName, "r" );
            
            int firstTraceIndex=-1;

            int loops = Math.min(length,offsets.length);
            
            // static shift given to each loaded trace
            float staticShift=0;
        
            
            for ( int a =0; a < loops;a++)
            {
                long offset_seek = offsets [ a ];
                
                if ( offset_seek < 0 || offset_seek >= this.traceCount ) continue;
                
                offset_seek  = (long)3600 + offset_seek * (long)this.header.traceByteCount;
                
                reader.seek(offset_seek);
                if ( reader.getFilePointer() != offset_seek)
                {
                    reader.close();
                    throw new Exception("Filed to seek to offset");
                }
                
                if ( reader.read(this.traceHeaderBytes) != 240 )
                {
                    reader.close();
                     throw new Exception("reader.read(this.m_bytes_TraceHeader) != 240");
                }
                
                this.traceHeaderBuffer.rewind();
                this.traceHeaderBuffer.put( this.traceHeaderBytes);
                this.traceHeaderBuffer.order(this.header.byteOrder);
                
                
                boolean addTrace=true;
                
                try
                {
                // don't extract a value if we don't have to
                if ( this.traceFilters.size() >=1 )
                {
                    for ( FileSettings tf:this.traceFilters)
                    {
                        if ( tf.yIndex == 0 )
                        {
                            int offsetMeters = this.traceHeaderBuffer.getInt(tf.sourceIndex-1);
                            if ( offsetMeters < tf.traceIndex || offsetMeters > tf.xIndex) addTrace=false;
                        }
                        if ( tf.yIndex == 1 )
                        {
                            short rcvr = this.traceHeaderBuffer.getShort(tf.sourceIndex-1);
                            if ( rcvr < tf.traceIndex || rcvr > tf.xIndex) addTrace=false;
                        }
                    }
                }
                }
                catch( Exception ex)
                {
                    
                }
                
                if ( addTrace == false) continue;
                
                
                 if ( loadTraceSamples )
                 {
                    if ( reader.read(this.traceDataBytes) != this.traceDataBytes.length )
                    {
                        reader.close();
                        throw new Exception("reader.read(this.m_bytes_TraceData) != length");
                    }

                    // decode the samples
                    if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats(this.traceDataBytes, traceData);
                    else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats(this.header.byteOrder, this.traceDataBytes, traceData);
                    else if (header.format == SampleFormat.Short ) FloatBytes.readShorts(this.header.byteOrder, this.traceDataBytes, traceData);
                    
                    boolean reject=false;
                    for ( int ix=0; ix < traceData.length; ix++)
                    {
                        float f = traceData[ix];
                        reject = reject || Float.isInfinite(f) || Float.isNaN(f);
                    }
                    
                    // kill the samples of a trace holding infinite or NaN values
                    if ( reject) 
                    {
                        for ( int ix=0; ix < traceData.length; ix++)
                        {
                            traceData[ix] = 0;
                        }
                    }
                        
                    if ( firstTraceIndex == -1) firstTraceIndex = a;
                       
                }
                
                EnsembleTrace tr = tse.acquireTrace();
                 
                if ( this.applyHeaderToTrace  ) tr.setRawData(this.traceHeaderBytes);

                
                
                
                if ( useListener ) listener.readValues( traceHeaderBuffer, tr.getHeader() );
                if ( loadTraceSamples )
                {
                    tr.getTraceData().setSamples( traceData, traceData.length);
                    tr.getTraceData().setStartTime( staticShift);
                    tr.getTraceData().setSampleInterval( header.sampleIntervalSeconds);
                }
                
               
            }
            
            reader.close();
            this.readTimeNanos = System.nanoTime() - startTime;
        }
        catch (Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
     
    protected ByteBuffer externalBuffer =null;
            
    public void setExternalBuffer( ByteBuffer externalBuffer)
    {
        this.externalBuffer = externalBuffer;
    }
    
    
    public ByteBuffer lastBuffer;
    public int lastBufferSize=0;
    public int lastTraceCount;

    /**
     * Load the traces starting at an exact file offset but don't get the
     * trace header bytes - use an external buffer to get them later
     * @param tse - the ensemble we are target for loading
     * @param startTraceIndex - the first trace index we want
     * @param traceCount - the # of traces we want
     * @param useEventListener - true if the trace headers should be filled
     * @param loadTraceData - true if trace samples should be loaded into memory from file
     * @throws Exception
     */
    public void loadTraceRange( TraceEnsemble tse, long startTraceIndex, int traceCount,
            boolean useEventListener, boolean loadTraceData) throws Exception
    {
        try 
        {
            if ( isFileOk() == false) throw new Exception("!this.isFileOK()");
        
            long startTime = System.nanoTime();
            // we use values from the event handler
            boolean useListener = useEventListener && listener != null;
            
            // make sure the listeners from this parameter file match the trace headers of the ensemble
            if ( useListener ) listener.bindHeaderIndices(tse.getHeaders());
         
            // we will read in all of the trace samples with headers?
            // if the size of a trace is less than 1 or there are no samples in the trace then no
            boolean loadTraceSamples = loadTraceData && this.header.samplesPerTrace > 0 && this.traceData != null;
            
            RandomAccessFile reader = new RandomAccessFile( fileName, "r" );
            
            startTraceIndex = Math.max( startTraceIndex, 0);
            traceCount = (int)(Math.min(startTraceIndex + traceCount-1,this.traceCount-1) - startTraceIndex +1);
            
            if ( traceCount  < 1 ) { reader.close(); return; }
            
            int bufferSize = traceCount * this.header.traceByteCount;
            
            byte [] smallByteBuffer = null;
            ByteBuffer wrapBuffer=null;
            
            if ( externalBuffer != null ) 
            {
                wrapBuffer =externalBuffer;
            }
            else
            {
                wrapBuffer=ByteBufferPool.getBuffer(2, bufferSize ); // slot 0 is FloatBytes' decode buffer
            }
            
            lastBuffer=wrapBuffer;
            lastBufferSize=bufferSize;
            lastTraceCount = traceCount;
            
            smallByteBuffer = wrapBuffer.array();
            wrapBuffer.order( this.header.byteOrder );

            long seek = (long)3600 + (long)this.header.traceByteCount * startTraceIndex;
           
            
            reader.seek( seek );
            int bytesRead = reader.read(smallByteBuffer, 0, bufferSize);
            reader.close();
            if ( bytesRead != bufferSize) return; 
            
            int traceESP=0;
            float staticShift = 0;
            for ( int a=0; a < traceCount;a++)
            {
                
                traceESP = a* (int)this.header.traceByteCount;
               
                int traceESP_data = traceESP + 240;
                
                if ( loadTraceSamples  )
                {
                    if ( header.format == SampleFormat.IBM ) FloatBytes.decodeMbfFloats( smallByteBuffer, traceESP_data, this.traceData);
                    else if ( header.format == SampleFormat.IEEE ) FloatBytes.readFloats( this.header.byteOrder,  smallByteBuffer, traceESP_data, this.traceData );
                    else if ( header.format == SampleFormat.Short ) FloatBytes.readShorts( this.header.byteOrder,  smallByteBuffer, traceESP_data, this.traceData);
                    
                    boolean reject=false;
                    for ( int ix=0; ix < traceData.length; ix++)
                    {
                        float f = traceData[ix];
                        reject = reject || Float.isInfinite(f) || Float.isNaN(f);
                    }
                    
                    // kill the samples of a trace holding infinite or NaN values
                    if ( reject) 
                    {
                        for ( int ix=0; ix < traceData.length; ix++)
                        {
                            traceData[ix] = 0;
                        }
                    }
                }
                
                EnsembleTrace tr = tse.acquireTrace();
               
                
                 // read the trace header values from the buffer
                if ( useListener ) listener.readValues( wrapBuffer, traceESP, tr.getHeader() );
                
                if ( loadTraceSamples )
                {
                    tr.getTraceData().setSamples( traceData, traceData.length);
                    tr.getTraceData().setStartTime( staticShift);
                    tr.getTraceData().setSampleInterval( header.sampleIntervalSeconds);
                }
                
           
            }
            
            this.readTimeNanos = System.nanoTime() - startTime;
        }
        catch (Exception ex)
        {
           ExceptionLog.report(ex);
            throw ex;
        }
    }
    
   
    
    
    /**
     * Create and return a TraceEnsemble holding traces that were retrieved by look-up
     * of the trace index in the actual file. This method may only be 
     * called after file has been opened an the header bytes returned.
     * @param offsets - trace indices of the traces to load
     * @return a trace ensemble holding the traces found at offset values and  a set of trace headers
     */
    public TraceEnsemble readTracesAt( long [] offsets, int len, boolean updateTraceHeaders, boolean updateTraceData) throws Exception
    {
        try 
        {
            TraceEnsemble tse = new TraceEnsemble();
            this.readTraces(tse, offsets, len, updateTraceHeaders, updateTraceData);
            return tse;
        }
        catch ( Exception ex)
        {
            ExceptionLog.report(ex);
            throw ex;
        }
    }
    

    @Override
    public FileFormat getFormat()
    {
        return FileFormat.Segy;
    }

}
