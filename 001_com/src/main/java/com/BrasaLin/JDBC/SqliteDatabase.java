package com.BrasaLin.JDBC;

/**
 * A database reached through JDBC by a connection URL (the connection information JdbcTools hands in);
 * the driver that serves the URL does the work; a file path opens as an SQLite database file. Editable connections commit each change themselves.
 */
public class SqliteDatabase extends JdbcDatabase
{
	public SqliteDatabase(boolean editable, String connectionInfo) throws Exception
	{
		connect(connectionInfo, url(connectionInfo), editable);
	}

	/** The JDBC URL of a database file (a URL is kept as it is). */
	public static String url(String connectionInfo)
	{
		return String.valueOf(connectionInfo).startsWith("jdbc:") ? connectionInfo : "jdbc:sqlite:" + connectionInfo;
	}
}
