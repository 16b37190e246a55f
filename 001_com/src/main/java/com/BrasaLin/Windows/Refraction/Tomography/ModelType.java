/*
 * Builds a starting tomography grid from the interactive picks through a modal dialog. Pressing OK
 * runs compute, which reads the three fields and sizes the grid from extent over the session's
 * shot and receiver tables. It asks the session's pick model for its profiles, fills each bin's
 * surface and slowness column from surfaceElevation and accumulateValues, and stores the grid in
 * the session. Cancel only hides the dialog, leaving accepted false. extent and surfaceElevation
 * are static and are also called by VnsSolver.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The starting tomography model from the interactive picks: a dialog for the bin size, the layer thickness and the
 * depth of the model; accepted, the model covers the project's shots and receivers, each bin's velocity profile
 * below its surface the picks' profiles back-projected there ({@link TomographyModel#accumulateValues}), and
 * becomes the session's tomography model (getResultModel).
 */
public class ModelType extends JDialog implements ActionListener
{
	public enum SolverType { Eikonal3D }
	public enum PickSource { InteractivePicks }

	/**
	 * Cleared by showDialog and set true only when OK produced a grid, so it is read after the
	 * modal call returns.
	 */
	public boolean accepted = false;
	public JTextField binField = new JTextField("100"), stepField = new JTextField("10"), depthField = new JTextField("500");
	public JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected SolverType solver;
	protected PickSource source;
	/**
	 * Holds the last grid built; a later Cancel or a failed compute does not clear it, so
	 * getResultModel may return an earlier grid.
	 */
	protected TomographyGrid result;

	public ModelType(SolverType solver, PickSource source)
	{
		this.solver = solver;
		this.source = source;
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Bin size"), 0, binField, 10);
		layout.addHorzPair(new JLabel("Layer thickness"), 0, stepField, 10);
		layout.addHorzPair(new JLabel("Depth"), 0, depthField, 10);
		layout.addHorzPair(okButton, 10, cancelButton, 10);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(layout);
		// Being modal, setVisible(true) in showDialog blocks until actionPerformed hides the
		// dialog, so the caller can read accepted right after showDialog.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setSize(350, 200);
		setLocationRelativeTo(null);
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	public TomographyGrid getResultModel()
	{
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				// If compute throws, setVisible(false) is skipped, so the dialog stays open with
				// accepted false and the error goes to ExceptionMonitor.
				compute();
				accepted = result != null;
			}
			setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Builds the model over the project's stations and makes it the session's. */
	public void compute() throws Exception
	{
		double bin = Tools_Widget.extractDouble(binField, 100, 1, 1e5), step = Tools_Widget.extractDouble(stepField, 10, 0.1, 1e4);
		double depth = Tools_Widget.extractDouble(depthField, 500, 1, 1e5);
		RefractionSession2 session = RefractionSession2.getInstance();
		double[] extent = extent(session);
		double top = extent[4];
		// Counts truncate the span: x from 0 to 950 with bin 100 gives 1 + 9 = 10 bins. The origin
		// is moved half a bin back, so bin centres fall at extent[0] + i * bin, from 0 to 900.
		int nx = 1 + (int) ((extent[1] - extent[0]) / bin), ny = 1 + (int) ((extent[3] - extent[2]) / bin);
		// Layers run from the highest station down to the lowest station plus depth: top 120,
		// lowest 80, depth 500, step 10 gives 1 + 540 / 10 = 55 layers.
		int nz = 1 + (int) ((top - extent[5] + depth) / step);
		TomographyGrid grid = new TomographyGrid(extent[0] - 0.5 * bin, extent[2] - 0.5 * bin, bin, bin, step, top, nx, ny, nz);
		TomographyModel picks = session.getTomographyModel();
		// buildProfiles runs once before the loop. Each accumulateValues call then leaves that
		// bin's profile in picks.values, which the inner loop reads at once.
		picks.buildProfiles(depth, step);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
			{
				double x = grid.originX + (i + 0.5) * bin, y = grid.originY + (j + 0.5) * bin;
				float surface = (float) surfaceElevation(x, y);
				grid.surface[i][j] = surface;
				picks.accumulateValues(x, y);
				for (int k = 0; k < nz; k++)
				{
					// The sample is layer k's depth below the bin's surface, in steps, clamped to
					// the profile. With surface 110, top 120 and step 10, k = 0 gives -1, clamped
					// to 0, and k = 3 gives 2. Layers above the surface take the first sample.
					int sample = (int) Math.max(0, Math.min(picks.values.length - 1, (surface - (top - k * step)) / step));
					// Velocities below 1 are raised to 1 so the reciprocal stays finite.
					// TomographySettings turns slowness back into velocity as 1000 / slowness.
					grid.slowness[i][j][k] = (float) (1000.0 / Math.max(1.0, picks.values[sample]));
				}
			}
		result = grid;
		session.setTomographyGrid(grid);
	}

	/** The range of the shots and receivers: x min, max, y min, max, elevation max, min. */
	public static double[] extent(RefractionSession2 session) throws Exception
	{
		// Starting bounds let the first row set each one; with no rows in either table they come
		// back unchanged.
		double[] e = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE };
		for (Table_Abstract t : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
		{
			int x = t.column_indexOfColumn(Tools_Ensemble.X), y = t.column_indexOfColumn(Tools_Ensemble.Y);
			// A table without an Elevation column counts its rows at elevation 0.
			int z = t.column_exists(Tools_Ensemble.ELEVATION) ? t.column_indexOfColumn(Tools_Ensemble.ELEVATION) : -1;
			for (int r = 0; r < t.row_count(); r++)
			{
				double[] v = { t.getDouble(r, x), t.getDouble(r, y), z < 0 ? 0 : t.getDouble(r, z) };
				e[0] = Math.min(e[0], v[0]);
				e[1] = Math.max(e[1], v[0]);
				e[2] = Math.min(e[2], v[1]);
				e[3] = Math.max(e[3], v[1]);
				e[4] = Math.max(e[4], v[2]);
				e[5] = Math.min(e[5], v[2]);
			}
		}
		return e;
	}

	/** The surface elevation at (x, y): inverse-distance weighted from the shots' and receivers' Elevation (0 without). */
	public static double surfaceElevation(double x, double y) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		// The tiny starting weight makes the result 0 rather than NaN when neither table has an
		// Elevation column.
		double sum = 0, weights = 1e-30;
		for (Table_Abstract t : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
		{
			if (!t.column_exists(Tools_Ensemble.ELEVATION))
				continue;
			int cx = t.column_indexOfColumn(Tools_Ensemble.X), cy = t.column_indexOfColumn(Tools_Ensemble.Y), cz = t.column_indexOfColumn(Tools_Ensemble.ELEVATION);
			for (int r = 0; r < t.row_count(); r++)
			{
				double d2 = Math.pow(t.getDouble(r, cx) - x, 2) + Math.pow(t.getDouble(r, cy) - y, 2);
				// A station at (x, y) weighs 1 and one 10 m away weighs 1/101, so near stations
				// dominate and no weight is infinite.
				double w = 1.0 / (1.0 + d2);
				sum += w * t.getDouble(r, cz);
				weights += w;
			}
		}
		return sum / weights;
	}
}
