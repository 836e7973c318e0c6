/*
 * Converts between world x/y positions and integer inline/crossline numbers on a grid defined by a
 * world origin, a rotation angle, cell sizes and line-number increments, and tracks the range of
 * grid numbers covered by included points. Conversion methods leave their results in public fields
 * such as inlineCoord, localX and lastWorldX instead of returning them, so callers read those
 * fields straight after the call and one instance cannot serve two conversions at once. Cosine,
 * sine and reciprocals are cached by updateDerived, which the setters of cached inputs call. The
 * definition persists either as a fixed binary record through RandomAccessFile or as named values
 * in a ParameterTree file.
 */
package com.SoldeBex.math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.log.ExceptionLog;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class GridDefinition
    implements Serializable
{    public GridDefinition()
    {
        // Defaults: origin (0, 0) at inline and crossline 0, increments 1, 25 by 25 cells, no
        // rotation; updateDerived then fills the cache with cosine 1 and sine 0, and the bounds
        // start empty.
        originX = 0.0;
        originY = 0.0;
        originInline = 0;
        originCrossline = 0;
        inlineIncrement = 1;
        crosslineIncrement = 1;
        inlineSize = 25.0;
        crosslineSize = 25.0;
        angle = 0.0;
        cosAngle = 0.0;
        sinAngle = 0.0;
        inverseInlineIncrement = 1.0;
        inverseCrosslineIncrement = 1.0;
        inverseInlineSize = 1.0;
        inverseCrosslineSize = 1.0;
        updateDerived( true );
        resetBounds();
    }

    public GridDefinition( double originX, double originY, int originInline, int originCrossline,
                           int inlineIncrement, int crosslineIncrement, double inlineSize,
                           double crosslineSize, double angle )
    {
        this.originX = 0.0;
        this.originY = 0.0;
        this.originInline = 0;
        this.originCrossline = 0;
        this.inlineIncrement = 1;
        this.crosslineIncrement = 1;
        this.inlineSize = 25.0;
        this.crosslineSize = 25.0;
        this.angle = 0.0;
        cosAngle = 0.0;
        sinAngle = 0.0;
        inverseInlineIncrement = 1.0;
        inverseCrosslineIncrement = 1.0;
        inverseInlineSize = 1.0;
        inverseCrosslineSize = 1.0;
        // The arguments overwrite the defaults above and then pass through updateDerived, so an
        // increment of 0 becomes 1 and a cell size of -5 becomes 10.
        this.originX = originX;
        this.originY = originY;
        this.originInline = originInline;
        this.originCrossline = originCrossline;
        this.inlineIncrement = inlineIncrement;
        this.crosslineIncrement = crosslineIncrement;
        this.inlineSize = inlineSize;
        this.crosslineSize = crosslineSize;
        this.angle = angle;
        updateDerived( true );
        resetBounds();
    }

    /**
     * Duplicates only the definition: the copy's bounds start empty, its counts are 0 and its
     * conversion result fields are zero, whatever this instance holds.
     */
    public GridDefinition copy()
    {
        GridDefinition ret = new GridDefinition();
        ret.originX = originX;
        ret.originY = originY;
        ret.originInline = originInline;
        ret.originCrossline = originCrossline;
        ret.inlineIncrement = inlineIncrement;
        ret.crosslineIncrement = crosslineIncrement;
        ret.inlineSize = inlineSize;
        ret.crosslineSize = crosslineSize;
        ret.angle = angle;
        ret.updateDerived( true );
        return ret;
    }

    public double getAngle()
    {
        return angle;
    }

    public double getCrosslineSize()
    {
        return crosslineSize;
    }

    public double getInlineSize()
    {
        return inlineSize;
    }

    public int getOriginInline()
    {
        return originInline;
    }

    public int getOriginCrossline()
    {
        return originCrossline;
    }

    public int getCrosslineIncrement()
    {
        return crosslineIncrement;
    }

    public int getInlineIncrement()
    {
        return inlineIncrement;
    }

    public double getOriginX()
    {
        return originX;
    }

    public double getOriginY()
    {
        return originY;
    }

    /**
     * The angle is in radians, as it goes straight to Math.cos and Math.sin; like every setter
     * calling updateDerived(true), this also empties the bounds.
     */
    public void setAngle( double a )
    {
        angle = a;
        updateDerived( true );
    }

    public void setCellSize( double inline, double crossline )
    {
        inlineSize = inline;
        crosslineSize = crossline;
        updateDerived( true );
    }

    public void setOrigin( double x, double y )
    {
        originX = x;
        originY = y;
        updateDerived( true );
    }

    /**
     * No cached value depends on the origin line numbers, so this skips updateDerived and keeps
     * the bounds.
     */
    public void setOriginCrossline( int meas )
    {
        originCrossline = meas;
    }

    public void setOriginInline( int meas )
    {
        originInline = meas;
    }

    public void readFrom( RandomAccessFile file )
        throws Exception
    {
        try
        {
            // Big-endian binary layout: header constant, version, the ints originInline,
            // originCrossline, inlineIncrement and crosslineIncrement, then the doubles originX,
            // originY, inlineSize, crosslineSize and angle, 64 bytes in all; it must match
            // writeTo.
            int magic = 1000923;
            int version = 1000;
            int inmag = file.readInt();
            if( magic != inmag )
                throw new Exception( "1000923 != magic" );
            int inver = file.readInt();
            if( inver != version )
                throw new Exception( "bad version" );
            // A read failure from here on leaves the fields read so far already replaced; the
            // exception is reported and rethrown.
            originInline = file.readInt();
            originCrossline = file.readInt();
            inlineIncrement = file.readInt();
            crosslineIncrement = file.readInt();
            originX = file.readDouble();
            originY = file.readDouble();
            inlineSize = file.readDouble();
            crosslineSize = file.readDouble();
            angle = file.readDouble();
            updateDerived( true );
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
            throw e;
        }
    }

    public void saveToFile( String fileName )
    {
        try
        {
            // The key strings equal the *_KEY constants below, so loadFromFile reads back the same
            // names.
            ParameterTree pt = new ParameterTree();
            pt.setInt( "OriginInline", originInline );
            pt.setInt( "OriginCrossline", originCrossline );
            pt.setInt( "InlineIncrement", inlineIncrement );
            pt.setInt( "CrosslineIncrement", crosslineIncrement );
            pt.setDouble( "OriginX", originX );
            pt.setDouble( "OriginY", originY );
            pt.setDouble( "InlineSize", inlineSize );
            pt.setDouble( "CrosslineSize", crosslineSize );
            pt.setDouble( "Angle", angle );
            pt.saveToFile( fileName );
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void loadFromFile( String fileName )
    {
        try
        {
            ParameterTree pt = new ParameterTree();
            pt.loadFromFile( fileName );
            // Missing keys fall back to 0, and updateDerived then raises a 0 increment to 1 and a
            // 0 cell size to 10. A failure is only reported, leaving any fields set before it.
            originInline = pt.getIntOrDefault( "OriginInline", 0 );
            originCrossline = pt.getIntOrDefault( "OriginCrossline", 0 );
            inlineIncrement = pt.getIntOrDefault( "InlineIncrement", 0 );
            crosslineIncrement = pt.getIntOrDefault( "CrosslineIncrement", 0 );
            originX = pt.getDoubleOrDefault( "OriginX", 0.0 );
            originY = pt.getDoubleOrDefault( "OriginY", 0.0 );
            inlineSize = pt.getDoubleOrDefault( "InlineSize", 0.0 );
            crosslineSize = pt.getDoubleOrDefault( "CrosslineSize", 0.0 );
            angle = pt.getDoubleOrDefault( "Angle", 0.0 );
            updateDerived( true );
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void writeTo( RandomAccessFile file )
    {
        try
        {
            int magic = 1000923;
            int version = 1000;
            // Writes the 64-byte record readFrom expects; errors are reported but not rethrown, so
            // a failed write returns normally.
            file.writeInt( magic );
            file.writeInt( version );
            if( version == 1000 )
            {
                file.writeInt( originInline );
                file.writeInt( originCrossline );
                file.writeInt( inlineIncrement );
                file.writeInt( crosslineIncrement );
                file.writeDouble( originX );
                file.writeDouble( originY );
                file.writeDouble( inlineSize );
                file.writeDouble( crosslineSize );
                file.writeDouble( angle );
                return;
            }
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    /**
     * Sets the bounds to a grid of the given counts starting at 0: setSize(100, 50) gives inlines
     * 0-99 and crosslines 0-49. The counts are assigned only here, so getInlineCount and
     * getCrosslineCount return 0 until it is called.
     */
    public void setSize( int inlines, int crosslines )
    {
        minInline = 0;
        minCrossline = 0;
        inlineCount = inlines;
        crosslineCount = crosslines;
        maxInline = (minInline + inlineCount) - 1;
        maxCrossline = (minCrossline + crosslineCount) - 1;
    }

    /**
     * Must follow any direct write to the public definition fields, because the conversions read
     * only the cached cosine, sine and reciprocals. Keeping increments at least 1 avoids division
     * by zero, as does giving a size of 0 or less the size 10.
     */
    public void updateDerived( boolean resetBounds )
    {
        try
        {
            inlineIncrement = Math.max( inlineIncrement, 1 );
            inverseInlineIncrement = 1.0 / (double) inlineIncrement;
            crosslineIncrement = Math.max( crosslineIncrement, 1 );
            inverseCrosslineIncrement = 1.0 / (double) crosslineIncrement;
            cosAngle = Math.cos( angle );
            sinAngle = Math.sin( angle );
            if( inlineSize <= 0.0 ) inlineSize = 10.0;
            if( crosslineSize <= 0.0 ) crosslineSize = 10.0;
            inverseInlineSize = 1.0 / inlineSize;
            inverseCrosslineSize = 1.0 / crosslineSize;
            if( resetBounds )
                resetBounds();
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void resetBounds()
    {
        // Empty bounds: minimums at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE, so the
        // first included point sets both ends and the spans report 0 while max < min. Only the
        // minimum local coordinates are tracked, starting at Double.MAX_VALUE.
        minLocalX = 1.7976931348623157E+308;
        minLocalY = 1.7976931348623157E+308;
        minCrossline = 0x7fffffff;
        maxCrossline = 0x80000000;
        minInline = 0x7fffffff;
        maxInline = 0x80000000;
    }

    public void includePoint( double wx, double wy )
    {
        // worldToGrid fills inlineCoord, crosslineCoord, localX and localY; its offsets come from
        // the bounds before this point widens them.
        worldToGrid( wx, wy );
        minInline = Math.min( minInline, inlineCoord );
        maxInline = Math.max( maxInline, inlineCoord );
        minCrossline = Math.min( minCrossline, crosslineCoord );
        maxCrossline = Math.max( maxCrossline, crosslineCoord );
        minLocalX = Math.min( minLocalX, localX );
        minLocalY = Math.min( minLocalY, localY );
        // worldX, worldY is the world position of the local corner (minLocalX, minLocalY), rotated
        // back by the grid angle.
        worldX = originX + cosAngle * minLocalX - sinAngle * minLocalY;
        worldY = originY + cosAngle * minLocalY + sinAngle * minLocalX;
    }

    /**
     * Includes the four corners of an axis-aligned world square of half-width halfWidth centred on
     * (x, y), so the bounds of a rotated grid still cover the whole square.
     */
    public void includeSquare( double x, double y, double halfWidth )
    {
        includePoint( x - halfWidth, y - halfWidth );
        includePoint( x - halfWidth, y + halfWidth );
        includePoint( x + halfWidth, y - halfWidth );
        includePoint( x + halfWidth, y + halfWidth );
    }

    public int getMinInline()
    {
        return minInline;
    }

    public int getMaxInline()
    {
        return maxInline;
    }

    public int getMinCrossline()
    {
        return minCrossline;
    }

    /**
     * Inclusive count: crosslines 10 to 14 give 5; empty bounds give 0.
     */
    public int getCrosslineSpan()
    {
        if( maxCrossline < minCrossline )
            return 0;
        else
            return (maxCrossline - minCrossline) + 1;
    }

    public int getInlineSpan()
    {
        if( maxInline < minInline )
            return 0;
        else
            return (maxInline - minInline) + 1;
    }

    public int getMaxCrossline()
    {
        return maxCrossline;
    }

    /**
     * Rotates the offset from the origin by minus the angle into local cell axes, rounds to the
     * nearest cell, then scales by the increments. With origin (0, 0), angle 0, 25-unit cells and
     * increments 1, the point (60, 10) gives inlineIndex round(2.4) = 2 and crosslineIndex
     * round(0.4) = 0.
     */
    public void worldToGrid( double x, double y )
    {
        try
        {
            lastWorldX = x;
            lastWorldY = y;
            double dx = x - originX;
            double dy = y - originY;
            localY = cosAngle * dy - sinAngle * dx;
            localX = cosAngle * dx + sinAngle * dy;
            inlineIndex = (int) Math.round( localX * inverseInlineSize );
            crosslineIndex = (int) Math.round( localY * inverseCrosslineSize );
            inlineCoord = originInline + inlineIncrement * inlineIndex;
            crosslineCoord = originCrossline + crosslineIncrement * crosslineIndex;
            // Offsets are relative to the bounds as they stand at this call.
            inlineOffset = inlineCoord - minInline;
            crosslineOffset = crosslineCoord - minCrossline;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public void gridToWorld( int inline, int crossline )
    {
        try
        {
            inlineCoord = inline;
            crosslineCoord = crossline;
            // Integer division snaps a number between increments toward the origin: with
            // originInline 100 and increment 2, inline 105 gives index 2, not the 2.5 that
            // toWorldX uses.
            inlineIndex = (inlineCoord - originInline) / inlineIncrement;
            crosslineIndex = (crosslineCoord - originCrossline) / crosslineIncrement;
            localX = (double) inlineIndex * inlineSize;
            localY = (double) crosslineIndex * crosslineSize;
            // This is the inverse rotation of worldToGrid; results land in lastWorldX and
            // lastWorldY.
            lastWorldX = originX + localX * cosAngle - localY * sinAngle;
            lastWorldY = originY + localX * sinAngle + localY * cosAngle;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public double toWorldY( double u, double v )
    {
        try
        {
            // Same local coordinates as toWorldX, rotated onto the world Y axis; localX and localY
            // are overwritten as a side effect.
            localX = (u - (double) originInline) * inverseInlineIncrement * inlineSize;
            localY = (v - (double) originCrossline) * inverseCrosslineIncrement * crosslineSize;
            return originY + cosAngle * localY + sinAngle * localX;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
        return 0.0;
    }

    public double toWorldX( double u, double v )
    {
        try
        {
            // Accepts fractional grid numbers without rounding: origin (1000, 2000), angle 0,
            // originInline 100, increment 2, size 25 and u = 105 give localX 62.5 and worldX
            // 1062.5.
            localX = (u - (double) originInline) * inverseInlineIncrement * inlineSize;
            localY = (v - (double) originCrossline) * inverseCrosslineIncrement * crosslineSize;
            return originX + cosAngle * localX - sinAngle * localY;
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
        return 0.0;
    }

    public int getFirstInline()
    {
        return minInline;
    }

    public int getFirstCrossline()
    {
        return minCrossline;
    }

    public int getLastInline()
    {
        return maxInline;
    }

    public int getLastCrossline()
    {
        return maxCrossline;
    }

    public int getCrosslineStep()
    {
        return crosslineIncrement;
    }

    public int getInlineStep()
    {
        return inlineIncrement;
    }

    public int getInlineCount()
    {
        return inlineCount;
    }

    public int getCrosslineCount()
    {
        return crosslineCount;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Returns copy(), so a clone has the definition but empty bounds and zero counts.
        return copy();
    }

    public void includePoints( List<Point2D.Double> pointArray, double margin )
        throws Exception
    {
        try
        {
            int pointCount = pointArray.size();
            // Bounds are reset first, so they cover only this list, each point widened by a square
            // of half-width margin; an empty list leaves spans of 0.
            resetBounds();
            for( int i = 0; i < pointCount; i++ )
            {
                Point2D.Double pt = pointArray.get( i );
                includeSquare( pt.x, pt.y, margin );
            }

        }
        catch( Exception e )
        {
            throw e;
        }
    }

    /**
     * Smallest local coordinates among included points; no matching maximums are kept.
     */
    public double minLocalX;
    public double minLocalY;
    public double originX;
    public double originY;
    public int originInline;
    public int originCrossline;
    public int inlineIncrement;
    public int crosslineIncrement;
    public double inlineSize;
    public double crosslineSize;
    public double angle;
    protected double cosAngle;
    protected double sinAngle;
    protected double inverseInlineIncrement;
    protected double inverseCrosslineIncrement;
    protected double inverseInlineSize;
    protected double inverseCrosslineSize;
    protected int minInline;
    protected int maxInline;
    protected int inlineCount;
    protected int minCrossline;
    protected int maxCrossline;
    protected int crosslineCount;
    public double worldY;
    public double worldX;
    public static final String DEFAULT_FILE_NAME = "GridDefinition3D.xml";
    public static final String ORIGIN_X_KEY = "OriginX";
    public static final String ORIGIN_Y_KEY = "OriginY";
    public static final String ORIGIN_INLINE_KEY = "OriginInline";
    public static final String ORIGIN_CROSSLINE_KEY = "OriginCrossline";
    public static final String INLINE_INCREMENT_KEY = "InlineIncrement";
    public static final String CROSSLINE_INCREMENT_KEY = "CrosslineIncrement";
    public static final String INLINE_SIZE_KEY = "InlineSize";
    public static final String CROSSLINE_SIZE_KEY = "CrosslineSize";
    public static final String ANGLE_KEY = "Angle";
    /**
     * Results of the last conversion call, valid only until the next call on this instance.
     */
    public double lastWorldX;
    public double lastWorldY;
    public double localX;
    public double localY;
    public int inlineIndex;
    public int crosslineIndex;
    public int inlineCoord;
    public int crosslineCoord;
    public int inlineOffset;
    public int crosslineOffset;
}
