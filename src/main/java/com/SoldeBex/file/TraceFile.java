package com.SoldeBex.file;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ListenerList;

/**
 * Load and read methods throw on failure. isFileOk reports whether the file opened, so callers can
 * check it before loading.
 */
public interface TraceFile
{
	FileFormat getFormat();
	void  close();
	void reopen();
	ListenerList  getMetadata();
	void onUpdate(Object fileUpdating);
	void    loadTrace(TraceEnsemble traceEnsemble, int pathIndex) throws Exception;

	void    loadTrace(TraceEnsemble traceEnsemble, int pathIndex, boolean loadData, boolean fillHeaders) throws Exception;

	void    readTraces(TraceEnsemble traceEnsemble, long[] path, int indexInPathLength, boolean loadData, boolean fillHeaders) throws Exception;

	int     getValueCount();
	float     getSampleInterval();

	long    getTraceCount();
	boolean isFileOk();
	String  getFileName();
	String  getDirectory();
	public void addSettings(FileSettings s);
	public void clearSettings();
}
