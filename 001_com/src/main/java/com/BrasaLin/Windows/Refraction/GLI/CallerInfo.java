package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliSplitPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The GLI panel as a tab of the main window: the content of a {@link GliDialog} (map of the GLI model's locations,
 * the gather of the selected one with its picks, the layer model) shown in place of the dialog, beside the hybrid
 * GLI / delay-time panel.
 */
public class CallerInfo extends JPanel
{
	protected GliDialog dialog;
	protected HybridGliSplitPanel hybridPanel;

	public CallerInfo()
	{
		super(new BorderLayout());
		try
		{
			dialog = new GliDialog();
			dialog.refreshAll();
			hybridPanel = new HybridGliSplitPanel();
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("GLI", dialog.getContentPane());
			tabs.addTab("Hybrid GLI / delay time", hybridPanel);
			add(tabs, BorderLayout.CENTER);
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

	public HybridGliSplitPanel getHybridPanel()
	{
		return hybridPanel;
	}
}
