/*
 * Defines a stored project: its name, directory, shot and receiver tables, and Refraction or
 * Residual process mode. Other methods process, flag or write a trace ensemble, selected by an id,
 * setting, index range or index array, with flags controlling in-memory use. openTable returns a
 * named table.
 */
package com.SoldeBex.project;

import com.SoldeBex.Data.DataTable;
import com.SoldeBex.ensemble.TraceEnsemble;

public interface ProjectStore
{
  public String getName();
  public String getDirectory();
  public DataTable getShotTable();
  public DataTable getReceiverTable();


  public enum ProcessMode
  {
  Refraction,
  Residual;

  }

  public ProcessMode getMode();

  public void processTraces( TraceEnsemble ens, int setting, int xmlIndex, boolean setInMemory ) throws Exception;
  public void processTraceRange( TraceEnsemble ens, int id, int start, int bandwidth, boolean setInMemory );
  public void processTraceIndices( TraceEnsemble ens, long[] source, int id, boolean setInMemory );

  public void applyTraceFlag( TraceEnsemble ens, int id, boolean setInMemory );
  public void clearTraceFlag( TraceEnsemble ens, int id, boolean setInMemory );
  public void applyTraceFlagValue( TraceEnsemble ens, int id, boolean setInMemory, int value );
  public void clearTraceFlagValue( TraceEnsemble ens, int id, boolean setInMemory, int amount );
  public void writeTraceRange( TraceEnsemble ens, long index, int id, boolean inMemory, boolean setInMemory );

  public DataTable openTable( String name );

}
