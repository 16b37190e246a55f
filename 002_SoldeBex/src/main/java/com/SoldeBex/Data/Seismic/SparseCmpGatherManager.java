package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

/**
 * The sparse CMP gathers of a project, each kept with its centre (the mean of its traces' source-receiver
 * midpoints); the map views pick the gather nearest a point. The compressed traces read getAbortReason, obfuscator
 * residue: packing stops when an abort reason is set; none ever is.
 */
public class SparseCmpGatherManager
{
	protected ArrayList<Ensemble> gathers = new ArrayList<Ensemble>();
	protected ArrayList<double[]> centres = new ArrayList<double[]>();

	/** The centre of the gather selectNearestCMP chose. */
	public double centerX, centerY;

	public int size()
	{
		return gathers.size();
	}

	public boolean valid()
	{
		return !gathers.isEmpty();
	}

	public double getX(int index)
	{
		return centres.get(index)[0];
	}

	public double getY(int index)
	{
		return centres.get(index)[1];
	}

	/** Keeps a copy of the gather (traces with source and receiver coordinates). */
	public void append(Ensemble gather) throws Exception
	{
		EnsembleHeaderDictionary d = gather.dictionary();
		int sx = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X), sy = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		int rx = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X), ry = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		if (gather.traceCount() == 0 || sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		double x = 0.0, y = 0.0;
		for (int t = 0; t < gather.traceCount(); t++)
		{
			x += 0.5 * (gather.trace(t).header().getDouble(sx) + gather.trace(t).header().getDouble(rx));
			y += 0.5 * (gather.trace(t).header().getDouble(sy) + gather.trace(t).header().getDouble(ry));
		}
		Ensemble copy = new Ensemble();
		gather.copyToOtherEnsemble(copy);
		gathers.add(copy);
		centres.add(new double[] { x / gather.traceCount(), y / gather.traceCount() });
	}

	/** Fills the ensemble with the gather whose centre is nearest (x, y); centerX, centerY become that centre. */
	public void selectNearestCMP(double x, double y, Ensemble ensemble)
	{
		int best = -1;
		for (int i = 0; i < centres.size(); i++)
			if (best < 0 || Math.hypot(getX(i) - x, getY(i) - y) < Math.hypot(getX(best) - x, getY(best) - y))
				best = i;
		if (best < 0)
			return;
		centerX = getX(best);
		centerY = getY(best);
		gathers.get(best).copyToOtherEnsemble(ensemble);
	}

	public static String getAbortReason()
	{
		return null;
	}
}
