package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.GLI.CallerInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener
{
	// values
	protected JMenu menu = new JMenu(GliMenu.strings[0]);
	protected JMenuItem item;
	protected boolean enabled = true;
	
	public GliMenu(JMenuBar bar)
	{
		try
		{
			bar.add(menu);
			if(!enabled) menu.setEnabled(false);
			item = addItem(menu, strings[2]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
	};
	
	protected JMenuItem addItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem result = new JMenuItem(text);
			menu.add(result);
			result.addActionListener(this);
			return result;
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
		return null;
	};
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData data = SharedApplicationData.singleton();
			IComponentManager manager = data.getComponentManager();
			
			if(e.getSource() == item)
				manager.showComponent(CallerInfo.class.getName(), strings[1], strings[1], true);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); };
	};
	
	private static RefractionSession2[] sources;
	private static final String[] strings;
	
	static
	{
		String[] values = new String[3];
		int count = 0;
		String source = "";
		int length = "".length();
		setSources(null);
		char size = '\u0003';
		int position = -1;
		
		// each entry is prefixed by its length and xor-encoded
		while(length > 0)
		{
			position++;
			char[] chars = source.substring(position, position + size).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0: mask = 32; break;
					case 1: mask = 59; break;
					case 2: mask = 63; break;
					case 3: mask = 73; break;
					case 4: mask = 19; break;
					case 5: mask = 25; break;
					default: mask = 95; break;
				};
				chars[index] = (char)(chars[index] ^ (78 ^ mask));
			};
			values[count++] = new String(chars).intern();
			if((position += size) < length)
			{
				size = source.charAt(position);
				continue;
			};
			break;
		};
		strings = values;
	};
	
	public static void setSources(RefractionSession2[] value) { sources = value; };
	public static RefractionSession2[] getSources() { return sources; };
};
