package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Computations over the traces of an ensemble. The geometry is read from and written to the header entries
 * named below; the SEG-Y dictionaries fill the same entries.
 */
public class Tools_Ensemble
{
	public static final String TRACE = "Trace";
	public static final String SHOT = "Shot";
	public static final String RECEIVER = "Receiver";
	public static final String ID = "ID";
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String ELEVATION = "Elevation";
	public static final String OFFSET = "Offset";
	public static final String AZIMUTH = "Azimuth";
	public static final String INLINE = "Inline";
	public static final String CROSSLINE = "Crossline";
	public static final String FIRST_VALID_SAMPLE = "FirstValidSample";
	public static final String NOISE = "Noise";
	public static final String DC_BIAS = "DcBias";

	//------------------------------------------------------------------------------------------------------------------
	// header values
	//------------------------------------------------------------------------------------------------------------------

	/** Sets the header value of each trace from the given one on to start, start + step, start + 2 step ... */
	public static void setHeaderValue(Ensemble e, String table, String column, int firstTrace, int start, int step)
	{
		try
		{
			int index = e.dictionary().addEntry(table, column, DataType.Int);
			for (int i = Math.max(0, firstTrace); i < e.traceCount(); i++)
				e.trace(i).header().putInt(index, start + (i - firstTrace) * step);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static void setHeaderLong(Ensemble e, String table, String column, int firstTrace, long start, long step)
	{
		try
		{
			int index = e.dictionary().addEntry(table, column, DataType.Long);
			for (int i = Math.max(0, firstTrace); i < e.traceCount(); i++)
				e.trace(i).header().putLong(index, start + (i - firstTrace) * step);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static void setHeaderFloat(Ensemble e, String table, String column, float value)
	{
		try
		{
			int index = e.dictionary().addEntry(table, column, DataType.Float);
			for (int i = 0; i < e.traceCount(); i++)
				e.trace(i).header().putFloat(index, value);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Reads one bit (0 = lowest) of an integer header value. */
	public static boolean getFlag(EnsembleTrace trace, int index, int bit)
	{
		try
		{
			return ((trace.header().getInt(index) >> bit) & 1) != 0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/** The id shared by all traces' entry, or -1 when the ensemble is empty, lacks it or mixes ids. */
	protected static int commonId(Ensemble e, String table)
	{
		try
		{
			int index = e.dictionary().getEntryIndex(table, ID);
			if (index < 0 || e.traceCount() < 1)
				return -1;
			int id = e.trace(0).header().getInt(index);
			for (int i = 1; i < e.traceCount(); i++)
				if (e.trace(i).header().getInt(index) != id)
					return -1;
			return id;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return -1;
		}
	}

	/** The shot id when all traces come from one shot, else -1. */
	public static int isShotEnsemble(Ensemble e)
	{
		return commonId(e, SHOT);
	}

	/** The receiver id when all traces were recorded at one receiver, else -1. */
	public static int isReceiverEnsemble(Ensemble e)
	{
		return commonId(e, RECEIVER);
	}

	//------------------------------------------------------------------------------------------------------------------
	// geometry
	//------------------------------------------------------------------------------------------------------------------

	/** Computes each trace's shot to receiver offset and azimuth (radians); false without coordinates. */
	public static boolean computeAzimuthAndOffset(Ensemble e)
	{
		try
		{
			EnsembleHeaderDictionary d = e.dictionary();
			int sx = d.getEntryIndex(SHOT, X), sy = d.getEntryIndex(SHOT, Y);
			int rx = d.getEntryIndex(RECEIVER, X), ry = d.getEntryIndex(RECEIVER, Y);
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
				return false;
			int offset = d.addEntry(TRACE, OFFSET, DataType.Double);
			int azimuth = d.addEntry(TRACE, AZIMUTH, DataType.Double);
			for (int i = 0; i < e.traceCount(); i++)
			{
				Column_Abstract h = e.trace(i).header();
				double dx = h.getDouble(rx) - h.getDouble(sx);
				double dy = h.getDouble(ry) - h.getDouble(sy);
				h.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
				h.putDouble(azimuth, Math.atan2(dy, dx));
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public static double maximumOffset(Ensemble e)
	{
		double max = 0.0;
		try
		{
			int index = e.dictionary().getEntryIndex(TRACE, OFFSET);
			if (index >= 0)
				for (int i = 0; i < e.traceCount(); i++)
					max = Math.max(max, Math.abs(e.trace(i).header().getDouble(index)));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return max;
	}

	/** Puts the inline and crossline of each trace's midpoint in the grid into the headers. */
	public static void computeInlineCrossline(Ensemble e, Grid3D_Conversion grid)
	{
		try
		{
			EnsembleHeaderDictionary d = e.dictionary();
			int sx = d.getEntryIndex(SHOT, X), sy = d.getEntryIndex(SHOT, Y);
			int rx = d.getEntryIndex(RECEIVER, X), ry = d.getEntryIndex(RECEIVER, Y);
			if (grid == null || sx < 0 || sy < 0 || rx < 0 || ry < 0)
				return;
			int inline = d.addEntry(TRACE, INLINE, DataType.Int);
			int crossline = d.addEntry(TRACE, CROSSLINE, DataType.Int);
			for (int i = 0; i < e.traceCount(); i++)
			{
				Column_Abstract h = e.trace(i).header();
				grid.setWorldLocation(0.5 * (h.getDouble(sx) + h.getDouble(rx)), 0.5 * (h.getDouble(sy) + h.getDouble(ry)));
				h.putInt(inline, grid.inlineNode);
				h.putInt(crossline, grid.crosslineNode);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// moveout
	//------------------------------------------------------------------------------------------------------------------

	public static boolean applyLinearMoveout(Ensemble e, double velocity)
	{
		return applyLinearMoveout(e, velocity, false);
	}

	/** Shifts each trace earlier by |offset| / velocity (ms for m and m/s); reverse shifts it back. */
	public static boolean applyLinearMoveout(Ensemble e, double velocity, boolean reverse)
	{
		return shiftTraces(e, linearMoveouts(e, velocity), reverse, false);
	}

	/** As applyLinearMoveout, less the mean shift, so that the ensemble as a whole keeps its time. */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble e, double velocity, boolean reverse)
	{
		return shiftTraces(e, linearMoveouts(e, velocity), reverse, true);
	}

	/** Shifts each trace by its hyperbolic moveout at the time t0 (ms): sqrt(t0^2 + (x/v)^2) - t0. */
	public static boolean applyNormalMoveout(Ensemble e, double velocity, double time)
	{
		double[] shifts = linearMoveouts(e, velocity);
		if (shifts == null)
			return false;
		for (int i = 0; i < shifts.length; i++)
			shifts[i] = Math.sqrt(time * time + shifts[i] * shifts[i]) - time;
		return shiftTraces(e, shifts, false, false);
	}

	protected static double[] linearMoveouts(Ensemble e, double velocity)
	{
		try
		{
			int index = e.dictionary().getEntryIndex(TRACE, OFFSET);
			if (index < 0 || velocity == 0.0)
				return null;
			double[] shifts = new double[e.traceCount()];
			for (int i = 0; i < shifts.length; i++)
				shifts[i] = 1000.0 * Math.abs(e.trace(i).header().getDouble(index)) / velocity;
			return shifts;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected static boolean shiftTraces(Ensemble e, double[] shifts, boolean reverse, boolean zeroMean)
	{
		if (shifts == null)
			return false;
		double mean = 0.0;
		if (zeroMean && shifts.length > 0)
		{
			for (double shift : shifts)
				mean += shift;
			mean /= shifts.length;
		}
		for (int i = 0; i < shifts.length; i++)
		{
			double shift = shifts[i] - mean;
			e.trace(i).data().addShiftToFirstSampleCoord((float) (reverse ? shift : -shift));
		}
		return true;
	}

	//------------------------------------------------------------------------------------------------------------------
	// trace flags
	//------------------------------------------------------------------------------------------------------------------

	public static void killTraces(Ensemble e)
	{
		for (int i = 0; i < e.traceCount(); i++)
			e.trace(i).killed = true;
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble e)
	{
		for (int i = 0; i < e.traceCount(); i++)
			e.trace(i).flagged = false;
	}

	/** Flags the traces whose ratio of the two trace entries lies between lower and upper. */
	public static void flagTracesForInputEnsemble(Ensemble e, String numerator, String denominator, double lower, double upper)
	{
		try
		{
			int top = e.dictionary().getEntryIndex(TRACE, numerator);
			int bottom = e.dictionary().getEntryIndex(TRACE, denominator);
			if (top < 0 || bottom < 0)
				return;
			for (int i = 0; i < e.traceCount(); i++)
			{
				Column_Abstract h = e.trace(i).header();
				double below = h.getDouble(bottom);
				if (below == 0.0)
					continue;
				double ratio = h.getDouble(top) / below;
				if (ratio >= lower && ratio <= upper)
					e.trace(i).flagged = true;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// amplitudes
	//------------------------------------------------------------------------------------------------------------------

	protected static float[] samples(EnsembleTrace trace)
	{
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		return values;
	}

	/** Puts each trace's mean absolute amplitude into the trace entry of that name. */
	public static void computeAverageAmplitude(Ensemble e, String column)
	{
		try
		{
			int index = e.dictionary().addEntry(TRACE, column, DataType.Float);
			for (int i = 0; i < e.traceCount(); i++)
			{
				float[] values = samples(e.trace(i));
				double sum = 0.0;
				for (float value : values)
					sum += Math.abs(value);
				e.trace(i).header().putFloat(index, values.length < 1 ? 0.0f : (float) (sum / values.length));
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Puts each trace's largest absolute amplitude into the trace entry of that name. */
	public static void computeMaximumAmplitude(Ensemble e, String column)
	{
		try
		{
			int index = e.dictionary().addEntry(TRACE, column, DataType.Float);
			for (int i = 0; i < e.traceCount(); i++)
				e.trace(i).header().putFloat(index, e.trace(i).data().absoluteMax());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Puts each trace's energy (sum of squares) over the first window ms into the trace entry of that name. */
	public static void computeEnergy(Ensemble e, String column, float window)
	{
		try
		{
			int index = e.dictionary().addEntry(TRACE, column, DataType.Float);
			for (int i = 0; i < e.traceCount(); i++)
			{
				FloatArrayWrapper data = e.trace(i).data();
				float[] values = samples(e.trace(i));
				int n = Math.min(values.length, (int) (window / Math.max(data.getSampleInterval(), 1.0e-6f)) + 1);
				double sum = 0.0;
				for (int s = 0; s < n; s++)
					sum += values[s] * values[s];
				e.trace(i).header().putFloat(index, (float) sum);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Puts the index of each trace's first non-zero sample into the headers (-1 for an empty trace). */
	public static void findFirstValidSample(Ensemble e)
	{
		try
		{
			int index = e.dictionary().addEntry(TRACE, FIRST_VALID_SAMPLE, DataType.Int);
			for (int i = 0; i < e.traceCount(); i++)
			{
				float[] values = samples(e.trace(i));
				int first = -1;
				for (int s = 0; s < values.length && first < 0; s++)
					if (values[s] != 0.0f)
						first = s;
				e.trace(i).header().putInt(index, first);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Measures each trace's mean over its samples past the first window ms, puts it into the headers and flags
	 * the traces whose mean exceeds their rms deviation from it; with remove, subtracts the mean.
	 */
	public void computeDCBias(Ensemble e, boolean remove, double window)
	{
		try
		{
			int index = e.dictionary().addEntry(TRACE, DC_BIAS, DataType.Float);
			for (int i = 0; i < e.traceCount(); i++)
			{
				EnsembleTrace trace = e.trace(i);
				float[] values = samples(trace);
				int first = (int) Math.min(values.length, window / Math.max(trace.data().getSampleInterval(), 1.0e-6f));
				int n = values.length - first;
				if (n < 1)
					continue;
				double mean = 0.0, deviation = 0.0;
				for (int s = first; s < values.length; s++)
					mean += values[s];
				mean /= n;
				for (int s = first; s < values.length; s++)
					deviation += (values[s] - mean) * (values[s] - mean);
				deviation = Math.sqrt(deviation / n);
				trace.header().putFloat(index, (float) mean);
				trace.dcBiasFlag = Math.abs(mean) > deviation;
				if (remove)
				{
					for (int s = 0; s < values.length; s++)
						values[s] -= (float) mean;
					trace.data().insertArray(values, values.length);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Measures each trace's noise as the rms of the first percent of its samples (or of all samples), puts
	 * it into the headers and flags (kill: also kills) the traces whose noise exceeds scale percent of the median.
	 */
	public void computeNoiseLevel(Ensemble e, boolean allSamples, boolean flag, float scale, float percent, boolean kill)
	{
		try
		{
			int count = e.traceCount();
			if (count < 1)
				return;
			int index = e.dictionary().addEntry(TRACE, NOISE, DataType.Float);
			float[] levels = new float[count];
			for (int i = 0; i < count; i++)
			{
				FloatArrayWrapper data = e.trace(i).data();
				int n = allSamples ? data.length() : Math.max(1, (int) (data.length() * percent / 100.0f));
				levels[i] = data.noise(n);
				e.trace(i).header().putFloat(index, levels[i]);
			}
			float[] sorted = levels.clone();
			java.util.Arrays.sort(sorted);
			float limit = scale / 100.0f * sorted[count / 2];
			for (int i = 0; i < count; i++)
			{
				boolean noisy = levels[i] > limit;
				if (flag)
					e.trace(i).noiseFlag = noisy;
				if (kill && noisy)
					e.trace(i).killed = true;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// tables
	//------------------------------------------------------------------------------------------------------------------

	/** A table named after the dictionary table, with a column for each of its entries and no rows. */
	public static Table_Abstract createEmptyTable(Ensemble e, String table)
	{
		Table_Memory result = new Table_Memory();
		try
		{
			result.setName(table);
			EnsembleHeaderDictionary d = e.dictionary();
			for (int i = 0; i < d.size(); i++)
				if (EnsembleHeaderDictionary.same(d.getEntry(i).table, table))
					result.column_append(d.getEntry(i).column, d.getEntry(i).type);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return result;
	}

	/** As createEmptyTable, with a row of header values for each trace. */
	public static Table_Abstract createPopulatedTable(Ensemble e, String table)
	{
		Table_Abstract result = createEmptyTable(e, table);
		try
		{
			EnsembleHeaderDictionary d = e.dictionary();
			for (int i = 0; i < e.traceCount(); i++)
			{
				int row = result.row_increment();
				int column = 0;
				for (int k = 0; k < d.size(); k++)
					if (EnsembleHeaderDictionary.same(d.getEntry(k).table, table))
						result.putDouble(row, column++, e.trace(i).header().getDouble(d.getEntry(k).index));
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return result;
	}
}
