package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * The program's change log. The current version is the one the build wrote into the library's
 * manifest (Implementation-Version); empty when the library runs from loose classes.
 */
public class ChangeLog_Flatirons implements IChangeLog
{
	protected static ChangeLog_Flatirons instance;

	protected final DefaultListModel<String> entries = new DefaultListModel<String>();

	protected ChangeLog_Flatirons()
	{
		if(!currentVersion().isEmpty())
			entries.addElement(currentVersion());
	}

	public static synchronized ChangeLog_Flatirons singleton()
	{
		if(instance == null)
			instance = new ChangeLog_Flatirons();
		return instance;
	}

	public String currentVersion()
	{
		String v = ChangeLog_Flatirons.class.getPackage().getImplementationVersion();
		return v == null ? "" : v;
	}

	public ListModel<String> getListModel()
	{
		return entries;
	}
}
