package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * Writes each trace's refractor into a column of the trace table: the layer of the delay-time model whose offset
 * range holds the trace's shot to receiver distance (0 where none does). With the project's area drawn, flagOne,
 * flagTwo and flagThree keep only traces whose shot, receiver or midpoint lies in it and flagFour drops the others'
 * layers to 0; resultCount is the number of traces given a refractor.
 */
public class TraceTableScanner2 extends TraceTableScanner
{
	public boolean flagOne = false, flagTwo = false, flagThree = false, flagFour = false;
	public int resultCount = 0;
	protected int column;

	public TraceTableScanner2(ITraceTable table, String columnName) throws Exception
	{
		column = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Int);
	}

	@Override
	public void scan(ITraceTable table, com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor monitor) throws Exception
	{
		checkStart = flagOne;
		checkEnd = flagTwo;
		checkMid = flagThree;
		resultCount = 0;
		super.scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		boolean inside = (!checkStart || startInRegion) && (!checkEnd || endInRegion) && (!checkMid || midInRegion);
		int layer = delayCount >= 1 && inside ? delayResult : 0;
		if (!inside && !flagFour)
			return;
		traceTable.putInt(rowIndex, column, layer);
		if (layer >= 1)
			resultCount++;
	}

	@Override
	public void finish() throws Exception
	{
	}
}
