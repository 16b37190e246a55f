package com.BrasaLin.Windows.Shared;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** The settings of a view, one tab per group of settings. */
public class SettingsPanel extends JTabbedPane
{
	public void addPanel(String title, JComponent panel)
	{
		addTab(title, panel);
	}
}
