package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static com.BrasaLin.Application.PickedProject.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeJobsTest;
import com.BrasaLin.Windows.Refraction.GLI.CallerInfo;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyJobsTest;

import java.awt.Window;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hybrid GLI / delay-time panel of the GLI tab on a project imported from pick files (PickedProject: two shots,
 * six receivers, picks of known delays on one refractor), its refractor confirmed in the delay-time dialog.
 */
public class HybridGliJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** The imported project (the pick of shot 1 at receiver 106 off by error ms) with its refractor of V1 m/s. */
	void project(String name, float error) throws Exception
	{
		PickedProject.open(home, name, error);
		DelayTimeJobsTest.confirmRefractor(3000, V1);
	}

	/** Job 3b: a new hybrid project from the GLI tab: its depth, the solution run, its analyses listed and plotted. */
	@Test
	public void aNewHybridProjectSolvesTheDelaysAndListsItsAnalyses() throws Exception
	{
		project("Hybrid", 0);
		CallerInfo tab = (CallerInfo) TomographyJobsTest.openAll(GliMenu.class).stream().filter(c -> c instanceof CallerInfo).findFirst().get();
		HybridGliSplitPanel panel = tab.getHybridPanel();
		HybridGliGather gather = RefractionSession2.getInstance().getHybridGli();

		SwingUtilities.invokeLater(() -> panel.createNewProject());
		JDialog input = showing(com.BrasaLin.Windows.Shared.AnalysisDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			panel.inputDialog.setValue(0, "Hybrid one");
			panel.inputDialog.setValue(1, "40");
			input.setVisible(false);
		});
		// the action runs behind its progress dialog
		JDialog progress = showing(com.BrasaLin.Windows.Action.ProgressDialog.class);
		for (int i = 0; i < 200 && !new java.io.File(gather.getProjectFolder(), "corrections.bin").isFile(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> progress.setVisible(false));

		assertEquals("Hybridone", gather.getPreferredName());
		assertEquals(500, gather.getDepth(), 1e-9);
		assertEquals(Arrays.asList("Delay 1 Theil-Unger", "Delay 1 inverse distance", "Depth 1"), gather.getNames());
		// every pick is explained by its shot and receiver delays
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 6; r++)
				assertEquals(SHOT_DELAY[s] + RECEIVER_DELAY[r], gather.shotCorrections.get(shotId(s))[HybridGliGather.INVERSE_DISTANCE]
						+ gather.receiverCorrections.get(receiverId(r))[HybridGliGather.INVERSE_DISTANCE], 1e-3);

		SwingUtilities.invokeAndWait(() -> {
			panel.refreshDirectories();
			// the project's other folder (its trace table's), then the hybrid project again
			panel.directoryCombo.setSelectedIndex(panel.directoryCombo.getItemAt(0).equals("Hybridone") ? 1 : 0);
			panel.directoryCombo.setSelectedItem("Hybridone");
			panel.analysisCombo.setSelectedItem("Depth 1");
		});
		// chosen again, the project has its depth and corrections back
		assertEquals(500, gather.getDepth(), 1e-9);
		assertEquals(6, gather.receiverCorrections.size());
		assertEquals(3, panel.analysisCombo.getItemCount());
		// each station in a bin of its own: the deepest bin is the largest delay as depth under the surface velocity over V1
		double largest = 0, above = RefractionSession2.getSettings().surfaceVelocity;
		for (HashMap<Integer, double[]> stations : Arrays.asList(gather.shotCorrections, gather.receiverCorrections))
			for (double[] c : stations.values())
				largest = Math.max(largest, c[HybridGliGather.INVERSE_DISTANCE]);
		float deepest = 0;
		for (float[] row : gather.getGeometry("Depth 1").getValues())
			for (float v : row)
				deepest = Math.max(deepest, v);
		assertEquals(largest * 0.001 * above * V1 / Math.sqrt(V1 * V1 - above * above), deepest, 1e-3);
	}

	/** The Theil-Unger (median) delays keep explaining the good picks of a shot when one of its picks is bad. */
	@Test
	public void medianDelaysResistABadPick() throws Exception
	{
		project("Robust", 200);
		HybridGliGather gather = RefractionSession2.getInstance().getHybridGli();
		gather.setProject("robust", 1000);
		new HybridGliAction().perform(null);
		double[] misfit = new double[2];
		for (int method = 0; method < 2; method++)
			for (int r = 0; r < 5; r++)
				misfit[method] = Math.max(misfit[method], Math.abs(SHOT_DELAY[0] + RECEIVER_DELAY[r]
						- gather.shotCorrections.get(shotId(0))[method] - gather.receiverCorrections.get(receiverId(r))[method]));
		assertTrue(misfit[HybridGliGather.THEIL_UNGER] < 1e-3, "median misfit " + misfit[1]);
		assertTrue(misfit[HybridGliGather.INVERSE_DISTANCE] > 5, "mean misfit " + misfit[0]);
	}
}
