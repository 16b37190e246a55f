package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * Maps a world window (x and y ranges) onto a screen area of a given size: screen = scale * world + offset.
 */
public class AxisOrientation
{
	/** Normal: y up. Inverted: y grows downward (times, depths). Basemap: y up with one scale on both axes. */
	public enum FlipMode { Normal, Inverted, Basemap }

	protected FlipMode flipMode = FlipMode.Normal;
	protected boolean keepAspect = false;
	protected int width = 1, height = 1;
	protected double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	protected double scaleX = 1, offsetX = 0, scaleY = 1, offsetY = 0;

	/** Axis ranges fixed by the user; automatic axes follow the data. */
	protected boolean automaticX = true, automaticY = true;
	protected double fixedXMin, fixedXMax, fixedYMin, fixedYMax;

	public void setFlipMode(FlipMode mode)
	{
		flipMode = mode;
		update();
	}

	public void setSize(int w, int h)
	{
		width = Math.max(1, w);
		height = Math.max(1, h);
	}

	public void setHorizontalRange(double min, double max)
	{
		xMin = Math.min(min, max);
		xMax = Math.max(min, max);
		if(xMax == xMin) { xMin -= 0.5; xMax += 0.5; }
	}

	public void setVerticalRange(double min, double max)
	{
		yMin = Math.min(min, max);
		yMax = Math.max(min, max);
		if(yMax == yMin) { yMin -= 0.5; yMax += 0.5; }
	}

	/** Axes shown reversed (set with the ranges below). */
	protected boolean flipX = false, flipY = false;

	/** Fixes the x range shown (automatic again when min or max is NaN); flipped reverses the axis. */
	public void setHorizontalRange(double min, double max, boolean flipped)
	{
		setXRange(Double.isNaN(min) || Double.isNaN(max), min, max);
		flipX = flipped;
	}

	/** Fixes the y range shown (automatic again when min or max is NaN); flipped reverses the axis. */
	public void setVerticalRange(double min, double max, boolean flipped)
	{
		setYRange(Double.isNaN(min) || Double.isNaN(max), min, max);
		flipY = flipped;
	}

	public void setXRange(boolean automatic, double min, double max)
	{
		automaticX = automatic;
		fixedXMin = min;
		fixedXMax = max;
	}

	public void setYRange(boolean automatic, double min, double max)
	{
		automaticY = automatic;
		fixedYMin = min;
		fixedYMax = max;
	}

	/** Recomputes the mapping from the window, the size and the flip mode. */
	public void update()
	{
		double kx = width / (xMax - xMin);
		double ky = height / (yMax - yMin);
		double padX = 0, padY = 0;
		if(keepAspect || flipMode == FlipMode.Basemap)
		{
			double k = Math.min(kx, ky);
			padX = (width - k * (xMax - xMin)) / 2;
			padY = (height - k * (yMax - yMin)) / 2;
			kx = k;
			ky = k;
		}
		scaleX = flipX ? -kx : kx;
		offsetX = flipX ? width - padX + kx * xMin : padX - kx * xMin;
		if((flipMode == FlipMode.Inverted) != flipY)
		{
			scaleY = ky;
			offsetY = padY - ky * yMin;
		}
		else
		{
			scaleY = -ky;
			offsetY = height - padY + ky * yMin;
		}
	}

	public double scaleX() { return scaleX; }
	public double scaleY() { return scaleY; }
	public double offsetX() { return offsetX; }
	public double offsetY() { return offsetY; }

	public double toScreenX(double x) { return scaleX * x + offsetX; }
	public double toScreenY(double y) { return scaleY * y + offsetY; }
	public double toWorldX(double px) { return (px - offsetX) / scaleX; }
	public double toWorldY(double py) { return (py - offsetY) / scaleY; }

	/** Outlines the world rectangle between two corners. */
	public void drawRect(Graphics2D g, double x0, double y0, double x1, double y1)
	{
		int ax = (int) Math.round(toScreenX(x0)), bx = (int) Math.round(toScreenX(x1));
		int ay = (int) Math.round(toScreenY(y0)), by = (int) Math.round(toScreenY(y1));
		g.drawRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax), Math.abs(by - ay));
	}

	/** A round tick step giving at most about n ticks over the span. */
	public static double tickStep(double span, int n)
	{
		double raw = Math.abs(span) / Math.max(1, n);
		if(raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) return 1;
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double m = raw / p;
		return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10) * p;
	}
}
