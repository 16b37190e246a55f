package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.PropertyTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.util.HashMap;

import javax.swing.JSplitPane;

/**
 * A shot's or a receiver's record: its row of the shot or receiver table, one value per column, whose values may
 * be edited; below it the headers of the record's traces. applyChanges puts the edited values in the table and
 * writes those columns to the project's database.
 */
public class RecordDetailPanel extends JSplitPane
{
	protected Table_Abstract table;
	protected HashMap<Integer, String> edits = new HashMap<Integer, String>();
	protected PropertyTableModel recordModel = new PropertyTableModel(null);
	protected TableWidget recordTable = new TableWidget();
	protected TableWidget traceTable = new TableWidget();

	public RecordDetailPanel()
	{
		super(JSplitPane.VERTICAL_SPLIT);
		setTopComponent(recordTable);
		setBottomComponent(traceTable);
		setResizeWeight(0.5);
	}

	public void showShot(Ensemble ensemble, int id) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		show(session.shotTable(), session.shotIndex().get(id), ensemble);
	}

	public void showReceiver(Ensemble ensemble, int id) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		show(session.receiverTable(), session.receiverIndex().get(id), ensemble);
	}

	protected void show(Table_Abstract records, int row, Ensemble ensemble) throws Exception
	{
		table = records;
		edits.clear();
		recordModel = new PropertyTableModel(records)
		{
			@Override
			public boolean isCellEditable(int r, int c) { return c == 1; }

			@Override
			public void setValueAt(Object value, int r, int c)
			{
				if (c == 1 && value != null) edits.put(r, value.toString());
			}

			@Override
			public Object getValueAt(int r, int c)
			{
				return c == 1 && edits.containsKey(r) ? edits.get(r) : super.getValueAt(r, c);
			}
		};
		recordModel.setRowIndex(row);
		recordTable.getTable().setModel(recordModel);
		traceTable.getTable().setModel(new TableModelAdapter(ensemble == null ? null : Tools_Ensemble.createPopulatedTable(ensemble, records.name())));
	}

	/** Puts the edited values in the record and writes their columns to the project's database. */
	public void applyChanges()
	{
		try
		{
			if (table == null) return;
			DatabaseConnection database = RefractionSession2.getInstance().getDatabase();
			for (Integer column : edits.keySet())
			{
				table.putString(recordModel.getRowIndex(), column, edits.get(column));
				if (database != null) database.updateColumnValues(table, table.column_name(column));
			}
			edits.clear();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
