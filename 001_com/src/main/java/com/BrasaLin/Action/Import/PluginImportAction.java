package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates a project from the files an import plugin reads; takes the same parameters as Model, and reads
 * the traces through the plugin instead of as SEG-Y.
 */
public class PluginImportAction extends Model
{
	public IPlugin plugin;

	public PluginImportAction(IPlugin plugin)
	{
		this.plugin = plugin;
		title = "Import";
		dictionary = new com.SoldeBex.Seismic.Segy.Segy_Dictionary();
	}

	/** The files the plugin accepts. */
	@Override
	protected boolean openFiles()
	{
		try
		{
			fileNames = new ArrayList<String>();
			ArrayList<String> files = parameters.stringList_get(null);
			if (plugin != null && files != null)
				for (String file : files)
					if (plugin.checkFile(file))
					{
						fileNames.add(file);
						totalTraceCount += plugin.getFileTraceCount(file);
					}
			if (fileNames.isEmpty())
			{
				errorMessage = "The plugin reads none of the files.";
				failed = true;
				return false;
			}
			plugin.prepareForImport(fileNames);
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

	/** Reads each file's ensembles through the plugin, with the plugin's header dictionary. */
	@Override
	protected void importFiles(IProgressMonitor monitor)
	{
		for (String file : fileNames)
		{
			if (cancelled)
				break;
			try
			{
				fileSequence++;
				int row = fileTable.row_increment();
				fileTable.putInt(row, fileNumberColumn, fileSequence);
				fileTable.putString(row, fileNameColumn, new File(file).getName());
				fileTable.putString(row, fileDirectoryColumn, plugin.getFileParentPath(file));

				plugin.openDataset(file);
				if (plugin.populateDictionary(optionChecked))
				{
					long traceIndex = 0;
					while (!cancelled)
					{
						Ensemble ensemble = new Ensemble(plugin.getDictionary().createExactCopy());
						long count = plugin.readEnsemble(ensemble);
						if (count <= 0 || ensemble.traceCount() == 0)
							break;
						appendEnsemble(traceIndex, ensemble);
						traceIndex += ensemble.traceCount();
						tracesProcessed += ensemble.traceCount();
						monitor.setPercentDone(100.0 * tracesProcessed / Math.max(1, totalTraceCount));
						if (plugin.allTracesRead())
							break;
					}
				}
				plugin.closeDataset(file);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
