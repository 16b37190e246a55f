package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FWI.FwiModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A new 3D model for the FWI panel: a dialog for its name, bin size, depth step, depth margin below the stations, the
 * velocity below the surface and whether the stations' elevations shape it. Accepted, the model is built over the
 * project's shots and receivers along their main axis with a velocity gradient, takes the columns of the interactive
 * tomography model where it has rays (interpolated as chosen), is kept under its name and becomes the session's.
 */
public class TomographyWindow extends JDialog implements ActionListener
{
	public enum ModelType { FWI3D }
	public enum Interpolation { Nearest, Linear }

	public boolean accepted = false;
	public JTextField nameField = new JTextField("Model"), binField = new JTextField("25"), stepField = new JTextField("5");
	public JTextField marginField = new JTextField("100"), velocityField = new JTextField("3000");
	public JCheckBox elevationCheck = new JCheckBox("Elevations");
	public JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected ModelType type;
	protected Interpolation interpolation;

	public TomographyWindow(ModelType type, Interpolation interpolation)
	{
		this.type = type;
		this.interpolation = interpolation;
		LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
		layout.addHorzPair(new JLabel("Name"), 0, nameField, 10);
		layout.addHorzPair(new JLabel("Bin size"), 0, binField, 10);
		layout.addHorzPair(new JLabel("Depth step"), 0, stepField, 10);
		layout.addHorzPair(new JLabel("Depth margin"), 0, marginField, 10);
		layout.addHorzPair(new JLabel("Velocity"), 0, velocityField, 10);
		layout.addComponent(elevationCheck, 0);
		layout.addHorzPair(okButton, 10, cancelButton, 10);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(layout);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setSize(350, 300);
		setLocationRelativeTo(null);
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
				accepted = compute() != null;
			setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Builds the model (see above) and makes it the session's; null without a name. */
	public FwiModel compute() throws Exception
	{
		String name = Tools_Strings.removeCrap(nameField.getText(), true);
		if (name.length() < 1)
			return null;
		RefractionSession2 session = RefractionSession2.getInstance();
		double angle = FileNameChecker.computeInlineAngle(session.shotTable(), session.receiverTable());
		FwiModel model = new FwiModel(angle, Tools_Widget.extractDouble(marginField, 100, 0, 1e5), Tools_Widget.extractDouble(binField, 25, 1, 1e5),
				Tools_Widget.extractDouble(stepField, 5, 0.1, 1e4), true, elevationCheck.isSelected(), Tools_Widget.extractDouble(velocityField, 3000, 1, 1e5));
		if (session.getTomographyModel().getSelectedRay() != null)
			model.extendBottom(interpolation.ordinal());
		model.save(name);
		model.name = name;
		session.setFwiModel(model);
		return model;
	}
}
