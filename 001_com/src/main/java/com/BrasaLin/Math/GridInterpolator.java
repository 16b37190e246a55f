/*
 * Samples are set with setData, and compute must run after it to build the cells that valueAt and
 * draw read; until then the cell array is empty, so every lookup gives NaN and nothing is painted.
 * compute asks value for each kept cell, and subclasses override value to change the estimate
 * while keeping the cell layout and the maxDistance gate. draw paints the non-empty cells with a
 * hue scale over the sample values, from blue at the smallest to red at the largest, then marks
 * each sample with a plus symbol.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A surface over scattered samples (x, y, value), on square cells over the samples' extent; painted as cells
 * coloured by value with the samples on top. compute fills each cell within maxDistance of a sample with the
 * inverse-distance-weighted mean of the samples within maxDistance; farther cells stay empty (NaN).
 */
public class GridInterpolator implements Painter
{
	public boolean enabled = true;
	protected double[] x = new double[0], y = new double[0], z = new double[0];
	protected double x0, y0, cellSize = 1;
	protected float[][] values = new float[0][0];

	public void setData(double[] x, double[] y, double[] z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void compute(double maxDistance, double cellSize)
	{
		Range_Double xr = new Range_Double(), yr = new Range_Double();
		for (int i = 0; i < x.length; i++) { xr.expandRange(x[i]); yr.expandRange(y[i]); }
		this.cellSize = Math.max(cellSize, 1e-9);
		x0 = xr.rangeMin();
		y0 = yr.rangeMin();
		// One more cell than the whole steps in the extent, so the largest sample lands in the
		// last cell; x from 0 to 10 with cellSize 4 gives 1 + (int) 2.5 = 3 cells covering 0 to
		// 12. No samples give no cells.
		int nx = x.length == 0 ? 0 : 1 + (int) ((xr.rangeMax() - x0) / this.cellSize);
		int ny = x.length == 0 ? 0 : 1 + (int) ((yr.rangeMax() - y0) / this.cellSize);
		values = new float[nx][ny];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
			{
				// The distance from the cell centre to its nearest sample decides whether the cell
				// is filled at all.
				double cx = x0 + (i + 0.5) * this.cellSize, cy = y0 + (j + 0.5) * this.cellSize, nearest = Double.MAX_VALUE;
				for (int k = 0; k < x.length; k++)
					nearest = Math.min(nearest, Math.hypot(x[k] - cx, y[k] - cy));
				values[i][j] = nearest <= maxDistance ? (float) value(cx, cy, maxDistance) : Float.NaN;
			}
	}

	/** The surface at (cx, cy). */
	protected double value(double cx, double cy, double maxDistance)
	{
		double sum = 0, weights = 0;
		for (int k = 0; k < x.length; k++)
		{
			double d = Math.hypot(x[k] - cx, y[k] - cy);
			if (d > maxDistance) continue;
			// A sample on the cell centre gives its own value, which avoids dividing by a zero
			// distance.
			if (d < 1e-9) return z[k];
			sum += z[k] / (d * d);
			weights += 1 / (d * d);
		}
		// weights is never zero here, because compute only calls this when some sample lies within
		// maxDistance, and that sample either adds weight or returns early.
		return sum / weights;
	}

	/** The value of the cell at (px, py); NaN outside the cells or in an empty one. */
	public float valueAt(double px, double py)
	{
		// floor, not a cast, so a point just left of or below x0/y0 maps to -1 and reads as
		// outside.
		int i = (int) Math.floor((px - x0) / cellSize), j = (int) Math.floor((py - y0) / cellSize);
		return i < 0 || j < 0 || i >= values.length || j >= values[i].length ? Float.NaN : values[i][j];
	}

	public boolean isVisible(int id) { return enabled; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double xr, Range_Double yr, int id)
	{
		for (int i = 0; i < x.length; i++) { xr.expandRange(x[i]); yr.expandRange(y[i]); }
	}

	public void applyRange(Range_Double zr, int id)
	{
		for (double v : z) zr.expandRange(v);
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0 || !enabled) return;
		Graphics2D g = data.graphics;
		Range_Double zr = new Range_Double();
		applyRange(zr, id);
		double span = zr.rangeMax() - zr.rangeMin();
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
			{
				if (Float.isNaN(values[i][j])) continue;
				// The fraction is taken over the sample values, not the cell values, and clamped
				// to 0..1; when every sample is equal, each cell takes the middle hue.
				float f = span > 0 ? (float) Math.max(0, Math.min(1, (values[i][j] - zr.rangeMin()) / span)) : 0.5f;
				g.setColor(Color.getHSBColor(0.66f * (1 - f), 0.6f, 1f));
				// Screen edges are ordered with min and abs so a flipped axis still fills the
				// cell, and the +1 closes gaps between neighbouring cells.
				int ax = (int) data.orientation.toScreenX(x0 + i * cellSize), bx = (int) data.orientation.toScreenX(x0 + (i + 1) * cellSize);
				int ay = (int) data.orientation.toScreenY(y0 + j * cellSize), by = (int) data.orientation.toScreenY(y0 + (j + 1) * cellSize);
				g.fillRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax) + 1, Math.abs(by - ay) + 1);
			}
		g.setColor(Color.BLACK);
		for (int k = 0; k < x.length; k++)
			DataSeriesPaintable.drawSymbol(g, Java2D_PointSymbol.Plus, (int) data.orientation.toScreenX(x[k]), (int) data.orientation.toScreenY(y[k]), 3);
	}
}
