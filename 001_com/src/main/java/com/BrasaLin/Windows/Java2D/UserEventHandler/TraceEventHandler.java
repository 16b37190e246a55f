package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.awt.event.MouseEvent;

/**
 * Selects stations of a map series (paintable) with the left button: a click selects the point nearest to it
 * (selectedIndex, its row). With picking on and a station selected, the next click picks the trace from that
 * station to the point nearest to it (traceIndex, that point's row) instead; a right click clears the selection.
 * Listeners hear of each selection.
 */
public class TraceEventHandler extends PlotEventHandler
{
	public boolean pickingEnabled = false;
	public DataSeriesPaintable paintable;
	public int selectedIndex = -1;
	public int traceIndex = -1;
	protected PlotCanvas canvas;

	public TraceEventHandler()
	{
	}

	public TraceEventHandler(PlotCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			selectedIndex = -1;
			traceIndex = -1;
			return;
		}
		if (e.getButton() != MouseEvent.BUTTON1 || paintable == null)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		int nearest = paintable.findNearestIndex(axes.toWorldX(e.getX()), axes.toWorldY(e.getY()));
		if (nearest < 0)
			return;
		if (pickingEnabled && selectedIndex >= 0)
			traceIndex = nearest;
		else
		{
			selectedIndex = nearest;
			traceIndex = -1;
		}
		broadcast(this, e);
	}
}
