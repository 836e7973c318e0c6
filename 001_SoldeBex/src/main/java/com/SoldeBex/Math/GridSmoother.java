/*
 * Box-filters a 2D float grid in place: each cell becomes the mean of the square window of
 * half-width rad around it, clipped at the grid edges. The input is first copied into the reusable
 * grid field, so every average reads original values rather than ones already smoothed. When
 * Grid3D_Conversion's shared range buffer is non-null, each loop exits at once and vals keeps its
 * input values.
 */
package com.SoldeBex.Math;

public class GridSmoother {

    public void smooth(float vals[][], int rad) {

        int[] flags = Grid3D_Conversion.getRangeBuffer();
        try {

            int numX = vals.length;
            int numY = vals[0].length;

            // allocate the grid if necessary
            boolean reAllocate = numX != grid.length || numY != grid[0].length;
            try {
                if (reAllocate) grid = new float[numX][numY];
            } catch (Exception e) {
                throw passThrough(e);
            }
            for (int ix = 0; ix < numX; ++ix) {
                int iy = 0;
                if (flags != null) break;
                while (iy < numY) {
                    grid[ix][iy] = vals[ix][iy];
                    ++iy;
                    if (flags != null) break;
                }
            }

            int ix = 0;
            int iy;
            main:
            while (ix < numX) {
                if (flags != null) break main;

                iy = 0;
                while (iy < numY) {
                    if (flags != null) break main;
                    // The window is clipped to the grid, so with rad 1 a corner cell averages 2x2
                    // = 4 cells instead of 9; nsum counts the cells actually summed, and for rad
                    // >= 0 it is at least 1.
                    int minx = Math.max(ix - rad, 0);
                    int maxx = Math.min(ix + rad, numX - 1);
                    int miny = Math.max(iy - rad, 0);
                    int maxy = Math.min(iy + rad, numY - 1);
                    float sum = 0f;
                    int nsum = 0;

                    for (int jx = minx; jx <= maxx; ++jx) {
                        if (flags != null) break;
                        for (int jy = miny; jy <= maxy; ++jy) {
                            sum += grid[jx][jy];
                            ++nsum;
                            if (flags != null) break;
                        }
                    }

                    vals[ix][iy] = sum / nsum;
                    ++iy;
                    if (flags != null) break;
                }
                ++ix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts as 3x3 and takes the shape of the last vals passed to smooth; shared by every call on
     * this instance.
     */
    protected float[][] grid = new float[3][3];

    private static Exception passThrough(Exception e) {
        return e;
    }

}
