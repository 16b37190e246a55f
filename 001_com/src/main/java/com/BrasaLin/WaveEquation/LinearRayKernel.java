package com.BrasaLin.WaveEquation;

/**
 * A finite-difference propagator of the acoustic wave equation on an imaging grid: u_tt = (v / h)^2 * Laplacian(u),
 * the velocity from the grid's first array (slowness, ms per unit: v = 1 / s), time in ms. It starts from a
 * Gaussian pulse at the source, steps in sub-steps of at most the interval given to initialize, and damps the
 * wave over the boundary nodes (none at the surface). The wavefield is the grid's array WAVEFIELD. This one uses
 * the second-order Laplacian.
 */
public class LinearRayKernel
{
	public static final String WAVEFIELD = "Wavefield";

	protected float[][][] previous, current, slowness;
	protected float[][][] damping;
	protected double subInterval = 0.25;
	protected int order = 2;

	/** The wavefield of a pulse at the source, at rest; the time step of the propagation at most interval. */
	public void initialize(ImagingGrid grid, double x, double y, double z, double interval)
	{
		int[] n = grid.getNodeCounts();
		slowness = grid.arrays.isEmpty() ? null : grid.arrays.values().iterator().next();
		current = new float[n[0]][n[1]][n[2]];
		previous = new float[n[0]][n[1]][n[2]];
		damping = null;
		subInterval = interval;
		grid.locate(x, y, z, true);
		for (int i = 0; i < n[0]; i++)
			for (int j = 0; j < n[1]; j++)
				for (int k = 0; k < n[2]; k++)
				{
					double r2 = (i - grid.fx) * (i - grid.fx) + (j - grid.fy) * (j - grid.fy) + (k - grid.fz) * (k - grid.fz);
					current[i][j][k] = previous[i][j][k] = (float) Math.exp(-r2);
				}
		grid.putArray(WAVEFIELD, current);
	}

	/** Damps the wave over the padding nodes of the sides and bottom: by up to factor per step, growing to the edge. */
	public void setBoundary(ImagingGrid grid, int padding, double factor)
	{
		int[] n = grid.getNodeCounts();
		damping = new float[n[0]][n[1]][n[2]];
		for (int i = 0; i < n[0]; i++)
			for (int j = 0; j < n[1]; j++)
				for (int k = 0; k < n[2]; k++)
				{
					int d = Math.min(Math.min(i, n[0] - 1 - i), Math.min(Math.min(j, n[1] - 1 - j), n[2] - 1 - k));
					double f = padding > 0 && d < padding ? (padding - d) / (double) padding : 0.0;
					damping[i][j][k] = (float) (1.0 - factor * f * f);
				}
	}

	public void step(ImagingGrid grid, double interval)
	{
		step(grid, interval, order);
	}

	/** Advances the wavefield by interval ms with the Laplacian of that order (2 or 4). */
	protected void step(ImagingGrid grid, double interval, int laplacianOrder)
	{
		int steps = (int) Math.max(1, Math.ceil(interval / subInterval - 1e-9));
		double dt = interval / steps, h = grid.getSpacing();
		int[] n = grid.getNodeCounts();
		for (int s = 0; s < steps; s++)
		{
			float[][][] next = new float[n[0]][n[1]][n[2]];
			for (int i = 0; i < n[0]; i++)
				for (int j = 0; j < n[1]; j++)
					for (int k = 0; k < n[2]; k++)
					{
						double v = slowness == null || slowness[i][j][k] <= 0 ? 1.0 : 1.0 / slowness[i][j][k];
						double c = v * dt / h;
						double u = current[i][j][k];
						next[i][j][k] = (float) ((2.0 * u - previous[i][j][k] + c * c * laplacian(i, j, k, n, laplacianOrder))
								* (damping == null ? 1.0 : damping[i][j][k]));
					}
			previous = current;
			current = next;
		}
		grid.putArray(WAVEFIELD, current);
	}

	protected float at(int i, int j, int k, int[] n)
	{
		// mirrored at the edges (a free surface on top)
		i = i < 0 ? -i : i >= n[0] ? 2 * n[0] - 2 - i : i;
		j = j < 0 ? -j : j >= n[1] ? 2 * n[1] - 2 - j : j;
		k = k < 0 ? -k : k >= n[2] ? 2 * n[2] - 2 - k : k;
		return current[Math.max(0, Math.min(n[0] - 1, i))][Math.max(0, Math.min(n[1] - 1, j))][Math.max(0, Math.min(n[2] - 1, k))];
	}

	protected double laplacian(int i, int j, int k, int[] n, int laplacianOrder)
	{
		double u = current[i][j][k];
		if (laplacianOrder >= 4)
			return (-(at(i + 2, j, k, n) + at(i - 2, j, k, n) + at(i, j + 2, k, n) + at(i, j - 2, k, n) + at(i, j, k + 2, n) + at(i, j, k - 2, n))
					+ 16.0 * (at(i + 1, j, k, n) + at(i - 1, j, k, n) + at(i, j + 1, k, n) + at(i, j - 1, k, n) + at(i, j, k + 1, n) + at(i, j, k - 1, n))
					- 90.0 * u) / 12.0;
		return at(i + 1, j, k, n) + at(i - 1, j, k, n) + at(i, j + 1, k, n) + at(i, j - 1, k, n) + at(i, j, k + 1, n) + at(i, j, k - 1, n) - 6.0 * u;
	}
}
