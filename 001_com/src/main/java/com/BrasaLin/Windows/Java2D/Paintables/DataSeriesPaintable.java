package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The rows of a table as points: x and y from two columns, drawn with a symbol, joined in row order when connected.
 * With a value column the points are coloured by value (blue for the least, red for the most); with showLabels
 * each point carries the value of the table's first column (its ID).
 */
public class DataSeriesPaintable implements Painter
{
	protected Table_Abstract table;
	protected String xColumn, yColumn, valueColumn, label;

	public Color color = Color.BLACK;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;
	public int symbolSize = 4;
	public boolean connected = true;
	public float lineWidth = 1.0f;
	public boolean showLabels = false;
	public boolean visible = true;
	/** The picking map's switches: the picks are shown, the points take the colours of their values, the preview is on. */
	public boolean showPicks = false, colored = true, previewEnabled = false;
	/** The axes of the last paint: where a screen point lies. */
	protected AxisOrientation lastAxes;

	/** The row of the point nearest to the screen point (px, py) as last painted; -1 before a paint or with none. */
	public int indexAt(int px, int py)
	{
		return lastAxes == null ? -1 : findNearestIndex(lastAxes.toWorldX(px), lastAxes.toWorldY(py));
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	/** The rows of a table of positions (X, Y). */
	public void setData(Table_Abstract table)
	{
		setTable(table);
		setXColumn(com.SoldeBex.Ensemble.Tools_Ensemble.X);
		setYColumn(com.SoldeBex.Ensemble.Tools_Ensemble.Y);
	}

	public void setXColumn(String name)
	{
		xColumn = name;
	}

	public void setYColumn(String name)
	{
		yColumn = name;
	}

	public void setValueColumn(String name)
	{
		valueColumn = name;
	}

	/** The name of the group of series it is shown in. */
	public String name;

	public void setName(String value)
	{
		name = value;
	}

	/** The series' name. */
	public void setLabel(String text)
	{
		label = text;
	}

	public String getLabel()
	{
		return label;
	}

	/** Forgets the table. */
	public void reset()
	{
		table = null;
	}

	/** The screen points of the rows (rows whose values cannot be read are left out), and their values. */
	protected double[][] points(AxisOrientation axes) throws Exception
	{
		if(table == null || !table.column_exists(xColumn) || !table.column_exists(yColumn)) return new double[3][0];
		int cx = table.column_indexOfColumn(xColumn), cy = table.column_indexOfColumn(yColumn);
		int cv = valueColumn != null && table.column_exists(valueColumn) ? table.column_indexOfColumn(valueColumn) : -1;
		int n = table.row_count();
		double[][] p = new double[3][n];
		for(int r = 0; r < n; r++)
		{
			p[0][r] = axes == null ? table.getDouble(r, cx) : axes.toScreenX(table.getDouble(r, cx));
			p[1][r] = axes == null ? table.getDouble(r, cy) : axes.toScreenY(table.getDouble(r, cy));
			p[2][r] = cv < 0 ? 0.0 : table.getDouble(r, cv);
		}
		return p;
	}

	/** The row of the point nearest to the world position (x, y); -1 when there are none. */
	public int findNearestIndex(double x, double y)
	{
		int nearest = -1;
		try
		{
			double[][] p = points(null);
			double best = Double.MAX_VALUE;
			for(int r = 0; r < p[0].length; r++)
			{
				double d = (p[0][r] - x) * (p[0][r] - x) + (p[1][r] - y) * (p[1][r] - y);
				if(d < best) { best = d; nearest = r; }
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return nearest;
	}

	public boolean isVisible(int id) { return visible; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		try
		{
			double[][] p = points(null);
			for(int r = 0; visible && r < p[0].length; r++)
			{
				x.expandRange(p[0][r]);
				y.expandRange(p[1][r]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyRange(Range_Double z, int id)
	{
		try
		{
			for(double v : points(null)[2]) z.expandRange(v);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0 || !visible) return;
		try
		{
			Graphics2D g = data.graphics;
			lastAxes = data.orientation;
			double[][] p = points(data.orientation);
			int n = p[0].length;
			Range_Double values = new Range_Double();
			for(double v : p[2]) values.expandRange(v);
			g.setStroke(new BasicStroke(lineWidth));
			g.setColor(color);
			for(int r = 1; connected && r < n; r++)
				g.drawLine((int) p[0][r - 1], (int) p[1][r - 1], (int) p[0][r], (int) p[1][r]);
			int idColumn = showLabels && table.column_count() > 0 ? 0 : -1;
			for(int r = 0; r < n; r++)
			{
				if(colored && valueColumn != null && n > 0)
				{
					double span = values.rangeMax() - values.rangeMin();
					float f = span > 0 ? (float) ((p[2][r] - values.rangeMin()) / span) : 0.5f;
					g.setColor(Color.getHSBColor(0.66f * (1 - f), 1f, 0.9f));
				}
				drawSymbol(g, symbol, (int) p[0][r], (int) p[1][r], symbolSize);
				if(idColumn == 0) g.drawString(table.getString(r, 0), (int) p[0][r] + symbolSize + 2, (int) p[1][r]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Draws a point symbol of half-size s centred on (x, y). */
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int s)
	{
		switch(symbol == null ? Java2D_PointSymbol.X : symbol)
		{
			case X:
				g.drawLine(x - s, y - s, x + s, y + s);
				g.drawLine(x - s, y + s, x + s, y - s);
				break;
			case Plus:
				g.drawLine(x - s, y, x + s, y);
				g.drawLine(x, y - s, x, y + s);
				break;
			case FilledOval:
				g.fillOval(x - s, y - s, 2 * s + 1, 2 * s + 1);
				break;
			default:
				g.fillRect(x - s, y - s, 2 * s + 1, 2 * s + 1);
				break;
		}
	}
}
