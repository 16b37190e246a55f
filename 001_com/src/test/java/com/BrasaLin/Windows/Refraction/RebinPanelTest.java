/*
 * Checks how the rebinning builds its grids: the 2D line from the grid dialog, the dialog's bin
 * size, and the 3D grid rebuilt from station tables. The tests share state through the
 * RefractionSession2 singleton, setting its tables, transform and grids before driving RebinPanel,
 * RefractionGridDialog or SetupSettings. Dialogs are opened with invokeLater so the test thread
 * stays free to find them with showing and answer them on the event thread. After each test the
 * windows are disposed and the session's grids are put back, so later tests start from fresh
 * grids.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid rules of the rebinning: the 2D line of the grid dialog, the rebuilt 3D grid. (The rebinning then reads the
 * trace table's coordinates under hidden column names (RebinPanel.java:396), which no project has.)
 */
public class RebinPanelTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		// The 2D test leaves a CoordinateTransform as the velocity grid; a new GridIndexer
		// replaces it.
		RefractionSession2.getInstance().setVelocityGrid(new GridIndexer());
		RefractionViewsTest.resetTraceGrid();
	}

	/** A station table of the points (x, y pairs). */
	static Table_Memory stations(double... xy) throws Exception
	{
		Table_Memory t = new Table_Memory();
		// column_append returns the new column's index, which putDouble needs.
		int x = t.column_append(Tools_Ensemble.X, DataType.Double), y = t.column_append(Tools_Ensemble.Y, DataType.Double);
		// Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last pair.
		for (int i = 0; i < xy.length; i += 2)
		{
			int r = t.row_increment();
			t.putDouble(r, x, xy[i]);
			t.putDouble(r, y, xy[i + 1]);
		}
		return t;
	}

	@Test
	public void twoDimensionalProjectsTakeTheLineOfTheGridDialog() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setCoordinateTransform(new CoordinateTransform());
		RebinPanel[] panel = new RebinPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new RebinPanel(false, null, false));
		// The handler opens the grid dialog, which showing then waits for.
		SwingUtilities.invokeLater(() -> {
			// A start of -90 and an angle of 0 put the line along x, beginning 90 m before the
			// origin.
			panel[0].mouseHandler.startX = -90;
			panel[0].mouseHandler.angle = 0;
			panel[0].handleGenericObjectListener(panel[0].mouseHandler, null);
		});
		RefractionGridDialog shown = showing(RefractionGridDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			shown.binSizeField.setText("30");
			shown.okButton.doClick();
		});
		// rebinTraces stores the line as the session's velocity grid, which is read back below.
		SwingUtilities.invokeAndWait(() -> panel[0].rebinTraces(false));
		CoordinateTransform line = (CoordinateTransform) session.velocityGrid();
		assertEquals(30, line.binSize(), 1e-9);
		// the line runs from 90 m before the origin (the dialog's start) in bins of 30 m
		assertEquals(3, line.indexOf(0, 0));
	}

	/** A bin size the dialog takes goes to the line and to the grid alike. */
	@Test
	public void theGridDialogGivesTheLineAndTheGridOneBinSize() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		CoordinateTransform line = new CoordinateTransform();
		SwingUtilities.invokeLater(() -> new RefractionGridDialog(grid, line, 0, 0, 0));
		RefractionGridDialog shown = showing(RefractionGridDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			shown.binSizeField.setText("1500");
			shown.okButton.doClick();
		});
		assertEquals(1500, line.binSize(), 1e-9);
		assertEquals(1500, grid.inlineBinSize, 1e-9);
	}

	@Test
	public void rebuildingLaysTheGridAlongTheSurvey() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setTables(stations(0, 0, 300, 300, 600, 600), stations(100, 100, 400, 100));
		Grid3D_Conversion grid = new Grid3D_Conversion();
		// With true, the grid is rebuilt from the session's tables; shots along the diagonal give
		// an inline angle near 45°, within 5°.
		new SetupSettings(grid, true);
		assertEquals(45, Math.toDegrees(grid.inlineAngle()), 5);
		// A smallest inline and crossline index of 0 over every station shows the grid starts at
		// the survey's corner.
		int minInline = Integer.MAX_VALUE, minCrossline = Integer.MAX_VALUE;
		for (double[] p : new double[][] { { 0, 0 }, { 300, 300 }, { 600, 600 }, { 100, 100 }, { 400, 100 } })
		{
			grid.setWorldLocation(p[0], p[1]);
			minInline = Math.min(minInline, grid.inlineIndex);
			minCrossline = Math.min(minCrossline, grid.crosslineIndex);
		}
		assertEquals(0, minInline);
		assertEquals(0, minCrossline);
		// With no stations there is nothing to lay the grid over, so construction must throw.
		session.setTables(new Table_Memory(), new Table_Memory());
		assertThrows(Exception.class, () -> new SetupSettings(new Grid3D_Conversion(), true));
	}
}
