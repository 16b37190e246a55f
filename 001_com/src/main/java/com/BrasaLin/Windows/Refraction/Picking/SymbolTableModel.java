package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * The display symbol of the gather the picking views show: its kind, colour, whether it is drawn, and its trace
 * count (one row). Editing the colour or the switch changes the gather and tells the listeners. One model is shared.
 */
public class SymbolTableModel extends AbstractTableModel
{
	protected static SymbolTableModel instance;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected Ensemble ensemble;

	public static SymbolTableModel getInstance()
	{
		if (instance == null)
			instance = new SymbolTableModel();
		return instance;
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		fireTableDataChanged();
	}

	public int getRowCount() { return ensemble == null ? 0 : 1; }
	public int getColumnCount() { return 4; }

	@Override
	public String getColumnName(int column)
	{
		return new String[] { "Gather", "Colour", "Shown", "Traces" }[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return new Class<?>[] { String.class, Color.class, Boolean.class, Integer.class }[column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column == 1 || column == 2;
	}

	public Object getValueAt(int row, int column)
	{
		switch (column)
		{
			case 0: return ensemble.typeLabel;
			case 1: return ensemble.displayColor;
			case 2: return ensemble.displayEnabled;
			default: return ensemble.traceCount();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			if (column == 1 && value instanceof Color)
				ensemble.displayColor = (Color) value;
			if (column == 2 && value instanceof Boolean)
				ensemble.displayEnabled = (Boolean) value;
			fireTableRowsUpdated(row, row);
			listener.broadcast(this, ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
