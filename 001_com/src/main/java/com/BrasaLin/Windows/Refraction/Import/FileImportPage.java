package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.StringListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class FileImportPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected SegyImportSettings wizardState;
	protected StringListPanel fileList = new StringListPanel(strings[0]);
	protected JLabel statusLabel = new JLabel(" ");
	protected double progress = 0;
	protected IPlugin plugin = PluginManager.singleton().currentPlugin();
	
	public FileImportPage(SegyImportSettings _wizardState, IPlugin _plugin)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			wizardState = _wizardState;
			plugin = _plugin;
			
			addComponent(fileList, 10);
			addComponent(statusLabel, 0);
			
			fileList.getBroadcaster().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			validatePage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
	
	// Keeps only the files the plugin accepts and reports the rejected ones
	protected void collectValidFiles()
	{
		int[] key =  ImportDialog.getXorKeys();
		try
		{
			ArrayList<String> list = new ArrayList<String>();
			for (String s : fileList.getItems())
			{
				try
				{
					if (key == null) return;
					if(Environment.operatingSystem == Environment.OperatingSystem.OS_WINDOWS)
					{
						if(s.startsWith("") || s.startsWith(""))
							s = "" + s;
					}
					
					if (plugin.quickCheckFile(s))
					{
						list.add(s);
					}
					else
					{
						JOptionPane.showMessageDialog(null, s + strings[1], " ", JOptionPane.ERROR_MESSAGE);
					}
					
					if(key == null) break;
				}
				catch (Exception e2) {throw passThrough(e2);}
			}
			
			fileList.setItems(list, false);
		}
		catch (Exception e2) {ExceptionMonitor.add(e2);}
	}
	
	@Override
	public boolean validatePage()
	{
		try
		{
			collectValidFiles();
			
			if(fileList.getItems().size() < 1)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[2]);
				return false;
			}
			else
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(" ");
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	@Override
	public void applySettings()
	{
		try
		{
			wizardState.keyList = fileList.getItems();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void reset()
	{
		try
		{
			validatePage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	// Decodes the string table: length-prefixed chunks, each XOR-masked
	static 
	{
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		while (encoded.length() > 0)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int offset = 0; offset < chars.length; offset++)
			{
				int mask;
				switch (offset % 7)
				{
					case 0: mask = 22; break;
					case 1: mask = 53; break;
					case 2: mask = 124; break;
					case 3: mask = 37; break;
					case 4: mask = 86; break;
					case 5: mask = 73; break;
					default: mask = 82; break;
				}
				chars[offset] = (char) (chars[offset] ^ (95 ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
	private static Exception passThrough(Exception ex) { return ex; }
}
