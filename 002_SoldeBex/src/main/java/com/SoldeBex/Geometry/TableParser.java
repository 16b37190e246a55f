package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Builds a station table (the shot or the receiver table) from the trace headers of ensembles: the header
 * entries whose table name is the table's name become its columns, the first of them is the station
 * number. Each station gets one row, from the first trace that names it; a later trace of the same station
 * with other values is a conflict, kept per station and column.
 */
public class TableParser
{
	protected Table_Abstract table;
	protected boolean replaceRows;
	protected HashMap_Integer rowOfStation = new HashMap_Integer();
	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();
	protected int conflictCount = 0;
	protected long traceCount = 0;

	/** Marine data: stations are binned by marineBinSize (the caller bins them). */
	public boolean marineMode = false;
	public double marineBinSize = 12.5;
	/** The traces are decimated the same way for both tables. */
	public boolean matchDecimation = false;

	public TableParser(Table_Abstract table)
	{
		this(table, true);
	}

	/** With replaceRows false the rows already in the table are kept and extended. */
	public TableParser(Table_Abstract table, boolean replaceRows)
	{
		this.table = table;
		this.replaceRows = replaceRows;
		try
		{
			if (replaceRows)
				table.row_clear(false);
			else if (table.column_count() > 0)
				for (int row = 0; row < table.row_count(); row++)
					rowOfStation.put(table.getInt(row, 0), row);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract table()
	{
		return table;
	}

	public int totalConflicts()
	{
		return conflictCount;
	}

	public HashMap_Integers<TableParserConflict> conflicts()
	{
		return conflicts;
	}

	/** Adds the stations of the ensemble's traces to the table and counts the conflicts. */
	public void handleEnsemble(Ensemble ensemble)
	{
		try
		{
			String tableName = table.name();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			ArrayList<EnsembleHeaderDictionary.Entry> entries = new ArrayList<EnsembleHeaderDictionary.Entry>();
			for (int i = 0; i < dictionary.size(); i++)
				if (EnsembleHeaderDictionary.same(dictionary.getEntry(i).table, tableName))
					entries.add(dictionary.getEntry(i));
			if (entries.isEmpty())
				return;
			int[] columns = new int[entries.size()];
			for (int c = 0; c < columns.length; c++)
				columns[c] = table.column_append(entries.get(c).column, entries.get(c).type);

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				traceCount++;
				int station = ensemble.trace(t).header().getInt(entries.get(0).index);
				if (!rowOfStation.containsKey(station))
				{
					int row = table.row_increment();
					rowOfStation.put(station, row);
					for (int c = 0; c < columns.length; c++)
						putValue(row, columns[c], ensemble, t, entries.get(c));
					continue;
				}
				int row = rowOfStation.get(station);
				for (int c = 1; c < columns.length; c++)
				{
					if (entries.get(c).type == DataType.Text)
						continue;
					double kept = table.getDouble(row, columns[c]);
					double value = ensemble.trace(t).header().getDouble(entries.get(c).index);
					if (Math.abs(kept - value) <= 1e-6 * Math.max(1.0, Math.abs(kept)))
						continue;
					TableParserConflict conflict = conflicts.get(station);
					if (conflict == null)
					{
						conflict = new TableParserConflict();
						conflict.minIndex = station;
						conflict.maxIndex = station;
						conflict.rowCount = row;
						conflict.colCount = columns[c];
						conflicts.put(conflict, station);
					}
					if (conflict.addConflict(entries.get(c).column, kept, value, t, traceCount))
						conflictCount++;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void putValue(int row, int col, Ensemble ensemble, int trace, EnsembleHeaderDictionary.Entry entry) throws Exception
	{
		if (entry.type == DataType.Long)
			table.putLong(row, col, ensemble.trace(trace).header().getLong(entry.index));
		else if (entry.type == DataType.Int || entry.type == DataType.Short || entry.type == DataType.Bool)
			table.putInt(row, col, ensemble.trace(trace).header().getInt(entry.index));
		else if (entry.type != DataType.Text)
			table.putDouble(row, col, ensemble.trace(trace).header().getDouble(entry.index));
	}

	/** The table's columns: name, type and the number of conflicts in each. */
	public Table_Abstract createSimpleTable()
	{
		Table_Memory simple = new Table_Memory();
		try
		{
			simple.setName(table.name());
			int nameColumn = simple.column_append("Column", DataType.Text);
			int typeColumn = simple.column_append("Type", DataType.Text);
			int conflictColumn = simple.column_append("Conflicts", DataType.Int);
			for (int col = 0; col < table.column_count(); col++)
			{
				String name = table.column_name(col);
				int count = 0;
				for (TableParserConflict conflict : conflicts.getValues())
					for (TableParserConflict.ConflictColumn column : conflict.columns)
						if (name == null ? column.name == null : name.equals(column.name))
							count += column.entries.size();
				int row = simple.row_increment();
				simple.putString(row, nameColumn, name);
				simple.putString(row, typeColumn, String.valueOf(table.column_type(col)));
				simple.putInt(row, conflictColumn, count);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return simple;
	}

	/** Writes one line per conflicting value: station, column, kept value, other value, trace. */
	public void saveConflicts(String path)
	{
		try (PrintWriter out = new PrintWriter(path))
		{
			for (TableParserConflict conflict : conflicts.getValues())
				for (TableParserConflict.ConflictColumn column : conflict.columns)
					for (TableParserConflict.ConflictEntry entry : column.entries)
						out.println(conflict.minIndex + "\t" + column.name + "\t" + column.value + "\t" + entry.position + "\t" + entry.index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
