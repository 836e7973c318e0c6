/*
 * Holds display names for workers as public string constants. The class has no state or methods,
 * so callers read each constant directly by name.
 */
package com.SoldeBex.ensemble.worker;

/** Common worker names. */
public class WorkerNames2 {
    public static final String decon = "Decon";

    public static final String avo = "AVO";

    public static final String traceNoise = "Trace noise measurement";

    public static final String timeShiftModel = "Model/analysis time shifts";

    public static final String input = "Input";

    public static final String output = "Output";

    public static final String moveout = "Moveout";

    public static final String amplitude = "Amplitude";

    /**
     * Holds the same text as amplitude, so any lookup or equality check on the string value
     * matches both constants alike.
     */
    public static final String amplitudeAlt = "Amplitude";

    public static final String filter = "Filter";

    public static final String shiftT0 = "Shift T0";

    public static final String firstBreakPicking = "First break picking";

    public static final String geometry = "Geometry";

    public static final String gravity = "Gravity";

    public static final String attributes = "Attributes";

    public static final String traceSelection = "Trace selection";

    public static final String synthetic = "Synthetic";

    public static final String omega = "Omega";
}
