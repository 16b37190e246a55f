package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the mouse and key handlers a {@link PlotCanvas} passes its events to. Listeners added with
 * addListener hear from the handler through broadcast(handler, event).
 */
public abstract class PlotEventHandler extends GenericObjectListener
{
	public void mousePressed(PlotCanvas canvas, MouseEvent e) {}
	public void mouseReleased(PlotCanvas canvas, MouseEvent e) {}
	public void mouseClicked(PlotCanvas canvas, MouseEvent e) {}
	public void mouseMoved(PlotCanvas canvas, MouseEvent e) {}
	public void mouseDragged(PlotCanvas canvas, MouseEvent e) {}
	public void keyPressed(PlotCanvas canvas, KeyEvent e) {}

	/** Draws the handler's own marks (in screen coordinates) over the painted plot. */
	public void paint(PlotCanvas canvas, Graphics2D g) {}
}
