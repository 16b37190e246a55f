package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Refraction.Uphole.ColumnSelectDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An uphole model of the project: a table of the uphole database, one row per uphole at X, Y, read from an uphole
 * file (buildTable, create). Its layers (applyColumns) each name a column of the velocity in the layer and one of
 * the depth of its bottom (and, optionally, one of its one-way time, ms, that gives the velocity where that is 0). At a point the model's velocities are those of
 * the nearest uphole's layers (setColumn); its depth is that of the deepest layer bottom (getTravelTime).
 */
public class TableBuilder
{
	protected static DatabaseConnection database;

	protected Table_Abstract table;
	protected String tableName;
	protected ArrayList<String[]> layers = new ArrayList<String[]>();
	protected boolean withTimes;
	protected double minimumDepth, maximumDepth;

	/** The uphole database that holds the models. */
	public static void setDatabase(DatabaseConnection value)
	{
		database = value;
	}

	public DatabaseConnection getDatabase()
	{
		return database;
	}

	public String getTableName()
	{
		return tableName;
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public boolean isReady()
	{
		return table != null;
	}

	/** Reads the model of that name from the uphole database (none where there is no such table). */
	public void setModelName(String name) throws Exception
	{
		tableName = null;
		table = null;
		if (database == null || name == null || name.trim().length() < 1)
			return;
		table = database.queryTable(name, "SELECT * FROM " + name, 0);
		table.setName(name);
		tableName = name;
	}

	/** The uphole file of the settings as a table named after the file: its first line the heading, its columns the settings' names. */
	public static Table_Abstract buildTable(ColumnSettings settings) throws Exception
	{
		List<String> lines = Files.readAllLines(new File(settings.filePath).toPath());
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String line : lines.subList(Math.min(1, lines.size()), lines.size()))
			if (line.trim().length() > 0)
				rows.add(line.trim().split("[\\s,;]+"));
		String name = FileNameChecker.check(new File(settings.filePath).getName().replaceFirst("\\.[^.]*$", ""), true, false);
		Table_Memory result = new Table_Memory(name);
		for (int c = 0; c < settings.columnNames.size(); c++)
		{
			boolean numbers = true;
			for (String[] row : rows)
				numbers &= c < row.length && row[c].matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");
			result.column_append(settings.columnNames.get(c), numbers ? DataType.Double : DataType.Text);
		}
		for (String[] row : rows)
		{
			int r = result.row_increment();
			for (int c = 0; c < result.column_count() && c < row.length; c++)
				if (result.column_type(c) == DataType.Double)
					result.putDouble(r, c, Double.parseDouble(row[c]));
				else
					result.putString(r, c, row[c]);
		}
		return result;
	}

	/** A new model from the settings' file, kept in the uphole database under the file's name (where it can be written). */
	public static TableBuilder create(ColumnSettings settings) throws Exception
	{
		TableBuilder model = new TableBuilder();
		model.table = buildTable(settings);
		model.tableName = model.table.name();
		try
		{
			database.saveTable(model.table, model.tableName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return model;
	}

	/** The layers from the rows of the column dialog: velocity, bottom depth and (withTimes) time columns. */
	public void applyColumns(ArrayList<ColumnSelectDialog.ColumnRow> rows, boolean withTimes)
	{
		layers.clear();
		this.withTimes = withTimes;
		for (ColumnSelectDialog.ColumnRow row : rows)
			if (row.firstCombo.getSelectedString().trim().length() > 0 && row.secondCombo.getSelectedString().trim().length() > 0)
				layers.add(new String[] { row.firstCombo.getSelectedString(), row.secondCombo.getSelectedString(), row.thirdCombo.getSelectedString() });
	}

	/** The depth of the model: its deepest layer bottom (0 without layers). */
	public double getTravelTime() throws Exception
	{
		double depth = 0;
		for (int r = 0; table != null && r < table.row_count(); r++)
			for (String[] layer : layers)
				depth = Math.max(depth, table.getDouble(r, table.column_indexOfColumn(layer[1])));
		return depth;
	}

	/** The range of depths shown. */
	public double getMinimumOffset()
	{
		return minimumDepth;
	}

	public void setRange(double minimum, double maximum)
	{
		minimumDepth = minimum;
		maximumDepth = maximum;
	}

	/** The row of the uphole nearest to (x, y); -1 without upholes. */
	protected int nearest(double x, double y) throws Exception
	{
		int cx = table.column_indexOfColumn(Tools_Ensemble.X), cy = table.column_indexOfColumn(Tools_Ensemble.Y), best = -1;
		for (int r = 0; r < table.row_count(); r++)
			if (best < 0 || Math.hypot(table.getDouble(r, cx) - x, table.getDouble(r, cy) - y) < Math.hypot(table.getDouble(best, cx) - x, table.getDouble(best, cy) - y))
				best = r;
		return best;
	}

	/**
	 * The velocities at (x, y) at each depth below the surface (surface is the elevation there): of the nearest
	 * uphole's layer whose bottom is at or below the depth (its thickness over its time when withTimes and the
	 * velocity is 0); 0 below the last layer.
	 */
	public void setColumn(double x, double y, double surface, float[] depths, float[] velocities) throws Exception
	{
		int row = table == null ? -1 : nearest(x, y);
		for (int k = 0; k < depths.length && k < velocities.length; k++)
		{
			velocities[k] = 0;
			double top = 0;
			for (String[] layer : layers)
			{
				if (row < 0)
					break;
				double bottom = table.getDouble(row, table.column_indexOfColumn(layer[1]));
				if (depths[k] <= bottom)
				{
					double velocity = table.getDouble(row, table.column_indexOfColumn(layer[0]));
					if (velocity <= 0 && withTimes && table.column_exists(layer[2]))
						velocity = 1000.0 * (bottom - top) / table.getDouble(row, table.column_indexOfColumn(layer[2]));
					velocities[k] = (float) velocity;
					break;
				}
				top = bottom;
			}
		}
	}

	/** The upholes' positions for the map. */
	public Table_Abstract getSeries()
	{
		return table;
	}
}
