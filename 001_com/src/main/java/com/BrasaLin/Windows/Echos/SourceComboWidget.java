/*
 * Builds a wizard page with one labelled combo box, filled from a DataSource, whose chosen string
 * is stored in the tag of a shared EchoSettings object. The constructor lays out the label and
 * combo in a grid and registers itself as the combo's item listener before filling it. From then
 * on each item event copies the current selection into the settings, and validatePage accepts the
 * page only once that tag is non-empty. Exceptions are passed to ExceptionMonitor rather than
 * thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class SourceComboWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener
{
	/**
	 * Shared settings object; itemStateChanged writes the selection into its tag and validatePage
	 * reads it.
	 */
	EchoSettings state;
	JComboBox combo = new JComboBox<String>();
	JLabel label = new JLabel(title);
	DataSource source;
	
	private static final String title;
	
	// decodes the label text
	static
	{
		char[] chars = "".toCharArray();
		for(int i=0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0: mask = 127; break;
				case 1: mask = 46; break;
				case 2: mask = 79; break;
				case 3: mask = 84; break;
				case 4: mask = 104; break;
				case 5: mask = 88; break;
				default: mask = 101; break;
			}
			chars[i] = (char)(chars[i] ^ (66 ^ mask));
		}
		title = new String(chars).intern();
	}
	
	public SourceComboWidget(EchoSettings settings, DataSource source)
	{
		super(LinearLayoutWidget.Direction.Vertical,3,null);

		try
		{
			this.source = source;
			state = settings;
			
			GridLayoutWidget grid = createGridLayoutWidget(0,"",10);
			Dimension size = new Dimension();
			size.height = 40;
			size.width = 200;
			label.setMaximumSize(size);
			combo.setMaximumSize(size);
			
			label.setMinimumSize(size);
			combo.setMinimumSize(size);
			
			grid.addComponent(label, 0, 0);
			grid.addComponent(combo,  0, 1);
			combo.addItemListener(this);
			
			this.populateCombo(combo);
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Rebuilds the box from the source and tries to keep the string that was selected before the
	 * rebuild.
	 */
	void populateCombo(JComboBox box)
	{
		final boolean debug = EchoSettings.isEnabled();
		
		try
		{
			int entries = source.getCount();
			// An empty source leaves the box and its current items untouched.
			if(entries == 0) return;
			
			Object selected = box.getSelectedItem();
			box.removeAllItems();
			// without the flag only the first entry is added and the previous selection is not restored
			boolean restore = true;
			for(int i=0; i < entries; i++)
			{
				String obj = source.getItem(i);
				box.addItem(obj);
				if(debug == false)
				{
					restore = false;
					break;
				}
			}
			if(restore && selected instanceof String)
			{
				String str = (String) selected;
				int keep = -1;
				boolean clearSelection = false;
				
				// Counts the items actually added, which is one when the loop above stopped early.
				entries = box.getItemCount();
				for(int i=0; i < entries; i++)
				{
					String s = box.getItemAt(i).toString();
					boolean match = s.equals(str);
					
					if(debug == false)
					{
						clearSelection = true;
						break;
					}
					if(match)
					{
						keep = i;
					}
				}
				// When clearSelection is set, keep is still -1, so the selection is cleared and
				// the check below picks index 0. Otherwise a previous "B" among A, B, C gives keep
				// = 1 and reselects it.
				if(clearSelection || keep >= 0)
				{
					box.setSelectedIndex(keep);
				}
			}
			// Falls back to the first entry whenever nothing ends up selected.
			if(box.getSelectedIndex() < 0)
			{
				if(box.getItemCount() > 0)
					box.setSelectedIndex(0);
			}
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	
	@Override public void onEnter()
	{}
	@Override public void applySettings()
	{}
	@Override public boolean validatePage()
	{
		try
		{
			// A null tag throws here, and the catch makes the page invalid.
			return (state.tag.length() > 0);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
		return false;
	}

	@Override public void reset()
	{
		// do nothing
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	@Override public void actionPerformed(ActionEvent e)
	{}
	public void handleGenericObjectListener(Object arg0,Object arg1)
	{}
	/**
	 * Ignores the event type and reads the current selection, so a non-String selection such as
	 * null leaves the tag unchanged.
	 */
	@Override public void itemStateChanged(ItemEvent arg0)
	{
		try
		{
			Object obj = combo.getSelectedItem();
			if(obj instanceof String)
			{
				String s = obj.toString();
				state.tag = s;
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
}
