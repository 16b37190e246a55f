/*
 * Paints the view's background from the clip rectangle of the graphics, acting only when
 * data.layer is 0. Fill, axis lines, labels and border go in that order, so each later one lies
 * over the fill. It adds nothing to the data ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;

/**
 * Painted below everything else: a light fill of the view (fillBackground), the lines x = 0 and y = 0 (showAxes)
 * with round values marked along them (showLabels), and a border (drawBorder).
 */
public class BackgroundPaintable implements Painter
{
	public boolean fillBackground = true;
	public boolean showAxes = false;
	public boolean showLabels = false;
	public boolean drawBorder = false;
	public boolean visible = true;
	public Color color = new Color(245, 245, 235);

	public boolean isVisible(int id) { return visible; }
	public int getLayer(int id) { return -1; }
	public void prepare(DataSeries data) {}
	public void applyRanges(Range_Double x, Range_Double y, int id) {}
	public void applyRange(Range_Double z, int id) {}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0 || !visible) return;
		Graphics2D g = data.graphics;
		AxisOrientation axes = data.orientation;
		Rectangle r = g.getClipBounds();
		if(r == null) return;
		if(fillBackground)
		{
			g.setColor(color);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		g.setColor(Color.GRAY);
		// The screen position of world zero is needed by both the lines and the labels, which sit
		// beside these lines even when showAxes is off.
		int x0 = (int) Math.round(axes.toScreenX(0)), y0 = (int) Math.round(axes.toScreenY(0));
		if(showAxes)
		{
			g.drawLine(x0, r.y, x0, r.y + r.height);
			g.drawLine(r.x, y0, r.x + r.width, y0);
		}
		if(showLabels)
		{
			DecimalFormat df = new DecimalFormat("0.###");
			double wx0 = axes.toWorldX(r.x), wx1 = axes.toWorldX(r.x + r.width);
			double wy0 = axes.toWorldY(r.y), wy1 = axes.toWorldY(r.y + r.height);
			double sx = AxisOrientation.tickStep(wx1 - wx0, 5), sy = AxisOrientation.tickStep(wy1 - wy0, 5);
			// Starts at the first multiple of the step at or above the lower end: for world x from
			// 3.2 to 17 with a step of 5, ceil(0.64) gives 1, so labels fall at 5, 10 and 15.
			for(double v = Math.ceil(Math.min(wx0, wx1) / sx) * sx; v <= Math.max(wx0, wx1); v += sx)
				g.drawString(df.format(v), (int) Math.round(axes.toScreenX(v)) + 2, y0 - 2);
			for(double v = Math.ceil(Math.min(wy0, wy1) / sy) * sy; v <= Math.max(wy0, wy1); v += sy)
				g.drawString(df.format(v), x0 + 2, (int) Math.round(axes.toScreenY(v)) - 2);
		}
		// One less than the width and height, as drawRect covers width + 1 pixels.
		if(drawBorder)
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}
}
