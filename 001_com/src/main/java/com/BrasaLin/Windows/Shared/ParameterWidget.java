package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Chooses a trace header value by table and column name, kept in a parameter tree under the two keys; the
 * names take the grid's first two rows, and row is the next free one for the widgets that extend it. A change
 * is written to the tree and broadcast to the listener, with the widget as sender.
 */
public class ParameterWidget extends GridLayoutWidget implements ActionListener
{
	protected ParameterTree params;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected String tableKey, columnKey;
	protected JTextField tableField, columnField;
	protected int row = 0;

	public ParameterWidget(String title, int spacing, ParameterTree params, GenericObjectListener.Listener listener,
			String tableKey, String columnKey, String tableLabel, String columnLabel)
	{
		super(spacing, title);
		this.params = params;
		this.listener.addListener(listener);
		this.tableKey = tableKey;
		this.columnKey = columnKey;
		tableField = new JTextField(params.string_get(tableKey, ""));
		columnField = new JTextField(params.string_get(columnKey, ""));
		tableField.addActionListener(this);
		columnField.addActionListener(this);
		FocusAdapter commit = new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				if (!params.string_get(tableKey, "").equals(tableField.getText()) || !params.string_get(columnKey, "").equals(columnField.getText()))
					actionPerformed(null);
			}
		};
		tableField.addFocusListener(commit);
		columnField.addFocusListener(commit);
		addSimple(row++, new JLabel(tableLabel), tableField);
		addSimple(row++, new JLabel(columnLabel), columnField);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			params.string_put(tableKey, tableField.getText());
			params.string_put(columnKey, columnField.getText());
			listener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
