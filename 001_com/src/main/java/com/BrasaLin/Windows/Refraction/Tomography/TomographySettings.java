/*
 * Maps one depth layer of the session's tomography grid and runs its refinement. The panel
 * registers itself as the map's painter. applyRanges and applyRange give the plot its extents and
 * draw paints the cells. Each of them fetches the grid from the session anew, so the map shows
 * whatever grid the session holds at repaint time. Both buttons end in resetView, and Run
 * tomography first submits a TomographyAction built from the chosen pick column and iteration
 * count. The shown layer comes from layerField, clamped to the grid's layer count on every read.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Tomography.TomographyAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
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
 * The velocity settings of the tomography model: a map of the velocity of one layer of the session's model, and
 * its refinement by the picks of a trace table column (TomographyAction, iterations passes).
 */
public class TomographySettings extends JPanel implements ActionListener, TabContent, Painter
{
	public PlotPanel map = new PlotPanel(true);
	public JTextField layerField = new JTextField("0"), iterationField = new JTextField("3");
	public ComboStringListWrapper pickCombo = new ComboStringListWrapper();
	public JButton showButton = new JButton("Show layer"), runButton = new JButton("Run tomography");
	/**
	 * Assigned inside the runAction argument, so it already refers to the action being run when
	 * runAction starts.
	 */
	public TomographyAction lastRun;

	/** Obfuscator residue: the delay-time tabs stop early when this is set; it never is. */
	public static String[] flags()
	{
		return null;
	}

	public TomographySettings()
	{
		super(new BorderLayout());
		// A failure during setup is reported to ExceptionMonitor and the panel keeps whatever had
		// been added before it.
		try
		{
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			controls.addHorzPair(new JLabel("Layer"), 0, layerField, 10);
			controls.addComponent(showButton, 0);
			controls.addHorzPair(new JLabel("Picks"), 0, pickCombo, 10);
			controls.addHorzPair(new JLabel("Iterations"), 0, iterationField, 10);
			controls.addComponent(runButton, 0);
			controls.addStretch(10);
			showButton.addActionListener(this);
			runButton.addActionListener(this);
			add(controls, BorderLayout.WEST);
			add(map, BorderLayout.CENTER);
			map.getCanvas().addPaintable(this, 0);
			map.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			RefractionSession2 session = RefractionSession2.getInstance();
			// The pick list is filled once here; without a dataset at construction it stays empty.
			if (session.getDataset() != null)
				pickCombo.setStringArray(session.getDataset().traceTable().columns());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public String getTitle() { return "Tomography"; }
	@Override public String getSubtitle() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public boolean isTabEnabled() { return true; }

	/** The refinement of the session's model by the chosen picks. */
	public TomographyAction createAction()
	{
		TomographyAction action = new TomographyAction();
		action.valueColumn = pickCombo.getSelectedString();
		// The count is truncated: a field of 2.7 gives 2 iterations.
		action.iterationCount = (int) Tools_Widget.extractDouble(iterationField, 3, 0, 100);
		return action;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
				RefractionSession2.getInstance().runAction(lastRun = createAction());
			// Reached for both buttons. For Show layer, this call alone makes the plot query the
			// ranges again and redraw with the current layerField.
			map.getCanvas().resetView();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected int layer(TomographyGrid grid)
	{
		// A layerField of 80 with nz = 55 gives layer 54; negative values give 0.
		return (int) Math.max(0, Math.min(grid.nz - 1, Tools_Widget.extractDouble(layerField, 0, 0, 1e6)));
	}

	@Override public boolean isVisible(int id) { return true; }
	@Override public int getLayer(int id) { return 0; }
	@Override public void prepare(DataSeries data) {}

	@Override
	public void applyRange(Range_Double z, int id)
	{
		TomographyGrid grid = RefractionSession2.getInstance().getTomographyGrid();
		if (grid == null)
			return;
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				z.expandRange(1000.0 / grid.slowness[i][j][layer(grid)]);
	}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		TomographyGrid grid = RefractionSession2.getInstance().getTomographyGrid();
		if (grid == null)
			return;
		// Bins span from the origin to origin + n * binSize, matching the cell edges used in draw.
		x.expandRange(grid.originX);
		x.expandRange(grid.originX + grid.nx * grid.binSizeX);
		y.expandRange(grid.originY);
		y.expandRange(grid.originY + grid.ny * grid.binSizeY);
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		TomographyGrid grid = RefractionSession2.getInstance().getTomographyGrid();
		// Paints only in plot layer 0, the layer given at addPaintable.
		if (grid == null || data.layer != 0)
			return;
		Range_Double z = new Range_Double();
		applyRange(z, id);
		// The floor on span avoids division by zero when every bin of the layer has the same
		// velocity.
		double span = Math.max(1e-9, z.rangeMax() - z.rangeMin());
		int k = layer(grid);
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
			{
				double v = 1000.0 / grid.slowness[i][j][k];
				// Hue runs from 0.66 (blue) at the lowest velocity to 0 (red) at the highest.
				data.graphics.setColor(Color.getHSBColor(0.66f * (float) (1 - (v - z.rangeMin()) / span), 0.6f, 1f));
				int x0 = (int) data.orientation.toScreenX(grid.originX + i * grid.binSizeX), x1 = (int) data.orientation.toScreenX(grid.originX + (i + 1) * grid.binSizeX);
				int y0 = (int) data.orientation.toScreenY(grid.originY + j * grid.binSizeY), y1 = (int) data.orientation.toScreenY(grid.originY + (j + 1) * grid.binSizeY);
				// min and abs handle a flipped screen axis under Basemap mode, and the extra pixel
				// closes rounding gaps between neighbouring cells.
				data.graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
			}
	}
}
