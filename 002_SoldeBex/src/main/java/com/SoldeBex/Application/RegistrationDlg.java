/*
 * Builds a vertical form of five labelled text fields, each filled from the cookie's current
 * label, account, company, product and serial, with Save and Cancel buttons that get this form as
 * their listener. On Save, the field texts are copied back into the cookie before cookie.save()
 * runs. Either button then disposes of the enclosing window, if the form sits in one. Failures are
 * handed to ExceptionMonitor instead of escaping the event handler.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** The registration form of an InfoCookie: its details are edited and, on Save, written to the cookie file. */
public class RegistrationDlg extends LinearLayoutWidget implements ActionListener
{
	/**
	 * The cookie is edited in place. Save writes the field texts straight into its public fields
	 * before save() runs, so the caller's object holds the new texts even when save() throws.
	 */
	protected final InfoCookie cookie;
	protected final JTextField labelField, accountField, companyField, productField, serialField;
	protected final JButton saveButton, cancelButton;

	public RegistrationDlg(InfoCookie cookie)
	{
		super(Direction.Vertical, 3, null);
		this.cookie = cookie;
		GridLayoutWidget grid = createGridLayoutWidget(3, 10);
		labelField = new JTextField(cookie.label, 20);
		accountField = new JTextField(cookie.account, 20);
		companyField = new JTextField(cookie.company, 20);
		productField = new JTextField(cookie.product, 20);
		serialField = new JTextField(cookie.serial, 20);
		grid.addSimple(0, new JLabel("Name"), labelField);
		grid.addSimple(1, new JLabel("Account"), accountField);
		grid.addSimple(2, new JLabel("Company"), companyField);
		grid.addSimple(3, new JLabel("Product"), productField);
		grid.addSimple(4, new JLabel("Serial"), serialField);
		LinearLayoutWidget buttons = createHorizontal(3, null, 0);
		buttons.addStretch(10);
		saveButton = buttons.createButton("Save", this, 0);
		cancelButton = buttons.createButton("Cancel", this, 0);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Only Save copies the fields. Cancel falls through to the dispose below and leaves
			// the cookie untouched.
			if(e.getSource() == saveButton)
			{
				cookie.label = labelField.getText();
				cookie.account = accountField.getText();
				cookie.company = companyField.getText();
				cookie.product = productField.getText();
				cookie.serial = serialField.getText();
				cookie.save();
			}
			// getWindowAncestor returns null while the form is not inside a window, and the check
			// then skips dispose.
			Window w = SwingUtilities.getWindowAncestor(this);
			if(w != null)
				w.dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
