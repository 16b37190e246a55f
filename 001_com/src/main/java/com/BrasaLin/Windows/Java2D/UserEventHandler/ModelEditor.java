package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * Edits the picked branch of a {@link RefractionModel} on a plot of time over offset, while enabled.
 * A left-button drag moves the node of the branch under the button (or, away from the nodes, adds one): on release
 * x, y are the world position (offset, time as displayed) and value the node's index (-1: a new node); listeners
 * then hear with suspended false (before the first drag x and y are NaN). Single clicks draw a line instead: each
 * adds a point (pointXs, pointYs, pointCount) and mouse moves follow with the end point (endX, endY); a right click
 * clears the line. Listeners hear of these with suspended true.
 */
public class ModelEditor extends PlotEventHandler
{
	public boolean enabled = false;
	public RefractionModel refractionModel;

	public double x = Double.NaN, y = Double.NaN, value = -1;
	public boolean suspended = false;

	public int pointCount = 0;
	public double[] pointXs = new double[0], pointYs = new double[0];
	public double endX, endY;

	protected int pressX, pressY;
	protected int node = -1;
	protected boolean pressed = false;

	@Override
	public void mousePressed(PlotCanvas canvas, MouseEvent e)
	{
		if(!enabled || e.getButton() != MouseEvent.BUTTON1) return;
		pressX = e.getX();
		pressY = e.getY();
		pressed = true;
		node = refractionModel == null ? -1 : refractionModel.nearestNode(canvas.getAxisOrientation(), pressX, pressY, 8);
	}

	@Override
	public void mouseReleased(PlotCanvas canvas, MouseEvent e)
	{
		if(!enabled || !pressed || e.getButton() != MouseEvent.BUTTON1) return;
		pressed = false;
		if(Math.hypot(e.getX() - pressX, e.getY() - pressY) < 3) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		x = axes.toWorldX(e.getX());
		y = axes.toWorldY(e.getY());
		value = node;
		suspended = false;
		broadcast(this, e);
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if(!enabled) return;
		if(e.getButton() == MouseEvent.BUTTON3)
			pointCount = 0;
		else if(e.getButton() == MouseEvent.BUTTON1)
		{
			AxisOrientation axes = canvas.getAxisOrientation();
			endX = axes.toWorldX(e.getX());
			endY = axes.toWorldY(e.getY());
			if(pointCount == pointXs.length)
			{
				pointXs = java.util.Arrays.copyOf(pointXs, pointCount + 8);
				pointYs = java.util.Arrays.copyOf(pointYs, pointCount + 8);
			}
			pointXs[pointCount] = endX;
			pointYs[pointCount] = endY;
			pointCount++;
		}
		else return;
		suspended = true;
		broadcast(this, e);
	}

	@Override
	public void mouseMoved(PlotCanvas canvas, MouseEvent e)
	{
		if(!enabled || pointCount == 0) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		endX = axes.toWorldX(e.getX());
		endY = axes.toWorldY(e.getY());
		suspended = true;
		broadcast(this, e);
	}
}
