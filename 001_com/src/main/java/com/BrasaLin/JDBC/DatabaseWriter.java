package com.BrasaLin.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.sql.DriverManager;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work. Editable connections commit each change themselves.
 */
public class DatabaseWriter extends JdbcDatabase
{
	public DatabaseWriter(boolean editable, String connectionInfo)
	{
		try
		{
			name = connectionInfo;
			url = connectionInfo;
			connection = DriverManager.getConnection(url);
			autoCommit = editable;
			connection.setAutoCommit(editable);
			open = true;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
