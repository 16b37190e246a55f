package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The velocity scan of a profile's CMP gathers: for each trial velocity of the range (velocityCount values from the
 * low to the high velocity) the traces of the gather last stacked (the stacker's) are aligned along the moveout
 * hyperbola of that velocity (StackComputer.moveoutTime) and their semblance is taken in windows over the time range:
 * (sum over the window of the squared stack) / (trace count * sum over the window of the squared samples), 0 to 1,
 * averaged over the windows that hold signal. The windows are interval ms long and start every timeStep ms (the
 * caller's window and step while useDefaults, until a panel sets them); a window's samples are taken every stepFactor
 * samples. Only the traces whose offset lies in the offset range take part; with near and far velocities set, each
 * trace is muted above its first break, offset / velocity, the velocity going from near to far across the offsets.
 * prepare sizes the values of a profile (one row per trace), compute scans the gather, store keeps its row,
 * computeHva hands the row on.
 */
public class SemblanceParameters
{
	protected StackComputer stacker;

	public boolean autoRange = true;
	public boolean useDefaults = true;
	public boolean optionSelected = false;
	protected double velocityMin = 1000.0, velocityMax = 7000.0;
	protected int velocityCount = 50;
	protected double offsetMin = 0.0, offsetMax = 1.0e9;
	protected double timeMin = 0.0, timeMax = 3000.0, timeStep = 8.0;
	protected double interval = 80.0, stepFactor = 1.0, pointSize = 25.0;
	protected double nearVelocity, farVelocity;
	protected int traceCount;

	protected double[] values = new double[0];
	protected float[][] grid = new float[0][];

	public SemblanceParameters(StackComputer stacker)
	{
		this.stacker = stacker;
	}

	public void setVelocityRange(double min, double max) { velocityMin = min; velocityMax = max; }
	public void setVelocityCount(int count) { velocityCount = Math.max(2, count); }
	public void setOffsetRange(double min, double max) { offsetMin = min; offsetMax = max; }
	public void setTimeRange(double min, double max) { timeMin = min; timeMax = max; }
	public void setTimeStep(double step) { timeStep = step; useDefaults = false; }
	public void setInterval(double value) { interval = value; useDefaults = false; }
	public void setStepFactor(double value) { stepFactor = value; }
	public void setNearFarVelocity(double near, double far) { nearVelocity = near; farVelocity = far; }
	public void setPointSize(double size) { pointSize = size; }

	/** The velocities scanned: the first, the last and their count. */
	public double getRangeStart() { return velocityMin; }
	public double getRangeEnd() { return velocityMax; }
	public int getRangeCount() { return velocityCount; }
	public int getValueCount() { return velocityCount; }
	public double getTimeStep() { return timeStep; }
	public double getInterval() { return interval; }

	public double velocity(int k)
	{
		return velocityMin + (velocityMax - velocityMin) * k / (velocityCount - 1);
	}

	/** Room for the values of a profile of that many traces. */
	public void prepare(int traceCount, StackInfo info)
	{
		this.traceCount = traceCount;
		grid = new float[traceCount][velocityCount];
		values = new double[velocityCount];
		if (info != null && autoRange)
			setTimeRange(info.getTopTime(), info.getBottomTime());
	}

	/** Scans the stacker's gather with windows of that many ms starting every step ms, unless a panel set them. */
	public void compute(int window, int step) throws Exception
	{
		if (useDefaults)
		{
			interval = window;
			timeStep = step;
		}
		compute();
	}

	/** Scans the stacker's gather: the semblance of each velocity, in the windows set. */
	public void compute() throws Exception
	{
		values = new double[velocityCount];
		Ensemble e = stacker == null ? null : stacker.ensemble;
		if (e == null || e.traceCount() == 0)
			return;
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
		ArrayList<Double> offsets = new ArrayList<Double>();
		for (int i = 0; i < e.traceCount(); i++)
		{
			EnsembleTrace trace = e.trace(i);
			double x = offset < 0 ? 0.0 : Math.abs(trace.header().getDouble(offset));
			if (trace.traceOkay() && x >= offsetMin && x <= offsetMax && trace.data().length() > 0)
			{
				traces.add(trace);
				offsets.add(x);
			}
		}
		if (traces.isEmpty())
			return;
		double dt = traces.get(0).data().getSampleInterval();
		double[] mute = new double[traces.size()];
		double nearOffset = Collections.min(offsets), farOffset = Collections.max(offsets);
		if (nearVelocity > 0.0 && farVelocity > 0.0)
			for (int i = 0; i < mute.length; i++)
				mute[i] = 1000.0 * offsets.get(i) / (farOffset > nearOffset ? nearVelocity + (farVelocity - nearVelocity) * (offsets.get(i) - nearOffset) / (farOffset - nearOffset) : nearVelocity);
		for (int k = 0; k < velocityCount; k++)
		{
			double sum = 0.0;
			int windows = 0;
			for (double start = timeMin; start <= timeMax; start += timeStep)
			{
				double stackEnergy = 0.0, energy = 0.0;
				for (double t = Math.max(0.0, start); t < start + interval; t += dt * stepFactor)
				{
					double stack = 0.0, squares = 0.0;
					int n = 0;
					for (int i = 0; i < traces.size(); i++)
					{
						EnsembleTrace trace = traces.get(i);
						double time = StackComputer.moveoutTime(t, offsets.get(i), velocity(k));
						int s = (int) Math.round((time - trace.data().getFirstSampleCoord_WithShifts()) / trace.data().getSampleInterval());
						if (s < 0 || s >= trace.data().length() || time < mute[i])
							continue;
						float a = trace.data().getSample(s);
						stack += a;
						squares += a * a;
						n++;
					}
					stackEnergy += stack * stack;
					energy += n * squares;
				}
				if (energy > 0.0)
				{
					sum += stackEnergy / energy;
					windows++;
				}
			}
			values[k] = windows > 0 ? sum / windows : 0.0;
		}
	}

	/** Keeps the last scan as the profile's row l; the profile's stacks are then computed. */
	public void store(int l, StackInfo info)
	{
		if (l >= 0 && l < grid.length)
			for (int k = 0; k < velocityCount; k++)
				grid[l][k] = (float) values[k];
		if (info != null)
			info.computed = true;
	}

	/** The last scan into the row (the trace at that offset of a horizontal velocity analysis). */
	public void computeHva(double offset, float[] row)
	{
		for (int k = 0; k < Math.min(row.length, values.length); k++)
			row[k] = (float) values[k];
	}

	public double getMaxBound()
	{
		double max = 0.0;
		for (float[] row : grid)
			for (float v : row)
				max = Math.max(max, v);
		return max;
	}

	public double getMinBound()
	{
		double min = grid.length == 0 ? 0.0 : Double.MAX_VALUE;
		for (float[] row : grid)
			for (float v : row)
				min = Math.min(min, v);
		return min == Double.MAX_VALUE ? 0.0 : min;
	}
}
