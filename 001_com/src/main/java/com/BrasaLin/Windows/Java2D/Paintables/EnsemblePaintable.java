package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;

/**
 * The traces of an ensemble on a map: each at its position, the first header entries whose columns are named
 * xColumn and yColumn (of any table). Nothing is drawn without an ensemble or those entries.
 */
public class EnsemblePaintable implements Painter
{
	public Ensemble ensemble;
	public String xColumn = Tools_Ensemble.X, yColumn = Tools_Ensemble.Y;
	public Color color = Color.RED;
	public int pointSize = 4;

	/** The positions of the traces: x0, y0, x1, y1, ...; empty when there are none. */
	public double[] positions()
	{
		if (ensemble == null)
			return new double[0];
		int x = -1, y = -1;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		for (int i = 0; i < d.size(); i++)
		{
			if (x < 0 && EnsembleHeaderDictionary.same(d.getEntry(i).column, xColumn)) x = d.getEntry(i).index;
			if (y < 0 && EnsembleHeaderDictionary.same(d.getEntry(i).column, yColumn)) y = d.getEntry(i).index;
		}
		if (x < 0 || y < 0)
			return new double[0];
		double[] p = new double[2 * ensemble.traceCount()];
		try
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				p[2 * t] = ensemble.trace(t).header().getDouble(x);
				p[2 * t + 1] = ensemble.trace(t).header().getDouble(y);
			}
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			return new double[0];
		}
		return p;
	}

	public boolean isVisible(int id) { return ensemble != null; }
	public int getLayer(int id) { return 1; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		double[] p = positions();
		for (int i = 0; i + 1 < p.length; i += 2)
		{
			x.expandRange(p[i]);
			y.expandRange(p[i + 1]);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		double[] p = positions();
		data.graphics.setColor(color);
		for (int i = 0; i + 1 < p.length; i += 2)
			data.graphics.fillOval((int) Math.round(data.orientation.toScreenX(p[i])) - pointSize / 2,
					(int) Math.round(data.orientation.toScreenY(p[i + 1])) - pointSize / 2, pointSize, pointSize);
	}
}
