package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * Reports clicks of one mouse button (1: left, 2: right, 3: middle) on a plot: where the click was on the screen
 * and in world coordinates. Listeners hear of each click.
 */
public class ClickHandler extends PlotEventHandler
{
	protected int button;

	public double worldX, worldY;
	public int screenX, screenY;

	public ClickHandler(int button)
	{
		this.button = button;
	}

	protected boolean matches(MouseEvent e)
	{
		switch(button)
		{
			case 1: return e.getButton() == MouseEvent.BUTTON1;
			case 2: return e.getButton() == MouseEvent.BUTTON3;
			default: return e.getButton() == MouseEvent.BUTTON2;
		}
	}

	@Override
	public void mouseClicked(PlotCanvas canvas, MouseEvent e)
	{
		if(!matches(e)) return;
		AxisOrientation axes = canvas.getAxisOrientation();
		screenX = e.getX();
		screenY = e.getY();
		worldX = axes.toWorldX(screenX);
		worldY = axes.toWorldY(screenY);
		broadcast(this, e);
	}
}
