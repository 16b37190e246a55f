package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * The samples of one trace: a float array that grows as needed, the sample interval (ms), the time of the
 * first sample, the time shifts applied to it since, and the polarity the samples are stored in.
 */
public class FloatArrayWrapper
{
	protected float[] values = new float[0];
	protected int count = 0;
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float shift = 0.0f;
	protected int polarity = 1;

	public int length()
	{
		return count;
	}

	public int count()
	{
		return count;
	}

	/** Replaces the samples by the first n values of the array. */
	public void insertArray(float[] array, int n)
	{
		n = Math.max(0, Math.min(n, array.length));
		if (values.length < n)
			values = new float[n];
		System.arraycopy(array, 0, values, 0, n);
		count = n;
	}

	/** Copies the samples into the array, as many as it holds; the rest of a longer array is zeroed. */
	public void copyToArray(float[] array)
	{
		int n = Math.min(count, array.length);
		System.arraycopy(values, 0, array, 0, n);
		Arrays.fill(array, n, array.length, 0.0f);
	}

	public float getSample(int index)
	{
		return values[index];
	}

	public String getStringValue(int index)
	{
		if (index < 0 || index >= count)
			return "";
		return Float.toString(values[index]);
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float value)
	{
		sampleInterval = value;
	}

	public void setFirstSampleCoord(float value)
	{
		firstSampleCoord = value;
		shift = 0.0f;
	}

	public void addShiftToFirstSampleCoord(float value)
	{
		shift += value;
	}

	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + shift;
	}

	/** Sets the polarity (1 or -1); the samples are negated when it changes sign. */
	public void setPolarity(int value)
	{
		int sign = value < 0 ? -1 : 1;
		if (sign != polarity)
			for (int i = 0; i < count; i++)
				values[i] = -values[i];
		polarity = sign;
	}

	public float absoluteMax()
	{
		float max = 0.0f;
		for (int i = 0; i < count; i++)
			max = Math.max(max, Math.abs(values[i]));
		return max;
	}

	/** The rms amplitude of the samples before the given index (the noise ahead of the first break). */
	public float noise(int sampleCount)
	{
		int n = Math.max(0, Math.min(sampleCount, count));
		if (n < 1)
			return 0.0f;
		double sum = 0.0;
		for (int i = 0; i < n; i++)
			sum += values[i] * values[i];
		return (float) Math.sqrt(sum / n);
	}

	public void copyFrom(FloatArrayWrapper other)
	{
		insertArray(other.values, other.count);
		sampleInterval = other.sampleInterval;
		firstSampleCoord = other.firstSampleCoord;
		shift = other.shift;
		polarity = other.polarity;
	}
}
