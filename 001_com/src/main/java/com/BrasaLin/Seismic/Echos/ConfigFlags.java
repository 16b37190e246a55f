package com.BrasaLin.Seismic.Echos;

import java.util.ArrayList;

/**
 * The header settings of an Echos import, under a name: which trace headers of the Echos data
 * fill which ensemble headers, and the value used where a header is missing.
 */
public class ConfigFlags
{
	/** One trace header: its name, where the Echos data holds it and where the ensemble takes it. */
	public static class Entry
	{
		public String name = "";
		public int index = -1;
		public int key = -1;
		public boolean valid = false;
		public double defaultValue = 0.0;
		/** The type of the header in the Echos data (set when the entries are bound to a gather). */
		public com.BrasaLin.Echos.XtType type;
	}

	protected String name;
	protected boolean editable;
	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	// flags read as guards by the header tables; they stay 0
	private static int counter = 0;
	private static int lookupFlag = 0;
	private static int flags = 0;

	public ConfigFlags(String name, boolean editable)
	{
		this.name = name;
		this.editable = editable;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getCount()
	{
		return entries.size();
	}

	public Entry getEntry(int i)
	{
		return entries.get(i);
	}

	/** Gives each entry its ensemble header (table: the settings' name), added where the dictionary lacks it. */
	public void bindDictionary(com.SoldeBex.Ensemble.EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.key = dictionary.addEntry(name, entry.name, com.SoldeBex.Data.DataType.Double);
	}

	public static int getCounter()
	{
		return counter;
	}

	public static void setCounter(int value)
	{
		counter = value;
	}

	public static int getLookupFlag()
	{
		return lookupFlag;
	}

	public static int getFlags()
	{
		return flags;
	}
}
