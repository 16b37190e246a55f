package com.SoldeBex.FFT;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

/**
 * Short window spectra of a trace: the amplitude spectrum of a tapered window around every sample.
 */
public class FFT_ShortWindowAnalysis
{
	protected float[] trace = new float[0];
	protected float[] resampled = new float[0];
	protected float firstSample, sampleInterval = 1.0f;
	protected float[][] amplitudes = new float[0][];
	protected int size = 8;

	/** Takes the samples of a trace, its first sample time and sample interval in ms. */
	public void insertTraceData(float[] values, float firstSample, float sampleInterval)
	{
		trace = values.clone();
		this.firstSample = firstSample;
		this.sampleInterval = sampleInterval > 0.0f ? sampleInterval : 1.0f;
	}

	/** Prepares the working copy of the trace with its mean removed. */
	public void computeResampledTrace()
	{
		double mean = 0.0;
		for (float v : trace)
			mean += v;
		mean /= Math.max(1, trace.length);
		resampled = new float[trace.length];
		for (int i = 0; i < trace.length; i++)
			resampled[i] = (float) (trace[i] - mean);
	}

	/**
	 * Computes the spectra of windows of windowMs, one every windowMs - overlapMs, and gives each sample the
	 * spectrum of the window centred nearest to it; taper applies a Hann taper to each window.
	 */
	public void computeAllData(float windowMs, float overlapMs, boolean taper)
	{
		int window = Math.max(4, Math.round(windowMs / sampleInterval));
		size = FFT_1D_Wrapper.powerOfTwo(window);
		int step = Math.max(1, Math.round((windowMs - overlapMs) / sampleInterval));
		amplitudes = new float[resampled.length][];
		float[] spectrum = null;
		int centre = -step;
		for (int i = 0; i < resampled.length; i++)
		{
			if (spectrum == null || i - centre > step / 2)
			{
				centre = spectrum == null ? i : centre + step;
				spectrum = spectrum(centre, window, taper);
			}
			amplitudes[i] = spectrum;
		}
	}

	protected float[] spectrum(int centre, int window, boolean taper)
	{
		double[] values = new double[size];
		for (int j = 0; j < window; j++)
		{
			int i = centre - window / 2 + j;
			if (i < 0 || i >= resampled.length)
				continue;
			double w = taper ? 0.5 - 0.5 * Math.cos(2.0 * Math.PI * (j + 0.5) / window) : 1.0;
			values[j] = resampled[i] * w;
		}
		Complex[] result = FFT_1D_Wrapper.transformer.transform(values, TransformType.FORWARD);
		float[] amplitude = new float[size];
		for (int k = 0; k < size; k++)
			amplitude[k] = (float) result[k].abs();
		return amplitude;
	}

	/** The amplitude spectrum of each sample's window. */
	public float[][] fftAmp()
	{
		return amplitudes;
	}

	/** The frequency step of the spectra in Hz. */
	public float frequencyIncrement()
	{
		return 1000.0f / (size * sampleInterval);
	}
}
