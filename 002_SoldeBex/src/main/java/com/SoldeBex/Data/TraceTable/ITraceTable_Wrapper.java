package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/** A project's trace data: its trace table and the indices over it. */
public interface ITraceTable_Wrapper
{
	ITraceTable traceTable();
}
