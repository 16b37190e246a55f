/*
 * Lists the stack manager's keys in a combo box, once at construction, and forwards each action of
 * the box to the given listener with the key now selected. Keys added to the manager later do not
 * appear.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/** Chooses the stack (by its key in the session's stack manager) a window shows; the listener hears of each choice. */
public class SourceSelector extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener events = new GenericObjectListener();
	protected JComboBox<String> keyBox = new JComboBox<String>();

	public SourceSelector(GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, 3, null);
		try
		{
			// The box is filled before this panel listens to it, so the first key becoming
			// selected is not broadcast.
			for (String key : RefractionSession2.getInstance().getStackManager().getKeys())
				keyBox.addItem(key);
			addComponent(keyBox, 10);
			keyBox.addActionListener(this);
			events.addListener(listener);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getSourceKey()
	{
		return (String) keyBox.getSelectedItem();
	}

	/**
	 * A key not in the box leaves the selection as it was.
	 */
	public void setSourceKey(String key)
	{
		keyBox.setSelectedItem(key);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		events.broadcast(this, getSourceKey());
	}
}
