package com.BrasaLin.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.util.ArrayList;

/**
 * The columns of the open project's trace table that the workers offer: the names of a type, all names, and
 * the range of a column's values. Without an open project the lists are empty.
 * Also the project's map layers (its shot or receiver table's points) and its trace grid, fitted to the survey.
 */
public class FileNameChecker
{
	/** Obfuscator residue: the sequence iterator runs its workers in full while this is true; it always is. */
	public static boolean isValid()
	{
		return true;
	}

	protected static ITraceTable table() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		return session.getDataset() == null ? null : session.getDataset().traceTable();
	}

	/** The names of the columns of a type (DataType description). */
	public static ArrayList<String> getMatchingNames(String type)
	{
		try
		{
			ITraceTable table = table();
			if (table != null)
				return table.columns(type);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	public static ArrayList<String> matchingNames(String type)
	{
		return getMatchingNames(type);
	}

	public static ArrayList<String> allNames()
	{
		try
		{
			ITraceTable table = table();
			if (table != null)
				return table.columns();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/** The range of a column's values; skipZero leaves out zeros, skipNegative negative values. */
	public static Range_Double valueRange(String column, boolean skipZero, boolean skipNegative)
	{
		Range_Double range = new Range_Double();
		try
		{
			ITraceTable table = table();
			if (table != null)
				for (long row = 0; row < table.rowCount(); row++)
				{
					double value = table.getDouble(row, column);
					if ((skipZero && value == 0.0) || (skipNegative && value < 0.0))
						continue;
					range.expandRange(value);
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}

	/**
	 * The name made a valid column name: letters, digits and underscores only (with spacesToUnderscores a blank
	 * becomes an underscore), and unless digitFirst it starts with no digit.
	 */
	public static String check(String name, boolean spacesToUnderscores, boolean digitFirst)
	{
		String result = com.SoldeBex.Tools.Tools_Strings.removeCrap(name == null ? "" : name, spacesToUnderscores);
		while (!digitFirst && result.length() > 0 && Character.isDigit(result.charAt(0)))
			result = result.substring(1);
		return result;
	}

	/** Fails when a query gave no table. */
	public static void check(Table_Abstract table) throws Exception
	{
		if (table == null)
			throw new Exception("No table");
	}

	/** Fails unless the project's receiver or shot table has the column that the settings of that file name use. */
	public static void check(String column, String fileName, com.SoldeBex.Shared.PolygonUsage usage) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		if (!session.receiverTable().column_exists(column) && !session.shotTable().column_exists(column))
			throw new Exception(fileName + ": " + column);
	}

	/** The direction (radians from x) of the main axis of the shot and receiver positions (X, Y). */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		ArrayList<double[]> points = new ArrayList<double[]>();
		for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
			if (table.column_exists(Tools_Ensemble.X) && table.column_exists(Tools_Ensemble.Y))
				for (int r = 0; r < table.row_count(); r++)
					points.add(new double[] { table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.X)), table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.Y)) });
		double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0;
		for (double[] p : points) { mx += p[0] / points.size(); my += p[1] / points.size(); }
		for (double[] p : points)
		{
			sxx += (p[0] - mx) * (p[0] - mx);
			syy += (p[1] - my) * (p[1] - my);
			sxy += (p[0] - mx) * (p[1] - my);
		}
		return 0.5 * Math.atan2(2 * sxy, sxx - syy);
	}

	/** Places the grid's origin at the corner of the project's shots and receivers and fits its bins to them, margin wider on each side. */
	public static void fitGrid(Grid3D_Conversion grid, double margin) throws Exception
	{
		new com.BrasaLin.Windows.Refraction.SetupSettings(grid, false);
		grid.computeInternals(true);
		RefractionSession2 session = RefractionSession2.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			if (table.column_exists(Tools_Ensemble.X) && table.column_exists(Tools_Ensemble.Y))
				for (int r = 0; r < table.row_count(); r++)
					grid.addToRangeFinder(table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.X)), table.getDouble(r, table.column_indexOfColumn(Tools_Ensemble.Y)), margin);
	}

	/**
	 * The values of a column of the project's receiver and shot tables gridded over the project: bins of the given
	 * inline and crossline spacing along the main axis of the positions, each bin the mean of the positions in it,
	 * the empty bins the mean of all (or 0 with no values). shotsOnly leaves the receivers out.
	 */
	public static com.BrasaLin.Math.BinGeometry loadGrid(double inlineSpacing, double crosslineSpacing, String column, boolean shotsOnly) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		com.BrasaLin.Math.BinGeometry grid = new com.BrasaLin.Math.BinGeometry();
		grid.inlineBinSize = inlineSpacing;
		grid.crosslineBinSize = crosslineSpacing;
		fitGrid(grid, 0.5 * Math.max(inlineSpacing, crosslineSpacing));
		grid.clear();
		for (Table_Abstract table : shotsOnly ? new Table_Abstract[] { session.shotTable() } : new Table_Abstract[] { session.receiverTable(), session.shotTable() })
			if (table.column_exists(Tools_Ensemble.X) && table.column_exists(Tools_Ensemble.Y) && table.column_exists(column))
			{
				int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y), v = table.column_indexOfColumn(column);
				for (int r = 0; r < table.row_count(); r++)
					grid.addSample(table.getDouble(r, x), table.getDouble(r, y), (float) table.getDouble(r, v), 1.0f);
			}
		grid.compute(1, true);
		return grid;
	}

	/** Limits the values of the column of the project's shot and receiver tables to min .. max (rejected values, -9999, stay). */
	public static void clipColumn(String column, double min, double max) throws Exception
	{
		checkRange(column, min, max, true);
	}

	/** Gives each rejected value (-9999) of the table's column the value of the nearest station (X, Y) that has one. */
	public void interpolate(Table_Abstract table, String column) throws Exception
	{
		int c = table.column_indexOfColumn(column), x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
		ArrayList<Integer> valid = new ArrayList<Integer>();
		for (int r = 0; r < table.row_count(); r++)
			if (table.getDouble(r, c) != -9999.0)
				valid.add(r);
		for (int r = 0; r < table.row_count() && !valid.isEmpty(); r++)
		{
			if (table.getDouble(r, c) != -9999.0)
				continue;
			int nearest = valid.get(0);
			for (int v : valid)
				if (Math.hypot(table.getDouble(v, x) - table.getDouble(r, x), table.getDouble(v, y) - table.getDouble(r, y))
						< Math.hypot(table.getDouble(nearest, x) - table.getDouble(r, x), table.getDouble(nearest, y) - table.getDouble(r, y)))
					nearest = v;
			table.putDouble(r, c, table.getDouble(nearest, c));
		}
	}

	/** Writes the column of the shot and receiver tables into the trace table: each trace its shot's plus its receiver's value. */
	public static void addName(String column) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		ITraceTable traces = table();
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		int target = traces.column_exists(column) ? traces.column_indexOfColumn(column) : traces.column_append(column, com.SoldeBex.Data.DataType.Float);
		int s = shots.column_indexOfColumn(column), r = receivers.column_indexOfColumn(column);
		session.scanTraces(traces, (row, shot, receiver, x, y, offset) -> traces.putFloat(row, target, (float) (shots.getDouble(shot, s) + receivers.getDouble(receiver, r))), null);
		traces.saveCurrentSection();
	}

	/** The outline of the project's grid of a column (50 m bins, see loadGrid), drawn unfilled in that width and colour. */
	public static com.BrasaLin.Math.BinGeometry createLine(String column, int width, java.awt.Color color) throws Exception
	{
		com.BrasaLin.Math.BinGeometry grid = loadGrid(50.0, 50.0, column, false);
		grid.fillCells = false;
		grid.drawOutline = true;
		grid.outlineWidth = width;
		grid.outlineColor = color;
		return grid;
	}

	/**
	 * Gives each point (first two columns: X, Y) of a profile table the values of the receiver nearest to it within
	 * radius: one column for each numeric column of the receiver table besides X and Y (0 where no receiver is near).
	 * onlyNew leaves out the columns the profile already has.
	 */
	public static void processTable(Table_Abstract profile, double radius, boolean onlyNew) throws Exception
	{
		Table_Abstract receivers = RefractionSession2.getInstance().receiverTable();
		if (!receivers.column_exists(Tools_Ensemble.X) || !receivers.column_exists(Tools_Ensemble.Y) || profile.column_count() < 2)
			return;
		int rx = receivers.column_indexOfColumn(Tools_Ensemble.X), ry = receivers.column_indexOfColumn(Tools_Ensemble.Y);
		int[] nearest = new int[profile.row_count()];
		for (int p = 0; p < nearest.length; p++)
		{
			nearest[p] = -1;
			double best = radius * radius;
			for (int r = 0; r < receivers.row_count(); r++)
			{
				double dx = receivers.getDouble(r, rx) - profile.getDouble(p, 0), dy = receivers.getDouble(r, ry) - profile.getDouble(p, 1);
				if (dx * dx + dy * dy <= best) { best = dx * dx + dy * dy; nearest[p] = r; }
			}
		}
		for (int c = 0; c < receivers.column_count(); c++)
		{
			String name = receivers.column_name(c);
			com.SoldeBex.Data.DataType type = receivers.column_type(c);
			if (c == rx || c == ry || type == com.SoldeBex.Data.DataType.Text || (onlyNew && profile.column_exists(name)))
				continue;
			int target = profile.column_append(name, com.SoldeBex.Data.DataType.Double);
			for (int p = 0; p < nearest.length; p++)
				profile.putDouble(p, target, nearest[p] < 0 ? 0.0 : receivers.getDouble(nearest[p], c));
		}
	}

	/** The trace grid of the open project. */
	public static Grid3D_Conversion currentGrid()
	{
		return RefractionSession2.getInstance().traceGrid();
	}

	/** Recomputes the grid's internals and fits its bin range to the project's shots and receivers (X, Y). */
	public static void applyGrid(Grid3D_Conversion grid)
	{
		try
		{
			grid.computeInternals(true);
			RefractionSession2 session = RefractionSession2.getInstance();
			boolean any = false;
			for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			{
				if (!table.column_exists(Tools_Ensemble.X) || !table.column_exists(Tools_Ensemble.Y))
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int r = 0; r < table.row_count(); r++)
				{
					grid.addToRangeFinder(table.getDouble(r, x), table.getDouble(r, y));
					any = true;
				}
			}
			if (!any)
				grid.setBinCounts(0, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The map layer of the table of that name, its points coloured by the values of a column. */
	public static DataSeriesPaintable loadPaintable(String name, String valueColumn)
	{
		DataSeriesPaintable layer = loadPaintable(name);
		if (layer != null)
			layer.setValueColumn(valueColumn);
		return layer;
	}

	/** A map layer of the points (X, Y) of the project's table of that name (shots red, receivers blue); null when there is none. */
	public static DataSeriesPaintable loadPaintable(String name)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			boolean shots = java.util.Objects.equals(name, session.shotTable().name());
			Table_Abstract table = shots ? session.shotTable() : session.receiverTable();
			if (!java.util.Objects.equals(name, table.name()))
				return null;
			DataSeriesPaintable layer = new DataSeriesPaintable();
			layer.setTable(table);
			layer.setXColumn(Tools_Ensemble.X);
			layer.setYColumn(Tools_Ensemble.Y);
			layer.connected = false;
			layer.symbolSize = 2;
			layer.color = shots ? java.awt.Color.RED : java.awt.Color.BLUE;
			layer.symbol = shots ? Java2D_PointSymbol.X : Java2D_PointSymbol.Plus;
			return layer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** The names of the files in the open project's folder, sorted; empty without a project. */
	public static ArrayList<String> getFileNames()
	{
		return getFileNames(null);
	}

	/** The names of the files in the open project's folder that end with the suffix (all with a null suffix), sorted. */
	public static ArrayList<String> getFileNames(String suffix)
	{
		ArrayList<String> names = new ArrayList<String>();
		RefractionSession2 session = RefractionSession2.getInstance();
		java.io.File[] files = session.projectName() == null ? null : new java.io.File(session.projectPath()).listFiles();
		for (java.io.File file : files == null ? new java.io.File[0] : files)
			if (file.isFile() && (suffix == null || file.getName().endsWith(suffix)))
				names.add(file.getName());
		java.util.Collections.sort(names);
		return names;
	}

	public static ArrayList<String> listFileNames(String suffix)
	{
		return getFileNames(suffix);
	}

	/** The column is in the project's shot table (inShots) or its receiver table (inReceivers). */
	public static boolean exists(String column, boolean inShots, boolean inReceivers) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		return (inShots && session.shotTable().column_exists(column)) || (inReceivers && session.receiverTable().column_exists(column));
	}

	/** The names of the columns that both tables have, in the first table's order. */
	public static ArrayList<String> getTableFileNames(Table_Abstract first, Table_Abstract second) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : first.column_listOfNames())
			if (second.column_exists(name))
				names.add(name);
		return names;
	}

	/** Fails when a value of the column of the project's shot or receiver table lies outside min .. max. */
	public static void checkRange(String column, double min, double max) throws Exception
	{
		checkRange(column, min, max, false);
	}

	/** Fails at a value outside min .. max, or with clip limits the values to it (leaving rejected values, -9999). */
	protected static void checkRange(String column, double min, double max, boolean clip) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
		{
			if (!table.column_exists(column))
				continue;
			int c = table.column_indexOfColumn(column);
			for (int r = 0; r < table.row_count(); r++)
				if (clip && table.getDouble(r, c) != -9999.0)
					table.putDouble(r, c, Math.max(min, Math.min(max, table.getDouble(r, c))));
				else if (!clip && (table.getDouble(r, c) < min || table.getDouble(r, c) > max))
					throw new Exception(column + ": " + table.getDouble(r, c));
		}
	}

	public static void validateRange(String column, double min, double max) throws Exception
	{
		checkRange(column, min, max);
	}
}
