package com.SoldeBex.Shared;

/**
 * Shared constants and names of the refraction results: the row limit for whole-table queries (B: none),
 * the two geometry kinds (E: imported, F: named/new), the version written with a geometry, the names of the
 * per-layer result columns and the size of a named grid.
 */
public class Pecos
{
	/** Row limit meaning "all rows" for the database queries. */
	public static final int B = 0;

	public static final String E = "E";
	public static final String F = "F";
	public static final String VERSION = ChangeLog_Flatirons.singleton().currentVersion();

	public static String getColNameVel(int layer) { return "Vel" + layer; }
	public static String getColNameDT(int layer) { return "DT" + layer; }
	public static String getColNameError(int layer) { return "Error" + layer; }
	public static String getColNameElev(int layer) { return "Elev" + layer; }
	public static String getColNameDtAnisMag(int layer) { return "DtAnisMag" + layer; }
	public static String getColNameDtAnisAz(int layer) { return "DtAnisAz" + layer; }
	public static String getColNameHorizon(int horizon) { return "Horizon" + horizon; }
	public static String getColNameCount(int layer) { return "Count" + layer; }

	/** The bin size a grid size name stands for: the number it starts with; 1 when it has none. */
	public static double gridSize(String name)
	{
		if(name != null)
		{
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([0-9]+(\\.[0-9]*)?)").matcher(name);
			if(m.find())
				return Double.parseDouble(m.group(1));
		}
		return 1.0;
	}
}
