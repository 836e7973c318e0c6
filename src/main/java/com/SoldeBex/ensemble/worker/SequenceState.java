package com.SoldeBex.ensemble.worker;

import java.io.Serializable;
import java.util.HashMap;

import com.SoldeBex.ensemble.TraceEnsemble;

/** Class that keeps track of shared state variables of all EnsembleWorkers 
 * in a WorkerSequence.
 */
public class SequenceState implements Serializable {
    /** Sequence type is either Interactive or Processing. */
    public WorkerSequence.SequenceType type = WorkerSequence.SequenceType.Interactive;

    /** The input sequence being processed. */
    public TraceEnsemble inputData = null;

    /** The result of a process execution. */
    public TraceEnsemble outputData = null;

    /** General-purpose flag. */
    public boolean flagged = false;

    /** Extra info. */
    public transient HashMap<String,Object> extras = new HashMap<String,Object>();
}
