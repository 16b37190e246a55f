/*
 * Shows a gather on the left and its semblance against velocity on the right, in a one-row grid.
 * setEnsemble only stores and displays the gather; computeSemblance must be called to stack it,
 * fill the semblance array and broadcast it. An inner painter reads the semblance array and
 * parameters.velocity at each paint, so refreshPlots is needed afterwards to reset the view to the
 * new ranges. sourceKey is only stored and returned.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The right side of the stack window: the gather chosen on the map (primary) and its semblance against velocity
 * (secondary), computed with the window's semblance parameters over the stack of the gather.
 */
public class TraceInfo extends JPanel
{
	protected GenericObjectListener events = new GenericObjectListener();
	protected StackComputer stacker = new StackComputer();
	/**
	 * Built on the same stacker that computeSemblance stacks the gather into before asking these
	 * parameters to compute.
	 */
	protected SemblanceParameters parameters = new SemblanceParameters(stacker);
	protected EnsembleView gatherView = new EnsembleView(1);
	protected PlotPanel semblancePlot = new PlotPanel(false);
	protected Ensemble ensemble;
	protected String sourceKey;
	/** The semblance of each velocity scanned, from the last computation. */
	protected float[] semblance = new float[0];

	public TraceInfo(GenericObjectListener.Listener listener)
	{
		super(new GridLayout(1, 2));
		try
		{
			events.addListener(listener);
			add(gatherView);
			add(semblancePlot);
			semblancePlot.getCanvas().addPaintable(new Painter()
			{
				public boolean isVisible(int id) { return semblance.length > 0; }
				public int getLayer(int id) { return 0; }
				public void prepare(DataSeries data) {}
				public void applyRange(Range_Double z, int id) {}

				public void applyRanges(Range_Double x, Range_Double y, int id)
				{
					// Value k of semblance is paired with the velocity of step k, and the ranges
					// cover every step, so the axes span the whole scan.
					for (int k = 0; k < semblance.length; k++)
					{
						x.expandRange(parameters.velocity(k));
						y.expandRange(semblance[k]);
					}
				}

				public void draw(DataSeries data, int id)
				{
					data.graphics.setColor(Color.BLUE);
					// Joins each point to the one before, so a single value draws nothing.
					for (int k = 1; k < semblance.length; k++)
						data.graphics.drawLine((int) data.orientation.toScreenX(parameters.velocity(k - 1)), (int) data.orientation.toScreenY(semblance[k - 1]),
								(int) data.orientation.toScreenX(parameters.velocity(k)), (int) data.orientation.toScreenY(semblance[k]));
				}
			}, -9999);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public SemblanceParameters getParameters()
	{
		return parameters;
	}

	public float[] getSemblance()
	{
		return semblance;
	}

	public void setSourceKey(String key)
	{
		sourceKey = key;
	}

	public String getSourceKey()
	{
		return sourceKey;
	}

	public void setSettingsWidget(EnsembleSettingsWidget widget)
	{
		gatherView.setSettingsWidget(widget);
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		gatherView.setEnsemble(0, ensemble);
		// A new non-null gather keeps the old curve until computeSemblance runs; only null clears
		// it, which also hides the painter.
		if (ensemble == null)
			semblance = new float[0];
	}

	public void setTimeRange(double min, double max)
	{
		gatherView.setTimeRange(false, min, max);
	}

	/** The semblance of the gather at each velocity scanned; none without a gather. */
	public void computeSemblance() throws Exception
	{
		// A missing or empty gather clears the curve and broadcasts nothing.
		if (ensemble == null || ensemble.traceCount() == 0)
		{
			semblance = new float[0];
			return;
		}
		stacker.stack(ensemble, true);
		parameters.prepare(1, null);
		parameters.compute();
		// Sized after compute, from the count of values the parameters report.
		semblance = new float[parameters.getValueCount()];
		parameters.computeHva(0.0, semblance);
		// Listeners get the same array the painter draws, not a copy.
		events.broadcast(this, semblance);
	}

	public void setPrimaryVisible(boolean visible)
	{
		gatherView.setVisible(visible);
		updateLayout();
	}

	public void setSecondaryVisible(boolean visible)
	{
		semblancePlot.setVisible(visible);
		updateLayout();
	}

	public void updateLayout()
	{
		revalidate();
	}

	public void refreshPlots()
	{
		gatherView.updateView();
		// Resetting the view makes the canvas ask the painter for its ranges again, so a new curve
		// is fitted.
		semblancePlot.getCanvas().resetView();
	}
}
