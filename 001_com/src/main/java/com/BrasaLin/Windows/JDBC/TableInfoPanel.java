/*
 * Describes one database table: its columns from JDBC metadata, and its row count from a COUNT(*)
 * query, both read at construction and again on each refresh.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.sql.ResultSet;

import javax.swing.JLabel;

/**
 * The first tab of a database view: the table's row count and its columns (name, SQL type, size) as the
 * database describes them.
 */
public class TableInfoPanel extends LinearLayoutWidget
{
	protected DatabaseConnection connection;
	protected String tableName;
	protected RefractionSession mode;
	protected JLabel countLabel = new JLabel(" ");
	protected TableWidget columnTable = new TableWidget();
	protected Table_Abstract columns;

	public TableInfoPanel(DatabaseConnection connection, String tableName, RefractionSession mode)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.connection = connection;
		this.tableName = tableName;
		this.mode = mode;
		addComponent(countLabel, 0);
		addComponent(columnTable, 10);
		// Refresh runs inside the constructor, so the connection must already be open when the
		// panel is created.
		refresh();
	}

	/** Reads the table's description from the database anew. */
	public void refresh()
	{
		try
		{
			// With null catalog and schema, getColumns searches every catalog and schema, and the
			// table name acts as a name pattern.
			ResultSet rs = connection.getConnection().getMetaData().getColumns(null, null, tableName, null);
			columns = connection.toTable(tableName, rs);
			rs.close();
			// The column model is installed before the count query runs, so a failing count leaves
			// the new columns beside the previous count text.
			columnTable.getTable().setModel(new TableModelAdapter(columns));
			Table_Abstract count = connection.queryTable(tableName, "SELECT COUNT(*) FROM " + tableName, 1);
			countLabel.setText(tableName + ": " + count.getInt(0, 0) + " rows");
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
