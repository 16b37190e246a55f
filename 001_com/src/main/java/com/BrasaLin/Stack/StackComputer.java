package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Linear moveout analysis of a gather: for trial slownesses from 0 to maxSlowness (ms per 100 m of offset) the
 * traces are aligned on t = start + slowness * offset / 100 and stacked; the slowness of the largest stack energy
 * is written to every trace (entry Trace/MoveoutSlowness), and the best stack is kept in the guard.
 */
public class StackComputer
{
	public static final String SLOWNESS = "MoveoutSlowness";
	public static final int TRIALS = 36;

	public double bestSlowness;
	public double[] energies = new double[TRIALS];

	public void compute(Ensemble e, ProgressGuard guard, float start, double maxSlowness) throws Exception
	{
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		float[] best = null;
		double bestEnergy = -1.0;
		int bestFold = 0;
		for (int k = 0; k < TRIALS; k++)
		{
			double slowness = maxSlowness * k / (TRIALS - 1);
			float[] stack = null;
			int fold = 0;
			for (int t = 0; t < e.traceCount(); t++)
			{
				EnsembleTrace trace = e.trace(t);
				if (!trace.traceOkay())
					continue;
				float dt = trace.data().getSampleInterval();
				int n = trace.data().length();
				if (stack == null)
					stack = new float[n];
				double x = offset < 0 ? 0.0 : trace.header().getDouble(offset);
				int shift = (int) Math.round((start + slowness * x / 100.0) / dt);
				for (int i = 0; i < stack.length; i++)
				{
					int j = i + shift;
					if (j >= 0 && j < n)
						stack[i] += trace.data().getSample(j);
				}
				fold++;
			}
			double energy = 0.0;
			if (stack != null)
				for (float v : stack)
					energy += (double) v * v / Math.max(1, fold);
			energies[k] = energy;
			if (energy > bestEnergy)
			{
				bestEnergy = energy;
				bestSlowness = slowness;
				best = stack;
				bestFold = fold;
			}
		}
		int index = e.dictionary().addEntry(Tools_Ensemble.TRACE, SLOWNESS, DataType.Double);
		for (int t = 0; t < e.traceCount(); t++)
			e.trace(t).header().putDouble(index, bestSlowness);
		if (guard != null && best != null)
		{
			guard.stacks.add(best);
			guard.folds.add(bestFold);
		}
	}

	/** The time (ms) at that offset (m) of the reflection at t0 (ms) of a CMP gather with that velocity (m/s): the moveout hyperbola. */
	public static double moveoutTime(double t0, double offset, double velocity)
	{
		return Math.sqrt(t0 * t0 + 1.0e6 * offset * offset / (velocity * velocity));
	}

	/**
	 * The stack of the gather's traces whose offsets lie from leftOffset to rightOffset, from topTime to bottomTime
	 * every sampleRate ms: the samples of each output time t are taken at moveoutTime(t, offset, velocity) (velocity
	 * per output sample; no moveout where it is not positive) and averaged.
	 */
	public float[] compute(Ensemble e, float[] velocities, float leftOffset, float rightOffset, double topTime, double bottomTime, double sampleRate) throws Exception
	{
		int n = Math.max(1, (int) Math.round((bottomTime - topTime) / sampleRate) + 1);
		float[] stack = new float[n];
		int[] fold = new int[n];
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			double x = offset < 0 ? 0.0 : Math.abs(trace.header().getDouble(offset));
			if (!trace.traceOkay() || x < leftOffset || x > rightOffset || trace.data().length() == 0)
				continue;
			double first = trace.data().getFirstSampleCoord_WithShifts(), dt = trace.data().getSampleInterval();
			for (int i = 0; i < n; i++)
			{
				double v = velocities != null && i < velocities.length ? velocities[i] : 0.0;
				double time = v > 0.0 ? moveoutTime(topTime + i * sampleRate, x, v) : topTime + i * sampleRate;
				int s = (int) Math.round((time - first) / dt);
				if (s < 0 || s >= trace.data().length())
					continue;
				stack[i] += trace.data().getSample(s);
				fold[i]++;
			}
		}
		for (int i = 0; i < n; i++)
			if (fold[i] > 0)
				stack[i] /= fold[i];
		return stack;
	}

	/** The entry of each trace's energy in the stack, and the gather last stacked (the semblance scan's). */
	public static final String STACK_ENERGY = "StackEnergy";
	public Ensemble ensemble;

	/** Stacks the gather as stack(e, STACK_ENERGY, normalize) and keeps it for the semblance scan. */
	public void stack(Ensemble e, boolean normalize) throws Exception
	{
		ensemble = e;
		stack(e, STACK_ENERGY, normalize);
	}

	/**
	 * Stacks the gather, each trace aligned by the project's moveout trend, and writes each trace's energy in the
	 * stack (the sum of its samples times the stack's) to Trace/entry; normalize divides it by the trace's own energy.
	 */
	public void stack(Ensemble e, String entry, boolean normalize) throws Exception
	{
		com.BrasaLin.Refraction.RefractionModel trend = com.BrasaLin.Refraction.RefractionSession2.getInstance().getMoveoutModel();
		float[][] aligned = new float[e.traceCount()][];
		float[] stack = null;
		int fold = 0;
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			if (!trace.traceOkay())
				continue;
			int n = trace.data().length();
			double shift = trend.trends.isEmpty() || offset < 0 ? 0.0
					: com.BrasaLin.Refraction.RefractionModel.time(trend.trends.get(0), Math.abs(trace.header().getDouble(offset)));
			int s = (int) Math.round(shift / trace.data().getSampleInterval());
			aligned[t] = new float[n];
			for (int i = 0; i < n; i++)
				aligned[t][i] = i + s < n ? trace.data().getSample(i + s) : 0.0f;
			if (stack == null)
				stack = new float[n];
			for (int i = 0; i < Math.min(n, stack.length); i++)
				stack[i] += aligned[t][i];
			fold++;
		}
		int index = e.dictionary().addEntry(Tools_Ensemble.TRACE, entry, DataType.Double);
		for (int t = 0; t < e.traceCount(); t++)
		{
			double energy = 0.0, own = 0.0;
			if (aligned[t] != null)
				for (int i = 0; i < Math.min(aligned[t].length, stack.length); i++)
				{
					energy += aligned[t][i] * stack[i] / fold;
					own += aligned[t][i] * aligned[t][i];
				}
			e.trace(t).header().putDouble(index, normalize && own > 0.0 ? energy / own : energy);
		}
	}
}
