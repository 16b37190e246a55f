package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/** Takes the user to the delay-time analysis: open() shows its editor through the main window. */
public class DelayTimeController
{
	/** The panel open() shows (by name: the main window creates it). */
	public static final String EDITOR = "com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeEditor";

	protected static DelayTimeController instance;

	public static DelayTimeController getInstance()
	{
		if (instance == null)
			instance = new DelayTimeController();
		return instance;
	}

	public void open()
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager().showComponent(EDITOR, null, null, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
