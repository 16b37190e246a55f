/*
 * The wizard's first page, holding the statics name and a table of the model's layers. reset
 * copies state.name into the field, validatePage checks the text, and applySettings writes it
 * back. The layer table works on the delay model directly rather than through these calls.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** The first page of the model wizard: the name of the statics (the column they are written to) and the model's layers. */
public class ElevationStep extends LinearLayoutWidget implements WizardPage
{
	protected RefractionModel state;
	protected JTextField nameField = new JTextField();
	protected JLabel statusLabel = new JLabel(" ");

	public ElevationStep(RefractionModel state)
	{
		super(Direction.Vertical, 3, null);
		this.state = state;
		addHorzPair(new JLabel("Statics name"), 0, nameField, 10);
		addComponent(statusLabel, 0);
		addComponent(new ModelTablePanel(state.getDelayModel()), 10);
	}

	@Override
	public void reset()
	{
		nameField.setText(state.name);
	}

	@Override
	public boolean validatePage()
	{
		// The name must be non-empty and pass isAlphaNumeric with flags (true, false). The label
		// shows a single space when the name is valid, so it keeps its line height.
		boolean ok = com.SoldeBex.Tools.Tools_Strings.isAlphaNumeric(nameField.getText(), true, false) && nameField.getText().length() > 0;
		statusLabel.setText(ok ? " " : "A name of letters and digits");
		return ok;
	}

	@Override
	public void applySettings()
	{
		// state.name changes only here, not while the user types.
		state.name = nameField.getText();
	}
}
