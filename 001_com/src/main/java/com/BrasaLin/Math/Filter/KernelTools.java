package com.BrasaLin.Math.Filter;

/** Centred convolution of a trace with a kernel, the ends continued by their edge values. */
class KernelTools
{
	static void convolve(float[] values, int count, double[] kernel)
	{
		if (count <= 0)
			return;
		int half = kernel.length / 2;
		float[] input = java.util.Arrays.copyOf(values, count);
		for (int i = 0; i < count; i++)
		{
			double sum = 0.0;
			for (int k = 0; k < kernel.length; k++)
			{
				int j = Math.min(count - 1, Math.max(0, i + k - half));
				sum += kernel[k] * input[j];
			}
			values[i] = (float) sum;
		}
	}
}
