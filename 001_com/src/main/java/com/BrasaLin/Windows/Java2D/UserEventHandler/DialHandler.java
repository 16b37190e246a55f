package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A left-button drag on a plot, like turning a dial: from the start point (where the button went down) to the end
 * point, in world coordinates, with the drag's direction (angle, radians from the x axis) and length
 * (referenceNumber, world units). Listeners hear of each move while dragging is true and once more on release; a
 * right click, Escape or a drag of less than three pixels sets cancelled. The line stays drawn after the release
 * when persistent is set.
 */
public class DialHandler extends PlotEventHandler
{
	public double startX, startY, endX, endY;
	public double angle;
	public double referenceNumber;
	public boolean dragging = false;
	public boolean cancelled = false;
	public boolean persistent = false;
	/** The screen points of the start and the end; changed: the last drag ended as a line (not cancelled). */
	public int leftCoord, topCoord, rightCoord, bottomCoord;
	public boolean changed = false;

	protected int pressX, pressY;
	protected boolean shown = false;

	@Override
	public void mousePressed(PlotCanvas canvas, MouseEvent e)
	{
		if(e.getButton() != MouseEvent.BUTTON1) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		pressX = e.getX();
		pressY = e.getY();
		startX = endX = axes.toWorldX(pressX);
		startY = endY = axes.toWorldY(pressY);
		leftCoord = rightCoord = pressX;
		topCoord = bottomCoord = pressY;
		changed = false;
		angle = 0;
		referenceNumber = 0;
		dragging = true;
		cancelled = false;
		shown = true;
	}

	@Override
	public void mouseDragged(PlotCanvas canvas, MouseEvent e)
	{
		if(!dragging) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		endX = axes.toWorldX(e.getX());
		endY = axes.toWorldY(e.getY());
		rightCoord = e.getX();
		bottomCoord = e.getY();
		angle = Math.atan2(endY - startY, endX - startX);
		referenceNumber = Math.hypot(endX - startX, endY - startY);
		broadcast(this, e);
		canvas.repaint();
	}

	@Override
	public void mouseReleased(PlotCanvas canvas, MouseEvent e)
	{
		if(!dragging || e.getButton() != MouseEvent.BUTTON1) return;
		dragging = false;
		cancelled = Math.hypot(e.getX() - pressX, e.getY() - pressY) < 3;
		changed = !cancelled;
		shown = persistent && !cancelled;
		broadcast(this, e);
		canvas.repaint();
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if(e.getButton() == MouseEvent.BUTTON3) cancel(canvas, e);
	}

	@Override
	public void keyPressed(PlotCanvas canvas, KeyEvent e)
	{
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) cancel(canvas, e);
	}

	protected void cancel(PlotCanvas canvas, Object event)
	{
		dragging = false;
		cancelled = true;
		changed = false;
		shown = false;
		broadcast(this, event);
		canvas.repaint();
	}

	@Override
	public void paint(PlotCanvas canvas, Graphics2D g)
	{
		if(!shown) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		int x0 = (int) Math.round(axes.toScreenX(startX)), y0 = (int) Math.round(axes.toScreenY(startY));
		int x1 = (int) Math.round(axes.toScreenX(endX)), y1 = (int) Math.round(axes.toScreenY(endY));
		g.setColor(Color.MAGENTA);
		g.setStroke(new BasicStroke(2f));
		g.drawLine(x0, y0, x1, y1);
		g.drawOval(x0 - 5, y0 - 5, 10, 10);
	}
}
