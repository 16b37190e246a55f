package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.Picking.QcSettingsDialog;

import java.util.HashMap;

/**
 * Pick statistics of the project (the picking menu's QC settings dialog queues it). The picks of each shot are
 * fitted with a line over offset (time = intercept + offset * slowness); while the pick furthest from its shot's line
 * is further than the cutoff (ms), it is rejected (set to REJECTED in the trace table) and the line fitted again. With the count check on, the picks of a shot or a
 * receiver left with fewer than the minimum count are rejected as well. With the option on, only picks up to the
 * option value of offset take part. Each shot and receiver row gets its count of picks kept (QC_PICKS), of picks
 * rejected (QC_REJECTED) and the root-mean-square misfit of the picks kept (QC_RMS, ms).
 *
 * The pick column is the column of that name in the trace table (column; a null name is the hidden one).
 */
public class QcAction extends ActionBase
{
	/** The keys the QC settings dialog puts the cutoff, the minimum count and the count check under. */
	public static final String CUTOFF = QcSettingsDialog.strings[5], MINIMUM_COUNT = QcSettingsDialog.strings[17], COUNT_CHECK = QcSettingsDialog.strings[13];
	public static final String QC_PICKS = "QcPicks", QC_REJECTED = "QcRejected", QC_RMS = "QcRms";
	public static final float REJECTED = -9999.0f;

	public boolean optionEnabled = false;
	public double optionValue = 150.0;
	public String column;

	public QcAction()
	{
		enabled = true;
		flags = 512;
	}

	/** Per shot or receiver: the sums of the line fit and the misfits. */
	protected static class Stats
	{
		double n, sx, sy, sxx, sxy, misfit;
		int kept, rejected;

		void add(double x, double y)
		{
			n++; sx += x; sy += y; sxx += x * x; sxy += x * y;
		}

		double[] line()
		{
			double d = n * sxx - sx * sx;
			if (n < 2 || Math.abs(d) < 1e-12)
				return new double[] { n > 0 ? sy / n : 0.0, 0.0 };
			double b = (n * sxy - sx * sy) / d;
			return new double[] { (sy - b * sx) / n, b };
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			double cutoff = parameters.double_get(CUTOFF, 100.0);
			int minimumCount = (int) parameters.double_get(MINIMUM_COUNT, 5.0);
			boolean countCheck = parameters.bool_get(COUNT_CHECK, false);

			RefractionSession2 session = RefractionSession2.getInstance();
			ITraceTable traces = session.getDataset().traceTable();
			Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
			HashMap_Integer shotRows = session.shotIndex(), receiverRows = session.receiverIndex();
			int shotColumn = traces.column_indexOfColumn(TraceTable_Huge.SHOT_ID), receiverColumn = traces.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID);
			int pickColumn = traces.column_indexOfColumn(column);
			long count = traces.rowCount();
			double[] offsets = new double[(int) count], misfits = new double[(int) count];
			boolean[] used = new boolean[(int) count];
			HashMap<Integer, Stats> shotStats = new HashMap<Integer, Stats>(), receiverStats = new HashMap<Integer, Stats>();

			// the picks that take part, by shot
			HashMap<Integer, java.util.ArrayList<Integer>> byShot = new HashMap<Integer, java.util.ArrayList<Integer>>();
			for (int row = 0; row < count; row++)
			{
				int shot = traces.getInt(row, shotColumn), receiver = traces.getInt(row, receiverColumn);
				float pick = traces.getFloat(row, pickColumn);
				if (pick <= 0.0f || !shotRows.containsKey(shot) || !receiverRows.containsKey(receiver))
					continue;
				offsets[row] = offset(shots, shotRows.get(shot), receivers, receiverRows.get(receiver));
				if (optionEnabled && offsets[row] > optionValue)
					continue;
				used[row] = true;
				byShot.computeIfAbsent(shot, k -> new java.util.ArrayList<Integer>()).add(row);
				shotStats.computeIfAbsent(shot, k -> new Stats());
				receiverStats.computeIfAbsent(receiver, k -> new Stats());
			}
			monitor.setPercentDone(30.0);

			// each shot's line is fitted again without its worst pick while that one misfits by more than the cutoff
			for (Integer shot : byShot.keySet())
			{
				java.util.ArrayList<Integer> rows = byShot.get(shot);
				while (true)
				{
					Stats fit = new Stats();
					for (int row : rows)
						fit.add(offsets[row], traces.getFloat(row, pickColumn));
					double[] line = fit.line();
					int worst = -1;
					double worstMisfit = cutoff;
					for (int row : rows)
					{
						double misfit = Math.abs(traces.getFloat(row, pickColumn) - (line[0] + line[1] * offsets[row]));
						if (misfit > worstMisfit)
						{
							worstMisfit = misfit;
							worst = row;
						}
					}
					if (worst < 0)
					{
						for (int row : rows)
						{
							double misfit = traces.getFloat(row, pickColumn) - (line[0] + line[1] * offsets[row]);
							misfits[row] = misfit;
							for (Stats s : new Stats[] { shotStats.get(shot), receiverStats.get(traces.getInt(row, receiverColumn)) })
							{
								s.kept++;
								s.misfit += misfit * misfit;
							}
						}
						break;
					}
					traces.putFloat(worst, pickColumn, REJECTED);
					used[worst] = false;
					rows.remove(Integer.valueOf(worst));
					shotStats.get(shot).rejected++;
					receiverStats.get(traces.getInt(worst, receiverColumn)).rejected++;
				}
			}
			monitor.setPercentDone(60.0);

			// shots and receivers with too few picks lose them all
			if (countCheck)
			{
				boolean[] drop = new boolean[(int) count];
				for (int row = 0; row < count; row++)
				{
					if (!used[row])
						continue;
					Stats s = shotStats.get(traces.getInt(row, shotColumn)), r = receiverStats.get(traces.getInt(row, receiverColumn));
					if (s.kept < minimumCount || r.kept < minimumCount)
						drop[row] = true;
				}
				for (int row = 0; row < count; row++)
				{
					if (!drop[row])
						continue;
					traces.putFloat(row, pickColumn, REJECTED);
					used[row] = false;
					for (Stats t : new Stats[] { shotStats.get(traces.getInt(row, shotColumn)), receiverStats.get(traces.getInt(row, receiverColumn)) })
					{
						t.kept--;
						t.rejected++;
						t.misfit = Math.max(0.0, t.misfit - misfits[row] * misfits[row]);
					}
				}
			}
			traces.saveCurrentSection();

			writeStats(shots, shotStats);
			writeStats(receivers, receiverStats);
			monitor.setPercentDone(100.0);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	protected static double offset(Table_Abstract shots, int shotRow, Table_Abstract receivers, int receiverRow) throws Exception
	{
		double dx = shots.getDouble(shotRow, shots.column_indexOfColumn(Tools_Ensemble.X)) - receivers.getDouble(receiverRow, receivers.column_indexOfColumn(Tools_Ensemble.X));
		double dy = shots.getDouble(shotRow, shots.column_indexOfColumn(Tools_Ensemble.Y)) - receivers.getDouble(receiverRow, receivers.column_indexOfColumn(Tools_Ensemble.Y));
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Writes the counts and misfit of each row's ID (first column) into the table's QC columns. */
	protected static void writeStats(Table_Abstract table, HashMap<Integer, Stats> stats) throws Exception
	{
		int picks = column(table, QC_PICKS, DataType.Int), rejected = column(table, QC_REJECTED, DataType.Int), rms = column(table, QC_RMS, DataType.Double);
		for (int row = 0; row < table.row_count(); row++)
		{
			Stats s = stats.get(table.getInt(row, 0));
			table.putInt(row, picks, s == null ? 0 : s.kept);
			table.putInt(row, rejected, s == null ? 0 : s.rejected);
			table.putDouble(row, rms, s == null || s.kept == 0 ? 0.0 : Math.sqrt(s.misfit / s.kept));
		}
	}

	protected static int column(Table_Abstract table, String name, DataType type) throws Exception
	{
		return table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, type);
	}
}
