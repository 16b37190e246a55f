package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ASCII.AsciiFormat.AsciiColumn;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * A text file of fixed columns and its layout: on the left (getPanel) the file's path (the filter), the first data
 * row and the columns of the layout (name, first character, width), which may be edited; on the right
 * (getScrollPane) the file's lines. Edits of the layout are saved to the layout's file path, when one is set.
 */
public class AsciiTableWidget implements GenericObjectListener.Listener, ActionListener
{
	/** The lines of the file shown. */
	public class TextView extends JTextArea
	{
		protected ArrayList<String> values = new ArrayList<String>();

		/** All lines of the file. */
		public ArrayList<String> getValues()
		{
			return values;
		}

		protected void setValues(ArrayList<String> lines)
		{
			values = lines;
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < Math.min(lines.size(), 5000); i++)
				text.append(String.format("%6d| ", i + 1)).append(lines.get(i)).append('\n');
			setText(text.toString());
			setCaretPosition(0);
		}
	}

	protected AsciiFormat format;
	protected String filePath;
	protected boolean editable;
	protected FileChooserWidget filter;
	protected TextView tableView = new TextView();
	protected JScrollPane scrollPane = new JScrollPane(tableView);
	protected JTextField startRowField = new JTextField("1");
	protected JTable columnTable = new JTable();
	protected JButton addButton;
	protected JButton deleteButton;
	protected LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);

	public AsciiTableWidget(boolean editable, boolean showText, AsciiFormat format)
	{
		try
		{
			this.format = format == null ? new AsciiFormat() : format;
			this.editable = editable;
			filter = new FileChooserWidget(false, 3, "File", this);
			panel.addComponent(filter, 0);
			LinearLayoutWidget row = panel.createHorizontal(3, null, 0);
			row.createLabel("First row", 0, 0);
			row.addComponent(startRowField, 2);
			addButton = row.createButton("Add column", this, 0);
			deleteButton = row.createButton("Remove column", this, 0);
			startRowField.addActionListener(this);
			startRowField.setText(Integer.toString(this.format.startRow));
			columnTable.setModel(new ColumnModel());
			panel.addComponent(new JScrollPane(columnTable), 10);
			tableView.setEditable(false);
			tableView.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			this.format.getChangeListener().addListener(this);
			setEditable(editable);
			setVisible(showText);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public AsciiFormat getFormat()
	{
		return format;
	}

	/** The path of the text file; its listeners are told when another is chosen. */
	public FileChooserWidget getFilter()
	{
		return filter;
	}

	public TextView getTableView()
	{
		return tableView;
	}

	/** First data line, 1-based. */
	public int getStartRow()
	{
		return Math.max(1, format.startRow);
	}

	/** The file the layout is saved to when it is edited. */
	public void setFilePath(String path)
	{
		filePath = path;
	}

	/** Shows the text file of that path. */
	public void setValue(String path)
	{
		filter.setPath(path);
		loadLines();
	}

	/** The layout's columns and first row may be edited. */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
		startRowField.setEditable(editable);
		addButton.setEnabled(editable);
		deleteButton.setEnabled(editable);
	}

	/** Shows the file's lines. */
	public void setVisible(boolean visible)
	{
		scrollPane.setVisible(visible);
	}

	public LinearLayoutWidget getPanel()
	{
		return panel;
	}

	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	/** Reads the lines of the chosen file (none when there is no such file). */
	protected void loadLines()
	{
		try
		{
			String path = filter.getPath();
			ArrayList<String> lines = new ArrayList<String>();
			if (Tools_FileSystem.exists_file(path))
				lines.addAll(Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1));
			tableView.setValues(lines);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Saves the layout to its file, when it has one. */
	protected void saveFormat()
	{
		if (filePath != null && format.modified)
			format.save(filePath);
	}

	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			if (source == filter)
				loadLines();
			if (source == format)
			{
				startRowField.setText(Integer.toString(format.startRow));
				((AbstractTableModel) columnTable.getModel()).fireTableDataChanged();
				saveFormat();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (!editable)
				return;
			if (event.getSource() == addButton)
				format.addColumn();
			else if (event.getSource() == deleteButton)
				format.deleteColumn();
			else if (event.getSource() == startRowField)
			{
				format.startRow = Tools_Widget.extractInteger(startRowField, 1, 1, 1000000);
				format.changed();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The layout's columns: name, first character, width. */
	protected class ColumnModel extends AbstractTableModel
	{
		protected final String[] names = { "Name", "Start", "Width" };

		public int getRowCount()
		{
			return format.getColumnCount();
		}

		public int getColumnCount()
		{
			return names.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return names[column];
		}

		public Object getValueAt(int row, int column)
		{
			AsciiColumn c = format.getColumns().get(row);
			return column == 0 ? c.name : column == 1 ? c.start : c.width;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return editable;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			AsciiColumn c = format.getColumns().get(row);
			if (column == 0)
				c.name = String.valueOf(value).trim();
			else if (column == 1)
				c.start = Tools_Widget.extractInteger(String.valueOf(value), c.start, 1, 100000);
			else
				c.width = Tools_Widget.extractInteger(String.valueOf(value), c.width, 1, 100000);
			format.changed();
		}
	}
}
