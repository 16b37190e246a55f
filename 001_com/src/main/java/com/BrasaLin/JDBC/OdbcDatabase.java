package com.BrasaLin.JDBC;

/**
 * An ODBC data source. No ODBC driver is to be had here (the JDK's ODBC bridge is gone): the connection
 * information is handed on as it is to the served driver of its JDBC URL, and a file path to SQLite's. Editable connections commit each change themselves.
 */
public class OdbcDatabase extends JdbcDatabase
{
	public OdbcDatabase(boolean editable, String connectionInfo) throws Exception
	{
		connect(connectionInfo, SqliteDatabase.url(connectionInfo), editable);
	}
}
