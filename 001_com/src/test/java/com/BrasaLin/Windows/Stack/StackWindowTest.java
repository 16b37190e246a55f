package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Action.Import.CsvTableImport;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.ConvertedWave.ProjectNameDialog;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stack window: the CMP stack and semblance explorer opened from the stack menu, the forward model of a line. */
public class StackWindowTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().setVelocityGrid(new GridIndexer());
		RefractionSession2.getInstance().beginRebin();
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(Container c, Class<T> type)
	{
		if (type.isInstance(c))
			return (T) c;
		for (Component child : c.getComponents())
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	public static <T> T findInWindows(Class<T> type)
	{
		for (Window w : Window.getWindows())
		{
			T found = w.isDisplayable() ? find(w, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The menu of the main window whose items the stack window menu listens to. */
	static JMenu stackMenu(JFrame frame)
	{
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getItemCount() > 0 && bar.getMenu(i).getItem(0).getActionListeners()[0] instanceof WindowMenu)
				return bar.getMenu(i);
		return null;
	}

	@Test
	public void theStackMenuOpensTheExplorerWhichStacksTheBinOfTheSelectedStack() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		CoordinateTransform line = new CoordinateTransform();
		line.setBinSize(100);
		session.setCoordinateTransform(line);
		JFrame frame = Launcher.launch(session.projectName(), null);
		JMenu menu = stackMenu(frame);
		assertNotNull(menu);
		SwingUtilities.invokeAndWait(() -> menu.getItem(0).doClick());
		StackControlPanel panel = findInWindows(StackControlPanel.class);
		assertNotNull(panel);

		// the CMP gathers on the map: two halves of shot 0 (the session keeps them as the gather imports do)
		Ensemble all = new Ensemble(), first = new Ensemble(), second = new Ensemble();
		session.ensemble_Shot(all, 0, false);
		all.copyToOtherEnsemble(first);
		all.copyToOtherEnsemble(second);
		for (int t = all.traceCount() - 1; t >= 0; t--)
			if (t >= 3) first.removeTrace(t); else second.removeTrace(t);
		session.getGatherManager().append(first);
		session.getGatherManager().append(second);
		// show the gathers on the map, then a click near the second gather's centre (x 400, y 50); semblance of the
		// 608 m trace alone (offsets 600 to 700 m) from 20000 to 21000 m/s in 21 steps
		SwingUtilities.invokeAndWait(() -> {
			panel.minOffsetField.setText("600");
			panel.maxOffsetField.setText("700");
			panel.minVelocityField.setText("20000");
			panel.maxVelocityField.setText("21000");
			panel.velocityCountField.setText("21");
			panel.gatherCheckBox.setSelected(true);
			panel.refreshDisplay();
			panel.pickHandler.worldX = 410;
			panel.pickHandler.worldY = 40;
			panel.handleEnsemblePick();
		});
		assertEquals(3, panel.traceEnsemble.traceCount());
		assertEquals(400, session.getGatherManager().centerX, 1e-9);
		// the gather went through the window's sequence to the semblance display
		assertSame(panel.resultEnsemble, panel.displayPanel.ensemble);
		// one trace has semblance 1 where the hyperbola reaches its eight 4 ms samples: at t 0, 608.28 m / v rounds
		// to sample 7 from 20300 m/s (29.96 ms) on; at 20250 m/s (30.04 ms) to sample 8, past the trace
		float[] s = panel.displayPanel.getSemblance();
		for (int k = 0; k < 21; k++)
			assertEquals(k < 6 ? 0.0 : 1.0, s[k], 1e-6, "at " + (20000 + 50 * k) + " m/s");
	}

	@Test
	public void theStackMenuOpensTheGathersTheInformationTheVelocityAnalysisTheVolumesAndTheSynthetics() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		JFrame frame = Launcher.launch(session.projectName(), null);
		WindowMenu menu = (WindowMenu) stackMenu(frame).getItem(0).getActionListeners()[0];
		SwingUtilities.invokeAndWait(() -> {
			menu.ensembleItem.doClick();
			menu.optionsItem.doClick();
			menu.lwrsItem.doClick();
			menu.volumeItem.doClick();
			menu.syntheticItem.doClick();
		});
		com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow gathers = findInWindows(com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow.class);
		assertEquals(6, gathers.getEnsemble().traceCount(), "shot 0 and its six receivers");
		assertTrue(findInWindows(AboutWindow.class).describe().contains(session.projectName()));
		com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel analysis = findInWindows(com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel.class);
		assertNotNull(analysis);
		assertNull(analysis.getSeismicData(), "no profile line yet");
		assertNotNull(findInWindows(com.BrasaLin.Windows.Volume.VolumeInterpolationWidget.class));
		assertNotNull(findInWindows(com.BrasaLin.Windows.Synthetic.SyntheticPanel.class));
	}

	/** Answers the file chooser that opened: the file, or cancel when none. */
	static void choose(File file) throws Exception
	{
		JFileChooser chooser = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (file == null)
				chooser.cancelSelection();
			else
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	@Test
	public void theStackMenuAsksTheShotFileOpensTheVolumeStackShearConvertedWaveAndAvoProjectsAndMigratesTheFirstShot(@TempDir File home) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.getPath());
		RefractionViewsTest.project(home.toPath());
		JFrame frame = Launcher.launch(RefractionSession2.getInstance().projectName(), null);
		WindowMenu menu = (WindowMenu) stackMenu(frame).getItem(0).getActionListeners()[0];

		SwingUtilities.invokeLater(menu.exportItem::doClick);
		choose(null);

		// no volume project is open, as at the start: the volume stack asks for one, which holds no volume yet
		Volumes.close();
		File volume = new File(home, "cube");
		volume.mkdirs();
		SwingUtilities.invokeLater(menu.volumeStackItem::doClick);
		choose(volume);
		JOptionPane none = showing(JOptionPane.class);
		assertEquals(0, none.getSelectionValues().length);
		SwingUtilities.invokeAndWait(() -> none.setValue(JOptionPane.CANCEL_OPTION));
		assertEquals(volume.getPath() + File.separator, VolumeManager.getInstance().getVolumePath());
		SwingUtilities.invokeLater(menu.volumeImportItem::doClick);
		choose(volume);
		SwingUtilities.invokeAndWait(showing(SegyImportDialog.class)::dispose);
		assertEquals(volume.getPath() + File.separator, VolumeManager.getInstance().getVolumePath());
		new File(VolumeManager.getInstance().getDataDirectory(), "Cube1").mkdirs();
		SwingUtilities.invokeLater(menu.volumeStackItem::doClick);
		JOptionPane volumes = showing(JOptionPane.class);
		assertArrayEquals(new Object[] { "Cube1" }, volumes.getSelectionValues(), "the volumes of the project");
		SwingUtilities.invokeAndWait(() -> { volumes.setInputValue("Cube1"); volumes.setValue(JOptionPane.OK_OPTION); });
		showing(com.BrasaLin.Windows.Volume.Stack.StackPanel.class);

		SwingUtilities.invokeLater(menu.convertedWaveItem::doClick);
		SwingUtilities.invokeAndWait(showing(ProjectNameDialog.class)::dispose);

		SwingUtilities.invokeAndWait(() -> {
			menu.shearItem.doClick();
			menu.jobItem.doClick();
			menu.migrationItem.doClick();
		});
		assertNotNull(findInWindows(ShearAnalysisPanel.class));
		assertNotNull(findInWindows(com.BrasaLin.Job.JobPanel.class));
		Ensemble migrated = menu.migration.getOutputEnsemble();
		assertEquals(12, migrated.traceCount(), "two traces for each of the six of shot 0");
		assertEquals(300 / 4, migrated.trace(0).data().length(), "a window of 300 ms at the SEG-Y file's 4 ms");

		File avo = new File(SharedApplicationData.avoProjectPath(), "survey");
		avo.mkdirs();
		SwingUtilities.invokeLater(menu.avoItem::doClick);
		assertEquals(avo.getParentFile().getCanonicalFile(), showing(JFileChooser.class).getCurrentDirectory().getCanonicalFile());
		choose(avo);
		RefractionWindow window = showing(RefractionWindow.class);
		window.getWorker().join(20000);
		assertEquals(avo.getPath(), AvoProject.getInstance().getProjectDirectory());
		// the trace table is exported; its CSV import stops at the hidden column type suffix (CsvTableImport:78), before
		// it lets go of the project's trace table and deletes the folder a hidden entry names (the trace table's here)
		assertTrue(AvoProject.getInstance().getActionManager().getAction(1) instanceof CsvTableImport);
		assertFalse(AvoProject.getInstance().getActionManager().getAction(0).failed);
		assertTrue(AvoProject.getInstance().getActionManager().getAction(1).failed);
		assertNotNull(RefractionSession2.getInstance().getDataset(), "the failed import leaves the session its trace table");
	}

	/** Closes the volume project. */
	static class Volumes extends VolumeManager
	{
		static void close() { instance = null; }
	}

	@TempDir
	java.nio.file.Path home;

	/** The stack menu's gather window on an imported project shows each trace's samples from the project's SEG-Y file. */
	@Test
	public void theGathersOfAnImportedProjectShowTheSamplesOfItsSegyFile() throws Exception
	{
		JFrame frame = PickedProject.open(home, "Samples");
		WindowMenu menu = (WindowMenu) stackMenu(frame).getItem(0).getActionListeners()[0];
		SwingUtilities.invokeAndWait(() -> menu.ensembleItem.doClick());
		Ensemble gather = findInWindows(com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow.class).getEnsemble();
		assertEquals(6, gather.traceCount(), "shot 1 and its six receivers");
		int receiver = gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		for (int t = 0; t < gather.traceCount(); t++)
		{
			float[] samples = new float[gather.trace(t).data().length()];
			gather.trace(t).data().copyToArray(samples);
			assertEquals(PickedProject.SAMPLES, samples.length);
			for (int k = 0; k < samples.length; k++)
				assertEquals(PickedProject.sample(1, gather.trace(t).header().getInt(receiver), k), samples[k], 1e-3);
		}
	}


	/** A CMP gather of twelve traces, offsets 100 to 1200, each with a spike on the moveout hyperbola of t0 and the velocity (4 ms samples). */
	static Ensemble event(double velocity, double t0) throws Exception
	{
		Ensemble gather = new Ensemble();
		int sx = gather.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		int rx = gather.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		gather.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
		gather.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
		for (int t = 0; t < 12; t++)
		{
			EnsembleTrace trace = gather.addTrace();
			double offset = 100.0 + 100.0 * t;
			trace.header().putDouble(sx, -offset / 2);
			trace.header().putDouble(rx, offset / 2);
			float[] samples = new float[400];
			int peak = (int) Math.round(Math.sqrt(t0 * t0 + Math.pow(1000.0 * offset / velocity, 2)) / 4.0);
			samples[peak] = 1.0f;
			samples[peak - 1] = samples[peak + 1] = 0.5f;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(4.0f);
		}
		return gather;
	}

	/** The explorer the stack menu opens, on a CMP gather read from a SEG-Y file: its semblance peaks at the gather's velocity. */
	@Test
	public void theExplorersSemblanceOfACmpGatherFromSegyPeaksAtItsVelocity() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		Segy_Exporter out = new Segy_Exporter();
		out.fileName = session.projectPath() + "cmp.sgy";
		out.sampleInterval = 4.0f;
		out.dictionary = dictionary;
		out.prepareFile();
		out.appendEnsemble(event(2500.0, 300.0));
		JFrame frame = Launcher.launch(session.projectName(), null);
		SwingUtilities.invokeAndWait(() -> stackMenu(frame).getItem(0).doClick());
		StackControlPanel panel = findInWindows(StackControlPanel.class);
		Segy in = new Segy();
		in.setSegyDictionary(dictionary);
		in.setFileName(out.fileName);
		in.populateEnsemble(panel.traceEnsemble, 0, 12, true, true);
		// as typed in the panel: velocities 1500 to 3500 m/s in 21 steps, offsets 0 to 2000 m, times 0 to 1000 ms
		SwingUtilities.invokeAndWait(() -> {
			panel.minVelocityField.setText("1500");
			panel.maxVelocityField.setText("3500");
			panel.velocityCountField.setText("21");
			panel.minOffsetField.setText("0");
			panel.maxOffsetField.setText("2000");
			panel.minTimeField.setText("0");
			panel.maxTimeField.setText("1000");
			panel.computeButton.doClick();
		});
		float[] s = panel.displayPanel.getSemblance();
		assertEquals(21, s.length);
		int best = 0;
		for (int k = 1; k < s.length; k++)
			if (s[k] > s[best])
				best = k;
		assertEquals(10, best, "1500 + 10 * 100 = 2500 m/s");

		// two traces at offset 0, alike at 100 ms, the first alone at 500 ms (the second's other spike, at 900 ms, is past
		// the windows): an 80 ms window holding 100 ms has semblance 1, one holding 500 ms 1 / 2; windows every 8 ms from
		// 0 to 600 ms: ten of each
		Ensemble pair = new Ensemble();
		for (String key : new String[] { Tools_Ensemble.SHOT, Tools_Ensemble.RECEIVER })
			for (String axis : new String[] { Tools_Ensemble.X, Tools_Ensemble.Y })
				pair.dictionary().addEntry(key, axis, DataType.Double);
		for (int t = 0; t < 2; t++)
		{
			float[] samples = new float[300];
			samples[25] = samples[125 + 100 * t] = 1f;
			EnsembleTrace trace = pair.addTrace();
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(4.0f);
		}
		pair.copyToOtherEnsemble(panel.traceEnsemble);
		assertEquals(15.0 / 20.0, semblance(panel, "0", "600", "8"), 1e-6);
		// to 480 ms: eight windows hold 500 ms (starts 424 to 480)
		assertEquals(14.0 / 18.0, semblance(panel, "0", "480", "8"), 1e-6);
		// every 32 ms: starts 32, 64, 96 hold 100 ms, 448 and 480 hold 500 ms
		assertEquals(4.0 / 5.0, semblance(panel, "0", "480", "32"), 1e-6);
	}

	/** The explorer's semblance (the same at every velocity) after the times and the step are typed and computed. */
	static double semblance(StackControlPanel panel, String minTime, String maxTime, String step) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			panel.minTimeField.setText(minTime);
			panel.maxTimeField.setText(maxTime);
			panel.stepField.setText(step);
			panel.computeButton.doClick();
		});
		float[] s = panel.displayPanel.getSemblance();
		for (float v : s)
			assertEquals(s[0], v, 1e-6);
		return s[0];
	}

	/** A grid overlay of even steps on a project whose bounds it cannot read (no database is open) is built, without lines. */
	@Test
	public void theGridOverlayWithoutBoundsIsBuiltWithoutLines() throws Exception
	{
		RefractionViewsTest.project(home);
		GridOverlay grid = assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> new GridOverlay(2, 2));
		assertTrue(grid.horizontalLines.isEmpty() && grid.verticalLines.isEmpty());
	}

	/** The velocity analysis' header curve clipped to 0 to 200000: a value below, between the first in range (at 0) and the next, takes their mean. */
	@Test
	public void theHeaderCurveClipInterpolatesNextToTheRangesLowEnd()
	{
		double[] values = { -1.0, 0.0, -3.0, 7.0 };
		assertTrue(com.BrasaLin.Tools.SegmentIntersection.getInstance().clipRange(values, 0.0, 200000.0));
		assertArrayEquals(new double[] { 0.0, 0.0, 3.5, 7.0 }, values, 1e-9);
	}

	@Test
	public void theResultStackAlignsTheEventAtThePickedVelocityOnly() throws Exception
	{
		float[] picked = new float[101], wrong = new float[101];
		java.util.Arrays.fill(picked, 2500f);
		java.util.Arrays.fill(wrong, 1500f);
		com.BrasaLin.Stack.StackComputer computer = new com.BrasaLin.Stack.StackComputer();
		float[] aligned = computer.compute(event(2500.0, 100.0), picked, 0f, 2000f, 0.0, 400.0, 4.0);
		float[] misaligned = computer.compute(event(2500.0, 100.0), wrong, 0f, 2000f, 0.0, 400.0, 4.0);
		assertEquals(101, aligned.length);
		assertEquals(1.0, aligned[25], 1e-6);
		assertTrue(misaligned[25] < 0.5);
		// traces outside the offset range are left out
		float[] near = computer.compute(event(2500.0, 100.0), picked, 0f, 150f, 0.0, 400.0, 4.0);
		assertEquals(1.0, near[25], 1e-6);
	}
}
