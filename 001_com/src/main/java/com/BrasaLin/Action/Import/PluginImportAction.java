package com.BrasaLin.Action.Import;

import com.SoldeBex.Plugins.IPlugin;

/**
 * Creates a project from the files an import plugin reads; takes the same parameters as Model.
 */
public class PluginImportAction extends Model
{
	public IPlugin plugin;

	public PluginImportAction(IPlugin plugin)
	{
		this.plugin = plugin;
		title = "Import";
	}
}
