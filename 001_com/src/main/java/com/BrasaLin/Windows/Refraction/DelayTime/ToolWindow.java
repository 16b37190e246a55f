package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeColumns;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The delay-time tools: the options dialog, the refractor velocities and the statics columns computed from the delays of both tables.
 */
public class ToolWindow extends LinearLayoutWidget implements ActionListener
{
	protected JButton optionsButton, velocityButton, columnsButton;

	public ToolWindow()
	{
		super(Direction.Vertical, 3, null);
		optionsButton = createButton("Delay options", this, 0);
		velocityButton = createButton("Refractor velocities", this, 0);
		columnsButton = createButton("Compute statics columns", this, 0);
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
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
