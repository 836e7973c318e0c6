/*
 * Contract for resampling a trace: load or set samples with a start and step, then evaluate single
 * positions or whole ranges.
 */
package com.SoldeBex.Data.trace;

import com.SoldeBex.ensemble.EnsembleTrace;

public interface Interpolator
{
    void load(EnsembleTrace et);
    void setData(float[] samples, float first, float step);
    float evaluate(float position) throws Exception;
    void evaluateRange(float[] samples, float first, float step);
    float getStart();
    float getStep();

    void copyTo(Interpolator newCopy) throws Exception;
}
