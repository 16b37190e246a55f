/*
 * Draws each chosen table column as its own line chart over the row index, stacked in equal strips
 * from top to bottom. setColumn fills slots, setColumnCount caps how many slots count, and
 * plotted() filters them against the table on every paint. Each strip scales its own column's
 * min..max to its height.
 */
package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/** Plots columns of a table against the row, one strip above the other: the first setColumnCount of the columns set that the table has. */
public class TablePlotColumns extends JPanel
{
	protected ArrayList<String> columns = new ArrayList<String>();
	protected int columnCount = 0;
	protected Table_Abstract table;

	public TablePlotColumns()
	{
		setBackground(Color.WHITE);
	}

	public void setColumn(int index, String name)
	{
		// The list is padded with nulls so any slot can be set. Null slots are skipped when
		// plotting.
		while (columns.size() <= index)
			columns.add(null);
		columns.set(index, name);
	}

	public void setColumnCount(int count)
	{
		columnCount = count;
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	/** The columns plotted: those set, up to the count, that the table has. */
	public ArrayList<String> plotted() throws Exception
	{
		ArrayList<String> list = new ArrayList<String>();
		// Slots at or beyond the count are ignored, and a count larger than the slots set does no
		// harm.
		for (int i = 0; i < Math.min(columnCount, columns.size()); i++)
			if (table != null && columns.get(i) != null && table.column_exists(columns.get(i)))
				list.add(columns.get(i));
		return list;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			ArrayList<String> names = plotted();
			int n = table == null ? 0 : table.row_count();
			// At least two rows are needed, because the x step divides by n - 1 and a line needs
			// two points.
			if (names.isEmpty() || n < 2)
				return;
			int h = getHeight() / names.size(), w = getWidth() - 10;
			for (int k = 0; k < names.size(); k++)
			{
				int c = table.column_indexOfColumn(names.get(k));
				double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
				for (int r = 0; r < n; r++)
				{
					min = Math.min(min, table.getDouble(r, c));
					max = Math.max(max, table.getDouble(r, c));
				}
				// For a constant column the span is 1 and max - value is 0, so the line runs along
				// the top of its strip.
				double span = max > min ? max - min : 1;
				// Each strip keeps 15 px at the top for its label and leaves 10 px below the plot.
				int top = k * h + 15, height = h - 25;
				g.setColor(Color.BLACK);
				g.drawString(names.get(k) + String.format("  %.1f .. %.1f", min, max), 5, k * h + 12);
				g.setColor(Color.BLUE);
				// For example, with n = 3 and w = 400, the points fall at x = 5, 205 and 405. Each
				// column's max sits at top and its min at top + height.
				for (int r = 1; r < n; r++)
					g.drawLine(5 + (r - 1) * w / (n - 1), top + (int) ((max - table.getDouble(r - 1, c)) / span * height),
							5 + r * w / (n - 1), top + (int) ((max - table.getDouble(r, c)) / span * height));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
