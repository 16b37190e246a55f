package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.HashMap;

/**
 * The moveout corrections of the hybrid GLI / delay-time solution, per shot and per receiver (ms): an
 * inverse-distance and a Theil-Unger correction for the first and for the second refractor.
 */
public class HybridGliGather
{
	/** The delay-time layer tables the gather's traces are assigned to (the session's). */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTimeModel()
	{
		return com.BrasaLin.Refraction.RefractionSession2.getInstance().getDelayTables();
	}

	public static final int INVERSE_DISTANCE = 0, THEIL_UNGER = 1, INVERSE_DISTANCE_SECOND = 2, THEIL_UNGER_SECOND = 3;

	public final HashMap<Integer, double[]> shotCorrections = new HashMap<Integer, double[]>();
	public final HashMap<Integer, double[]> receiverCorrections = new HashMap<Integer, double[]>();

	/** Shifts each trace up by the sum of the chosen corrections of its shot and receiver. */
	public void applyTimeShifts(Ensemble e, boolean inverseDistance, boolean theilUnger, boolean inverseDistanceSecond,
			boolean theilUngerSecond) throws Exception
	{
		boolean[] use = { inverseDistance, theilUnger, inverseDistanceSecond, theilUngerSecond };
		int shotId = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		int receiverId = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			double[] s = shotId < 0 ? null : shotCorrections.get(trace.header().getInt(shotId));
			double[] r = receiverId < 0 ? null : receiverCorrections.get(trace.header().getInt(receiverId));
			double shift = 0.0;
			for (int k = 0; k < use.length; k++)
				if (use[k])
					shift += (s == null ? 0.0 : s[k]) + (r == null ? 0.0 : r[k]);
			trace.data().addShiftToFirstSampleCoord((float) -shift);
		}
	}
}
