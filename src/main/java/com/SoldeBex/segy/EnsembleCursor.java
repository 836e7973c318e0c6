/*
 * Steps through a SegyFile's traces in runs of consecutive traces that share one trace-header
 * value, returning each run as a TraceEnsemble. Callers first set the file with setSource and the
 * header offset and type with setEnsemble, then alternate hasMoreEnsembles and nextEnsemble.
 * tracePosition carries the last trace consumed from one call to the next, and both setters rewind
 * to trace 0.
 */
package com.SoldeBex.segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class EnsembleCursor {
  
  protected boolean atStart = true;
  protected SegyFile source = null;
  protected int ensemblePosition = -9999;
  protected int tracePosition = -9999;
  protected int ensembleNumber = -9999;
  protected int traceIndex = -9999;
  protected DataType format = DataType.Int;
  protected DataType fallbackFormat = DataType.Int;
  
  /**
   * Returns the next run of consecutive traces that share the trace-header value at byte offset
   * ensembleNumber (0-based, read as format), and moves past its last trace.
   */
  public TraceEnsemble nextEnsemble() throws Exception {

    try {
      if(!hasMoreEnsembles()) {
        throw new Exception("hasMoreEnsembles() == false");
      }
      // Resumes just after the previous run's last trace, or at trace 0 after a reset.
      int first = atStart ? 0 : tracePosition + 1;
      int last = first;
      double key = 0;
      // Trace headers follow 3600 bytes of file headers, with getBytesPerTrace bytes per trace.
      // The buffer takes the file header's byte order, so readValue decodes in it.
      ByteBuffer header = ByteBuffer.allocate(240).order(source.getHeader().byteOrder);
      RandomAccessFile reader = new RandomAccessFile(source.getFilePath(), "r");
      try {
      for(int t = first; t < source.getTraceCount(); t++) {
        reader.seek(3600L + (long) t * source.getBytesPerTrace());
        reader.readFully(header.array());
        double value = readValue(header);
        // Stops at the first key change. With keys 5, 5, 7 from trace 0, the run is traces 0–1 and
        // the next call starts at trace 2.
        if(t > first && value != key) break;
        key = value;
        last = t;
      }
      } finally {
        reader.close();
      }

      long[] traces = new long[last - first + 1];
      for(int i = 0; i < traces.length; i++) traces[i] = first + i;
      atStart = false;
      ensemblePosition = first;
      tracePosition = last;
      // The key is cast to int, dropping any fraction.
      traceIndex = (int) key;
      return source.readTracesAt(traces, traces.length, true, true);
    } catch (Exception e) {
      ExceptionLog.report(e);
      // Reported, then rethrown to the caller.
      throw e;
    }
  }
  
  protected double readValue(ByteBuffer header) {
    // Any type other than the four listed, Int included, reads 4 bytes as an int.
    if(format == DataType.Short) return header.getShort(ensembleNumber);
    if(format == DataType.Float) return header.getFloat(ensembleNumber);
    if(format == DataType.Double) return header.getDouble(ensembleNumber);
    if(format == DataType.Long) return header.getLong(ensembleNumber);
    return header.getInt(ensembleNumber);
  }

  public boolean hasMoreEnsembles() {
    try {
      if(source == null) return false;
      if(!source.isFileOk()) return false;
      if(source.getTraceCount() < 1) return false;
      // A negative offset, such as the -9999 default left before setEnsemble, means no grouping
      // field is set.
      if(ensembleNumber < 0) return false;
      if(atStart) return true;

      // With 10 traces, a tracePosition of 9 ends the walk.
      if(tracePosition < source.getTraceCount()-1) return true;
      
      return false;
    } catch (Exception e) {
      ExceptionLog.report(e);
      return false;
    }
  }

  public void reset() {
    atStart = true;
    ensemblePosition = -9999;
    tracePosition = -9999;
  }

  public void setEnsemble(int ensemble, DataType fmt) {
    try {
      ensembleNumber = ensemble;
      format = fmt;
      traceIndex = -9999;
      reset();
    } catch (Exception e) {
      ExceptionLog.report(e);
    }
  }
  
  public void setSource(SegyFile sourceFile) {
    try {
      source = sourceFile;
      reset();
    } catch (Exception e) {
      ExceptionLog.report(e);
    }
  }
  
  public SegyFile getSource() {
    return source;
  }

}
