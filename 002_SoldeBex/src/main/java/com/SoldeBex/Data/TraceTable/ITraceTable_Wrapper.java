package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

/** A project's trace data: its trace table and the indices over it. */
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();

	/** The folder of the trace table. */
	String path();

	/** Rebuilds the shot and receiver indices. */
	void recreateIndexers();

	void recreateReceiverIndex();

	/** Writes the column's values to a text file beside the table, one per line. */
	void exportColumn(String columnName, boolean intOut);

	/** Fills the ensemble with the traces whose column value lies between start and end. */
	void populateEnsemble(Ensemble ensemble, String columnName, int start, int end) throws Exception;

	/** The same with a second column and its limits. */
	void populateEnsemble(Ensemble ensemble, String matchColumn, int matchStart, int matchEnd, String makeColumn,
		int makeStart, int makeEnd) throws Exception;

	/** Finds the rows whose column value lies between start and end, for setIntValueUsingPreparedIndices. */
	void prepareIndexColumn(String columnName, int start, int end) throws Exception;

	/** Sets the column to the value in the rows prepareIndexColumn found. */
	void setIntValueUsingPreparedIndices(String columnName, int value) throws Exception;
}
