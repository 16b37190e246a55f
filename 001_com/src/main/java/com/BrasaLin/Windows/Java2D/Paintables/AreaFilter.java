/*
 * Holds a polygon as parallel x and y arrays, tests points against it, paints it and reads or
 * writes it as text. Only the first min(xPoints.length, yPoints.length) vertices count, and fewer
 * than three leaves it undefined, so contains is false, nothing is painted and ranges are left
 * alone. load replaces both arrays from lines of two numbers; save writes them back one vertex per
 * line.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A polygon area in world coordinates: tells whether points lie inside it, is painted (filled with fillColor when
 * set) and is saved to / loaded from a text file of x y lines.
 */
public class AreaFilter implements Painter
{
	public double[] xPoints;
	public double[] yPoints;
	public Color fillColor;

	public boolean hasPolygons() { return isDefined(); }

	public boolean isDefined()
	{
		return xPoints != null && yPoints != null && Math.min(xPoints.length, yPoints.length) >= 3;
	}

	public void clear()
	{
		xPoints = null;
		yPoints = null;
	}

	/** True when (x, y) lies inside the polygon; false when no polygon is defined. */
	public boolean contains(double x, double y)
	{
		if(!isDefined()) return false;
		int n = Math.min(xPoints.length, yPoints.length);
		boolean inside = false;
		// Even-odd ray test: j trails i and starts at n - 1, so the closing edge is checked too.
		// An edge counts only if it straddles the line at y, which also keeps its two y values
		// apart so the division is never by zero; a crossing to the right of x flips inside. For
		// the square (0,0),(2,0),(2,2),(0,2) and point (1,1), the crossings are at x = 2 (flips)
		// and x = 0 (not right of 1), so the result is true.
		for(int i = 0, j = n - 1; i < n; j = i++)
		{
			if((yPoints[i] > y) != (yPoints[j] > y)
					&& x < (xPoints[j] - xPoints[i]) * (y - yPoints[i]) / (yPoints[j] - yPoints[i]) + xPoints[i])
				inside = !inside;
		}
		return inside;
	}

	public void save(String path)
	{
		// The writer is opened before the check, so an undefined polygon leaves an empty file.
		try(PrintWriter w = new PrintWriter(new FileWriter(path)))
		{
			if(!isDefined()) return;
			for(int i = 0; i < Math.min(xPoints.length, yPoints.length); i++) w.println(xPoints[i] + " " + yPoints[i]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void load(String path)
	{
		try(BufferedReader r = new BufferedReader(new FileReader(path)))
		{
			ArrayList<double[]> points = new ArrayList<double[]>();
			for(String line = r.readLine(); line != null; line = r.readLine())
			{
				// Blank lines split to one token and are skipped; a token that is not a number
				// throws, and the old arrays stay, as they are replaced only after every line is
				// read.
				String[] parts = line.trim().split("\\s+");
				if(parts.length >= 2) points.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
			}
			xPoints = new double[points.size()];
			yPoints = new double[points.size()];
			for(int i = 0; i < points.size(); i++)
			{
				xPoints[i] = points.get(i)[0];
				yPoints[i] = points.get(i)[1];
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isVisible(int id) { return isDefined(); }
	public int getLayer(int id) { return 1; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if(!isDefined()) return;
		for(int i = 0; i < Math.min(xPoints.length, yPoints.length); i++)
		{
			x.expandRange(xPoints[i]);
			y.expandRange(yPoints[i]);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 1 || !isDefined()) return;
		AxisOrientation axes = data.orientation;
		int n = Math.min(xPoints.length, yPoints.length);
		int[] xs = new int[n], ys = new int[n];
		for(int i = 0; i < n; i++)
		{
			// World positions are rounded to whole pixels for the polygon calls.
			xs[i] = (int) Math.round(axes.toScreenX(xPoints[i]));
			ys[i] = (int) Math.round(axes.toScreenY(yPoints[i]));
		}
		Graphics2D g = data.graphics;
		// The fill goes first so the black outline is painted over its edge.
		if(fillColor != null)
		{
			g.setColor(fillColor);
			g.fillPolygon(xs, ys, n);
		}
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1.5f));
		g.drawPolygon(xs, ys, n);
	}
}
