/*
 * EchoChannelPage shares EchoImportState with the other import pages. onEnter opens a survey for
 * the chosen folder, reset lists that survey's profiles and restores the earlier choice, and
 * applySettings stores the chosen index and builds the EchoProfile from it. reset reads
 * state.survey, so it depends on the survey that onEnter opened.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoProfile;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Page of the Echos import that opens the survey in the chosen folder and takes the profile to import.
 */
@SuppressWarnings("serial")
public class EchoChannelPage extends LinearLayoutWidget implements WizardPage
{
	protected EchoImportState state;
	protected DefaultListModel<String> profileNames = new DefaultListModel<String>();
	protected JList<String> profileList = new JList<String>(profileNames);
	protected JLabel statusLabel = new JLabel(" ");
	/**
	 * Holds the folder whose survey is currently in state.survey. It is null until onEnter first
	 * opens a survey.
	 */
	protected String surveyFolder = null;

	public EchoChannelPage(EchoImportState state)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.state = state;
			profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			addComponent(new JScrollPane(profileList), 10);
			addComponent(statusLabel, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Opens the survey of the chosen folder. */
	@Override
	public void onEnter()
	{
		try
		{
			// The survey is reopened only when none exists or the folder has changed. Coming back
			// with the same folder keeps both the survey and the selection.
			if (state.survey == null || !state.sourceDir.equals(surveyFolder))
			{
				surveyFolder = state.sourceDir;
				state.survey = new XtParadigmSurvey(surveyFolder, 0);
				// A newly opened survey makes the old index meaningless, so -1 means no profile is
				// chosen.
				state.selectedIndex = -1;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the profiles of the survey. */
	@Override
	public void reset()
	{
		try
		{
			profileNames.clear();
			statusLabel.setForeground(Color.red);
			// Even an invalid survey still lists its lines; the label just shows the survey's
			// error message.
			statusLabel.setText(state.survey.isValid() ? " " : state.survey.getErrorMessage());
			for (int i = 0; i < state.survey.getLineCount(); i++)
			{
				profileNames.addElement(state.survey.getLine(i).getName());
			}
			// The stored index is restored only when it is within the list; -1 or an index past
			// the end leaves the list unselected.
			if (state.selectedIndex >= 0 && state.selectedIndex < profileNames.size())
			{
				profileList.setSelectedIndex(state.selectedIndex);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean validatePage()
	{
		// The wizard cannot move past this page until a profile is selected.
		return profileList.getSelectedIndex() >= 0;
	}

	@Override
	public void applySettings()
	{
		try
		{
			state.selectedIndex = profileList.getSelectedIndex();
			if (state.selectedIndex < 0) return;
			// The profile is opened by its line id, cast to int, not by its position in the list.
			int id = (int) state.survey.getLine(state.selectedIndex).getId();
			state.echoProfile = new EchoProfile(state.survey, id);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
