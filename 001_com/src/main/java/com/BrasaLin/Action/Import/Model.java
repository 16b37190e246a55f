package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Creates a project from SEG-Y files as SegyImport does, with the choices the import wizard or dialog made in
 * the fields (their defaults are those of SegyImportSettings): the dictionary handed in, and the offset window
 * and the header limits that select the traces imported.
 */
public class Model extends SegyImport
{
	/** A parameter tree that also keeps its text values in the order they were put (their hidden keys fall together). */
	public static class OrderedParameters extends ParameterTree
	{
		public ArrayList<String> putOrder = new ArrayList<String>();

		@Override
		public void string_put(String key, String value)
		{
			super.string_put(key, value);
			putOrder.add(value);
		}

		/** The value put at that place, or null. */
		public String string_at(int index)
		{
			return index < putOrder.size() ? putOrder.get(index) : null;
		}
	}

	public Segy_Dictionary dictionary = null;

	public boolean primarySetting = false;
	public int secondarySetting = 2;

	public boolean optionChecked = false;
	public float limitValue = 0f;
	public int limitMode = 0;

	public float windowStart = 200f;
	public boolean windowMode = false;
	public float windowEnd = 5000f;

	public boolean firstOverrideEnabled = false;
	public float firstOverrideValue = 2000f;
	public float firstOverrideLimit = 25f;

	public boolean secondOverrideEnabled = false;
	public float secondOverrideValue = 100f;
	public float secondOverrideLimit = 10f;

	/** With offsetMode, only traces whose absolute offset lies between offsetMin and offsetMax are imported. */
	public float offsetMin = 0f;
	public float offsetMax = 50000f;
	public float offsetStep = 4f;
	public boolean offsetMode = false;

	/**
	 * The header limits the traces must keep: the trace header value (4 bytes) at byte minValue (counted from 1)
	 * must lie between maxValue and stepValue.
	 */
	public ArrayList<ImportLimit> limits = new ArrayList<ImportLimit>();

	public Model()
	{
		parameters = new OrderedParameters();
	}

	/** Adds a limit on a header: its byte, the kind of test, and the two values. */
	public void addOption(int minValue, int count, int maxValue, int stepValue)
	{
		ImportLimit limit = new ImportLimit();
		limit.minValue = minValue;
		limit.count = count;
		limit.maxValue = maxValue;
		limit.stepValue = stepValue;
		limits.add(limit);
	}

	/** The dictionary the caller hands in, if any, is the import's; the header limits read their bytes through it. */
	@Override
	protected boolean validateDictionary()
	{
		if (dictionary != null)
			segyDictionary = dictionary;
		if (!super.validateDictionary())
			return false;
		for (int i = 0; i < limits.size(); i++)
			segyDictionary.addEntry(Tools_Ensemble.TRACE, "Limit" + i, DataType.Int, DataType.Double,
				Math.max(0, limits.get(i).minValue - 1), Segy_Dictionary.Modification.None, 1);
		return true;
	}

	/** Drops the traces outside the offset window and the header limits, then appends the rest. */
	@Override
	protected void appendEnsemble(long traceNumber, Ensemble ensemble)
	{
		try
		{
			int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			for (int t = ensemble.traceCount() - 1; t >= 0; t--)
			{
				boolean keep = true;
				if (offsetMode && offset >= 0)
				{
					double value = Math.abs(ensemble.trace(t).header().getDouble(offset));
					keep = value >= offsetMin && value <= offsetMax;
				}
				for (int i = 0; keep && i < limits.size(); i++)
				{
					int entry = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "Limit" + i);
					double value = ensemble.trace(t).header().getDouble(entry);
					ImportLimit limit = limits.get(i);
					keep = value >= Math.min(limit.maxValue, limit.stepValue) && value <= Math.max(limit.maxValue, limit.stepValue);
				}
				if (!keep)
					ensemble.removeTrace(t);
			}
			if (ensemble.traceCount() > 0)
				super.appendEnsemble(traceNumber, ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
