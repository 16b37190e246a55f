package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Grid lines at a regular spacing given by two grid points (x1, y1) and (x2, y2): vertical lines through
 * x1 + k (x2 - x1) and horizontal lines through y1 + k (y2 - y1); no lines along an axis whose spacing is zero.
 * Drawn under the data, or over it when reversed.
 */
public class GridPainter implements Painter
{
	public boolean enabled = true;
	public boolean reversed = false;
	public double x1, y1, x2, y2;
	public Color color = new Color(200, 200, 200);

	public boolean isVisible(int id) { return enabled; }
	public int getLayer(int id) { return reversed ? 2 : -1; }
	public void prepare(DataSeries data) {}
	public void applyRanges(Range_Double x, Range_Double y, int id) {}
	public void applyRange(Range_Double z, int id) {}

	public void draw(DataSeries data, int id)
	{
		if(!enabled || data.layer != (reversed ? 1 : 0)) return;
		Graphics2D g = data.graphics;
		AxisOrientation axes = data.orientation;
		Rectangle r = g.getClipBounds();
		if(r == null) return;
		g.setColor(color);
		double dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
		double a = axes.toWorldX(r.x), b = axes.toWorldX(r.x + r.width);
		if(dx > 0 && Math.abs(b - a) / dx < 2000)
			for(double v = x1 + Math.ceil((Math.min(a, b) - x1) / dx) * dx; v <= Math.max(a, b); v += dx)
			{
				int p = (int) Math.round(axes.toScreenX(v));
				g.drawLine(p, r.y, p, r.y + r.height);
			}
		a = axes.toWorldY(r.y);
		b = axes.toWorldY(r.y + r.height);
		if(dy > 0 && Math.abs(b - a) / dy < 2000)
			for(double v = y1 + Math.ceil((Math.min(a, b) - y1) / dy) * dy; v <= Math.max(a, b); v += dy)
			{
				int p = (int) Math.round(axes.toScreenY(v));
				g.drawLine(r.x, p, r.x + r.width, p);
			}
	}
}
