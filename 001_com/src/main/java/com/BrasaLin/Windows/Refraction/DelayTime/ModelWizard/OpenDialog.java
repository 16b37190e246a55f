/*
 * A modal dialog asking for a delay model's name, either picked from the saved names or typed. OK
 * closes it only for a valid name. Callers call display, which blocks, then read isConfirmed and
 * getSelectedName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/** Asks for the name of a delay model to open: one of the project's saved models, or a new name (a new model from the project's tables). */
public class OpenDialog extends JDialog implements ActionListener
{
	/**
	 * The saved names are read once, when the dialog is built.
	 */
	protected JComboBox<String> nameCombo = new JComboBox<String>(DelayModel.loadNames().toArray(new String[0]));
	protected JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected boolean confirmed = false;

	public OpenDialog()
	{
		setTitle("Open delay model");
		// Because the dialog is modal, display returns only after the dialog is disposed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		nameCombo.setEditable(true);
		getContentPane().add(nameCombo, BorderLayout.CENTER);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
		setLocationRelativeTo(null);
	}

	public void display()
	{
		setVisible(true);
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public String getSelectedName()
	{
		// Reading the editor's item means a name typed but not yet committed is still taken.
		Object item = nameCombo.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// OK with an empty or invalid name leaves the dialog open with confirmed false. Cancel, or
		// closing the window, ends with confirmed false.
		confirmed = e.getSource() == okButton && com.SoldeBex.Tools.Tools_Strings.isAlphaNumeric(getSelectedName(), true, false) && !getSelectedName().isEmpty();
		if (confirmed || e.getSource() == cancelButton)
			dispose();
	}
}
