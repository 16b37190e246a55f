/*
 * Edits two text settings of an Echos wizard: reset copies the shared settings' name and notes
 * into the fields, and applySettings writes the trimmed field text back, so edits reach the
 * settings only through applySettings; validatePage accepts any text, empty included.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The Echos wizards' options page: the column of the survey's tables that holds the line, and the notes.
 */
public class OptionPanel extends LinearLayoutWidget implements WizardPage
{
	protected EchoSettings settings;
	protected JTextField nameField = new JTextField(), notesField = new JTextField();

	public OptionPanel(EchoSettings settings)
	{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		GridLayoutWidget grid = createGridLayoutWidget(3, 0);
		grid.addSimple(0, new JLabel("Line column"), nameField);
		grid.addSimple(1, new JLabel("Notes"), notesField);
		addStretch(10);
	}

	public void reset()
	{
		nameField.setText(settings.name);
		notesField.setText(settings.notes);
	}

	public boolean validatePage()
	{
		return true;
	}

	public void applySettings()
	{
		// Trimming means a name of only spaces is stored as the empty string.
		settings.name = nameField.getText().trim();
		settings.notes = notesField.getText().trim();
	}
}
