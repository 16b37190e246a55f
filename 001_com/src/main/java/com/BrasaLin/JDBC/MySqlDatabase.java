package com.BrasaLin.JDBC;

import java.sql.DriverManager;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work.
 */
public class MySqlDatabase extends JdbcDatabase
{
	public MySqlDatabase(String connectionInfo) throws Exception
	{
		name = connectionInfo;
		url = connectionInfo;
		connection = DriverManager.getConnection(url);
		autoCommit = true;
		connection.setAutoCommit(true);
		open = true;
	}
}
