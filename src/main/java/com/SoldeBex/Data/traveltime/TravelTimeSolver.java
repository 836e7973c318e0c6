package com.SoldeBex.Data.traveltime;

import com.SoldeBex.log.ExceptionLog;

/**
 * Computes travel times on a row-by-column grid taken from the model. computeTravelTime sweeps
 * rows with finite-difference updates; computeBanded takes the cheapest straight segment from a
 * band of columns in the row above.
 */
public class TravelTimeSolver
{

	/**
	 * Marks cells not yet reached. relaxCell never seeds from a cell still at this value, so real
	 * times must stay below it.
	 */
	final float infinity = 1000000;
    protected int lowIndex;
    protected int highIndex;
    protected float lowWeight,highWeight;

	/**
	 * Finds the row-0 columns on either side of x, with linear weights that sum to 1. Example:
	 * dx=25, x=60 gives lowIndex 2, highIndex 3, highWeight 0.4 and lowWeight 0.6. With doTables
	 * it also writes the two seed times and marks both cells as having no parent.
	 */
	protected void locate(double x, boolean doTables)
    {
        try
        {
            // check for x <= 0
            if (x <=0)
            {
                // An x at or left of the origin clamps to column 0 with all the weight on it.
                lowIndex = 0;
                highIndex = 0;
                lowWeight = 1;
                highWeight = 0;
                if (doTables) // Set indexes for parent index and parent row tables
                {
                    times[0][lowIndex] = 0; // force zero time at the zero point
                    times[0][highIndex] = 0; // force zero time at the zero point
                    parentIndex[0][lowIndex] = noValue;
                    parentIndex[0][highIndex] = noValue;
                    parentRow[0][lowIndex] = noValue;
                    parentRow[0][highIndex] = noValue;
                }
                return;
            }


            // Look up the point's distance from the edge, and find the
            // low and high indexes
            lowIndex = (int)(x/dx);

            // check for position at last point
            if (lowIndex >= colCount -1)
            {
                // x at or beyond the second-to-last column clamps to the last column. This keeps
                // highIndex inside the row.
                lowIndex = colCount -1;
                highIndex = colCount -1;
                lowWeight = 1;
                highWeight = 0;
                if (doTables) // Set indexes for parent index and parent row tables
                {
                    times[0][lowIndex] = 0; // force zero time at the last point
                    times[0][highIndex] = 0; // force zero time at the last point
                    parentIndex[0][lowIndex] = noValue;
                    parentIndex[0][highIndex] = noValue;
                    parentRow[0][lowIndex] = noValue;
                    parentRow[0][highIndex] = noValue;
                }
                return;
            }

            highIndex = lowIndex + 1;

            double xLow = dx* (lowIndex);
            double xHigh = xLow + dx;

            // Compute the weights for interpolating velocities for the zero row
            highWeight = (float)((x -xLow)/dx);
            lowWeight = 1 - highWeight;

            // Compute and save the travel time for the first row (vertical velocity)
            double zVelocity = 0.5 * (velocityZ[0][lowIndex]+velocityZ[0][highIndex]);

            if (doTables) // Set indexes for parent index and parent row tables
            {
            	// Each seed time is the distance from x to that column over the mean vertical
            	// velocity of the two columns. Example: x=60, dx=25, mean velocity v gives 10/v at
            	// column 2 and 15/v at column 3.
            	times[0][lowIndex] = (float)((x - xLow)/zVelocity);
            	times[0][highIndex] = (float)((xHigh - x)/zVelocity);
                parentIndex[0][lowIndex] = noValue;
                parentIndex[0][highIndex] = noValue;
                parentRow[0][lowIndex] = noValue;
                parentRow[0][highIndex] = noValue;
            }

        }
        catch (Exception ex)
        {
            // The exception is only printed, so the index and weight fields may hold a mix of new
            // and earlier values.
            ex.printStackTrace();
        }

    }




    /**
     * These start with 10 entries; computeBanded grows them to colCount+10 when they are shorter.
     */
    protected double[] distances = new double[10];
    protected double[] angles = new double[10];
    protected double[] cosSquared = new double[10];
    protected double[] sinSquared = new double[10];
	protected int[][] parentIndex = new int[3][3]; // Parent index and row for travel time table
    protected int[][]parentRow = new int[3][3];
	protected RayPath2D model;
	protected float[][] times;
	protected float[][] velocityZ; // Velocity in the vertical direction
	protected float[][] velocityH; // Velocity in the horizontal direction
	protected float[][] slownessH;
	protected float[][] slownessZ;
	protected int rowCount; // Number of vertical grid positions
	protected int colCount; // Number of horizontal grid positions

	protected double dz, dx; // Spacing of sampled points in the uniform models
    protected double baseValue;
    /**
     * noValue marks seeded cells that have no parent. unsetValue marks cells that resetTable
     * cleared and nothing has reached since.
     */
    protected int noValue = -99;
    protected int unsetValue = -999999;

    protected double resultTime;
    public double getResultTime()
    {
        return resultTime;
    }



	/**
	 * Keeps the parent tables when they have at least rowCount rows and exactly colCount columns.
	 * Otherwise it reallocates them with 20 spare rows. Every cell, spare rows included, is set to
	 * unsetValue.
	 */
	protected void resetTable()
    {
        try
        {
            boolean deltaZ = false;
            if ( (parentIndex.length >= rowCount) && (parentIndex[0].length == colCount))
                deltaZ = true;

            if (!deltaZ)
            {
                parentIndex = new int[rowCount+20][colCount];
                parentRow = new int[rowCount+20][colCount];
            }
            for (int r=0; r<parentIndex.length; r++)
            {
                for (int c=0; c<parentIndex[0].length; c++)
                {
                    parentIndex[r][c] = unsetValue;
                    parentRow[r][c] = unsetValue;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


	public void computeTravelTime(RayPath2D model,double sourceOffset,
								  double targetOffset)
    {
        try {
            // From here on, offsets are measured from the model offset, so column 0 sits at offset
            // 0.
            sourceOffset = sourceOffset - model.getOffset();
            targetOffset = targetOffset - model.getOffset();

			this.model = model;
			rowCount = this.model.pointCount;
			colCount = this.model.getCount();
			times = this.model.getBuffer("Time");
			velocityZ = this.model.getBuffer("VelocityZ");
            velocityH = this.model.getBuffer("VelocityH");
            dz = this.model.getStep();
            dx = this.model.getStep();

            baseValue = this.model.getOffset();

            // Truncation toward zero picks the column at or left of each point.
            int sourceIndex = (int)(sourceOffset/dx);
            int targetIndex = (int)(targetOffset/dx);

            resetTable();


            double pathLength =model.getLength();
			double offSetDiff = sourceOffset - targetOffset;
            int minTime;

            // TODO: create another forward pass so that we don't need to check every row and column and time.
            int arrayMaxRow = model.getLastValidIndex();


            // Calculate all row and column indexes
            int row,col;
            double RowVel,ColVel;
			// The end of the path as a fractional row position; the final interpolation uses it as
			// the row coordinate.
			double ratioSource = (pathLength/ dz);
			double ratioTarget = (targetOffset/ dx);


			// Initialize the travel times to a large value
			for (row=0; row < rowCount; row++)
				for (col=0; col < colCount; col++)
					times[row][col] = infinity;
			slownessH = new float[rowCount][colCount];
			slownessZ = new float[rowCount][colCount];


			for (row=0; row < rowCount; row++)
				for (col=0; col < colCount; col++)
                {
					// The velocity arrays are float, so a zero velocity gives an infinite slowness
					// rather than an exception.
					slownessH[row][col] = 1/(velocityH[row][col]);
					slownessZ[row][col] = 1/(velocityZ[row][col]);
				}


                // do forward pass from zero time
                // compute the travel times for the first row
                // Start with the locations of the first row sample on either side of the source position
                locate(sourceOffset,true);
                  // First work backwards through the model and compute the times for
                  // the points which are closer to the origin.
                  for (col = lowIndex-1; col >=0 ; col--)
                  {
                     // Row 0 is extended outward from the two seed columns. Each step adds dx over
                     // the vertical velocity of the column being entered.
                     times[0][col] = times[0][col+1] + (float)dx/(velocityZ[0][col]);
                   }
                   // Next work forwards through the model and compute the times for the
                   // points which are farther from the origin.
                   for (col = highIndex+1; col < colCount; col++)
                   {
                      times[0][col] = times[0][col-1] + (float)dx/(velocityZ[0][col]);
                    }

                    // compute the times for the first few rows right under the source using the shortest ray distance
                    // to each point
                    for (row = 1; row < 5; row++)
                    {
                        // Interpolate velocities at the source location for the current row
                        RowVel = lowWeight*velocityZ[0][lowIndex] + highWeight*velocityZ[0][highIndex];
                        ColVel = lowWeight*velocityH[0][lowIndex] + highWeight*velocityH[0][highIndex];

                        // Compute the times for all columns for the current row
                        for (col = 0; col < colCount; col++)
                        {
                            double zVel = velocityZ[row][col];
                            double hVel = velocityH[row][col];

                            double distH = (col*dx)-sourceOffset; // offset form the source position on the surface
                            double distZ = row*dz;

                            // Rows 1 to 4 use a straight ray from the source. These rows are
                            // indexed without checking rowCount, so the model needs at least five
                            // rows.
                            times[row][col] = (float)Math.sqrt((distZ*distZ)/(hVel*hVel) + (distH*distH)/(zVel*zVel));
                        }
                    }

			visited = new boolean[colCount];


			// TODO: to speed up the calculation include the maximum column
			// and minimum column that have a valid travel time value.  This
			// will help to speed up subsequent calculations when updating the travel
			// table after a model change a particular region
			int startCol, endCol;
            int sourceCol = sourceIndex;
			for (row = 5; row < rowCount; row ++)
			{
				// The active span widens by one column per row around the source column. It is
				// kept within 1..colCount-2 so col-1 and col+1 stay inside the row. Example:
				// source column 20 at row 5 gives columns 15 to 25.
				startCol = Math.max(1,sourceCol-row);
				endCol = Math.min(colCount-2,sourceCol+row); // Set boundaries
				float[]times2 = times[row-1]; // shortcut to the row above the current row
				for (col=0; col <= colCount-1; col++)
					visited[col] = false;
				// Start at the local minima of the row above and work in both directions
				// away from those points.  Continue computing travel times while times
				// keep increasing.
				for (col=startCol; col <=endCol; col++)
				{
					// Only local minima of the row above that have been reached seed the row, so
					// each seed is relaxed from a settled neighbourhood.
					if ((times2[col] <= times2[col+1]) && (times2[col] <= times2[col-1]) && times2[col] != infinity)
						// Only start inward march from points with
						// lower values than their immediate neighbors
						{
						visited[col] = true;
						relaxCell(row,col);
					}
				}

				for (col=0; col < colCount; col++)
                {
					if (visited[col])
					{
						minTime = 1;
						// Marches right from each seed while the row above keeps rising. Increment
						// -1 makes each cell use its already updated left neighbour.
						while (times2[col+minTime] > times2[col+minTime-1] && col+minTime < (colCount-1))
                        {
							relaxAlongRow(row,col+minTime,-1);
							minTime++;
						}
					}
				}
				for (col=colCount-1; col >= 0; col--)
				{
					if (visited[col])
					{
						minTime=1;
						while ((visited[col-minTime]!=true) && ((col -minTime) > 0))
                        {
							// Marches left until the next seed column. Increment +1 uses the right
							// neighbour that was just updated.
							relaxAlongRow(row,col-minTime,+1);
							minTime++;
						}
					}
				}

            }



            // Interpolate the final time based on the corresponding travel table values
            // that correspond to the column surrounding target position
            double tPathLength = ratioSource;
            double txnew = ratioTarget;

            int px2 = (int)arrayMaxRow;
            double px1 = px2 + 1;
            int py2 = targetIndex;
            double py1 = py2 + 1;

            // Bilinear blend of the four cells around (ratioSource, ratioTarget). The denominator
            // is always 1. The weights stay within 0..1 only when arrayMaxRow and targetIndex are
            // the integer parts of those ratios. Example: ratio 12.4 with row 12 gives 0.6 to row
            // 12 and 0.4 to row 13.
            resultTime = (times[arrayMaxRow][targetIndex] * (px1 - tPathLength) * (py1 - txnew) +
                                    times[arrayMaxRow + 1][targetIndex] * (tPathLength - px2) * (py1 - txnew) +
                                    times[arrayMaxRow][targetIndex + 1] * (px1 - tPathLength) * (txnew - py2) +
                                    times[arrayMaxRow + 1][targetIndex + 1] * (tPathLength - px2) * (txnew - py2)) /
                       ((px1 - px2) * (py1 - py2));

        } catch (Exception ex) {
            resultTime = Double.NaN; // no valid time from this call
            ex.printStackTrace();
        }



    }

	/**
	 * Updates a cell from its row neighbour at col+increment, the cell above, and the diagonal
	 * corner. Slowness is averaged over the four cells. The new value can only lower the stored
	 * time.
	 */
	protected void relaxAlongRow(int row, int col,int increment) throws Exception
	{
		try
        {
			// Averaged slownesses for the quadrangle
			double ds = 0.25*(slownessH[row -1][col]+slownessH[row][col]+
					   slownessH[row][col+increment]+
					  slownessH[row-1][col+increment]);
			double dsi = 0.25*(slownessZ[row -1][col]+slownessZ[row][col]+
					   slownessZ[row][col+increment]+
					   slownessZ[row-1][col+increment]);
			double ss = ds*ds+dsi*dsi;
			double sbb = ds*ds-dsi*dsi;
			double sp = 2*ds*dsi;

			double cornerTime = times[row-1][col+increment];
			double sideTime = times[row][col+increment];
			double upTime = times[row-1][col];

			// disc uses dz alone, which is valid because both callers set dx equal to dz. When
			// disc is not positive, the update falls back to the shortest of the diagonal, side
			// and straight-down paths.
			double disc = dz*dz*ss - Math.pow(upTime - sideTime, 2);
			if (disc > 0)
			{
				float fs = (float)(cornerTime + sbb/ss*(sideTime - upTime) + sp/ss*Math.sqrt(disc));
				times[row][col] = Math.min(fs, times[row][col]);
				return;
			}

			// No solution: use the shortest of the diagonal, horizontal and vertical paths
			double sideRay = sideTime + dx*0.5*(slownessZ[row][col]+slownessZ[row][col+increment]);
			double downRay = upTime + dz*0.5*(slownessH[row][col]+slownessH[row-1][col]);
			double minTime = Math.min(cornerTime + Math.sqrt(ds*ds*dz*dz + dsi*dsi*dx*dx), Math.min(sideRay, downRay));
			times[row][col] = (float)Math.min(minTime, times[row][col]);
			return;
		}
		catch(Exception ex)
		{
			// The exception is reported, then rethrown to the caller's handler.
			ExceptionLog.report(ex);
			throw ex;
		}
	}


	protected boolean[] visited;

	/**
	 * Sets a cell from the row above. Edge columns use their single inner neighbour and take the
	 * smaller of the straight-down and diagonal times. Interior cells overwrite the value rather
	 * than taking a minimum.
	 */
	protected void relaxCell(int row, int col) throws Exception
	{


		try
        {
			if (col == 0)
			{
				double sa = 0.5*(slownessH[row -1][col]+slownessH[row][col]);
				double sd = 0.5*(slownessH[row][col]+slownessH[row][col+1]);
				double dsz = sa*dz;
				double dsx = sd*dx;
				times[row][col] = (float)(times[row -1][col]+dsz); // initialize current time

				double ddx = Math.pow(sa*dsz,2);
				double dez = Math.pow(sd*dsx,2);
				double sp = Math.sqrt(Math.pow(ddx,2)+Math.pow(dez,2));
				times[row][col]= (float)Math.min(times[row][col],times[row-1][col+1]+sp);
				return;
			}
			if (col == colCount-1)
			{
				double sa = 0.5*(slownessH[row -1][col]+slownessH[row][col]);
				double sd = 0.5*(slownessH[row][col]+slownessH[row][col-1]);
				double dsz = sa*dz;
				double dsx = sd*dx;
				times[row][col] = (float)(times[row -1][col]+dsz); // initialize current time
				double ddx = Math.pow(sa*dsz,2);
				double dez = Math.pow(sd*dsx,2);
				double sp = Math.sqrt(Math.pow(ddx,2)+Math.pow(dez,2));
				times[row][col]= (float)Math.min(times[row][col],times[row-1][col-1]+sp);
				return;
			}
		// Start of the finite difference calculation
			double ds = 0.25*(slownessH[row -1][col]+slownessH[row][col]+slownessH[row -1][col-1]+slownessH[row][col-1]);
			double dsi = 0.25*(slownessZ[row -1][col]+slownessZ[row][col]+slownessZ[row -1][col-1]+slownessZ[row][col-1]);

			double s1 = times[row -1][col+1];
			double s2 = times[row -1][col-1];

   			// A negative d means the times above differ too much for the stencil, so only the
   			// straight-down ray is used.
   			double d =Math.pow(dz*ds,2)-( 0.25)*Math.pow( (s2-s1),2)*Math.pow((ds/dsi),2);
			// If no solution to the last equation, then just use time for the direct ray vertically downward
			if (d <0.0d)
			{
				d = 0.5*dz*(slownessH[row -1][col]+slownessH[row][col]);
				times[row][col] = (float)(times[row -1][col]+d);
				return;
			}

   			times[row][col]=(float)(times[row -1][col]+Math.sqrt(d)); // apply the finite difference equation
        }
		catch(Exception ex)
        {
			ExceptionLog.report(ex);
			throw ex;
		}
	} //relaxCell


	public void computeBanded(RayPath2D model,double sourceOffset,
								  double targetOffset) {
        try {

        sourceOffset = sourceOffset - model.getOffset();
        targetOffset = targetOffset - model.getOffset();

        this.model = model;
        rowCount = this.model.pointCount;
        colCount = this.model.getCount();
        times = this.model.getBuffer("Time");
        velocityZ = this.model.getBuffer("VelocityZ");
        velocityH = this.model.getBuffer("VelocityH");
        dz = this.model.getStep();
        dx = this.model.getStep();

        baseValue = this.model.getOffset();

        // Calculate all row and column indexes
        double xVal, delta;
        double RowVel,ColVel;


        // The band is 10 plus a term that grows with source-target separation, capped at
        // colCount/3. Example: dz=dx=25, separation 500, length 975 gives 0 extra, so the band is
        // 10.
        int band = 10+(int)(dz*Math.abs(sourceOffset-targetOffset)/(model.getLength()+dx)/dx);
                    band = Math.min (band,colCount/3);

        resetTable();

		int m,n,nm2,jl,jk,jj;
		// Initialize the travel times to a large value
		for (m=0; m < rowCount; m++)
        {
			for (n=0; n < colCount; n++)
            {
                times[m][n] = infinity*10.0f;
            }
        }

        // An offset |n-jj| can reach the band width, so the tables are grown before they are
        // filled.
        if (distances.length < colCount)
        {
             distances = new double[colCount+10];
             angles = new double[colCount+10];
             cosSquared = new double[colCount+10];
             sinSquared = new double[colCount+10];
        }

        // Every cell starts at infinity/10 = 100000. A cell keeps that value only if no candidate
        // in its band beats it.
        for (nm2=0; nm2 < colCount; nm2++)
        {
			for (m=0; m < rowCount; m++)
            {
                times[m][nm2] = infinity/10.0f;
            }
        }

        for (int n2=0; n2 < distances.length; n2++)
        {
            // Example: dx=dz=25 and k=1 give a distance of 35.36 and a 45° angle, with cos² = sin²
            // = 0.5.
            xVal = dx*(n2);
            distances[n2] = Math.sqrt(xVal*xVal + dz*dz);
            angles[n2] = Math.atan2(xVal,dz);
            cosSquared[n2] = Math.cos(angles[n2])*Math.cos(angles[n2]);
            sinSquared[n2] = Math.sin(angles[n2])*Math.sin(angles[n2]);
        }

        // Initialize source location
        locate(sourceOffset,true);

          // First work backwards through the model and compute the times for
          // the points which are closer to the origin.
          for (int col = lowIndex-1; col >=0 ; col--)
          {
             times[0][col] = times[0][col+1] + (float)dx/(velocityZ[0][col]);
           }
           // Next work forwards through the model and compute the times for the
           // points which are farther from the origin.
           for (int col = highIndex+1; col < colCount; col++)
           {
              times[0][col] = times[0][col-1] + (float)dx/(velocityZ[0][col]);
            }

            // Interpolate velocities at the source location for the current row
            RowVel = lowWeight*velocityZ[0][lowIndex] + highWeight*velocityZ[0][highIndex];
            ColVel = lowWeight*velocityH[0][lowIndex] + highWeight*velocityH[0][highIndex];

            // Compute the first row
            for (int col= 0; col < colCount; col++)
            {
                double zVel = velocityZ[1][col];
                double hVel = velocityH[1][col];

                double distX = (col*dx)-sourceOffset; // offset form the source position on the surface
                double dist2 = Math.sqrt((distX*distX) + (dz*dz));
                double angle = Math.atan2(distX,dz);
                double cs = Math.cos(angle);
                double si = Math.sin(angle);

                delta = 0.5d*(Math.sqrt(cs*cs*ColVel*ColVel +  si*si*RowVel*RowVel)+Math.sqrt(cs*cs*hVel*hVel+si*si*zVel*zVel));

                times[1][col] = (float)(dist2/delta);
                parentIndex[1][col] = noValue;
                parentRow[1][col] = noValue;
            }


            // Starting at row 1 lets the band search replace the straight-ray row-1 times when a
            // path through row 0 is cheaper.
            for (m=1; m < rowCount; m++)
            {
                for (n=0; n < colCount; n++)
                {
                    jl =Math.max(0,n-band);
                    jk = Math.min(colCount-1,n+band);

                    double zVel2 = velocityZ[m][n];
                    double hVel2 = velocityH[m][n];

                    int off;
                    double del2,cs,si;

                    for (jj = jl; jj <= jk; jj++)
                    {

                        RowVel = velocityZ[m-1][jj];
                        ColVel = velocityH[m-1][jj];

                        off = Math.abs(n-jj);

                        del2 = distances[off];
                        cs = cosSquared[off];
                        si = sinSquared[off];

                        delta = Math.sqrt(cs*hVel2*hVel2 + si*zVel2*zVel2);
                        delta = 0.5d*(Math.sqrt(cs*ColVel*ColVel +  si*RowVel*RowVel)+delta);

                        // Strict less-than keeps the lowest jj when two candidates tie.
                        if (times[m-1][jj] + (float)(del2/delta) < times[m][n])
                        {
                            times[m][n] = times[m-1][jj] + (float)(del2/delta);
                            parentIndex[m][n] = jj;
                            parentRow[m][n] = m-1;
                        }

                    }

                }
             }




        // Find the final time from the columns of the last valid row
        // surrounding the target position
        int lastRow = model.getLastValidIndex();

        // Without tables, this call only sets the weights for the target velocity and leaves the
        // table untouched.
        locate(targetOffset,false);
        RowVel = lowWeight*velocityZ[lastRow][lowIndex] + highWeight*velocityZ[lastRow][highIndex];
        ColVel = lowWeight*velocityH[lastRow][lowIndex] + highWeight*velocityH[lastRow][highIndex];

        int minDistCol = 0;


        // Starts above any table value, so the first column always sets the result.
        resultTime = 10000000;

        double sampleTime;
        for (int col = 0; col < colCount; col++)
        {
            double zVel = velocityZ[lastRow][col];
            double hVel = velocityH[lastRow][col];

            double distX = (col*dx)-targetOffset; // offset form the target position on the surface
            double dist2 = Math.sqrt((distX*distX) + (dz*dz));
            double angle = Math.atan2(distX,dz);
            double cs = Math.cos(angle);
            double si = Math.sin(angle);

            delta = 0.5d*(Math.sqrt(cs*cs*ColVel*ColVel +  si*si*RowVel*RowVel)+Math.sqrt(cs*cs*hVel*hVel+si*si*zVel*zVel));
            sampleTime = times[lastRow][col]+dist2/delta;
            if (sampleTime < resultTime)
            {
                resultTime = sampleTime;
                minDistCol = col;
            }
        }

        }
        catch (Exception ex)
        {
            resultTime = Double.NaN; // no valid time from this call
            ex.printStackTrace();
        }
	}

}
