package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Action.Tomography.VNS.VnsExportAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyJobsTest;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The VNS menu's jobs on the small project of RefractionViewsTest: the model from a ray of the interactive panel
 * (800 m/s over 2000 m/s), a vertical ray traced through it, its export as SEG-Y, and receiver delays from a gather.
 */
public class VnsJobsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static com.BrasaLin.Refraction.Tomography.VNS.RayTracer model() throws Exception
	{
		RefractionViewsTest.project();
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
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = model();
		ArrayList<Object> shown = TomographyJobsTest.openAll(TomographyMenu.class);
		assertTrue(shown.stream().anyMatch(c -> c instanceof TraceDelayApplier));
		assertTrue(shown.stream().anyMatch(c -> c instanceof InteractiveTomographyPanel));
		RayTracer tracer = (RayTracer) shown.stream().filter(c -> c instanceof RayTracer).findFirst().get();
		tracer.clicks.worldX = 300;
		tracer.clicks.worldY = 50;
		tracer.handleGenericObjectListener(tracer.clicks, null);
		// the picks' profile: 800 m/s at the surface, 2000 m/s below the refractor
		assertEquals(800, 1000.0 / model.raySlowness[0], 1.0);
		assertEquals(2000, 1000.0 / model.raySlowness[model.raySlowness.length - 1], 1.0);
		assertEquals(0, model.rayTimes[0], 1e-6);
		assertTrue(model.rayTravelTimes[5] > 0);
	}

	/** Job 2: the VNS panel's export writes the model as a SEG-Y volume: one trace per node, by elevation. */
	@Test
	public void theVnsModelIsExportedAsSegy() throws Exception
	{
		com.BrasaLin.Refraction.Tomography.VNS.RayTracer model = model();
		VnsModelView view = new VnsModelView();
		File file = new File(RefractionSession2.getInstance().projectPath(), "vns.sgy");
		view.fileField.setText(file.getPath());
		VnsExportAction action = view.createExport();
		assertTrue(action.perform(null));
		int samples = (int) (1.5 + (action.startTime - action.endTime) / action.sampleInterval);
		int traces = model.getLineCount() * model.getTraceCount();
		assertEquals(3600 + traces * (240 + 4L * samples), file.length());
	}

	/** Job 2: the receiver delays of a gather's traces (header) go to the receiver table. */
	@Test
	public void receiverDelaysGoToTheReceiverTable() throws Exception
	{
		model();
		new TraceDelayApplier()
		{
			{
				int header = ensemble.dictionary().addEntry(null, null, DataType.Double);
				EnsembleTrace trace = ensemble.addTrace();
				trace.A = 3;
				trace.header().putDouble(header, -7.5);
				applyReceiverDelays();
			}
		};
		Table_Abstract receivers = RefractionSession2.getInstance().receiverTable();
		assertEquals(-7.5, receivers.getDouble(2, receivers.column_indexOfColumn(null)), 1e-9);
		assertEquals(6, RefractionSession2.getInstance().tomographyModel().receiverStations.size());
	}
}
