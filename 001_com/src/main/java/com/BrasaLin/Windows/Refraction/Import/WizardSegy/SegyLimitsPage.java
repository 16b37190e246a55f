/*
 * reset copies the three offset settings into the controls and enables the fields to match the
 * checkbox. Toggling the checkbox only changes whether the fields are enabled. applySettings
 * parses the fields back into the settings. validatePage always returns true, so text that cannot
 * be parsed never blocks the wizard.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page that edits the offset limits of the SEG-Y import: whether they apply, and the smallest and
 * largest offset kept (the import takes them as offsetMode, offsetMin and offsetMax).
 */
@SuppressWarnings("serial")
public class SegyLimitsPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
	protected SegyImportSettings settings;
	protected JCheckBox limitCheck = new JCheckBox("Keep only the traces within the offset limits");
	protected JTextField minField = new JTextField("");
	protected JTextField maxField = new JTextField("");

	public SegyLimitsPage(SegyImportSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.settings = settings;
			addComponent(limitCheck, 0);
			addHorzPair(new JLabel("Minimum offset"), 0, minField, 10);
			addHorzPair(new JLabel("Maximum offset"), 0, maxField, 10);
			addStretch(10);
			limitCheck.addActionListener(this);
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
			limitCheck.setSelected(settings.offsetMode);
			// Float.toString shows, for example, 20000.0f as "20000.0".
			minField.setText(Float.toString(settings.offsetMin));
			maxField.setText(Float.toString(settings.offsetMax));
			// This must run after setSelected, because the enabled state of the fields is read
			// from the checkbox.
			updateEnabledStates();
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
		try
		{
			// Both fields are read even when the checkbox is off, so the stored minimum and
			// maximum still update.
			settings.offsetMode = limitCheck.isSelected();
			// extractDouble is given the field, 0.0, 0.0 and 50000.0 here. For the maximum below
			// it is given 20000.0, 0.0 and 510000.0. Each result is narrowed to float.
			settings.offsetMin = (float) Tools_Widget.extractDouble(minField, 0.0, 0.0, 50000.0);
			settings.offsetMax = (float) Tools_Widget.extractDouble(maxField, 20000.0, 0.0, 510000.0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateEnabledStates()
	{
		// Both fields follow the checkbox: they are editable only while the limits apply.
		minField.setEnabled(limitCheck.isSelected());
		maxField.setEnabled(limitCheck.isSelected());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			updateEnabledStates();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
