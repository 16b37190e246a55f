package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work.
 */
public class GenericDatabase extends JdbcDatabase
{
	public GenericDatabase(String connectionInfo) throws Exception
	{
		name = connectionInfo;
		url = connectionInfo;
		connection = DriverManager.getConnection(url);
		autoCommit = false;
		connection.setAutoCommit(false);
		open = true;
	}
}
