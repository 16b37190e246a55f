package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The hybrid GLI / delay-time solution of the chosen hybrid project (the session's HybridGliGather): the picks of the
 * trace table (column pickColumn, by default the project's pick column, DelayTimeRefraction.pickColumn) on the first
 * two refractors of the delay-time layers, reduced by their refractor's velocity, are split into shot and receiver delay
 * times two ways, weighted by inverse offset and by medians (the Theil-Unger corrections). These become the gather's corrections; the analyses kept
 * in the project are the maps of each solution and of the layer depth above each refractor (from the inverse-distance
 * delays and the velocities above and below, limited to the project's depth).
 */
public class HybridGliAction extends ActionBase
{
	public String pickColumn;
	public int iterations = 20;
	public double binSize = 50.0;

	public HybridGliAction()
	{
		title = "Hybrid GLI / delay time";
	}

	/** A pick on a refractor: its shot and receiver rows, its time reduced by the refractor velocity (ms), its offset. */
	protected static class Pick
	{
		int shot, receiver;
		double time, offset;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			HybridGliGather gather = session.getHybridGli();
			DelayTimeModel layers = gather.getDelayTimeModel();
			if (gather.getPreferredName() == null || session.getDataset() == null || layers.getLayerCount() < 1)
				return false;
			Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
			ITraceTable traces = session.getDataset().traceTable();
			String column = pickColumn == null ? com.BrasaLin.Refraction.DelayTimeRefraction.pickColumn(traces) : pickColumn;
			ArrayList<ArrayList<Pick>> picks = new ArrayList<ArrayList<Pick>>();
			picks.add(new ArrayList<Pick>());
			picks.add(new ArrayList<Pick>());
			session.scanTraces(traces, (row, s, r, x, y, offset) -> {
				double time = traces.getDouble(row, column);
				int layer = layers.getDelayIndex(x, y, offset);
				if (time <= 0 || layer < 1 || layer > 2)
					return;
				Pick pick = new Pick();
				pick.shot = s;
				pick.receiver = r;
				pick.offset = offset;
				pick.time = time - 1000.0 * offset / layers.getValue(layer, DelayTimeModel.VELOCITY);
				picks.get(layer - 1).add(pick);
			}, null);

			gather.shotCorrections.clear();
			gather.receiverCorrections.clear();
			for (int k = 0; k < Math.min(2, layers.getLayerCount()) && !cancelled; k++)
			{
				double below = layers.getValue(k + 1, DelayTimeModel.VELOCITY);
				double above = k == 0 ? layers.surfaceVelocity : layers.getValue(k, DelayTimeModel.VELOCITY);
				for (int method = 0; method < 2; method++)
				{
					double[][] delays = solve(picks.get(k), shots.row_count(), receivers.row_count(), method == 1);
					store(gather.shotCorrections, shots, delays[0], 2 * k + method);
					store(gather.receiverCorrections, receivers, delays[1], 2 * k + method);
					String[] names = { "Delay " + (k + 1) + " inverse distance", "Delay " + (k + 1) + " Theil-Unger" };
					gather.putGeometry(names[method], map(shots, receivers, delays, 1.0, Double.MAX_VALUE));
					if (method == 0 && below > above && above > 0)
					{
						// the delay (ms) of a refractor of velocity below under a layer of velocity above is its depth
						// times sqrt(below^2 - above^2) / (above * below)
						double factor = 0.001 * above * below / Math.sqrt(below * below - above * above);
						gather.putGeometry("Depth " + (k + 1), map(shots, receivers, delays, factor, gather.getDepth()));
					}
				}
			}
			gather.saveCorrections();
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failed = true;
			errorMessage = String.valueOf(e.getMessage());
			return false;
		}
	}

	/**
	 * The delay times of the shots and receivers that explain the reduced picks as shot plus receiver delay: each
	 * station alternately takes the inverse-offset weighted mean (or, robust, the median) of its picks less the delays
	 * of their other ends, starting from half of each pick. Stations without picks keep NaN.
	 */
	public double[][] solve(ArrayList<Pick> picks, int shotCount, int receiverCount, boolean robust)
	{
		double[][] delays = { new double[shotCount], new double[receiverCount] };
		ArrayList<ArrayList<Pick>> byShot = group(picks, shotCount, true), byReceiver = group(picks, receiverCount, false);
		for (int i = 0; i < shotCount; i++)
			delays[0][i] = estimate(byShot.get(i), null, true, robust, 0.5);
		for (int j = 0; j < receiverCount; j++)
			delays[1][j] = estimate(byReceiver.get(j), null, false, robust, 0.5);
		for (int pass = 0; pass < iterations; pass++)
		{
			for (int i = 0; i < shotCount; i++)
				delays[0][i] = estimate(byShot.get(i), delays[1], true, robust, 1.0);
			for (int j = 0; j < receiverCount; j++)
				delays[1][j] = estimate(byReceiver.get(j), delays[0], false, robust, 1.0);
		}
		return delays;
	}

	protected static ArrayList<ArrayList<Pick>> group(ArrayList<Pick> picks, int count, boolean byShot)
	{
		ArrayList<ArrayList<Pick>> groups = new ArrayList<ArrayList<Pick>>();
		for (int i = 0; i < count; i++)
			groups.add(new ArrayList<Pick>());
		for (Pick pick : picks)
			groups.get(byShot ? pick.shot : pick.receiver).add(pick);
		return groups;
	}

	/** One station's delay: the weighted mean or the median of its picks less the other ends' delays, times share. */
	protected static double estimate(ArrayList<Pick> picks, double[] others, boolean isShot, boolean robust, double share)
	{
		if (picks.isEmpty())
			return Double.NaN;
		double[] values = new double[picks.size()];
		double sum = 0, weights = 0;
		for (int n = 0; n < values.length; n++)
		{
			Pick pick = picks.get(n);
			double other = others == null ? 0 : others[isShot ? pick.receiver : pick.shot];
			values[n] = share * (pick.time - (Double.isNaN(other) ? 0 : other));
			double weight = 1.0 / Math.max(1.0, pick.offset);
			sum += weight * values[n];
			weights += weight;
		}
		if (!robust)
			return sum / weights;
		Arrays.sort(values);
		int middle = values.length / 2;
		return values.length % 2 == 1 ? values[middle] : 0.5 * (values[middle - 1] + values[middle]);
	}

	/** Puts the delays of the table's stations (by ID) into the correction of that index. */
	protected static void store(HashMap<Integer, double[]> corrections, Table_Abstract table, double[] delays, int index) throws Exception
	{
		int id = table.column_indexOfColumn(Tools_Ensemble.ID);
		for (int row = 0; row < delays.length; row++)
			if (!Double.isNaN(delays[row]))
				corrections.computeIfAbsent(table.getInt(row, id), key -> new double[4])[index] = delays[row];
	}

	/** The stations' delays times factor (at most limit) gridded over the project in bins of binSize. */
	protected BinGeometry map(Table_Abstract shots, Table_Abstract receivers, double[][] delays, double factor, double limit) throws Exception
	{
		BinGeometry map = new BinGeometry();
		map.setBinSize(binSize, binSize);
		FileNameChecker.fitGrid(map, 0.5 * binSize);
		map.clear();
		Table_Abstract[] tables = { shots, receivers };
		for (int t = 0; t < 2; t++)
		{
			int x = tables[t].column_indexOfColumn(Tools_Ensemble.X), y = tables[t].column_indexOfColumn(Tools_Ensemble.Y);
			for (int row = 0; row < delays[t].length; row++)
				if (!Double.isNaN(delays[t][row]))
					map.addSample(tables[t].getDouble(row, x), tables[t].getDouble(row, y), (float) Math.min(limit, factor * delays[t][row]), 1.0f);
		}
		map.compute(1, true);
		return map;
	}
}
