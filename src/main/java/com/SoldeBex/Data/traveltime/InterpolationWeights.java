/*
 * Splits a position along one axis into two neighbouring sample indices with linear weights,
 * clamped to the first and last sample.
 */
package com.SoldeBex.Data.traveltime;

public class InterpolationWeights {
    public int index0 = 0;
    public float weight0 = 0.0f;

    public int index1 = 0;
    public float weight1 = 0.0f;

    /**
     * With inverse_step 0.1 and count 5, position 23 gives indices 2 and 3 with weights 0.7 and
     * 0.3; position 45 or more puts all weight on index 4, and a negative one puts all weight on
     * index 0.
     */
    public void computeWeights(double position, double origin, double inverse_step, int count) {
        if (position < 0) {
            index0 = 0;
            index1 = 0;

            weight1 = 1.0f;
            weight0 = 0.0f;
        } else {
            double scaled = position * inverse_step;

            index0 = (int) (scaled);
            index1 = index0 + 1;

            weight1 = (float) (scaled - index0);
            weight0 = 1.0f - weight1;

            if (index0 >= count - 1) {
                index0 = count - 1;
                index1 = count - 1;

                weight1 = 0.0f;
                weight0 = 1.0f;
            }
        }
    }
}
