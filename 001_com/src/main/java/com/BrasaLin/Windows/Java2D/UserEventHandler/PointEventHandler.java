package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * Selects a point of a plot with a click of its mouse button (1 the left): the screen position (pixelX, pixelY)
 * and the world position. Listeners hear of each selection; broadcastSelection tells them to pass it on to every
 * view rather than keep it.
 */
public class PointEventHandler extends PlotEventHandler
{
	public int pixelX = -1, pixelY = -1;
	public double worldX, worldY;
	public boolean broadcastSelection = false;
	protected int button;

	public PointEventHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if (e.getButton() != button)
			return;
		AxisOrientation axes = canvas.getAxisOrientation();
		pixelX = e.getX();
		pixelY = e.getY();
		worldX = axes.toWorldX(pixelX);
		worldY = axes.toWorldY(pixelY);
		broadcast(this, e);
	}
}
