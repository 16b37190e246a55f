/*
 * A modal chooser that is built, filled and shown inside its constructor. Both buttons call
 * actionPerformed, which writes the chosen name only when OK is pressed with a row selected, and
 * then closes the dialog in every case.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** Lets the user pick one of the project's saved delay models; on OK its name becomes the application's selection (SharedApplicationData.v). Shown at once. */
public class SessionLoader extends JDialog implements ActionListener
{
	/**
	 * The names are read from DelayModel.loadNames() once, when the field is set up, so the list
	 * does not change while the dialog is open.
	 */
	protected JList<String> list = new JList<String>(DelayModel.loadNames().toArray(new String[0]));
	protected JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");

	public SessionLoader(Component parent, String title)
	{
		setTitle(title);
		// Because the dialog is application-modal, setVisible(true) in the constructor blocks
		// until dispose(), so the caller can read SharedApplicationData.v as soon as the
		// constructor returns.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// pack() runs first so the dialog has its final size before setLocationRelativeTo centres
		// it on the parent.
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// If no row is selected, OK works like Cancel: v keeps whatever value it had before.
		if (e.getSource() == okButton && list.getSelectedValue() != null)
			SharedApplicationData.singleton().v = list.getSelectedValue();
		dispose();
	}
}
