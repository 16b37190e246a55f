package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;

/**
 * A viewer of the project's shot gathers: the shot of the row chosen in the shot table, shown with the trace
 * display settings of the widget beside it.
 */
public class EnsembleViewWindow extends JSplitPane implements TabContent
{
	protected EnsembleSettingsWidget settingsWidget = new EnsembleSettingsWidget(null);
	protected EnsembleView view = new EnsembleView(1);
	protected JSpinner shotSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	protected Ensemble ensemble = new Ensemble();

	public EnsembleViewWindow()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			LinearLayoutWidget left = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget row = left.createHorizontal(3, null, 0);
			row.addComponent(new JLabel("Shot row"), 0);
			row.addComponent(shotSpinner, 10);
			left.addComponent(settingsWidget, 0);
			left.addStretch(10);
			setLeftComponent(left);
			setRightComponent(view);
			view.setSettingsWidget(settingsWidget);
			shotSpinner.addChangeListener(e -> showShot(((Number) shotSpinner.getValue()).intValue()));
			showShot(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the traces of the shot in that row of the shot table (none past its end). */
	public void showShot(int shotRow)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			ensemble.clearTraces(false);
			if (shotRow >= 0 && shotRow < session.shotTable().row_count())
				session.ensemble_Shot(ensemble, shotRow, true);
			view.setEnsemble(0, ensemble);
			view.updateView();
			view.resetView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	public String getTitle() { return "Gathers"; }
	public String getSubtitle() { return null; }
	public String getDescription2() { return null; }
	public boolean isTabEnabled() { return true; }
}
