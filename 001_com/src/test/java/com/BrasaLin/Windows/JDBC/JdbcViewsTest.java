package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.open;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.project;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.ProgressState;

import java.awt.Window;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The database views (job 2) and the table tools (job 3) on the database of a project the test makes.
 */
public class JdbcViewsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().closeDatabase();
	}

	static DatabaseConnection shotsDatabase() throws Exception
	{
		DatabaseConnection db = project().getDatabase();
		db.executeUpdate("CREATE TABLE Shots (ID INTEGER, X DOUBLE, Y DOUBLE)");
		db.executeUpdate("INSERT INTO Shots VALUES (101, 0, 0), (102, 100, 0), (103, 200, 50)");
		return db;
	}

	@Test
	void databaseTabsAndPlotsOpen() throws Exception
	{
		DatabaseConnection db = shotsDatabase();
		DatabaseTabs tabs = new DatabaseTabs(db, "Shots", RefractionSession.Geometry);
		assertEquals(3, tabs.getTabCount());
		assertSame(tabs.infoPanel, tabs.getComponentAt(0));
		assertTrue(tabs.getComponentAt(1) instanceof JdbcMapSplitPane);
		assertTrue(tabs.getComponentAt(2) instanceof ShotGroupPanel);
		// the table's description as the database gives it: its three columns, its row count
		assertEquals(3, tabs.infoPanel.columnTable.getTable().getRowCount());
		assertEquals("Shots: 3 rows", tabs.infoPanel.countLabel.getText());

		// the cross-plot and the grouped series plot open in the main window through its component manager
		ProgressState window = new ProgressState(false, false);
		JTabbedPane main = (JTabbedPane) ((java.awt.BorderLayout) window.getContentPane().getLayout()).getLayoutComponent(java.awt.BorderLayout.CENTER);
		SharedApplicationData data = SharedApplicationData.singleton();
		int before = main.getTabCount();
		if (data.windowLayout() != SharedApplicationData.standardLayout)
		{
			data.getComponentManager().showComponent(JdbcPlotPane.class.getName(), "Plot", null, false);
			data.getComponentManager().showComponent(DataPlotPanel.class.getName(), "Series", null, false);
			assertTrue(main.getComponentAt(before) instanceof JdbcPlotPane);
			assertEquals(3, ((DataPlotPanel) main.getComponentAt(before + 1)).canvas.getRowCount());
		}
		else
		{
			data.getComponentManager().showComponent(JdbcPlotPane.class.getName(), "Plot", null, false);
			assertTrue(Window.getWindows().length > 1);
		}
		window.dispose();
	}

	@Test
	void tableToolsWorkOnTheProjectDatabases() throws Exception
	{
		DatabaseConnection db = shotsDatabase();
		RefractionSession2 s = RefractionSession2.getInstance();
		new File(s.getDatabaseFolder(), "second").mkdirs();
		// the column copy offers the project's databases on both sides
		TableCompareDialog compare = new TableCompareDialog("first");
		assertEquals(java.util.List.of("first", "second"), java.util.List.of(compare.firstConnectionCombo.getItemAt(0), compare.firstConnectionCombo.getItemAt(1)));
		assertEquals("first", compare.secondConnectionCombo.getSelectedString());
		// the query editor makes the statement from the SQL typed
		QueryEditorDialog editor = open(QueryEditorDialog.class, () -> new QueryEditorDialog("Shots", null, "SQL", db));
		SwingUtilities.invokeAndWait(() -> editor.sqlText.setText("SELECT * FROM Shots WHERE X > 50"));
		assertTrue(editor.singleField.getText().endsWith("Shots" + "null" + "SELECT * FROM Shots WHERE X > 50"));
		assertTrue(editor.submitButton.isEnabled());
	}
}
