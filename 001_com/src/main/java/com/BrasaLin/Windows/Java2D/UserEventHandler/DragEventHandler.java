package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * Moves the station of a shot or receiver gather on a map by dragging it: attach makes the handler active when the
 * gather is of that kind (Tools_Ensemble.SHOT or RECEIVER). While the mouse is dragged, dragging is set and the
 * listeners hear of the world position (worldX, worldY); on release, released is set and they hear of the last one.
 */
public class DragEventHandler extends PlotEventHandler
{
	public boolean active = false;
	public boolean dragging = false;
	public boolean released = false;
	public double worldX, worldY;
	protected Ensemble ensemble;

	/** Active when the gather is one of that kind's (a shot's or a receiver's). */
	public void attach(Ensemble ensemble, String kind)
	{
		this.ensemble = ensemble;
		try
		{
			if (ensemble == null)
				active = false;
			else if (Tools_Ensemble.SHOT.equals(kind))
				active = Tools_Ensemble.isShotEnsemble(ensemble) >= 0;
			else
				active = Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0;
		}
		catch (Exception e)
		{
			active = false;
		}
	}

	@Override
	public void mouseDragged(PlotCanvas canvas, MouseEvent e)
	{
		if (!active)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		worldX = axes.toWorldX(e.getX());
		worldY = axes.toWorldY(e.getY());
		dragging = true;
		released = false;
		broadcast(this, e);
	}

	@Override
	public void mouseReleased(PlotCanvas canvas, MouseEvent e)
	{
		if (!active || !dragging)
			return;
		dragging = false;
		released = true;
		broadcast(this, e);
		released = false;
	}
}
