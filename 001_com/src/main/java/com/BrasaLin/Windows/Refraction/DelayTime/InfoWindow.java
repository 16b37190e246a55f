package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The refractors of the open project's delay-time analysis as a table (offset range, velocity, delay per layer). */
public class InfoWindow extends JPanel
{
	protected JTable table = new JTable();

	public InfoWindow()
	{
		super(new BorderLayout());
		try
		{
			table.setModel(new TableModelAdapter(RefractionSession2.getSettings().tableData));
			add(new JScrollPane(table), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
