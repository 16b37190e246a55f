package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

/**
 * The sparse CMP gathers of a project, each kept with its centre (the mean of its traces' source-receiver
 * midpoints); the map views pick the gather nearest a point. Unprepared, each appended gather is kept whole;
 * once prepared, the appended traces are binned: the gathers' centres lie on a square grid of the spacing, each
 * gather takes the traces with an offset from minOffset to maxOffset whose midpoint lies in the square of the
 * bin size round its centre, and finishAppending (or flush) keeps the gathers whose trace count is within the
 * limits. The compressed traces read getAbortReason, obfuscator residue: packing stops when an abort reason is
 * set; none ever is.
 */
public class SparseCmpGatherManager
{
	protected ArrayList<Ensemble> gathers = new ArrayList<Ensemble>();
	protected ArrayList<double[]> centres = new ArrayList<double[]>();

	/** The centre of the gather selectNearestCMP chose. */
	public double centerX, centerY;

	/** Gathers with fewer or more traces than these are not kept. */
	public int lowerLimit = 0, upperLimit = Integer.MAX_VALUE;
	/** The spacing of the gathers (prepare) and the folder flush writes their centres to. */
	protected double binSize = 0.0;
	protected String folder;
	/** The side of the square round each centre that a binned gather takes its traces from. */
	protected double window = 0.0;
	/** Binned traces have offsets from minOffset to maxOffset. */
	public double minOffset = 0.0, maxOffset = Double.MAX_VALUE;
	/** The binned gathers being filled, by grid cell. */
	protected java.util.LinkedHashMap<Long, Ensemble> bins = new java.util.LinkedHashMap<Long, Ensemble>();

	public SparseCmpGatherManager()
	{
	}

	public SparseCmpGatherManager(String folder)
	{
		this.folder = folder;
	}

	/** From now on the appended traces are binned: gathers every spacing, each of the traces within the window (a square's side). */
	public void prepare(double spacing, double window)
	{
		binSize = spacing;
		this.window = window;
		gathers.clear();
		centres.clear();
		bins.clear();
	}

	/** Ends the binning, then writes the gathers' centres and trace counts to the folder; with release the gathers are let go. */
	public void flush(boolean release) throws Exception
	{
		finishAppending();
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
		if (binSize > 0 && sx >= 0 && sy >= 0 && rx >= 0 && ry >= 0)
		{
			appendTraces(gather, sx, sy, rx, ry);
			return;
		}
		if (gather.traceCount() < Math.max(1, lowerLimit) || gather.traceCount() > upperLimit || sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		Ensemble copy = new Ensemble();
		gather.copyToOtherEnsemble(copy);
		keep(copy, sx, sy, rx, ry);
	}

	/** Adds the gather with its centre. */
	protected void keep(Ensemble gather, int sx, int sy, int rx, int ry) throws Exception
	{
		double x = 0.0, y = 0.0;
		for (int t = 0; t < gather.traceCount(); t++)
		{
			x += 0.5 * (gather.trace(t).header().getDouble(sx) + gather.trace(t).header().getDouble(rx));
			y += 0.5 * (gather.trace(t).header().getDouble(sy) + gather.trace(t).header().getDouble(ry));
		}
		gathers.add(gather);
		centres.add(new double[] { x / gather.traceCount(), y / gather.traceCount() });
	}

	/** Copies each trace of the offset range into the gather of the grid cell its midpoint lies in, when it lies in the cell's window. */
	protected void appendTraces(Ensemble gather, int sx, int sy, int rx, int ry) throws Exception
	{
		for (int t = 0; t < gather.traceCount(); t++)
		{
			com.SoldeBex.Data.Column_Abstract h = gather.trace(t).header();
			double offset = Math.hypot(h.getDouble(rx) - h.getDouble(sx), h.getDouble(ry) - h.getDouble(sy));
			double x = 0.5 * (h.getDouble(sx) + h.getDouble(rx)), y = 0.5 * (h.getDouble(sy) + h.getDouble(ry));
			long column = Math.round(x / binSize), row = Math.round(y / binSize);
			if (offset < minOffset || offset > maxOffset || Math.abs(x - column * binSize) > 0.5 * window || Math.abs(y - row * binSize) > 0.5 * window)
				continue;
			Ensemble bin = bins.computeIfAbsent((column << 32) ^ (row & 0xffffffffL), key -> new Ensemble(gather.dictionary().createExactCopy()));
			bin.addTrace().copyFrom(gather.trace(t));
		}
	}

	/** Ends the binning: the binned gathers with a trace count within the limits become the manager's gathers. */
	public void finishAppending() throws Exception
	{
		for (Ensemble bin : bins.values())
		{
			EnsembleHeaderDictionary d = bin.dictionary();
			if (bin.traceCount() >= Math.max(1, lowerLimit) && bin.traceCount() <= upperLimit)
				keep(bin, d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X), d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y),
					d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X), d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y));
		}
		bins.clear();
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
