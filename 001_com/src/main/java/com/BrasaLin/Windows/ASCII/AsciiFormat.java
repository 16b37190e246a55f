package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * The layout of a text file of fixed columns, such as the point (source, receiver) and relation files of an SPS
 * geometry: each column a name and a range of characters (1-based start, width). For writing the values into
 * SEG-Y trace headers a column also holds its header byte (1-based), its header type and whether the coordinate
 * scalar (X) or the elevation scalar (Y) applies to it; only the columns the user enables are written. The data lines start at
 * the start row. The layout is saved as a parameter tree; its listeners are told of each change.
 */
public class AsciiFormat
{
	/** Column names the layouts below give, and the geometry tools look up. */
	public static final String LINE = "Line", POINT = "Point", INDEX = "Index", CODE = "Code", STATIC = "Static",
		DEPTH = "Depth", DATUM = "Datum", UPHOLE = "Uphole", WATER = "Water", EASTING = "Easting", NORTHING = "Northing",
		ELEVATION = "Elevation", DAY = "Day", TIME = "Time", TAPE = "Tape", RECORD = "Record", INCREMENT = "Increment",
		INSTRUMENT = "Instrument", FROM_CHANNEL = "FromChannel", TO_CHANNEL = "ToChannel", CHANNEL_INCREMENT = "ChannelIncrement",
		RECEIVER_LINE = "ReceiverLine", FROM_RECEIVER = "FromReceiver", TO_RECEIVER = "ToReceiver", RECEIVER_INDEX = "ReceiverIndex";

	public static class AsciiColumn
	{
		public String name;
		public int start = 1;
		public int width = 1;
		/** Trace header byte (1-based) the value is written to. */
		public int bytePosition = 1;
		public boolean enabled = false;
		/** The coordinate scalar applies (X/Y coordinates). */
		public boolean useXScale = false;
		/** The elevation scalar applies (elevations, depths). */
		public boolean useYScale = false;
		/** Header type: Int, Short or a float. */
		public DataType dataType = DataType.Int;
		/** The column of the attached table that holds the values; -1 for none. */
		public int tableColumn = -1;

		public AsciiColumn(String name, int start, int width)
		{
			this.name = name;
			this.start = start;
			this.width = width;
		}
	}

	public boolean modified = false;
	/** First data line, 1-based. */
	public int startRow = 1;
	protected ArrayList<AsciiColumn> columns = new ArrayList<AsciiColumn>();
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public ArrayList<AsciiColumn> getColumns()
	{
		return columns;
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	/** A column of that name (case ignored) is defined. */
	public boolean contains(String name)
	{
		for (AsciiColumn column : columns)
			if (column.name == null ? name == null : column.name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	/** Tells the listeners of a change made to the columns. */
	public void changed()
	{
		modified = true;
		changeListener.broadcast(this, null);
	}

	/** Adds a column after the last one. */
	public void addColumn()
	{
		int start = 1;
		for (AsciiColumn column : columns)
			start = Math.max(start, column.start + column.width);
		columns.add(new AsciiColumn("Column" + (columns.size() + 1), start, 10));
		changed();
	}

	/** Removes the last column. */
	public void deleteColumn()
	{
		if (columns.isEmpty())
			return;
		columns.remove(columns.size() - 1);
		changed();
	}

	//------------------------------------------------------------------------------------------------------------------
	// tables
	//------------------------------------------------------------------------------------------------------------------

	/** Gives the table a Double column for each column of the layout and attaches the table. */
	public boolean prepareTable(Table_Abstract table)
	{
		try
		{
			for (AsciiColumn column : columns)
				column.tableColumn = table.column_append(column.name, DataType.Double);
			return columns.size() > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Points the enabled columns at the table's columns of their names (-1 where the table has none). */
	public void attachTable(Table_Abstract table)
	{
		try
		{
			for (AsciiColumn column : columns)
				column.tableColumn = column.enabled && table.column_exists(column.name) ? table.column_indexOfColumn(column.name) : -1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a row with the line's values to the prepared table; a field that is no number gets the missing value.
	 * A line none of whose fields is a number (a header or a blank line) adds nothing.
	 */
	public boolean parseLine(Table_Abstract table, String line, double missingValue)
	{
		try
		{
			if (line == null || columns.isEmpty())
				return false;
			double[] values = new double[columns.size()];
			boolean found = false;
			for (int i = 0; i < values.length; i++)
			{
				AsciiColumn column = columns.get(i);
				values[i] = missingValue;
				int from = Math.max(0, column.start - 1);
				int to = Math.min(line.length(), from + column.width);
				if (from >= to)
					continue;
				try
				{
					values[i] = Double.parseDouble(line.substring(from, to).trim());
					found = true;
				}
				catch (NumberFormatException e)
				{
					values[i] = missingValue;
				}
			}
			if (!found)
				return false;
			int row = table.row_increment();
			for (int i = 0; i < values.length; i++)
				table.putDouble(row, table.column_indexOfColumn(columns.get(i).name), values[i]);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// layouts of the SPS files (revision 2.1 as the primary, revision 0 as the secondary)
	//------------------------------------------------------------------------------------------------------------------

	protected void setColumns(Object... nameStartWidth)
	{
		columns.clear();
		for (int i = 0; i + 2 < nameStartWidth.length; i += 3)
			columns.add(new AsciiColumn((String) nameStartWidth[i], (Integer) nameStartWidth[i + 1], (Integer) nameStartWidth[i + 2]));
		startRow = 1;
		changed();
	}

	/** Point records (S and R files) of SPS revision 2.1. */
	public void applyPrimaryMode()
	{
		setColumns(LINE, 2, 10, POINT, 12, 10, INDEX, 24, 1, STATIC, 27, 4, DEPTH, 31, 4, DATUM, 35, 4, UPHOLE, 39, 2,
			WATER, 41, 6, EASTING, 47, 9, NORTHING, 56, 10, ELEVATION, 66, 6, DAY, 72, 3, TIME, 75, 6);
	}

	/** Point records (S and R files) of SPS revision 0. */
	public void applySecondaryMode()
	{
		setColumns(LINE, 2, 16, POINT, 18, 8, INDEX, 26, 1, STATIC, 29, 4, DEPTH, 33, 4, DATUM, 37, 4, UPHOLE, 41, 2,
			WATER, 43, 4, EASTING, 47, 9, NORTHING, 56, 10, ELEVATION, 66, 6, DAY, 72, 3, TIME, 75, 6);
	}

	/** Relation records (X file) of SPS revision 2.1. */
	public void applyPrimaryTypeMode()
	{
		setColumns(TAPE, 2, 6, RECORD, 8, 8, INCREMENT, 16, 1, INSTRUMENT, 17, 1, LINE, 18, 10, POINT, 28, 10, INDEX, 38, 1,
			FROM_CHANNEL, 39, 5, TO_CHANNEL, 44, 5, CHANNEL_INCREMENT, 49, 1, RECEIVER_LINE, 50, 10, FROM_RECEIVER, 60, 10,
			TO_RECEIVER, 70, 10, RECEIVER_INDEX, 80, 1);
	}

	/** Relation records (X file) of SPS revision 0. */
	public void applySecondaryTypeMode()
	{
		setColumns(TAPE, 2, 6, RECORD, 8, 4, INCREMENT, 12, 1, INSTRUMENT, 13, 1, LINE, 14, 16, POINT, 30, 8, INDEX, 38, 1,
			FROM_CHANNEL, 39, 4, TO_CHANNEL, 43, 4, CHANNEL_INCREMENT, 47, 1, RECEIVER_LINE, 48, 16, FROM_RECEIVER, 64, 8,
			TO_RECEIVER, 72, 8, RECEIVER_INDEX, 80, 1);
	}

	//------------------------------------------------------------------------------------------------------------------
	// file
	//------------------------------------------------------------------------------------------------------------------

	public void save(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.int_put("startRow", startRow);
			tree.int_put("columns", columns.size());
			for (int i = 0; i < columns.size(); i++)
			{
				AsciiColumn column = columns.get(i);
				ParameterTree node = tree.ParameterTree_get("column" + i);
				node.string_put("name", column.name);
				node.int_put("start", column.start);
				node.int_put("width", column.width);
				node.int_put("bytePosition", column.bytePosition);
				node.bool_put("enabled", column.enabled);
				node.bool_put("useXScale", column.useXScale);
				node.bool_put("useYScale", column.useYScale);
				node.string_put("dataType", column.dataType.Description);
			}
			tree.save(path);
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void load(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			startRow = tree.int_get("startRow", 1);
			columns.clear();
			for (int i = 0; i < tree.int_get("columns", 0); i++)
			{
				ParameterTree node = tree.ParameterTree_get("column" + i);
				AsciiColumn column = new AsciiColumn(node.string_get("name"), node.int_get("start", 1), node.int_get("width", 1));
				column.bytePosition = node.int_get("bytePosition", 1);
				column.enabled = node.bool_get("enabled", false);
				column.useXScale = node.bool_get("useXScale", false);
				column.useYScale = node.bool_get("useYScale", false);
				column.dataType = DataType.typeFromDescription(node.string_get("dataType", DataType.Int.Description));
				columns.add(column);
			}
			modified = false;
			changeListener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
