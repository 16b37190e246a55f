/*
 * A modal dialog asking for a new model name, prefilled with the current one. OK closes it only
 * when the trimmed text is non-empty and alphanumeric under the same flags as the other dialogs.
 * Callers call display, then read isConfirmed, getNewName and getOldName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/** Asks for a new name of the delay model (letters, digits and underscores). */
public class RenameDialog extends JDialog implements ActionListener
{
	protected String oldName;
	protected JTextField nameField = new JTextField(20);
	protected JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected boolean confirmed = false;

	public RenameDialog(DelayModel model)
	{
		// With a null model, oldName is null and the field starts empty.
		oldName = model == null ? null : model.getName();
		setTitle("Rename delay model");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		nameField.setText(oldName == null ? "" : oldName);
		getContentPane().add(nameField, BorderLayout.CENTER);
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

	public String getNewName()
	{
		// Surrounding spaces are dropped, so "  Base " gives "Base".
		return nameField.getText().trim();
	}

	public String getOldName()
	{
		return oldName;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// An invalid name on OK leaves the dialog open. Cancel closes it with confirmed false.
		confirmed = e.getSource() == okButton && !getNewName().isEmpty() && com.SoldeBex.Tools.Tools_Strings.isAlphaNumeric(getNewName(), true, false);
		if (confirmed || e.getSource() == cancelButton)
			dispose();
	}
}
