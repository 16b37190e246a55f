package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.EventType;

/** First break picking of the point picker: threshold picks, and picks repeated onto the traces that have none. */
public class PickTools
{
	/**
	 * Picks the first break of each trace from start ms by the threshold (a fraction of the largest amplitude);
	 * withTrace puts the pick on the trace's peak.
	 */
	public static void pick(Ensemble e, String name, float threshold, boolean withTrace, float start, float spacing)
			throws Exception
	{
		EnsembleEventWriter.writePicks(e, name, withTrace ? EventType.Peak : EventType.NoEvent, threshold, start > 0.0f,
				start, Float.MAX_VALUE / 4, false, 0.0, 0.0);
	}

	/** Gives each trace without a pick the pick of the nearest trace, by offset, within spacing that has one. */
	public static void repeat(Ensemble e, String name, float spacing) throws Exception
	{
		int index = EnsembleEventWriter.pickIndex(e, name);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		float[] picks = new float[e.traceCount()];
		for (int t = 0; t < picks.length; t++)
			picks[t] = e.trace(t).header().getFloat(index);
		for (int t = 0; t < picks.length; t++)
		{
			if (picks[t] > 0.0f)
				continue;
			EnsembleTrace trace = e.trace(t);
			double x = offset < 0 ? t : trace.header().getDouble(offset);
			double best = spacing;
			for (int k = 0; k < picks.length; k++)
			{
				double d = Math.abs((offset < 0 ? k : e.trace(k).header().getDouble(offset)) - x);
				if (picks[k] > 0.0f && d <= best)
				{
					best = d;
					trace.header().putFloat(index, picks[k]);
				}
			}
		}
	}
}
