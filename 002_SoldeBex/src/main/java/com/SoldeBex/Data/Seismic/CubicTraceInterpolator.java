package com.SoldeBex.Data.Seismic;

/**
 * Cubic (Catmull-Rom) interpolation of a regularly sampled trace: prepareInput takes the samples with the
 * coordinate of the first and the sample interval; interpolate gives the value at any coordinate (zero outside).
 */
public class CubicTraceInterpolator implements ITraceInterpolator
{
	protected float[] samples = new float[0];
	protected float first, interval = 1.0f;

	public void prepareInput(float[] values, float firstCoord, float sampleInterval)
	{
		samples = values.clone();
		first = firstCoord;
		interval = sampleInterval != 0.0f ? sampleInterval : 1.0f;
	}

	public boolean inputValid()
	{
		return samples.length > 1;
	}

	protected float sample(int i)
	{
		return samples[Math.max(0, Math.min(samples.length - 1, i))];
	}

	public float interpolate(float coord)
	{
		float x = (coord - first) / interval;
		if (samples.length == 0 || x < 0.0f || x > samples.length - 1)
			return 0.0f;
		int i = (int) Math.floor(x);
		float t = x - i;
		float p0 = sample(i - 1), p1 = sample(i), p2 = sample(i + 1), p3 = sample(i + 2);
		return p1 + 0.5f * t * (p2 - p0 + t * (2.0f * p0 - 5.0f * p1 + 4.0f * p2 - p3 + t * (3.0f * (p1 - p2) + p3 - p0)));
	}

	/** Fills output with the values at firstCoord, firstCoord + outputInterval, ... */
	public void interpolate(float[] output, float firstCoord, float outputInterval)
	{
		for (int i = 0; i < output.length; i++)
			output[i] = interpolate(firstCoord + i * outputInterval);
	}
}
