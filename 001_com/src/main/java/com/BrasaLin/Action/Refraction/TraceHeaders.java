package com.BrasaLin.Action.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * The geometry headers of the project's traces that the moveout trend reads row by row: the midpoint of each
 * trace (whole metres or feet) and its shot to receiver offset, kept as columns of the trace table. load writes
 * them for every trace whose shot and receiver are known and points table and the column indices at them.
 */
public class TraceHeaders
{
	public static final String MID_X = "MidpointX", MID_Y = "MidpointY", OFFSET = "Offset";
	public static ITraceTable table;
	public static int xColumn = -1, yColumn = -1, offsetColumn = -1;

	protected static int column(ITraceTable traces, String name, DataType type) throws Exception
	{
		return traces.column_exists(name) ? traces.column_indexOfColumn(name) : traces.column_append(name, type);
	}

	public static void load(ITraceTable traces) throws Exception
	{
		int x = column(traces, MID_X, DataType.Int), y = column(traces, MID_Y, DataType.Int), offset = column(traces, OFFSET, DataType.Float);
		RefractionSession2.getInstance().scanTraces(traces, (row, s, r, midX, midY, distance) -> {
			traces.putInt(row, x, (int) Math.round(midX));
			traces.putInt(row, y, (int) Math.round(midY));
			traces.putFloat(row, offset, (float) distance);
		}, null);
		traces.saveCurrentSection();
		table = traces;
		xColumn = x;
		yColumn = y;
		offsetColumn = offset;
	}
}
