package com.BrasaLin.JDBC;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work. Editable connections commit each change themselves.
 */
public class DatabaseWriter extends JdbcDatabase
{
	public DatabaseWriter(boolean editable, String connectionInfo) throws Exception
	{
		connect(connectionInfo, connectionInfo, editable);
	}
}
