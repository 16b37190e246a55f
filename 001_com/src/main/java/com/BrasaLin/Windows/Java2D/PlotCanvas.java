package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JPanel;

/**
 * Paints a list of {@link Painter}s in world coordinates through an {@link AxisOrientation}, and passes mouse and
 * key events to its {@link PlotEventHandler}s. The view follows the extent of what is painted until it is zoomed
 * (mouse wheel) or panned (middle button drag), where those are enabled; resetView returns to the full extent.
 */
public class PlotCanvas extends JPanel
{
	protected static class Entry
	{
		Painter painter;
		int id;

		Entry(Painter painter, int id)
		{
			this.painter = painter;
			this.id = id;
		}
	}

	protected ArrayList<Entry> paintables = new ArrayList<Entry>();
	protected ArrayList<PlotEventHandler> handlers = new ArrayList<PlotEventHandler>();
	protected AxisOrientation axes = new AxisOrientation();
	protected boolean fitView = true;
	protected boolean gridX, gridY;
	protected boolean zoomX, zoomY, panX, panY;
	protected int dragX, dragY;

	public PlotCanvas()
	{
		setBackground(Color.WHITE);
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				requestFocusInWindow();
				dragX = e.getX();
				dragY = e.getY();
				for(PlotEventHandler h : handlerList()) h.mousePressed(PlotCanvas.this, e);
			}

			public void mouseReleased(MouseEvent e)
			{
				for(PlotEventHandler h : handlerList()) h.mouseReleased(PlotCanvas.this, e);
			}

			public void mouseClicked(MouseEvent e)
			{
				for(PlotEventHandler h : handlerList()) h.mouseClicked(PlotCanvas.this, e);
			}

			public void mouseMoved(MouseEvent e)
			{
				for(PlotEventHandler h : handlerList()) h.mouseMoved(PlotCanvas.this, e);
			}

			public void mouseDragged(MouseEvent e)
			{
				if((e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) != 0) pan(e);
				for(PlotEventHandler h : handlerList()) h.mouseDragged(PlotCanvas.this, e);
			}

			public void mouseWheelMoved(MouseWheelEvent e)
			{
				zoom(e.getX(), e.getY(), Math.pow(1.2, e.getPreciseWheelRotation()));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				for(PlotEventHandler h : handlerList()) h.keyPressed(PlotCanvas.this, e);
			}
		});
	}

	protected ArrayList<PlotEventHandler> handlerList()
	{
		return new ArrayList<PlotEventHandler>(handlers);
	}

	public void addPaintable(Painter painter, int id)
	{
		if(painter != null) paintables.add(new Entry(painter, id));
	}

	public void clearPaintables()
	{
		paintables.clear();
	}

	public void addEventHandler(PlotEventHandler handler)
	{
		if(handler != null && !handlers.contains(handler)) handlers.add(handler);
	}

	public void clearEventHandlers()
	{
		handlers.clear();
	}

	/** Forgets the drag under way and redraws without the marks of handlers removed. */
	public void clearSelection()
	{
		dragX = dragY = -1;
		repaint();
	}

	/** The canvas's own handlers: zoom with the mouse wheel and pan with the middle button, on both axes. */
	public void addDefaultHandlers()
	{
		zoomX = zoomY = panX = panY = true;
	}

	public AxisOrientation getAxisOrientation()
	{
		return axes;
	}

	/** Redraws the plot (and the axes of the panel that holds it). */
	public void refresh()
	{
		if(getParent() != null) getParent().repaint();
		repaint();
	}

	public void update() { refresh(); }
	public void reset() { resetView(); }

	/** The handler becomes the canvas's only one. */
	public void setEventHandler(PlotEventHandler handler)
	{
		clearEventHandlers();
		addEventHandler(handler);
	}

	/** The handlers added also get the canvas's own zoom and pan. */
	public void enableEventHandlers() { addDefaultHandlers(); }

	/** Returns to the full extent of what is painted (or the fixed axis ranges) and redraws. */
	public void resetView()
	{
		fitView = true;
		fitToExtent();
		refresh();
	}

	/** The x and y ranges of what is painted. */
	public Range_Double[] extent()
	{
		Range_Double x = new Range_Double(), y = new Range_Double();
		for(Entry e : paintables) e.painter.applyRanges(x, y, e.id);
		return new Range_Double[] { x, y };
	}

	protected void fitToExtent()
	{
		try
		{
			Range_Double[] r = extent();
			Range_Double x = r[0], y = r[1];
			double x0 = axes.automaticX ? x.rangeMin() : axes.fixedXMin, x1 = axes.automaticX ? x.rangeMax() : axes.fixedXMax;
			double y0 = axes.automaticY ? y.rangeMin() : axes.fixedYMin, y1 = axes.automaticY ? y.rangeMax() : axes.fixedYMax;
			if(!(x0 <= x1)) { x0 = 0; x1 = 1; }
			if(!(y0 <= y1)) { y0 = 0; y1 = 1; }
			axes.setHorizontalRange(x0, x1);
			axes.setVerticalRange(y0, y1);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Brings the mapping up to date with the view and the canvas size. */
	void layoutView()
	{
		if(fitView) fitToExtent();
		axes.setSize(getWidth(), getHeight());
		axes.update();
	}

	/** Shows the world range min..max along x (horizontal) or y, as a pan does. */
	public void scrollTo(boolean horizontal, double min, double max)
	{
		fitView = false;
		if(horizontal) axes.setHorizontalRange(min, max);
		else axes.setVerticalRange(min, max);
		refresh();
	}

	protected void zoom(int px, int py, double factor)
	{
		if(!zoomX && !zoomY) return;
		fitView = false;
		double wx = axes.toWorldX(px), wy = axes.toWorldY(py);
		if(zoomX) axes.setHorizontalRange(wx - (wx - axes.xMin) * factor, wx + (axes.xMax - wx) * factor);
		if(zoomY) axes.setVerticalRange(wy - (wy - axes.yMin) * factor, wy + (axes.yMax - wy) * factor);
		refresh();
	}

	protected void pan(MouseEvent e)
	{
		if(!panX && !panY) return;
		fitView = false;
		double dx = axes.toWorldX(dragX) - axes.toWorldX(e.getX());
		double dy = axes.toWorldY(dragY) - axes.toWorldY(e.getY());
		if(panX) axes.setHorizontalRange(axes.xMin + dx, axes.xMax + dx);
		if(panY) axes.setVerticalRange(axes.yMin + dy, axes.yMax + dy);
		dragX = e.getX();
		dragY = e.getY();
		refresh();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			layoutView();
			paintGrid(g2);
			ArrayList<Entry> list = new ArrayList<Entry>(paintables);
			list.sort(Comparator.comparingInt(e -> e.painter.getLayer(e.id)));
			DataSeries data = new DataSeries();
			data.graphics = g2;
			data.orientation = axes;
			for(Entry e : list) e.painter.prepare(data);
			for(int pass = 0; pass < 2; pass++)
			{
				data.layer = pass;
				for(Entry e : list) e.painter.draw(data, e.id);
			}
			for(PlotEventHandler h : handlerList()) h.paint(this, g2);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			g2.dispose();
		}
	}

	protected void paintGrid(Graphics2D g)
	{
		g.setColor(new Color(225, 225, 225));
		if(gridX)
		{
			double step = AxisOrientation.tickStep(axes.xMax - axes.xMin, 10);
			for(double v = Math.ceil(axes.xMin / step) * step; v <= axes.xMax; v += step)
			{
				int p = (int) Math.round(axes.toScreenX(v));
				g.drawLine(p, 0, p, getHeight());
			}
		}
		if(gridY)
		{
			double step = AxisOrientation.tickStep(axes.yMax - axes.yMin, 10);
			for(double v = Math.ceil(axes.yMin / step) * step; v <= axes.yMax; v += step)
			{
				int p = (int) Math.round(axes.toScreenY(v));
				g.drawLine(0, p, getWidth(), p);
			}
		}
	}
}
