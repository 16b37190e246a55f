package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Action.Tomography.VNS.VnsExportAction;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindowsTest;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyJobsTest;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VNS menu's jobs on the small project of RefractionViewsTest: the model from a ray of the interactive panel
 * (800 m/s over 2000 m/s), a vertical ray traced through it, its export as SEG-Y, and the receiver delay panel's
 * gather on a project imported from pick files.
 */
public class VnsJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static com.BrasaLin.Refraction.Tomography.VNS.RayTracer model(Path home) throws Exception
	{
		RefractionViewsTest.project(home);
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		RefractionSession2.getInstance().getTomographyModel().clear();
		RefractionSession2.getInstance().getTomographyModel().addRay(500, 50, 0, 50);
		RefractionModel ray = RefractionSession2.getInstance().getTomographyModel().getCurrentModel();
		ray.addPoint(200, 250);
		ray.addPoint(1000, 650);
		VnsSolver solver = new VnsSolver(VnsSolver.PickSource.InteractivePicks);
		solver.spacingField.setText("500");
		solver.depthField.setText("200");
		solver.compute();
		return solver.getResultModel();
	}

	/** Job 2: the VNS menu opens the ray tracing, receiver delay and VNS panels; a click traces the vertical ray. */
	@Test
	public void theVnsMenuOpensItsPanelsAndTracesAVerticalRay() throws Exception
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = model(home);
		ArrayList<Object> shown = TomographyJobsTest.openAll(TomographyMenu.class);
		assertTrue(shown.stream().anyMatch(c -> c instanceof TraceDelayApplier));
		assertTrue(shown.stream().anyMatch(c -> c instanceof InteractiveTomographyPanel));
		RayTracer tracer = (RayTracer) shown.stream().filter(c -> c instanceof RayTracer).findFirst().get();
		tracer.clicks.worldX = 300;
		tracer.clicks.worldY = 50;
		SwingUtilities.invokeAndWait(() -> {
			// the ray the station delays traced last is cleared: what follows is the click's
			java.util.Arrays.fill(model.raySlowness, 0);
			java.util.Arrays.fill(model.rayTimes, Float.NaN);
			java.util.Arrays.fill(model.rayTravelTimes, 0);
			tracer.handleGenericObjectListener(tracer.clicks, null);
		});
		// the picks' profile: 800 m/s at the surface (elevation 0), 2000 m/s below the refractor (about 65 m)
		assertEquals(800, 1000.0 / model.raySlowness[0], 1.0);
		assertEquals(2000, 1000.0 / model.raySlowness[model.raySlowness.length - 1], 1.0);
		assertEquals(-50, model.rayTimes[5], 1e-6, "the sample 50 m below the surface");
		assertEquals(62.5, model.rayTravelTimes[5], 1e-4, "50 m at 800 m/s");
	}

	/**
	 * Job 2: the VNS panel's export button issues the export, which writes the model as a SEG-Y volume: one trace per
	 * node, by elevation, its samples per trace in the binary header; into a folder that does not exist it fails.
	 */
	@Test
	public void theVnsModelIsExportedAsSegy() throws Exception
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = model(home);
		VnsModelView view = new VnsModelView();
		File file = new File(RefractionSession2.getInstance().projectPath(), "vns.sgy");
		view.fileField.setText(file.getPath());
		view.exportButton.doClick();
		VnsExportAction action = view.lastExport;
		int samples = (int) (1.5 + (action.startTime - action.endTime) / action.sampleInterval);
		int traces = model.getLineCount() * model.getTraceCount();
		assertEquals(3600 + traces * (240 + 4L * samples), file.length());
		try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(file, "r"))
		{
			in.seek(3220);
			assertEquals(samples, in.readShort());
			// 10 m samples down from the surface (0): 800 m/s at 20 m of the first node, 2000 m/s at 200 m of the last
			in.seek(3600 + 240 + 4 * 2);
			assertEquals(800, Segy.ibmToFloat(in.readInt()), 1e-3);
			in.seek(file.length() - 4);
			assertEquals(2000, Segy.ibmToFloat(in.readInt()), 1e-3);
		}
		view.fileField.setText(new File(home.toFile(), "missing/vns.sgy").getPath());
		assertFalse(view.createExport().perform(null));
	}

	/**
	 * Job 2: on a project imported from pick files, the receiver delay panel takes the gather of the receiver selected in
	 * a view, each trace keyed (A) by the receiver's ID, the station its delay is written to. (It stops where it reads
	 * the delay header and the receiver table's delay column by their hidden names.)
	 */
	@Test
	public void theReceiverDelayPanelTakesTheSelectedReceiversGather() throws Exception
	{
		PickedProject.open(home, "Receivers");
		TraceDelayApplier panel = (TraceDelayApplier) TomographyJobsTest.openAll(TomographyMenu.class).stream().filter(c -> c instanceof TraceDelayApplier).findFirst().get();
		Messenger.broadcastReceiverSelected(this, PickedProject.receiverId(2));
		Ensemble gather = DelayTimeWindowsTest.gatherOf(panel);
		assertEquals(2, gather.traceCount(), "both shots");
		for (int t = 0; t < 2; t++)
			assertEquals(PickedProject.receiverId(2), gather.trace(t).A);
	}
}
