package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A grid of values painted as an image: column x covers x - 0.5 to x + 0.5 across, row z covers the vertical
 * axis from start + (z - 0.5) * delta to start + (z + 0.5) * delta. Values are shown in grey, black for the
 * largest positive, white for the most negative.
 */
public class PaintableGrid implements Painter
{
	protected float[][] values;
	protected double start = 0.0, delta = 1.0;

	public PaintableGrid(int columns, int rows)
	{
		values = new float[Math.max(0, columns)][Math.max(0, rows)];
	}

	public void setValue(int column, int row, float value)
	{
		values[column][row] = value;
	}

	public float getValue(int column, int row)
	{
		return values[column][row];
	}

	/** The vertical position of the first row and the step between rows. */
	public void setAxis(double start, double delta)
	{
		this.start = start;
		this.delta = delta;
	}

	public boolean isVisible(int id) { return values.length > 0; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if (values.length == 0 || values[0].length == 0)
			return;
		x.expandRange(-0.5);
		x.expandRange(values.length - 0.5);
		y.expandRange(start - 0.5 * delta);
		y.expandRange(start + (values[0].length - 0.5) * delta);
	}

	public void applyRange(Range_Double z, int id)
	{
		for (float[] column : values)
			for (float v : column)
				z.expandRange(v);
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		float max = 1.0e-30f;
		for (float[] column : values)
			for (float v : column)
				max = Math.max(max, Math.abs(v));
		AxisOrientation axes = data.orientation;
		Graphics2D g = data.graphics;
		for (int x = 0; x < values.length; x++)
		{
			int x0 = (int) Math.floor(axes.toScreenX(x - 0.5)), x1 = (int) Math.ceil(axes.toScreenX(x + 0.5));
			for (int z = 0; z < values[x].length; z++)
			{
				int y0 = (int) Math.floor(axes.toScreenY(start + (z - 0.5) * delta));
				int y1 = (int) Math.ceil(axes.toScreenY(start + (z + 0.5) * delta));
				int grey = (int) Math.round(127.5 - 127.5 * Math.max(-1.0f, Math.min(1.0f, values[x][z] / max)));
				g.setColor(new Color(grey, grey, grey));
				g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
			}
		}
	}
}
