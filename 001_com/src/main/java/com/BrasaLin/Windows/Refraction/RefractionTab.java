package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the moveout model's trends, one row per location (X, Y), read afresh each time the tab is shown:
 * the velocities (m/s) of the curve's segments (TabKind.Velocity) or its times (ms) at the curve's offsets
 * (TabKind.Time).
 */
public class RefractionTab extends JPanel
{
	public enum TabKind { Velocity, Time }

	protected RefractionModel model;
	protected TabKind kind;
	protected AbstractTableModel rows = new AbstractTableModel()
	{
		public int getRowCount()
		{
			return model.trends.size();
		}

		public int getColumnCount()
		{
			int n = 0;
			for(RefractionModel.Trend t : model.trends) n = Math.max(n, t.offsets.length);
			return 2 + n;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? "X" : column == 1 ? "Y" : Integer.toString(column - 1);
		}

		public Object getValueAt(int row, int column)
		{
			RefractionModel.Trend t = model.trends.get(row);
			if(column < 2) return column == 0 ? t.x : t.y;
			int i = column - 2;
			if(kind == TabKind.Time) return i < t.values.length ? (Object) (t.offsets[i] + ": " + t.values[i]) : null;
			float dx = i < t.offsets.length ? t.offsets[i] - (i > 0 ? t.offsets[i - 1] : 0) : 0;
			float dt = i < t.values.length ? t.values[i] - (i > 0 ? t.values[i - 1] : 0) : 0;
			return dt > 0 ? (Object) Math.round(1000.0 * dx / dt) : null;
		}
	};

	public RefractionTab(RefractionModel model, TabKind kind)
	{
		super(new BorderLayout());
		this.model = model;
		this.kind = kind;
		add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
		addHierarchyListener(e -> {
			if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) rows.fireTableStructureChanged();
		});
	}
}
