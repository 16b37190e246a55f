package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A vertical section of slowness (ms per unit of distance) on square cells of side spacing: columns along x from
 * origin, rows down from the top (row 0). The first-arrival times through it from one source node are the shortest
 * paths over the nodes, each step to one of the 16 nearest neighbours, its time the step length times the mean
 * slowness of its two ends; the ray to a receiver follows the steps back to the source.
 * Used raw: the slowness is set, the source placed on the top row (initialize), receivers read (setReceiver, trace).
 * Used as the section along a path through a {@link TomographyGrid} (tracePath): the source at an elevation at the
 * start (setShotValue), the receiver at an elevation at the end (setReceiverValue); travelTime, the ray's nodes
 * (segmentCount, rayColumns, rayRows) and its residual to the observed time. Painted (id 1000) as the velocity of
 * its cells with the ray over them.
 */
public class RayPath implements Painter
{
	protected static final int[][] STEPS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 }, { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 },
			{ 1, 2 }, { 1, -2 }, { -1, 2 }, { -1, -2 }, { 2, 1 }, { 2, -1 }, { -2, 1 }, { -2, -1 } };

	public float[][] slowness;
	public double spacing, origin;
	/** The elevation of row 0 (of a section along a path). */
	public double top;
	public int columns, rows;
	/** The map ends of a section along a path. */
	public double startX, startY, endX, endY;
	/** The deepest row the paths may use. */
	public int bottomRow;

	protected double[] times;
	protected int[] previous;
	protected int source = -1;
	protected double receiverRow;

	public double travelTime, result, observedTime, residual;
	public int segmentCount;
	public int[] rayColumns = new int[0], rayRows = new int[0];

	public RayPath(double spacing, double origin, int columns, int rows)
	{
		this.spacing = spacing;
		this.origin = origin;
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		slowness = new float[this.rows][this.columns];
		bottomRow = this.rows - 1;
	}

	/** Places the source on the top row at x and computes the times of every node. */
	public void initialize(double sourceX)
	{
		solve(column(sourceX), 0);
	}

	/** The receivers' row position (distance below the top). */
	public void setReceiver(float depth)
	{
		receiverRow = depth / spacing;
	}

	/** The time at the receiver at x on the receiver row, and its ray; a receiver later than limit (s) stays at the limit. */
	public void trace(double x, float limit)
	{
		finish(column(x), receiverRow, 1000.0 * limit);
	}

	/** The source at that elevation on the first column of the section along a path. */
	public void setShotValue(float elevation)
	{
		solve(0, (int) Math.round(Math.max(0, Math.min(bottomRow, (top - elevation) / spacing))));
	}

	/** The receiver at that elevation on the last column: its time, ray and residual to the observed time (ms). */
	public void setReceiverValue(float elevation, float observed)
	{
		observedTime = observed;
		finish(columns - 1, (top - elevation) / spacing, Double.MAX_VALUE);
	}

	protected int column(double x)
	{
		return (int) Math.max(0, Math.min(columns - 1, Math.round((x - origin) / spacing)));
	}

	/** Shortest times from the node (column, row) to every node down to bottomRow. */
	protected void solve(int column, int row)
	{
		int n = columns * rows;
		times = new double[n];
		previous = new int[n];
		Arrays.fill(times, Double.MAX_VALUE);
		Arrays.fill(previous, -1);
		source = row * columns + column;
		times[source] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] { 0, source });
		while (!queue.isEmpty())
		{
			double[] head = queue.poll();
			int node = (int) head[1];
			if (head[0] > times[node])
				continue;
			int r = node / columns, c = node % columns;
			for (int[] s : STEPS)
			{
				int rr = r + s[0], cc = c + s[1];
				if (rr < 0 || rr > bottomRow || rr >= rows || cc < 0 || cc >= columns)
					continue;
				double t = times[node] + spacing * Math.sqrt(s[0] * s[0] + s[1] * s[1]) * 0.5 * (slowness[r][c] + slowness[rr][cc]);
				int next = rr * columns + cc;
				if (t < times[next])
				{
					times[next] = t;
					previous[next] = node;
					queue.add(new double[] { t, next });
				}
			}
		}
	}

	/** The time at (column, row position), between the two nearest rows, and the ray back from the nearer node. */
	protected void finish(int column, double row, double limit)
	{
		segmentCount = 0;
		travelTime = limit;
		if (times == null)
			return;
		row = Math.max(0, Math.min(Math.min(bottomRow, rows - 1), row));
		int r0 = (int) row, r1 = Math.min(r0 + 1, Math.min(bottomRow, rows - 1));
		double w = row - r0;
		double t0 = times[r0 * columns + column], t1 = times[r1 * columns + column];
		if (t0 < Double.MAX_VALUE && t1 < Double.MAX_VALUE)
			travelTime = Math.min(limit, (1 - w) * t0 + w * t1);
		result = travelTime;
		residual = travelTime - observedTime;
		int count = 0;
		for (int node = (w < 0.5 ? r0 : r1) * columns + column; node >= 0; node = previous[node])
			count++;
		rayColumns = new int[count];
		rayRows = new int[count];
		int i = count;
		for (int node = (w < 0.5 ? r0 : r1) * columns + column; node >= 0; node = previous[node])
		{
			i--;
			rayColumns[i] = node % columns;
			rayRows[i] = node / columns;
		}
		segmentCount = count > 1 ? count - 1 : 0;
	}

	/** The time of a node (ms); the largest double where no path reaches. */
	public double timeAt(int column, int row)
	{
		return times == null ? Double.MAX_VALUE : times[row * columns + column];
	}

	@Override
	public boolean isVisible(int id) { return true; }
	@Override
	public int getLayer(int id) { return 0; }
	@Override
	public void prepare(DataSeries data) {}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		x.expandRange(origin - 0.5 * spacing);
		x.expandRange(origin + (columns - 0.5) * spacing);
		y.expandRange(top + 0.5 * spacing);
		y.expandRange(top - (rows - 0.5) * spacing);
	}

	@Override
	public void applyRange(Range_Double z, int id)
	{
		for (float[] row : slowness)
			for (float s : row)
				if (s > 0)
					z.expandRange(1000.0 / s);
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		Graphics2D g = data.graphics;
		double sx = data.orientation.scaleX(), ox = data.orientation.offsetX(), sy = data.orientation.scaleY(), oy = data.orientation.offsetY();
		if (data.layer == 0 && id == 1000)
		{
			Range_Double z = new Range_Double();
			applyRange(z, id);
			double span = z.rangeMax() - z.rangeMin();
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
				{
					double v = slowness[r][c] > 0 ? 1000.0 / slowness[r][c] : z.rangeMin();
					float f = span > 0 ? (float) ((v - z.rangeMin()) / span) : 0.5f;
					g.setColor(Color.getHSBColor(0.66f * (1 - f), 0.6f, 1f));
					int x0 = (int) (sx * (origin + (c - 0.5) * spacing) + ox), x1 = (int) (sx * (origin + (c + 0.5) * spacing) + ox);
					int y0 = (int) (sy * (top - (r - 0.5) * spacing) + oy), y1 = (int) (sy * (top - (r + 0.5) * spacing) + oy);
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
		}
		if (data.layer != 1)
			return;
		g.setColor(Color.BLACK);
		for (int i = 1; i < rayColumns.length; i++)
			g.drawLine((int) (sx * (origin + rayColumns[i - 1] * spacing) + ox), (int) (sy * (top - rayRows[i - 1] * spacing) + oy),
					(int) (sx * (origin + rayColumns[i] * spacing) + ox), (int) (sy * (top - rayRows[i] * spacing) + oy));
	}
}
