package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A set of points, e.g. the centres of a project's CMP gathers: drawn as dots of pointSize pixels, joined in order
 * when connectLines.
 */
public class GatherPaintable implements Painter
{
	protected double[] xs = new double[0], ys = new double[0];

	public Color color = Color.GRAY;
	public int pointSize = 3;
	public boolean connectLines = false;
	/** The default look, points alone; otherwise the points are joined as a curve. */
	public boolean defaultStyle = true;

	public GatherPaintable()
	{
	}

	/** The centres of the manager's gathers. */
	public GatherPaintable(SparseCmpGatherManager gathers)
	{
		allocate(gathers.size());
		for(int i = 0; i < xs.length; i++)
		{
			xs[i] = gathers.getX(i);
			ys[i] = gathers.getY(i);
		}
	}

	/** Room for count points, all at the origin. */
	public void allocate(int count)
	{
		xs = new double[Math.max(0, count)];
		ys = new double[xs.length];
	}

	public void setX(int i, double x)
	{
		xs[i] = x;
	}

	public void setY(int i, double y)
	{
		ys[i] = y;
	}

	public boolean isVisible(int id) { return xs.length > 0; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		for(int i = 0; i < xs.length; i++)
		{
			x.expandRange(xs[i]);
			y.expandRange(ys[i]);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0) return;
		Graphics2D g = data.graphics;
		g.setColor(color);
		int px = 0, py = 0;
		for(int i = 0; i < xs.length; i++)
		{
			int x = (int) Math.round(data.orientation.toScreenX(xs[i])), y = (int) Math.round(data.orientation.toScreenY(ys[i]));
			if((connectLines || !defaultStyle) && i > 0) g.drawLine(px, py, x, y);
			g.fillOval(x - pointSize / 2, y - pointSize / 2, pointSize, pointSize);
			px = x;
			py = y;
		}
	}
}
