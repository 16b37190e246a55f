package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A header value of the traces of an ensemble plotted over another, one point per trace: x from the header entry
 * set by setLabels(table, column) (e.g. the offset), y from the entry set by setSeriesName(table, column) (e.g. a
 * pick time) plus offset. Points are drawn with the symbol (filled or not) of half-size lineWidth.
 */
public class TracePainter implements Painter
{
	protected Ensemble ensemble;
	protected String xTable, xColumn, yTable, yColumn;

	public int lineWidth = 3;
	public Color color = Color.BLACK;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public boolean filled = false;
	public double offset = 0.0;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	/** The header entry giving each point's x. */
	public void setLabels(String table, String column)
	{
		xTable = table;
		xColumn = column;
	}

	/** The header entry giving each point's y. */
	public void setSeriesName(String table, String column)
	{
		yTable = table;
		yColumn = column;
	}

	/** The points (x, y) of the traces that have both entries; two empty arrays when there are none. */
	protected double[][] points() throws Exception
	{
		if(ensemble == null || !ensemble.dictionary().containsEntry(xTable, xColumn)
				|| !ensemble.dictionary().containsEntry(yTable, yColumn))
			return new double[2][0];
		int cx = ensemble.dictionary().getEntryIndex(xTable, xColumn), cy = ensemble.dictionary().getEntryIndex(yTable, yColumn);
		double[][] p = new double[2][ensemble.traceCount()];
		for(int t = 0; t < ensemble.traceCount(); t++)
		{
			p[0][t] = ensemble.trace(t).header().getDouble(cx);
			p[1][t] = ensemble.trace(t).header().getDouble(cy) + offset;
		}
		return p;
	}

	public boolean isVisible(int id) { return true; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		try
		{
			double[][] p = points();
			for(int t = 0; t < p[0].length; t++)
			{
				x.expandRange(p[0][t]);
				y.expandRange(p[1][t]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0) return;
		try
		{
			Graphics2D g = data.graphics;
			g.setColor(color);
			g.setStroke(new BasicStroke(1.5f));
			Java2D_PointSymbol s = filled ? Java2D_PointSymbol.FilledOval : symbol;
			double[][] p = points();
			for(int t = 0; t < p[0].length; t++)
				DataSeriesPaintable.drawSymbol(g, s, (int) Math.round(data.orientation.toScreenX(p[0][t])),
						(int) Math.round(data.orientation.toScreenY(p[1][t])), lineWidth);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
