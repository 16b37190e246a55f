package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A small project for the picking menu's jobs. Shots 1 and 2 at x = 0 and 1000 (y 0), receivers 1 to 6 every
 * 200 m at y = 100; each table's ID column is named after the table with the hidden suffix (name + null), and
 * each has the hidden (null) column the first commit reads for its hidden names: 0 for shots, 100 * ID for
 * receivers. The trace table has one trace per shot and receiver: Shot, Receiver, the hidden pick column (the
 * shot's ID: the scanners read it as the trace's shot and receiver) and the hidden output column ("").
 */
public class PickingFixture
{
	public static final double[] SHOT_X = { 0, 1000 }, RECEIVER_X = { 0, 200, 400, 600, 800, 1000 };

	public static Table_Memory stations(String name, double[] xs, double y, double hiddenStep) throws Exception
	{
		Table_Memory t = new Table_Memory(name);
		int id = t.column_append(name + null, DataType.Int), x = t.column_append(Tools_Ensemble.X, DataType.Double);
		int yc = t.column_append(Tools_Ensemble.Y, DataType.Double), hidden = t.column_append(null, DataType.Double);
		for (int i = 0; i < xs.length; i++)
		{
			int r = t.row_increment();
			t.putInt(r, id, i + 1);
			t.putDouble(r, x, xs[i]);
			t.putDouble(r, yc, y);
			t.putDouble(r, hidden, hiddenStep * (i + 1));
		}
		return t;
	}

	/** Opens a new project with its tables and trace table; returns the trace table. */
	public static ITraceTable project() throws Exception
	{
		RefractionSession2 s = RefractionSession2.getInstance();
		s.setProjectName("picking" + System.nanoTime());
		new File(s.projectPath()).mkdirs();
		s.setTables(stations("Shots", SHOT_X, 0.0, 0.0), stations("Receivers", RECEIVER_X, 100.0, 100.0));
		Table_Memory layout = new Table_Memory();
		int sc = layout.column_append(TraceTable_Huge.SHOT_ID, DataType.Int), rc = layout.column_append(TraceTable_Huge.RECEIVER_ID, DataType.Int);
		int pc = layout.column_append(null, DataType.Float);
		layout.column_append("", DataType.Float);
		for (int shot = 1; shot <= SHOT_X.length; shot++)
			for (int rec = 1; rec <= RECEIVER_X.length; rec++)
			{
				int r = layout.row_increment();
				layout.putInt(r, sc, shot);
				layout.putInt(r, rc, rec);
				layout.putFloat(r, pc, shot);
			}
		String folder = s.projectPath() + "traces";
		TraceTable_Huge table = new TraceTable_Huge(folder, null, layout, 0);
		table.appendTable(layout);
		table.finishedAppending(null);
		s.setDataset(new TraceTable_Huge_Wrapper(folder));
		return s.getDataset().traceTable();
	}

	static Component find(Container parent, Class<?> type)
	{
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				return c;
			Component found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** A shown window that is, or holds, a component of the type. */
	static Component shown(Class<?> type)
	{
		for (Window window : Window.getWindows())
			if (window.isDisplayable())
			{
				if (type.isInstance(window))
					return window;
				Component found = find(window, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every component under the container. */
	static java.util.List<Component> all(Container parent)
	{
		java.util.ArrayList<Component> list = new java.util.ArrayList<Component>();
		for (Component c : parent.getComponents())
		{
			list.add(c);
			if (c instanceof Container)
				list.addAll(all((Container) c));
		}
		return list;
	}

	/** A shown component of exactly that class. */
	static Component exactly(Class<?> type)
	{
		for (Window w : Window.getWindows())
			for (Component c : all(w))
				if (w.isDisplayable() && c.getClass() == type)
					return c;
		return null;
	}

	/** Answers the next count message and confirm boxes with OK (Yes), and value dialogs with the values then OK, from another thread. */
	static Thread answer(int count, String... values)
	{
		java.util.Set<Component> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Component, Boolean>());
		java.util.Set<Component> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Component, Boolean>());
		Thread t = new Thread(() -> {
			int left = count;
			long end = System.currentTimeMillis() + 20000;
			while (left > 0 && System.currentTimeMillis() < end)
			{
				for (Window w : Window.getWindows())
				{
					Component pane = w instanceof AnalysisDialog && w.isShowing() ? w
						: w instanceof JDialog && w.isShowing() ? find((Container) w, JOptionPane.class) : null;
					// answered on the second sighting, on the event thread, once the box is surely up
					if (pane != null && !seen.add(pane) && answered.add(pane))
					{
						javax.swing.SwingUtilities.invokeLater(() -> {
							if (pane instanceof JOptionPane)
								((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
							else
							{
								for (int i = 0; i < values.length; i++)
									((AnalysisDialog) pane).setValue(i, values[i]);
								for (Component c : all((Container) pane))
									if (c instanceof javax.swing.JButton && "OK".equals(((javax.swing.JButton) c).getText()))
										((javax.swing.JButton) c).doClick();
							}
						});
						left--;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
