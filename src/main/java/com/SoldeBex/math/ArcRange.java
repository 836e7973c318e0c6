/*
 * Tests whether an angle in radians falls within an arc given by a center angle and a width,
 * optionally also accepting the arc directly opposite. setRange clamps the width, normalizes the
 * center and caches the cosines and sines that contains compares against, so contains only
 * computes the test angle's cosine and sine.
 */
package com.SoldeBex.math;

import com.SoldeBex.ensemble.TraceEnsemble;
import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// ArcRange
//////////////////////////////////////////////////////////////////////

public class ArcRange
{

	//////////////////////////////////////////////////////////////////////
	// Members
	//////////////////////////////////////////////////////////////////////

	protected boolean wrap = false;
	protected double center = 0.0;
	protected double width = 0.0;
	protected double cosCenter;
	protected double sinCenter;
	protected double cosOpposite;
	protected double sinOpposite;
	/**
	 * Cosine of half the width; since the width is capped just below π, it stays positive and the
	 * arc and its opposite never overlap.
	 */
	protected double cosHalfWidth = 0.0;

	//////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////

	public ArcRange()
	{
		// Default range: center 0, width 1 radian, opposite arc included.
		setRange(0.0, 1.0, true);
	}

	//////////////////////////////////////////////////////////////////////
	// update
	//////////////////////////////////////////////////////////////////////

	public void update(TraceEnsemble ensemble)
	{

	}

	//////////////////////////////////////////////////////////////////////
	// contains
	//////////////////////////////////////////////////////////////////////

	public boolean contains(double angle)
	{
		try
		{
			double cosTest = Math.cos(angle);
			double sinTest = Math.sin(angle);
			// The dot product of the two unit vectors equals cos(angle − center), which is at
			// least cosHalfWidth exactly when the angular distance is at most half the width; with
			// center 0 and width 1, 0.4 gives 0.921 ≥ 0.878 and passes, while 0.6 gives 0.825 and
			// fails.
			double dotProduct = cosTest * cosCenter + sinTest * sinCenter;
			if (dotProduct >= cosHalfWidth) { return true; }

			if (wrap)
			{
				dotProduct = cosTest * cosOpposite + sinTest * sinOpposite;
				if (dotProduct >= cosHalfWidth) { return true; }
			}

			return false;
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			return false;
		}

	}

	//////////////////////////////////////////////////////////////////////
	// setRange
	//////////////////////////////////////////////////////////////////////

	public void setRange(double center, double width, boolean wrap)
	{
		try
		{
			this.wrap = wrap;
			this.center = center;
			this.width = width;

			this.width = Math.max(this.width, 0.001);
			this.width = Math.min(this.width, 3.1405926535897932);
			cosHalfWidth = Math.cos(0.5 * this.width);

			while (this.center > 2.0 * Math.PI)
			{
				this.center -= 2.0 * Math.PI;
			}
			while (this.center < 0.0)
			{
				this.center += 2.0 * Math.PI;
			}

			cosCenter = Math.cos(this.center);
			sinCenter = Math.sin(this.center);
			cosOpposite = Math.cos(this.center + Math.PI);
			sinOpposite = Math.sin(this.center + Math.PI);
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}
}
