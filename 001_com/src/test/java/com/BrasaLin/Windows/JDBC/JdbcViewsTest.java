package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.click;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.mainWindow;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.project;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.ProgressState;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database views (job 2) and the table tools (job 3) on the database of a project imported from pick files.
 */
public class JdbcViewsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().closeDatabase();
	}

	DatabaseConnection shotsDatabase() throws Exception
	{
		DatabaseConnection db = project(home).getDatabase();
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

		// the Extra menu opens the cross-plot and the grouped series plot in the main window: the series plot's rows follow its count
		ProgressState window = mainWindow();
		click(window, "Plot table columns");
		assertNotNull(showing(JdbcPlotPane.class));
		click(window, "Plot series by group");
		DataPlotPanel series = showing(DataPlotPanel.class);
		assertEquals(3, series.canvas.getRowCount());
		SwingUtilities.invokeAndWait(() -> series.countCombo.setSelectedIndex(4));
		assertEquals(5, series.canvas.getRowCount());
	}

	@Test
	void tableToolsWorkOnTheProjectDatabases() throws Exception
	{
		shotsDatabase();
		RefractionSession2 s = RefractionSession2.getInstance();
		// the column copy offers the project's databases on both sides, the open one chosen, with one made since it was last shown
		ProgressState window = mainWindow();
		click(window, "Copy a column between databases");
		SwingUtilities.invokeAndWait(showing(TableCompareDialog.class)::dispose);
		new File(s.getDatabaseFolder(), "second").mkdirs();
		click(window, "Copy a column between databases");
		TableCompareDialog compare = showing(TableCompareDialog.class);
		assertEquals(java.util.List.of("first", "second"), java.util.List.of(compare.firstConnectionCombo.getItemAt(0), compare.firstConnectionCombo.getItemAt(1)));
		assertEquals("first", compare.secondConnectionCombo.getSelectedString());
		SwingUtilities.invokeAndWait(compare::dispose);
		// the query editor opens (the statement it submits begins with hidden entries, QueryEditorDialog.java:454, so none is run)
		click(window, "SQL query editor");
		showing(QueryEditorDialog.class);
	}
}
