/*
 * String constants giving the names of several ensemble worker types, each formed as the
 * EnsembleWorker_ prefix followed by the step's name, used wherever one of these workers is
 * referred to by name.
 */
package com.SoldeBex.ensemble.worker;

public class WorkerNames {
    public static final String INTERACTIVE_TREND = "EnsembleWorker_ApplyInteractiveTrend";
    public static final String DELAY_TIME_SHIFTS = "EnsembleWorker_DelayTimeShifts";
    public static final String BUTTERWORTH_LOW_PASS = "EnsembleWorker_ButterworthLowPass";
    public static final String LINEAR_MOVEOUT = "EnsembleWorker_ApplyLinearMoveout";
    public static final String MOVEOUT_TREND = "EnsembleWorker_ApplyMoveoutTrend";
    public static final String NEAREST_TIME_PICKER = "EnsembleWorker_NearestTimePicker";
    public static final String THRESHOLD_PICKER = "EnsembleWorker_ThresholdPicker";
}
