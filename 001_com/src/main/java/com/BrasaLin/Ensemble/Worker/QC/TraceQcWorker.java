package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker;

/**
 * Trace quality for stacking: each live trace gets a weight (the entry the stack worker reads it from), one minus
 * its noise level (the mean amplitude of its first window ms over that of the whole trace), at least zero.
 */
public class TraceQcWorker extends EnsembleWorker_Base
{
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble;
	public double window = 100.0;

	@Override
	protected void work(Ensemble e) throws Exception
	{
		ensemble = e;
		int index = e.dictionary().addEntry(TraceStackWorker.__(6), TraceStackWorker.__(8), DataType.Float);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			float weight = 0.0f;
			if (trace.traceOkay())
			{
				float[] v = new float[trace.data().length()];
				trace.data().copyToArray(v);
				int samples = (int) (window / trace.data().getSampleInterval());
				weight = Math.max(0.0f, 1.0f - renormalizer.computeNoiseLevel(v, samples));
			}
			trace.header().putFloat(index, weight);
		}
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index)
	{
		return index == 0 && ensemble != null;
	}

	@Override
	public Ensemble output(int index)
	{
		return index == 0 ? ensemble : null;
	}
}
