package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeVelocityGrid;
import com.BrasaLin.Action.Refraction.MoveoutTrendAction;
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
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * The delay-time tools: the options dialog, the refractor velocities, the statics columns computed from the delays
 * of both tables, the apparent velocities of the picks gridded into a trace column (as they are, or as velocities
 * about a reference), the refractor velocity grid, the moveout trend, the delay-time profile panel, and the
 * delay-time wizard, whose choices (the statics name, the datum, the refractor, the values and their polygon usage)
 * go to the project's refractor model and to the wizard's settings (params). Below, the gather tools
 * (DelayTimePanel) on the shot or receiver gather last selected in a view.
 */
public class ToolWindow extends LinearLayoutWidget implements ActionListener, Messenger.Listener
{
	protected JButton optionsButton, velocityButton, columnsButton, wizardButton, apparentButton, gridButton, velocityGridButton,
			trendButton, profileButton;
	public DelayTimeParams params;
	protected DelayTimePanel gatherPanel = new DelayTimePanel();
	protected Ensemble ensemble = new Ensemble();

	public ToolWindow()
	{
		super(Direction.Vertical, 3, null);
		optionsButton = createButton("Delay options", this, 0);
		velocityButton = createButton("Refractor velocities", this, 0);
		columnsButton = createButton("Compute statics columns", this, 0);
		wizardButton = createButton("Delay-time wizard", this, 0);
		apparentButton = createButton("Apparent velocities of the picks", this, 0);
		gridButton = createButton("Velocity column from the apparent velocities", this, 0);
		velocityGridButton = createButton("Refractor velocity grid", this, 0);
		trendButton = createButton("Moveout trend", this, 0);
		profileButton = createButton("Delay-time profile", this, 0);
		addComponent(gatherPanel, 10);
		Messenger.singleton().addListener(this);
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
			else if (e.getSource() == apparentButton)
				new DelayTimeParamsDialog();
			else if (e.getSource() == gridButton)
				new DelayTimeApplyDialog();
			else if (e.getSource() == velocityGridButton)
				RefractionSession2.getInstance().issue(new DelayTimeVelocityGrid());
			else if (e.getSource() == trendButton)
				RefractionSession2.getInstance().issue(new MoveoutTrendAction());
			else if (e.getSource() == profileButton)
				SharedApplicationData.singleton().getComponentManager().showComponent(DelayTimePanel3.class.getName(), null, null, true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The gather of the shot or receiver selected in a view goes to the gather tools. */
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object value)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			if (message == Messenger.Message.ShotSelected && session.shotIndex().containsKey((Integer) value))
			{
				session.ensemble_Shot(ensemble, session.shotIndex().get((Integer) value), false);
				gatherPanel.setPickPlane(PickPlaneEnum.Shot);
				gatherPanel.setEnsemble(ensemble);
			}
			else if (message == Messenger.Message.ReceiverSelected && session.receiverIndex().containsKey((Integer) value))
			{
				session.ensemble_Receiver(ensemble, session.receiverIndex().get((Integer) value), false);
				gatherPanel.setPickPlane(PickPlaneEnum.Receiver);
				gatherPanel.setEnsemble(ensemble);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The delay-time wizard on the project's refractor model and new settings (params). */
	public Wizard createWizard()
	{
		DelayTimeModel model = RefractionSession2.getSettings();
		params = new DelayTimeParams();
		ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();
		steps.add(new Wizard.WizardStep(new ProjectNamePanel(model), "Name", "The name of the statics"));
		steps.add(new Wizard.WizardStep(new DelayTimeDataPage(params), "Data", "The refractors and the datum of the shots"));
		steps.add(new Wizard.WizardStep(new RefractorChoicePage(params), "Refractor", "The refractor the statics are computed on"));
		steps.add(new Wizard.WizardStep(new DelayTimeSetupPanel(model), "Setup", "The datum of the statics"));
		steps.add(new Wizard.WizardStep(new DelayTimePage(params), "Values", "The values and their polygon usage"));
		steps.add(new Wizard.WizardStep(new DelayTimeChoicePage(params), "Change", "What the statics change"));
		return new Wizard(steps, "Delay-time wizard", 650, 550);
	}
}
