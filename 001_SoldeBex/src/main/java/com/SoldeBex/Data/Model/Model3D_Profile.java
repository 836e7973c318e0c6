/*
 * Samples a straight horizontal line between two world points at nodes spaced nodeSpacing apart,
 * and keeps named float arrays of values per node and vertical level, plus vertical interpolation
 * state. setEndPointCoords computes length, azimuth, node count and node positions, growing every
 * per-node array when the node count reaches capacity. nodeSpacing is also the vertical level
 * spacing used by prepZ. getDataArray creates arrays lazily, sized capacity by nodeCountZ;
 * reallocation or a change of nodeCountZ clears them all, so callers must fetch them again
 * afterwards.
 */
package com.SoldeBex.Data.Model;

import java.util.HashMap;
import java.util.Set;

public class Model3D_Profile {

	/* SELECT VARIABLE NAME BELOW (WORLD COORDINATES) -----------------------------------------------------------------------------------------------------*/
	
	protected double originZ = 0.0;
	/**
	 * Serves as both the horizontal node spacing and the vertical level spacing.
	 */
	protected double nodeSpacing = 25.0;

	/**
	 * Starts at 1 so the first setEndPointCoords call always allocates, since nodeCount is at
	 * least 2.
	 */
	protected int capacity = 1;
	protected int nodeCountZ = 1;

	/* NODE  CYCLE TEMPORARY  VARIABLES (SELECT BELOW) ---------------------------------------------------------------------------------------------------*/

	/* HORIZONTAL COORDINATE INTERPOLATION INDICES AND WEIGHTS */
	public int[] lowIndexH = new int[3], highIndexH = new int[3];
	/**
	 * These three-element arrays are replaced on the first allocation in setEndPointCoords.
	 */
	public float[] lowWeightH = new float[3], highWeightH = new float[3];
	
	/* VERTICAL COORDINATE INTERPOLATION INDICES AND WEIGHTS */
	public int[] lowIndexV = new int[3], highIndexV = new int[3];
	public float[] lowWeightV = new float[3], highWeightV = new float[3];

	/* SELECT NODE  VARIABLES BELOW (MODEL COORDINATES) --------------------------------------------------------------------------------------------------*/
	
	public double[] pathX, pathY;
	
	public int nodeCount;

	/* PROTECTED VARIABLES --------------------------------------------------------------------------------------------------------------------------------*/

	protected double startX, startY, endX, endY;				// World      Coordinate location of SOL and EOL
	protected double azimuth; 									// computed 	directional azimuth of the line (radians!)
	protected double length;   									// computed     length of line

	protected int maxIndexH; 									// maximum horizontal node index

	/**
	 * Maps each name to a [capacity][nodeCountZ] array, with one row per node and one column per
	 * vertical level.
	 */
	protected HashMap <String, float[][]> dataArrays = new HashMap<String, float[][]>();
	
	/* PROTECTED VARIABLES === VERTICAL INTERPOLATION INDICES AND WEIGHTS ==============================================================================*/
	
	protected int indexLowZ, indexHighZ;
	protected float weightLowZ, weightHighZ;
	
	/* VERTICAL GRID NAMES AND FUNCTIONS ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- -----------------------------------------*/

	public double originZ() {
		return this.originZ;
	}
	public double nodeSpacing() {
		return this.nodeSpacing;
	}

	/**
	 * Clamped to at least 1.0; node positions are not recomputed until setEndPointCoords is called
	 * again.
	 */
	public void setNodeSpacing(double spacing) {

		this.nodeSpacing = Math.max(spacing, 1.0);
	}
	
	public int nodeCountZ() {
		return this.nodeCountZ;
	}
	
	/* VERTICAL SETTERS & DATA INITIALIZATION -------------------------------------------*/
	public void setNodeCountZ(int nodeCountZ) {

		// Values below 2, such as 0 or 1, become 2; setting the current value again keeps the
		// existing data arrays.
		nodeCountZ = Math.max(nodeCountZ, 2);
		
		if (this.nodeCountZ != nodeCountZ) { // DATA ARRAYS NO LONGER MATCH THE VERTICAL SIZE
			
			this.freeMemory();
		}	

		this.nodeCountZ = nodeCountZ;
	}
	
	public void setOriginZ(double originZ) {
		
		this.originZ = originZ;
	}
	
	/* MODEL PROFILE FUNCTIONS ----- ----- ----- ----- ----- ----- ----- ----- ----- ----- -----------*/
	public int maximumIndexH() {
		return this.maxIndexH;
	}
	public double x1() {
		return this.startX;
	}
	public double y1() {
		return this.startY;
	}
	public double x2() {
		return this.endX;
	}
	public double y2() {
		return this.endY;
	}
	/**
	 * Returns the length of the line between the end points.
	 */
	public double offset() {
		return this.length;
	}
	public double azimuth() {
		return this.azimuth;
	}
	/* END POINTS -----------------------------------------------------------------------------------------------------------------------------------------*/
	public void setEndPointCoords(double startX, double startY, double endX, double endY) {

		String tag = Model3D_CoordinateConversion.getTag();

		try {

			/* SAVE END POINTS =======================*/
			this.startX = startX;
			this.startY = startY;

			this.endX = endX;
			this.endY = endY;

			/* PATH DIRECTION =======================================*/
			try {

				double deltaX = (endX - startX);
				double deltaY = (endY - startY);

				// The 1.0E-20 term keeps the length positive when both end points coincide, giving
				// about 1e-10; atan2(0,0) then gives an azimuth of 0.
				this.length = Math.sqrt(1.0E-20 + (deltaX*deltaX) + (deltaY*deltaY));
				this.azimuth = Math.atan2(deltaY, deltaX);

				/* NODE COUNT ===========================================================*/
				this.nodeCount = (2 + (int)(this.length/this.nodeSpacing));

				/* DYNAMIC MEMORY ALLOCATION ------------------------------------------- */
				if (this.nodeCount >= this.capacity) {

					// The map is cleared because its arrays have only the old capacity in rows;
					// twenty spare rows let slightly longer lines reuse the new arrays.
					this.freeMemory();

					this.capacity = (nodeCount + 20);

					this.pathX = new double[this.capacity];
					this.pathY = new double[this.capacity];
					// --
					this.lowIndexH = new int[this.capacity];
					this.highIndexH = new int[this.capacity];
					// --
					this.lowIndexV = new int[this.capacity];
					this.highIndexV = new int[this.capacity];
					// --
					this.lowWeightH = new float[this.capacity];
					this.highWeightH = new float[this.capacity];
					// --
					this.lowWeightV = new float[this.capacity];
					this.highWeightV = new float[this.capacity];
				}

			} catch(Exception ex) {

				throw ex;
			}

			/* NODE LOCATIONS ======================================================================================================================================*/
			nodes: {

				for (int id = 0; id < this.nodeCount; id++) {

					try {

						// Node id lies id*nodeSpacing along the azimuth from the start point.
						this.pathX[id] = startX + id*this.nodeSpacing*Math.cos(this.azimuth);
						this.pathY[id] = startY + id*this.nodeSpacing*Math.sin(this.azimuth);

						if (tag == null) {

							break nodes;
						}

					} catch(Exception ex) {

						throw ex;
					}
				}

				this.maxIndexH = (this.nodeCount - 1);
			}

			/* REMOVE MAXIMUM INDEX IF TOO CLOSE TO BOUNDARY ------------------------------------------------*/
			{
				// Continuing the example, maxIndexH 5 (offset 125) and 4 (offset 100) both exceed
				// 100 - 2.5 = 97.5, so maxIndexH ends at 3 (offset 75); usable nodes stay at least
				// a tenth of a spacing inside the end point.
				double maxOffset = (this.maxIndexH*this.nodeSpacing);

				while (maxOffset > (this.length - 0.1*this.nodeSpacing)) {

					this.maxIndexH--;

					maxOffset = (this.maxIndexH*this.nodeSpacing);

					try {

						if (tag == null) {

							return;
						}

					} catch(Exception ex) {

						throw ex;
					}
				}
			}

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}
	
	/* RELEASE DATA ARRAYS ------------------------------------------------------*/
	protected void freeMemory() {

		try {

			this.dataArrays.clear();

		} catch(Exception ex) {

			ex.printStackTrace();
		}
	}
	/* DATA ARRAYS BY NAME (CREATED ON FIRST REQUEST) ---------------------------------------------*/
	public float[][] getDataArray(String name) throws Exception {
		
		try {
			
			try {
				
				if (this.dataArrays.containsKey(name) == false) {
	
					this.dataArrays.put(name, new float[this.capacity][this.nodeCountZ]);
				}
				
			} catch(Exception ex) {
				
				throw ex;
			}
			
			return this.dataArrays.get(name);
			
		} catch(Exception ex) {
			
			ex.printStackTrace();
			
			throw ex;
		}
    }
    public void removeDataArray(String name) {
    	
    	try {
    		
    		if (this.dataArrays.containsKey(name)) {
    			
    			this.dataArrays.remove(name);
    		}
    		
    	} catch(Exception ex) {
    		
    		ex.printStackTrace();
    	}
    }
    /**
     * Returns the HashMap's live key view, so later additions and removals show up in it.
     */
    public Set<String> getDataNames() {
	
    	return this.dataArrays.keySet();
    }
	/* INTERPOLATION FUNCTIONS ---------------------------------------------------------------------------------------------*/
	protected void prepZ(double Z) {
		
		try {

			if (Z <= this.originZ) {
				
				this.indexLowZ = 0;
				this.indexHighZ = 0;
				
				this.weightLowZ = 1.0f;
				this.weightHighZ = 0.0f;
				
				return;
			}
			
			this.indexLowZ = (int)((Z - this.originZ)/nodeSpacing);
			
			if (this.indexLowZ >= (this.nodeCountZ - 1)) {

				this.indexLowZ = (this.nodeCountZ - 1);
				this.indexHighZ = (this.nodeCountZ - 1);
				
				this.weightLowZ = 1.0f;
				this.weightHighZ = 0.0f;
				
				return;	
			}
			
			
			this.indexHighZ = (this.indexLowZ + 1);
			
			double originZ = (this.originZ + this.indexLowZ*nodeSpacing);
		
			this.weightHighZ = (float)((Z - originZ)/this.nodeSpacing);
			this.weightLowZ = (float)(1.0 - this.weightHighZ);
			
		} catch(Exception ex) {
			
			ex.printStackTrace();
		}
		
	}
	/**
	 * Prepares the vertical interpolation state for depth Z through prepZ.
	 */
	public void propagate_RayTracing(double Z, double offset) throws Exception {

		try {

			this.prepZ(Z);

		} catch(Exception ex) {

			ex.printStackTrace();

			throw ex;
		}
	}
}
