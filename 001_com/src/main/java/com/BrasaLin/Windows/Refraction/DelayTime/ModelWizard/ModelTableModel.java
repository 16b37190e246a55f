package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The layers of a delay model as table rows: whether the node shown is valid (a check box), which node of the
 * layer the row shows (elevation, velocity or delay), the layer's name and the node's mean value.
 */
public class ModelTableModel extends AbstractTableModel
{
	protected static final String[] COLUMNS = { "Valid", "Node", "Layer", "Mean" };
	protected DelayModel model;
	protected ArrayList<ModelColumnType> shown = new ArrayList<ModelColumnType>();

	public ModelTableModel(DelayModel model)
	{
		this.model = model;
		for (int i = 0; i < model.layerCount(); i++)
			shown.add(i == 0 ? ModelColumnType.Elevation : ModelColumnType.DelayTime);
	}

	protected ModelNode node(int row)
	{
		return model.getLayer(row).getNode(shown.get(row).nodeType);
	}

	@Override
	public int getRowCount()
	{
		return model.layerCount();
	}

	@Override
	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? Boolean.class : column == 1 ? ModelColumnType.class : column == 3 ? Double.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return (column == 0 && node(row) != null) || column == 1;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		ModelNode node = node(row);
		switch (column)
		{
			case 0: return node != null && node.getValid();
			case 1: return shown.get(row);
			case 2: return model.getLayer(row).getName();
			default: return node == null ? null : RefractionModel.mean(node.getShotValues(), node.getReceiverValues());
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (column == 0 && node(row) != null)
			node(row).setValid((Boolean) value);
		else if (column == 1 && value instanceof ModelColumnType)
			shown.set(row, (ModelColumnType) value);
		fireTableRowsUpdated(row, row);
	}
}
