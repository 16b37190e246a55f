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

	/** Gathers with fewer or more traces than these are not kept. */
	public int lowerLimit = 0, upperLimit = Integer.MAX_VALUE;
	/** The bin size of the gathers (prepare) and the folder flush writes their centres to. */
	protected double binSize = 0.0;
	protected String folder;

	public SparseCmpGatherManager()
	{
	}

	public SparseCmpGatherManager(String folder)
	{
		this.folder = folder;
	}

	/** The gathers are binned at the base size times the multiplier. */
	public void prepare(double baseSize, double multiplier)
	{
		binSize = baseSize * multiplier;
		gathers.clear();
		centres.clear();
	}

	/** Writes the gathers' centres and trace counts to the folder; with release the gathers are let go. */
	public void flush(boolean release) throws Exception
	{
		if (folder != null)
			try (java.io.PrintWriter out = new java.io.PrintWriter(new java.io.File(folder, "sparse_cmp.txt")))
			{
				out.println(binSize);
				for (int i = 0; i < size(); i++)
					out.println(getX(i) + "\t" + getY(i) + "\t" + gathers.get(i).traceCount());
			}
		if (release)
			for (Ensemble gather : gathers)
				gather.clearTraces(false);
	}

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
		if (gather.traceCount() < Math.max(1, lowerLimit) || gather.traceCount() > upperLimit || sx < 0 || sy < 0 || rx < 0 || ry < 0)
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
