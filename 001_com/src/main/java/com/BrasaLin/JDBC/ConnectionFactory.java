package com.BrasaLin.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Opens a project database file: with the driver SharedApplicationData names (JdbcTools.openDefaultDatabase), and
 * where that names none the file opens as an SQLite database, the kind a project database file is.
 */
public class ConnectionFactory
{
	public static DatabaseConnection open(boolean editable, String path)
	{
		try
		{
			DatabaseConnection db = JdbcTools.openDefaultDatabase(editable, path);
			if (db == null || !db.isOpen())
				db = new SqliteDatabase(editable, path);
			return db;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}
}
