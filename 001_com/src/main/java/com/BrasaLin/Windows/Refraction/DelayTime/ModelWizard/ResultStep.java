/*
 * The wizard's last page. It chooses how calculate shifts the statics and the model to tie them
 * to, and shows a summary of the datum choices and layer means. reset fills the controls from the
 * state, and applySettings writes them back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/** The last page of the model wizard: how the statics are shifted (not, to a zero mean, or tied to another model's) and the choices made. */
public class ResultStep extends LinearLayoutWidget implements WizardPage
{
	protected RefractionModel state;
	/**
	 * The items must stay in ShiftType's ordinal order, because reset and applySettings convert
	 * between the two by index.
	 */
	protected JComboBox<String> shiftCombo = new JComboBox<String>(new String[] { "No shift", "Zero mean", "Tie to another model" });
	protected ComboStringListWrapper targetCombo = new ComboStringListWrapper();
	protected JLabel summary = new JLabel();

	public ResultStep(RefractionModel state)
	{
		super(Direction.Vertical, 3, null);
		this.state = state;
		addHorzPair(new JLabel("Shift"), 0, shiftCombo, 10);
		addHorzPair(new JLabel("Model"), 0, targetCombo, 10);
		addComponent(summary, 0);
		addStretch(10);
	}

	@Override
	public void reset()
	{
		shiftCombo.setSelectedIndex(state.shiftMode.ordinal());
		// The saved names are reloaded on each reset, so models saved since then are listed.
		targetCombo.setStringArray(DelayModel.loadNames());
		// The pick table's lines become HTML breaks so the label shows them on separate lines.
		summary.setText("<html>" + state.getOffsetTable() + "<br>" + state.getPickTable().replace("\n", "<br>") + "</html>");
	}

	@Override
	public boolean validatePage()
	{
		// The tie target is not checked here; calculate leaves the shift at zero when the target
		// is invalid or either table lacks its column.
		return true;
	}

	@Override
	public void applySettings()
	{
		state.shiftMode = DelayTimeParams.ShiftType.values()[shiftCombo.getSelectedIndex()];
		// The target is stored even when the shift mode is not a tie.
		state.tieTarget = targetCombo.getSelectedString();
	}
}
