/*
 * A read-only summary page. reset fills the four labels from the shared state, validatePage always
 * accepts, and applySettings changes nothing.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JLabel;

/**
 * Last page of the Echos import: shows what will be imported, where to.
 */
@SuppressWarnings("serial")
public class EchoConfirmPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoImportState state;
	protected JLabel projectLabel = new JLabel(" ");
	protected JLabel sourceLabel = new JLabel(" ");
	protected JLabel profileLabel = new JLabel(" ");
	protected JLabel limitLabel = new JLabel(" ");

	public EchoConfirmPage(EchoImportState state)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.state = state;
			addComponent(projectLabel, 0);
			addComponent(sourceLabel, 0);
			addComponent(profileLabel, 0);
			addComponent(limitLabel, 0);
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
		try
		{
			projectLabel.setText("Project: " + state.projectName + "  (" + state.destDir + ")");
			sourceLabel.setText("Echos data: " + state.sourceDir);
			// When no profile has been chosen (index -1), the profile label shows an empty name.
			String profile = (state.selectedIndex >= 0) ? state.survey.getLine(state.selectedIndex).getName() : "";
			profileLabel.setText("Profile: " + profile);
			// Only the number of entries in state.options is shown, not the entries themselves.
			limitLabel.setText("Header limits: " + state.options.size());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean validatePage()
	{
		return true;
	}

	@Override
	public void applySettings()
	{
	}
}
