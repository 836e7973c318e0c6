/*
 * Holds a depth-layered grid along a straight ray. defineRay samples points from source to target
 * at stepX intervals into pathX and pathZ. getGrid hands out named float grids sized capacity by
 * levelCount, and locate turns a depth into two neighbouring level indexes with linear weights.
 * The grid cache is shared state: setCellSize, setLevelCount and capacity growth in defineRay can
 * each empty it, so grids fetched earlier must be fetched again after those calls.
 */
package com.SoldeBex.Data.traveltime;

import java.util.HashMap;
import java.util.Set;

public class GridModel
{
    protected double spacingX = 10;
    protected double spacingZ = 10;
    public double getSpacingX(){return spacingX;}
    public double getSpacingZ(){ return spacingZ;}
    public void setSpacingX(double value)
    {
        spacingX = value;

    }
    public void setSpacingZ(double value)
    {
        spacingZ = value;
    }

    protected boolean enabled = false;
    public void setEnabled(boolean newValue)
    {
        enabled = newValue;

    }
    public boolean isEnabled()
    {
        return enabled;
    }

    protected double topDepth =0;
    // Depth at which the top level of the grid starts
    public double getTopDepth()
    {
        return topDepth;
    }

    protected double stepX = 25;
    protected double stepZ = 25;

	public double getStepX() {
		return stepX;
	}
	public double getStepZ() {
		return stepZ;
	}

    protected int capacity=1;
    protected int levelCount = 1;

    /**
     * Both steps are clamped to at least 1. Cached grids are dropped only when either step moves
     * by more than 0.01, so tiny changes keep them.
     */
    public void setCellSize(double dx, double dz)
    {
        dx = Math.max(dx,1);
        dz = Math.max(dz,1);
        if ((Math.abs(dx - stepX) > 0.01) || (Math.abs(dz - stepZ) > 0.01))
        {
             clearCache();
        }
        stepX = dx;
        stepZ = dz;
    }
    public int getCapacity()
	{
		return capacity;
	}

	/**
	 * Counts below 2 become 2. A changed count empties the grid cache, since grids are sized by
	 * levelCount, and the cellIndex and cellWeight A and B arrays are reallocated whenever their
	 * length differs.
	 */
	public void setLevelCount(int newValue)
	{
		newValue = Math.max(newValue,2);
		if (levelCount != newValue)
			clearCache();
		levelCount = newValue;
        if (cellIndexA.length != levelCount)
        {
            cellIndexA = new int[levelCount];
            cellIndexB = new int[levelCount];
			cellWeightA = new float[levelCount];
            cellWeightB = new float[levelCount];
        }
	}
    public void setTopDepth(double d)
    {
        topDepth = d;

    }


    public int[] cellIndexA = new int[3];
    public int[] cellIndexB = new int[3];
public float[] cellWeightA = new float[3];
    public float[] cellWeightB = new float[3];
    public int[] indexC = new int[3];
    public int[] indexD = new int[3];
    public float[] weightC = new float[3];
    public float[] weightD = new float[3];

    public int[] indexE = new int[3];
    public int[] indexF = new int[3];
    public float[] weightE = new float[3];
    public float[] weightF = new float[3];




    public double[] pathX;
    public double[] pathZ;
    public int pointCount;

	protected double sourceX,sourceZ, targetX,targetZ, angle, length;
	protected int lastIndex; // The location index on the ray corresponding to the target
	public int getLastIndex() { return lastIndex; }
	public double getSourceX(){return sourceX;}
	public double getSourceZ(){return sourceZ;}
	public double getTargetX(){return targetX;}
	public double getTargetZ(){return targetZ;}
	public double getLength(){return length;}
	public double getAngle(){return angle;}
    /**
     * Any exception is printed and swallowed, which can leave these fields partly updated.
     */
    public void defineRay(double sourceX,double sourceZ, double targetX,double targetZ)
    {
        try
        {

		this.sourceX = sourceX;
		this.sourceZ = sourceZ;
		this.targetX = targetX;
		this.targetZ = targetZ;

        double deltaX = (double)(targetX - sourceX);
        double deltaZ = (double)(targetZ - sourceZ);

        // The tiny constant keeps length above zero when source and target coincide.
        length = Math.sqrt(0.00000000000000000001 + deltaX*deltaX + deltaZ*deltaZ);
        angle = Math.atan2(deltaZ, deltaX);

	   	// Example: length 100 and stepX 25 give 6 points, so the samples run one step past the
	   	// target, out to 125.
	   	pointCount = 2+ (int)(length / stepX);

        // Check to see if new points have been added
        if (pointCount >= capacity)
        {
			// Existing grids are sized by the old capacity, so they are discarded before growing.
			// The 20 extra slots let slightly longer rays reuse these arrays.
			clearCache();
            capacity = pointCount+20;
            pathX = new double[capacity];
            pathZ = new double[capacity];

            indexC = new int[capacity];
            indexD = new int[capacity];
            indexE = new int[capacity];
            indexF = new int[capacity];

            weightC = new float[capacity];
            weightD = new float[capacity];
            weightE = new float[capacity];
            weightF = new float[capacity];
        }


        double xs, zs;


        // Create a list of x and z values for all line segments in the path.
        for (int t=0; t<pointCount; t++)
        {
            // Points advance along the ray direction by stepX on each iteration.
            xs = sourceX + t*stepX*Math.cos(angle);
            zs = sourceZ + t*stepX*Math.sin(angle);
            pathX[t] = xs;
            pathZ[t] = zs;
        }

		
		// lastIndex walks back to the last sample that lies closer than length minus a tenth of a
		// step. In the 100/25 example it goes 5, 4, 3 and stops at 75, since 100 exceeds 97.5.
		lastIndex = pointCount-1;
		double d = lastIndex*(stepX);
		while (d > length-(0.1*stepX))
			d = (--lastIndex)*(stepX);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }




    }

	protected void clearCache()
	{
		try {
            gridCache.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


    /**
     * Grids keyed by name, each created lazily with capacity rows and levelCount columns.
     */
    protected HashMap<String,float[][]> gridCache=new HashMap<String,float[][]>();
	/**
	 * Returns a grid that is needed for the traveltime solution
	 */
	public float[][] getGrid(String id) throws Exception
    {

        try {
			// A name yields the same array on every call until the cache is cleared or the name is
			// removed.
			if (! gridCache.containsKey(id))
			{
				gridCache.put(id,new float [capacity][levelCount]);
			}
            return gridCache.get(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

	public void removeGrid(String id) {
		try
		{
			if (gridCache.containsKey(id))
				gridCache.remove(id);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The returned set is the map's live key view, so it changes as grids are added or removed.
	 */
	public Set<String> getGridNames() {
		return gridCache.keySet();
	}

    protected int levelLow, levelHigh;
    protected float weightLow,weightHigh;
    /**
     * Sets levelLow, levelHigh and their weights for interpolating between two adjacent levels.
     * Depths at or above topDepth pin both indexes to level 0.
     */
    protected void locateDepth(double depth)
    {
        try
        {

        if (depth <= topDepth) // check for x above topDepth
        {
            levelLow = 0;
            levelHigh = 0;
            weightLow = 1;
            weightHigh = 0;
            return;
        }




        // Look up the point's depth from topDepth, and find the
        // low and high indexes
         levelLow = (int)((depth-topDepth)/stepZ);

        // check for position at last point
        if (levelLow >= levelCount -1)
        {
            levelLow = levelCount -1;
            levelHigh = levelCount -1;
            weightLow = 1;
            weightHigh = 0;
            return;
        }

        // Example: topDepth 0, stepZ 25, levelCount 4 and depth 60 give levelLow 2, levelHigh 3,
        // weightHigh 0.4 and weightLow 0.6. Depth 80 gives levelLow 3 and is clamped by the check
        // above.
        levelHigh = levelLow + 1;

        double depthAtLevelLow = topDepth + (levelLow*stepZ);
        weightHigh = (float)((depth -depthAtLevelLow)/stepZ);
        weightLow = 1 - weightHigh;


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Only the depth is used here. Exceptions are printed and then rethrown.
     */
    public void locate(double depth,double angleValue) throws Exception
    {
        try
        {
            locateDepth(depth);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }
}
