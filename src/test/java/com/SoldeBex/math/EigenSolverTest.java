/*
 * Compares EigenSolver and ComplexMatrix results with answers worked by hand. The checks cover a
 * square solve with real and complex right sides, two least-squares systems of different shape,
 * and a Fourier matrix whose conjugate transpose is its inverse. They also cover a single complex
 * product and its polar form. The second test feeds mismatched shapes and expects throws, each
 * reported to ExceptionLog. matrix builds a ComplexMatrix from real rows.
 */
package com.SoldeBex.math;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.log.ExceptionLog;
import org.junit.jupiter.api.Test;

class EigenSolverTest
{
    static ComplexMatrix matrix(double[][] re)
    {
        ComplexMatrix m = new ComplexMatrix(re.length, re[0].length);
        // Each row is cloned so later writes into the matrix do not touch the caller's arrays.
        for (int r = 0; r < re.length; r++) m.getReal()[r] = re[r].clone();
        return m;
    }

    @Test
    void solversGiveHandSolvedAnswers() throws Exception
    {
        // [[4,1],[1,3]] x = [1,2]: x = [1/11, 7/11]; with b0 = 1+i: [(1+3i)/11, (7-i)/11].
        EigenSolver e = new EigenSolver();
        ComplexMatrix a = matrix(new double[][] {{4, 1}, {1, 3}});
        ComplexMatrix b = matrix(new double[][] {{1}, {2}});
        ComplexMatrix x = matrix(new double[][] {{2}, {1}});
        e.inverseIterate(a, b, x, 2);
        assertEquals(1 / 11.0, x.getReal()[0][0], 1e-12);
        assertEquals(7 / 11.0, x.getReal()[1][0], 1e-12);
        // This makes b = [1+i, 2]; with A⁻¹ = [[3,-1],[-1,4]]/11 the imaginary part of x is
        // A⁻¹[1,0] = [3/11, -1/11].
        b.getImag()[0][0] = 1;
        x = new ComplexMatrix(2, 1);
        e.inverseIterate(a, b, x, 2);
        assertEquals(1 / 11.0, x.getReal()[0][0], 1e-12);
        assertEquals(3 / 11.0, x.getImag()[0][0], 1e-12);
        assertEquals(7 / 11.0, x.getReal()[1][0], 1e-12);
        assertEquals(-1 / 11.0, x.getImag()[1][0], 1e-12);

        // Least squares: A = [[1,0],[0,2],[1,1]], b = [1,2,2]; A^T A = [[2,1],[1,5]], A^T b = [3,6]
        // gives x = [1,1]. The same solver on a second system of other shape: [[1,1],[1,-1],[2,0]],
        // b = [3,1,5]: A^T A = [[6,0],[0,2]], A^T b = [14,2] gives x = [7/3, 1].
        int before = ExceptionLog.getInstance().getTotalCount();
        // An empty matrix is filled in by iterateDeflated and then reused for a system of another
        // shape.
        ComplexMatrix ls = new ComplexMatrix();
        e.iterateDeflated(matrix(new double[][] {{1, 0}, {0, 2}, {1, 1}}), matrix(new double[][] {{1}, {2}, {2}}), ls, 2);
        assertEquals(1.0, ls.getReal()[0][0], 1e-12);
        assertEquals(1.0, ls.getReal()[1][0], 1e-12);
        e.iterateDeflated(matrix(new double[][] {{1, 1}, {1, -1}, {2, 0}}), matrix(new double[][] {{3}, {1}, {5}}), ls, 2);
        assertEquals(7 / 3.0, ls.getReal()[0][0], 1e-12);
        assertEquals(1.0, ls.getReal()[1][0], 1e-12);
        // Neither least-squares solve reports an exception.
        assertEquals(before, ExceptionLog.getInstance().getTotalCount());

        // Complex products: F^H F of the scaled Fourier matrix is the identity; (1+2i)(3+4i) = -5+10i.
        ComplexMatrix f = new ComplexMatrix(), fh = new ComplexMatrix(), p = new ComplexMatrix();
        EigenSolver.fillFourierMatrix(f, 8);
        fh.conjugateTransposeFrom(f);
        // The identity result means each entry of the 8-point matrix carries a 1/√8 scale.
        p.multiply(fh, f);
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
            {
                assertEquals(r == c ? 1 : 0, p.getReal()[r][c], 1e-12);
                assertEquals(0, p.getImag()[r][c], 1e-12);
            }
        ComplexMatrix u = new ComplexMatrix(1, 1), v = new ComplexMatrix(1, 1);
        u.getReal()[0][0] = 1; u.getImag()[0][0] = 2;
        v.getReal()[0][0] = 3; v.getImag()[0][0] = 4;
        p.multiply(u, v);
        // computePolar fills the phase; the magnitude is √(25 + 100) = √125.
        p.computePolar();
        assertEquals(-5, p.getReal()[0][0], 0);
        assertEquals(10, p.getImag()[0][0], 0);
        assertEquals(Math.sqrt(125), p.getMaxMagnitude(), 1e-12);
        assertEquals(Math.atan2(10, -5), p.getPhase()[0][0], 1e-12);
    }

    @Test
    void shapeChecksThrowAndAreReported()
    {
        EigenSolver e = new EigenSolver();
        ComplexMatrix x = new ComplexMatrix(2, 1);
        int before = ExceptionLog.getInstance().getTotalCount();
        // The inputs are in turn a non-square A, a b with wrong row count, a b with two columns,
        // product inner sizes 3 and 2, and an added matrix of another shape.
        assertThrows(Exception.class, () -> e.inverseIterate(new ComplexMatrix(3, 2), new ComplexMatrix(3, 1), x, 2));
        assertThrows(Exception.class, () -> e.inverseIterate(new ComplexMatrix(2, 2), new ComplexMatrix(3, 1), x, 2));
        assertThrows(Exception.class, () -> e.iterateDeflated(new ComplexMatrix(3, 2), new ComplexMatrix(3, 2), x, 2));
        assertThrows(Exception.class, () -> new ComplexMatrix().multiply(new ComplexMatrix(2, 3), new ComplexMatrix(2, 3)));
        assertThrows(Exception.class, () -> new ComplexMatrix(2, 2).addScaled(new ComplexMatrix(2, 3), 1));
        // Using at least five allows for other reports made while failing.
        assertTrue(ExceptionLog.getInstance().getTotalCount() >= before + 5);
    }
}
