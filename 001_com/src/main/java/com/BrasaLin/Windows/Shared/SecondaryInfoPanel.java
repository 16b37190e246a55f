package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The info tab's second page: the program's own settings (its folders, the database driver, the window layout).
 */
public class SecondaryInfoPanel extends MainInfoPanel
{
	@Override
	protected void addLines()
	{
		SharedApplicationData data = SharedApplicationData.singleton();
		addLine("Home folder", data.homeDirectory());
		addLine("Projects folder", SharedApplicationData.staticsProjectPath());
		addLine("Database driver", data.databaseDriver());
		addLine("Window layout", data.windowLayout());
		addLine("Layout orientation", data.layoutOrientation);
		addLine("Operating system", data.getOS());
	}
}
