package com.SoldeBex.Data;

/**
 * Amplitude scalings of a trace's samples, done in place: automatic gain control, logarithmic amplitude,
 * RMS normalisation, window normalisation, and the noise level of a trace.
 */
public class ArrayRenormalization
{
	/** Where the AGC window lies around the sample it scales: centred on it, or ending at it. */
	public enum AgcMethod
	{
		Center, Bottom
	}

	/** Running sums of absolute values: sums[i] is the sum of |values[0..i-1]|. */
	protected static double[] absoluteSums(float[] values)
	{
		double[] sums = new double[values.length + 1];
		for (int i = 0; i < values.length; i++)
			sums[i + 1] = sums[i] + Math.abs(values[i]);
		return sums;
	}

	/** Mean absolute value of the samples first..last (clipped to the array). */
	protected static double mean(double[] sums, int first, int last)
	{
		first = Math.max(first, 0);
		last = Math.min(last, sums.length - 2);
		if (last < first)
			return 0.0;
		return (sums[last + 1] - sums[first]) / (last - first + 1);
	}

	/**
	 * Scales each sample by the inverse of the mean absolute amplitude of a window of the given length,
	 * then by the gain in dB.
	 */
	public void applyAGC(float[] values, float gainDb, int window, AgcMethod method)
	{
		window = Math.max(window, 1);
		double[] sums = absoluteSums(values);
		double gain = Math.pow(10.0, gainDb / 20.0);
		for (int i = 0; i < values.length; i++)
		{
			double m = method == AgcMethod.Bottom ? mean(sums, i - window + 1, i) : mean(sums, i - window / 2, i + window / 2);
			values[i] = m > 0.0 ? (float) (values[i] * gain / m) : 0.0f;
		}
	}

	/**
	 * Logarithmic amplitude: each sample becomes sign * log(1 + |x| / m) times one plus the gain (the worker's
	 * percentage as a fraction), m being the mean absolute amplitude of the window centred on it.
	 */
	public void applyLogAmp(float[] values, double gain, int window)
	{
		window = Math.max(window, 1);
		double[] sums = absoluteSums(values);
		for (int i = 0; i < values.length; i++)
		{
			double m = mean(sums, i - window / 2, i + window / 2);
			double x = values[i];
			values[i] = m > 0.0 ? (float) (Math.signum(x) * Math.log1p(Math.abs(x) / m) * (1.0 + gain)) : 0.0f;
		}
	}

	/** Divides the samples by their root mean square. */
	public void rms(float[] values)
	{
		double sum = 0.0;
		for (float v : values)
			sum += (double) v * v;
		double rms = values.length > 0 ? Math.sqrt(sum / values.length) : 0.0;
		if (rms <= 0.0)
			return;
		for (int i = 0; i < values.length; i++)
			values[i] = (float) (values[i] / rms);
	}

	/**
	 * Divides each sample by the larger of the mean absolute amplitudes of the window before it and the window
	 * after it, stabilised by rate times the trace's mean absolute amplitude. absolute keeps only magnitudes;
	 * normalize then scales the trace to a maximum of one.
	 */
	public void applyPrePost(float[] values, float rate, int window, boolean absolute, boolean normalize)
	{
		window = Math.max(window, 1);
		double[] sums = absoluteSums(values);
		double stabiliser = rate * mean(sums, 0, values.length - 1);
		float max = 0.0f;
		for (int i = 0; i < values.length; i++)
		{
			double pre = mean(sums, i - window, i - 1);
			double post = mean(sums, i + 1, i + window);
			double d = Math.max(pre, post) + stabiliser;
			float v = d > 0.0 ? (float) (values[i] / d) : 0.0f;
			values[i] = absolute ? Math.abs(v) : v;
			max = Math.max(max, Math.abs(values[i]));
		}
		if (normalize && max > 0.0f)
			for (int i = 0; i < values.length; i++)
				values[i] /= max;
	}

	/**
	 * The noise level of a trace: the mean absolute amplitude of its first window samples (before the first
	 * arrival) over the mean absolute amplitude of the whole trace.
	 */
	public float computeNoiseLevel(float[] values, int window)
	{
		double[] sums = absoluteSums(values);
		double all = mean(sums, 0, values.length - 1);
		if (all <= 0.0)
			return 0.0f;
		return (float) (mean(sums, 0, Math.max(window, 1) - 1) / all);
	}
}
