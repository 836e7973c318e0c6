/*
 * Describes a named survey: its estimator, primary and secondary data tables, geometry store,
 * sections and validity. It can read traces by ID into an ensemble, run a query that yields
 * ensembles through a cursor, resolve source names to paths, and list names by type.
 */
package com.SoldeBex.survey;

import com.SoldeBex.Data.Cursor2;
import com.SoldeBex.Data.DataTable;
import com.SoldeBex.Data.file.api.TraceStore;
import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.ensemble.worker.WorkerSequence;

import java.util.ArrayList;

public interface Survey 
{
	Estimator getEstimator();
	String getName();
	DataTable getPrimaryData();
	DataTable getSecondaryData();
	TraceStore getGeometry();
	boolean isValid();
	ArrayList<Section> getSections();

	void readTraces(TraceEnsemble traceEnsemble, long[] ids, int startValueIndex, boolean createGeometry);
	Cursor2<TraceEnsemble> query(boolean byTrace, WorkerSequence sigmentProvider, String errorMessage); 
	String resolvePath(String sourceName);

	ArrayList<String> listNames(String type);
}
