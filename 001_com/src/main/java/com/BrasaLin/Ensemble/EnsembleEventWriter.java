package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.EventType;

import java.util.Arrays;

/**
 * Writes picks into an ensemble's trace headers: each pick is a time in ms in a Float entry of the trace table,
 * named after the pick; 0 means no pick.
 */
public class EnsembleEventWriter
{
	/** The header index of the pick of that name, made when missing. */
	public static int pickIndex(Ensemble e, String name)
	{
		return e.dictionary().addEntry(Tools_Ensemble.TRACE, name, DataType.Float);
	}

	protected static float time(FloatArrayWrapper data, int sample)
	{
		return data.getFirstSampleCoord_WithShifts() + sample * data.getSampleInterval();
	}

	protected static int sampleAt(FloatArrayWrapper data, float time)
	{
		return Math.round((time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
	}

	/** Moves a sample to the nearest peak (or trough) at or after it; NoEvent leaves it. */
	protected static int snap(float[] v, int i, EventType type)
	{
		if (type == EventType.NoEvent || i < 0)
			return i;
		float sign = type == EventType.Peak ? 1.0f : -1.0f;
		for (int k = Math.max(i, 1); k < v.length - 1; k++)
			if (sign * v[k] >= sign * v[k - 1] && sign * v[k] >= sign * v[k + 1] && sign * v[k] > 0.0f)
				return k;
		return i;
	}

	/**
	 * The first break of the samples from..to: the first sample whose absolute amplitude reaches threshold times
	 * the largest absolute amplitude there; -1 when the trace is flat.
	 */
	public static int firstBreak(float[] v, float threshold, int from, int to)
	{
		from = Math.max(0, from);
		to = Math.min(v.length - 1, to);
		float max = 0.0f;
		for (int i = from; i <= to; i++)
			max = Math.max(max, Math.abs(v[i]));
		if (max <= 0.0f)
			return -1;
		for (int i = from; i <= to; i++)
			if (Math.abs(v[i]) >= threshold * max)
				return i;
		return -1;
	}

	/** Writes for each trace the time of its largest event of the type; NoEvent (or a flat trace) gets defaultValue. */
	public static void writeEvents(Ensemble e, EventType type, float defaultValue) throws Exception
	{
		int index = pickIndex(e, type.name());
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			float value = defaultValue;
			if (trace.hasData() && type != EventType.NoEvent)
			{
				float[] v = new float[trace.data().length()];
				trace.data().copyToArray(v);
				float sign = type == EventType.Peak ? 1.0f : -1.0f;
				int best = -1;
				for (int i = 0; i < v.length; i++)
					if (sign * v[i] > 0.0f && (best < 0 || sign * v[i] > sign * v[best]))
						best = i;
				if (best >= 0)
					value = time(trace.data(), best);
			}
			trace.header().putFloat(index, value);
		}
	}

	/** Picks on each trace the time of the largest absolute amplitude between lower and upper ms. */
	public static void write(Ensemble e, String name, float lower, float upper) throws Exception
	{
		int index = pickIndex(e, name);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			int best = -1;
			for (int i = Math.max(0, sampleAt(data, lower)); i <= Math.min(data.length() - 1, sampleAt(data, upper)); i++)
				if (best < 0 || Math.abs(data.getSample(i)) > Math.abs(data.getSample(best)))
					best = i;
			trace.header().putFloat(index, best < 0 ? 0.0f : time(data, best));
		}
	}

	/**
	 * Automatic first break picks: on each live trace the first break by the threshold (from windowStart to
	 * windowStart + window ms when useWindow), moved to the detector's event. Picks outside minT..maxT are
	 * dropped when the statics window applies.
	 */
	public static void writePicks(Ensemble e, String name, EventType detector, float threshold, boolean useWindow,
			float windowStart, float window, boolean applyStatics, double minT, double maxT) throws Exception
	{
		int index = pickIndex(e, name);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			float pick = 0.0f;
			if (trace.traceOkay())
			{
				FloatArrayWrapper data = trace.data();
				float[] v = new float[data.length()];
				data.copyToArray(v);
				int from = useWindow ? sampleAt(data, windowStart) : 0;
				int to = useWindow ? sampleAt(data, windowStart + window) : v.length - 1;
				int i = snap(v, firstBreak(v, threshold, from, to), detector);
				if (i >= 0)
					pick = time(data, i);
				if (applyStatics && (pick < minT || (maxT > minT && pick > maxT)))
					pick = 0.0f;
			}
			trace.header().putFloat(index, pick);
		}
	}

	/** Flags the traces whose pick lies more than three median deviations from the median of its neighbours. */
	public static void markBadPicks(Ensemble e, String name, EventType detector) throws Exception
	{
		int index = pickIndex(e, name);
		int n = e.traceCount();
		for (int t = 0; t < n; t++)
		{
			float pick = e.trace(t).header().getFloat(index);
			if (pick <= 0.0f)
				continue;
			float[] around = new float[0];
			for (int k = Math.max(0, t - 3); k <= Math.min(n - 1, t + 3); k++)
			{
				float p = e.trace(k).header().getFloat(index);
				if (k != t && p > 0.0f)
				{
					around = Arrays.copyOf(around, around.length + 1);
					around[around.length - 1] = p;
				}
			}
			if (around.length < 2)
				continue;
			Arrays.sort(around);
			float median = around[around.length / 2];
			float[] deviation = new float[around.length];
			for (int k = 0; k < around.length; k++)
				deviation[k] = Math.abs(around[k] - median);
			Arrays.sort(deviation);
			float spread = Math.max(deviation[deviation.length / 2], 1.0f);
			if (Math.abs(pick - median) > 3.0f * spread)
				e.trace(t).flagged = true;
		}
	}

	/** Removes (sets to 0) the picks outside min..max ms. */
	public static void limitPicks(Ensemble e, String name, float min, float max) throws Exception
	{
		int index = pickIndex(e, name);
		for (int t = 0; t < e.traceCount(); t++)
		{
			float pick = e.trace(t).header().getFloat(index);
			if (pick < min || pick > max)
				e.trace(t).header().putFloat(index, 0.0f);
		}
	}
}
