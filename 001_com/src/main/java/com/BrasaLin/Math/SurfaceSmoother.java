package com.BrasaLin.Math;

import java.util.Arrays;

/**
 * A Gaussian-kernel smoothing of the samples: each cell takes the mean of the samples weighted by
 * exp(-d²/2h²) (h the bandwidth), of the samples within window bandwidths and, with a search range of n >= 1,
 * of its n nearest samples only.
 */
public class SurfaceSmoother extends GridInterpolator
{
	protected int searchRange = 0;
	protected double window = 10, bandwidth = 100;

	public void setParameters(double searchRange, double window, double bandwidth)
	{
		this.searchRange = (int) searchRange;
		this.window = window;
		this.bandwidth = Math.max(bandwidth, 1e-9);
	}

	@Override
	protected double value(double cx, double cy, double maxDistance)
	{
		double[] d = new double[x.length];
		for (int k = 0; k < x.length; k++) d[k] = Math.hypot(x[k] - cx, y[k] - cy);
		double limit = window * bandwidth;
		if (searchRange >= 1 && searchRange < d.length)
		{
			double[] sorted = d.clone();
			Arrays.sort(sorted);
			limit = Math.min(limit, sorted[searchRange - 1]);
		}
		double sum = 0, weights = 0;
		for (int k = 0; k < x.length; k++)
		{
			if (d[k] > limit) continue;
			double w = Math.exp(-0.5 * (d[k] / bandwidth) * (d[k] / bandwidth));
			sum += w * z[k];
			weights += w;
		}
		return weights > 0 ? sum / weights : Double.NaN;
	}
}
