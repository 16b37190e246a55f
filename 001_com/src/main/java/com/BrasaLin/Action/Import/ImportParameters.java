package com.BrasaLin.Action.Import;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Merges existing projects into one: the projects are the rows of the table model, each with the
 * offsets added to its values; the target project and options are in the parameters.
 */
public class ImportParameters extends ActionBase
{
	/** One project to merge and the offsets applied to it. */
	public static class ImportRow
	{
		public String name = "";
		public int widthOffset = 0;
		public int heightOffset = 0;
		public int depthOffset = 0;
		public int spacingOffset = 0;
		public int paddingOffset = 0;
	}

	/** The projects to merge, shown as a table. */
	@SuppressWarnings("serial")
	public static class ImportTableModel extends AbstractTableModel
	{
		protected static final String[] COLUMNS = { "Project", "Width", "Height", "Depth", "Spacing", "Padding" };

		public ArrayList<ImportRow> rows = new ArrayList<ImportRow>();

		@Override
		public int getRowCount()
		{
			return rows.size();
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
		public Object getValueAt(int row, int column)
		{
			ImportRow r = rows.get(row);
			switch (column)
			{
				case 0: return r.name;
				case 1: return r.widthOffset;
				case 2: return r.heightOffset;
				case 3: return r.depthOffset;
				case 4: return r.spacingOffset;
				default: return r.paddingOffset;
			}
		}
	}

	public ImportTableModel tableModel = new ImportTableModel();

	public ImportParameters()
	{
		title = "Merge projects";
	}

	/**
	 * The merge itself is not joined yet (a later issue): this hook is where it goes.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		errorMessage = "Merging projects is not available yet.";
		failed = true;
		return false;
	}
}
