package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The info tab's first page: the open project (name, folders) and the program's version, one line each.
 * SecondaryInfoPanel and AdditionalInfoPanel list their own lines the same way.
 */
public class MainInfoPanel extends JScrollPane
{
	protected DefaultTableModel lines = new DefaultTableModel(new Object[] { "Name", "Value" }, 0)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};

	public MainInfoPanel()
	{
		try
		{
			getViewport().setView(new JTable(lines));
			addLines();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void addLines()
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		addLine("Project", session.projectName());
		addLine("Project folder", session.projectName() == null ? null : session.projectPath());
		addLine("Source data folder", session.sourceDataPath());
		addLine("Version", ChangeLog_Flatirons.singleton().currentVersion());
	}

	protected void addLine(String name, Object value)
	{
		lines.addRow(new Object[] { name, value == null ? "" : value.toString() });
	}
}
