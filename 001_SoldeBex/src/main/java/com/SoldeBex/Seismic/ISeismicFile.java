package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

public interface ISeismicFile {

  /**
   * Populate the content of the passed Ensemble object.
   * 
   * Passes in a timeout amount... using the calling thread's isInterrupted()
   * 
   * If populating takes longer than the timeout amount, it will throw an
   * Exception.
   * 
   * If the thread is interrupted, it will throw an Exception
   * 
   * @param ens
   *          Ensemble to be populated
   * @throws Exception
   */
  public void populateEnsembleWithData(Ensemble ens, int timeout)
      throws Exception;

  /**
   * Populate the specified data for the content of the passed Ensemble object.
   * 
   * Passes in a timeout amount... using the calling thread's isInterrupted()
   * 
   * If populating takes longer than the timeout amount, it will throw an
   * Exception.
   * 
   * If the thread is interrupted, it will throw an Exception
   * 
   * @param ens
   *          Ensemble to be populated
   * @param loadHeaderData
   *          if Yes, then headers are populated on request.
   * @param loadTraceData
   *          if Yes, then trace data are populated on request.
   *          
   * @throws Exception
   */
  public void populateEnsembleWithData(Ensemble ens, int timeout,
      boolean loadHeaderData, boolean loadTraceData) throws Exception;

  /**
   * Populate the specified data for the content of the passed Ensemble object.
   * 
   * Passes in a timeout amount... using the calling thread's isInterrupted()
   * 
   * If populating takes longer than the timeout amount, it will throw an
   * Exception.
   * 
   * If the thread is interrupted, it will throw an Exception
   * 
   * @param ens
   *          Ensemble to be populated
   * @param loadHeaderData
   *          if Yes, then headers are populated on request.
   * @param loadTraceData
   *          if Yes, then trace data are populated on request.
   *          
   * @throws Exception
   */
  public void populateEnsemble(Ensemble ens, long[] rows, int dummyEnd,
      boolean loadHeaderData, boolean loadTraceData) throws Exception;

  public int samplesPerTrace();

  public float sampleInterval();

  public long traceCount();

  public boolean isFileOK();

  public void openPecosRAF();

  public void closePecosRAF();

  public String getName();

  public String getDirectory();

  public void setDictionary(Object d);

  public SeismicFileType getFileType();
  
  /**
   * Call this in the initialization of the file to tell it what volumes are read.
   * 
   * @param limit
   */
  public void addImportLimit(ImportLimit limit);

  /**
   * Called initially, just before importing the limits.
   */
  public void clearImportLimitList();
  
  public GenericObjectListener getListenerController();
}
