package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeManager;

/** Reads point data (well logs, picks) for the volume windows from the volume project's database. */
public class WellLogFactory
{
	/** The x, y and value columns of a table of the volume database; null when there is no database or table. */
	public static Table_Abstract loadTable(String tableName, String xColumn, String yColumn, String valueColumn) throws Exception
	{
		DatabaseConnection database = VolumeManager.getInstance().getDatabase();
		if (database == null || tableName == null || !database.tableExists(tableName))
			return null;
		String sql = "SELECT " + xColumn + ", " + yColumn + ", " + valueColumn + " FROM " + tableName;
		return database.queryTable(tableName, sql, Pecos.B);
	}
}
