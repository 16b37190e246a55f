/*
 * The constructor builds a table model on the session dataset's trace table and puts the table in
 * this scroll pane. The TabContent methods return a fixed title and keep the tab enabled. Errors
 * go to ExceptionMonitor and leave the pane empty.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/** The trace table of the project, row by row (TraceTableModel), as the picking menu shows it. */
public class ComponentI extends JScrollPane implements TabContent
{
	public ComponentI()
	{
		try
		{
			// When no dataset is loaded, null is passed to TraceTableModel.
			JTable table = new JTable(new TraceTableModel(RefractionSession2.getInstance().getDataset() == null ? null
					: RefractionSession2.getInstance().getDataset().traceTable()));
			// With auto-resize off, columns keep their own widths and the scroll pane scrolls
			// horizontally.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			setViewportView(table);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getTitle() { return "Trace table"; }
	public String getSubtitle() { return null; }
	public String getDescription2() { return null; }
	public boolean isTabEnabled() { return true; }
}
