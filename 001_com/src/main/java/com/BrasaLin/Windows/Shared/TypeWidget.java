/*
 * Builds one radio button per entry of TYPES in a single ButtonGroup, so at most one is selected
 * at a time, and reports each click to the change listeners as the selected type name. The names
 * in TYPES are both the button labels and the values returned and accepted.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/** Chooses the kind of seismic data of an import: post-stack (a volume of stacked traces) or pre-stack gathers. */
public class TypeWidget extends LinearLayoutWidget implements ActionListener
{
	public static final String[] TYPES = { "PostStack", "PreStack" };

	protected GenericObjectListener changeListener = new GenericObjectListener();
	protected JRadioButton[] buttons = new JRadioButton[TYPES.length];

	public TypeWidget(int spacing, String title)
	{
		super(Direction.Horizontal, spacing, title);
		try
		{
			ButtonGroup group = new ButtonGroup();
			for (int i = 0; i < TYPES.length; i++)
			{
				// The first button starts selected, so getSelectedType returns "PostStack" before
				// any click.
				buttons[i] = new JRadioButton(TYPES[i], i == 0);
				group.add(buttons[i]);
				buttons[i].addActionListener(this);
				addComponent(buttons[i], 0);
			}
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	public String getSelectedType()
	{
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].isSelected())
				return TYPES[i];
		// Reached only when no button is selected.
		return TYPES[0];
	}

	/**
	 * Matching ignores case, so "prestack" selects PreStack; this sets the selection without
	 * firing an action, so the change listeners are not told.
	 */
	public void setSelectedType(String type)
	{
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setSelected(TYPES[i].equalsIgnoreCase(type));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Fires on every click, even on the button already selected, sending the current type
		// name.
		changeListener.broadcast(this, getSelectedType());
	}
}
