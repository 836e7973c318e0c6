/*
 * Samples a straight 2D segment at a fixed step into point arrays, with parallel per-point index
 * and weight arrays, and keeps named float buffers of shape [capacity][count], one row per point
 * and one column per z sample. The same step sets both the spacing along the ray and the z sample
 * spacing used by computeIndexWeights together with offset and count. setSegment grows all arrays
 * when the point count reaches capacity and clears the buffer cache then, as setCount does when
 * count changes, so callers must fetch a buffer again with getBuffer after either call.
 */
package com.SoldeBex.Data.traveltime;

import java.util.HashMap;
import java.util.Set;

public class RayPath2D {
    protected double offset = 0;
    

    public double getOffset() {
        return offset;
    }

    protected double step = 25;

    public double getStep() {
        return step;
    }

    /**
     * Starts at 1 so the first setSegment, which always needs at least two points, allocates the
     * arrays.
     */
    protected int capacity = 1;

    protected int count = 1;
    

    public void setStep(double d) {
        // Clamped to at least 1; changing the step neither resamples the segment nor clears the
        // buffers.
        step = Math.max(d, 1);
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores at least 2, e.g. setCount(0) stores 2; the cache is cleared only when the stored
     * value changes.
     */
    public void setCount(int i) {
        int new_capacity = Math.max(i, 2);
        if (count != new_capacity) {
            clearCache();
        }

        count = new_capacity;
    }


    public void setOffset(double offset) {
        this.offset = offset;
    }



    /**
     * Placeholders replaced on the first allocation in setSegment; pointsX and pointsY stay null
     * until then.
     */
    public int[] indexes0 = new int[3];
    public int[] indexes1 = new int[3];

    public float[] weights0 = new float[3];
    public float[] weights1 = new float[3];

    public int[] indexes2 = new int[3];
    public int[] indexes3 = new int[3];

    public float[] weights2 = new float[3];
    public float[] weights3 = new float[3];

    public double[] pointsX;
    public double[] pointsY;

    public int pointCount;

    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;

    protected double angle;
    protected double length;

    protected int lastValidIndex;

    
    public int getLastValidIndex() {
        return lastValidIndex;
    }
    
    
    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    public double getEndX() {
        return endX;
    }

    public double getEndY() {
        return endY;
    }

    public double getLength() {
        return length;
    }

    public double getAngle() {
        return angle;
    }
    

    public void setSegment(double originX, double originY, double endX, double endY) {
        try {
            // Build the path of points along the ray.

            this.startX = originX;
            this.startY = originY;

            this.endX = endX;
            this.endY = endY;

            double dx = endX - originX;
            double dy = endY - originY;

            // The 1.0e-20 keeps the length positive for a zero-length segment; a length of 100
            // with step 25 gives 6 points, at distances 0 to 125, past the end.
            this.length = Math.sqrt(1.0e-20 + dx * dx + dy * dy);
            this.angle = Math.atan2(dy, dx);
            this.pointCount = 2 + (int) (this.length / this.step);

            // Arrays only grow, with 20 spare slots, and the cache is cleared because its buffers
            // were sized by the old capacity.
            if (pointCount >= capacity) {
            	clearCache();

                capacity = pointCount + 20;

                pointsX = new double[capacity];
                pointsY = new double[capacity];

                indexes0 = new int[capacity];
                indexes1 = new int[capacity];
                indexes2 = new int[capacity];
                indexes3 = new int[capacity];

                weights0 = new float[capacity];
                weights1 = new float[capacity];
                weights2 = new float[capacity];
                weights3 = new float[capacity];
            }

            for (int i = 0; i < pointCount; i++) {
                pointsX[i] = originX + i * step * Math.cos(this.angle);
                pointsY[i] = originY + i * step * Math.sin(this.angle);
            }

            // Keeps the last index whose distance is at most length minus a tenth of a step;
            // length 100 with step 25 gives 3, and a zero-length segment gives -1.
            lastValidIndex = pointCount - 1;
            while (this.lastValidIndex * this.step > this.length - this.step * 0.1) {
            	this.lastValidIndex--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    


    protected void clearCache() {
        try {
            bufferCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected HashMap<String, float[][]> bufferCache = new HashMap<>();

    /**
     * Creates a zero-filled buffer with the current capacity and count on first request and
     * returns that same array until the cache is cleared.
     */
    public float[][] getBuffer(String name) throws Exception {
        // Gets a named buffer from the cache, if its not present it
        // is created.
        try {
            if (bufferCache.containsKey(name) == false) {
                bufferCache.put(name, new float[capacity][count]);
            }
            return bufferCache.get(name);
        } catch (Exception e) {
            e.printStackTrace();
            throw (e);
        }
    }

    public void removeBuffer(String name) {
        try {
            if (bufferCache.containsKey(name)) {
                bufferCache.remove(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map's live key view, so removing a name through it also removes the buffer.
     */
    public Set<String> getBufferNames() {
        return bufferCache.keySet();
    }

    protected int index0;
    protected int index1;

    protected float weight0;
    protected float weight1;

    /**
     * With offset 0, step 25 and count 10, z 60 gives indices 2 and 3 with weights 0.6 and 0.4; z
     * 300 clamps both to 9, and z at or below offset uses index 0.
     */
    protected void computeIndexWeights(double z) {
        // Computes the index and interpolation weights for the min and max
        // indexes in the z axis.
        try {
            if (z <= offset) {
                index0 = 0;
                index1 = 0;

                weight0 = 1.0f;
                weight1 = 0.0f;

                return;
            }

            double weight = (z - offset) / step;

            index0 = (int) (weight);
            if (index0 >= count - 1) {
                index0 = count - 1;
                index1 = count - 1;

                weight0 = 1.0f;
                weight1 = 0.0f;
            } else {
                index1 = index0 + 1;

                weight1 = (float) ((z - (offset + index0 * step)) / step);
                weight0 = 1.0f - weight1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results are left in the protected index and weight fields for subclasses to read.
     */
    public void locate(double z, double offset) throws Exception {
        try {
            this.computeIndexWeights(z);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
