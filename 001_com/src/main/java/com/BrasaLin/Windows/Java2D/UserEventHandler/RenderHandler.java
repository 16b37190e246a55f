package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Lets the user draw a straight line over a plot with the left button: pressed at (x1, y1), dragged to (x2, y2)
 * in world coordinates. busy is set from the press to the first drag, dragging while the mouse is dragged; the
 * listeners hear of each drag and of the release, when neither is set any more. The line is drawn while dragging.
 */
public class RenderHandler extends PlotEventHandler
{
	public double x1, y1, x2, y2;
	public boolean busy = false, dragging = false;

	@Override
	public void mousePressed(PlotCanvas canvas, MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		x1 = x2 = axes.toWorldX(e.getX());
		y1 = y2 = axes.toWorldY(e.getY());
		busy = true;
	}

	@Override
	public void mouseDragged(PlotCanvas canvas, MouseEvent e)
	{
		if (!busy && !dragging)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		x2 = axes.toWorldX(e.getX());
		y2 = axes.toWorldY(e.getY());
		busy = false;
		dragging = true;
		broadcast(this, e);
		canvas.repaint();
	}

	@Override
	public void mouseReleased(PlotCanvas canvas, MouseEvent e)
	{
		if (!dragging)
		{
			busy = false;
			return;
		}
		dragging = false;
		broadcast(this, e);
		canvas.repaint();
	}

	@Override
	public void paint(PlotCanvas canvas, Graphics2D g)
	{
		if (!dragging)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		g.setColor(Color.MAGENTA);
		g.drawLine((int) axes.toScreenX(x1), (int) axes.toScreenY(y1), (int) axes.toScreenX(x2), (int) axes.toScreenY(y2));
	}
}
