package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.GLI.CallerInfo;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyJobsTest;

import java.awt.Window;
import java.util.HashMap;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The hybrid GLI / delay-time panel of the GLI tab on the small project of RefractionViewsTest (two shots, six
 * receivers), its picks made from known delays on one refractor of 2000 m/s.
 */
public class HybridGliJobsTest
{
	static final double[] SHOT_DELAY = { 10, 20 }, RECEIVER_DELAY = { 5, 6, 7, 8, 9, 30 };

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** The project with picks of the known delays (ms) on one refractor of 2000 m/s from the surface velocity of 800. */
	static void project() throws Exception
	{
		ITraceTable traces = RefractionViewsTest.project();
		int pick = traces.column_indexOfColumn(null);
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 6; r++)
			{
				double offset = Math.hypot(1000 * s - 200 * r, 100);
				traces.putFloat(s * 6 + r, pick, (float) (offset / 2.0 + SHOT_DELAY[s] + RECEIVER_DELAY[r]));
			}
		traces.saveCurrentSection();
		RefractionSession2.getInstance().getDelayTables().clear();
		RefractionSession2.getInstance().getDelayTables().addLayer(0, 5000, 2000, 0);
		RefractionSession2.getInstance().getDelayTables().surfaceVelocity = 800;
	}

	static JDialog waitForDialog(Class<?> type) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + type);
	}

	/** Job 3b: a new hybrid project from the GLI tab: its depth, the solution run, its analyses listed and plotted. */
	@Test
	public void aNewHybridProjectSolvesTheDelaysAndListsItsAnalyses() throws Exception
	{
		project();
		CallerInfo tab = (CallerInfo) TomographyJobsTest.openAll(GliMenu.class).stream().filter(c -> c instanceof CallerInfo).findFirst().get();
		HybridGliSplitPanel panel = tab.getHybridPanel();
		HybridGliGather gather = RefractionSession2.getInstance().getHybridGli();

		SwingUtilities.invokeLater(() -> panel.createNewProject());
		JDialog input = waitForDialog(com.BrasaLin.Windows.Shared.AnalysisDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			panel.inputDialog.setValue(0, "Hybrid one");
			panel.inputDialog.setValue(1, "40");
			input.setVisible(false);
		});
		// the action runs behind its progress dialog
		JDialog progress = waitForDialog(com.BrasaLin.Windows.Action.ProgressDialog.class);
		for (int i = 0; i < 200 && !new java.io.File(gather.getProjectFolder(), "corrections.bin").isFile(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> progress.setVisible(false));

		assertEquals("Hybridone", gather.getPreferredName());
		assertEquals(500, gather.getDepth(), 1e-9);
		assertEquals(Arrays.asList("Delay 1 Theil-Unger", "Delay 1 inverse distance", "Depth 1"), gather.getNames());
		// every pick is explained by its shot and receiver delays
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 6; r++)
				assertEquals(SHOT_DELAY[s] + RECEIVER_DELAY[r], gather.shotCorrections.get(s + 1)[HybridGliGather.INVERSE_DISTANCE]
						+ gather.receiverCorrections.get(r + 1)[HybridGliGather.INVERSE_DISTANCE], 1e-3);

		SwingUtilities.invokeAndWait(() -> {
			panel.refreshDirectories();
			panel.directoryCombo.setSelectedItem("traces");
			panel.directoryCombo.setSelectedItem("Hybridone");
			panel.analysisCombo.setSelectedItem("Depth 1");
		});
		// chosen again, the project has its depth and corrections back
		assertEquals(500, gather.getDepth(), 1e-9);
		assertEquals(6, gather.receiverCorrections.size());
		assertEquals(3, panel.analysisCombo.getItemCount());
		// each station in a bin of its own: the deepest bin is the largest delay as depth under 800 over 2000 m/s
		double largest = 0;
		for (HashMap<Integer, double[]> stations : Arrays.asList(gather.shotCorrections, gather.receiverCorrections))
			for (double[] c : stations.values())
				largest = Math.max(largest, c[HybridGliGather.INVERSE_DISTANCE]);
		float deepest = 0;
		for (float[] row : gather.getGeometry("Depth 1").getValues())
			for (float v : row)
				deepest = Math.max(deepest, v);
		assertEquals(largest * 0.8 * 2 / Math.sqrt(4 - 0.64), deepest, 1e-3);
	}

	/** The Theil-Unger (median) delays keep explaining the good picks of a shot when one of its picks is bad. */
	@Test
	public void medianDelaysResistABadPick() throws Exception
	{
		project();
		ITraceTable traces = RefractionSession2.getInstance().getDataset().traceTable();
		int pick = traces.column_indexOfColumn(null);
		traces.putFloat(5, pick, traces.getFloat(5, pick) + 200);
		traces.saveCurrentSection();
		HybridGliGather gather = RefractionSession2.getInstance().getHybridGli();
		gather.setProject("robust", 1000);
		new HybridGliAction().perform(null);
		double[] misfit = new double[2];
		for (int method = 0; method < 2; method++)
			for (int r = 0; r < 5; r++)
				misfit[method] = Math.max(misfit[method], Math.abs(SHOT_DELAY[0] + RECEIVER_DELAY[r]
						- gather.shotCorrections.get(1)[method] - gather.receiverCorrections.get(r + 1)[method]));
		assertTrue(misfit[HybridGliGather.THEIL_UNGER] < 1e-3, "median misfit " + misfit[1]);
		assertTrue(misfit[HybridGliGather.INVERSE_DISTANCE] > 5, "mean misfit " + misfit[0]);
	}
}
