package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter;

/**
 * Feeds a {@link SeismicModelPainter} the first breaks of the trace table: for each trace with a pick (its value
 * in the painter's pick column, above zero) the pick time, the offset and the midpoint (see
 * RefractionSession2.scanTraces).
 */
public class ModelInversion
{
	protected SeismicModelPainter painter;

	public ModelInversion(SeismicModelPainter painter)
	{
		this.painter = painter;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int pickColumn = table.column_indexOfColumn(painter.pickColumn == null ? com.BrasaLin.Refraction.DelayTimeRefraction.pickColumn(table) : painter.pickColumn);
		RefractionSession2.getInstance().scanTraces(table, (row, shot, receiver, x, y, offset) -> {
			float pick = table.getFloat(row, pickColumn);
			if (pick > 0)
				painter.add(x, y, offset, pick);
		}, monitor);
	}
}
