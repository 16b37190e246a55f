package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * A project's trace table: one row per trace, one column per trace header value, kept in a file of the
 * project's trace table folder. A new table takes its columns from an ensemble's header dictionary or from
 * a table; rows are appended, then finishedAppending() writes the file. Opening the table by its folder and
 * name reads the file back. Changed values are written back with saveCurrentSection().
 * A column holds the header value of one ensemble dictionary entry and is named after its table and column
 * ("Shot.ID"); an entry without a table name gives its column name alone. Names may be null (a hidden name).
 */
public class TraceTable_Huge implements ITraceTable
{
	public static final String EXTENSION = ".trace_table";
	/** The columns of each trace's shot ID and receiver ID. */
	public static final String SHOT_ID = columnName(Tools_Ensemble.SHOT, Tools_Ensemble.ID),
		RECEIVER_ID = columnName(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);

	protected String directory;
	protected String name;
	/** The memory the caller allows the table, in units of 1 MB (informational). */
	protected int memorySize;
	protected Table_Memory rows = new Table_Memory();
	protected boolean modified = false;

	/** A new, empty table whose columns are the entries of the ensemble's header dictionary. */
	public TraceTable_Huge(String directory, String name, Ensemble ensemble, int memorySize) throws Exception
	{
		this(directory, name, memorySize);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			rows.column_append(columnName(entry.table, entry.column), entry.type);
		}
	}

	/** The name of the column that holds the header value of that table and column. */
	public static String columnName(String table, String column)
	{
		return table == null ? column : table + "." + (column == null ? "" : column);
	}

	/** The header table of a column name (null when it has none). */
	public static String headerTable(String columnName)
	{
		int dot = columnName == null ? -1 : columnName.indexOf('.');
		return dot < 0 ? null : columnName.substring(0, dot);
	}

	/** The header column of a column name. */
	public static String headerColumn(String columnName)
	{
		int dot = columnName == null ? -1 : columnName.indexOf('.');
		return dot < 0 ? columnName : columnName.substring(dot + 1);
	}

	/** A new, empty table with the columns of the table given. */
	public TraceTable_Huge(String directory, String name, Table_Abstract layout, int memorySize) throws Exception
	{
		this(directory, name, memorySize);
		for (int col = 0; col < layout.column_count(); col++)
			rows.column_append(layout.column_name(col), layout.column_type(col));
	}

	/** Opens the table that was written in the folder under that name. */
	public TraceTable_Huge(String directory, String name) throws Exception
	{
		this(directory, name, 0);
		String file = fileName();
		if (!new File(file).isFile())
			throw new Exception("No trace table in " + directory);
		rows.readBinary(file);
	}

	protected TraceTable_Huge(String directory, String name, int memorySize)
	{
		this.directory = directory;
		this.name = name;
		this.memorySize = memorySize;
		rows.setName(name);
	}

	/** The file of the table of that name in the folder. */
	public static String fileName(String directory, String name)
	{
		return new File(directory, name + EXTENSION).getPath();
	}

	protected String fileName()
	{
		return fileName(directory, name);
	}

	public static boolean exists(String directory, String name)
	{
		return new File(fileName(directory, name)).isFile();
	}

	/** The folder of the table, ending with a separator. */
	public String path()
	{
		return directory.endsWith(File.separator) ? directory : directory + File.separator;
	}

	// ------------------------------------------------------------------------------------------
	// appending
	// ------------------------------------------------------------------------------------------

	/** Appends a row for each trace of the ensemble, from the header values of the columns' names; returns the count. */
	public synchronized int appendEnsemble(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int[] entries = new int[rows.column_count()];
		for (int col = 0; col < entries.length; col++)
			entries[col] = entryOfColumn(dictionary, rows.column_name(col));
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			int row = rows.row_increment();
			for (int col = 0; col < entries.length; col++)
			{
				if (entries[col] < 0)
					continue;
				putHeaderValue(row, col, ensemble, t, entries[col]);
			}
		}
		modified = true;
		return ensemble.traceCount();
	}

	/** The dictionary index of the entry of that column name (or of that plain header name); -1 when none. */
	protected static int entryOfColumn(EnsembleHeaderDictionary dictionary, String column)
	{
		for (int i = 0; i < dictionary.size(); i++)
			if (java.util.Objects.equals(columnName(dictionary.getEntry(i).table, dictionary.getEntry(i).column), column))
				return dictionary.getEntry(i).index;
		for (int i = 0; i < dictionary.size(); i++)
			if (EnsembleHeaderDictionary.same(dictionary.getEntry(i).column, column))
				return dictionary.getEntry(i).index;
		return -1;
	}

	protected void putHeaderValue(int row, int col, Ensemble ensemble, int trace, int entry) throws Exception
	{
		DataType type = rows.column_type(col);
		if (type == DataType.Long)
			rows.putLong(row, col, ensemble.trace(trace).header().getLong(entry));
		else if (type == DataType.Int || type == DataType.Short || type == DataType.Bool)
			rows.putInt(row, col, ensemble.trace(trace).header().getInt(entry));
		else if (type != DataType.Text)
			rows.putDouble(row, col, ensemble.trace(trace).header().getDouble(entry));
	}

	/** Appends the rows of the table, column by column of the same name. */
	public synchronized void appendTable(Table_Abstract table) throws Exception
	{
		int[] source = new int[rows.column_count()];
		for (int col = 0; col < source.length; col++)
		{
			source[col] = -1;
			for (int c = 0; c < table.column_count(); c++)
				if (Objects.equals(table.column_name(c), rows.column_name(col)))
				{
					source[col] = c;
					break;
				}
		}
		for (int r = 0; r < table.row_count(); r++)
		{
			int row = rows.row_increment();
			for (int col = 0; col < source.length; col++)
			{
				if (source[col] < 0)
					continue;
				DataType type = rows.column_type(col);
				if (type == DataType.Text)
					rows.putString(row, col, table.getString(r, source[col]));
				else if (type == DataType.Long)
					rows.putLong(row, col, table.getLong(r, source[col]));
				else
					rows.putDouble(row, col, table.getDouble(r, source[col]));
			}
		}
		modified = true;
	}

	/** Makes the table ready for appending to the rows it holds (they are all in memory). */
	public void createAppender()
	{
	}

	/** Appended rows follow the last row. */
	public void seekToEnd()
	{
	}

	/** Ends the appending: writes the table's file. */
	public synchronized void finishedAppending(Logger log) throws Exception
	{
		saveCurrentSection();
		if (log != null)
			log.info(rows.row_count() + " traces in " + fileName());
	}

	// ------------------------------------------------------------------------------------------
	// ITraceTable
	// ------------------------------------------------------------------------------------------

	public synchronized long rowCount()
	{
		return rows.row_count();
	}

	public synchronized void saveCurrentSection() throws Exception
	{
		new File(directory).mkdirs();
		rows.saveBinary(fileName());
		modified = false;
	}

	public synchronized ArrayList<String> columns() throws Exception
	{
		return rows.column_listOfNames();
	}

	public synchronized ArrayList<String> columns(String type) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int col = 0; col < rows.column_count(); col++)
			if (rows.column_type(col).toString().equalsIgnoreCase(type))
				names.add(rows.column_name(col));
		return names;
	}

	public synchronized double getDouble(long row, String column) throws Exception
	{
		return rows.getDouble((int) row, rows.column_indexOfColumn(column));
	}

	/** Writes the ensemble's header value of that name into the rows its traces came from (their trace index). */
	public synchronized void mergeHeaderValue(Ensemble ensemble, String column) throws Exception
	{
		int entry = entryOfColumn(ensemble.dictionary(), column);
		if (entry < 0)
			return;
		int col = rows.column_exists(column) ? rows.column_indexOfColumn(column)
			: rows.column_append(column, ensemble.dictionary().getPreferredType(headerTable(column), headerColumn(column)) == null
				? DataType.Double : ensemble.dictionary().getPreferredType(headerTable(column), headerColumn(column)));
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			int row = ensemble.trace(t).header().traceHeader_getIndex();
			if (row >= 0 && row < rows.row_count())
				putHeaderValue(row, col, ensemble, t, entry);
		}
		modified = true;
	}

	public synchronized int column_count()
	{
		return rows.column_count();
	}

	public synchronized boolean column_exists(String column) throws Exception
	{
		return rows.column_exists(column);
	}

	/** Adds a column (of zeros) unless one of that name is there; returns its index. */
	public synchronized int column_append(String column, DataType type) throws Exception
	{
		modified = true;
		return rows.column_append(column, type);
	}

	public synchronized int column_indexOfColumn(String column) throws Exception
	{
		return rows.column_indexOfColumn(column);
	}

	public synchronized String column_name(int col) throws Exception
	{
		return rows.column_name(col);
	}

	public synchronized DataType column_type(int col) throws Exception
	{
		return rows.column_type(col);
	}

	/** True when a further column of the type would not fit in the memory left. */
	public synchronized boolean needToExpandTableMemory(DataType type)
	{
		long bytes = (type == DataType.Double || type == DataType.Long ? 8L : 4L) * rows.row_count();
		Runtime runtime = Runtime.getRuntime();
		long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
		return bytes > free;
	}

	public synchronized void setColumnValue(int col, float value) throws Exception
	{
		rows.column_setToValue(col, value);
		modified = true;
	}

	public synchronized int getInt(long row, int col) throws Exception { return rows.getInt((int) row, col); }
	public synchronized long getLong(long row, int col) throws Exception { return rows.getLong((int) row, col); }
	public synchronized float getFloat(long row, int col) throws Exception { return rows.getFloat((int) row, col); }
	public synchronized double getDouble(long row, int col) throws Exception { return rows.getDouble((int) row, col); }
	public synchronized String getString(long row, int col) throws Exception { return rows.getString((int) row, col); }

	public synchronized void putInt(long row, int col, int value) throws Exception { rows.putInt((int) row, col, value); modified = true; }
	public synchronized void putLong(long row, int col, long value) throws Exception { rows.putLong((int) row, col, value); modified = true; }
	public synchronized void putFloat(long row, int col, float value) throws Exception { rows.putFloat((int) row, col, value); modified = true; }
	public synchronized void putDouble(long row, int col, double value) throws Exception { rows.putDouble((int) row, col, value); modified = true; }

	// ------------------------------------------------------------------------------------------
	// ensembles and tables from rows
	// ------------------------------------------------------------------------------------------

	/** Fills the ensemble with one trace per row of the list: header values of every column, the row as the header's trace index. */
	public synchronized void populateEnsemble(Ensemble ensemble, Column_Long rowList, int count) throws Exception
	{
		ensemble.clearTraces(false);
		int[] entries = new int[rows.column_count()];
		for (int col = 0; col < entries.length; col++)
			entries[col] = ensemble.dictionary().addEntry(headerTable(rows.column_name(col)), headerColumn(rows.column_name(col)), rows.column_type(col));
		for (int i = 0; i < count; i++)
		{
			int row = (int) rowList.getLong(i);
			com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
			trace.header().traceHeader_setIndex(row);
			for (int col = 0; col < entries.length; col++)
			{
				DataType type = rows.column_type(col);
				if (type == DataType.Long)
					trace.header().putLong(entries[col], rows.getLong(row, col));
				else if (type != DataType.Text)
					trace.header().putDouble(entries[col], rows.getDouble(row, col));
			}
		}
	}

	/** The rows whose column value lies between start and end (included). */
	public synchronized void populateEnsemble(Ensemble ensemble, String column, int start, int end) throws Exception
	{
		populateEnsemble(ensemble, column, start, end, null, 0, 0);
	}

	/** The rows whose column value is one of the values. */
	public synchronized void populateEnsemble(Ensemble ensemble, String column, List<Integer> values) throws Exception
	{
		int col = rows.column_indexOfColumn(column);
		Column_Long found = new Column_Long();
		int count = 0;
		for (int row = 0; row < rows.row_count(); row++)
			if (values.contains(rows.getInt(row, col)))
				found.putLong(count++, row);
		populateEnsemble(ensemble, found, count);
	}

	/** The rows whose match column lies between its limits and, when a second column is named, that one too. */
	public synchronized void populateEnsemble(Ensemble ensemble, String matchColumn, int matchStart, int matchEnd,
		String makeColumn, int makeStart, int makeEnd) throws Exception
	{
		int match = rows.column_indexOfColumn(matchColumn);
		int make = makeColumn == null ? -1 : rows.column_indexOfColumn(makeColumn);
		Column_Long found = new Column_Long();
		int count = 0;
		for (int row = 0; row < rows.row_count(); row++)
		{
			int value = rows.getInt(row, match);
			if (value < matchStart || value > matchEnd)
				continue;
			if (make >= 0)
			{
				int second = rows.getInt(row, make);
				if (second < makeStart || second > makeEnd)
					continue;
			}
			found.putLong(count++, row);
		}
		populateEnsemble(ensemble, found, count);
	}

	/** Fills the table with count rows from the start row: the columns of the table's names. */
	public synchronized void populateTable(Table_Abstract table, long start, int count) throws Exception
	{
		int[] target = new int[rows.column_count()];
		for (int col = 0; col < target.length; col++)
			target[col] = table.column_append(rows.column_name(col), rows.column_type(col));
		long end = Math.min(rows.row_count(), start + count);
		for (long r = start; r < end; r++)
		{
			int row = table.row_increment();
			for (int col = 0; col < target.length; col++)
			{
				DataType type = rows.column_type(col);
				if (type == DataType.Text)
					table.putString(row, target[col], rows.getString((int) r, col));
				else if (type == DataType.Long)
					table.putLong(row, target[col], rows.getLong((int) r, col));
				else
					table.putDouble(row, target[col], rows.getDouble((int) r, col));
			}
		}
	}
}
