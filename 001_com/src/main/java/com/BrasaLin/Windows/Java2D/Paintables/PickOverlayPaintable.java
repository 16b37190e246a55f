package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The picking map's overlay: the traces of the gather shown (each a line from its shot to its receiver, when the
 * overlay is on and the map shows xColumn, yColumn = X, Y), the pick position (pickX, pickY in screen pixels;
 * -9999 none) as a cross, and with annotations the gather's kind and the plane.
 */
public class PickOverlayPaintable implements Painter
{
	public boolean overlayEnabled = true;
	public boolean labelsVisible = true;
	public boolean annotationsVisible = true;
	public int pickX = -9999, pickY = -9999;
	public Ensemble ensemble;
	public String xColumn, yColumn;
	public PickPlaneEnum plane;

	public boolean isVisible(int id) { return true; }
	public int getLayer(int id) { return 1; }
	public void prepare(DataSeries data) {}
	public void applyRanges(Range_Double x, Range_Double y, int id) {}
	public void applyRange(Range_Double z, int id) {}

	/** The traces' shot and receiver positions: x0, y0, x1, y1 per trace; none when the map is not of X, Y. */
	protected double[][] traceLines() throws Exception
	{
		if (ensemble == null || !Tools_Ensemble.X.equals(xColumn) || !Tools_Ensemble.Y.equals(yColumn))
			return new double[0][];
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X), sy = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		int rx = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X), ry = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return new double[0][];
		double[][] lines = new double[ensemble.traceCount()][];
		for (int t = 0; t < lines.length; t++)
			lines[t] = new double[] { ensemble.trace(t).header().getDouble(sx), ensemble.trace(t).header().getDouble(sy),
					ensemble.trace(t).header().getDouble(rx), ensemble.trace(t).header().getDouble(ry) };
		return lines;
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 1)
			return;
		try
		{
			Graphics2D g = data.graphics;
			if (overlayEnabled)
			{
				g.setColor(Color.GRAY);
				for (double[] l : traceLines())
					g.drawLine((int) data.orientation.toScreenX(l[0]), (int) data.orientation.toScreenY(l[1]),
							(int) data.orientation.toScreenX(l[2]), (int) data.orientation.toScreenY(l[3]));
			}
			if (pickX != -9999 && pickY != -9999)
			{
				g.setColor(Color.RED);
				g.drawLine(pickX - 8, pickY, pickX + 8, pickY);
				g.drawLine(pickX, pickY - 8, pickX, pickY + 8);
			}
			if (annotationsVisible && labelsVisible && ensemble != null)
			{
				g.setColor(Color.BLACK);
				g.drawString((plane == null ? "" : plane + " ") + ensemble.typeLabel + " (" + ensemble.traceCount() + ")", 10, 15);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
