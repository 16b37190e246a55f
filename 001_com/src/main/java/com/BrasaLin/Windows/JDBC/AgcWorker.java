package com.BrasaLin.Windows.JDBC;

/**
 * A source of SQL statements to edit: its listeners hear of the statement chosen (the query editor takes it as
 * its text).
 */
public class AgcWorker
{
	public interface QueryListener
	{
		void onSelect(AgcWorker worker, String select);
	}
}
