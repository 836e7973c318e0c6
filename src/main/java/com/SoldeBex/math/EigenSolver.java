/*
 * Small complex-matrix routines: a printer for the 0/1 matrix of an index mapping, a unitary
 * discrete Fourier matrix with a demo that multiplies it by its conjugate transpose, and two
 * iterative solvers for matrix * x = b. The solvers keep intermediate vectors in scratch
 * ComplexMatrix fields created once per instance and overwritten by every call, so one instance
 * cannot run two solves at once. Both solvers report an exception to ExceptionLog and then rethrow
 * it, whereas the static helpers only report.
 */
package com.SoldeBex.math;

import com.SoldeBex.log.ExceptionLog;

public class EigenSolver
{

    /**
     * Resizes p to rows x columns and sets entry (i, j) to 1 exactly when r[j] == i, printing each
     * 1; for r = {2, 0, 1} the ones sit at (0,1), (1,2) and (2,0). r needs at least columns
     * entries.
     */
    public static void printPermutation( ComplexMatrix p, int columns, int rows, int[] r )
    {
        try
        {
            p.resize( rows, columns );
            double[][] pr = p.getReal();
            double[][] pi = p.getImag();
            int i, j;
            for( i = 0; i < rows; i++ )
            {
                for( j = 0; j < columns; j++ )
                {
                    pr[i][j] = pi[i][j] = 0.0;
                    if( r[j] == i )
                        pr[i][j] = 1.0;
                    if( pr[i][j] > 0.1 )
                    {
                        String s =
                                String.format( "row = %d  col = %d  val = %f", i, j, (float) pr[i][j] );
                        System.out.println( s );
                    }
                }
            }
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    /**
     * Builds the 10x10 Fourier matrix F, forms F^H F and prints every entry; since F is unitary
     * the printout shows 1 on the diagonal and values near 0 elsewhere.
     */
    public static void runDemo()
    {
        try
        {
            int n = 10;
            ComplexMatrix u = new ComplexMatrix();
            fillFourierMatrix( u, n );
            ComplexMatrix temp = new ComplexMatrix();
            temp.conjugateTransposeFrom( u );
            ComplexMatrix prod = new ComplexMatrix();
            prod.multiply( temp, u );
            int i, j;
            for( i = 0; i < n; i++ )
            {
                for( j = 0; j < n; j++ )
                {
                    String s =
                            String.format( "%d  %d  %f  %f",
                                           i,
                                           j,
                                           (float) prod.getReal()[i][j],
                                           (float) prod.getImag()[i][j] );
                    System.out.println( s );
                }
            }
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    public static void fillFourierMatrix( ComplexMatrix m, int dim )
    {
        try
        {
            m.resize( dim, dim );
            double[][] r = m.getReal();
            double[][] i = m.getImag();
            // Entry (row, col) is exp(-2*pi*i*row*col/dim)/sqrt(dim); the 1/sqrt(dim) scale makes
            // the matrix unitary, e.g. for dim 4 every entry has magnitude 0.5.
            double scale = 1.0 / Math.sqrt( dim );
            double dx = 2.0 * Math.PI / (double) dim;
            for( int row = 0; row < dim; row++ )
                for( int col = 0; col < dim; col++ )
                {
                    r[row][col] = scale * Math.cos( (double) (dx * row * col) );
                    i[row][col] = -scale * Math.sin( (double) (dx * row * col) );
                }

        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    /**
     * Runs inverseIterate on the symmetric positive definite system [[4,1],[1,3]] x = b, first
     * with b = (1, 2) from the guess (2, 1), then with b = (1+i, 2) from zero. Two steps suffice
     * for a 2x2 system in exact arithmetic, so the first x approaches (1/11, 7/11); results stay
     * in x and are not printed.
     */
    public static void runSolverExample()
    {
        try
        {
            EigenSolver e = new EigenSolver();
            ComplexMatrix A = new ComplexMatrix( 2, 2 );
            A.getReal()[0][0] = 4.0;
            A.getReal()[0][1] = 1.0;
            A.getReal()[1][0] = 1.0;
            A.getReal()[1][1] = 3.0;
            ComplexMatrix b = new ComplexMatrix( 2, 1 );
            b.getReal()[0][0] = 1.0;
            b.getReal()[1][0] = 2.0;
            ComplexMatrix x = new ComplexMatrix( 2, 1 );
            x.getReal()[0][0] = 2.0;
            x.getReal()[1][0] = 1.0;
            e.inverseIterate( A, b, x, 2 );
            b.getImag()[0][0] = 1.0;
            x.getReal()[0][0] = x.getReal()[1][0] = 0.0;
            x.getImag()[0][0] = x.getImag()[1][0] = 0.0;
            e.inverseIterate( A, b, x, 2 );
        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
        }
    }

    // Conjugate gradient steps for the square system matrix * x = b.
    public void inverseIterate( ComplexMatrix matrix, ComplexMatrix b, ComplexMatrix x, int steps )
            throws Exception
    {
        try
        {
            // Preconditions: a square matrix and a single-column b of the same height. The matrix
            // must be Hermitian positive definite for the method to converge, and only the real
            // part of p^H A p is used as the step denominator.
            if( matrix.getColumns() != matrix.getRows() )
                throw new Exception( "matrix.columnCount() != matrix.rowCount()" );
            if( b.getRows() != matrix.getRows() )
                throw new Exception( "if (b.rowCount() != matrix.rowCount())" );
            if( b.getColumns() != 1 )
                throw new Exception( "b.columnCount() != 1" );
            // x is used as the starting guess; the residual r = b - A x is kept in norm and the
            // first search direction p in iterate.
            x.resize( b.getRows(), 1 );
            shiftedMatrix.multiply( matrix, x );
            norm.copyFrom( b );
            norm.subtractScaled( shiftedMatrix, 1.0 );
            iterate.copyFrom( norm );
            double rDotr = norm.normSquared();
            for( int i = 0; i < steps; i++ )
            {
                shiftedMatrix.multiply( matrix, iterate );
                // p^H is formed as a 1 x n row, so quotient becomes the 1 x 1 product p^H A p.
                identityMatrix.conjugateTransposeFrom( iterate );
                quotient.multiply( identityMatrix, shiftedMatrix );
                double Ar = quotient.getReal()[0][0];
                double Ai = quotient.getImag()[0][0];
                // alpha = r^H r / p^H A p; the residual is then updated with the same A p instead
                // of recomputing b - A x.
                double alpha = rDotr / Ar;
                x.addScaled( iterate, alpha );
                norm.subtractScaled( shiftedMatrix, alpha );
                double newRDotR = norm.normSquared();
                // beta = new r^H r / old r^H r; the next direction r + beta p is built in
                // workMatrix because iterate still holds the old p.
                double beta = newRDotR / rDotr;
                workMatrix.copyFrom( norm );
                workMatrix.addScaled( iterate, beta );
                iterate.copyFrom( workMatrix );
                rDotr = newRDotR;
            }

        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
            throw e;
        }
    }

    protected ComplexMatrix shiftedMatrix;
    protected ComplexMatrix workMatrix;
    protected ComplexMatrix identityMatrix;
    protected ComplexMatrix residual;
    protected ComplexMatrix quotient;
    protected ComplexMatrix projection;
    protected ComplexMatrix gradient;
    protected ComplexMatrix product;
    protected ComplexMatrix iterate;
    protected ComplexMatrix norm;
    protected ComplexMatrix difference;
    protected ComplexMatrix work1;
    protected ComplexMatrix work2;
    protected ComplexMatrix work3;

    public EigenSolver()
    {
        shiftedMatrix = new ComplexMatrix();
        workMatrix = new ComplexMatrix();
        identityMatrix = new ComplexMatrix();
        residual = new ComplexMatrix();
        quotient = new ComplexMatrix();
        projection = new ComplexMatrix();
        gradient = new ComplexMatrix();
        product = new ComplexMatrix();
        iterate = new ComplexMatrix();
        norm = new ComplexMatrix();
        difference = new ComplexMatrix();
        work1 = new ComplexMatrix();
        work2 = new ComplexMatrix();
        work3 = new ComplexMatrix();
    }

    // Gradient steps using the conjugate transpose of a possibly non-square matrix.
    public void iterateDeflated( ComplexMatrix matrix, ComplexMatrix b, ComplexMatrix x, int steps )
            throws Exception
    {
        // Runs conjugate gradient on the normal equations A^H A x = A^H b without forming A^H A,
        // so matrix need not be square; x is sized to the column count and reset to zero,
        // discarding any previous contents.
        try
        {
            if( b.getRows() != matrix.getRows() )
                throw new Exception( "if (b.rowCount() != matrix.rowCount())" );
            if( b.getColumns() != 1 )
                throw new Exception( "b.columnCount() != 1" );
            x.resize( matrix.getColumns(), 1 );
            projection.conjugateTransposeFrom( matrix );
            x.fill( 0.0, 0.0 );
            // With x = 0 the residual r = b lives in gradient; norm holds A^H r, which is also the
            // first direction p, and product caches A p.
            gradient.copyFrom( b );
            norm.multiply( projection, b );
            iterate.copyFrom( norm );
            product.multiply( matrix, iterate );
            for( int i = 0; i < steps; i++ )
            {
                work1.copyFrom( product );
                work3.copyFrom( norm );
                work2.copyFrom( iterate );
                difference.copyFrom( gradient );
                double rDotr = work3.normSquared();
                // The step is |A^H r|^2 / |A p|^2; for example norms squared of 4 and 8 give a
                // step of 0.5 along p.
                double A = rDotr / work1.normSquared();
                x.addScaled( iterate, A );
                gradient.subtractScaled( product, A );
                norm.multiply( projection, gradient );
                double newRDotR = norm.normSquared();
                double B = newRDotR / rDotr;
                // The new direction is A^H r + B p, built aside because it needs the old p.
                workMatrix.copyFrom( norm );
                workMatrix.addScaled( iterate, B );
                iterate.copyFrom( workMatrix );
                product.multiply( matrix, iterate );
            }

        }
        catch( Exception e )
        {
            ExceptionLog.report( e );
            throw e;
        }
    }
}
