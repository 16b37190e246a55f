package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The GLI panel as a tab of the main window: the content of a {@link GliDialog} (map of the GLI model's locations,
 * the gather of the selected one with its picks, the layer model) shown in place of the dialog.
 */
public class CallerInfo extends JPanel
{
	protected GliDialog dialog;

	public CallerInfo()
	{
		super(new BorderLayout());
		try
		{
			dialog = new GliDialog();
			dialog.refreshAll();
			add(dialog.getContentPane(), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GliDialog getDialog()
	{
		return dialog;
	}
}
