package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * A panel that an import page keeps for its import plugin; the plugins' own settings go in it.
 */
@SuppressWarnings("serial")
public class PluginPanel extends LinearLayoutWidget
{
	public PluginPanel()
	{
		super(Direction.Vertical, 3, null);
	}
}
