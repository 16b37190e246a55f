/*
 * Maps the nodes of the session's VNS ray tracer and exports it. This class paints the map:
 * applyRanges samples the corner nodes for the extent, and draw colours a square at each node by
 * delayAt. The Export button builds a VnsExportAction from the file field, the sample interval and
 * a start/end span taken from the tracer's travel-time arrays and depths, then runs it through the
 * session. A TomoVNSModelChanged message resets the map view so a new model gets refitted.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Tomography.VNS.VnsExportAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.VNS.RayTracer;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The VNS panel: the nodes of the session's VNS model on a map, coloured by their delay, and its export as a SEG-Y
 * volume of velocity (or vertical time) by elevation, from the highest surface down over the model's depth.
 */
public class VnsModelView extends JPanel implements ActionListener, Messenger.Listener, TabContent, Painter
{
	public PlotPanel map = new PlotPanel(true);
	public JTextField fileField = new JTextField(""), intervalField = new JTextField("10");
	public JButton exportButton = new JButton("Export");
	/**
	 * Assigned inside the runAction argument, so it refers to the running export.
	 */
	public VnsExportAction lastExport;

	public VnsModelView()
	{
		super(new BorderLayout());
		LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
		controls.addHorzPair(new JLabel("SEG-Y file"), 0, fileField, 10);
		controls.addHorzPair(new JLabel("Sample interval"), 0, intervalField, 10);
		controls.addComponent(exportButton, 0);
		exportButton.addActionListener(this);
		add(controls, BorderLayout.WEST);
		add(map, BorderLayout.CENTER);
		map.getCanvas().addPaintable(this, 0);
		map.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
		Messenger.singleton().addListener(this);
	}

	@Override public String getTitle() { return "VNS"; }
	@Override public String getSubtitle() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public boolean isTabEnabled() { return true; }

	/** The export of the session's model to the file named, by elevation from the highest surface down over the model's depth. */
	public VnsExportAction createExport()
	{
		// Dereferenced without a check; actionPerformed calls this only when the session has a
		// tracer.
		RayTracer model = RefractionSession2.getInstance().getRayTracer();
		VnsExportAction action = new VnsExportAction();
		action.fileName = fileField.getText();
		action.sampleInterval = Tools_Widget.extractDouble(intervalField, 10, 0.01, 1e4);
		// Start is the largest value and end the smallest value minus the last depth. Values 120
		// and 90 with last depth 500 give start 120 and end -410.
		float top = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
		for (float[] line : model.getTravelTimes())
			for (float z : line)
			{
				top = Math.max(top, z);
				bottom = Math.min(bottom, z - model.getDepths()[model.getDepths().length - 1]);
			}
		action.startTime = top;
		action.endTime = bottom;
		action.storeSlowness = true;
		return action;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Without a tracer the button does nothing.
			if (e.getSource() == exportButton && RefractionSession2.getInstance().getRayTracer() != null)
				RefractionSession2.getInstance().runAction(lastExport = createExport());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object value)
	{
		if (message == Messenger.Message.TomoVNSModelChanged)
			map.getCanvas().resetView();
	}

	@Override public boolean isVisible(int id) { return true; }
	@Override public int getLayer(int id) { return 0; }
	@Override public void prepare(DataSeries data) {}
	@Override public void applyRange(Range_Double z, int id) {}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		RayTracer model = RefractionSession2.getInstance().getRayTracer();
		if (model == null)
			return;
		// The step jumps from the first to the last index: 5 lines step by 4, visiting 0 and 4. A
		// single line steps by 1 and visits only 0, so at most four corner nodes set the extent.
		for (int il = 0; il < model.getLineCount(); il += Math.max(1, model.getLineCount() - 1))
			for (int it = 0; it < model.getTraceCount(); it += Math.max(1, model.getTraceCount() - 1))
			{
				// traceAt sets worldX and worldY as a side effect; they are read right after.
				model.traceAt(il, it);
				x.expandRange(model.worldX);
				y.expandRange(model.worldY);
			}
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		RayTracer model = RefractionSession2.getInstance().getRayTracer();
		if (model == null || data.layer != 0)
			return;
		// The first pass stores every delay and its range so colours can be normalised; the second
		// pass draws.
		double[][] delays = new double[model.getLineCount()][model.getTraceCount()];
		Range_Double range = new Range_Double();
		for (int il = 0; il < delays.length; il++)
			for (int it = 0; it < delays[il].length; it++)
			{
				model.traceAt(il, it);
				range.expandRange(delays[il][it] = model.delayAt(model.worldX, model.worldY));
			}
		// The floor avoids division by zero when all delays are equal; hue goes from blue at the
		// lowest delay to red at the highest.
		double span = Math.max(1e-9, range.rangeMax() - range.rangeMin());
		for (int il = 0; il < delays.length; il++)
			for (int it = 0; it < delays[il].length; it++)
			{
				// The node's coordinates are set again here because the delay array holds no
				// positions.
				model.traceAt(il, it);
				data.graphics.setColor(Color.getHSBColor(0.66f * (float) (1 - (delays[il][it] - range.rangeMin()) / span), 0.6f, 1f));
				int px = (int) data.orientation.toScreenX(model.worldX), py = (int) data.orientation.toScreenY(model.worldY);
				// A 9 by 9 pixel square centred on the node.
				data.graphics.fillRect(px - 4, py - 4, 9, 9);
			}
	}
}
