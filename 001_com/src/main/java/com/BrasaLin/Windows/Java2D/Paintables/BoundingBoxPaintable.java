/*
 * Draws a world-space rectangle on a plot and widens the plot's x and y ranges to its corners
 * while visible, so fitting the view keeps the box in sight. draw acts only when data.layer is 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;

/** A rectangle in world coordinates (minX .. maxX, minY .. maxY), outlined or filled, drawn over a plot while visible. */
public class BoundingBoxPaintable implements Painter
{
	public boolean visible = true, filled = false;
	public Color color = Color.BLACK;
	public double minX, minY, maxX, maxY;

	@Override
	public boolean isVisible(int id) { return visible; }

	@Override
	public int getLayer(int id) { return 1; }

	@Override
	public void prepare(DataSeries data) {}

	@Override
	public void draw(DataSeries data, int id)
	{
		if (!visible || data.layer != 0)
			return;
		AxisOrientation a = data.orientation;
		// Taking min and max of the converted corners keeps width and height non-negative when an
		// axis is flipped; the casts truncate instead of rounding.
		int x0 = (int) Math.min(a.toScreenX(minX), a.toScreenX(maxX)), x1 = (int) Math.max(a.toScreenX(minX), a.toScreenX(maxX));
		int y0 = (int) Math.min(a.toScreenY(minY), a.toScreenY(maxY)), y1 = (int) Math.max(a.toScreenY(minY), a.toScreenY(maxY));
		data.graphics.setColor(color);
		if (filled)
			data.graphics.fillRect(x0, y0, x1 - x0, y1 - y0);
		else
			data.graphics.drawRect(x0, y0, x1 - x0, y1 - y0);
	}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		// A hidden box leaves the ranges alone, so fitting ignores it.
		if (!visible)
			return;
		x.expandRange(minX);
		x.expandRange(maxX);
		y.expandRange(minY);
		y.expandRange(maxY);
	}

	@Override
	public void applyRange(Range_Double z, int id) {}
}
