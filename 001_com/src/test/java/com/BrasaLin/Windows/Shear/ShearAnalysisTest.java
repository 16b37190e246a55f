package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shear analysis: three-component SEG-Y files read, rotated by the panel's angles, shown and written. */
public class ShearAnalysisTest
{
	@TempDir
	Path folder;

	/** A SEG-Y file of count traces of 50 samples, every sample of trace t the value (t + 1) * value. */
	String component(String name, float value, int count) throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < count; t++)
		{
			float[] samples = new float[50];
			java.util.Arrays.fill(samples, (t + 1) * value);
			e.addTrace().data().insertArray(samples, samples.length);
			e.trace(t).data().setSampleInterval(2.0f);
		}
		Segy_Exporter out = new Segy_Exporter();
		out.fileName = folder.resolve(name).toString();
		out.sampleInterval = 2.0f;
		out.appendEnsemble(e);
		return out.fileName;
	}

	static float sample(Ensemble e, int trace)
	{
		return e.trace(trace).data().getSample(10);
	}

	@Test
	public void theComponentsAreRotatedByThePanelsAnglesAndWritten() throws Exception
	{
		RefractionViewsTest.project(folder);
		String a = component("z.sgy", 1, 3), b = component("x.sgy", 2, 3), c = component("y.sgy", 3, 3);
		ShearAnalysisPanel panel = new ShearAnalysisPanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.phiField.setText("90");
			panel.thetaField.setText("0");
			panel.fileAWidget.setPath(a);
			panel.fileBWidget.setPath(b);
			panel.fileCWidget.setPath(c);
			panel.refreshStatus();
		});
		assertTrue(panel.agcWorker.hasData);
		// horizontals turned by 90 degrees: r = y, t = -x; no tilt: l = z, q = r
		for (int t = 0; t < 3; t++)
		{
			assertEquals(1 * (t + 1), sample(panel.agcWorker.modelA.data, t), 1e-4);
			assertEquals(3 * (t + 1), sample(panel.agcWorker.modelB.data, t), 1e-4);
			assertEquals(-2 * (t + 1), sample(panel.agcWorker.modelC.data, t), 1e-4);
		}
		// tilted by 90 degrees as well: l = r = y, q = -z
		SwingUtilities.invokeAndWait(() -> {
			panel.thetaField.setText("90");
			panel.applyParameters();
		});
		assertEquals(3, sample(panel.agcWorker.modelA.data, 0), 1e-4);
		assertEquals(-1, sample(panel.agcWorker.modelB.data, 0), 1e-4);

		String output = folder.resolve("rotated").toString();
		SwingUtilities.invokeAndWait(() -> {
			panel.outputPathField.setText(output);
			panel.runButton.doClick();
		});
		for (int k = 1; k <= 3; k++)
		{
			Segy rotated = new Segy();
			rotated.setFileName(output + "_" + k + ".sgy");
			assertTrue(rotated.isFileOK());
			assertEquals(3, rotated.traceCount());
		}
		Segy second = new Segy();
		second.setFileName(output + "_2.sgy");
		Ensemble back = new Ensemble();
		second.populateEnsemble(back, 0, 3, true, true);
		assertEquals(-3, sample(back, 2), 1e-3);
	}
}
