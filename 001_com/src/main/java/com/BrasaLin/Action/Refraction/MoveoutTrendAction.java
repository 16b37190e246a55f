/*
 * Fits a moveout trend, a value-versus-offset curve, for each cell of a square grid laid over
 * trace x and y positions, and writes it to the session's moveout model. execute clamps the cell
 * size and loads TraceHeaders. accumulateStats then counts the positive-valued rows per cell, and
 * flagActiveCells picks the cells with enough rows and sizes their offset bins. Five passes of
 * accumulateWeighted refine each bin's robust mean under a narrowing weight width held in
 * binSigma. Bins holding more than 30 samples in active cells become model points, after which the
 * model is saved and MoveoutTrendModified is broadcast.
 */
package com.BrasaLin.Action.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;
import java.util.Iterator;

public class MoveoutTrendAction extends ActionBase
{
	/**
	 * Calling GridCell.getLabels loads GridCell, whose static block makes labels non-null, so the
	 * marker call runs only after setLabels(null).
	 */
	public MoveoutTrendAction()
	{
		enabled = true;
		title = labelTable[2];
		usesParameters = true;

		flags = 512;

		String[] labels = GridCell.getLabels();

		if (labels == null)
			RefractionSession2.setMarker(new int[3]);
	}

	/**
	 * Per-cell accumulator: count and the maxima grow with every positive row mapped to the cell,
	 * while trend, weightedSum, weightTotal and binCounts are indexed by offset bin and exist only
	 * after allocate.
	 */
	protected class GridCell
	{
		protected GridCell()
		{
			String[] current = getLabels();
			maxOffset = 0; maxValue = 0; active = false;
			
			if (RefractionSession2.getMarker()==null)
				setLabels(new String[1]);
		}

		public int count=0;
		public double maxOffset, maxValue;
		public double originX, originY;

		public boolean active;
		public double[] trend;
		public double[] weightedSum;
		public double[] weightTotal;
		public int[] binCounts;

		public void allocate(int size)
		{
			trend = new double[size];
			weightedSum = new double[size];
			weightTotal = new double[size];
			binCounts = new int[size];
		}

		/**
		 * Turns the sums into a weighted mean for bins with more than 20 samples and forces the
		 * curve to be non-decreasing, so bin means 40, 35, 60 become 40, 40, 60; bins with 20 or
		 * fewer samples keep their earlier trend and leave previous unchanged.
		 */
		public void normalize()
		{
			String[] current = getLabels();
			double previous = 0;
			for (int l = 0; (l < trend.length); l++)
			{
				if (binCounts[l] > 20)
				{
					trend[l] = weightedSum[l] / weightTotal[l];

					// Make sure the result follows trend
					trend[l] = Math.max(trend[l], previous);
					previous = trend[l];
				}
				if (current == null)
					break;
			}
		}

		public void reset()
		{
			String[] current = getLabels();
			for (int l = 0; (l < trend.length); l++)
			{
				binCounts[l] = 0;
				weightedSum[l] = 0;
				// A tiny positive start keeps weightTotal above zero even for a bin that gets no
				// samples.
				weightTotal[l] = 1e-40;
				if (current == null)
					break;
			}
		}

		static
		{
			if (getLabels() == null)
				setLabels(new String[1]);
		}

		/**
		 * Set non-null by the static block above, so every labels == null check in this class
		 * takes effect only after setLabels(null).
		 */
		private static String[] labels;
		public static void setLabels(String[] i_labels)
		{
			labels = i_labels;
		}

		public static String[] getLabels()
		{
			return labels;
		}
	}

	/**
	 * Keyed by the rounded cell indices (iX, iY) that getOrCreateCell computes.
	 */
	protected HashMap_Integers<GridCell> cells = new HashMap_Integers<GridCell>();
	protected String valueColumn = "";
	/**
	 * Replaced in execute by the parameter value, then clamped according to the unit system.
	 */
	protected double cellSize = 5000;
	protected double offsetBinSize = 1000;
	/**
	 * One weight width per offset bin; allocated in flagActiveCells and rewritten before each
	 * weighted pass.
	 */
	protected double[] binSigma;

	@Override
	protected void initialize()
	{
	}

	protected GridCell getOrCreateCell(double i_x, double i_y)
	{
		try
		{
			// Rounds to the nearest index, so with cellSize 1000 a point at x 2600 gets index 3
			// and origin 3000; each origin is the centre of a span one cellSize wide.
			int iX = (int)Math.round(i_x / cellSize);
			int iY = (int)Math.round(i_y / cellSize);

			if (cells.containsKey(iX, iY))
				return cells.get(iX, iY);

			GridCell cell = new GridCell();
			cell.originX = cellSize * iX;
			cell.originY = cellSize * iY;
			cells.put(cell, iX, iY);

			return cell;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * First pass over the trace table: rows whose value is positive are placed into cells by their
	 * x and y headers, raising each cell's count and its largest offset and value, while zero or
	 * negative values are skipped.
	 */
	protected boolean accumulateStats(IProgressMonitor i_progress)
	{
		// Get labels
		String[] labels = GridCell.getLabels();
		boolean b = false;

		try
		{
			// Talk
			i_progress.setMessage_Level1(labelTable[3]);

			// Get session and data table
			ITraceTable table = RefractionSession2.getInstance().getDataset().traceTable();
			ITraceTable profileTable = TraceHeaders.table;
			int valueIndex = table.column_indexOfColumn(valueColumn);

			for (long l = 0; (l < table.rowCount()); l++)
			{
				float amplitude = table.getFloat(l, valueIndex);
				try
				{
					if (labels == null)
						return amplitude != 0;

					if (amplitude > 0)
					{
						// Get column values for this row
						double x = profileTable.getInt(l, TraceHeaders.xColumn);
						double y = profileTable.getInt(l, TraceHeaders.yColumn);
						double dx = profileTable.getFloat(l, TraceHeaders.offsetColumn);

						// Retrieve grid cell
						GridCell cell = getOrCreateCell(x, y);

						// Update statistics
						cell.count++;
						cell.maxOffset = Math.max(cell.maxOffset, dx);
						cell.maxValue = Math.max(cell.maxValue, amplitude);
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				// Progress every 100000 rows, as 100*l/rowCount.
				if (l % 100000 == 0)
					i_progress.setPercentDone(100.0 * l / table.rowCount());
				if (labels == null)
					break;
			}
			b = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			b = false;
		}

		return b;
	}

	/**
	 * One reweighting pass: it resets every cell's bin accumulators, then adds each positive row
	 * in an active cell to its offset bin with weight 1/(1+(r/sigma)^2), where r is the distance
	 * from the cell's current trend at that bin. Each cell then normalizes its bins into a new
	 * trend.
	 */
	protected boolean accumulateWeighted(IProgressMonitor i_progress)
	{
		// Get labels
		String[] labels = GridCell.getLabels();
		boolean b = false;

		try
		{
			// Get session and data table
			ITraceTable table = RefractionSession2.getInstance().getDataset().traceTable();
			ITraceTable profileTable = TraceHeaders.table;
			int valueIndex = table.column_indexOfColumn(valueColumn);

			ArrayList<GridCell> allCells = cells.getValues();
			Iterator<GridCell> iterator = allCells.iterator();
			boolean resetAll = true;

			// Reset accumulators
			while (iterator.hasNext())
			{
				GridCell cell = iterator.next();
				try
				{
					cell.reset();
					if (labels == null)
					{
						resetAll = false;
						break;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			if (resetAll)
			{
				for (long l = 0; (l < table.rowCount()); l++)
				{
					float amplitude = table.getFloat(l, valueIndex);
					if (amplitude > 0)
					{
						double x = profileTable.getInt(l, TraceHeaders.xColumn);
						double y = profileTable.getInt(l, TraceHeaders.yColumn);
						double dx = profileTable.getFloat(l, TraceHeaders.offsetColumn);

						GridCell cell = getOrCreateCell(x, y);

						if (cell.active)
						{
							// The bin comes from truncation, so dx 2500 with offsetBinSize 1000
							// gives bin 2; the arrays hold 2 + maxDx/offsetBinSize bins, so the
							// largest offset from the first pass fits.
							int bin = (int)(dx / offsetBinSize);
							double nValue = Math.abs(amplitude - cell.trend[bin]);
							// Example: a residual of 155 against sigma 155 gives weight 0.5. With
							// sigma 10000000 on the first pass every weight is close to 1, so the
							// first trend, measured from an all-zero start, is nearly a plain bin
							// mean.
							double weight = 1.0 / (1.0 + (nValue / binSigma[bin]) * (nValue / binSigma[bin]));

							cell.binCounts[bin]++;
							cell.weightedSum[bin] += weight * amplitude;
							cell.weightTotal[bin] += weight;
						}

						cell.count++;
						cell.maxOffset = Math.max(cell.maxOffset, dx);
						cell.maxValue = Math.max(cell.maxValue, amplitude);
					}

					try
					{
						if (l % 100000 == 0)
							i_progress.setPercentDone(100.0 * l / table.rowCount());
					}
					catch (Exception e)
					{
						throw e;
					}
					if (labels == null)
						break;
				}

				// A fresh iterator is needed because the reset loop above has used up the first
				// one.
				iterator = allCells.iterator();
			}

			// Calculate trends
			while (iterator.hasNext())
			{
				GridCell cell = iterator.next();
				cell.normalize();
				if (labels == null)
					break;
			}

			b = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			b = false;
		}

		return b;
	}

	/**
	 * Scans all cells for the largest offset, value and count, printing one formatted line per
	 * cell, and fails if no cell reaches 3000 rows. Otherwise a cell is active when its count is
	 * at least max(3000, maxCount/3), e.g. 4000 when the busiest cell has 12000. Every cell,
	 * active or not, gets 2 + maxDx/offsetBinSize bins, e.g. 11 for maxDx 9500 with 1000-wide
	 * bins.
	 */
	protected boolean flagActiveCells()
	{
		// Get labels
		String[] labels = GridCell.getLabels();
		boolean b = false;

		try
		{
			// Initialize variables to zero
			double maxDx = 0;
			double maxAmp = 0;
			int maxCount = 0;
			ArrayList<GridCell> allCells = cells.getValues();
			boolean checkCount = true;

			// Loop through cells to find max values
			for (GridCell cell : allCells)
			{
				maxDx = Math.max(maxDx, cell.maxOffset);
				maxAmp = Math.max(maxAmp, cell.maxValue);
				maxCount = Math.max(maxCount, cell.count);

				try
				{
					System.out.println(String.format(labelTable[0], (int)cell.originX, (int)cell.originY, cell.count, (int)cell.maxOffset, (int)cell.maxValue));
					if (labels == null)
					{
						checkCount = false;
						break;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// Return false if there are too few usable traces
			if (checkCount && maxCount < 3000)
			{
				this.errorMessage = labelTable[7];
				failed = true;
				return false;
			}

			// Mark cells as active
			int minCount = Math.max(3000, maxCount / 3);
			int allocSize = 2 + (int)(maxDx / offsetBinSize);

			for (GridCell cell : allCells)
			{
				try
				{
					if (labels == null)
						return true;

					cell.active = cell.count >= minCount;
				}
				catch (Exception e)
				{
					throw e;
				}

				cell.allocate(allocSize);

				if (labels == null)
					break;
			}

			// Same length as each cell's bin arrays, so binSigma[bin] lines up with them.
			binSigma = new double[allocSize];

			b = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			b = false;
		}

		return b;
	}

	@Override
	public boolean execute(IProgressMonitor i_progress)
	{
		// Get labels
		String[] labels = GridCell.getLabels();
		boolean b = false;

		// valueColumn and cellSize are read from the action's parameters; the column has a default
		// from the label table, and cellSize defaults to 1000.
		try
		{
			// Get program parameters
			valueColumn = parameters.string_get(labelTable[6], labelTable[4]);
			cellSize = parameters.double_get(labelTable[1], 1000.0);

			// Get session
			RefractionSession2 session = RefractionSession2.getInstance();

			// Limit cell size
			try
			{
				// With feet the cell size is held to 1000..10000 with 1000-wide offset bins; other
				// units use 200..3000 with 300-wide bins, so a requested 5000 becomes 3000.
				boolean feet = session.units_feet();
				if (feet)
				{
					cellSize = Math.max(cellSize, 1000);
					cellSize = Math.min(cellSize, 10000);
					offsetBinSize = 1000;
				}

				if (!feet || labels == null)
				{
					cellSize = Math.max(cellSize, 200);
					cellSize = Math.min(cellSize, 3000);
					offsetBinSize = 300;
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Accumulate initial stats
			TraceHeaders.load(session.getDataset().traceTable());
			// Runs after TraceHeaders.load because every pass reads x, y and offset through
			// TraceHeaders.table and its column indices.
			if (accumulateStats(i_progress) == false)
				return false;

			// Flag active cells
			if (flagActiveCells() == false)
				return false;

			// Loop multiple times to calculate actual values
			int iter = 5;
			// Five passes: pass 1 uses sigma 10000000 for every bin, and each later pass l uses 30
			// + (500/l)(m+1)/n for bin m of n. With n 11, pass 5 runs from about 39 at bin 0 to
			// 130 at the last bin, so outliers are rejected more sharply each pass while larger
			// offsets tolerate more spread.
			for (int l = 1; (l <= iter); l++)
			{
				// Update progress
				i_progress.setMessage_Level1(String.format(labelTable[5], l, iter));

				try
				{
					// Set weights
					if (l == 1)
					{
						for (int n = 0; (n < binSigma.length); n++)
						{
							binSigma[n] = 10000000;
							if (labels == null)
								break;
						}
					}
					else
					{
						double loops = 500.0 / l;
						for (int m = 0; (m < binSigma.length); m++)
						{
							binSigma[m] = 30 + loops * (m + 1) / binSigma.length;
							if (labels == null)
								break;
						}
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				if (labels == null)
					break;

				accumulateWeighted(i_progress);
			}

			// Get value grid
			RefractionModel model = session.getMoveoutModel();
			model.clear();

			// Fill it
			float[] offsets = new float[binSigma.length];
			// Scratch arrays sized to the bin count and reused for each cell; only the first
			// sources entries are passed to setTrend.
			float[] values = new float[binSigma.length];

			for (GridCell cell : cells.getValues())
			{
				try
				{
					if (labels == null)
						return cell.active;

					if (cell.active)
					{
						int sources = 0;
						for (int l = 0; (l < binSigma.length); l++)
							if (cell.binCounts[l] > 30)
							{
								// Each kept bin is placed at its centre, so bin 3 with 300-wide
								// bins sits at offset 1050.
								offsets[sources] = (0 + l + 0.5f) * (float)offsetBinSize;
								values[sources] = (float)cell.trend[l];
								sources++;
							}
						try
						{
							// A cell with no bin above 30 samples adds nothing to the model.
							if (sources > 0)
							{
								model.setLocation(cell.originX, cell.originY);
								model.setTrend(sources, offsets, values);
							}
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					if (labels == null)
						break;
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// Save model
			model.save(session.getPath());

			// Refresh display
			Messenger.broadcast(Messenger.Message.MoveoutTrendModified, null, null);

			b = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			b = false;
		}

		return b;
	}

	private static final String[] labelTable;
	/**
	 * Builds one eight-entry label table from two packed strings, each with its own first piece
	 * length (18, 11) and XOR base (110, 79); later pieces are preceded by a length character, and
	 * each character is XOR-ed with the base and a mask chosen by its index modulo 7. Entries
	 * serve as the per-cell print format, the parameter keys and default column, the title, the
	 * progress messages and the too-few-traces error.
	 */
	static
	{
		String[] packed = { "", "" };
		int[] firstLength = { 18, 11 };
		int[] base = { 110, 79 };
		String[] decoded = new String[8];
		int count = 0;

		for (int part = 0; part < packed.length; part++)
		{
			String key = packed[part];
			int length = firstLength[part];
			int pos = -1;

			while (key.length() > 0)
			{
				pos++;
				char[] chars = key.substring(pos, pos + length).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0:
							mask = 6;
							break;
						case 1:
							mask = 120;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 68;
							break;
						case 5:
							mask = 5;
							break;
						default:
							mask = 79;
							break;
					}
					chars[i] = (char)(chars[i] ^ (base[part] ^ mask));
				}
				decoded[count++] = new String(chars).intern();

				// Each following piece starts with its length
				if ((pos += length) >= key.length())
					break;
				length = key.charAt(pos);
			}
		}

		labelTable = decoded;
	}
}
