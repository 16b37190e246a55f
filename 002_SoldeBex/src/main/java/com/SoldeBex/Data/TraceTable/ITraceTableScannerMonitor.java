package com.SoldeBex.Data.TraceTable;

/** Hears how far a pass over the trace table has got. */
public interface ITraceTableScannerMonitor
{
	/** The percentage of the rows done so far. */
	void setPercentDone(double percent);

	/** What the pass is doing. */
	void setMessage(String message);
}
