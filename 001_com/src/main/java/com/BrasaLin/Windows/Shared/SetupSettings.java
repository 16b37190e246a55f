package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Edits a colour cell of a table: a click opens the colour chooser; its choice (or the old colour) is the value. */
public class SetupSettings extends AbstractCellEditor implements TableCellEditor
{
	protected JButton button = new JButton();
	protected Color color;

	public SetupSettings()
	{
		button.setBorderPainted(false);
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(button, null, color);
			if (chosen != null)
				color = chosen;
			fireEditingStopped();
		});
	}

	public Object getCellEditorValue()
	{
		return color;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
}
