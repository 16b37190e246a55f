package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Named groups of parameters, each edited in a Parameter_Grid and kept in a sub-tree of its ParameterTree. */
public class ParameterManager
{
	protected final ParameterTree tree;
	protected final LinearLayoutWidget editor = LinearLayoutWidget.vert(0, null);

	/** tree: where the values are kept; a new one when null. */
	public ParameterManager(ParameterTree tree)
	{
		this.tree = tree == null ? new ParameterTree() : tree;
	}

	public Parameter_Grid create_Parameter_Grid(String groupName, String title)
	{
		Parameter_Grid grid = new Parameter_Grid(title, tree.ParameterTree_get(groupName));
		editor.addComponent(grid, 0);
		return grid;
	}

	public JComponent editor()
	{
		return editor;
	}

	/** The value typed for the key in the group, held within [min, max]; the default when none was typed. */
	public double getGridDouble(String groupName, String key, double defaultValue, double min, double max)
	{
		return tree.ParameterTree_get(groupName).double_get_range(key, defaultValue, min, max);
	}
}
