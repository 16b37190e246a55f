package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.GLI.RefractionPlot;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks the branches of a first-break curve on a gather (x: offset, y: time in ms): each press of the left button
 * adds a point, which follows the mouse while dragged (listeners hear of it with picksChanged set) and stays where
 * the button is released (listeners hear of it with applyRequested set). The points, in offset order, must slow
 * down branch by branch (each branch's apparent velocity above the one before) to be valid. With useCorrection the
 * times are picked on traces reduced by offset / correctionVelocity, which copyTo adds back.
 */
public class WorkWidget extends PlotEventHandler
{
	protected ArrayList<double[]> picks = new ArrayList<double[]>();
	protected double[] active;

	public boolean picksChanged, applyRequested;
	public boolean useCorrection = false;
	public double correctionVelocity = 3000.0;

	@Override
	public void mousePressed(PlotCanvas canvas, MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		active = new double[] { axes.toWorldX(e.getX()), axes.toWorldY(e.getY()) };
		picks.add(active);
		notifyChange(false);
	}

	@Override
	public void mouseDragged(PlotCanvas canvas, MouseEvent e)
	{
		if (active == null)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		active[0] = axes.toWorldX(e.getX());
		active[1] = axes.toWorldY(e.getY());
		notifyChange(false);
	}

	@Override
	public void mouseReleased(PlotCanvas canvas, MouseEvent e)
	{
		if (active == null)
			return;
		active = null;
		notifyChange(true);
	}

	protected void notifyChange(boolean release)
	{
		picks.sort((a, b) -> Double.compare(a[0], b[0]));
		picksChanged = !release;
		applyRequested = release;
		broadcast(this, null);
		picksChanged = applyRequested = false;
	}

	/** The picks as (offset, time in ms) in offset order, the reduction added back. */
	public ArrayList<double[]> getPicks()
	{
		ArrayList<double[]> result = new ArrayList<double[]>();
		for (double[] p : picks)
			result.add(new double[] { p[0], p[1] + (useCorrection ? 1000.0 * Math.abs(p[0]) / correctionVelocity : 0.0) });
		return result;
	}

	/** True when each branch (from the origin to the first pick, then between picks) is faster than the one before. */
	public boolean isValid()
	{
		ArrayList<double[]> p = getPicks();
		double last = 0, x0 = 0, t0 = 0;
		for (double[] q : p)
		{
			if (q[0] <= x0 || q[1] <= t0)
				return false;
			double velocity = (q[0] - x0) / (q[1] - t0);
			if (velocity <= last)
				return false;
			last = velocity;
			x0 = q[0];
			t0 = q[1];
		}
		return !p.isEmpty();
	}

	/** The apparent velocity (distance per second) of the last branch. */
	public double getCount()
	{
		ArrayList<double[]> p = getPicks();
		if (p.isEmpty())
			return 0;
		double[] a = p.size() > 1 ? p.get(p.size() - 2) : new double[] { 0, 0 }, b = p.get(p.size() - 1);
		return b[1] > a[1] ? 1000.0 * (b[0] - a[0]) / (b[1] - a[1]) : 0;
	}

	public String getMessage()
	{
		return isValid() ? "" : "Each branch must be faster than the one before";
	}

	public void clear()
	{
		picks.clear();
		active = null;
	}

	/** Gives the picks to the GLI layer model (replacing its points, or added to them). */
	public void copyTo(RefractionPlot model, boolean replace)
	{
		if (replace)
			model.clearPoints();
		for (double[] p : getPicks())
			model.addPoint(p[0], p[1]);
	}

	/** Gives the picks to the tomography ray model (replacing its points, or added to them). */
	public void copyTo(RefractionModel model, boolean replace)
	{
		if (replace)
			model.reset();
		for (double[] p : getPicks())
			model.addPoint(p[0], p[1]);
	}

	@Override
	public void paint(PlotCanvas canvas, Graphics2D g)
	{
		AxisOrientation axes = canvas.getAxisOrientation();
		g.setColor(Color.MAGENTA);
		g.setStroke(new BasicStroke(2));
		int x0 = (int) axes.toScreenX(0), y0 = (int) axes.toScreenY(0);
		for (double[] p : picks)
		{
			int x = (int) axes.toScreenX(p[0]), y = (int) axes.toScreenY(p[1]);
			g.drawLine(x0, y0, x, y);
			g.fillRect(x - 3, y - 3, 7, 7);
			x0 = x;
			y0 = y;
		}
	}
}
