package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Reports key presses on a plot with the mouse position at that moment: keyCode, the screen position (x, y) and
 * the world position. Listeners hear of each key press.
 */
public class ClickEventHandler extends PlotEventHandler
{
	public int keyCode;
	public int x, y;
	public double worldX, worldY;
	/** Shift, Ctrl or Alt was held with the last key. */
	public boolean modifierDown;

	@Override
	public void mouseMoved(PlotCanvas canvas, MouseEvent e)
	{
		x = e.getX();
		y = e.getY();
	}

	@Override
	public void keyPressed(PlotCanvas canvas, KeyEvent e)
	{
		AxisOrientation axes = canvas.getAxisOrientation();
		keyCode = e.getKeyCode();
		modifierDown = e.isShiftDown() || e.isControlDown() || e.isAltDown();
		worldX = axes.toWorldX(x);
		worldY = axes.toWorldY(y);
		broadcast(this, e);
	}
}
