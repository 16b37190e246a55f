package com.BrasaLin.Stack;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The velocity picks at one point of a profile's stack grid: samples of (time, velocity), kept ordered by time.
 * configure sets the time sampling (first time, step, count) on which getValues interpolates the picked
 * velocities (linearly between picks, constant beyond the first and last).
 */
public class Trace
{
	/** One pick: the time (value, in ms) and the velocity picked at it. */
	public static class Sample
	{
		public float value;
		public float velocity;

		public Sample(float value, float velocity)
		{
			this.value = value;
			this.velocity = velocity;
		}
	}

	/** The profile point's trace number and its distance along the profile. */
	public int profileKey;
	public double profileValue;
	/** Where the trace was last drawn on the screen. */
	public int screenX;

	protected ArrayList<Sample> samples = new ArrayList<Sample>();
	protected float start, step = 1.0f;
	protected float[] values = new float[0];

	public int size()
	{
		return samples.size();
	}

	public int getValueCount()
	{
		return size();
	}

	public Sample getSample(int index)
	{
		return samples.get(index);
	}

	/** Adds a pick, in time order; a pick at the time of an existing one replaces it. */
	public void add(float time, float velocity)
	{
		int i = 0;
		while (i < samples.size() && samples.get(i).value < time)
			i++;
		if (i < samples.size() && samples.get(i).value == time)
			samples.get(i).velocity = velocity;
		else
			samples.add(i, new Sample(time, velocity));
	}

	public void clear()
	{
		samples.clear();
	}

	public void configure(float start, float step, int count)
	{
		this.start = start;
		this.step = step;
		values = new float[Math.max(0, count)];
	}

	/** The picked velocity at each time of the sampling configured; zeros without picks. */
	public float[] getValues()
	{
		for (int n = 0; n < values.length; n++)
		{
			float t = start + n * step;
			float v = 0.0f;
			int k = 0;
			while (k < samples.size() && samples.get(k).value < t)
				k++;
			if (samples.size() > 0)
			{
				if (k == 0)
					v = samples.get(0).velocity;
				else if (k == samples.size())
					v = samples.get(k - 1).velocity;
				else
				{
					Sample a = samples.get(k - 1), b = samples.get(k);
					v = a.velocity + (b.velocity - a.velocity) * (t - a.value) / (b.value - a.value);
				}
			}
			values[n] = v;
		}
		return values;
	}

	public void write(RandomAccessFile access) throws Exception
	{
		access.writeInt(samples.size());
		for (Sample s : samples)
		{
			access.writeFloat(s.value);
			access.writeFloat(s.velocity);
		}
	}

	public void read(RandomAccessFile access) throws Exception
	{
		samples.clear();
		int n = access.readInt();
		for (int i = 0; i < n; i++)
		{
			float time = access.readFloat();
			add(time, access.readFloat());
		}
	}
}
