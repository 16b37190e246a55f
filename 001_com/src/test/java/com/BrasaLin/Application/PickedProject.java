package com.BrasaLin.Application;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

/**
 * A project made as a user makes one: a folder of pick files, station tables and a SEG-Y file, imported by the start's
 * binary pick file branch (its dialog filled in) and opened by it; the tests open copies of the first one imported.
 * Shots 1 and 2 at x 0 and 1000 (y 0), receivers 101 to 106 every 200 m at y 100; each pick is shot delay + receiver
 * delay + offset / V1 (one refractor); the SEG-Y trace of each shot and receiver has the samples sample(shot, receiver, k).
 */
public class PickedProject
{
	public static final double V1 = 2000;
	public static final double[] SHOT_X = { 0, 1000 }, RECEIVER_X = { 0, 200, 400, 600, 800, 1000 };
	public static final double[] SHOT_DELAY = { 10, 20 }, RECEIVER_DELAY = { 5, 6, 7, 8, 9, 30 };
	public static final int SAMPLES = 8;

	public static int shotId(int s) { return s + 1; }
	public static int receiverId(int r) { return 101 + r; }
	public static double offset(int s, int r) { return Math.hypot(SHOT_X[s] - RECEIVER_X[r], 100); }
	public static float pick(int s, int r) { return (float) (SHOT_DELAY[s] + RECEIVER_DELAY[r] + 1000 * offset(s, r) / V1); }
	public static float sample(int shot, int receiver, int k) { return 1000 * shot + receiver + 0.5f * k; }

	/** Station table rows as the binary export writes them: 90909, ID, four integers, X, Y and four values. */
	static byte[] stations(double[] xs, double y, int firstId)
	{
		ByteBuffer b = ByteBuffer.allocate(72 * xs.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < xs.length; i++)
			b.putInt(90909).putInt(firstId + i).putInt(i).putInt(0).putInt(0).putInt(0).putDouble(xs[i]).putDouble(y).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		return b.array();
	}

	/** The folder of the project first imported without an error (under a home kept while the tests run). */
	static Path imported;

	/** Opens a copy, under home, of the project imported without an error (importing it the first time); returns the main window. */
	public static JFrame open(Path home, String name) throws Exception
	{
		if (imported == null)
		{
			open(Files.createTempDirectory("picked"), "Picked", 0);
			imported = Path.of(RefractionSession2.getInstance().projectPath());
		}
		SharedApplicationData.singleton().setHomePath(home.toString());
		Path project = Path.of(SharedApplicationData.staticsProjectPath(), name);
		Files.createDirectories(project.getParent());
		try (java.util.stream.Stream<Path> files = Files.walk(imported))
		{
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, project.resolve(imported.relativize(file).toString()));
		}
		return Launcher.launch(name, null);
	}

	/**
	 * Writes the folder's files under home, the pick of shot 1 at receiver 106 off by error ms, and imports them as the
	 * project of that name; returns the main window.
	 */
	public static JFrame open(Path home, String name, float error) throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		Path folder = Files.createDirectories(home.resolve("picks"));
		ByteBuffer picks = ByteBuffer.allocate(12 * SHOT_X.length * RECEIVER_X.length).order(ByteOrder.LITTLE_ENDIAN);
		Ensemble traces = new Ensemble();
		int shot = traces.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int receiver = traces.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		for (int s = 0; s < SHOT_X.length; s++)
			for (int r = 0; r < RECEIVER_X.length; r++)
			{
				picks.putInt(shotId(s)).putInt(receiverId(r)).putFloat(pick(s, r) + (s == 0 && r == 5 ? error : 0));
				EnsembleTrace trace = traces.addTrace();
				trace.header().putInt(shot, shotId(s));
				trace.header().putInt(receiver, receiverId(r));
				float[] samples = new float[SAMPLES];
				for (int k = 0; k < SAMPLES; k++)
					samples[k] = sample(shotId(s), receiverId(r), k);
				trace.data().insertArray(samples, SAMPLES);
			}
		Files.write(folder.resolve("picks.bin"), picks.array());
		Files.write(folder.resolve("shots.bin"), stations(SHOT_X, 0, shotId(0)));
		Files.write(folder.resolve("receivers.bin"), stations(RECEIVER_X, 100, receiverId(0)));
		Segy_Exporter segy = new Segy_Exporter();
		segy.fileName = folder.resolve("line.sgy").toString();
		segy.sampleInterval = 4.0f;
		segy.dictionary = new Segy_Dictionary();
		segy.dictionary.addDefaultEntries();
		segy.prepareFile();
		segy.appendEnsemble(traces);
		ImportFixture.whenShown(w -> w instanceof ImportProjectDialog, w -> ImportJobsTest.confirmProjectDialog(w, name, folder));
		return Launcher.importBinaryPickFiles(null);
	}
}
