package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

/** The trace table of a project: one row per trace, one column per header value; it may be too large for memory. */
public interface ITraceTable
{
	long rowCount() throws Exception;

	/** Writes the rows held in memory back to the table's files. */
	void saveCurrentSection() throws Exception;

	/** The names of all columns. */
	ArrayList<String> columns() throws Exception;

	/** The names of the columns of a type (DataType description). */
	ArrayList<String> columns(String type) throws Exception;

	/** The value of a column in a row. */
	double getDouble(long row, String column) throws Exception;

	/** Writes the ensemble's header value of that name back into the rows of its traces. */
	void mergeHeaderValue(Ensemble ensemble, String name) throws Exception;

	int column_count();
	boolean column_exists(String column) throws Exception;
	int column_append(String column, DataType type) throws Exception;
	int column_indexOfColumn(String column) throws Exception;
	String column_name(int col) throws Exception;
	DataType column_type(int col) throws Exception;

	/** True when a further column of the type would not fit in the memory left. */
	boolean needToExpandTableMemory(DataType type);

	/** Sets every row of the column to the value. */
	void setColumnValue(int col, float value) throws Exception;

	int getInt(long row, int col) throws Exception;
	long getLong(long row, int col) throws Exception;
	float getFloat(long row, int col) throws Exception;
	String getString(long row, int col) throws Exception;
	void putInt(long row, int col, int value) throws Exception;
	void putFloat(long row, int col, float value) throws Exception;

	/** Fills the ensemble with one trace per row of the list (count rows). */
	void populateEnsemble(Ensemble ensemble, Column_Long rows, int count) throws Exception;

	/** Fills the ensemble with the traces whose value in the column is from start to end. */
	void populateEnsemble(Ensemble ensemble, String column, int start, int end) throws Exception;

	/** Reads the header values of the ensemble's traces again from their rows (each header's trace index is its row). */
	default void fillEnsembleHeaders(Ensemble ensemble) throws Exception
	{
		Column_Long rows = new Column_Long();
		int count = ensemble.traceCount();
		for (int t = 0; t < count; t++)
			rows.putLong(t, ensemble.trace(t).header().traceHeader_getIndex());
		populateEnsemble(ensemble, rows, count);
	}

	/** Fills the table with count rows from the start row. */
	void populateTable(Table_Abstract table, long start, int count) throws Exception;
}
