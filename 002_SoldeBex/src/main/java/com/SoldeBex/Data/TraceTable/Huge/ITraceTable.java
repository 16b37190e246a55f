package com.SoldeBex.Data.TraceTable.Huge;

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
}
