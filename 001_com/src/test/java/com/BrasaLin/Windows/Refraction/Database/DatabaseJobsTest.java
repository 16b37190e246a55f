package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Application.ImportFixture;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Extra.ExtraMenu;
import com.BrasaLin.Windows.JDBC.ColumnAddDialog;
import com.BrasaLin.Windows.JDBC.TableMappingDialog;
import com.BrasaLin.Windows.Refraction.ColumnFillDialog;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionSettingsDialog;
import com.BrasaLin.Windows.Refraction.SettingsDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project databases (job 1: create, choose, read and write) and the table tools working on the session's
 * shot, receiver and trace tables (job 4), opened from the main window's Extra menu, on a project imported from pick files.
 */
public class DatabaseJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().closeDatabase();
	}

	/** The project imported by PickedProject under home, its database "first" open. */
	public static RefractionSession2 project(Path home) throws Exception
	{
		PickedProject.open(home, "Db");
		RefractionSession2 s = RefractionSession2.getInstance();
		new File(s.getDatabaseFolder(), "first").mkdirs();
		s.setSubdirectory("first");
		return s;
	}

	/** Waits for a shown window of the class, or a component of the class in a shown window (a panel, a tab). */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T showing(Class<T> type) throws Exception
	{
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
			{
				Component c = !w.isShowing() ? null : type.isInstance(w) ? w : find(w, type);
				if (c != null)
					return (T) c;
			}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static Component find(Container parent, Class<?> type)
	{
		for (Component c : parent.getComponents())
		{
			Component found = type.isInstance(c) ? c : c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** The main window of the open project. */
	public static ProgressState mainWindow() throws Exception
	{
		ProgressState[] made = new ProgressState[1];
		onEdt(() -> made[0] = new ProgressState(false, false));
		return made[0];
	}

	/** Clicks the item of the main window's Extra menu as a user does (its dialogs are modal: the click returns later). */
	public static void click(ProgressState window, String label)
	{
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
			for (Component c : window.getJMenuBar().getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()) && ((JMenuItem) c).getActionListeners()[0] instanceof ExtraMenu)
				{
					SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
					return;
				}
		fail("no item " + label);
	}

	/** Answers the option pane shown: types the text (if any) and presses its first button. */
	static void answer(String text) throws Exception
	{
		JOptionPane pane = showing(JOptionPane.class);
		onEdt(() -> {
			if (text != null)
				((JTextField) find(pane, JTextField.class)).setText(text);
			((JButton) find(pane, JButton.class)).doClick();
		});
	}

	@Test
	void createChooseReadAndWriteTheProjectDatabases() throws Exception
	{
		RefractionSession2 s = project(home);
		ProgressState window = mainWindow();
		// the name entry dialog's confirm button makes the database of the current folder anew: a new connection to its file
		DatabaseConnection before = s.getDatabase();
		click(window, "New project database");
		NameEntryDialog entry = showing(NameEntryDialog.class);
		onEdt(() -> entry.confirmButton.doClick());
		assertFalse(before.isOpen());
		assertNotSame(before, s.getDatabase());
		assertTrue(s.getDatabase().getConnection().getMetaData().getURL().endsWith("first" + File.separator + RefractionSession2.DATABASE_FILE));
		onEdt(entry::dispose);

		new File(s.getDatabaseFolder(), "second").mkdirs();
		click(window, "Choose project database");
		DatabaseChooserDialog chooser = showing(DatabaseChooserDialog.class);
		assertEquals(java.util.List.of("first", "second"), chooser.subdirectories);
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

	/** The name typed in the name entry dialog names the new database, and the session works on it. */
	@Test
	void aNewDatabaseTakesTheNameTyped() throws Exception
	{
		RefractionSession2 s = project(home);
		click(mainWindow(), "New project database");
		NameEntryDialog entry = showing(NameEntryDialog.class);
		onEdt(() -> { entry.nameField.setText("third"); entry.confirmButton.doClick(); });
		assertEquals("third", s.getSubdirectory());
		assertTrue(s.getDatabase().getConnection().getMetaData().getURL().endsWith("third" + File.separator + RefractionSession2.DATABASE_FILE));
	}

	/**
	 * The statics dialog takes only a name of three letters or more, not starting with a digit. (Its OK then reads each
	 * station's time under a hidden column name (SettingsDialog.java:303), which no project has.)
	 */
	@Test
	void settingsDialogTakesOnlyAValidName() throws Exception
	{
		project(home);
		click(mainWindow(), "Statics from velocity and thickness");
		SettingsDialog dialog = showing(SettingsDialog.class);
		String[] names = { "Ap", "2Apr", "Apr" };
		boolean[] enabled = new boolean[names.length];
		for (int k = 0; k < names.length; k++)
		{
			int n = k;
			onEdt(() -> { field(dialog, "nameField").setText(names[n]); enabled[n] = button(dialog, "okButton").isEnabled(); });
		}
		assertArrayEquals(new boolean[] { false, false, true }, enabled);
	}

	@Test
	void shotDialogShowsAndEditsTheShotRecord() throws Exception
	{
		RefractionSession2 s = project(home);
		click(mainWindow(), "Shot record");
		answer(Integer.toString(PickedProject.shotId(1)));
		ShotDialog dialog = showing(ShotDialog.class);
		// the record of shot 2 (x = 1000), one value per column, and below it its traces, one per receiver
		javax.swing.JTable record = dialog.detailPanel.recordTable.getTable();
		int x = s.shotTable().column_indexOfColumn(Tools_Ensemble.X);
		assertEquals(s.shotTable().column_count(), record.getRowCount());
		assertEquals(PickedProject.SHOT_X[1], Double.parseDouble(record.getValueAt(x, 1).toString()), 1e-9);
		assertEquals(PickedProject.RECEIVER_X.length, dialog.detailPanel.traceTable.getTable().getRowCount());
		onEdt(() -> { record.setValueAt("1500", x, 1); dialog.applyButton.doClick(); });
		assertEquals(1500.0, s.shotTable().getDouble(1, x), 1e-9);
		assertFalse(dialog.isVisible());
	}

	/**
	 * The Extra menu's table tools open from the main window; the trace table fill does its work. (The trace count per
	 * bin reads the station tables under hidden column names (TraceTableScanner.java:195), which no project has.)
	 */
	@Test
	void extraMenuOpensTheTableTools() throws Exception
	{
		project(home);
		ITraceTable traces = RefractionSession2.getInstance().getDataset().traceTable();
		ProgressState window = mainWindow();
		java.util.Map<String, Class<? extends Component>> tools = java.util.Map.of(
				"Add a column to the shot and receiver tables", ColumnAddDialog.class, "Fill a column from another table", TableMappingDialog.class,
				"Set a column's value in the area", TableValueDialog.class, "Interpolate a column over the bins", GridInterpolationDialog.class,
				"Refraction statics settings", RefractionSettingsDialog.class, "Spreadsheet", SpreadsheetSplitPane.class);
		for (java.util.Map.Entry<String, Class<? extends Component>> tool : tools.entrySet())
		{
			click(window, tool.getKey());
			Component shown = showing(tool.getValue());
			if (shown instanceof JDialog)
				onEdt(((JDialog) shown)::dispose);
		}

		// the fill puts the value typed in every row of the trace table's column chosen
		click(window, "Fill a trace table column");
		ColumnFillDialog fill = showing(ColumnFillDialog.class);
		onEdt(() -> { ((JComboBox<?>) ImportFixture.field(fill, "columnList")).setSelectedItem(TraceTable_Huge.RECEIVER_ID); field(fill, "valueField").setText("7"); });
		SwingUtilities.invokeLater(button(fill, "confirmButton")::doClick);
		answer(null);
		onEdt(() -> {});
		int receiver = traces.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID);
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(7, traces.getInt(row, receiver));
		assertFalse(fill.isVisible());
	}

	@Test
	void queryPaneReadsATextFileOfFixedColumns() throws Exception
	{
		project(home);
		// the query pane reads a text file of fixed columns into a table, from its first data row
		File text = new File(RefractionSession2.getInstance().projectPath(), "levels.txt");
		java.nio.file.Files.writeString(text.toPath(), "head\n  12.5    3\n   7.0   4\n");
		com.BrasaLin.Windows.ASCII.QueryPane pane = new com.BrasaLin.Windows.ASCII.QueryPane();
		com.BrasaLin.Windows.ASCII.AsciiTableWidget browser = (com.BrasaLin.Windows.ASCII.AsciiTableWidget) ImportFixture.field(pane, "browser");
		onEdt(() -> {
			browser.setValue(text.getPath());
			browser.getFormat().addColumn();
			browser.getFormat().getColumns().get(0).width = 6;
			browser.getFormat().startRow = 2;
			button(pane, "queryButton").doClick();
		});
		javax.swing.JTable result = (javax.swing.JTable) ImportFixture.field(pane, "resultTable");
		assertEquals(2, result.getRowCount());
		assertEquals(7.0, Double.parseDouble(result.getValueAt(1, 0).toString()), 1e-9);
		assertTrue(button(pane, "addColumnButton").isEnabled());
	}

	@Test
	void aSettingsFileCutShortIsNotWrittenOver() throws Exception
	{
		com.SoldeBex.Shared.SharedApplicationData.singleton().setHomePath(home.toString());
		// the header counts two columns, the file holds one
		Path file = home.resolve("columns.txt");
		String text = "2,4\nShotID,SOURCE,8,Int\n";
		java.nio.file.Files.writeString(file, text);
		onEdt(() -> {
			ColumnMappingDialog dialog = new ColumnMappingDialog();
			dialog.pathField.setText(file.toString());
			assertThrows(Exception.class, dialog::loadSettingsFile);
		});
		assertEquals(text, java.nio.file.Files.readString(file));
	}

	static javax.swing.JTextField field(Object o, String name)
	{
		return ImportFixture.field(o, name);
	}

	static javax.swing.JButton button(Object o, String name)
	{
		return ImportFixture.field(o, name);
	}
}
