package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.EchoTrace;
import com.BrasaLin.Windows.Shared.StringListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.util.ArrayList;

/**
 * An Echos wizard page for the shot or the receiver table: the names of the columns carried over to the survey's
 * table. A required page needs one name at least; a page that needs the survey goes on only once one is chosen.
 */
public class TablePage extends LinearLayoutWidget implements WizardPage
{
	protected boolean required, needsSurvey;
	protected String description;
	protected EchoSettings settings;
	protected DataSource source;
	protected StringListPanel columnList;
	protected ArrayList<String> columns = new ArrayList<String>();

	public TablePage(boolean required, String title, String description, EchoSettings settings, DataSource source, boolean needsSurvey)
	{
		super(Direction.Vertical, 3, null);
		this.required = required;
		this.description = description;
		this.settings = settings;
		this.source = source;
		this.needsSurvey = needsSurvey;
		columnList = new StringListPanel(title);
		addComponent(columnList, 10);
	}

	public void reset()
	{
		columnList.setItems(columns, false);
	}

	public boolean validatePage()
	{
		return (!required || !columnList.getItems().isEmpty()) && (!needsSurvey || settings.survey != null);
	}

	public void applySettings()
	{
		columns = new ArrayList<String>(columnList.getItems());
	}

	/** The columns of the page as the context carried over. */
	public EchoContext getContext()
	{
		EchoContext context = new EchoContext();
		for (String name : columns)
			context.addTrace(new EchoTrace(name));
		return context;
	}
}
