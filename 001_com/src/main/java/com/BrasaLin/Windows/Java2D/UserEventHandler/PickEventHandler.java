package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks a line of points in world coordinates: each left click adds a point, a double click finishes the line,
 * a right click or Escape cancels it. In polygon mode the line is drawn closed. Listeners hear of each point
 * (finished false), of the finished line and of a cancel; mouse moves are broadcast with ignoreEvent set.
 */
public class PickEventHandler extends PlotEventHandler
{
	public boolean polygonMode = false;
	public boolean finished = false;
	public boolean cancelled = false;
	public boolean ignoreEvent = false;

	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected double[] cursor;

	public int getPointCount()
	{
		return points.size();
	}

	public double getX(int i)
	{
		return points.get(i)[0];
	}

	public double getY(int i)
	{
		return points.get(i)[1];
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if(e.getButton() == MouseEvent.BUTTON3)
		{
			cancel(canvas, e);
			return;
		}
		if(e.getButton() != MouseEvent.BUTTON1) return;
		if(finished || cancelled)
		{
			points.clear();
			finished = false;
			cancelled = false;
		}
		AxisOrientation axes = canvas.getAxisOrientation();
		if(e.getClickCount() < 2)
			points.add(new double[] { axes.toWorldX(e.getX()), axes.toWorldY(e.getY()) });
		else
			finished = true;
		ignoreEvent = false;
		broadcast(this, e);
		canvas.repaint();
	}

	@Override
	public void mouseMoved(PlotCanvas canvas, MouseEvent e)
	{
		if(finished || cancelled || points.isEmpty()) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		cursor = new double[] { axes.toWorldX(e.getX()), axes.toWorldY(e.getY()) };
		ignoreEvent = true;
		broadcast(this, e);
		ignoreEvent = false;
		canvas.repaint();
	}

	@Override
	public void keyPressed(PlotCanvas canvas, KeyEvent e)
	{
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) cancel(canvas, e);
	}

	protected void cancel(PlotCanvas canvas, Object event)
	{
		points.clear();
		cursor = null;
		finished = false;
		cancelled = true;
		ignoreEvent = false;
		broadcast(this, event);
		canvas.repaint();
	}

	@Override
	public void paint(PlotCanvas canvas, Graphics2D g)
	{
		int n = points.size();
		if(n == 0 || cancelled) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		boolean open = !finished && cursor != null;
		int m = open ? n + 1 : n;
		int[] xs = new int[m], ys = new int[m];
		for(int i = 0; i < m; i++)
		{
			double[] p = i < n ? points.get(i) : cursor;
			xs[i] = (int) Math.round(axes.toScreenX(p[0]));
			ys[i] = (int) Math.round(axes.toScreenY(p[1]));
		}
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(1.5f));
		if(polygonMode) g.drawPolygon(xs, ys, m);
		else g.drawPolyline(xs, ys, m);
		for(int i = 0; i < n; i++) g.fillRect(xs[i] - 2, ys[i] - 2, 5, 5);
	}
}
