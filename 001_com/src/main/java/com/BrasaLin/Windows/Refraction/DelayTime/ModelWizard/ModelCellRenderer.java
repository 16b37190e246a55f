package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Shows the node a row of the model table shows, in red where the layer has no such node. */
public class ModelCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		boolean missing = !table.getModel().isCellEditable(row, 0);
		c.setForeground(missing ? Color.RED : selected ? table.getSelectionForeground() : table.getForeground());
		return c;
	}
}
