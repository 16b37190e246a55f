package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JOptionPane;

/**
 * Asks for the Echos user under which the Echos environment is opened, and keeps it in the application settings.
 */
public class ModelSettings
{
	public static void show()
	{
		try
		{
			String user = JOptionPane.showInputDialog(null, "Echos user", SharedApplicationData.singleton().getEchosUser());
			if(user != null) SharedApplicationData.singleton().setEchosUser(user.trim());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
