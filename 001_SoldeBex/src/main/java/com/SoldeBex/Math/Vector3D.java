/*
 * Mutable 3D vector; normalize, crossProduct and dotProduct overwrite this vector's own x, y and z
 * with their result.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Vector3D {
    public double  x = 0.0;
    public double  y = 0.0;
    public double  z = 0.0;

    public void set(double u, double v, double w) {
        x = u;
        y = v;
        z = w;
    }

    public void normalize() {
    	try {
	        double  d = x * x + y * y + z * z;
	        // A squared length below 1e-20 leaves the vector unchanged instead of dividing by a
	        // near-zero length.
	        if  (d < 1.0e-20) return;
	        d = Math.sqrt(d);
	        x /= d;
	        y /= d;
	        z /= d;
    	}
    	catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    /**
     * If this vector is v1 or v2, y and z read an already overwritten x or y.
     */
    public void crossProduct(Vector3D v1, Vector3D v2) {
    	try {
	        x = v1.y * v2.z - v1.z * v2.y;
	        y = v1.z * v2.x - v1.x * v2.z;
	        z = v1.x * v2.y - v1.y * v2.x;
    	}
    	catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }

    public void dotProduct(Vector3D v1, Vector3D v2) {
    	try {
    		// Stores the three component-wise products; their sum gives the scalar dot product.
    		x = v1.x * v2.x;
    		y = v1.y * v2.y;
    		z = v1.z * v2.z;
    	}
    	catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}
    }
}
