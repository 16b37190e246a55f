package com.BrasaLin.JDBC;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work.
 */
public class GenericDatabase extends JdbcDatabase
{
	public GenericDatabase(String connectionInfo) throws Exception
	{
		connect(connectionInfo, connectionInfo, false);
	}
}
