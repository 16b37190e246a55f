package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Writes the moveout model's time of every trace into a trace-table column: the trend time at the trace's
 * source-receiver midpoint for its offset, the offset taken to the nearest multiple of the section width. Traces
 * whose shot or receiver is unknown (see RefractionSession2.scanTraces) are left as they were.
 */
public class TraceComputation
{
	protected String columnName;
	protected float sectionWidth;
	protected RefractionModel model;

	public TraceComputation(String columnName, float sectionWidth, RefractionModel model)
	{
		this.columnName = columnName;
		this.sectionWidth = Math.max(1.0f, sectionWidth);
		this.model = model;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int output = table.column_append(columnName, DataType.Float);
		RefractionSession2.getInstance().scanTraces(table, (row, shot, receiver, x, y, offset) ->
			table.putFloat(row, output, model.getTime(x, y, Math.round(offset / sectionWidth) * sectionWidth, model.smooth)), monitor);
		table.saveCurrentSection();
	}
}
