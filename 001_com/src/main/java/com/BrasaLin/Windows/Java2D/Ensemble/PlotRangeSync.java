package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Plot;
import com.BrasaLin.Windows.Java2D.RingBuffer;

/**
 * Helper that synchronizes a {@link Plot} drawing surface with an {@link AxisOrientation} orientation manager.
 */
public class PlotRangeSync {

	public AxisOrientation scaleX;
	public Plot plot;
	public DataSeries dataSeries;
	public RingBuffer buffer;

	/**
	 * Constructs a new {@link PlotRangeSync} with the specified dimensions.
	 *
	 * @param panelWidth Width in pixels.
	 * @param panelHeight Height in pixels.
	 */
	public PlotRangeSync(int panelWidth, int panelHeight) {
		// <editor-fold defaultstate="collapsed" desc="Code">

		// Initialize variables
		scaleX = new AxisOrientation();
		dataSeries = new DataSeries();
		buffer = new RingBuffer(30);

		try {
			// Limit dimensions
			panelWidth = Math.max(300, Math.min(panelWidth, 2000));
			panelHeight = Math.max(300, Math.min(panelHeight, 2000));

			// Size the scale and create the plot
			scaleX.setSize(panelWidth, panelHeight);
			plot = new Plot(scaleX, buffer);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		// </editor-fold>
	}

	/**
	 * Refreshes the plot and updates the scale.
	 */
	public void refresh() {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			// Update plot
			plot.dirty = true;
			plot.prepare();

			// Fetch updated range
			Range_Double rangeX = plot.getXRange();
			Range_Double rangeY = plot.getYRange();

			// Update scale
			rangeX.addPercentBuffer(1.0);
			rangeY.addPercentBuffer(2.0);
			scaleX.setFlipMode(AxisOrientation.FlipMode.Inverted);
			scaleX.setHorizontalRange(rangeX.rangeMin(), rangeX.rangeMax());
			scaleX.setVerticalRange(rangeY.rangeMin(), rangeY.rangeMax());
			scaleX.update();

			// Redraw
			plot.redraw();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}
}
