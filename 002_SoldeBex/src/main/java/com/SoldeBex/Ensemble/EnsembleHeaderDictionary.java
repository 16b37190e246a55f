package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The trace headers of an ensemble: each entry names a value by table and column, gives its type and the
 * index of the value in every trace's header. Names are compared without case; null names are allowed.
 */
public class EnsembleHeaderDictionary
{
	/** One header value: its table and column name, its type and its index in the trace header. */
	public static class Entry
	{
		public String table;
		public String column;
		public DataType type;
		public int index;

		public Entry(String table, String column, DataType type, int index)
		{
			this.table = table;
			this.column = column;
			this.type = type;
			this.index = index;
		}

		public boolean matches(String table, String column)
		{
			return same(this.table, table) && same(this.column, column);
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	/** Names match without case; a null name matches only null. */
	public static boolean same(String x, String y)
	{
		return x == null || y == null ? Objects.equals(x, y) : x.equalsIgnoreCase(y);
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public void clear()
	{
		entries.clear();
	}

	/** Adds an entry, or returns the index of the entry already there under the same names. */
	public int addEntry(String table, String column, DataType type)
	{
		int index = getEntryIndex(table, column);
		if (index >= 0)
			return index;
		entries.add(new Entry(table, column, type, entries.size()));
		return entries.size() - 1;
	}

	public boolean containsEntry(String table, String column)
	{
		return getEntryIndex(table, column) >= 0;
	}

	/** The index of the entry in the trace headers, -1 when there is none. */
	public int getEntryIndex(String table, String column)
	{
		for (Entry entry : entries)
			if (entry.matches(table, column))
				return entry.index;
		return -1;
	}

	public DataType getPreferredType(String table, String column)
	{
		int index = getEntryIndex(table, column);
		return index < 0 ? null : entries.get(index).type;
	}

	public ArrayList<String> getListOfTableNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			if (!names.contains(entry.table))
				names.add(entry.table);
		return names;
	}

	public ArrayList<String> getListOfColumnNames(String table)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			if (same(entry.table, table))
				names.add(entry.column);
		return names;
	}

	/** True when both dictionaries hold the same entries in the same order. */
	public boolean compare(EnsembleHeaderDictionary other)
	{
		if (other == null || other.size() != size())
			return false;
		for (int i = 0; i < size(); i++)
		{
			Entry entry = other.getEntry(i);
			if (!getEntry(i).matches(entry.table, entry.column) || getEntry(i).type != entry.type)
				return false;
		}
		return true;
	}

	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		for (Entry entry : entries)
			copy.entries.add(new Entry(entry.table, entry.column, entry.type, entry.index));
		return copy;
	}
}
