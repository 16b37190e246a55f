package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/** The apparent velocity grid of TraceTableScanner3 under the name the delay-time parameters dialog uses: run grids and writes in one go. */
public class DelayTimeJob extends TraceTableScanner3
{
	public DelayTimeJob(ITraceTable table, String column, String name, double min, double max, double maxOffset)
	{
		super(table, column, name, min, max, maxOffset);
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		start(table, monitor, true);
		finish();
	}
}
