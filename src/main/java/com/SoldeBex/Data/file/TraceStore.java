/*
 * Declares a trace store's operations: writing traces chosen by key ranges into an ensemble,
 * selecting rows by a key range and overwriting a key in that selection, rebuilding indexes,
 * exporting a column, and reaching the underlying table.
 */
package com.SoldeBex.Data.file;

import com.SoldeBex.ensemble.TraceEnsemble;

public interface TraceStore {
    public String getDirectory();
    public void addTraceRange(TraceEnsemble ensemble, String keyName_A, int min_A, int max_A, String keyName_B, int min_B, int max_B) throws Exception;
    public void writeTraceRange(TraceEnsemble ensemble, String keyName_A, int min_A, int max_A) throws Exception ;
    public void selectRange(String keyName, int min, int max) throws Exception ;
    public void setSelectedValue(String keyName, int value) throws Exception ;
    public void rebuildReceiverIndex();
    public void rebuildIndexes();
    public void exportColumn(String channelName, boolean rounded);
    public com.SoldeBex.Data.file.api.TraceStore getTraceFile();
}
