/*
 * Models a 2D profile grid: a line of horizontal nodes between two map points, each with a column
 * of Z nodes starting at originZ, plus named float grids that hold one value per node.
 * setEndPointCoords places the nodes along the line and sizes the shared coordinate, path and ray
 * buffers. setNodeSpacing and setNodeCountZ change the grid geometry and clear the named grids
 * when it changes, so getDataArray rebuilds them at the new size on the next request. prepZ turns
 * a Z value into two neighbouring node indices and linear weights, kept in fields that
 * propagate_RayTracing fills.
 */
package com.SoldeBex.Data.Model;

import java.util.HashMap;
import java.util.Set;

public class Model3D_Profile_VariableZ {

    protected double prefSpacingZ = 10.0;
    protected double prefSpacingH = 10.0;
    protected boolean forceSameSpacing = false;
    protected double originZValue = 0.0;
    protected double nodeSpacingHValue = 25.0;
    protected double nodeSpacingZValue = 25.0;
    /**
     * Capacity of the horizontal buffers and the row count of new data grids; starting at 1 forces
     * the first setEndPointCoords call to allocate.
     */
    protected int allocatedNodeCountZ = 1;
    /**
     * Starts at 1, although setNodeCountZ never stores less than 2.
     */
    protected int nodeCountZValue = 1;
    /**
     * Length 3 until setNodeCountZ resizes these four to the Z node count.
     */
    public int[] nodeIndexA = new int[3];
    public int[] nodeIndexB = new int[3];
    public float[] nodeWeightA = new float[3];
    public float[] nodeWeightB = new float[3];
    /**
     * Path and ray buffers are resized together with xCoords and yCoords by setEndPointCoords.
     */
    public int[] pathIndexA = new int[3];
    public int[] pathIndexB = new int[3];
    public float[] pathWeightA = new float[3];
    public float[] pathWeightB = new float[3];
    public int[] rayIndexA = new int[3];
    public int[] rayIndexB = new int[3];
    public float[] rayWeightA = new float[3];
    public float[] rayWeightB = new float[3];
    public double[] xCoords;
    public double[] yCoords;
    public int segmentCount;
    protected double startPointX;
    protected double startPointY;
    protected double endPointX;
    protected double endPointY;
    protected double azimuthValue;
    protected double offsetValue;
    protected int maxIndexH;
    /**
     * Named per-node grids, all discarded by freeMemory whenever the grid geometry changes.
     */
    protected HashMap<String, float[][]> dataArrays;
    /**
     * Interpolation result of the latest prepZ call.
     */
    protected int indexLowZ;
    protected int indexHighZ;
    protected float weightLowZ;
    protected float weightHighZ;

    public Model3D_Profile_VariableZ(){

        this.dataArrays = new HashMap<String, float[][]>();

    }

    public double preferredNodeSpacingZ(){

        return prefSpacingZ;

    }

    public double preferredNodeSpacingH(){

        return prefSpacingH;

    }

    public void setPreferredNodeSpacingZ(double newZ){

        prefSpacingZ = newZ;

    }

    public void setPreferredNodeSpacingH(double newH){

        prefSpacingH = newH;

    }

    public void setForceSameNodeSpacing(boolean newVal){

        forceSameSpacing = newVal;

    }

    public boolean forceSameNodeSpacing(){

        return forceSameSpacing;

    }

    public double originZ(){

        return originZValue;

    }

    public double nodeSpacingH(){

        return nodeSpacingHValue;

    }

    public double nodeSpacingZ(){

        return nodeSpacingZValue;

    }

    public void setNodeSpacing(double newNodeSpacingH, double newNodeSpacingZ){

        // Clamping to at least 1.0 keeps the divisions in setEndPointCoords and prepZ away from
        // zero and tiny spacings.
        newNodeSpacingH = Math.max(newNodeSpacingH, 1.000);
        newNodeSpacingZ = Math.max(newNodeSpacingZ, 1.000);
        // A change larger than 0.01 in either spacing discards the named grids because their cells
        // no longer line up; smaller changes keep the grids but still store the new value.
        if(Math.abs(newNodeSpacingH - nodeSpacingHValue) > 0.010 || Math.abs(newNodeSpacingZ - nodeSpacingZValue) > 0.010){
            freeMemory();
        }
        nodeSpacingHValue = newNodeSpacingH;
        nodeSpacingZValue = newNodeSpacingZ;

    }

    public int nodeCountZ(){

        return nodeCountZValue;

    }

    public void setNodeCountZ(int newCountZ){

        // The clamp guarantees at least one Z interval. A new count clears the named grids, and
        // these buffers are reallocated at exactly that length, which loses their contents.
        newCountZ = Math.max(newCountZ, 2);
        if(nodeCountZValue != newCountZ){
            freeMemory();
        }
        nodeCountZValue = newCountZ;
        if(nodeIndexA.length != nodeCountZValue){
            nodeIndexA = new int[nodeCountZValue];
            nodeIndexB = new int[nodeCountZValue];
            nodeWeightA = new float[nodeCountZValue];
            nodeWeightB = new float[nodeCountZValue];
        }

    }

    public void setOriginZ(double newOriginZ){

        originZValue = newOriginZ;

    }

    public int maximumIndexH(){

        return maxIndexH;

    }

    public double x1(){

        return startPointX;

    }

    public double y1(){

        return startPointY;

    }

    public double x2(){

        return endPointX;

    }

    public double y2(){

        return endPointY;

    }

    public double offset(){

        return offsetValue;

    }

    public double azimuth(){

        return azimuthValue;

    }

    /**
     * Sets the profile end points and lays out the horizontal nodes from the start point
     * toward the end point at nodeSpacingH() intervals.
     * The coordinate arrays are over-allocated, so maximumIndexH() can be much lower
     * than xCoords.length.
     */
    public void setEndPointCoords(double newStartX, double newStartY, double newEndX, double newEndY){

        String checkToken = Model3D_CoordinateConversion.checkToken();
        try{
            startPointX = newStartX;
            startPointY = newStartY;
            endPointX = newEndX;
            endPointY = newEndY;

            // The 1E-20 term keeps the offset strictly positive when both points coincide.
            offsetValue = Math.sqrt(1E-20 + (endPointX - startPointX) * (endPointX - startPointX) + (endPointY - startPointY) * (endPointY - startPointY));
            azimuthValue = Math.atan2(endPointY - startPointY, endPointX - startPointX);

            // Example: an offset of 100 with spacing 25 gives 2 + 4 = 6 nodes.
            segmentCount = 2 + (int)((double)(offsetValue / nodeSpacingHValue));
            // Growth discards the named grids and adds 20 slots of headroom. A smaller layout
            // keeps the larger arrays.
            if(segmentCount >= allocatedNodeCountZ){
                freeMemory();
                allocatedNodeCountZ = segmentCount + 20;
                xCoords = new double[allocatedNodeCountZ];
                yCoords = new double[allocatedNodeCountZ];
                pathIndexA = new int[allocatedNodeCountZ];
                pathIndexB = new int[allocatedNodeCountZ];
                rayIndexA = new int[allocatedNodeCountZ];
                rayIndexB = new int[allocatedNodeCountZ];
                pathWeightA = new float[allocatedNodeCountZ];
                pathWeightB = new float[allocatedNodeCountZ];
                rayWeightA = new float[allocatedNodeCountZ];
                rayWeightB = new float[allocatedNodeCountZ];
            }

            for(int indexH = 0; indexH < segmentCount; indexH += 1){
                xCoords[indexH] = newStartX + (double)indexH * nodeSpacingHValue * Math.cos(azimuthValue);
                yCoords[indexH] = newStartY + (double)indexH * nodeSpacingHValue * Math.sin(azimuthValue);
                if(checkToken == null){
                    break;
                }
            }
            if(checkToken != null){
                maxIndexH = segmentCount - 1;
            }

            // Trailing nodes beyond the offset minus a tenth of a spacing are dropped. Continuing
            // the example, maxIndexH starts at 5; both 125 and 100 exceed 97.5, so it settles at
            // 3, which is 75 along the line.
            for(double horizontalDist = (double)maxIndexH * nodeSpacingHValue; horizontalDist > offsetValue - nodeSpacingHValue * 0.100; ){
                maxIndexH = maxIndexH - 1;
                horizontalDist = (double)maxIndexH * nodeSpacingHValue;
                if(checkToken == null){
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Arrays that getDataArray handed out earlier are no longer held here. The next request for
     * the same name returns a new zero-filled array.
     */
    protected void freeMemory(){

        try{
            dataArrays.clear();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Not threadsafe
     */
    public float[][] getDataArray(String dataName)
        throws Exception {

        try{
            if(!dataArrays.containsKey(dataName)){
                // Rows follow the current horizontal capacity and columns follow the Z node count.
                // Before any setEndPointCoords call, the grid has only one row.
                dataArrays.put(dataName, new float[allocatedNodeCountZ][nodeCountZValue]);
            }
            return dataArrays.get(dataName);
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }

    }

    public void removeDataArray(String dataName){

        try{
            if(dataArrays.containsKey(dataName)){
                dataArrays.remove(dataName);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public Set<String> getDataNames(){

        // This is the map's live key view, so it reflects later adds, removes and clears.
        return dataArrays.keySet();

    }

    /**
     * Example with origin 0, spacing 25 and five nodes: tZ 60 gives indices 2 and 3 with weights
     * 0.6 and 0.4. tZ at or below the origin pins to node 0, and tZ of 100 or more pins to node 4
     * with full weight.
     */
    protected void prepZ(double tZ){

        try{
            if(tZ <= originZValue){
                indexLowZ = 0;
                indexHighZ = 0;
                weightLowZ = 1.0F;
                weightHighZ = 0.0F;
            }else{
                indexLowZ = (int)((double)((tZ - originZValue) / nodeSpacingZValue));
                if(indexLowZ >= nodeCountZValue - 1){
                    indexLowZ = nodeCountZValue - 1;
                    indexHighZ = nodeCountZValue - 1;
                    weightLowZ = 1.0F;
                    weightHighZ = 0.0F;
                }else{
                    indexHighZ = indexLowZ + 1;
                    double lowZ = originZValue + (double)indexLowZ * nodeSpacingZValue;

                    weightHighZ = (float)((tZ - lowZ) / nodeSpacingZValue);
                    weightLowZ = 1.0F - weightHighZ;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void propagate_RayTracing(double tZ, double toNodeH)
        throws Exception {

        try{
            // Fills indexLowZ, indexHighZ and their weights from tZ.
            prepZ(tZ);
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }

    }

}
