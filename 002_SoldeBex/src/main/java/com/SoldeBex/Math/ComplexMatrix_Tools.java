package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
Complex matrix tools: a conjugate gradient solver for Hermitian positive definite systems, stored as separate
real and imaginary parts (a[row][column]).
*/
public class ComplexMatrix_Tools
{
	/**
	Solve A x = b by conjugate gradients. x holds the start values and receives the solution.
	@return the number of iterations used.
	*/
	public static int conjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, double[] xRe, double[] xIm, int maxIterations, double tolerance)
	{
		int n = bRe.length;
		double[] rRe = new double[n], rIm = new double[n], pRe = new double[n], pIm = new double[n];
		double[] qRe = new double[n], qIm = new double[n];
		multiply(aRe, aIm, xRe, xIm, qRe, qIm);
		for (int i = 0; i < n; i++)
		{
			rRe[i] = bRe[i] - qRe[i];
			rIm[i] = bIm[i] - qIm[i];
			pRe[i] = rRe[i];
			pIm[i] = rIm[i];
		}
		double rr = norm2(rRe, rIm);
		double stop = tolerance * tolerance * Math.max(norm2(bRe, bIm), 1e-300);
		int iteration = 0;
		while (iteration < maxIterations && rr > stop)
		{
			multiply(aRe, aIm, pRe, pIm, qRe, qIm);
			// p^H A p is real for a Hermitian A
			double pAp = 0;
			for (int i = 0; i < n; i++)
				pAp += pRe[i] * qRe[i] + pIm[i] * qIm[i];
			double alpha = rr / pAp;
			for (int i = 0; i < n; i++)
			{
				xRe[i] += alpha * pRe[i];
				xIm[i] += alpha * pIm[i];
				rRe[i] -= alpha * qRe[i];
				rIm[i] -= alpha * qIm[i];
			}
			double rrNext = norm2(rRe, rIm);
			double beta = rrNext / rr;
			for (int i = 0; i < n; i++)
			{
				pRe[i] = rRe[i] + beta * pRe[i];
				pIm[i] = rIm[i] + beta * pIm[i];
			}
			rr = rrNext;
			iteration++;
		}
		return iteration;
	}

	/** y = A x */
	public static void multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm, double[] yRe, double[] yIm)
	{
		for (int i = 0; i < xRe.length; i++)
		{
			double re = 0, im = 0;
			for (int j = 0; j < xRe.length; j++)
			{
				re += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
				im += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
			}
			yRe[i] = re;
			yIm[i] = im;
		}
	}

	static double norm2(double[] re, double[] im)
	{
		double sum = 0;
		for (int i = 0; i < re.length; i++)
			sum += re[i] * re[i] + im[i] * im[i];
		return sum;
	}

	/**
	Self test: solve a Hermitian positive definite system with a known solution and print the largest error.
	@return the largest error of the solution.
	*/
	public static double testConjugateGradientSolution()
	{
		try
		{
			int n = 8;
			double[][] aRe = new double[n][n], aIm = new double[n][n];
			double[] xRe = new double[n], xIm = new double[n], bRe = new double[n], bIm = new double[n];
			for (int i = 0; i < n; i++)
			{
				aRe[i][i] = n + 1.0 + i;
				for (int j = i + 1; j < n; j++)
				{
					aRe[i][j] = aRe[j][i] = 1.0 / (1 + i + j);
					aIm[i][j] = 0.5 / (1 + j - i);
					aIm[j][i] = -aIm[i][j];
				}
				xRe[i] = i + 1;
				xIm[i] = 1 - i;
			}
			multiply(aRe, aIm, xRe, xIm, bRe, bIm);
			double[] sRe = new double[n], sIm = new double[n];
			int iterations = conjugateGradient(aRe, aIm, bRe, bIm, sRe, sIm, 10 * n, 1e-12);
			double error = 0;
			for (int i = 0; i < n; i++)
				error = Math.max(error, Math.hypot(sRe[i] - xRe[i], sIm[i] - xIm[i]));
			System.out.println("conjugate gradient: " + iterations + " iterations, error " + error);
			return error;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return Double.NaN;
	}
}
