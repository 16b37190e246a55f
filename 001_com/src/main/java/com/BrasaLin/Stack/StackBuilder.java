package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Shared.SharedApplicationData;

/** Opens the stack building panel (the stack control panel) as a tab of the main window. */
public class StackBuilder
{
	public static final String panelClassName = "com.BrasaLin.Windows.Stack.StackControlPanel";

	public static void show()
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			if (manager != null)
				manager.showComponent(panelClassName, "Stack", "Stack builder", true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
