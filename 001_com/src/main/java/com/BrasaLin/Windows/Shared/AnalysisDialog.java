package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A modal dialog asking for a few values, one labelled field each. showDialog waits for OK or Cancel; accepted
 * tells which. getValue reads a field as a number kept within its limits (the default where it is none).
 */
public class AnalysisDialog extends JDialog
{
	public boolean accepted = false;
	protected ArrayList<JLabel> labels = new ArrayList<JLabel>();
	protected ArrayList<JTextField> fields = new ArrayList<JTextField>();
	protected JLabel messageLabel = new JLabel(" ");
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");

	public AnalysisDialog(Component parent, String title, String... fieldLabels)
	{
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, Dialog.ModalityType.APPLICATION_MODAL);
		try
		{
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget grid = new GridLayoutWidget(3, null);
			for (int i = 0; i < fieldLabels.length; i++)
			{
				labels.add(new JLabel(fieldLabels[i]));
				fields.add(new JTextField(""));
				grid.addSimple(i, labels.get(i), fields.get(i));
			}
			getContentPane().add(messageLabel, BorderLayout.NORTH);
			getContentPane().add(grid, BorderLayout.CENTER);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(e -> close(true));
			cancelButton.addActionListener(e -> close(false));
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setLocationRelativeTo(parent);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void close(boolean ok)
	{
		accepted = ok;
		setVisible(false);
	}

	/** Shows the dialog until OK or Cancel. */
	public void showDialog()
	{
		accepted = false;
		pack();
		setVisible(true);
	}

	/** Shows the dialog with a message above the fields. */
	public void showDialog(String message)
	{
		messageLabel.setText(message);
		showDialog();
	}

	public void setValue(int index, String text)
	{
		fields.get(index).setText(text);
	}

	public void setFieldLabel(int index, String text)
	{
		labels.get(index).setText(text);
	}

	public String getText(int index)
	{
		return fields.get(index).getText();
	}

	/** The field's number within min..max; the default where the field holds no number. */
	public double getValue(int index, double defaultValue, double min, double max)
	{
		try
		{
			double value = Double.parseDouble(getText(index).trim());
			if (Double.isNaN(value)) return defaultValue;
			return Math.max(min, Math.min(max, value));
		}
		catch (Exception e) { return defaultValue; }
	}
}
