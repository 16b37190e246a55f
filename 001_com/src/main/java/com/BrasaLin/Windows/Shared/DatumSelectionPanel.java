package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The choice of a datum, typed or picked, with its title on its left; a change is broadcast.
 */
@SuppressWarnings("serial")
public class DatumSelectionPanel extends LinearLayoutWidget implements ActionListener
{
	protected JComboBox<String> combo = new JComboBox<String>();
	protected GenericObjectListener notifier = new GenericObjectListener();

	public DatumSelectionPanel(int spacing, String title)
	{
		super(Direction.Horizontal, spacing, null);
		try
		{
			combo.setEditable(true);
			addComponent(new JLabel(title), 0);
			addComponent(combo, 10);
			combo.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getSelectionNotifier()
	{
		return notifier;
	}

	/** The datum chosen, or "" when none is. */
	public String getSelection()
	{
		Object item = combo.getSelectedItem();
		return item == null ? "" : item.toString();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		notifier.broadcast(this, getSelection());
	}
}
