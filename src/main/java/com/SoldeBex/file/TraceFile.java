/*
 * Describes a trace file: its format, its open and closed state, its trace count and samples, and
 * loading traces into an ensemble by file ID, with options to fill headers and data, plus extra
 * settings.
 */
package com.SoldeBex.file;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ListenerList;

public interface TraceFile
{
	FileFormat getFormat();
	void  close();
	void reopen();
	ListenerList  getMetadata();
	void onUpdate(Object fileUpdating);
	void    loadTrace(TraceEnsemble traceEnsemble, int fileId) throws Exception;

	void    loadTrace(TraceEnsemble traceEnsemble, int fileId, boolean fillHeaders, boolean loadData) throws Exception;

	void    readTraces(TraceEnsemble traceEnsemble, long[] positions, int length, boolean fillHeaders, boolean loadData) throws Exception;

	int     getValueCount();
	float     getSampleInterval();

	long    getTraceCount();
	boolean isFileOk();
	String  getFileName();
	String  getDirectory();
	public void addSettings(FileSettings s);
	public void clearSettings();
}
