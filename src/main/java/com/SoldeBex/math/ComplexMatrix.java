/*
 * Stores a dense complex matrix as parallel real and imaginary arrays indexed [row][col], with
 * operations that write their result into this matrix. The magnitude and phase arrays and the
 * maximum-entry fields are derived data that only computePolar refreshes, so it must be called
 * after the entries change and before those are read. loadRow and loadColumn copy one row or
 * column into scratch buffers, which multiply reads from its operands. resize reallocates the
 * arrays only when the shape changes, and the getters return these internal arrays directly.
 */
package com.SoldeBex.math;

import com.SoldeBex.log.ExceptionLog;

//////////////////////////////////////////////////////////////////////
// ComplexMatrix
//////////////////////////////////////////////////////////////////////

public class ComplexMatrix
{

	//////////////////////////////////////////////////////////////////////
	// Members
	//////////////////////////////////////////////////////////////////////

	protected int rows = 0;
	/**
	 * At least 1 once resize has run, since sizes below 1 are raised to 1.
	 */
	public int getRows() { return rows; }

	protected int columns = 0;
	public int getColumns() { return columns; }

	protected double[][] real;
	public double[][] getReal() { return real; }

	protected double[][] imag;
	public double[][] getImag() { return imag; }

	/**
	 * Radians in the range of Math.atan2, filled by computePolar.
	 */
	protected double[][] phase;
	public double[][] getPhase() { return phase; }

	protected double[][] magnitude;
	public double[][] getMagnitude() { return magnitude; }

	/**
	 * Largest magnitude from the last computePolar, with maxRow and maxColumn giving its first
	 * position in row-by-row order, since ties do not replace it.
	 */
	protected double maxMagnitude = 0.0;
	public double getMaxMagnitude() { return maxMagnitude; }

	protected int maxRow = 0;
	public int getMaxRow() { return maxRow; }

	protected int maxColumn = 0;
	public int getMaxColumn() { return maxColumn; }

	/**
	 * Scratch buffers of length rows, filled by loadColumn; rowReal and rowImag below have length
	 * columns and are filled by loadRow.
	 */
	protected double[] colReal;
	public double[] getColReal() { return colReal; }

	protected double[] colImag;
	public double[] getColImag() { return colImag; }

	protected double[] rowReal;
	public double[] getRowReal() { return rowReal; }

	protected double[] rowImag;
	public double[] getRowImag() { return rowImag; }

	//////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////

	public ComplexMatrix(ComplexMatrix source)
	{
		try
		{
			// Rows start at 0 here, so resize allocates before the copy.
			copyFrom(source);
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}

	//////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////

	public ComplexMatrix()
	{
		try
		{
			// Starts as a 3 by 3 matrix of zeros.
			resize(3, 3);
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}

	//////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////

	public ComplexMatrix(int rows, int columns)
	{
		try
		{
			resize(rows, columns);
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}

	//////////////////////////////////////////////////////////////////////
	// computePolar
	//////////////////////////////////////////////////////////////////////

	public void computePolar()
	{
		try
		{
			// If every entry is near zero, the maximum stays 0 at row 0, column 0.
			maxRow = 0;
			maxColumn = 0;
			maxMagnitude = 0.0;

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					double sq = real[row][col] * real[row][col] + imag[row][col] * imag[row][col];
					// Entries with squared magnitude at most 1e-30, i.e. magnitude at most 1e-15,
					// get magnitude and phase 0 rather than an angle from rounding-level parts,
					// and never become the maximum; for 3+4i the magnitude is 5 and the phase
					// atan2(4,3) ≈ 0.927.
					if (sq > 1.0e-30)
					{
						magnitude[row][col] = Math.sqrt(sq);
						phase[row][col] = Math.atan2(imag[row][col], real[row][col]);
						if (magnitude[row][col] > maxMagnitude)
						{
							maxMagnitude = magnitude[row][col];
							maxRow = row;
							maxColumn = col;
						}
					}
					else
					{
						magnitude[row][col] = 0.0;
						phase[row][col] = 0.0;
					}
				}
			}
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}

	//////////////////////////////////////////////////////////////////////
	// fill
	//////////////////////////////////////////////////////////////////////

	public void fill(double real, double imag) throws Exception
	{
		try
		{
			// Magnitude and phase keep their old values until computePolar runs.
			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					this.real[row][col] = real;
					this.imag[row][col] = imag;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// normSquared
	//////////////////////////////////////////////////////////////////////

	public double normSquared() throws Exception
	{
		try
		{
			double sum = 0.0;
			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					// Sum of |z|² over all entries, the squared Frobenius norm; a column [1+i, 2]
					// gives 2 + 4 = 6.
					sum = sum + real[row][col] * real[row][col] + imag[row][col] * imag[row][col];
					
				}
			}
			return sum;
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// multiply
	//////////////////////////////////////////////////////////////////////

	public void multiply(ComplexMatrix left, ComplexMatrix right) throws Exception
	{
		try
		{
			// Left's column count must equal right's row count; the result takes left's rows and
			// right's columns.
			if (right.getRows() != left.getColumns())
			{
				throw new Exception("right.columnCount() != left.rowCount()");
			}

			int rightRows = right.getRows();
			resize(left.getRows(), right.getColumns());

			for (int row = 0; row < rows; row++)
			{
				// Left's row is copied once per output row, while right's column is reloaded for
				// each output cell.
				left.loadRow(row);
				for (int col = 0; col < columns; col++)
				{
					right.loadColumn(col);

					double[] rr = right.getColReal();
					double[] ir = right.getColImag();
					double[] rl = left.getRowReal();
					double[] il = left.getRowImag();

					double sumReal = 0.0;
					double sumImag = 0.0;
					// Plain complex product without conjugation: for (1+2i)(3+4i), sumReal gets
					// 3·1 − 4·2 = −5 and sumImag gets 3·2 + 1·4 = 10.
					for (int index = 0; index < rightRows; index++)
					{
						sumReal += (rr[index] * rl[index] - ir[index] * il[index]);
						sumImag += (rr[index] * il[index] + rl[index] * ir[index]);
					}
					
					real[row][col] = sumReal;
					imag[row][col] = sumImag;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// addScaled
	//////////////////////////////////////////////////////////////////////

	public void addScaled(ComplexMatrix input, double factor) throws Exception
	{
		try
		{
			// Adds factor times input to each entry; the shapes must match exactly and are not
			// resized, and the real factor scales both parts.
			if (input.getColumns() != getColumns())
			{
				throw new Exception("input.columnCount() != columnCount()");
			}

			if (input.getRows() != getRows())
			{
				throw new Exception("input.rowCount() != rowCount()");
			}

			double[][] ar = input.getReal();
			double[][] ai = input.getImag();

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					real[row][col] += factor * ar[row][col];
					imag[row][col] += factor * ai[row][col];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// subtractScaled
	//////////////////////////////////////////////////////////////////////

	public void subtractScaled(ComplexMatrix input, double factor) throws Exception
	{
		try
		{
			// Same shape rule as addScaled; subtracting with factor 1.0 leaves this minus input.
			if (input.getColumns() != getColumns())
			{
				throw new Exception("input.columnCount() != columnCount()");
			}

			if (input.getRows() != getRows())
			{
				throw new Exception("input.rowCount() != rowCount()");
			}

			double[][] ar = input.getReal();
			double[][] ai = input.getImag();

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					real[row][col] -= factor * ar[row][col];
					imag[row][col] -= factor * ai[row][col];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// copyFrom
	//////////////////////////////////////////////////////////////////////

	public void copyFrom(ComplexMatrix source) throws Exception
	{
		try
		{
			// Arrays are kept when the shape matches; magnitude, phase and the maximum fields are
			// not copied and need computePolar.
			resize(source.getRows(), source.getColumns());

			double[][] ar = source.getReal();
			double[][] ai = source.getImag();

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					real[row][col] = ar[row][col];
					imag[row][col] = ai[row][col];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void transposeFrom(ComplexMatrix source) throws Exception
	{
		try
		{
			// The result has the source's columns as rows: a 2 by 3 source gives 3 by 2, with
			// entry [r][c] taken from source [c][r].
			resize(source.getColumns(), source.getRows());

			double[][] ar = source.getReal();
			double[][] ai = source.getImag();

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					real[row][col] = ar[col][row];
					imag[row][col] = ai[col][row];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	public void conjugateTransposeFrom(ComplexMatrix source) throws Exception
	{
		try
		{
			resize(source.getColumns(), source.getRows());

			double[][] ar = source.getReal();
			double[][] ai = source.getImag();

			for (int row = 0; row < rows; row++)
			{
				for (int col = 0; col < columns; col++)
				{
					real[row][col] = ar[col][row];
					// Also negates the imaginary part, so 1+2i at source [0][1] becomes 1−2i at
					// [1][0].
					imag[row][col] = -ai[col][row];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// resize
	//////////////////////////////////////////////////////////////////////

	protected void resize(int newRows, int newColumns)
	{
		try
		{
			// Sizes below 1 become 1, so resize(0, 5) gives a 1 by 5 matrix.
			int newRowCount = Math.max(1, newRows);
			int newColumnCount = Math.max(1, newColumns);

			// An unchanged shape returns early and keeps the data; any other shape replaces all
			// eight arrays with zero-filled ones, discarding the old entries.
			if ((newRowCount == rows) && (newColumnCount == columns)) { return; }

			rows = newRowCount;
			columns = newColumnCount;

			magnitude = new double[rows][columns];
			phase = new double[rows][columns];
			real = new double[rows][columns];
			imag = new double[rows][columns];

			rowReal = new double[columns];
			rowImag = new double[columns];
			colReal = new double[rows];
			colImag = new double[rows];
		}
		catch (Exception e) { ExceptionLog.report(e); }
	}

	//////////////////////////////////////////////////////////////////////
	// loadRow
	//////////////////////////////////////////////////////////////////////

	public void loadRow(int rowNum) throws Exception
	{
		try
		{
			// Valid rows are 0 to rows − 1; the copy overwrites the previous contents of rowReal
			// and rowImag.
			if ((rowNum < 0) || (rowNum >= rows))
			{
				throw new Exception("((row < 0) || (row >= m_rowCount))");
			}

			for (int col = 0; col < columns; col++)
			{
				rowReal[col] = real[rowNum][col];
				rowImag[col] = imag[rowNum][col];
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// loadColumn
	//////////////////////////////////////////////////////////////////////

	public void loadColumn(int colNum) throws Exception
	{
		try
		{
			// Valid columns are 0 to columns − 1; colReal and colImag are overwritten with that
			// column.
			if ((colNum < 0) || (colNum >= columns))
			{
				throw new Exception("((col < 0) || (col >= m_columnCount))");
			}

			for (int row = 0; row < rows; row++)
			{
				colReal[row] = real[row][colNum];
				colImag[row] = imag[row][colNum];
			}
		}
		catch (Exception e)
		{
			ExceptionLog.report(e);
			throw e;
		}
	}
}
