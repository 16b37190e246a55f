package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.util.ArrayList;

/**
 * How well the delay-time solution fits the project's first breaks. The sources are the trace table's pick
 * columns (float). A trace belongs to the refractor whose offset range holds its shot to receiver distance; its
 * misfit is |pick - (shot DT + receiver DT + offset / velocity)| in ms, with the shot's and receiver's delays of
 * that refractor (columns DT1, DT2 .. of the tables) and the refractor's velocity. getResult counts the traces of
 * a source by misfit, in 1 ms steps, for one refractor (single) or for it and those above it; PickAction removes
 * (sets to 0) the picks whose misfit exceeds a limit.
 *
 * prepare readies the trace columns the refractor velocity grids read (DelayTimeVelocityGrid): each trace's
 * offset, its bin (inline, crossline) in the project's trace grid (where it has bins, else bins of BIN m over the stations), its
 * refractor by offset (LAYER), a status (STATUS, 0 where the trace is usable; kept where the column exists) and
 * its time (the first pick column). The grids of each refractor's velocity go to velocityModel, which writes them
 * to the Vel columns of the shot and receiver tables, and to velocityDisplay, which only keeps them.
 */
public class DelayTimeRefraction
{
	public static final int BINS = 50;
	public static final String LAYER = "Refractor", STATUS = "Status";
	public static final double BIN = 100.0;

	public int layerCount;
	public com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge traces;
	public com.BrasaLin.Math.BinGeometry workGrid;
	public int colLayer = -1, colTime = -1, colOffset = -1, colStatus = -1, colInline = -1, colCrossline = -1;
	public LayerGrids velocityModel = new LayerGrids(true), velocityDisplay = new LayerGrids(false);

	/** The velocity grid of each refractor (from 1); the model's rebuild writes each to the stations' Vel column. */
	public static class LayerGrids
	{
		protected final boolean writesTables;
		public final java.util.HashMap<Integer, com.BrasaLin.Math.BinGeometry> grids = new java.util.HashMap<Integer, com.BrasaLin.Math.BinGeometry>();
		public boolean modified = false;
		public double min, max;

		public LayerGrids(boolean writesTables)
		{
			this.writesTables = writesTables;
		}

		/** Keeps a copy of the grid as the refractor's. */
		public void setLayerGrid(com.BrasaLin.Math.BinGeometry grid, int layer)
		{
			com.BrasaLin.Math.BinGeometry copy = new com.BrasaLin.Math.BinGeometry(grid);
			float[][] from = grid.values(), to = copy.values();
			for (int r = 0; r < Math.min(from.length, to.length); r++)
				System.arraycopy(from[r], 0, to[r], 0, Math.min(from[r].length, to[r].length));
			grids.put(layer, copy);
		}

		/** The range of the values of all grids. */
		public void update()
		{
			min = Double.MAX_VALUE;
			max = -Double.MAX_VALUE;
			for (com.BrasaLin.Math.BinGeometry grid : grids.values())
				for (float[] row : grid.values())
					for (float v : row)
					{
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
		}

		/** Writes each refractor's grid value at every shot and receiver to their Vel column (the model only). */
		public void rebuild() throws Exception
		{
			if (!writesTables)
				return;
			RefractionSession2 session = RefractionSession2.getInstance();
			for (java.util.Map.Entry<Integer, com.BrasaLin.Math.BinGeometry> entry : grids.entrySet())
				for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
				{
					String name = Pecos.getColNameVel(entry.getKey());
					int c = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
					int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
					for (int r = 0; r < table.row_count(); r++)
						table.putDouble(r, c, entry.getValue().valueAt(table.getDouble(r, x), table.getDouble(r, y)));
				}
		}
	}

	protected static int column(ITraceTable traces, String name, DataType type) throws Exception
	{
		return traces.column_exists(name) ? traces.column_indexOfColumn(name) : traces.column_append(name, type);
	}

	/** The project's pick column: the trace table's first float column other than the offset (null where there is none). */
	public static String pickColumn(ITraceTable traces) throws Exception
	{
		for (String name : traces.columns(DataType.Float.Description))
			if (!Tools_Ensemble.OFFSET.equals(name))
				return name;
		return null;
	}

	/** Readies the trace columns and the work grid the refractor velocity grids read; returns this. */
	public DelayTimeRefraction prepare() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		DelayTimeModel model = RefractionSession2.getSettings();
		layerCount = model.getLayerCount();
		traces = (com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge) session.getDataset().traceTable();
		if (session.hasTraceGrid() && session.traceGrid().numInline() > 0)
			workGrid = new com.BrasaLin.Math.BinGeometry(session.traceGrid());
		else
		{
			workGrid = new com.BrasaLin.Math.BinGeometry();
			workGrid.inlineBinSize = workGrid.crosslineBinSize = BIN;
			FileNameChecker.fitGrid(workGrid, BIN);
		}
		workGrid.clear();
		colTime = traces.column_exists(pickColumn(traces)) ? traces.column_indexOfColumn(pickColumn(traces)) : -1;
		colOffset = column(traces, Tools_Ensemble.OFFSET, DataType.Float);
		colInline = column(traces, Tools_Ensemble.INLINE, DataType.Int);
		colCrossline = column(traces, Tools_Ensemble.CROSSLINE, DataType.Int);
		colLayer = column(traces, LAYER, DataType.Int);
		colStatus = column(traces, STATUS, DataType.Int);
		session.scanTraces(traces, (row, s, r, midX, midY, offset) -> {
			traces.putFloat(row, colOffset, (float) offset);
			traces.putInt(row, colInline, workGrid.getInlineAt(midX, midY));
			traces.putInt(row, colCrossline, workGrid.getCrosslineAt(midX, midY));
			traces.putInt(row, colLayer, model.getDelayIndex(0, 0, offset));
		}, null);
		traces.saveCurrentSection();
		return this;
	}

	/** The number of traces with a misfit below 1 ms, 2 ms, ... (counts[i] from i to i + 1 ms; the last bin takes the rest). */
	public static class ResultEntry
	{
		public int[] counts = new int[BINS];

		public int getMaxCount()
		{
			int max = 0;
			for (int c : counts)
				max = Math.max(max, c);
			return max;
		}

		public int getTotal()
		{
			int sum = 0;
			for (int c : counts)
				sum += c;
			return sum;
		}
	}

	/** The misfit of each row of the trace table (NaN where the row has no pick or is not taken). */
	protected static double[] misfits(String source, int refractor, boolean single) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		ITraceTable traces = session.getDataset().traceTable();
		if (!traces.column_exists(source))
			return new double[0];
		DelayTimeModel model = RefractionSession2.getSettings();
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		HashMap_Integer shotRows = session.shotIndex(), receiverRows = session.receiverIndex();
		int pick = traces.column_indexOfColumn(source), sc = traces.column_indexOfColumn(TraceTable_Huge.SHOT_ID), rc = traces.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID);
		double[] result = new double[(int) traces.rowCount()];
		for (int row = 0; row < result.length; row++)
		{
			result[row] = Double.NaN;
			float time = traces.getFloat(row, pick);
			int shot = traces.getInt(row, sc), receiver = traces.getInt(row, rc);
			if (!(time > 0) || !shotRows.containsKey(shot) || !receiverRows.containsKey(receiver))
				continue;
			int s = shotRows.get(shot), r = receiverRows.get(receiver);
			double dx = shots.getDouble(s, shots.column_indexOfColumn(Tools_Ensemble.X)) - receivers.getDouble(r, receivers.column_indexOfColumn(Tools_Ensemble.X));
			double dy = shots.getDouble(s, shots.column_indexOfColumn(Tools_Ensemble.Y)) - receivers.getDouble(r, receivers.column_indexOfColumn(Tools_Ensemble.Y));
			double offset = Math.sqrt(dx * dx + dy * dy);
			int layer = model.getDelayIndex(0, 0, offset);
			String dt = Pecos.getColNameDT(layer);
			if (layer < 1 || (single ? layer != refractor : layer > refractor) || !shots.column_exists(dt) || !receivers.column_exists(dt))
				continue;
			double predicted = shots.getDouble(s, shots.column_indexOfColumn(dt)) + receivers.getDouble(r, receivers.column_indexOfColumn(dt))
					+ 1000.0 * offset / model.getValue(layer, DelayTimeModel.VELOCITY);
			result[row] = Math.abs(time - predicted);
		}
		return result;
	}

	/** The names of the trace table's pick columns; none without a project. */
	public ArrayList<String> getSourceNames()
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			if (session.getDataset() != null)
			{
				ArrayList<String> names = new ArrayList<String>(session.getDataset().traceTable().columns(DataType.Float.Description));
				names.remove(Tools_Ensemble.OFFSET);
				return names;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/** The misfits of the source's picks of the refractor (single) or of it and those above, counted in 1 ms steps; null when they cannot be had. */
	public ResultEntry getResult(String source, int refractor, boolean single)
	{
		try
		{
			ResultEntry entry = new ResultEntry();
			for (double m : misfits(source, refractor, single))
				if (!Double.isNaN(m))
					entry.counts[Math.min(BINS - 1, (int) m)]++;
			return entry;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Removes the picks of a source whose misfit (refractor delay, single as in getResult) exceeds desiredTime ms.
	 * With an area filter, only traces whose shot (firstChecked), receiver (secondChecked) and midpoint
	 * (thirdChecked) lie inside it (firstRadioSelected) or outside it are edited. removed counts the picks removed.
	 */
	public static class PickAction extends ActionBase
	{
		public boolean single = false;
		public int delay = 1;
		public String source;
		public float desiredTime = 20;
		public AreaFilter filter;
		public boolean firstRadioSelected = true, firstChecked = false, secondChecked = false, thirdChecked = false;
		public int removed = 0;

		public PickAction()
		{
			title = "Remove picks of large misfit";
		}

		protected boolean inArea(Table_Abstract shots, int s, Table_Abstract receivers, int r) throws Exception
		{
			if (filter == null || !filter.isDefined())
				return true;
			double sx = shots.getDouble(s, shots.column_indexOfColumn(Tools_Ensemble.X)), sy = shots.getDouble(s, shots.column_indexOfColumn(Tools_Ensemble.Y));
			double rx = receivers.getDouble(r, receivers.column_indexOfColumn(Tools_Ensemble.X)), ry = receivers.getDouble(r, receivers.column_indexOfColumn(Tools_Ensemble.Y));
			boolean in = (!firstChecked || filter.contains(sx, sy)) && (!secondChecked || filter.contains(rx, ry))
					&& (!thirdChecked || filter.contains(0.5 * (sx + rx), 0.5 * (sy + ry)));
			return in == firstRadioSelected;
		}

		@Override
		public boolean execute(IProgressMonitor monitor)
		{
			try
			{
				RefractionSession2 session = RefractionSession2.getInstance();
				ITraceTable traces = session.getDataset().traceTable();
				double[] misfit = misfits(source, delay, single);
				int pick = traces.column_indexOfColumn(source), sc = traces.column_indexOfColumn(TraceTable_Huge.SHOT_ID), rc = traces.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID);
				HashMap_Integer shotRows = session.shotIndex(), receiverRows = session.receiverIndex();
				removed = 0;
				for (int row = 0; row < misfit.length; row++)
					if (misfit[row] > desiredTime && inArea(session.shotTable(), shotRows.get(traces.getInt(row, sc)), session.receiverTable(), receiverRows.get(traces.getInt(row, rc))))
					{
						traces.putFloat(row, pick, 0.0f);
						removed++;
					}
				traces.saveCurrentSection();
				return true;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				errorMessage = String.valueOf(e.getMessage());
				return false;
			}
		}
	}
}
