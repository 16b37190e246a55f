package com.SoldeBex.FFT;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Two dimensional Fourier transform of a panel of traces (columns of samples), zero padded to powers of two,
 * with a wavenumber filter between the transforms.
 */
public class FFT_2D_Wrapper
{
	protected static final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

	protected int rows, columns;
	protected Complex[][] data = new Complex[0][0];

	/** Sizes the panel for rows samples of columns traces. */
	public void setExternalDimensions(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		data = new Complex[FFT_1D_Wrapper.powerOfTwo(columns)][FFT_1D_Wrapper.powerOfTwo(rows)];
		for (Complex[] column : data)
			java.util.Arrays.fill(column, Complex.ZERO);
	}

	public void insertColumn_Float(int column, float[] values)
	{
		for (int i = 0; i < rows && i < values.length; i++)
			data[column][i] = new Complex(values[i]);
	}

	public void getColumn_Float(int column, float[] values)
	{
		for (int i = 0; i < rows && i < values.length; i++)
			values[i] = (float) data[column][i].getReal();
	}

	protected void transform(TransformType type)
	{
		for (int c = 0; c < data.length; c++)
			data[c] = transformer.transform(data[c], type);
		int n = data.length;
		for (int r = 0; r < data[0].length; r++)
		{
			Complex[] row = new Complex[n];
			for (int c = 0; c < n; c++)
				row[c] = data[c][r];
			row = transformer.transform(row, type);
			for (int c = 0; c < n; c++)
				data[c][r] = row[c];
		}
	}

	public void forward()
	{
		transform(TransformType.FORWARD);
	}

	public void inverse()
	{
		transform(TransformType.INVERSE);
	}

	/**
	 * Keeps the wavenumbers up to lowPercent of the Nyquist wavenumber, removes those above highPercent and
	 * tapers linearly between: what is coherent from trace to trace stays, what changes from trace to trace goes.
	 */
	public void filter(double highPercent, double lowPercent)
	{
		int n = data.length;
		for (int c = 0; c < n; c++)
		{
			double k = Math.min(c, n - c) / (n / 2.0);
			double weight = k <= lowPercent ? 1.0 : k >= highPercent ? 0.0 : (highPercent - k) / (highPercent - lowPercent);
			if (weight < 1.0)
				for (int r = 0; r < data[c].length; r++)
					data[c][r] = data[c][r].multiply(weight);
		}
	}
}
