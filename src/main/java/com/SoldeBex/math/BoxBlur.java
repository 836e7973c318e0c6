/*
 * Blurs a rectangular float grid in place: each cell becomes the mean of all cells within radius
 * rows and columns of it, with the window clipped at the edges. A snapshot of the input in buffer
 * is read throughout, so every average uses original values rather than ones already overwritten.
 */
package com.SoldeBex.math;

public class BoxBlur
{

    public BoxBlur()
    {
        buffer = new float[3][3];
    }

    public void blur( float[][] x, int radius )
    {
        try
        {
            int halfWidth = radius;
            int rows = x.length;
            int columns = x[0].length;
            // The buffer is reallocated only when the shape changes, so repeated blurs of
            // same-size grids reuse it.
            boolean resizeBuffer = rows != buffer.length || columns != buffer[0].length;
            if( resizeBuffer )
                buffer = new float[rows][columns];
            int i, j;
            for( i = 0; i < rows; i++ )
                for( j = 0; j < columns; j++ )
                    buffer[i][j] = x[i][j];

            for( int irow = 0; irow < rows; irow++ )
                for( int icol = 0; icol < columns; icol++ )
                {
                    // Clipping shrinks edge windows: radius 1 at corner (0,0) of a 5x5 grid covers
                    // rows 0-1 and columns 0-1, so 4 cells are averaged instead of 9.
                    int rowStart = Math.max( irow - halfWidth, 0 );
                    int rowEnd = Math.min( irow + halfWidth, rows - 1 );
                    int colStart = Math.max( icol - halfWidth, 0 );
                    int colEnd = Math.min( icol + halfWidth, columns - 1 );
                    float total = 0.0F;
                    int count = 0;
                    for( int row = rowStart; row <= rowEnd; row++ )
                    {
                        for( int col = colStart; col <= colEnd; col++ )
                        {
                            total += buffer[row][col];
                            count++;
                        }

                    }

                    x[irow][icol] = total / (float) count;
                }

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    protected float[][] buffer;
}
