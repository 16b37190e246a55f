/*
 * Keeps a table as a list of column objects sharing one row count, plus a parallel Column_Int
 * holding one trace index per row. Cell accessors run checkRow and then column, so an out-of-range
 * row or column throws instead of returning a value. Columns set aside by
 * moveColumnsToUnusedStorage stay available, and column_append revives one when both name and type
 * match. saveBinary and readBinary write and read the same field order; readTable loads the XML
 * form that saveToPath wrote.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A table held in memory: named, typed columns (Column_* objects) of equal row count.
 * Column names may be null; null is a name like any other. column_append returns the column of that name
 * when there is one. The ID column (createMapID) is the first column.
 */
public class Table_Memory extends Table_Abstract
{
	/**
	 * Written as the first int of every binary file; readBinary rejects a file whose first int
	 * differs.
	 */
	protected static final int BINARY_MAGIC = 92876465;

	protected String tableName;
	protected ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();
	protected ArrayList<Column_Abstract> unusedColumns = new ArrayList<Column_Abstract>();
	/**
	 * Holds one entry per row; row_delete, row_increment and row_clear keep it in step with
	 * rowCount, and it is saved after all columns.
	 */
	protected Column_Int traceIndices = new Column_Int();
	/**
	 * The bound every row index is checked against; the columns' own sizes are not consulted.
	 */
	protected int rowCount = 0;

	public Table_Memory()
	{
		tableName = defaultName;
	}

	public Table_Memory(String name)
	{
		tableName = name;
	}

	/** The table of that name that saveToPath wrote in the folder; null when there is none. */
	public static Table_Memory readTable(String path, String name)
	{
		// Returns null rather than an empty table when the file is missing, so callers must test
		// the result.
		String file = savedPath(path, name);
		if(!Tools_FileSystem.exists_file(file))
			return null;
		Table_Memory table = new Table_Memory(name);
		table.importXML(file);
		return table;
	}

	/**
	 * Short shares Column_Int with Int, and any DataType value not listed here falls to
	 * Column_Double.
	 */
	protected static Column_Abstract newColumn(String name, DataType type)
	{
		Column_Abstract c;
		switch(type)
		{
			case Bool: c = new Column_Bool(); break;
			case Short:
			case Int: c = new Column_Int(); break;
			case Long: c = new Column_Long(); break;
			case Float: c = new Column_Float(); break;
			case Text: c = new Column_Text(); break;
			default: c = new Column_Double(); break;
		}
		c.columnName = name;
		return c;
	}

	/**
	 * Throws rather than returning null, so every cell accessor fails on a bad column index.
	 */
	protected Column_Abstract column(int col) throws Exception
	{
		if(col < 0 || col >= columns.size())
			throw new Exception("Table_Memory: no column " + col);
		return columns.get(col);
	}

	protected void checkRow(int row) throws Exception
	{
		if(row < 0 || row >= rowCount)
			throw new Exception("Table_Memory: no row " + row);
	}

	//--------------------------------------------------------------------------
	// name, storage
	//--------------------------------------------------------------------------
	public String name() { return tableName; }

	public void setName(String name) { tableName = name; }

	/**
	 * The table is left with no columns but keeps its rowCount and trace indices; the set-aside
	 * columns keep their values for reuse.
	 */
	public synchronized void moveColumnsToUnusedStorage()
	{
		unusedColumns.addAll(columns);
		columns.clear();
	}

	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	/**
	 * Reads the row's entry in traceIndices, which row_increment starts at 0.
	 */
	public synchronized int traceHeader_getIndex(int row) throws Exception
	{
		checkRow(row);
		return traceIndices.getInt(row);
	}

	public synchronized void traceHeader_setIndex(int row, int index) throws Exception
	{
		checkRow(row);
		traceIndices.putInt(row, index);
	}

	//--------------------------------------------------------------------------
	// maps
	//--------------------------------------------------------------------------
	/** Maps the values of the ID column (the first column) to their rows. */
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		// With no columns the map stays empty; otherwise column 0 is read through getInt whatever
		// its type.
		HashMap_Integer map = new HashMap_Integer();
		if(columns.isEmpty())
			return map;
		for(int r = 0; r < rowCount; r++)
			map.put(getInt(r, 0), r);
		return map;
	}

	/** Maps the values of the first column to those of the second, row by row. */
	public synchronized HashMap_Integer createMapTwoColumn(String col_1, String col_2) throws Exception
	{
		// Both lookups happen first, so a missing name throws before any entry is added.
		int c1 = column_indexOfColumn(col_1);
		int c2 = column_indexOfColumn(col_2);
		HashMap_Integer map = new HashMap_Integer();
		for(int r = 0; r < rowCount; r++)
			map.put(getInt(r, c1), getInt(r, c2));
		return map;
	}

	//--------------------------------------------------------------------------
	// cells
	//--------------------------------------------------------------------------
	public synchronized void putBool(int row, int col, boolean value) throws Exception { checkRow(row); column(col).putBool(row, value); }
	/**
	 * Each accessor checks the row before the column, so a call that is wrong in both reports the
	 * row.
	 */
	public synchronized boolean getBool(int row, int col) throws Exception { checkRow(row); return column(col).getBool(row); }
	public synchronized void putInt(int row, int col, int value) throws Exception { checkRow(row); column(col).putInt(row, value); }
	public synchronized int getInt(int row, int col) throws Exception { checkRow(row); return column(col).getInt(row); }
	public synchronized void putLong(int row, int col, long value) throws Exception { checkRow(row); column(col).putLong(row, value); }
	public synchronized long getLong(int row, int col) throws Exception { checkRow(row); return column(col).getLong(row); }
	public synchronized void putFloat(int row, int col, float value) throws Exception { checkRow(row); column(col).putFloat(row, value); }
	public synchronized float getFloat(int row, int col) throws Exception { checkRow(row); return column(col).getFloat(row); }
	public synchronized void putDouble(int row, int col, double value) throws Exception { checkRow(row); column(col).putDouble(row, value); }
	public synchronized double getDouble(int row, int col) throws Exception { checkRow(row); return column(col).getDouble(row); }
	public synchronized void putString(int row, int col, String value) throws Exception { checkRow(row); column(col).putString(row, value); }
	public synchronized String getString(int row, int col) throws Exception { checkRow(row); return column(col).getString(row); }
	public synchronized String getString(int row, int col, int precision) throws Exception { checkRow(row); return column(col).getString(row, precision); }

	//--------------------------------------------------------------------------
	// columns
	//--------------------------------------------------------------------------
	public synchronized void column_copy_double(String fromn, String ton) throws Exception
	{
		// Throws if either name is missing; values travel as doubles, so the target column stores
		// them through its own putDouble.
		int from = column_indexOfColumn(fromn);
		int to = column_indexOfColumn(ton);
		for(int r = 0; r < rowCount; r++)
			putDouble(r, to, getDouble(r, from));
	}

	public synchronized int column_count() { return columns.size(); }

	public synchronized boolean column_exists(String cn)
	{
		for(Column_Abstract c : columns)
			if(Objects.equals(c.columnName, cn))
				return true;
		return false;
	}

	/** The index of the column of that name; a new column of the type when there is none. */
	public synchronized int column_append(String column_name, DataType type) throws Exception
	{
		// An existing name is returned even when its type differs from the one asked for.
		for(int i = 0; i < columns.size(); i++)
			if(Objects.equals(columns.get(i).columnName, column_name))
				return i;
		Column_Abstract c = null;
		// The loop does not stop at a match, so with several unused columns of that name and type
		// the last one is taken.
		for(Column_Abstract u : unusedColumns)
			if(Objects.equals(u.columnName, column_name) && u.type() == type)
				c = u;
		if(c != null)
			unusedColumns.remove(c);
		else
			c = newColumn(column_name, type);
		columns.add(c);
		return columns.size() - 1;
	}

	public synchronized ArrayList<String> column_listOfNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for(Column_Abstract c : columns)
			names.add(c.columnName);
		return names;
	}

	public synchronized String column_name(int col) throws Exception { return column(col).columnName; }

	public synchronized DataType column_type(int col) throws Exception { return column(col).type(); }

	/**
	 * Matches by Objects.equals, so a null name finds a null-named column; no match throws.
	 */
	public synchronized int column_indexOfColumn(String name) throws Exception
	{
		for(int i = 0; i < columns.size(); i++)
			if(Objects.equals(columns.get(i).columnName, name))
				return i;
		throw new Exception("Table_Memory: no column " + name);
	}

	/**
	 * Goes through putDouble, so every row is range-checked and written as a double.
	 */
	public synchronized void column_setToValue(int col, double value) throws Exception
	{
		for(int r = 0; r < rowCount; r++)
			putDouble(r, col, value);
	}

	/**
	 * Clears both the live and the set-aside columns but leaves rowCount and the trace indices as
	 * they are.
	 */
	public synchronized void column_removeAll()
	{
		columns.clear();
		unusedColumns.clear();
	}

	/**
	 * Only widens the given range; with no rows the range is left untouched.
	 */
	public synchronized void column_range(String column, Range_Double range) throws Exception
	{
		int col = column_indexOfColumn(column);
		for(int r = 0; r < rowCount; r++)
			range.expandRange(getDouble(r, col));
	}

	//--------------------------------------------------------------------------
	// rows
	//--------------------------------------------------------------------------
	/** Sets the row count; new rows hold zeros (empty text). */
	public synchronized void row_countset(int value) throws Exception
	{
		// Shrinks from the last row down: going from 5 to 3 rows deletes rows 4 and then 3, and
		// growing from 3 to 5 calls row_increment twice. A negative value throws once the table is
		// empty, because row_delete(-1) fails checkRow.
		while(rowCount > value)
			row_delete(rowCount - 1);
		while(rowCount < value)
			row_increment();
	}

	public synchronized int row_count() { return rowCount; }

	/**
	 * Removes the row from each live column and from the trace indices; set-aside columns are not
	 * touched.
	 */
	public synchronized void row_delete(int row) throws Exception
	{
		checkRow(row);
		for(Column_Abstract c : columns)
			c.remove(row);
		traceIndices.remove(row);
		rowCount--;
		modified = true;
	}

	/**
	 * Text columns get an empty string; every other type gets 0.0 through putDouble.
	 */
	public synchronized void row_clearRowValues(int row) throws Exception
	{
		checkRow(row);
		for(Column_Abstract c : columns)
		{
			if(c.type() == DataType.Text)
				c.putString(row, "");
			else
				c.putDouble(row, 0.0);
		}
	}

	/** Adds a row (of zeros and empty text) and returns its index. */
	public synchronized int row_increment() throws Exception
	{
		// The count is raised first so that checkRow accepts the new last index in
		// row_clearRowValues.
		rowCount++;
		row_clearRowValues(rowCount - 1);
		traceIndices.putInt(rowCount - 1, 0);
		modified = true;
		return rowCount - 1;
	}

	/** Removes all rows; with clearAll the columns' storage is given back too. */
	public synchronized void row_clear(boolean clearAll) throws Exception
	{
		// With clearAll each column is replaced by a fresh one with the same name, type and
		// visibility; otherwise the rows are removed one by one, last first.
		for(int i = 0; i < columns.size(); i++)
		{
			Column_Abstract c = columns.get(i);
			if(clearAll)
			{
				Column_Abstract n = newColumn(c.columnName, c.type());
				n.visible = c.visible;
				columns.set(i, n);
			}
			else
				for(int r = rowCount - 1; r >= 0; r--)
					c.remove(r);
		}
		// A fresh trace-index column, matching the row count of zero.
		traceIndices = new Column_Int();
		rowCount = 0;
		modified = true;
	}

	//--------------------------------------------------------------------------
	// binary file: magic, name, rows, columns, then per column its name, type and values
	//--------------------------------------------------------------------------
	protected static void writeName(RandomAccessFile f, String s) throws Exception
	{
		// A presence flag comes before the text so that a null name reads back as null; writeUTF
		// itself cannot take null.
		f.writeBoolean(s != null);
		if(s != null)
			f.writeUTF(s);
	}

	protected static String readName(RandomAccessFile f) throws Exception
	{
		return f.readBoolean() ? f.readUTF() : null;
	}

	public synchronized void saveBinary(String path) throws Exception
	{
		// Mode "rw" opens an existing file, and setLength(0) drops any longer old contents before
		// writing.
		try(RandomAccessFile f = new RandomAccessFile(path, "rw"))
		{
			f.setLength(0);
			f.writeInt(BINARY_MAGIC);
			writeName(f, tableName);
			f.writeInt(rowCount);
			f.writeInt(columns.size());
			for(Column_Abstract c : columns)
			{
				writeName(f, c.columnName);
				// The type is stored as its enum ordinal, and readBinary maps it back through
				// DataType.values(), so the enum's order fixes the meaning of saved files.
				f.writeInt(c.type().ordinal());
				f.writeBoolean(c.visible);
				c.save(f);
			}
			traceIndices.save(f);
			// The modified flag is cleared only after every write succeeds; on failure the
			// exception is logged and rethrown.
			modified = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized void readBinary(String path) throws Exception
	{
		try(RandomAccessFile f = new RandomAccessFile(path, "r"))
		{
			if(f.readInt() != BINARY_MAGIC)
				throw new Exception("Table_Memory: not a table file " + path);
			tableName = readName(f);
			int rows = f.readInt();
			int count = f.readInt();
			// Columns and the row count are replaced only after every column has been read.
			ArrayList<Column_Abstract> read = new ArrayList<Column_Abstract>();
			for(int i = 0; i < count; i++)
			{
				String name = readName(f);
				Column_Abstract c = newColumn(name, DataType.values()[f.readInt()]);
				c.visible = f.readBoolean();
				c.read(f);
				read.add(c);
			}
			// Reads into the existing trace-index object, following the columns in the order
			// saveBinary wrote them.
			traceIndices.read(f);
			columns = read;
			unusedColumns.clear();
			rowCount = rows;
			modified = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
