package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Stack.StackInfo;
import com.BrasaLin.Stack.Trace;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * The semblance of one gather of a profile against velocity (columns) and time (rows, a window every time step of
 * the parameters from the top to the bottom of the profile's stack window), and the velocities picked on it: a left
 * click adds a pick (the time and the velocity of the column clicked) to the profile's stack grid, which is saved.
 * The listener hears of each pick.
 */
public class SemblancePanel extends JPanel implements GenericObjectListener.Listener
{
	protected GenericObjectListener events = new GenericObjectListener();
	protected PlotPanel plot = new PlotPanel(false);
	protected ClickHandler pickHandler = new ClickHandler(1);
	protected StackComputer stacker = new StackComputer();
	protected SemblanceParameters parameters = new SemblanceParameters(stacker);
	protected SeismicProfile profile;
	protected int traceIndex = -1;
	protected PaintableGrid image;

	public SemblancePanel(GenericObjectListener.Listener listener)
	{
		super(new BorderLayout());
		add(plot, BorderLayout.CENTER);
		events.addListener(listener);
		pickHandler.addListener(this);
	}

	public SemblanceParameters getParameters()
	{
		return parameters;
	}

	public PaintableGrid getImage()
	{
		return image;
	}

	public void setProfile(SeismicProfile profile)
	{
		this.profile = profile;
		selectTrace(profile == null || profile.getTraceCount() == 0 ? -1 : Math.max(0, Math.min(traceIndex, profile.getTraceCount() - 1)));
	}

	/** Shows the semblance of the profile's gather at that point. */
	public void selectTrace(int index)
	{
		traceIndex = index;
		image = null;
		try
		{
			if (profile != null && index >= 0)
			{
				Ensemble gather = new Ensemble();
				profile.readTrace(index, gather);
				RefractionSession2.getInstance().preprocess(gather, true, true);
				image = compute(gather, profile.getStackInfo());
			}
			PlotCanvas canvas = plot.getCanvas();
			canvas.clearPaintables();
			canvas.clearEventHandlers();
			if (image != null)
			{
				canvas.addPaintable(image, -9999);
				canvas.addPaintable(new Picks(), -9999);
				canvas.addEventHandler(pickHandler);
			}
			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
			canvas.resetView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The semblance of the gather for each velocity (columns) in windows from the top to the bottom time (rows). */
	public PaintableGrid compute(Ensemble gather, StackInfo info) throws Exception
	{
		stacker.stack(gather, true);
		parameters.prepare(1, null);
		double top = info.getTopTime(), bottom = info.getBottomTime(), step = parameters.getTimeStep();
		int rows = Math.max(1, (int) Math.ceil((bottom - top) / step));
		PaintableGrid grid = new PaintableGrid(parameters.getValueCount(), rows);
		float[] row = new float[parameters.getValueCount()];
		for (int r = 0; r < rows; r++)
		{
			parameters.setTimeRange(top + r * step, top + r * step);
			parameters.compute();
			parameters.computeHva(0.0, row);
			for (int k = 0; k < row.length; k++)
				grid.setValue(k, r, row[k]);
		}
		parameters.setTimeRange(top, bottom);
		grid.setAxis(top + 0.5 * parameters.getInterval(), step);
		return grid;
	}

	/** Adds a pick at the world point: the time and the velocity of the nearest column. */
	public void addPick(double column, double time)
	{
		if (profile == null || traceIndex < 0)
			return;
		int k = (int) Math.max(0, Math.min(parameters.getValueCount() - 1, Math.round(column)));
		Trace trace = profile.getStackGrid().getTrace(traceIndex);
		trace.add((float) time, (float) parameters.velocity(k));
		profile.getStackGrid().save();
		plot.getCanvas().refresh();
		events.broadcast(this, trace);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		if (sender == pickHandler)
			addPick(pickHandler.worldX, pickHandler.worldY);
	}

	/** The picks of the trace shown, at their velocity's column and time. */
	protected class Picks implements Painter
	{
		public boolean isVisible(int id) { return true; }
		public int getLayer(int id) { return 1; }
		public void prepare(DataSeries data) {}
		public void applyRanges(Range_Double x, Range_Double y, int id) {}
		public void applyRange(Range_Double z, int id) {}

		public void draw(DataSeries data, int id)
		{
			if (data.layer != 1 || profile == null || traceIndex < 0)
				return;
			Trace trace = profile.getStackGrid().getTrace(traceIndex);
			int n = parameters.getValueCount();
			double v0 = parameters.velocity(0), dv = n > 1 ? parameters.velocity(1) - v0 : 1.0;
			data.graphics.setColor(Color.WHITE);
			for (int s = 0; s < trace.size(); s++)
			{
				double column = (trace.getSample(s).velocity - v0) / dv;
				int px = (int) data.orientation.toScreenX(column), py = (int) data.orientation.toScreenY(trace.getSample(s).value);
				data.graphics.drawOval(px - 4, py - 4, 9, 9);
			}
		}
	}
}
