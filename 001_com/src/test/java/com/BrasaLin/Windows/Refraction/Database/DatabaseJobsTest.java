package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.SettingsDialog;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The project databases (job 1: create, choose, read and write) and the static-table tools working on the
 * session's shot and receiver tables (job 4), on databases the test makes in a new project.
 */
public class DatabaseJobsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().closeDatabase();
	}

	/** A station table: ID, X, Y and a column of the hidden name (null) holding the values. */
	public static Table_Memory stations(String name, double y, double... values) throws Exception
	{
		Table_Memory t = new Table_Memory(name);
		int id = t.column_append("ID", DataType.Int), x = t.column_append(Tools_Ensemble.X, DataType.Double);
		int yc = t.column_append(Tools_Ensemble.Y, DataType.Double), v = t.column_append(null, DataType.Double);
		for (int i = 0; i < values.length; i++)
		{
			int r = t.row_increment();
			t.putInt(r, id, 101 + i);
			t.putDouble(r, x, 100.0 * i);
			t.putDouble(r, yc, y);
			t.putDouble(r, v, values[i]);
		}
		return t;
	}

	/** A new project with shots and receivers, its database "first" open. */
	public static RefractionSession2 project() throws Exception
	{
		RefractionSession2 s = RefractionSession2.getInstance();
		s.setProjectName("db" + System.nanoTime());
		s.setTables(stations("Shots", 0, 0.5, -0.2), stations("Receivers", 50, 0.5, 0.5, -0.2));
		new File(s.getDatabaseFolder(), "first").mkdirs();
		s.setSubdirectory("first");
		return s;
	}

	/** Waits for a shown window of the class (a modal dialog opened on another thread). */
	@SuppressWarnings("unchecked")
	public static <T extends Window> T showing(Class<T> type) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return (T) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Opens the dialog the way its menu does (its constructor shows it, modal) and waits for it. */
	public static <T extends Window> T open(Class<T> type, Callable<?> create) throws Exception
	{
		Thread t = new Thread(() -> { try { create.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		t.setDaemon(true);
		t.start();
		return showing(type);
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void createChooseReadAndWriteTheProjectDatabases() throws Exception
	{
		RefractionSession2 s = project();
		// a database made with the name entry dialog's confirm button: the file and an open connection
		NameEntryDialog entry = open(NameEntryDialog.class, () -> new NameEntryDialog(null));
		onEdt(() -> entry.confirmButton.doClick());
		assertTrue(new File(s.getCurrentFolder(), RefractionSession2.DATABASE_FILE).isFile());
		assertTrue(s.getDatabase().isOpen());

		new File(s.getDatabaseFolder(), "second").mkdirs();
		DatabaseChooserDialog chooser = open(DatabaseChooserDialog.class, DatabaseChooserDialog::new);
		assertEquals(2, chooser.subdirectoryList.getModel().getSize());
		DatabaseConnection first = s.getDatabase();
		onEdt(() -> { chooser.subdirectoryList.setSelectedIndex(chooser.subdirectories.indexOf("second")); chooser.selectButton.doClick(); });
		assertFalse(chooser.isDisplayable());
		assertEquals("second", s.getSubdirectory());
		assertFalse(first.isOpen());
		assertTrue(s.getDatabase().getConnection().getMetaData().getURL().endsWith("second" + File.separator + RefractionSession2.DATABASE_FILE));

		// its tables written and read back with the types of their columns
		DatabaseConnection db = s.getDatabase();
		db.executeUpdate("CREATE TABLE Picks (ID INTEGER, T DOUBLE, Name VARCHAR(20))");
		db.executeUpdate("INSERT INTO Picks VALUES (7, 0.25, 'a'), (8, 0.5, 'b')");
		Table_Abstract picks = db.queryTable("Picks", "SELECT * FROM Picks ORDER BY ID", 0);
		assertEquals(2, picks.row_count());
		assertEquals(DataType.Int, picks.column_type(0));
		assertEquals(DataType.Double, picks.column_type(1));
		assertEquals(0.5, picks.getDouble(1, 1), 1e-12);
		assertEquals("b", picks.getString(1, 2));
		assertEquals(new ArrayList<String>(java.util.List.of("7", "8")), db.queryColumn("Picks", "ID"));
	}

	@Test
	void settingsDialogAppendsTheCorrectedStatic() throws Exception
	{
		RefractionSession2 s = project();
		SettingsDialog dialog = open(SettingsDialog.class, SettingsDialog::new);
		onEdt(() -> { field(dialog, "velocityField").setText("2000"); field(dialog, "depthField").setText("500"); field(dialog, "nameField").setText("Apr"); });
		assertTrue(button(dialog, "okButton").isEnabled());
		onEdt(() -> button(dialog, "okButton").doClick());
		// the new column (its name begins with a hidden prefix): velocity less the time (less a positive static) per thickness
		Table_Abstract shots = s.shotTable();
		int c = shots.column_count() - 1;
		assertEquals(4000.0, shots.getDouble(0, c), 1e-9);
		assertEquals((2000 + 0.2) * 1000 / 500, shots.getDouble(1, c), 1e-9);
		assertEquals(5, s.receiverTable().column_count());
	}

	@Test
	void shotDialogShowsAndEditsTheShotRecord() throws Exception
	{
		RefractionSession2 s = project();
		ShotDialog dialog = new ShotDialog();
		Thread t = new Thread(() -> dialog.openShot(new com.SoldeBex.Ensemble.Ensemble(), 102));
		t.setDaemon(true);
		t.start();
		showing(ShotDialog.class);
		javax.swing.JTable record = dialog.detailPanel.recordTable.getTable();
		assertEquals(4, record.getRowCount());
		assertEquals("100", record.getValueAt(1, 1).toString().replaceAll("\\.0+$", ""));
		onEdt(() -> { record.setValueAt("150", 1, 1); dialog.applyButton.doClick(); });
		assertEquals(150.0, s.shotTable().getDouble(1, 1), 1e-9);
		assertFalse(dialog.isVisible());
	}

	@Test
	void extraMenuAnalysisAndQueryPaneRun() throws Exception
	{
		project();
		// the Extra menu of the main window asks for the grid spacing, then runs the analysis
		com.BrasaLin.Windows.Refraction.ProgressState window = new com.BrasaLin.Windows.Refraction.ProgressState(false, false);
		javax.swing.JMenuItem item = null;
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
			for (java.awt.Component c : window.getJMenuBar().getMenu(m).getMenuComponents())
				if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getActionListeners().length > 0
						&& ((javax.swing.JMenuItem) c).getActionListeners()[0] instanceof com.BrasaLin.Windows.Extra.ExtraMenu)
					item = (javax.swing.JMenuItem) c;
		assertNotNull(item);
		javax.swing.JMenuItem analysis = item;
		SwingUtilities.invokeLater(analysis::doClick);
		com.BrasaLin.Windows.Shared.AnalysisDialog dialog = showing(com.BrasaLin.Windows.Shared.AnalysisDialog.class);
		onEdt(() -> { dialog.setValue(1, "250"); button(dialog, "okButton").doClick(); });
		assertTrue(dialog.accepted);
		window.dispose();

		// the query pane reads a text file of fixed columns into a table, from its first data row
		File text = new File(RefractionSession2.getInstance().projectPath(), "levels.txt");
		java.nio.file.Files.writeString(text.toPath(), "head\n  12.5    3\n   7.0   4\n");
		com.BrasaLin.Windows.ASCII.QueryPane pane = new com.BrasaLin.Windows.ASCII.QueryPane();
		com.BrasaLin.Windows.ASCII.AsciiTableWidget browser = (com.BrasaLin.Windows.ASCII.AsciiTableWidget) get(pane, "browser");
		onEdt(() -> {
			browser.setValue(text.getPath());
			browser.getFormat().addColumn();
			browser.getFormat().getColumns().get(0).width = 6;
			browser.getFormat().startRow = 2;
			button(pane, "queryButton").doClick();
		});
		javax.swing.JTable result = (javax.swing.JTable) get(pane, "resultTable");
		assertEquals(2, result.getRowCount());
		assertEquals(7.0, Double.parseDouble(result.getValueAt(1, 0).toString()), 1e-9);
		assertTrue(button(pane, "addColumnButton").isEnabled());
	}

	static javax.swing.JTextField field(Object o, String name)
	{
		return (javax.swing.JTextField) get(o, name);
	}

	static javax.swing.JButton button(Object o, String name)
	{
		return (javax.swing.JButton) get(o, name);
	}

	static Object get(Object o, String name)
	{
		try
		{
			Class<?> c = o.getClass();
			while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) c = c.getSuperclass();
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch (Exception e) { throw new RuntimeException(e); }
	}
}
