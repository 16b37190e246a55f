package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A project database: tables of rows, read and written through JDBC (JdbcDatabase and its kinds, opened by
 * JdbcTools). A table is created from a Table_Abstract's columns, then its rows are inserted.
 */
public interface DatabaseConnection
{
	Connection getConnection();
	void close();
	boolean isOpen();
	String getName();

	void createDatabase(String name) throws Exception;
	ArrayList<String> getTableNames() throws Exception;
	boolean tableExists(String tableName) throws Exception;
	Table_Abstract getTables() throws Exception;
	Table_Abstract getColumns() throws Exception;
	ArrayList<String> getColumnNames(String tableName) throws Exception;
	boolean columnExists(String tableName, String columnName) throws Exception;
	ArrayList<String> intersectColumns(String tableA, String tableB) throws Exception;

	/** Creates the table of the Table_Abstract's name and columns (an existing one is replaced). */
	void createTable(Table_Abstract table) throws Exception;
	/** Inserts the table's rows from the start row into the database table of its name. */
	void insertRows(Table_Abstract table, int startRow) throws Exception;
	void dropTable(String tableName, String primaryColumn);

	void addColumn(String tableName, String columnName, DataType dataType);
	void addColumnDefinition(String tableName, String columnName, DataType dataType);
	void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception;
	void dropColumn(String tableName, String columnName) throws Exception;

	Table_Abstract queryTable(String tableName, String sql, int maxRows) throws Exception;
	Table_Abstract toTable(String tableName, ResultSet rs) throws Exception;
	void fillTable(Table_Abstract table, String tableName, ResultSet rs);
	double queryDouble(String tableName, String columnName);
	int executeUpdate(String sql) throws Exception;

	void updateRow(String tableName, String primaryColumn, String columnName, String value);
	void updateColumnValues(Table_Abstract table, String columnName) throws Exception;
	void updateDouble(String tableName, String columnName, int id, double value) throws Exception;
	void updateInt(String tableName, String columnName, int id, int value) throws Exception;
	void setInt(String tableName, String columnName, int value) throws Exception;
	void setDouble(String tableName, String columnName, double value) throws Exception;
	void setBool(String tableName, String columnName, boolean value) throws Exception;

	ParameterTree loadParameters(String tableName);
	void saveParameters(String tableName, ParameterTree parameters);

	default Table_Abstract query(String tableName, String sql, int maxRows) throws Exception { return queryTable(tableName, sql, maxRows); }
	default int execute(String sql) throws Exception { return executeUpdate(sql); }
	default void updateColumn(Table_Abstract table, String columnName) throws Exception { updateColumnValues(table, columnName); }
	default void removeColumn(String tableName, String columnName) throws Exception { dropColumn(tableName, columnName); }
	default Table_Abstract openTable(String tableName, String sql, int maxRows) throws Exception { return queryTable(tableName, sql, maxRows); }
	default Table_Abstract getTable(String tableName, String sql, int maxRows) throws Exception { return queryTable(tableName, sql, maxRows); }
	default Table_Abstract readTable(String tableName, String sql, int maxRows) throws Exception { return queryTable(tableName, sql, maxRows); }
	/** The value of the row of that ID of a table's column; put and store are the same. */
	/** The trace table of the project whose database this is. */
	default com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable() throws Exception { return com.BrasaLin.Refraction.RefractionSession2.getInstance().getDataset().traceTable(); }
	default void putValue(String tableName, String columnName, int id, double value) throws Exception { updateDouble(tableName, columnName, id, value); }
	default void put(String tableName, String columnName, int id, double value) throws Exception { updateDouble(tableName, columnName, id, value); }
	default void store(String tableName, String columnName, int id, double value) throws Exception { updateDouble(tableName, columnName, id, value); }
	/** Makes sure the table has the column, holding the value where it is new. */
	default void define(String tableName, String columnName, double value) throws Exception
	{
		if (!columnExists(tableName, columnName))
		{
			ensureColumn(tableName, columnName, DataType.Double);
			setDouble(tableName, columnName, value);
		}
	}

	default int executeSql(String sql) throws Exception { return executeUpdate(sql); }

	/** The picking windows' names: the columns of a table (listColumns, queryValues), of two tables (getCommonColumnNames), a query read into a table (loadTable), a table's rows inserted (insertTable). */
	default ArrayList<String> listColumns(String tableName) throws Exception { return getColumnNames(tableName); }
	default ArrayList<String> queryValues(String tableName) throws Exception { return getColumnNames(tableName); }
	default ArrayList<String> getCommonColumnNames(String tableA, String tableB) throws Exception { return intersectColumns(tableA, tableB); }
	default Table_Abstract loadTable(String tableName, String sql, int maxRows) throws Exception { return queryTable(tableName, sql, maxRows); }
	default void insertTable(Table_Abstract table, int startRow) throws Exception { insertRows(table, startRow); }

	/** Removes the database table. */
	default void dropTable(String tableName) throws Exception { executeUpdate("DROP TABLE IF EXISTS " + tableName); }

	/** Commits what was written, so that other connections to the database see it. */
	default void refresh() throws Exception
	{
		if (getConnection() != null && !getConnection().getAutoCommit())
			getConnection().commit();
	}

	/** Writes the table's columns and rows as the database table of that name (replacing one there). */
	default void saveTable(Table_Abstract table, String tableName) throws Exception
	{
		String name = table.name();
		try
		{
			table.setName(tableName);
			createTable(table);
			insertRows(table, 0);
		}
		finally
		{
			table.setName(name);
		}
	}

	/** Indexes the database table of the table's name on the table's column of that index. */
	default void createIndex(Table_Abstract table, int column) throws Exception
	{
		createIndex(table.name(), table.column_name(column));
	}

	/** Indexes the database table on its column of that name. */
	default void createIndex(String tableName, String columnName) throws Exception
	{
		executeUpdate("CREATE INDEX IF NOT EXISTS " + tableName + "_" + columnName + " ON " + tableName + " (" + columnName + ")");
	}

	/** The distinct values of the column of the database table, in order. */
	default ArrayList<String> queryColumn(String tableName, String columnName) throws Exception
	{
		Table_Abstract table = queryTable(tableName, "SELECT DISTINCT " + columnName + " FROM " + tableName + " ORDER BY " + columnName, 0);
		ArrayList<String> values = new ArrayList<String>();
		for (int row = 0; row < table.row_count(); row++)
			values.add(table.getString(row, 0));
		return values;
	}

	/** Orders the rows of a table read from the database by the values of its column, smallest first. */
	default void sortTable(Table_Abstract table, String columnName) throws Exception
	{
		int key = table.column_indexOfColumn(columnName);
		boolean numbers = table.column_type(key) != DataType.Text && table.column_type(key) != DataType.Bool;
		String[][] rows = new String[table.row_count()][table.column_count()];
		for (int row = 0; row < rows.length; row++)
			for (int column = 0; column < rows[row].length; column++)
				rows[row][column] = table.getString(row, column);
		java.util.Arrays.sort(rows, numbers ? java.util.Comparator.comparingDouble((String[] row) -> Double.parseDouble(row[key]))
			: java.util.Comparator.comparing((String[] row) -> row[key], java.util.Comparator.nullsFirst(java.util.Comparator.<String>naturalOrder())));
		for (int row = 0; row < rows.length; row++)
			for (int column = 0; column < rows[row].length; column++)
				table.putString(row, column, rows[row][column]);
	}
}
