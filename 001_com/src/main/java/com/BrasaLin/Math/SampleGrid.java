/*
 * The constructor turns a null array into an empty grid, and isVisible is false while it is empty.
 * Each cell is centred on its sample point, so applyRanges widens the plot half a step past the
 * outer samples. draw scales each value into 0..1 over the grid's own minimum and maximum and
 * takes its colour from the data buffer.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Graphics2D;

/**
 * Values on a regular grid, values[i][j] at x = originX + i * stepX, y = originY + j * stepY, drawn as cells
 * coloured by value (the colour scale from the smallest to the largest value).
 */
public class SampleGrid implements Painter
{
	protected float[][] values;
	protected double originX, originY, stepX = 1.0, stepY = 1.0;

	public SampleGrid(float[][] values)
	{
		this.values = values == null ? new float[0][] : values;
	}

	public void setOrigin(double x, double y)
	{
		originX = x;
		originY = y;
	}

	public void setStep(double x, double y)
	{
		stepX = x;
		stepY = y;
	}

	public float getValue(int i, int j)
	{
		return values[i][j];
	}

	public boolean isVisible(int id) { return values.length > 0; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		// The y extent comes from the first row alone, so the rows are taken to be of equal
		// length.
		if (values.length == 0 || values[0].length == 0)
			return;
		x.expandRange(originX - 0.5 * stepX);
		x.expandRange(originX + (values.length - 0.5) * stepX);
		y.expandRange(originY - 0.5 * stepY);
		y.expandRange(originY + (values[0].length - 0.5) * stepY);
	}

	public void applyRange(Range_Double z, int id)
	{
		for (float[] row : values)
			for (float v : row)
				z.expandRange(v);
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		Range_Double z = new Range_Double();
		applyRange(z, id);
		// The floor on span keeps a constant grid from dividing by zero; each cell then gets
		// fraction 0.
		double min = z.rangeMin(), span = Math.max(1.0e-30, z.rangeMax() - min);
		Graphics2D g = data.graphics;
		for (int i = 0; i < values.length; i++)
		{
			// Cell edges lie half a step either side of the sample; floor and ceil round them
			// outward so neighbouring cells overlap instead of leaving gaps.
			int x0 = (int) Math.floor(data.orientation.toScreenX(originX + (i - 0.5) * stepX));
			int x1 = (int) Math.ceil(data.orientation.toScreenX(originX + (i + 0.5) * stepX));
			for (int j = 0; j < values[i].length; j++)
			{
				int y0 = (int) Math.floor(data.orientation.toScreenY(originY + (j - 0.5) * stepY));
				int y1 = (int) Math.ceil(data.orientation.toScreenY(originY + (j + 0.5) * stepY));
				g.setColor(data.buffer.colorFor((float) ((values[i][j] - min) / span)));
				g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
			}
		}
	}
}
