package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

///////////////////////////////////////////////////////////////////////////
public class MenuBarActions implements ActionListener
	{
	///////////////////////////////////////////////////////////////////////////
	// declare class attributes.
	protected JMenu primaryMenu;
	protected JMenuItem launchItem;
	protected JMenu secondaryMenu;
	
	// constructor method.
	public MenuBarActions(JMenuBar menuBar)
		{
		// create the primary menu.
		primaryMenu = new JMenu(strings[2]);		
		
		// create the secondary menu.
		secondaryMenu = new JMenu(strings[3]);			
				
		// assign actions to each of the menu items.
		try 
			{
			// add the primary menu and its launch item.
			menuBar.add(primaryMenu);
			launchItem = addMenuItem(primaryMenu,strings[1]);
			} // end try
		
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end constructor method.
	
	// add menu item to a menu.
	protected JMenuItem addMenuItem(JMenu menu,String label)
		{
		// declare local variables.
		JMenuItem menuItem;

		// assign the return value.
		try
			{
			menuItem = new JMenuItem(label);
			menu.add(menuItem);
			menuItem.addActionListener(this);

			// return the value.
			return(menuItem);
			} // end try
		
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			return(null);
			} // end catch
		} // end addMenuItem method.	
	
	// Raise Test Error.
	protected void raiseTestError() throws Exception
		{
		try
			{		
			throw new Exception(strings[0]);
			} // end try
		
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end raiseTestError method.
	
	// handle action events.
	@Override
	public void actionPerformed(ActionEvent actionEvent)
		{
		try
			{
			// open the export dialog when the launch item is selected.
			if (actionEvent.getSource() == launchItem) new SyntheticExportDialog();
			} // end try
		
		// handle any exceptions that occur.
		catch (Exception e) 
			{
			ExceptionMonitor.add(e);
			} // end catch
		} // end actionPerformed method.

	// name strings.
	private static final String[] strings;

	// decode the name strings.
	static
		{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 82;
		boolean lastSegment = false;
		while (true)
			{
			if (encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position,position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0: mask = 100; break;
					case 1: mask = 4; break;
					case 2: mask = 32; break;
					case 3: mask = 28; break;
					case 4: mask = 50; break;
					case 5: mask = 4; break;
					default: mask = 111; break;
					} // end switch
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				} // end for
			decoded[count++] = new String(chars).intern();
			
			// continue with the next chunk of the current segment.
			if ((position += chunkLength) < encodedLength)
				{
				chunkLength = encoded.charAt(position);
				continue;
				} // end if
			
			// stop after the second segment.
			if (lastSegment) break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\t';
			position = -1;
			key = 43;
			lastSegment = true;
			} // end while
		strings = decoded;
		} // end strings declarations.	
	} // end declaration.
///////////////////////////////////////////////////////////////////////////
