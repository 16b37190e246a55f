/*
 * reset pre-fills the name, validatePage requires text that is not blank, and applySettings stores
 * the trimmed text in the shared echo settings.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page of the Echos import that names the header settings (the dictionary) the import keeps.
 */
@SuppressWarnings("serial")
public class EchoDictionaryPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoImportState state;
	protected JTextField nameField = new JTextField("");

	public EchoDictionaryPage(EchoImportState state)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.state = state;
			addHorzPair(new JLabel("Header settings name"), 0, nameField, 10);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset()
	{
		String name = state.echoSettings.getName();
		// If the settings have no name yet (null or empty), the project name is offered instead.
		nameField.setText(name == null || name.isEmpty() ? state.projectName : name);
	}

	@Override
	public boolean validatePage()
	{
		// The text is trimmed before the check, so a name made only of spaces is rejected.
		return nameField.getText().trim().length() > 0;
	}

	@Override
	public void applySettings()
	{
		state.echoSettings.setName(nameField.getText().trim());
	}
}
