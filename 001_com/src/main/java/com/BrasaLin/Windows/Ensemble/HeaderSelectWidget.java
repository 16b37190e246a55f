package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

public class HeaderSelectWidget extends GridLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	public GenericObjectListener getListener() { return listener; }
	protected PickPlaneEnum plane;
	protected ComboStringListWrapper tableCombo;
	protected ComboStringListWrapper columnCombo;
	protected EnsembleHeaderDictionary dictionary;
	protected boolean updating;
	protected HashMap<String,String> tableByPlane;
	protected HashMap<String,String> columnByPlane;
	protected GenericObjectListener listener;

	public HeaderSelectWidget(int spacing,String title)
	{
		super(spacing,title);
		plane = PickPlaneEnum.Shot;
		dictionary = new EnsembleHeaderDictionary();
		updating = true;
		listener = new GenericObjectListener();
		int[] codes = getCodes();

		String[] labels = HeaderSelectWidget.labels;
		tableCombo = new ComboStringListWrapper(labels[5]);
		columnCombo = new ComboStringListWrapper(labels[8]);
		tableByPlane = new HashMap<String,String>();
		columnByPlane = new HashMap<String,String>();

		try
		{
			addSimple(0, new JLabel(labels[3]), tableCombo);
			addSimple(1, new JLabel(labels[6]), columnCombo);
			tableCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
			for(PickPlaneEnum ppe : PickPlaneEnum.values())
			{
				tableByPlane.put(ppe.Description, labels[1]);
				columnByPlane.put(ppe.Description, labels[0]);
				if(codes != null) break;
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void presetSelection(String table,String column)
	{
		try
		{
			tableCombo.setPreferredSelected(table);
			columnCombo.setPreferredSelected(column);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public String getSelectedColumn()
	{
		try
		{
			String s = columnCombo.getSelectedString();
			if(s.isEmpty() == false) columnByPlane.put(plane.Description, s);
			return s;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		return labels[2];
	}
	public String getSelectedTable()
	{
		try
		{
			String s = tableCombo.getSelectedString();
			if(s.isEmpty() == false) tableByPlane.put(plane.Description, s);
			return s;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		return labels[4];
	}
	public void setDictionary(EnsembleHeaderDictionary d)
	{
		try
		{
			if(d == null) return;
			if(d.compare(dictionary) == false) dictionary = d.createExactCopy();
			updating = true;
			tableCombo.setStringArray(dictionary.getListOfTableNames());
			String table = tableCombo.getSelectedString();
			columnCombo.setStringArray(dictionary.getListOfColumnNames(table));
			updating = false;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void setPlaneSelection(PickPlaneEnum ppe, String table,String column)
	{
		try
		{
			if(table == null) table = labels[9];
			if(table.isEmpty()) table = labels[9];
			if(column == null) column = labels[7];
			if(column.isEmpty()) column = labels[7];
			tableByPlane.put(ppe.Description, table);
			columnByPlane.put(ppe.Description, column);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void setPlane(PickPlaneEnum p)
	{
		try
		{
			plane = p;
			updating = true;
			columnCombo.setStringArray(new ArrayList<String>());
			tableCombo.setStringArray(new ArrayList<String>());
			columnCombo.setPreferredSelected(columnByPlane.get(plane.Description));
			tableCombo.setPreferredSelected(tableByPlane.get(plane.Description));
			updating = false;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	@Override public void actionPerformed(ActionEvent e)
	{}

	public void handleGenericObjectListener(Object source,Object data)
	{
		try
		{
			if(updating) return;
			if(source == tableCombo)
			{
				updating = true;
				String table = tableCombo.getSelectedString();
				columnCombo.setStringArray(dictionary.getListOfColumnNames(table));
				columnCombo.setPreferredSelected(columnByPlane.get(plane.Description));
				updating = false;
			}
			listener.broadcast(this, null);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	private static int[] codes;
	public static void setCodes(int[] codes) {
		HeaderSelectWidget.codes = codes;
	}
	public static int[] getCodes() {
		return HeaderSelectWidget.codes;
	}
	private static final String[] labels;
	// decodes the label texts from two packed strings of length-prefixed segments
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int length = packed.length();
		setCodes(null);
		int segment = '\u0006';
		int key = 111;
		boolean secondPart = false;
		int pos = 0;
		while (!packed.isEmpty())
		{
			char[] chars = packed.substring(pos, pos + segment).toCharArray();
			for(int j=0; j < chars.length; j++)
			{
				int mask;
				switch(j % 7)
				{
					case 0: mask = 117; break;
					case 1: mask = 91; break;
					case 2: mask = 96; break;
					case 3: mask = 82; break;
					case 4: mask = 96; break;
					case 5: mask = 79; break;
					default: mask = 23; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += segment;
			if(pos < length)
			{
				segment = packed.charAt(pos);
				pos++;
				continue;
			}
			if(secondPart) break;
			secondPart = true;
			packed = "";
			length = packed.length();
			segment = '\n';
			key = 92;
			pos = 0;
		}
		labels = decoded;
	}
}
