/*
 * Builds the session's VNS ray tracer from the interactive picks through a modal dialog. On OK,
 * compute reads the node spacing, depth step and depth and lays nodes over ModelType.extent of the
 * shots and receivers. It fills each node with ModelType.surfaceElevation and a slowness column
 * from the pick profiles. The session's ray tracer is then replaced, and so is its tomography
 * model, with one built on the new tracer. Cancel hides the dialog, leaving accepted false.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.RayTracer;
import com.BrasaLin.Windows.Refraction.Tomography.ModelType;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The VNS model from the interactive picks: a dialog for the node spacing, the depth step and the depth; accepted,
 * the nodes cover the project's shots and receivers, each with its surface elevation and the picks' velocity
 * profile back-projected there, and the model and its station delays become the session's (getResultModel).
 */
public class VnsSolver extends JDialog implements ActionListener
{
	public enum PickSource { InteractivePicks }

	public boolean accepted = false;
	public JTextField spacingField = new JTextField("100"), stepField = new JTextField("10"), depthField = new JTextField("500");
	public JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected RayTracer result;

	public VnsSolver(PickSource source)
	{
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Node spacing"), 0, spacingField, 10);
		layout.addHorzPair(new JLabel("Depth step"), 0, stepField, 10);
		layout.addHorzPair(new JLabel("Depth"), 0, depthField, 10);
		layout.addHorzPair(okButton, 10, cancelButton, 10);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(layout);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setSize(350, 200);
		setLocationRelativeTo(null);
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	public RayTracer getResultModel()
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
				compute();
				// If compute throws, the dialog stays open and accepted stays false; the error
				// goes to ExceptionMonitor.
				accepted = result != null;
			}
			setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void compute() throws Exception
	{
		double spacing = Tools_Widget.extractDouble(spacingField, 100, 1, 1e5), step = Tools_Widget.extractDouble(stepField, 10, 0.1, 1e4);
		double depth = Tools_Widget.extractDouble(depthField, 500, 1, 1e5);
		RefractionSession2 session = RefractionSession2.getInstance();
		double[] extent = ModelType.extent(session);
		// Counts round the span up: 950 with spacing 100 gives 1 + 10 = 11 traces, one more than
		// the truncation in ModelType.compute gives for the same span.
		int traces = 1 + (int) Math.ceil((extent[1] - extent[0]) / spacing), lines = 1 + (int) Math.ceil((extent[3] - extent[2]) / spacing);
		// Depths run from 0 by step up to depth: depth 500 and step 10 give 51 values, 0 to 500.
		float[] depths = new float[1 + (int) (depth / step)];
		for (int i = 0; i < depths.length; i++)
			depths[i] = (float) (i * step);
		RayTracer model = new RayTracer(extent[0], extent[2], spacing, lines, traces, depths);
		TomographyModel picks = session.getTomographyModel();
		// The profiles are built one step past depth.
		picks.buildProfiles(depth + step, step);
		// A single array is refilled for every node before setProfile receives it.
		float[] slowness = new float[depths.length];
		for (int il = 0; il < lines; il++)
			for (int it = 0; it < traces; it++)
			{
				model.traceAt(il, it);
				picks.accumulateValues(model.worldX, model.worldY);
				for (int i = 0; i < depths.length; i++)
					slowness[i] = (float) (1000.0 / Math.max(1.0, picks.values[Math.min(i, picks.values.length - 1)]));
				model.setProfile(il, it, (float) ModelType.surfaceElevation(model.worldX, model.worldY), slowness);
			}
		result = model;
		session.setRayTracer(model);
		// Done last, so a failure while filling nodes leaves the session's tracer and tomography
		// model unchanged.
		session.setTomographyModel(new com.BrasaLin.Refraction.Tomography.VNS.TomographyModel(model, session.shotTable(), session.receiverTable()));
	}
}
