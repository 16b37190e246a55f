package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Edits a node of the delay model: a column of the project's tables loaded into it (the column panel applies at
 * once), or on OK a single value set at the stations the value's polygon usage takes (getValue, getSettings).
 */
public class EditDialog extends JDialog implements ActionListener
{
	protected DelayTimeSettings settings = new DelayTimeSettings();
	protected DelayModelPanel valuePanel;
	protected ColumnModelPanel columnPanel;
	protected JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");
	protected boolean confirmed = false;

	public EditDialog(ModelNode node, DelayModel model)
	{
		setTitle(node.getLayer().getName() + ": " + node.getNodeType());
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		valuePanel = new DelayModelPanel(settings, model);
		columnPanel = new ColumnModelPanel(node.getLayer(), node.getNodeType(), false);
		getContentPane().add(columnPanel, BorderLayout.NORTH);
		getContentPane().add(valuePanel, BorderLayout.CENTER);
		LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		valuePanel.onEnter();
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

	public double getValue()
	{
		return settings.value;
	}

	public DelayTimeSettings getSettings()
	{
		return settings;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			valuePanel.applySettings();
			confirmed = true;
		}
		dispose();
	}
}
