package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;

import java.util.ArrayList;

/**
 * The project's shot and receiver values along a profile and on the map, for the delay-time profile panel: the
 * columns both tables have, the stations of a table as map points (coloured by a column), and a profile's values
 * taken from the stations near each of its points.
 */
public class RefractionData
{
	/** The columns both the shot and the receiver table have. */
	public static ArrayList<String> stationNames() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		return FileNameChecker.getTableFileNames(session.shotTable(), session.receiverTable());
	}

	/** The stations of the project's table of that name as map points; null when there is no such table. */
	public static DataSeriesPaintable pointsPaintable(String name)
	{
		return FileNameChecker.loadPaintable(name);
	}

	/** The stations of the table of that name coloured by the column. */
	public static DataSeriesPaintable seriesPaintable(String name, String column)
	{
		DataSeriesPaintable layer = FileNameChecker.loadPaintable(name);
		if (layer != null)
		{
			layer.setValueColumn(column);
			layer.colored = true;
		}
		return layer;
	}

	/**
	 * Gives each point of the profile (first two columns: X, Y) the values of the columns both station tables have:
	 * with regular, the mean of the shots and receivers within radius weighted by inverse distance; else those of the
	 * receiver nearest within radius. Points with no station near get 0.
	 */
	public static void computeDelayTimes(Table_Abstract profile, double radius, boolean regular) throws Exception
	{
		if (!regular)
		{
			FileNameChecker.processTable(profile, radius, true);
			return;
		}
		RefractionSession2 session = RefractionSession2.getInstance();
		ArrayList<String> names = stationNames();
		names.remove(Tools_Ensemble.X);
		names.remove(Tools_Ensemble.Y);
		int[] target = new int[names.size()];
		for (int c = 0; c < target.length; c++)
			target[c] = profile.column_exists(names.get(c)) ? profile.column_indexOfColumn(names.get(c)) : profile.column_append(names.get(c), DataType.Double);
		for (int p = 0; p < profile.row_count(); p++)
		{
			double[] sums = new double[target.length];
			double weights = 0;
			for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			{
				int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int r = 0; r < table.row_count(); r++)
				{
					double d = Math.hypot(table.getDouble(r, x) - profile.getDouble(p, 0), table.getDouble(r, y) - profile.getDouble(p, 1));
					if (d > radius)
						continue;
					double w = 1.0 / Math.max(d, 1e-3);
					weights += w;
					for (int c = 0; c < target.length; c++)
						sums[c] += w * table.getDouble(r, table.column_indexOfColumn(names.get(c)));
				}
			}
			for (int c = 0; c < target.length; c++)
				profile.putDouble(p, target[c], weights > 0 ? sums[c] / weights : 0.0);
		}
	}
}
