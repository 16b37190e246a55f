package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates a project from SEG-Y files with the SegyImport engine: the project folder under the statics
 * folder, its trace table (with shot and receiver indices), header and file tables, its SEG-Y dictionary
 * and its settings file. The choices the import wizard or dialog made are in the fields (their defaults
 * are those of SegyImportSettings); the offset window and the header limits select the traces imported.
 *
 * The callers put the statics folder, the project name, the header and group keys and the dictionary file
 * into the parameters, in that order, under the keys of their string tables. Those keys are hidden (null)
 * and would fall on one another, so the values are read in the order they were put.
 */
public class Model extends SegyImport
{
	/** The file of the project's settings, in its folder. */
	public static final String SETTINGS_FILE = com.BrasaLin.Refraction.RefractionSession2.PARAMETER_FILE;
	/** The file the project's SEG-Y dictionary is kept in, in its folder. */
	public static final String DICTIONARY_FILE = "import" + Segy_Dictionary.FILE_EXTENSION;

	/** The order of the values the callers put: statics folder, project name, header key, group key, dictionary. */
	protected static final int BASE = 0, NAME = 1, HEADER_KEY = 2, GROUP_KEY = 3, DICTIONARY = 4;

	/** A parameter tree that also keeps its text values in the order they were put. */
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

	protected int[] limitEntries = new int[0];
	protected long rejectedTraceCount = 0;

	public Model()
	{
		title = "Import SEG-Y";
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

	/** The text value put at that place. */
	protected String value(int index)
	{
		return parameters instanceof OrderedParameters ? ((OrderedParameters) parameters).string_at(index) : null;
	}

	/** The statics folder, the project name and the dictionary, from the values put. */
	protected boolean readInputs()
	{
		parentDirectory = value(BASE);
		if (parentDirectory == null || !Tools_FileSystem.exists_path(parentDirectory))
			parentDirectory = SharedApplicationData.staticsProjectPath();

		subDirectoryName = value(NAME);
		if (subDirectoryName == null || subDirectoryName.trim().length() < 1)
		{
			errorMessage = "No project name.";
			failed = true;
			return false;
		}

		if (dictionary != null)
			segyDictionary = dictionary;
		else
		{
			String dictionaryFile = value(DICTIONARY);
			if (dictionaryFile != null && new File(dictionaryFile).isFile())
				segyDictionary.setOpenFileName(dictionaryFile);
			else
				segyDictionary.addDefaultEntries();
		}
		for (int i = 0; i < limits.size(); i++)
			segyDictionary.addEntry(Tools_Ensemble.TRACE, "Limit" + i, DataType.Int, DataType.Double,
				Math.max(0, limits.get(i).minValue - 1), Segy_Dictionary.Modification.None, 1);
		return true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			if (!readInputs())
				return false;
			if (!openFiles())
				return false;

			outputDirectory = new File(parentDirectory, subDirectoryName).getPath();
			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				errorMessage = "The project " + subDirectoryName + " exists already.";
				failed = true;
				return false;
			}
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, subDirectoryName);
			if (!prepareTables())
				return false;

			importFiles(monitor);
			if (cancelled || traceTable == null)
			{
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				errorMessage = cancelled ? "The import was cancelled." : "No trace passed the import's limits.";
				failed = true;
				return false;
			}
			traceTable.finishedAppending(null);
			traceTable = null;

			monitor.setMessage_Level1("Indexing the trace table");
			new TraceTable_Huge_Wrapper(traceTableDirectory);

			headerTable.saveToPath(outputDirectory);
			fileTable.saveToPath(outputDirectory);

			DatabaseConnection db = JdbcTools.openDefaultDatabase(false, outputDirectory + "project.db");
			if (db != null)
			{
				db.createTable(headerTable);
				db.insertRows(headerTable, 0);
				db.createTable(fileTable);
				db.insertRows(fileTable, 0);
				db.close();
			}

			segyDictionary.setFileName(outputDirectory + DICTIONARY_FILE);
			segyDictionary.save();
			saveSettings();
			writeBinFile(primaryBins, "bins_primary.txt");
			writeBinFile(secondaryBins, "bins_secondary.txt");
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	/** Opens the input files (the file list the callers put); false when none holds a trace. */
	protected boolean openFiles()
	{
		if (!segyDictionary.isValidPreStack())
		{
			errorMessage = "The SEG-Y dictionary lacks " + segyDictionary.errorMessage;
			failed = true;
			return false;
		}
		return openSegyFiles();
	}

	/** Reads the traces of the input files into the project's tables. */
	protected void importFiles(IProgressMonitor monitor)
	{
		for (Segy segy : segyFiles)
		{
			if (cancelled)
				break;
			importSegy(segy, monitor);
		}
	}

	/** Writes the project's settings: what was imported and the choices it was imported with. */
	protected void saveSettings()
	{
		ParameterTree settings = new ParameterTree();
		settings.string_put("headerKey", value(HEADER_KEY));
		settings.string_put("groupKey", value(GROUP_KEY));
		settings.string_put("dictionary", segyDictionary.getFileName());
		settings.bool_put("geometry", geometryEnabled);
		settings.long_put("traces", appendedTraceCount);
		settings.long_put("rejectedTraces", rejectedTraceCount);
		settings.bool_put("primarySetting", primarySetting);
		settings.int_put("secondarySetting", secondarySetting);
		settings.bool_put("optionChecked", optionChecked);
		settings.double_put("limitValue", limitValue);
		settings.int_put("limitMode", limitMode);
		settings.double_put("windowStart", windowStart);
		settings.bool_put("windowMode", windowMode);
		settings.double_put("windowEnd", windowEnd);
		settings.bool_put("firstOverrideEnabled", firstOverrideEnabled);
		settings.double_put("firstOverrideValue", firstOverrideValue);
		settings.double_put("firstOverrideLimit", firstOverrideLimit);
		settings.bool_put("secondOverrideEnabled", secondOverrideEnabled);
		settings.double_put("secondOverrideValue", secondOverrideValue);
		settings.double_put("secondOverrideLimit", secondOverrideLimit);
		settings.bool_put("offsetMode", offsetMode);
		settings.double_put("offsetMin", offsetMin);
		settings.double_put("offsetMax", offsetMax);
		settings.double_put("offsetStep", offsetStep);
		settings.save(outputDirectory + SETTINGS_FILE);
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
				{
					ensemble.removeTrace(t);
					rejectedTraceCount++;
				}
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
