package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Action.Import.ProjectImport;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindowsTest;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tomography menu's jobs on the small project of RefractionViewsTest (two shots, six receivers): its panels
 * opened from the main window's menu, a ray of the interactive model picked and made the starting tomography model,
 * and the delay-time task's gather on a project imported from pick files.
 */
public class TomographyJobsTest
{
	@TempDir
	Path home;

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
		RefractionViewsTest.project(home);
		ArrayList<Object> shown = openAll(TomographyMenu.class);
		assertTrue(shown.stream().anyMatch(c -> c instanceof TomographySettings));
		assertTrue(shown.stream().anyMatch(c -> c instanceof TomographyDelayTimeTask));
		assertTrue(shown.stream().anyMatch(c -> c instanceof InteractiveTomographyPanel));
	}

	/** Job 1: a ray picked in the interactive panel gives the starting model its near-surface velocity, kept with the project. */
	@Test
	public void aPickedRayBecomesTheStartingTomographyModel() throws Exception
	{
		RefractionViewsTest.project(home);
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		RefractionModel ray = pickRay(panel);
		ray.computeLayers();
		assertTrue(ray.isValid(), ray.getStatus());
		assertEquals(800, ray.interpolateVelocity(1.0), 1e-6);
		RefractionSession2.getInstance().getTomographyModel().save();

		ModelType solver = new ModelType(ModelType.SolverType.Eikonal3D, ModelType.PickSource.InteractivePicks);
		solver.compute();
		TomographyGrid grid = solver.getResultModel();
		assertEquals(grid, RefractionSession2.getInstance().getTomographyGrid());
		// the surface layer of every bin holds the ray's first velocity (a single ray: no other profile weighs in)
		assertEquals(800, 1000.0 / grid.slowness[0][0][0], 1.0);
		assertTrue(1000.0 / grid.slowness[grid.nx - 1][0][grid.nz - 1] > 1500);
	}

	/**
	 * Job 1: the settings' run on the picks of a project imported from pick files traces no ray (its tracers stop where
	 * they read the station coordinates by their hidden names), and so fails with its message.
	 */
	@Test
	public void aTomographyRunThatTracedNothingFails() throws Exception
	{
		PickedProject.open(home, "Run");
		pickRay(new InteractiveTomographyPanel()).computeLayers();
		new ModelType(ModelType.SolverType.Eikonal3D, ModelType.PickSource.InteractivePicks).compute();
		TomographySettings settings = (TomographySettings) openAll(TomographyMenu.class).stream().filter(c -> c instanceof TomographySettings).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			settings.pickCombo.setSelectedItem(ProjectImport.TIME);
			settings.runButton.doClick();
		});
		assertTrue(settings.lastRun.failed);
		assertEquals("No ray was traced.", settings.lastRun.errorMessage);
	}

	/**
	 * Job 1: on a project imported from pick files, the delay-time task takes the gather of the shot selected in a view,
	 * each trace keyed (A) by the shot's ID, the station its delays are written to. (It stops where it reads the delay
	 * header and the shot table's delay column by their hidden names.)
	 */
	@Test
	public void theDelayTimeTaskTakesTheSelectedShotsGather() throws Exception
	{
		PickedProject.open(home, "Task");
		TomographyDelayTimeTask task = (TomographyDelayTimeTask) openAll(TomographyMenu.class).stream().filter(c -> c instanceof TomographyDelayTimeTask).findFirst().get();
		Messenger.broadcastShotSelected(this, PickedProject.shotId(1));
		Ensemble gather = DelayTimeWindowsTest.gatherOf(task);
		assertEquals(6, gather.traceCount());
		for (int t = 0; t < 6; t++)
			assertEquals(PickedProject.shotId(1), gather.trace(t).A);
	}
}
