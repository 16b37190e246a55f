package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorkerBase;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.GLI.Flags;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.GLI.RefractionPlot;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.WorkWidget;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyJobsTest;
import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GLI menu's panel on the imported project of RefractionViewsTest: opened from the main window's menu, a location
 * selected on its map, two branches picked on the gather, the layer model computed and its statics kept.
 */
public class GliJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getDelayTimeModel().close();
	}

	static void mouse(WorkWidget handler, PlotCanvas canvas, int id, double x, double t)
	{
		MouseEvent e = new MouseEvent(canvas, id, 0, 0, (int) Math.round(canvas.getAxisOrientation().toScreenX(x)),
				(int) Math.round(canvas.getAxisOrientation().toScreenY(t)), 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) handler.mousePressed(canvas, e);
		else handler.mouseReleased(canvas, e);
	}

	/** Job 3: the GLI menu opens the GLI panel; a location, two picked branches, the layer model and its statics. */
	@Test
	public void theGliPanelBuildsALayerModelFromPicks() throws Exception
	{
		RefractionViewsTest.project(home);
		// the project's refractors: one, below one weathering layer
		Files.writeString(Path.of(RefractionSession2.getInstance().projectPath(), DelayTimeModel2.FILE), "0 1000 2000 0\n");
		RefractionSession2.getDelayTimeModel().close();
		CallerInfo tab = (CallerInfo) TomographyJobsTest.openAll(GliMenu.class).stream().filter(c -> c instanceof CallerInfo).findFirst().get();
		GliDialog dialog = tab.getDialog();
		// the map handler is made after a String.format of a hidden (null) label, which fails: the test gives it one
		dialog.locationWidget = new com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler(1);
		dialog.locationWidget.worldX = 500;
		dialog.locationWidget.worldY = 50;
		dialog.updateSelectedLocation();
		GliModel model = RefractionSession2.getInstance().getGliModel();
		RefractionPlot plot = model.getSelectedPlot();
		assertNotNull(plot);

		// picks on a canvas of known scale: 1 unit per pixel (offset right, time down)
		PlotCanvas canvas = new PlotCanvas();
		canvas.getAxisOrientation().setSize(2000, 2000);
		canvas.getAxisOrientation().setHorizontalRange(0, 2000);
		canvas.getAxisOrientation().setVerticalRange(0, 2000);
		canvas.getAxisOrientation().update();
		double[][] picks = { { 200, 250 }, { 1000, 650 } };
		for (double[] p : picks)
		{
			mouse(dialog.workWidget, canvas, MouseEvent.MOUSE_PRESSED, p[0], p[1]);
			mouse(dialog.workWidget, canvas, MouseEvent.MOUSE_RELEASED, p[0], p[1]);
		}
		assertEquals(2, plot.getPointCount());
		plot.compute(true);
		assertTrue(plot.isComputed(), plot.getStatusMessage());
		assertEquals(800, plot.interpolateVelocity(0.5), 1.0);

		// the statics are saved under the name typed
		SwingUtilities.invokeAndWait(() -> {
			dialog.outputNameField.setText("statics");
			dialog.saveButton.doClick();
		});
		Flags flags = RefractionSession2.getInstance().flags();
		assertEquals("statics", flags.name);
		assertEquals(1, flags.count());
		flags.select(1);
		// 800 m/s down to the crossover at 200 m, then 2000 m/s: the weathering is 100 sqrt(1200 / 2800) m thick, and
		// its static the time it takes over 2000 m/s; a trace takes that of its shot and of its receiver
		double statics = 2 * 100 * Math.sqrt(3.0 / 7.0) * (1 / 800.0 - 1 / 2000.0);
		assertEquals(statics, flags.shiftFor(PickedProject.shotId(0), PickedProject.receiverId(0)), 1e-9);

		// the project opened again: the time-shift worker reads the solution saved under that name before it applies it
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setProjectName(session.projectName());
		assertTrue(Files.isDirectory(Path.of(Flags.folder(), "statics")));
		Ensemble gather = new Ensemble();
		session.ensemble_Shot(gather, 0, false);
		new ModelTimeShiftWorkerBase().performWork(gather);
		flags = session.flags();
		assertEquals(1, flags.count());
		assertEquals(statics, flags.shiftFor(PickedProject.shotId(0), PickedProject.receiverId(0)), 1e-9);
	}

	/** A name that statics are kept under already is refused with a message, so they are not written over. */
	@Test
	public void aNameInUseIsRefused() throws Exception
	{
		RefractionViewsTest.project(home);
		Files.createDirectories(Path.of(Flags.folder(), "statics"));
		GliDialog[] dialog = new GliDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GliDialog());
		CompletableFuture<Boolean> valid = new CompletableFuture<Boolean>();
		SwingUtilities.invokeLater(() -> {
			dialog[0].outputNameField.setText("statics");
			valid.complete(dialog[0].validateOutputName());
		});
		JOptionPane refusal = DatabaseJobsTest.showing(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refusal).dispose());
		assertFalse(valid.get());
	}

	/** Three branches over two refractors: the second layer lies 65 .. 342 m deep, below it the third; each depth takes its layer's velocity. */
	@Test
	public void eachLayerOfATwoRefractorModelTakesItsDepths() throws Exception
	{
		RefractionViewsTest.project(home);
		Files.writeString(Path.of(RefractionSession2.getInstance().projectPath(), DelayTimeModel2.FILE), "0 1000 2000 0\n1000 2000 4000 0\n");
		RefractionSession2.getDelayTimeModel().close();
		RefractionPlot plot = new RefractionPlot();
		plot.addPoint(200, 250);
		plot.addPoint(1000, 650);
		plot.addPoint(2000, 900);
		plot.compute(true);
		assertTrue(plot.isComputed(), plot.getStatusMessage());
		assertEquals(2000, plot.interpolateVelocity(300), 1e-6);
		assertEquals(4000, plot.interpolateVelocity(400), 1e-6);
	}

	/** The pick handler's rule: branches must speed up with offset. */
	@Test
	public void picksThatSlowDownAreRejected()
	{
		WorkWidget picks = new WorkWidget();
		PlotCanvas canvas = new PlotCanvas();
		canvas.getAxisOrientation().setSize(2000, 2000);
		canvas.getAxisOrientation().setHorizontalRange(0, 2000);
		canvas.getAxisOrientation().setVerticalRange(0, 2000);
		canvas.getAxisOrientation().update();
		mouse(picks, canvas, MouseEvent.MOUSE_PRESSED, 500, 250);
		mouse(picks, canvas, MouseEvent.MOUSE_PRESSED, 1000, 750);
		assertFalse(picks.isValid());
		picks.clear();
		mouse(picks, canvas, MouseEvent.MOUSE_PRESSED, 500, 500);
		mouse(picks, canvas, MouseEvent.MOUSE_PRESSED, 1000, 750);
		assertTrue(picks.isValid());
		assertEquals(2000, picks.getCount(), 1.0);
		// with the reduction, times are picked on traces moved up by offset / velocity
		picks.useCorrection = true;
		picks.correctionVelocity = 2000;
		assertEquals(1250, picks.getPicks().get(1)[1], 1e-6);
	}
}
