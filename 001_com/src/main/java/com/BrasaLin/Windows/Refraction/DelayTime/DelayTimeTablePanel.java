package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the refractors of a delay-time model, one row a layer (offset range, velocity, delay), edited in
 * place, with buttons that add a layer below the last and remove the selected one. The delay-time dialog opens it
 * on the picks' or the traces' refractors (Kind); flush() ends an edit in progress, refresh() shows the model anew,
 * release() lets go of it.
 */
public class DelayTimeTablePanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	public enum Kind
	{
		Picks, Traces
	}

	protected DelayTimeModel model;
	protected Kind kind;
	protected JTable table = new JTable();
	protected JButton addButton = new JButton("Add layer");
	protected JButton removeButton = new JButton("Remove layer");

	protected class LayerTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			return model == null ? 0 : model.getLayerCount();
		}

		@Override
		public int getColumnCount()
		{
			return 4;
		}

		@Override
		public String getColumnName(int column)
		{
			try
			{
				return model.tableData.column_name(column);
			}
			catch (Exception e)
			{
				return "";
			}
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			try
			{
				return model.getValue(row + 1, column);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				model.setValue(row + 1, column, Double.parseDouble(String.valueOf(value).trim()));
			}
			catch (NumberFormatException e)
			{
				// not a number: the value stays
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	public DelayTimeTablePanel(DelayTimeModel model, Kind kind)
	{
		super(new BorderLayout());
		try
		{
			this.model = model;
			this.kind = kind;
			table.setModel(new LayerTableModel());
			add(new JScrollPane(table), BorderLayout.CENTER);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(addButton, 0);
			buttons.addComponent(removeButton, 0);
			buttons.addStretch(10);
			add(buttons, BorderLayout.SOUTH);
			addButton.addActionListener(this);
			removeButton.addActionListener(this);
			model.addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Kind getKind()
	{
		return kind;
	}

	/** Ends the edit of a cell in progress, so the model has its value. */
	public void flush()
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	public void refresh()
	{
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	/** Lets go of the model. */
	public void release()
	{
		flush();
		model = null;
		refresh();
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		if (source == model && !table.isEditing())
			refresh();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			flush();
			int n = model.getLayerCount();
			if (e.getSource() == addButton)
			{
				double min = n < 1 ? 0 : model.getValue(n, DelayTimeModel.MAX_OFFSET);
				double velocity = n < 1 ? 1000 : 2 * model.getValue(n, DelayTimeModel.VELOCITY);
				model.addLayer(min, min + 1000, velocity, 0);
			}
			else if (e.getSource() == removeButton && table.getSelectedRow() >= 0)
			{
				model.tableData.row_delete(table.getSelectedRow());
				model.changed();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
