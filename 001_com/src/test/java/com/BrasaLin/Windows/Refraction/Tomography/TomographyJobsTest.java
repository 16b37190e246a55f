package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Action.Tomography.TomographyAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The tomography menu's jobs on the small project of RefractionViewsTest (two shots, six receivers): its panels
 * opened from the main window's menu, a ray of the interactive model picked and made the starting tomography model,
 * the model refined by picks of the trace table, and delay times from a gather written to the shot table.
 */
public class TomographyJobsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** Shows the panel of each item of the main window's menu that holds the listener's class; returns the panels opened. */
	public static ArrayList<Object> openAll(Class<?> menuClass) throws Exception
	{
		ArrayList<Object> shown = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			ProgressState window = new ProgressState(false, false);
			for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
			{
				JMenu menu = window.getJMenuBar().getMenu(i);
				for (int k = 0; k < menu.getItemCount(); k++)
					if (menu.getItem(k) != null && menu.getItem(k).getActionListeners().length > 0 && menuClass.isInstance(menu.getItem(k).getActionListeners()[0]))
						menu.getItem(k).doClick();
			}
			for (Frame f : Frame.getFrames())
				if (f.getClass() == JFrame.class && f.isShowing())
					shown.add(((JFrame) f).getContentPane().getComponent(0));
		});
		return shown;
	}

	/** A ray of two branches (800 then 2000 m/s) picked at the map location of the panel's click. */
	static RefractionModel pickRay(InteractiveTomographyPanel panel) throws Exception
	{
		// the panel's map handler is made after a String.format of a hidden (null) label, which fails: the test gives it one
		panel.pickHandler = new com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler(1);
		panel.pickHandler.worldX = 500;
		panel.pickHandler.worldY = 50;
		panel.selectLocation();
		RefractionModel ray = RefractionSession2.getInstance().getTomographyModel().getCurrentModel();
		ray.addPoint(200, 250);
		ray.addPoint(1000, 650);
		return ray;
	}

	/** Job 1: the menu opens the velocity settings, the delay-time task and the interactive panel. */
	@Test
	public void theTomographyMenuOpensItsPanels() throws Exception
	{
		RefractionViewsTest.project();
		ArrayList<Object> shown = openAll(TomographyMenu.class);
		assertTrue(shown.stream().anyMatch(c -> c instanceof TomographySettings));
		assertTrue(shown.stream().anyMatch(c -> c instanceof TomographyDelayTimeTask));
		assertTrue(shown.stream().anyMatch(c -> c instanceof InteractiveTomographyPanel));
	}

	/** Job 1: a ray picked in the interactive panel gives the starting model its near-surface velocity, kept with the project. */
	@Test
	public void aPickedRayBecomesTheStartingTomographyModel() throws Exception
	{
		RefractionViewsTest.project();
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		RefractionModel ray = pickRay(panel);
		ray.computeLayers();
		assertTrue(ray.isValid(), ray.getStatus());
		assertEquals(800, ray.interpolateSlowness(1.0), 1e-6);
		RefractionSession2.getInstance().getTomographyModel().save();

		ModelType solver = new ModelType(ModelType.SolverType.Eikonal3D, ModelType.PickSource.InteractivePicks);
		solver.compute();
		TomographyGrid grid = solver.getResultModel();
		assertEquals(grid, RefractionSession2.getInstance().getTomographyGrid());
		// the surface layer of every bin holds the ray's first velocity (a single ray: no other profile weighs in)
		assertEquals(800, 1000.0 / grid.slowness[0][0][0], 1.0);
		assertTrue(1000.0 / grid.slowness[grid.nx - 1][0][grid.nz - 1] > 1500);
	}

	/** Job 1: the tomography action fits the model to the picks of the trace table (times 40% later than the model's). */
	@Test
	public void theTomographyActionReducesTheResiduals() throws Exception
	{
		ITraceTable traces = RefractionViewsTest.project();
		RefractionSession2 session = RefractionSession2.getInstance();
		for (Table_Abstract t : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			for (int r = 0; r < t.row_count(); r++) // the hidden X / Y / elevation column (null name): the stations along it
				t.putDouble(r, t.column_indexOfColumn(null), t.getDouble(r, t.column_indexOfColumn("X")));
		TomographyGrid grid = new TomographyGrid(-100, -100, 100, 100, 25, 0, 13, 13, 12);
		for (int i = 0; i < 13; i++)
			for (int j = 0; j < 13; j++)
				for (int k = 0; k < 12; k++)
					grid.slowness[i][j][k] = (float) (1000.0 / (1000 + 100 * k));
		session.setTomographyGrid(grid);
		int pick = traces.column_append("Pick", DataType.Float);
		RayPath path = grid.createRayPath();
		for (long row = 0; row < traces.rowCount(); row++)
		{
			double sx = 1000 * (traces.getInt(row, traces.column_indexOfColumn("Shot")) - 1);
			double rx = 200 * (traces.getInt(row, traces.column_indexOfColumn("Receiver")) - 1);
			grid.tracePath(path, sx, sx, rx, rx);
			path.setShotValue(0);
			path.setReceiverValue(0, 0);
			traces.putFloat(row, pick, (float) (1.4 * path.travelTime + 1));
		}
		TomographyAction before = new TomographyAction();
		before.valueColumn = "Pick";
		before.iterationCount = 0;
		assertTrue(before.perform(null), before.errorMessage);
		TomographyAction action = new TomographyAction();
		action.valueColumn = "Pick";
		action.iterationCount = 6;
		assertTrue(action.perform(null), action.errorMessage);
		assertTrue(action.meanResidual < 0.5 * before.meanResidual, action.meanResidual + " vs " + before.meanResidual);
		// each shot's mean residual, by its ID
		assertNotNull(grid.shotNodes.get(1));
		assertEquals(2, grid.shotNodes.size());
	}

	/** Job 1: the delay-time task writes the delays of the gather's traces (header) to their shots. */
	@Test
	public void theDelayTimeTaskWritesTheGathersDelaysToTheShots() throws Exception
	{
		RefractionViewsTest.project();
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setTomographyGrid(new TomographyGrid(0, 0, 100, 100, 10, 0, 2, 2, 2));
		new TomographyDelayTimeTask()
		{
			{
				int header = ensemble.dictionary().addEntry(null, null, DataType.Double);
				for (int shot = 1; shot <= 2; shot++)
				{
					EnsembleTrace trace = ensemble.addTrace();
					trace.A = shot;
					trace.header().putDouble(header, shot == 1 ? 12.5 : 5000);
				}
				applyShotDelays();
			}
		};
		Table_Abstract shots = session.shotTable();
		assertEquals(12.5, shots.getDouble(0, shots.column_indexOfColumn(null)), 1e-9);
		// a delay outside (-3000, 3000) ms is left out
		assertEquals(0.0, shots.getDouble(1, shots.column_indexOfColumn(null)), 1e-9);
		assertEquals(1, session.getTomographyGrid().shotRevision);
	}
}
