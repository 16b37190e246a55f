package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The moveout trend of the project: at each of a set of locations a first break time curve over offset (ms by m).
 * A trace's trend time is read, by linear interpolation in offset, from the curve of the location nearest its
 * midpoint.
 * The moveout views show the locations on a map (ViewType.Map) and the curve of the picked location as a branch
 * over offset (ViewType.Branch), where it is edited; the model is kept in a text file in the project folder.
 */
public class RefractionModel implements Painter
{
	public static class Trend
	{
		public double x, y;
		public float[] offsets = new float[0];
		public float[] values = new float[0];
		/** The curve as drawn: times every pixelSize m of offset; null until compute() builds it. */
		public float[] curve;
	}

	public final ArrayList<Trend> trends = new ArrayList<Trend>();
	protected double x, y;

	public void clear()
	{
		trends.clear();
	}

	/** The location the next trend belongs to. */
	public void setLocation(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/** Adds the curve of count points (offsets increasing) at the current location. */
	public void setTrend(int count, float[] offsets, float[] values)
	{
		Trend trend = new Trend();
		trend.x = x;
		trend.y = y;
		trend.offsets = java.util.Arrays.copyOf(offsets, count);
		trend.values = java.util.Arrays.copyOf(values, count);
		trends.add(trend);
	}

	public static double time(Trend trend, double offset)
	{
		float[] o = trend.offsets, v = trend.values;
		if (o.length == 0)
			return 0.0;
		if (offset <= o[0])
			return v[0] * offset / Math.max(o[0], 1e-6);
		for (int i = 1; i < o.length; i++)
			if (offset <= o[i])
				return v[i - 1] + (v[i] - v[i - 1]) * (offset - o[i - 1]) / Math.max(o[i] - o[i - 1], 1e-6);
		return v[v.length - 1];
	}

	/** Shifts each trace up by its trend time (reverse: down), flattening the first breaks. */
	public void applyMoveout(Ensemble e, boolean reverse) throws Exception
	{
		if (trends.isEmpty() || !Tools_Ensemble.computeAzimuthAndOffset(e))
			return;
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int sx = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
		int sy = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		int rx = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
		int ry = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			double mx = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
			double my = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
			Trend nearest = trends.get(0);
			for (Trend trend : trends)
				if (Math.hypot(trend.x - mx, trend.y - my) < Math.hypot(nearest.x - mx, nearest.y - my))
					nearest = trend;
			double shift = time(nearest, Math.abs(trace.header().getDouble(offset)));
			trace.data().addShiftToFirstSampleCoord((float) (reverse ? shift : -shift));
		}
	}

	// -----------------------------------------------------------------------------------------
	// The moveout views: the locations on a map, the picked location's branch over offset, its editing.

	/** Paint ids: the trend locations on a map; the picked trend's branch on a plot of time over offset. */
	public enum ViewType { Map, Branch }

	public static final String FILE_NAME = "MoveoutTrend.txt";

	/** The trend picked on the map, whose branch is drawn and edited; null when none is. */
	public Trend pickedPoint;
	/** The model holds a trend (set by compute). */
	public boolean valid;
	/** Times are interpolated between locations (inverse squared distance) rather than read at the nearest. */
	public boolean smooth = false;
	/** Offset step (m) of the drawn branch. */
	public double pixelSize = 40.0;
	/** The branch is drawn as the traces are shown: less offset / offsetValue (m/s) when velocityEnabled, less the
	 * trend itself (flat) when timeEnabled. */
	public boolean velocityEnabled = false, timeEnabled = false;
	public double offsetValue = 3000.0;
	/** The trace-table column chosen for the model times. */
	public String column;

	protected Trend nearest(double x, double y)
	{
		Trend best = null;
		for (Trend t : trends)
			if (best == null || Math.hypot(t.x - x, t.y - y) < Math.hypot(best.x - x, best.y - y))
				best = t;
		return best;
	}

	/** Picks the trend nearest (x, y); none when the model is empty. */
	public void select(double x, double y)
	{
		pickedPoint = nearest(x, y);
	}

	/** Picks the trend nearest the world point (x, y) clicked at (screenX, screenY). */
	public void setSelection(double screenX, double screenY, double x, double y)
	{
		select(x, y);
	}

	public void reset()
	{
		pickedPoint = null;
	}

	/** Removes the trend nearest (x, y); when it was the picked one the pick goes with it. */
	public void remove(double x, double y)
	{
		Trend t = nearest(x, y);
		trends.remove(t);
		if (t == pickedPoint)
			pickedPoint = null;
		compute();
	}

	/** The number of trends (withNodes: of those with a curve). */
	public int getTraceCount(boolean withNodes)
	{
		int n = 0;
		for (Trend t : trends)
			if (!withNodes || t.offsets.length > 0)
				n++;
		return n;
	}

	public void selectColumn(String name)
	{
		column = name;
	}

	/** Brings valid and the picked trend's drawn curve up to date. */
	public void compute()
	{
		valid = !trends.isEmpty();
		Trend t = pickedPoint;
		if (t == null || t.offsets.length == 0)
			return;
		double step = Math.max(1.0, pixelSize), last = t.offsets[t.offsets.length - 1];
		t.curve = new float[(int) Math.ceil(last / step) + 1];
		for (int i = 0; i < t.curve.length; i++)
			t.curve[i] = (float) time(t, Math.min(i * step, last));
	}

	/** Replaces the picked trend's curve. */
	public void setData(int count, float[] offsets, float[] values)
	{
		if (pickedPoint == null)
			return;
		pickedPoint.offsets = java.util.Arrays.copyOf(offsets, count);
		pickedPoint.values = java.util.Arrays.copyOf(values, count);
		pickedPoint.curve = null;
	}

	/** The time of a point of trend t as the branch shows it. */
	public double displayTime(Trend t, double offset, double time)
	{
		offset = Math.abs(offset);
		if (timeEnabled)
			return time - time(t, offset);
		if (velocityEnabled)
			return time - 1000.0 * offset / offsetValue;
		return time;
	}

	/**
	 * Moves node `node` of the picked trend to (offset, time as shown), or adds a node there when node is not one
	 * (a node at the same offset is replaced). The offsets stay increasing.
	 */
	public void updatePoint(double offset, double time, double node)
	{
		Trend t = pickedPoint;
		if (t == null || Double.isNaN(offset) || Double.isNaN(time))
			return;
		offset = Math.abs(offset);
		time += timeEnabled ? time(t, offset) : velocityEnabled ? 1000.0 * offset / offsetValue : 0.0;
		ArrayList<float[]> nodes = new ArrayList<float[]>();
		for (int i = 0; i < t.offsets.length; i++)
			if (i != (int) node && Math.abs(t.offsets[i] - offset) > 1e-3)
				nodes.add(new float[] { t.offsets[i], t.values[i] });
		nodes.add(new float[] { (float) offset, (float) time });
		nodes.sort((a, b) -> Float.compare(a[0], b[0]));
		t.offsets = new float[nodes.size()];
		t.values = new float[nodes.size()];
		for (int i = 0; i < nodes.size(); i++)
		{
			t.offsets[i] = nodes.get(i)[0];
			t.values[i] = nodes.get(i)[1];
		}
		t.curve = null;
	}

	/** The node of the picked branch drawn within tolerance pixels of (px, py); -1 when there is none. */
	public int nearestNode(AxisOrientation axes, int px, int py, int tolerance)
	{
		Trend t = pickedPoint;
		for (int i = 0; t != null && i < t.offsets.length; i++)
		{
			double sy = axes.toScreenY(displayTime(t, t.offsets[i], t.values[i]));
			for (int side = -1; side <= 1; side += 2)
				if (Math.hypot(axes.toScreenX(side * t.offsets[i]) - px, sy - py) <= tolerance)
					return i;
		}
		return -1;
	}

	/** The trend time (ms) at (x, y) for the offset: interpolated between locations when smooth, else the nearest's. */
	public float getTime(double x, double y, float offset, boolean smooth)
	{
		if (trends.isEmpty())
			return 0.0f;
		double o = Math.abs(offset);
		if (!smooth)
			return (float) time(nearest(x, y), o);
		double sum = 0.0, weights = 0.0;
		for (Trend t : trends)
		{
			double d2 = (t.x - x) * (t.x - x) + (t.y - y) * (t.y - y);
			if (d2 < 1e-6)
				return (float) time(t, o);
			sum += time(t, o) / d2;
			weights += 1.0 / d2;
		}
		return (float) (sum / weights);
	}

	/** Writes the trends to FILE_NAME in the folder: one line each, x y count then offset time pairs. */
	public void save(String folder) throws Exception
	{
		try (PrintWriter w = new PrintWriter(new FileWriter(new File(folder, FILE_NAME))))
		{
			for (Trend t : trends)
			{
				w.print(t.x + " " + t.y + " " + t.offsets.length);
				for (int i = 0; i < t.offsets.length; i++)
					w.print(" " + t.offsets[i] + " " + t.values[i]);
				w.println();
			}
		}
	}

	/** Reads the trends save wrote in the folder; none when it holds no model. */
	public void load(String folder) throws Exception
	{
		clear();
		pickedPoint = null;
		File file = new File(folder, FILE_NAME);
		if (file.exists())
			try (BufferedReader r = new BufferedReader(new FileReader(file)))
			{
				for (String line = r.readLine(); line != null; line = r.readLine())
				{
					String[] v = line.trim().split("\\s+");
					if (v.length < 3)
						continue;
					int n = Integer.parseInt(v[2]);
					float[] offsets = new float[n], values = new float[n];
					for (int i = 0; i < n; i++)
					{
						offsets[i] = Float.parseFloat(v[3 + 2 * i]);
						values[i] = Float.parseFloat(v[4 + 2 * i]);
					}
					setLocation(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
					setTrend(n, offsets, values);
				}
			}
		compute();
	}

	public boolean isVisible(int id) { return true; }
	public int getLayer(int id) { return 1; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if (id == ViewType.Map.ordinal())
			for (Trend t : trends)
			{
				x.expandRange(t.x);
				y.expandRange(t.y);
			}
		else if (pickedPoint != null)
			for (int i = 0; i < pickedPoint.offsets.length; i++)
			{
				x.expandRange(pickedPoint.offsets[i]);
				x.expandRange(-pickedPoint.offsets[i]);
				y.expandRange(displayTime(pickedPoint, pickedPoint.offsets[i], pickedPoint.values[i]));
			}
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 1)
			return;
		Graphics2D g = data.graphics;
		AxisOrientation axes = data.orientation;
		if (id == ViewType.Map.ordinal())
		{
			for (Trend t : trends)
			{
				g.setColor(t == pickedPoint ? Color.RED : Color.BLUE);
				g.fillRect((int) Math.round(axes.toScreenX(t.x)) - 3, (int) Math.round(axes.toScreenY(t.y)) - 3, 7, 7);
			}
			return;
		}
		Trend t = pickedPoint;
		if (t == null || t.offsets.length == 0)
			return;
		if (t.curve == null)
			compute();
		double step = Math.max(1.0, pixelSize), last = t.offsets[t.offsets.length - 1];
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(2f));
		for (int side = -1; side <= 1; side += 2)
		{
			int[] xs = new int[t.curve.length], ys = new int[t.curve.length];
			for (int i = 0; i < t.curve.length; i++)
			{
				double o = Math.min(i * step, last);
				xs[i] = (int) Math.round(axes.toScreenX(side * o));
				ys[i] = (int) Math.round(axes.toScreenY(displayTime(t, o, t.curve[i])));
			}
			g.drawPolyline(xs, ys, xs.length);
			for (int i = 0; i < t.offsets.length; i++)
				g.drawRect((int) Math.round(axes.toScreenX(side * t.offsets[i])) - 3,
						(int) Math.round(axes.toScreenY(displayTime(t, t.offsets[i], t.values[i]))) - 3, 6, 6);
		}
	}
}
