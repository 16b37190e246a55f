package com.BrasaLin.Math.Filter;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Zero phase filters of a trace. filter: a FIR filter of the given length, designed from the designer's
 * response and applied by convolution. apply: a Butterworth low-pass of the settings' corner and order, applied
 * forward and backward (zero phase), then a running mean over the box size.
 */
public class ButterworthFilter
{
	protected BandpassDesigner designer = new BandpassDesigner();
	protected FilterSettings settings = new FilterSettings();
	protected int length = 21;
	protected int boxSize = 1;
	protected float sampleInterval = 1.0f;

	public void setDesigner(BandpassDesigner designer)
	{
		this.designer = designer;
	}

	public void setSettings(FilterSettings settings)
	{
		this.settings = settings;
	}

	public void setLength(int length)
	{
		this.length = Math.max(3, length | 1);
	}

	public void setBoxSize(int boxSize)
	{
		this.boxSize = Math.max(1, boxSize);
	}

	/** The sample interval in ms. */
	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval > 0.0f ? sampleInterval : 1.0f;
	}

	/** FIR taps of the response: a Hamming windowed inverse cosine transform of the designer's response. */
	protected double[] taps()
	{
		int half = length / 2;
		double nyquist = 500.0 / sampleInterval;
		int steps = 512;
		double df = nyquist / steps;
		double[] taps = new double[length];
		for (int n = -half; n <= half; n++)
		{
			double sum = 0.0;
			for (int k = 0; k <= steps; k++)
			{
				double f = k * df;
				double w = (k == 0 || k == steps) ? 0.5 : 1.0;
				sum += w * designer.response(f) * Math.cos(2.0 * Math.PI * f * n * sampleInterval * 0.001);
			}
			double window = 0.54 + 0.46 * Math.cos(Math.PI * n / (half + 1));
			taps[n + half] = 2.0 * sum * df * sampleInterval * 0.001 * window;
		}
		return taps;
	}

	/** Convolves the first count values with the taps, centred (zero phase). */
	public void filter(float[] values, int count)
	{
		KernelTools.convolve(values, count, taps());
	}

	/** Butterworth low-pass, forward and backward (gain 1 / (1 + (f / fc)^2n)), then a running mean of boxSize samples. */
	public void apply(float[] values, int count)
	{
		int size = 1;
		while (size < 2 * count)
			size <<= 1;
		double[] padded = new double[size];
		for (int i = 0; i < size; i++)
			padded[i] = values[Math.min(i, count - 1)];
		FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);
		Complex[] spectrum = fft.transform(padded, TransformType.FORWARD);
		double df = 1000.0 / (size * sampleInterval);
		double fc = Math.max(settings.width, 1e-6);
		for (int k = 0; k < size; k++)
		{
			double f = Math.min(k, size - k) * df;
			spectrum[k] = spectrum[k].multiply(1.0 / (1.0 + Math.pow(f / fc, 2 * Math.max(1, settings.order))));
		}
		Complex[] trace = fft.transform(spectrum, TransformType.INVERSE);
		for (int i = 0; i < count; i++)
			values[i] = (float) trace[i].getReal();
		if (boxSize > 1)
		{
			double[] box = new double[boxSize];
			java.util.Arrays.fill(box, 1.0 / boxSize);
			KernelTools.convolve(values, count, box);
		}
	}
}
