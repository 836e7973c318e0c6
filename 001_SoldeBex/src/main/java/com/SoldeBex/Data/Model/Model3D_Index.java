/*
 * Finds the two neighbouring grid indices around a location and their linear weights, which sum to
 * one, clamping at both ends of the grid.
 */
package com.SoldeBex.Data.Model;

public class Model3D_Index {
	
	public int lowIndex = 0;
	public float lowWeight = 0.0f;

	public int highIndex = 0;
	public float highWeight = 0.0f;
	
	/**
	 * For ratioSpacing 1 and location 2.3, the result is low 2 with weight 0.7 and high 3 with
	 * weight 0.3; a negative location gives index 0 for both, and index maximumIndex-1 or more
	 * gives the last index with low weight 1.
	 */
	public void set(double location, double origin, double ratioSpacing, int maximumIndex) {
		
		if (location < 0.0) {
			
			this.lowIndex = 0;
			this.highIndex = 0;
			
			this.lowWeight = 0.0f;
			this.highWeight = 1.0f;
			
			return;
		}
		
		{
			double fractionalIndex = location*ratioSpacing;

			this.lowIndex = (int) fractionalIndex;
			this.highIndex = this.lowIndex + 1;
			
			this.highWeight = (float)(fractionalIndex - this.lowIndex);
			this.lowWeight = 1.0f - this.highWeight;
			
			if (this.lowIndex >= (maximumIndex - 1)) {
				
				this.lowIndex = (maximumIndex - 1);
				this.highIndex = (maximumIndex - 1);
				
				this.lowWeight = 1.0f;
				this.highWeight = 0.0f;
			}
		}	
	}
}
