package com.SoldeBex.FFT;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import java.util.Arrays;

/**
 * Fourier transforms of one trace (commons-math FFT, zero padded to a power of two): removal of frequency
 * spikes and the envelope of the trace.
 */
public class FFT_1D_Wrapper
{
	protected static final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

	protected int size;

	/** size: the transform length the wrapper starts with; it grows to fit longer traces. */
	public FFT_1D_Wrapper(int size)
	{
		this.size = size;
	}

	protected static int powerOfTwo(int n)
	{
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	/** The spectrum of the values, zero padded to the transform length. */
	protected Complex[] forward(float[] values)
	{
		size = powerOfTwo(Math.max(size, values.length));
		double[] padded = new double[size];
		for (int i = 0; i < values.length; i++)
			padded[i] = values[i];
		return transformer.transform(padded, TransformType.FORWARD);
	}

	/**
	 * Replaces each frequency whose amplitude is more than threshold times the median amplitude of the
	 * frequencies around it by that median, keeping its phase.
	 */
	public void removeFrequencySpikes(float[] values, float threshold)
	{
		Complex[] spectrum = forward(values);
		int half = size / 2;
		double[] amplitude = new double[half + 1];
		for (int k = 0; k <= half; k++)
			amplitude[k] = spectrum[k].abs();
		int reach = Math.max(2, half / 32);
		for (int k = 1; k <= half; k++)
		{
			double[] around = Arrays.copyOfRange(amplitude, Math.max(1, k - reach), Math.min(half, k + reach) + 1);
			Arrays.sort(around);
			double median = around[around.length / 2];
			if (median > 0.0 && amplitude[k] > threshold * median)
			{
				Complex scaled = spectrum[k].multiply(median / amplitude[k]);
				spectrum[k] = scaled;
				if (k < half)
					spectrum[size - k] = scaled.conjugate();
			}
		}
		Complex[] trace = transformer.transform(spectrum, TransformType.INVERSE);
		for (int i = 0; i < values.length; i++)
			values[i] = (float) trace[i].getReal();
	}

	/** Replaces the values by their envelope: the magnitude of the analytic signal. */
	public void envelope(float[] values)
	{
		Complex[] spectrum = forward(values);
		int half = size / 2;
		for (int k = 1; k < half; k++)
		{
			spectrum[k] = spectrum[k].multiply(2.0);
			spectrum[size - k] = Complex.ZERO;
		}
		Complex[] analytic = transformer.transform(spectrum, TransformType.INVERSE);
		for (int i = 0; i < values.length; i++)
			values[i] = (float) analytic[i].abs();
	}
}
