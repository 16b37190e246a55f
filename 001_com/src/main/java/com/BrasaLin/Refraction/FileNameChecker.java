package com.BrasaLin.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.util.ArrayList;

/**
 * The columns of the open project's trace table that the workers offer: the names of a type, all names, and
 * the range of a column's values. Without an open project the lists are empty.
 */
public class FileNameChecker
{
	/** Obfuscator residue: the sequence iterator runs its workers in full while this is true; it always is. */
	public static boolean isValid()
	{
		return true;
	}

	protected static ITraceTable table() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		return session.getDataset() == null ? null : session.getDataset().traceTable();
	}

	/** The names of the columns of a type (DataType description). */
	public static ArrayList<String> getMatchingNames(String type)
	{
		try
		{
			ITraceTable table = table();
			if (table != null)
				return table.columns(type);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	public static ArrayList<String> matchingNames(String type)
	{
		return getMatchingNames(type);
	}

	public static ArrayList<String> allNames()
	{
		try
		{
			ITraceTable table = table();
			if (table != null)
				return table.columns();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/** The range of a column's values; skipZero leaves out zeros, skipNegative negative values. */
	public static Range_Double valueRange(String column, boolean skipZero, boolean skipNegative)
	{
		Range_Double range = new Range_Double();
		try
		{
			ITraceTable table = table();
			if (table != null)
				for (long row = 0; row < table.rowCount(); row++)
				{
					double value = table.getDouble(row, column);
					if ((skipZero && value == 0.0) || (skipNegative && value < 0.0))
						continue;
					range.expandRange(value);
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}
}
