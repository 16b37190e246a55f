package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JCheckBox;

/**
 * Which end of a trace a trace-table scan tests against the project's drawn area: the shot (start), the receiver
 * (end) or the midpoint. The scan keeps a trace only where each point checked lies inside the area.
 */
public class ScanOptionsPanel extends LinearLayoutWidget
{
	protected JCheckBox startCheck = new JCheckBox("Shot inside the area");
	protected JCheckBox endCheck = new JCheckBox("Receiver inside the area");
	protected JCheckBox midCheck = new JCheckBox("Midpoint inside the area");

	public ScanOptionsPanel()
	{
		super(Direction.Vertical, 3, "Area");
		try
		{
			addComponent(startCheck, 0);
			addComponent(endCheck, 0);
			addComponent(midCheck, 0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Nothing checked. */
	public void reset()
	{
		startCheck.setSelected(false);
		endCheck.setSelected(false);
		midCheck.setSelected(false);
	}

	public boolean getCheckStart() { return startCheck.isSelected(); }
	public boolean getCheckEnd() { return endCheck.isSelected(); }
	public boolean getCheckMid() { return midCheck.isSelected(); }
}
