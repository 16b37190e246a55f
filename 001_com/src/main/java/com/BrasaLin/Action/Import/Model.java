package com.BrasaLin.Action.Import;

import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.util.ArrayList;

/**
 * Creates a project from SEG-Y files. The paths, names and file list are in the parameters;
 * the choices the import wizard or dialog made are in the fields (their defaults are those of
 * SegyImportSettings).
 */
public class Model extends ActionBase
{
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

	public float offsetMin = 0f;
	public float offsetMax = 50000f;
	public float offsetStep = 4f;
	public boolean offsetMode = false;

	/** The header limits the traces must keep. */
	public ArrayList<ImportLimit> limits = new ArrayList<ImportLimit>();

	public Model()
	{
		title = "Import SEG-Y";
	}

	/** Adds a limit on a header: its index, the kind of test, and the values. */
	public void addOption(int minValue, int count, int maxValue, int stepValue)
	{
		ImportLimit limit = new ImportLimit();
		limit.minValue = minValue;
		limit.count = count;
		limit.maxValue = maxValue;
		limit.stepValue = stepValue;
		limits.add(limit);
	}

	/**
	 * The import itself is not joined yet (a later issue): this hook is where it goes.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		errorMessage = "This import is not available yet.";
		failed = true;
		return false;
	}
}
