package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.HashMap;

/**
 * The delay-time solution of the project: the refractor velocity, a delay per shot and per receiver (ms) and
 * further corrections per shot (source depth) and per receiver (gap). The predicted first break of a trace is
 * shot delay + receiver delay + offset / velocity (+ the corrections asked for).
 */
public class DelayTimeModel2
{
	/** The entries of the solution. */
	public static class Data
	{
		public final HashMap<Integer, Double> shotDelays = new HashMap<Integer, Double>();
		public final HashMap<Integer, Double> receiverDelays = new HashMap<Integer, Double>();
		public final HashMap<Integer, Double> shotCorrections = new HashMap<Integer, Double>();
		public final HashMap<Integer, Double> receiverCorrections = new HashMap<Integer, Double>();

		public int count()
		{
			return shotDelays.size() + receiverDelays.size();
		}

		public int getCount()
		{
			return count();
		}

		public void clear()
		{
			shotDelays.clear();
			receiverDelays.clear();
			shotCorrections.clear();
			receiverCorrections.clear();
		}
	}

	public double velocity = 2000.0;
	protected final Data data = new Data();

	public Data data()
	{
		return data;
	}

	public Data getData()
	{
		return data;
	}

	public Data getModel()
	{
		return data;
	}

	/** The predicted time (ms) of each trace, NaN where residualFilter drops it for a missing shot or receiver. */
	protected double[] predict(Ensemble e, boolean shots, boolean receivers, boolean shotCorrections,
			boolean receiverCorrections, boolean residualFilter) throws Exception
	{
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int shotId = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		int receiverId = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		double[] times = new double[e.traceCount()];
		for (int t = 0; t < times.length; t++)
		{
			EnsembleTrace trace = e.trace(t);
			int s = shotId < 0 ? -1 : trace.header().getInt(shotId);
			int r = receiverId < 0 ? -1 : trace.header().getInt(receiverId);
			if (residualFilter && (!data.shotDelays.containsKey(s) || !data.receiverDelays.containsKey(r)))
			{
				times[t] = Double.NaN;
				continue;
			}
			double time = offset < 0 ? 0.0 : 1000.0 * Math.abs(trace.header().getDouble(offset)) / velocity;
			if (shots)
				time += data.shotDelays.getOrDefault(s, 0.0);
			if (receivers)
				time += data.receiverDelays.getOrDefault(r, 0.0);
			if (shotCorrections)
				time += data.shotCorrections.getOrDefault(s, 0.0);
			if (receiverCorrections)
				time += data.receiverCorrections.getOrDefault(r, 0.0);
			times[t] = time;
		}
		return times;
	}

	/** Shifts each trace up by its predicted time, so the refracted arrival lines up at zero. */
	public void apply(Ensemble e, boolean shots, boolean receivers, boolean shotCorrections,
			boolean receiverCorrections, boolean residualFilter) throws Exception
	{
		double[] times = predict(e, shots, receivers, shotCorrections, receiverCorrections, residualFilter);
		for (int t = 0; t < times.length; t++)
			if (!Double.isNaN(times[t]))
				e.trace(t).data().addShiftToFirstSampleCoord((float) -times[t]);
	}

	/** Writes each trace's predicted time as the pick the picker worker then asks the views for (0 where it is dropped). */
	public void pick(Ensemble e, boolean shots, boolean receivers, boolean shotCorrections,
			boolean receiverCorrections, boolean residualFilter) throws Exception
	{
		double[] times = predict(e, shots, receivers, shotCorrections, receiverCorrections, residualFilter);
		int index = e.dictionary().addEntry(Tools_Ensemble.TRACE, com.BrasaLin.Ensemble.Worker.Picker.EnsemblePickerWorker.STRINGS[22], DataType.Float);
		for (int t = 0; t < times.length; t++)
			e.trace(t).header().putFloat(index, Double.isNaN(times[t]) ? 0.0f : (float) times[t]);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// The refractors the solution is computed with (DelayTimeModel), kept in the project folder.

	/** The file of the refractors in the project folder. */
	public static final String FILE = "DelayTime.txt";

	protected final DelayTimeModel settings = new DelayTimeModel();
	protected boolean loaded = false;

	/** The project's refractors, read from its file the first time; getProcessor, getDelayTimeList and getRefractorModel are the same. */
	public DelayTimeModel getSettings()
	{
		if (!loaded && com.BrasaLin.Refraction.RefractionSession2.getInstance().isReady())
		{
			loaded = true;
			settings.open(getFilePath());
		}
		return settings;
	}

	public DelayTimeModel getProcessor() { return getSettings(); }
	public DelayTimeModel getDelayTimeList() { return getSettings(); }
	public DelayTimeModel getLayerParameters() { return getSettings(); }

	/** Forgets the solution's delays and corrections. */
	public void reset() { data.clear(); }
	public DelayTimeModel getRefractorModel() { return getSettings(); }

	public String getFilePath()
	{
		return com.BrasaLin.Refraction.RefractionSession2.getInstance().projectPath() + FILE;
	}

	/** Takes the refractors of an edited model. */
	public void bind(DelayTimeModel model) throws Exception
	{
		loaded = true;
		settings.copyFrom(model);
	}

	/** Writes the refractors to the project's file. */
	public void saveChanges()
	{
		settings.save(getFilePath());
	}

	/** Drops the edits: the refractors are read again from the file. */
	public void discardChanges()
	{
		loaded = true;
		settings.open(getFilePath());
	}

	/** Lets go of the refractors: they are read again when next asked for. */
	public void close()
	{
		loaded = false;
	}

	/** Checks the refractors; the message tells what is wrong. */
	public boolean validate()
	{
		return getSettings().checkAll();
	}

	/** Tells the views that the refractors changed. */
	public void refresh()
	{
		getSettings().changed();
	}

	/** Obfuscator residue: the delay-time file and column loops run in full while this is true; it always is. */
	public static boolean isEnabled() { return true; }

	/** The delay-time engines print no timing. */
	public static boolean isDebugEnabled() { return false; }
}
