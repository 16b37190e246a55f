package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PlotEventHandler;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Ensembles shown as wiggle traces, one plot panel per ensemble side by side, time growing downward. Traces are
 * spaced evenly (traceSpacing apart) or at the value of a trace header; their look follows an
 * {@link EnsembleSettingsWidget}. Each panel takes overlay painters (e.g. a model branch) and an event handler.
 */
public class EnsembleView extends JPanel implements GenericObjectListener.Listener
{
	/** The traces of one panel's ensemble. */
	protected class Traces extends Paintable
	{
		protected Ensemble ensemble;

		protected double position(int t, int header)
		{
			if(header < 0) return t * traceSpacing;
			try
			{
				return ensemble.trace(t).header().getDouble(header);
			}
			catch(Exception e)
			{
				return t * traceSpacing;
			}
		}

		protected int header()
		{
			return spacingMode == SpacingMode.TraceHeader && ensemble != null
					? ensemble.dictionary().getEntryIndex(spacingTable, spacingColumn) : -1;
		}

		/** The typical distance between neighbouring traces. */
		protected double spacing(int header)
		{
			int n = ensemble == null ? 0 : ensemble.traceCount();
			double sum = 0;
			for(int t = 1; t < n; t++) sum += Math.abs(position(t, header) - position(t - 1, header));
			return n > 1 && sum > 0 ? sum / (n - 1) : traceSpacing;
		}

		/** The samples of trace t as shown: mixed with its neighbours unless primaryMode, smoothed when smooth. */
		protected float[] samples(int t)
		{
			int half = primaryMode ? 0 : Math.max(0, count / 2);
			int n = ensemble.trace(t).data().length();
			float[] v = new float[n];
			int used = 0;
			for(int k = Math.max(0, t - half); k <= Math.min(ensemble.traceCount() - 1, t + half); k++, used++)
				for(int i = 0; i < Math.min(n, ensemble.trace(k).data().length()); i++) v[i] += ensemble.trace(k).data().getSample(i);
			for(int i = 0; i < n; i++) v[i] /= Math.max(1, used);
			if(!smooth || n < 3) return v;
			float[] s = v.clone();
			for(int i = 1; i < n - 1; i++) s[i] = (v[i - 1] + 2 * v[i] + v[i + 1]) / 4;
			return s;
		}

		public boolean isVisible(int id) { return ensemble != null; }
		public int getLayer(int id) { return 0; }
		public void prepare(DataSeries data) {}
		public void applyRange(Range_Double z, int id) {}

		public void applyRanges(Range_Double x, Range_Double y, int id)
		{
			if(ensemble == null || ensemble.traceCount() == 0) return;
			int header = header();
			double d = spacing(header);
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				x.expandRange(position(t, header) - d);
				x.expandRange(position(t, header) + d);
				float t0 = trace.data().getFirstSampleCoord_WithShifts();
				y.expandRange(t0);
				y.expandRange(t0 + trace.data().getSampleInterval() * Math.max(0, trace.data().length() - 1));
			}
		}

		public void draw(DataSeries data, int id)
		{
			if(data.layer != 0 || ensemble == null || ensemble.traceCount() == 0) return;
			Graphics2D g = data.graphics;
			AxisOrientation axes = data.orientation;
			int header = header();
			double d = spacing(header);
			float common = 0;
			for(int t = 0; !autoScale && t < ensemble.traceCount(); t++) common = Math.max(common, ensemble.trace(t).data().absoluteMax());
			if(gridVisible)
			{
				Range_Double y = new Range_Double(), x = new Range_Double();
				applyRanges(x, y, id);
				double step = AxisOrientation.tickStep(y.range(), 10);
				g.setColor(java.awt.Color.LIGHT_GRAY);
				for(double v = Math.ceil(y.rangeMin() / step) * step; v <= y.rangeMax(); v += step)
				{
					int p = (int) Math.round(axes.toScreenY(v));
					g.drawLine((int) axes.toScreenX(x.rangeMin()), p, (int) axes.toScreenX(x.rangeMax()), p);
				}
			}
			g.setStroke(new BasicStroke(1f));
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] v = samples(t);
				float max = autoScale ? 0 : common;
				for(int i = 0; autoScale && i < v.length; i++) max = Math.max(max, Math.abs(v[i]));
				if(max <= 0) max = 1;
				double x0 = position(t, header), t0 = trace.data().getFirstSampleCoord_WithShifts(), dt = trace.data().getSampleInterval();
				int[] xs = new int[v.length], ys = new int[v.length];
				for(int i = 0; i < v.length; i++)
				{
					double a = v[i] / max * d * (v[i] >= 0 ? upperWidth : lowerWidth);
					xs[i] = (int) Math.round(axes.toScreenX(x0 + a));
					ys[i] = (int) Math.round(axes.toScreenY(t0 + i * dt));
				}
				if(lineVisible)
				{
					g.setColor(lineColor);
					g.drawPolyline(xs, ys, v.length);
				}
				if(markerVisible)
				{
					g.setColor(markerColor);
					for(int i = 0; i < v.length; i++) g.fillRect(xs[i] - 1, ys[i] - 1, 3, 3);
				}
			}
		}
	}

	protected PlotPanel[] plots;
	protected Traces[] traces;
	protected ArrayList<ArrayList<Object[]>> overlays = new ArrayList<ArrayList<Object[]>>();
	protected SpacingMode spacingMode = SpacingMode.UniformSpacing;
	protected double traceSpacing = 1.0;
	protected String spacingTable, spacingColumn;
	protected EnsembleSettingsWidget settings;

	public EnsembleView(int panelCount)
	{
		super(new GridLayout(1, Math.max(1, panelCount)));
		plots = new PlotPanel[Math.max(1, panelCount)];
		traces = new Traces[plots.length];
		for(int i = 0; i < plots.length; i++)
		{
			plots[i] = new PlotPanel(false);
			traces[i] = new Traces();
			overlays.add(new ArrayList<Object[]>());
			add(plots[i]);
		}
		initialize();
	}

	public void setSpacingMode(SpacingMode mode)
	{
		spacingMode = mode;
	}

	/** The spacing of evenly spaced traces. */
	public void setTraceSpacing(double spacing)
	{
		if(spacing > 0) traceSpacing = spacing;
	}

	/** The trace header whose value places each trace (in SpacingMode.TraceHeader). */
	public void setSpacingHeader(String table, String column)
	{
		spacingTable = table;
		spacingColumn = column;
	}

	/** Takes the trace display settings from the widget, now and whenever they change. */
	public void setSettingsWidget(EnsembleSettingsWidget widget)
	{
		settings = widget;
		if(widget != null) widget.getChangeListener().addListener(this);
		applySettings();
	}

	protected void applySettings()
	{
		for(Traces t : traces) if(settings != null) settings.applySettings(t);
	}

	public void handleGenericObjectListener(Object sender, Object data)
	{
		if(sender == settings)
		{
			applySettings();
			refreshView();
		}
	}

	/** Sets up the panels: time down, zoom and pan, the traces and overlays painted. */
	public void initialize()
	{
		try
		{
			applySettings();
			for(int i = 0; i < plots.length; i++)
			{
				PlotCanvas canvas = plots[i].getCanvas();
				canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
				canvas.addDefaultHandlers();
			}
			updateView();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PlotPanel getPlot(int panel)
	{
		return plots[panel];
	}

	public void setEventHandler(int panel, PlotEventHandler handler)
	{
		plots[panel].getCanvas().addEventHandler(handler);
	}

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		traces[panel].ensemble = ensemble;
		for(EnsembleListener l : new ArrayList<EnsembleListener>(ensembleListeners)) l.valueChanged(this, panel, false);
	}

	// The stack panels' settings: listeners told when a panel's ensemble is set, the x axis of the panels (axisMode,
	// setAxes: 0 even trace spacing, 1 the spacing header), the axis titles, zoom and pan (interactive) and toolbars.
	public interface EnsembleListener
	{
		void valueChanged(EnsembleView view, int index, boolean wasEnter);
	}

	protected ArrayList<EnsembleListener> ensembleListeners = new ArrayList<EnsembleListener>();
	public int axisMode;
	public boolean interactive = true, showToolbar = false;

	public void addEnsembleListener(EnsembleListener listener)
	{
		if(listener != null) ensembleListeners.add(listener);
	}

	/** The x axis of a panel: 0 even trace spacing, 1 the traces placed by the spacing header. */
	public void setAxes(int panel, int mode)
	{
		axisMode = mode;
		setSpacingMode(mode == 1 ? SpacingMode.TraceHeader : SpacingMode.UniformSpacing);
	}

	/** Shows the first count panels (at least one). */
	public void setViewMode(int count)
	{
		for(int i = 0; i < plots.length; i++) plots[i].setVisible(i < Math.max(1, count));
		revalidate();
	}

	/** Panel titles: the number of traces shown (with showTitle); frameTextType and showLegend are kept for the callers. */
	public int frameTextType;
	public boolean showTitle, showLegend;

	/** A frame of that colour and width around the view, or none. */
	public void setFrame(boolean visible, java.awt.Color color, int width)
	{
		setBorder(visible ? javax.swing.BorderFactory.createLineBorder(color, width) : null);
	}

	/** The time grid lines of the panels (drawn by the canvas in its own colour). */
	public void setGridStyle(java.awt.Color color, double spacing)
	{
		for(PlotPanel p : plots) p.setGridVisible(false, spacing > 0);
	}

	public void clearEventHandlers()
	{
		for(PlotPanel p : plots) p.getCanvas().clearEventHandlers();
	}

	public void addEventHandler(int panel, PlotEventHandler handler)
	{
		setEventHandler(panel, handler);
	}

	/** Gives the first panel the keyboard, so its key handlers hear the keys. */
	public void installEventHandlers()
	{
		plots[0].getCanvas().requestFocusInWindow();
	}

	/** The paint layer of a panel's traces: the panel's index. */
	public int getLayer(int panel)
	{
		return panel;
	}

	// The shear panels' names: slices are the panels shown (setSliceCount), each with its trace step and time bounds.
	public int selectedIndex;

	/** Selects a trace of a panel (selectedIndex). */
	public void setSelection(int panel, int index) { selectedIndex = index; }

	public void setSliceCount(int count) { setViewMode(count); }
	/** The spacing of the traces (the step between them). */
	public void setSliceStep(int slice, int step) { if(step > 0) setTraceSpacing(step); }

	/** The time range of a panel (of every panel when slice is negative); NaN bounds: automatic. */
	public void setSliceBounds(int slice, double lower, double upper)
	{
		boolean automatic = Double.isNaN(lower) || Double.isNaN(upper);
		for(int i = 0; i < plots.length; i++)
			if(slice < 0 || slice == i) plots[i].getCanvas().getAxisOrientation().setYRange(automatic, lower, upper);
		resetView();
	}

	public void setSettings(EnsembleSettingsWidget widget) { setSettingsWidget(widget); }
	public void setData(int panel, Ensemble ensemble) { setEnsemble(panel, ensemble); }
	public void updateScales() { resetView(); }
	public void updateTraces() { updateView(); }
	public void redraw() { refreshView(); }

	/** The axis titles of panels first to last. */
	public void setAxisLabels(int first, int last, String xLabel, String yLabel)
	{
		for(int i = Math.max(0, first); i <= Math.min(last, plots.length - 1); i++)
		{
			plots[i].setXLabel(xLabel);
			plots[i].setYLabel(yLabel);
		}
	}

	/** The axis ranges of a panel: traces (x) and time (y), each automatic or from min to max. */
	public void setScaling(int panel, boolean automaticX, double minX, double maxX, boolean automaticY, double minY, double maxY)
	{
		AxisOrientation axes = plots[panel].getCanvas().getAxisOrientation();
		axes.setXRange(automaticX, minX, maxX);
		axes.setYRange(automaticY, minY, maxY);
	}

	/** The trace (x) range of every panel. */
	public void setAxisRange(boolean automatic, double min, double max)
	{
		for(PlotPanel p : plots) p.getCanvas().getAxisOrientation().setXRange(automatic || Double.isNaN(min) || Double.isNaN(max), min, max);
		resetView();
	}

	/** The time (y) range of every panel. */
	public void setTimeRange(boolean automatic, double min, double max)
	{
		for(PlotPanel p : plots) p.getCanvas().getAxisOrientation().setYRange(automatic || Double.isNaN(min) || Double.isNaN(max), min, max);
		resetView();
	}

	/** Paints the painter (under its id) over a panel's traces; once, however often it is added. */
	public void addOverlay(int panel, Painter painter, int id)
	{
		for(Object[] o : overlays.get(panel)) if(o[0] == painter && (Integer) o[1] == id) return;
		overlays.get(panel).add(new Object[] { painter, id });
		updateView();
	}

	public void clearOverlays()
	{
		for(ArrayList<Object[]> list : overlays) list.clear();
		updateView();
	}

	/** Puts the traces and overlays back on the panels and redraws. */
	public void updateView()
	{
		for(int i = 0; i < plots.length; i++)
		{
			PlotCanvas canvas = plots[i].getCanvas();
			plots[i].setToolbarVisible(showToolbar);
			plots[i].setZoomEnabled(interactive, interactive);
			plots[i].setPanEnabled(interactive, interactive);
			canvas.clearPaintables();
			canvas.addPaintable(traces[i], 0);
			if(showTitle) plots[i].setTitle(traces[i].ensemble == null ? null : traces[i].ensemble.traceCount() + " traces");
			for(Object[] o : overlays.get(i)) canvas.addPaintable((Painter) o[0], (Integer) o[1]);
			canvas.refresh();
		}
	}

	/** Redraws without changing the view. */
	public void refreshView()
	{
		for(PlotPanel p : plots) p.getCanvas().refresh();
	}

	/** Returns every panel to the full extent of its traces. */
	public void resetView()
	{
		for(PlotPanel p : plots) p.getCanvas().resetView();
	}
}
