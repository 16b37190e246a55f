package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * One trace of an ensemble: its samples, its header values (one per entry of the ensemble's dictionary,
 * by entry index) and the flags the workers and panels set on it.
 */
public class EnsembleTrace
{
	/** Selection state of a trace in the picking panels: i = selected for picking, h = in the chosen node. */
	public static class PickState
	{
		public boolean i = true;
		public boolean h = true;
	}

	/** Position errors of the trace's shot and receiver found by the delay time analysis. */
	public static class GeometryError
	{
		public double shotX, shotY, receiverX, receiverY;
		public double shotErrorX, shotErrorY, receiverErrorX, receiverErrorY;
		public double initialShotErrorX, initialShotErrorY, initialReceiverErrorX, initialReceiverErrorY;
		public double offset, azimuth;
		public float pickTime;
		public int refractor;
		public float[] shotDelays = new float[10];
		public float[] receiverDelays = new float[10];

		/** Clears the position errors; the pick, its refractor, the positions and the delays stay. */
		public void clear()
		{
			shotErrorX = shotErrorY = receiverErrorX = receiverErrorY = 0;
		}

		/** Computes the shot to receiver offset and azimuth from the coordinates. */
		public void prepOffAz()
		{
			double dx = receiverX - shotX;
			double dy = receiverY - shotY;
			offset = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.atan2(dy, dx);
		}
	}

	/** The refractor a pick was assigned to and its misfit to the delay time solution. */
	public static class DelayTimePickError
	{
		public int layer;
		public float misfit;
	}

	/** The trace's station ID: its shot's in a shot gather, its receiver's in a receiver gather. */
	public int A;
	/** The trace's stored record (header and samples) as read from or written to a binary file. */
	public ByteBuffer record;
	/** The trace lies in the range chosen for display. */
	public boolean inDisplayRange = true;
	public final PickState h = new PickState();
	public boolean selected, killed, flagged;
	public boolean noiseFlag, dcBiasFlag;
	public boolean excluded, disabled, rejected;

	protected Column_Abstract header = new Column_Double();
	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected GeometryError geometryError = new GeometryError();
	protected DelayTimePickError pickError = new DelayTimePickError();
	protected HashMap<String, FloatArrayWrapper> supplementalData = new HashMap<String, FloatArrayWrapper>();

	/** The header values, by dictionary entry index; values never set read as 0. */
	public Column_Abstract header()
	{
		return header;
	}

	public FloatArrayWrapper data()
	{
		return data;
	}

	public boolean hasData()
	{
		return data.length() > 0;
	}

	/** A trace is used by the analyses when it has samples and is not killed. */
	public boolean traceOkay()
	{
		return hasData() && !killed;
	}

	/** The samples scaled to an absolute maximum of one. */
	public float[] normalize()
	{
		float[] values = new float[data.length()];
		data.copyToArray(values);
		float max = data.absoluteMax();
		if (max > 0.0f)
			for (int i = 0; i < values.length; i++)
				values[i] /= max;
		return values;
	}

	/** Keeps a further series of values with the trace, such as an attribute computed from its samples. */
	public void putSupplementalData(String name, float[] values, float sampleInterval, float firstSample)
	{
		FloatArrayWrapper series = new FloatArrayWrapper();
		series.insertArray(values, values.length);
		series.setSampleInterval(sampleInterval);
		series.setFirstSampleCoord(firstSample);
		supplementalData.put(name, series);
	}

	public GeometryError geometryErrorData()
	{
		return geometryError;
	}

	public DelayTimePickError delayTimePickErrorData()
	{
		return pickError;
	}

	/** Copies samples, header values and flags of the other trace into this one. */
	public void copyFrom(EnsembleTrace other)
	{
		A = other.A;
		record = other.record;
		inDisplayRange = other.inDisplayRange;
		h.i = other.h.i;
		h.h = other.h.h;
		selected = other.selected;
		killed = other.killed;
		flagged = other.flagged;
		noiseFlag = other.noiseFlag;
		dcBiasFlag = other.dcBiasFlag;
		excluded = other.excluded;
		disabled = other.disabled;
		rejected = other.rejected;
		data.copyFrom(other.data);
		header = other.header.createExactCopy();
		supplementalData.putAll(other.supplementalData);
	}
}
