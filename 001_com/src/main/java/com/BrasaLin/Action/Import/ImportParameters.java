package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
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
		parameters = new Model.OrderedParameters();
	}

	/**
	 * Makes the new project from the projects of the rows: their trace tables are appended one after the other,
	 * each row's width offset added to its shot IDs and its height offset to its receiver IDs. The dialog puts
	 * the statics folder and the new project's name, in that order, under the hidden keys of its string table.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			Model.OrderedParameters values = (Model.OrderedParameters) parameters;
			String base = values.string_at(0), name = values.string_at(1);
			if (base == null || name == null || name.trim().isEmpty() || tableModel.rows.isEmpty())
			{
				errorMessage = "No project to merge into.";
				failed = true;
				return false;
			}
			if (new File(base, name).exists())
			{
				errorMessage = "The project " + name + " exists already.";
				failed = true;
				return false;
			}
			String shot = TraceTable_Huge.columnName(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
			String receiver = TraceTable_Huge.columnName(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
			String traceFolder = Tools_FileSystem.confirmSubDirectoryExists(Tools_FileSystem.confirmSubDirectoryExists(base, name), SegyImport.STRINGS[34]);
			TraceTable_Huge merged = null;
			for (int r = 0; r < tableModel.rows.size() && !cancelled; r++)
			{
				ImportRow row = tableModel.rows.get(r);
				monitor.setMessage_Level1(row.name);
				monitor.setPercentDone(100.0 * r / tableModel.rows.size());
				File table = findTraceTable(new File(base, row.name));
				if (table == null)
					continue;
				ITraceTable source = new TraceTable_Huge(table.getParent(), null);
				Table_Memory rows = new Table_Memory();
				source.populateTable(rows, 0, (int) source.rowCount());
				shift(rows, shot, row.widthOffset);
				shift(rows, receiver, row.heightOffset);
				if (merged == null)
					merged = new TraceTable_Huge(traceFolder, null, rows, 8);
				merged.appendTable(rows);
			}
			if (merged == null)
			{
				Tools_FileSystem.deletePathIfExists(new File(base, name).getPath());
				errorMessage = "The projects hold no trace table.";
				failed = true;
				return false;
			}
			merged.finishedAppending(null);
			new TraceTable_Huge_Wrapper(traceFolder);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected static void shift(Table_Memory rows, String column, int offset) throws Exception
	{
		if (offset == 0 || !rows.column_exists(column))
			return;
		int col = rows.column_indexOfColumn(column);
		for (int r = 0; r < rows.row_count(); r++)
			rows.putInt(r, col, rows.getInt(r, col) + offset);
	}

	/** The trace table file in the project's folder or below it. */
	protected static File findTraceTable(File folder)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return null;
		java.util.Arrays.sort(files);
		for (File file : files)
			if (file.isFile() && file.getName().endsWith(TraceTable_Huge.EXTENSION))
				return file;
		for (File file : files)
			if (file.isDirectory() && findTraceTable(file) != null)
				return findTraceTable(file);
		return null;
	}
}
