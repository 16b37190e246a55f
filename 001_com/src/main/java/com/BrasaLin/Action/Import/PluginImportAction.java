package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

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
		dictionary = new com.SoldeBex.Seismic.Segy.Segy_Dictionary();
	}

	/** The files of the list (read as the SEG-Y import reads it) that the plugin accepts; they hold no SEG-Y trace. */
	@Override
	protected boolean openSegyFiles()
	{
		super.openSegyFiles();
		segyFiles.clear();
		totalTraceCount = 0;
		for (int i = 0; fileNames != null && i < fileNames.size(); i++)
			if (plugin.checkFile(fileNames.get(i)))
			{
				Segy file = new Segy() { public long traceCount() { return 0; } };
				file.setFileName(fileNames.get(i), false);
				segyFiles.add(file);
				totalTraceCount += plugin.getFileTraceCount(fileNames.get(i));
			}
		failed = segyFiles.isEmpty();
		errorMessage = failed ? "The plugin reads none of the files." : "";
		if (!failed)
			plugin.prepareForImport(fileNames);
		return !failed;
	}

	/** Puts the file in the file table as the SEG-Y import does, then reads its ensembles through the plugin. */
	@Override
	protected void importSegy(Segy segy, IProgressMonitor monitor)
	{
		super.importSegy(segy, monitor);
		String file = segy.fileName();
		try
		{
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
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failed = true;
			errorMessage = "The plugin failed to read " + file + ".";
		}
		finally
		{
			plugin.closeDataset(file);
		}
	}
}
