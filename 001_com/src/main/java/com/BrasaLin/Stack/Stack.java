package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Offset mixing of a gather: each trace is replaced by the mean of the up to count traces on each side of it
 * whose offsets lie within size of its own and at least spacing apart from each other (nearest first).
 */
public class Stack
{
	protected double offset;

	/** The offset the mixing bins start at. */
	public void setOffset(double offset)
	{
		this.offset = offset;
	}

	public void build(Ensemble e, int count, float size, float spacing) throws Exception
	{
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int index = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int n = e.traceCount();
		double[] x = new double[n];
		float[][] input = new float[n][];
		for (int t = 0; t < n; t++)
		{
			EnsembleTrace trace = e.trace(t);
			x[t] = (index < 0 ? t : trace.header().getDouble(index)) - offset;
			input[t] = new float[trace.data().length()];
			trace.data().copyToArray(input[t]);
		}
		for (int t = 0; t < n; t++)
		{
			if (!e.trace(t).traceOkay())
				continue;
			float[] sum = input[t].clone();
			int fold = 1;
			for (int side = -1; side <= 1; side += 2)
			{
				double last = x[t];
				int used = 0;
				for (int k = t + side; k >= 0 && k < n && used < count; k += side)
				{
					if (Math.abs(x[k] - x[t]) > size || Math.abs(x[k] - last) < spacing || input[k].length != sum.length
							|| !e.trace(k).traceOkay())
						continue;
					for (int i = 0; i < sum.length; i++)
						sum[i] += input[k][i];
					last = x[k];
					fold++;
					used++;
				}
			}
			for (int i = 0; i < sum.length; i++)
				sum[i] /= fold;
			e.trace(t).data().insertArray(sum, sum.length);
		}
	}
}
