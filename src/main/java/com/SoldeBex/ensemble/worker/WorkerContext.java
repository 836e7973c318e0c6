package com.SoldeBex.ensemble.worker;

/**
 * Per-run holder of an EnsembleWorker, kept beside its transient owner.
 */
public class WorkerContext {
}
