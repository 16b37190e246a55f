/*
 * Shows two traces as a curve in the x-y plane on a plot whose canvas calls this panel as its
 * painter. setTraces copies the samples into arrays and takes the sample timing from the first
 * trace; window() turns the time range into sample indices. applyRanges and draw both use
 * window(), so the axes fit exactly the samples drawn, and both setters reset the view so the
 * ranges are computed again.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * The particle motion of two components: the samples of one trace against those of the other (x, y), over the
 * time range set (all samples when it is not).
 */
public class PairPanel extends JPanel implements Painter
{
	protected PlotPanel plot = new PlotPanel(false);
	/**
	 * first gives x and second gives y; their lengths may differ, and window() uses the shorter.
	 */
	protected float[] first = new float[0], second = new float[0];
	protected double start, interval = 1.0;
	protected double lower = Double.NaN, upper = Double.NaN;

	public PairPanel()
	{
		super(new BorderLayout());
		add(plot, BorderLayout.CENTER);
		plot.setKeepAspect(true);
		plot.getCanvas().addPaintable(this, 0);
	}

	public void setTraces(EnsembleTrace a, EnsembleTrace b)
	{
		first = new float[a.data().length()];
		second = new float[b.data().length()];
		a.data().copyToArray(first);
		b.data().copyToArray(second);
		// Sample i lies at start + i * interval, taken from the first trace and used for both
		// arrays.
		start = a.data().getFirstSampleCoord_WithShifts();
		interval = a.data().getSampleInterval();
		plot.getCanvas().resetView();
	}

	/** The times (ms) of the samples shown. */
	public void setRange(double lower, double upper)
	{
		this.lower = lower;
		this.upper = upper;
		plot.getCanvas().resetView();
	}

	/** The indices of the first and last sample shown. */
	protected int[] window()
	{
		int n = Math.min(first.length, second.length);
		// With start 0, interval 4 and a range of 10 to 30 ms, i0 = ceil(2.5) = 3 (12 ms) and i1 =
		// floor(7.5) = 7 (28 ms), then clamped to 0 and n - 1; a range outside the trace gives i0
		// > i1 and nothing is drawn.
		int i0 = Double.isNaN(lower) ? 0 : (int) Math.max(0, Math.ceil((lower - start) / interval));
		int i1 = Double.isNaN(upper) ? n - 1 : (int) Math.min(n - 1, Math.floor((upper - start) / interval));
		return new int[] { i0, i1 };
	}

	public boolean isVisible(int id) { return first.length > 0; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		int[] w = window();
		for (int i = w[0]; i <= w[1]; i++)
		{
			x.expandRange(first[i]);
			y.expandRange(second[i]);
		}
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		int[] w = window();
		data.graphics.setColor(Color.BLUE);
		// Joins each sample to the one before, so a window of one sample draws nothing.
		for (int i = w[0] + 1; i <= w[1]; i++)
			data.graphics.drawLine((int) data.orientation.toScreenX(first[i - 1]), (int) data.orientation.toScreenY(second[i - 1]),
					(int) data.orientation.toScreenX(first[i]), (int) data.orientation.toScreenY(second[i]));
	}
}
