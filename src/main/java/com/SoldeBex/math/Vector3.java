/*
 * Mutable three-component double vector whose operations write their result into the receiver.
 */
package com.SoldeBex.math;

import com.SoldeBex.log.ExceptionLog;

public class Vector3
{

    public Vector3()
    {
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }

    public void normalize()
    {
        try
        {
            double dsq = (x * x + y * y) + z * z;
            // Vectors with squared length below 1e-20 are left unchanged instead of being divided
            // by a near-zero length; otherwise (3, 0, 4) becomes (0.6, 0, 0.8).
            if( dsq < 1e-20 )
            {
                return;
            }
            else
            {
                double d = Math.sqrt( dsq );
                x /= d;
                y /= d;
                z /= d;
                return;
            }
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void cross( Vector3 a, Vector3 b )
    {
        try
        {
            // Right-handed cross product a x b: (1, 0, 0) x (0, 1, 0) gives (0, 0, 1).
            x = a.y * b.z - a.z * b.y;
            y = a.z * b.x - a.x * b.z;
            z = a.x * b.y - a.y * b.x;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void multiplyComponents( Vector3 a, Vector3 b )
    {
        try
        {
            // Component-wise product, not a dot or cross product: (1, 2, 3) with (4, 5, 6) gives
            // (4, 10, 18).
            x = a.x * b.x;
            y = a.y * b.y;
            z = a.z * b.z;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void set( double in0, double in1, double in2 )
    {
        x = in0;
        y = in1;
        z = in2;
    }

    public double x;
    public double y;
    public double z;
}
