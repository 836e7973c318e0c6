package com.SoldeBex.segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

public class EnsembleCursor {
  
  protected boolean atStart = true;
  protected SegyFile source = null;
  protected int ensemblePosition = -9999;
  protected int tracePosition = -9999;
  protected int ensembleNumber = -9999;
  protected int traceIndex = -9999;
  protected DataType format = DataType.Int;
  protected DataType fallbackFormat = DataType.Int;
  
  public TraceEnsemble nextEnsemble() throws Exception {

    try {
      if(!hasMoreEnsembles()) {
        throw new Exception("hasMoreEnsembles() == false");
      }
      return null;
    } catch (Exception e) {
      ExceptionLog.report(e);
      throw e;
    }
  }
  
  /**
   * False for a missing or unreadable source, a file with no traces, or a negative ensemble
   * number, which includes the unset -9999. Any exception also gives false.
   */
  public boolean hasMoreEnsembles() {
    try {
      if(source == null) return false;
      if(!source.isFileOk()) return false;
      if(source.getTraceCount() < 1) return false;
      if(ensembleNumber < 0) return false;
      if(atStart) return true;

      // After the first read, ensembles remain only while the trace position is before the last
      // trace index.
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
      // A new ensemble clears the trace index and rewinds, so the next read starts from the
      // beginning.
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
