package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeColumns;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeDataPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSetupPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ProjectNamePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The delay-time tools: the options dialog, the refractor velocities, the statics columns computed from the delays
 * of both tables, and the delay-time wizard, whose choices (the statics name, the datum, the refractor, the values
 * and their polygon usage) go to the project's refractor model and to the wizard's settings (params).
 */
public class ToolWindow extends LinearLayoutWidget implements ActionListener
{
	protected JButton optionsButton, velocityButton, columnsButton, wizardButton;
	public DelayTimeParams params;

	public ToolWindow()
	{
		super(Direction.Vertical, 3, null);
		optionsButton = createButton("Delay options", this, 0);
		velocityButton = createButton("Refractor velocities", this, 0);
		columnsButton = createButton("Compute statics columns", this, 0);
		wizardButton = createButton("Delay-time wizard", this, 0);
		addStretch(10);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == velocityButton)
				new VelocityInputDialog();
			else if (e.getSource() == optionsButton)
				new DelayTimeOptionsDialog().showDialog();
			else if (e.getSource() == columnsButton)
				DelayTimeColumns.computeAllTables();
			else if (e.getSource() == wizardButton)
				createWizard().run();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The delay-time wizard on the project's refractor model and new settings (params). */
	public Wizard createWizard()
	{
		DelayTimeModel model = RefractionSession2.getSettings();
		params = new DelayTimeParams();
		java.util.ArrayList<Wizard.WizardStep> steps = new java.util.ArrayList<Wizard.WizardStep>();
		steps.add(new Wizard.WizardStep(new ProjectNamePanel(model), "Name", "The name of the statics"));
		steps.add(new Wizard.WizardStep(new DelayTimeDataPage(params), "Data", "The refractors and the datum of the shots"));
		steps.add(new Wizard.WizardStep(new RefractorChoicePage(params), "Refractor", "The refractor the statics are computed on"));
		steps.add(new Wizard.WizardStep(new DelayTimeSetupPanel(model), "Setup", "The datum of the statics"));
		steps.add(new Wizard.WizardStep(new DelayTimePage(params), "Values", "The values and their polygon usage"));
		steps.add(new Wizard.WizardStep(new DelayTimeChoicePage(params), "Change", "What the statics change"));
		return new Wizard(steps, "Delay-time wizard", 650, 550);
	}
}
