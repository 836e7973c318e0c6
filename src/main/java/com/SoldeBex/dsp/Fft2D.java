/*
 * Runs a two-dimensional spectral transform over a rows-by-cols grid by copying it into a
 * zero-padded grid and passing each column, then each row, through one-dimensional
 * SpectralTransform objects. inverse2D goes back the other way: rows first, then columns, then it
 * copies the top-left rows-by-cols block back. allocate must be called before anything else,
 * because it creates every buffer and both transforms. toPolar and applyCutoffMask work on the
 * padded spectrum, so they belong between forward2D and inverse2D.
 */
package com.SoldeBex.dsp;

import com.SoldeBex.log.ExceptionLog;

public class Fft2D
{
    /**
     * rowFft is sized from cols and colFft from rows, and their capacities fix paddedCols and
     * paddedRows.
     */
    protected SpectralTransform rowFft;
    protected SpectralTransform colFft;
    protected int paddedRows;
    protected int paddedCols;
    /**
     * Working spectrum, indexed [row][column], with paddedRows by paddedCols cells.
     */
    protected double[][] paddedReal;
    protected double[][] paddedImag;
    /**
     * Scratch vectors reused for every column or row in both forward2D and inverse2D, so their
     * contents change on each call.
     */
    protected double[] colReal;
    protected double[] colImag;
    protected double[] rowReal;
    protected double[] rowImag;
    /**
     * Size of the unpadded grid; allocate keeps each at least 1.
     */
    protected int rows;
    protected int cols;
    protected double[][] real;
    protected double[][] imag;
    /**
     * Filled only by toPolar, so these go stale after any later change to the padded spectrum.
     */
    protected double[][] paddedMagnitude;
    protected double[][] paddedPhase;
    
    // Getters
    public int getPaddedRows() {return (paddedRows);}
    public int getPaddedCols() {return (paddedCols);}
    /**
     * Returns the field itself, so a caller's writes change this object's buffers directly.
     */
    public double[][] getPaddedReal() {return (paddedReal);}
    public double[][] getPaddedImag() {return (paddedImag);}
    public double[][] getPaddedMagnitude() {return (paddedMagnitude);}
    public double[][] getPaddedPhase() {return (paddedPhase);}
    public int getRows() {return (rows);}
    public int getCols() {return (cols);}
    public double[][] getReal() {return (real);}
    public double[][] getImag() {return (imag);}
    
    // Set to zero every component lying outside the ellipse given by the row and column cutoffs
    public void applyCutoffMask(double rowCutoff, double colCutoff)
    {
        try{
            // Each cutoff is clamped to 0.05..0.95, so a rowCutoff of 2 acts as 0.95.
            rowCutoff = Math.max(0.05, Math.min(0.95, rowCutoff));
            colCutoff = Math.max(0.05, Math.min(0.95, colCutoff));

            double cc, r, c, ix, iy;
            // Loops start at 0. DC lies at the centre of the ellipse and is never zeroed.
            for (int i=0; i<paddedCols; i++)
            {
                for (int j=0; j<paddedRows; j++)
                {
                    // Indices in the upper half are folded to their distance from DC; with
                    // paddedCols 8, i=6 becomes ii=2.
                    int ii = i;
                    if (ii >= paddedCols / 2) ii = paddedCols - i;
                    int jj = j;
                    if (jj >= paddedRows / 2) jj = paddedRows - j;
                    // ix and iy scale that distance to 0..1, where 1 is the Nyquist index (ii =
                    // paddedCols/2).
                    ix = 2.0 * ii / paddedCols;
                    iy = 2.0 * jj / paddedRows;
                    c = ix / colCutoff;
                    r = iy / rowCutoff;
                    cc = Math.sqrt(r * r + c * c);
                    // A cell survives only inside the ellipse. With paddedCols 8, colCutoff 0.5
                    // and jj 0, i=2 gives ix 0.5 and cc 1 and is kept, while i=3 gives cc 1.5 and
                    // is zeroed.
                    if (cc > 1)
                    {
                        this.paddedImag[j][i] = 0;
                        this.paddedReal[j][i] = 0;
                    }
                }
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    
    public void allocate(int rows, int cols)
    {
        try{
            // Zero or negative sizes become 1, so the grids are never empty.
            this.rows = Math.max(1, rows);
            this.cols = Math.max(1, cols);
            this.real = new double[this.rows][this.cols];
            this.imag = new double[this.rows][this.cols];
            rowFft = new SpectralTransform(this.cols);
            // The padded sizes come from the transforms' capacities, not from rows and cols, so
            // forward2D must zero the extra cells.
            paddedCols = rowFft.getCapacity();
            colFft = new SpectralTransform(this.rows);
            paddedRows = colFft.getCapacity();
            paddedReal = new double[paddedRows][paddedCols];
            paddedImag = new double[paddedRows][paddedCols];
            paddedMagnitude = new double[paddedRows][paddedCols];
            paddedPhase = new double[paddedRows][paddedCols];
            colReal = new double[paddedRows];
            colImag = new double[paddedRows];
            rowReal = new double[paddedCols];
            rowImag = new double[paddedCols];
            // Only the unpadded grid is zeroed here; Java already zero-fills the new padded
            // arrays.
            fill(0, 0);
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    public void fill(double real, double imag) throws Exception
    {
        try{
            // Covers only rows by cols; fillPadded is the counterpart that sets every padded cell.
            for (int r=0; r<rows; r++)
            {
                for (int c=0; c<cols; c++)
                {
                    this.real[r][c] = real;
                    this.imag[r][c] = imag;
                }
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    public void fillPadded(double real, double imag) throws Exception
    {
        try{
            for (int r=0; r<paddedRows; r++)
            {
                for (int c=0; c<paddedCols; c++)
                {
                    this.paddedReal[r][c] = real;
                    this.paddedImag[r][c] = imag;
                }
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }
    
    /**
     * Largest magnitude found by the latest toPolar call; it stays 0 when every cell is zero.
     */
    protected double maxMagnitude = 0;
    public double getMaxMagnitude() {return (maxMagnitude);}

    public void toPolar()
    {
        try{
            double re, im, magnitude, p, magSq;
            // Reset on every call, so the maximum reflects only the current spectrum.
            maxMagnitude = 0;
            for (int y = 0; y < this.paddedRows; y++)
            {
                for (int x = 0; x < this.paddedCols; x++)
                {
                    re = this.paddedReal[y][x];
                    im = this.paddedImag[y][x];
                    magSq = (re*re) + (im*im);
                    // Cells with zero power store 0 for both magnitude and phase.
                    if (magSq > 0)
                    {
                        p = Math.sqrt(magSq);
                        this.paddedMagnitude[y][x] = p;
                        this.paddedPhase[y][x] = Math.atan2(im, re);
                        maxMagnitude = Math.max(maxMagnitude, this.paddedMagnitude[y][x]);
                    }
                    else
                    {
                        this.paddedMagnitude[y][x] = 0;
                        this.paddedPhase[y][x] = 0;
                    }
                }
            }
        } catch(Exception e){
            ExceptionLog.report(e);
        }
    }

    public void setColumn(int column, float[] data) throws Exception
    {
        try{
            // Copies at most rows values and clears the imaginary part; with rows 5 and a
            // 3-element array, rows 3 and 4 are set to zero. A column index out of range throws,
            // and the exception is reported and rethrown.
            int len = Math.min(rows, data.length);
            for (int i=0; i<len; i++)
            {
                this.real[i][column] = data[i];
                this.imag[i][column] = 0;
            }
            for (int i=len; i<rows; i++)
            {
                this.real[i][column] = 0;
                this.imag[i][column] = 0;
            }
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    public void setColumn(int column, double[] data) throws Exception
    {
        try{
            int len = Math.min(rows, data.length);
            for (int i=0; i<len; i++)
            {
                this.real[i][column] = data[i];
                this.imag[i][column] = 0;
            }
            for (int i=len; i<rows; i++)
            {
                this.real[i][column] = 0;
                this.imag[i][column] = 0;
            }
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    /**
     * Reads only the real part; entries of data at or beyond rows are left untouched.
     */
    public void getColumn(int column, float[] data) throws Exception
    {
        try{
            int len = Math.min(rows, data.length);
            for (int i=0; i<len; i++) data[i] = (float)this.real[i][column];
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    public void getColumn(int column, double[] data) throws Exception
    {
        try{
            // Same as the float version, without the narrowing cast.
            int len = Math.min(rows, data.length);
            for (int i=0; i<len; i++) data[i] = this.real[i][column];
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
    
    public void forward2D() throws Exception
    {
        try{
            // Copy the existing data into the padded FFT buffers
            for (int y=0; y<paddedRows; y++)
            {
                for (int x=0; x<paddedCols; x++)
                {
                    if (y < rows && x < cols)
                    {
                        paddedReal[y][x] = real[y][x];
                        paddedImag[y][x] = imag[y][x];
                    }
                    else
                    {
                        paddedReal[y][x] = 0.0;
                        paddedImag[y][x] = 0.0;
                    }
                }
            }
            // Transform the columns
            for (int i=0; i<paddedCols; i++)
            {
                for (int j=0; j<paddedRows; j++)
                {
                    colReal[j] = paddedReal[j][i];
                    colImag[j] = paddedImag[j][i];
                }
                // Each column goes through colFft and the result is read back from its real and
                // imaginary arrays; the rows are processed next, using the column results.
                this.colFft.setComplex(colReal, colImag);
                for (int j=0; j<paddedRows; j++)
                {
                    // getReal() is called for each element, so the loop relies on it returning the
                    // same arrays that setComplex filled.
                    paddedReal[j][i] = colFft.getReal()[j];
                    paddedImag[j][i] = colFft.getImag()[j];
                }
            }
            // Transform the rows
            for (int i=0; i<paddedRows; i++)
            {
                for (int j=0; j<paddedCols; j++)
                {
                    rowReal[j] = paddedReal[i][j];
                    rowImag[j] = paddedImag[i][j];
                }
                this.rowFft.setComplex(rowReal, rowImag);
                for (int j=0; j<paddedCols; j++)
                {
                    paddedReal[i][j] = rowFft.getReal()[j];
                    paddedImag[i][j] = rowFft.getImag()[j];
                }
            }
        } catch(Exception e){
            // Failures are reported and rethrown.
            ExceptionLog.report(e);
            throw e;
        }
        
    }
    
    public void inverse2D() throws Exception
    {
        try{
            // Inverse transform the rows
            for (int i=0; i<this.paddedRows; i++)
            {
                for (int j=0; j<this.paddedCols; j++)
                {
                    // The row spectrum is written straight into the arrays that rowFft exposes,
                    // and getComplex then fills rowReal and rowImag from them.
                    this.rowFft.getReal()[j] = paddedReal[i][j];
                    this.rowFft.getImag()[j] = paddedImag[i][j];
                }
                this.rowFft.getComplex(rowReal, rowImag);
                for (int j=0; j<this.paddedCols; j++)
                {
                    paddedReal[i][j] = rowReal[j];
                    paddedImag[i][j] = rowImag[j];
                }
            }
            // Inverse transform the columns
            for (int i = 0; i < this.paddedCols; i++)
            {
                for (int j = 0; j < this.paddedRows; j++)
                {
                    this.colFft.getReal()[j] = paddedReal[j][i];
                    this.colFft.getImag()[j] = paddedImag[j][i];
                }
                colFft.getComplex(colReal, colImag);
                for (int j = 0; j < this.paddedRows; j++)
                {
                    paddedReal[j][i] = colReal[j];
                    paddedImag[j][i] = colImag[j];
                }
            }
            // Copy the unpadded part back
            for (int y = 0; y < this.rows; y++)
            {
                for (int x = 0; x < this.cols; x++)
                {
                    this.real[y][x] = this.paddedReal[y][x];
                    this.imag[y][x] = this.paddedImag[y][x];
                }
            }
        } catch(Exception e){
            ExceptionLog.report(e);
            throw e;
        }
    }
}
