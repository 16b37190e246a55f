package com.BrasaLin.Windows.Echos;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Selection of a table in which one row at most is selected.
 */
public class SingleRowSelectionModel extends DefaultListSelectionModel
{
	public SingleRowSelectionModel()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
