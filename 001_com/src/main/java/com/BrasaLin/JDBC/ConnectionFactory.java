package com.BrasaLin.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Opens a project database file, an SQLite database.
 */
public class ConnectionFactory
{
	public static DatabaseConnection open(boolean editable, String path)
	{
		try
		{
			return new SqliteDatabase(editable, path);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}
}
