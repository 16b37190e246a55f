package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Grids the apparent velocity of the first breaks over the project: start takes each trace whose time in the
 * column lies within min .. max ms and whose shot to receiver offset is above 0 and at most maxOffset, and adds its
 * apparent velocity (1000 offset / time, m/s) to the bin of its midpoint (the project's trace grid where it has bins, else bins of
 * BIN m over the stations); empty bins take the mean with fill. The caller may change the grid (getGeometry);
 * finish writes each trace's bin value to the column name of the trace table.
 */
public class TraceTableScanner3
{
	public static final double BIN = 100.0;
	protected String column, name;
	protected double min, max, maxOffset;
	protected ITraceTable table;
	protected BinGeometry grid;
	/** The midpoint of each row (NaN where its shot or receiver is unknown). */
	protected double[] midX, midY;
	public int count = 0;

	public TraceTableScanner3(ITraceTable table, String column, String name, double min, double max, double maxOffset)
	{
		this.table = table;
		this.column = column;
		this.name = name;
		this.min = min;
		this.max = max;
		this.maxOffset = maxOffset;
	}

	public void start(ITraceTable table, ITraceTableScannerMonitor monitor, boolean fill) throws Exception
	{
		this.table = table;
		RefractionSession2 session = RefractionSession2.getInstance();
		if (session.hasTraceGrid() && session.traceGrid().numInline() > 0)
			grid = new BinGeometry(session.traceGrid());
		else
		{
			grid = new BinGeometry();
			grid.inlineBinSize = grid.crosslineBinSize = BIN;
			FileNameChecker.fitGrid(grid, BIN);
		}
		grid.clear();
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		HashMap_Integer shotRows = session.shotIndex(), receiverRows = session.receiverIndex();
		int sc = table.column_indexOfColumn(TraceTable_Huge.SHOT_ID), rc = table.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID), tc = table.column_indexOfColumn(column);
		int sx = shots.column_indexOfColumn(Tools_Ensemble.X), sy = shots.column_indexOfColumn(Tools_Ensemble.Y);
		int rx = receivers.column_indexOfColumn(Tools_Ensemble.X), ry = receivers.column_indexOfColumn(Tools_Ensemble.Y);
		int rows = (int) table.rowCount();
		midX = new double[rows];
		midY = new double[rows];
		count = 0;
		for (int row = 0; row < rows; row++)
		{
			midX[row] = midY[row] = Double.NaN;
			int shot = table.getInt(row, sc), receiver = table.getInt(row, rc);
			if (!shotRows.containsKey(shot) || !receiverRows.containsKey(receiver))
				continue;
			int s = shotRows.get(shot), r = receiverRows.get(receiver);
			double dx = receivers.getDouble(r, rx) - shots.getDouble(s, sx), dy = receivers.getDouble(r, ry) - shots.getDouble(s, sy);
			midX[row] = shots.getDouble(s, sx) + 0.5 * dx;
			midY[row] = shots.getDouble(s, sy) + 0.5 * dy;
			double offset = Math.hypot(dx, dy), time = table.getFloat(row, tc);
			if (time >= min && time <= max && offset > 0 && offset <= maxOffset)
			{
				grid.addSample(midX[row], midY[row], (float) (1000.0 * offset / time), 1.0f);
				count++;
			}
			if (monitor != null && row % 1000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		grid.compute(1, fill);
		if (monitor != null)
			monitor.setPercentDone(100.0);
	}

	public BinGeometry getGeometry()
	{
		return grid;
	}

	public void finish() throws Exception
	{
		int target = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Float);
		for (int row = 0; row < midX.length; row++)
			if (!Double.isNaN(midX[row]))
				table.putFloat(row, target, grid.valueAt(midX[row], midY[row]));
		table.saveCurrentSection();
	}
}
