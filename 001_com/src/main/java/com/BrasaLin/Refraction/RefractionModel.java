package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;

/**
 * The moveout trend of the project: at each of a set of locations a first break time curve over offset (ms by m).
 * A trace's trend time is read, by linear interpolation in offset, from the curve of the location nearest its
 * midpoint.
 */
public class RefractionModel
{
	public static class Trend
	{
		public double x, y;
		public float[] offsets = new float[0];
		public float[] values = new float[0];
	}

	public final ArrayList<Trend> trends = new ArrayList<Trend>();
	protected double x, y;

	public void clear()
	{
		trends.clear();
	}

	/** The location the next trend belongs to. */
	public void setLocation(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/** Adds the curve of count points (offsets increasing) at the current location. */
	public void setTrend(int count, float[] offsets, float[] values)
	{
		Trend trend = new Trend();
		trend.x = x;
		trend.y = y;
		trend.offsets = java.util.Arrays.copyOf(offsets, count);
		trend.values = java.util.Arrays.copyOf(values, count);
		trends.add(trend);
	}

	public static double time(Trend trend, double offset)
	{
		float[] o = trend.offsets, v = trend.values;
		if (o.length == 0)
			return 0.0;
		if (offset <= o[0])
			return v[0] * offset / Math.max(o[0], 1e-6);
		for (int i = 1; i < o.length; i++)
			if (offset <= o[i])
				return v[i - 1] + (v[i] - v[i - 1]) * (offset - o[i - 1]) / Math.max(o[i] - o[i - 1], 1e-6);
		return v[v.length - 1];
	}

	/** Shifts each trace up by its trend time (reverse: down), flattening the first breaks. */
	public void applyMoveout(Ensemble e, boolean reverse) throws Exception
	{
		if (trends.isEmpty() || !Tools_Ensemble.computeAzimuthAndOffset(e))
			return;
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int sx = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
		int sy = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		int rx = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
		int ry = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			double mx = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
			double my = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
			Trend nearest = trends.get(0);
			for (Trend trend : trends)
				if (Math.hypot(trend.x - mx, trend.y - my) < Math.hypot(nearest.x - mx, nearest.y - my))
					nearest = trend;
			double shift = time(nearest, Math.abs(trace.header().getDouble(offset)));
			trace.data().addShiftToFirstSampleCoord((float) (reverse ? shift : -shift));
		}
	}
}
