package com.BrasaLin.Math;

/**
 * The least-squares polynomial surface through the samples: a plane, or with quadratic a second-order surface;
 * evaluated on the cells within maxDistance of a sample.
 */
public class SurfaceInterpolator extends GridInterpolator
{
	protected double[] coefficients = new double[0];

	public void compute(double maxDistance, double cellSize, boolean quadratic)
	{
		int n = quadratic ? 6 : 3;
		double[][] a = new double[n][n + 1];
		for (int k = 0; k < x.length; k++)
		{
			double[] t = terms(x[k], y[k], n);
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++) a[i][j] += t[i] * t[j];
				a[i][n] += t[i] * z[k];
			}
		}
		coefficients = solve(a, n);
		compute(maxDistance, cellSize);
	}

	/** The terms 1, x, y, x², xy, y² (the first n), about the samples' origin cell. */
	protected double[] terms(double px, double py, int n)
	{
		double u = px - (x.length > 0 ? x[0] : 0), v = py - (y.length > 0 ? y[0] : 0);
		double[] t = { 1, u, v, u * u, u * v, v * v };
		return java.util.Arrays.copyOf(t, n);
	}

	/** Gaussian elimination with partial pivoting; a singular system gives zeros for the undetermined terms. */
	protected static double[] solve(double[][] a, int n)
	{
		for (int c = 0; c < n; c++)
		{
			int p = c;
			for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			double[] swap = a[c]; a[c] = a[p]; a[p] = swap;
			if (Math.abs(a[c][c]) < 1e-12) continue;
			for (int r = 0; r < n; r++)
			{
				if (r == c) continue;
				double f = a[r][c] / a[c][c];
				for (int k = c; k <= n; k++) a[r][k] -= f * a[c][k];
			}
		}
		double[] result = new double[n];
		for (int i = 0; i < n; i++) result[i] = Math.abs(a[i][i]) < 1e-12 ? 0 : a[i][n] / a[i][i];
		return result;
	}

	@Override
	protected double value(double cx, double cy, double maxDistance)
	{
		double[] t = terms(cx, cy, coefficients.length);
		double sum = 0;
		for (int i = 0; i < t.length; i++) sum += coefficients[i] * t[i];
		return sum;
	}
}
