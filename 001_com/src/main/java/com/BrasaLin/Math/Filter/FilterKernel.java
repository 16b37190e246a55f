package com.BrasaLin.Math.Filter;

/**
 * A band-pass FIR kernel of the given order (taps) between the settings' secondary (low) and primary (high)
 * corners in Hz: a Hamming windowed difference of two sinc low-passes, applied centred (zero phase).
 */
public class FilterKernel
{
	protected FilterSettings settings = new FilterSettings();
	protected int order = 41;
	protected float sampleInterval = 1.0f;

	public void setSettings(FilterSettings settings)
	{
		this.settings = settings;
	}

	public void setOrder(int order)
	{
		this.order = Math.max(3, order | 1);
	}

	/** The sample interval in ms. */
	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval > 0.0f ? sampleInterval : 1.0f;
	}

	protected static double sinc(double fc, int n)
	{
		return n == 0 ? 2.0 * fc : Math.sin(2.0 * Math.PI * fc * n) / (Math.PI * n);
	}

	public void filter(float[] values, int count)
	{
		double dt = sampleInterval * 0.001;
		double high = Math.min(settings.primaryValue * dt, 0.5);
		double low = Math.max(settings.secondaryValue * dt, 0.0);
		int half = order / 2;
		double[] taps = new double[order];
		for (int n = -half; n <= half; n++)
		{
			double window = 0.54 + 0.46 * Math.cos(Math.PI * n / (half + 1));
			taps[n + half] = (sinc(high, n) - sinc(low, n)) * window;
		}
		KernelTools.convolve(values, count, taps);
	}
}
