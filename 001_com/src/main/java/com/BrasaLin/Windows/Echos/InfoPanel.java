package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

/**
 * The Echos wizards' survey page: the survey folder, opened through EchoFormat, and the line of the survey (its
 * number is the settings' rank).
 */
public class InfoPanel extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected EchoSettings settings;
	protected FileChooserWidget folderWidget;
	protected SurveyLineListWidget lineList = new SurveyLineListWidget();

	public InfoPanel(EchoSettings settings)
	{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		folderWidget = new FileChooserWidget(true, 3, "Survey folder", this);
		addComponent(folderWidget, 0);
		addComponent(lineList, 10);
	}

	/** Opens the survey of the folder chosen and lists its lines. */
	public void handleGenericObjectListener(Object sender, Object value)
	{
		try
		{
			lineList.setSurvey(EchoFormat.openSurvey(folderWidget.getPath(), "", 0));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reset()
	{
		if (settings.survey != null && lineList.getSurvey() != settings.survey)
			lineList.setSurvey(settings.survey);
		lineList.selectValue(settings.rank);
	}

	public boolean validatePage()
	{
		return lineList.getSurvey() != null && lineList.getSelectedValue() >= 0;
	}

	public void applySettings()
	{
		settings.survey = lineList.getSurvey();
		settings.rank = lineList.getSelectedValue();
	}
}
