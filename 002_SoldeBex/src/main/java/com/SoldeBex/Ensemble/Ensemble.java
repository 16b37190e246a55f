package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A gather: a list of traces that share one header dictionary, with the display and analysis state the
 * panels and workers keep on it.
 */
public class Ensemble
{
	/** Where the delay time analysis puts the node of a shot or receiver ensemble: x, y and the shift dx, dy. */
	public static class PredictedCoordinates
	{
		public int id;
		public boolean valid;
		public double x, y, dx, dy;
	}

	protected EnsembleHeaderDictionary dictionary;
	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();
	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	public Color displayColor = Color.black;
	public boolean displayEnabled = false;
	public String typeLabel = "";

	public boolean searchDone = false;
	public double searchAzimuth, searchDistance, searchX, searchY;

	/** Header indices of the shot and receiver delay times and velocities, per refractor. */
	public int[] shotDelayIndex = new int[0];
	public int[] receiverDelayIndex = new int[0];
	public int[] shotVelocityIndex = new int[0];
	public int[] receiverVelocityIndex = new int[0];

	public Ensemble()
	{
		this(new EnsembleHeaderDictionary());
	}

	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		trace.A = traces.size();
		traces.add(trace);
		return trace;
	}

	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/** Removes all traces, and the header entries too when asked. */
	public void clearTraces(boolean clearDictionary)
	{
		traces.clear();
		if (clearDictionary)
			clearDictionary();
	}

	public void clearDictionary()
	{
		dictionary.clear();
	}

	public void removeKilledTraces()
	{
		traces.removeIf(trace -> trace.killed);
	}

	/** A copy of the ensemble: its dictionary and its traces. */
	@Override
	public Ensemble clone()
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	/** Makes the other ensemble a copy of this one: dictionary, traces, samples and header values. */
	public void copyToOtherEnsemble(Ensemble other)
	{
		try
		{
			other.traces.clear();
			other.dictionary = dictionary.createExactCopy();
			for (EnsembleTrace trace : traces)
				other.addTrace().copyFrom(trace);
			other.pickPlotData = pickPlotData;
			other.displayColor = displayColor;
			other.displayEnabled = displayEnabled;
			other.typeLabel = typeLabel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Keeps only the traces whose header value lies between min and max. */
	public void filter(String table, String column, double min, double max) throws Exception
	{
		int index = dictionary.getEntryIndex(table, column);
		if (index < 0)
			return;
		for (int i = traces.size() - 1; i >= 0; i--)
		{
			double value = traces.get(i).header().getDouble(index);
			if (value < min || value > max)
				traces.remove(i);
		}
	}

	/** Keeps only the traces whose shot to receiver azimuth the selector accepts. */
	public void filterAzimuth(com.SoldeBex.Math.AzimuthSelector selector) throws Exception
	{
		if (!Tools_Ensemble.computeAzimuthAndOffset(this))
			return;
		int index = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
		traces.removeIf(trace -> {
			try
			{
				return !selector.accepts(trace.header().getDouble(index));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	/** Sorts the traces from the given one on by a first and a second integer header value. */
	public void sortInt(int firstTrace, String table1, String column1, String table2, String column2) throws Exception
	{
		sortLong(firstTrace, table1, column1, table2, column2);
	}

	/** Sorts the traces from the given one on by a first and a second long header value. */
	public void sortLong(int firstTrace, String table1, String column1, String table2, String column2) throws Exception
	{
		int first = dictionary.getEntryIndex(table1, column1);
		int second = dictionary.getEntryIndex(table2, column2);
		if (first < 0)
			return;
		sort(firstTrace, (a, b) -> {
			try
			{
				int order = Long.compare(a.header().getLong(first), b.header().getLong(first));
				if (order == 0 && second >= 0)
					order = Long.compare(a.header().getLong(second), b.header().getLong(second));
				return order;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	/** Sorts the traces from the given one on by a header value. */
	public void sortDouble(int firstTrace, String table, String column) throws Exception
	{
		int index = dictionary.getEntryIndex(table, column);
		if (index < 0)
			return;
		sort(firstTrace, (a, b) -> {
			try
			{
				return Double.compare(a.header().getDouble(index), b.header().getDouble(index));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	protected void sort(int firstTrace, Comparator<EnsembleTrace> order)
	{
		int from = Math.max(0, Math.min(firstTrace, traces.size()));
		EnsembleTrace[] part = traces.subList(from, traces.size()).toArray(new EnsembleTrace[0]);
		Arrays.sort(part, order);
		for (int i = 0; i < part.length; i++)
			traces.set(from + i, part[i]);
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/**
	 * Sizes the per refractor header index arrays of the delay time analysis; entries the analysis has
	 * not set yet stay -1.
	 */
	public void prepDelayTimeAnalysisIndices()
	{
		shotDelayIndex = resize(shotDelayIndex);
		receiverDelayIndex = resize(receiverDelayIndex);
		shotVelocityIndex = resize(shotVelocityIndex);
		receiverVelocityIndex = resize(receiverVelocityIndex);
	}

	private static int[] resize(int[] indices)
	{
		if (indices.length >= 10)
			return indices;
		int[] result = Arrays.copyOf(indices, 10);
		Arrays.fill(result, indices.length, 10, -1);
		return result;
	}
}
