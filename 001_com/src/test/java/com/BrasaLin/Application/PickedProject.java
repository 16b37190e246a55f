package com.BrasaLin.Application;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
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
 * binary pick file branch (its dialog filled in) and opened by it. Shots 1 and 2 at x 0 and 1000 (y 0), receivers
 * 101 to 106 every 200 m at y 100; each pick is shot delay + receiver delay + offset / V1 (one refractor); the SEG-Y
 * file holds a trace for each shot and receiver, in the order of the picks.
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

	/** Station table rows as the binary export writes them: 90909, ID, four integers, X, Y and four values. */
	static byte[] stations(double[] xs, double y, int firstId)
	{
		ByteBuffer b = ByteBuffer.allocate(72 * xs.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < xs.length; i++)
			b.putInt(90909).putInt(firstId + i).putInt(i).putInt(0).putInt(0).putInt(0).putDouble(xs[i]).putDouble(y).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		return b.array();
	}

	public static JFrame open(Path home, String name) throws Exception
	{
		return open(home, name, 0);
	}

	/**
	 * Writes the folder's files under home and imports them as the project of that name; the import leaves out the picks
	 * (the export names their column by a hidden name), so they are then put in a pick column of the user's, "Picks",
	 * the pick of shot 1 at receiver 106 off by error ms. Returns the main window.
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
				picks.putInt(shotId(s)).putInt(receiverId(r)).putFloat(pick(s, r));
				EnsembleTrace trace = traces.addTrace();
				trace.header().putInt(shot, shotId(s));
				trace.header().putInt(receiver, receiverId(r));
				trace.data().insertArray(new float[SAMPLES], SAMPLES);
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
		JFrame frame = Launcher.importBinaryPickFiles(null);
		ITraceTable table = RefractionSession2.getInstance().getDataset().traceTable();
		int column = table.column_append("Picks", DataType.Float);
		for (int s = 0; s < SHOT_X.length; s++)
			for (int r = 0; r < RECEIVER_X.length; r++)
				table.putFloat(s * RECEIVER_X.length + r, column, pick(s, r) + (s == 0 && r == 5 ? error : 0));
		table.saveCurrentSection();
		return frame;
	}
}
