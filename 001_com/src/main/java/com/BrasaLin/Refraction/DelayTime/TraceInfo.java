package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * The station values of the project's traces: addTable writes each number column of the shot or the receiver table
 * (besides ID, X and Y) into the trace table as "table.column", each trace the value of its shot or receiver.
 */
public class TraceInfo
{
	protected static final TraceInfo instance = new TraceInfo();

	public static TraceInfo getInstance()
	{
		return instance;
	}

	public void addTable(Table_Abstract table) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		ITraceTable traces = session.getDataset().traceTable();
		boolean shots = table == session.shotTable();
		for (int c = 0; c < table.column_count(); c++)
		{
			String name = table.column_name(c);
			DataType type = table.column_type(c);
			if (type == DataType.Text || type == DataType.Bool || Tools_Ensemble.ID.equals(name) || Tools_Ensemble.X.equals(name) || Tools_Ensemble.Y.equals(name))
				continue;
			String column = table.name() + "." + name;
			int target = traces.column_exists(column) ? traces.column_indexOfColumn(column) : traces.column_append(column, DataType.Float);
			int source = c;
			session.scanTraces(traces, (row, s, r, x, y, offset) -> traces.putFloat(row, target, (float) table.getDouble(shots ? s : r, source)), null);
		}
		traces.saveCurrentSection();
	}
}
