/*
 * Shows a map of the shots and receivers beside a profile plot of the session's VNS ray tracer. A
 * map click reaches handleGenericObjectListener through the ClickHandler, which traces at the
 * clicked world point and resets the profile view. This class paints the profile, reading the
 * tracer's raySlowness and rayTimes arrays on each repaint. Every method fetches the tracer from
 * the session each time, so nothing is traced or drawn until the session has one.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;

import java.awt.Color;

import javax.swing.JSplitPane;

/**
 * Ray tracing through the VNS model: a click on the map of the shots and receivers traces the vertical ray of the
 * session's VNS model there; the profile shows its velocity (x) by elevation (y).
 */
public class RayTracer extends JSplitPane implements GenericObjectListener.Listener, TabContent, Painter
{
	public PlotPanel map = new PlotPanel(true), profile = new PlotPanel(true);
	public ClickHandler clicks = new ClickHandler(1);

	/** Obfuscator residue: the delay tabs stop early once the tracer is released; it never is. */
	public static boolean isReleased()
	{
		return false;
	}

	public RayTracer()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		setLeftComponent(map);
		setRightComponent(profile);
		// If the station tables fail to load, the error is reported and the map has no station
		// layers, but clicks are still wired below.
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			map.getCanvas().addPaintable(FileNameChecker.loadPaintable(session.shotTable().name()), 0);
			map.getCanvas().addPaintable(FileNameChecker.loadPaintable(session.receiverTable().name()), 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		map.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
		map.getCanvas().addEventHandler(clicks);
		clicks.addListener(this);
		profile.getCanvas().addPaintable(this, 0);
	}

	@Override public String getTitle() { return "Ray tracing"; }
	@Override public String getSubtitle() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public boolean isTabEnabled() { return true; }

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = RefractionSession2.getInstance().getRayTracer();
		// Only events from this panel's ClickHandler are handled, and clicks are ignored while the
		// session has no tracer.
		if (sender != clicks || model == null)
			return;
		model.trace(clicks.worldX, clicks.worldY, true, true, true, true);
		profile.getCanvas().resetView();
	}

	@Override public boolean isVisible(int id) { return true; }
	@Override public int getLayer(int id) { return 0; }
	@Override public void prepare(DataSeries data) {}
	@Override public void applyRange(Range_Double z, int id) {}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = RefractionSession2.getInstance().getRayTracer();
		if (model == null)
			return;
		for (int i = 0; i < model.rayTimes.length; i++)
		{
			// Slowness is floored at 1e-6 so a zero cannot divide: slowness 0.5 plots at 2000, and
			// 0 plots at 1e9.
			x.expandRange(1000.0 / Math.max(1e-6, model.raySlowness[i]));
			y.expandRange(model.rayTimes[i]);
		}
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = RefractionSession2.getInstance().getRayTracer();
		if (model == null || data.layer != 0)
			return;
		data.graphics.setColor(Color.BLUE);
		// Draws the polyline between consecutive samples starting from the second, so a ray with
		// fewer than two samples draws nothing.
		for (int i = 1; i < model.rayTimes.length; i++)
			data.graphics.drawLine((int) data.orientation.toScreenX(1000.0 / Math.max(1e-6, model.raySlowness[i - 1])), (int) data.orientation.toScreenY(model.rayTimes[i - 1]),
					(int) data.orientation.toScreenX(1000.0 / Math.max(1e-6, model.raySlowness[i])), (int) data.orientation.toScreenY(model.rayTimes[i]));
	}
}
