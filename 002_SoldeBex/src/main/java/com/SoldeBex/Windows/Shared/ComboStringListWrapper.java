package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComboBox;

/**
 * A combo box of strings that keeps a preferred item: when its list is replaced it selects the preferred item
 * if the list holds it, else the item selected before, else the first. Its listener() is told (this, selected text)
 * of each change of selection, except while the list is being replaced.
 */
public class ComboStringListWrapper extends JComboBox<String> implements ActionListener
{
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	protected String preferred;
	protected boolean filling = false;

	public ComboStringListWrapper()
	{
		this(null);
	}

	public ComboStringListWrapper(String preferredItem)
	{
		preferred = preferredItem;
		addActionListener(this);
	}

	public GenericObjectListener listener()
	{
		return broadcaster;
	}

	/** The selected item; empty when nothing is selected. */
	public String getSelectedString()
	{
		Object o = getSelectedItem();
		return o == null ? "" : o.toString();
	}

	protected int indexOf(String item)
	{
		for(int i = 0; i < getItemCount(); i++)
			if(Objects.equals(getItemAt(i), item) || (item != null && item.equalsIgnoreCase(getItemAt(i))))
				return i;
		return -1;
	}

	public void setPreferredSelected(String item)
	{
		preferred = item;
		int i = indexOf(item);
		if(i >= 0)
			setSelectedIndex(i);
	}

	public void setStringArray(ArrayList<String> items)
	{
		String previous = getItemCount() > 0 ? (String)getSelectedItem() : null;
		filling = true;
		try
		{
			removeAllItems();
			if(items != null)
				for(String s : items)
					addItem(s);
			int i = indexOf(preferred);
			if(i < 0)
				i = indexOf(previous);
			if(i < 0 && getItemCount() > 0)
				i = 0;
			if(i >= 0)
				setSelectedIndex(i);
		}
		finally
		{
			filling = false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if(!filling)
			broadcaster.broadcast(this, getSelectedString());
	}
}
