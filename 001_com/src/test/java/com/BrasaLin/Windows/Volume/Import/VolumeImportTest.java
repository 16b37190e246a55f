/*
 * Checks that the SEG-Y volume import dialog enables its OK button only when the volume name, the
 * header dictionary file and the SEG-Y file are all accepted. It opens a volume project in a new
 * temporary folder. It then writes a three-trace SEG-Y file, an empty dictionary file and a saved
 * default dictionary. On the event thread it walks the dialog through four settings and records
 * updateOkButton's answer for each one.
 */
package com.BrasaLin.Windows.Volume.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Volume.VolumeManager;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The volume import dialog: the name, the header dictionary and the SEG-Y file it accepts before its import can start. */
public class VolumeImportTest
{
	@Test
	public void theImportStartsOnlyWithANewNameAndAReadableSegyFile() throws Exception
	{
		File dir = Files.createTempDirectory("volumeimport").toFile();
		VolumeManager.getInstance().open("volume", dir.getPath() + File.separator);
		File segy = new File(dir, "cube.sgy"), empty = new File(dir, "empty.segydict"), full = new File(dir, "full.segydict");
		Ensemble traces = new Ensemble();
		for (int t = 0; t < 3; t++)
		{
			// Each trace holds four samples, the first being the trace's own index, at 4 ms.
			traces.addTrace().data().insertArray(new float[] { t, 1, 2, 3 }, 4);
			traces.trace(t).data().setSampleInterval(4.0f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = segy.getPath();
		exporter.sampleInterval = 4.0f;
		exporter.appendEnsemble(traces);
		Files.write(empty.toPath(), new byte[0]);
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		dictionary.setFileName(full.getPath());
		dictionary.save();

		SegyImportDialog dialog = new SegyImportDialog();
		// The four answers go into an array so that the lambda can write them and the assertions
		// can run after invokeAndWait returns.
		boolean[] ok = new boolean[4];
		SwingUtilities.invokeAndWait(() -> {
			// A two-letter name with both files valid, so only the name can make this first check
			// fail.
			dialog.nameWidget.nameField.setText("ab");
			dialog.fileNameField.setText(full.getPath());
			dialog.fileWidget.setPath(segy.getPath());
			ok[0] = dialog.updateOkButton();
			// From here each step changes one input: a valid name with a dictionary path that does
			// not exist, then the empty dictionary, then the full one.
			dialog.nameWidget.nameField.setText("Cube1");
			dialog.fileNameField.setText(new File(dir, "missing.segydict").getPath());
			ok[1] = dialog.updateOkButton();
			dialog.fileNameField.setText(empty.getPath());
			ok[2] = dialog.updateOkButton();
			dialog.fileNameField.setText(full.getPath());
			ok[3] = dialog.updateOkButton();
		});
		// The dialog is disposed before the assertions, and the button still holds the state set
		// by the last update.
		dialog.dispose();
		assertFalse(ok[0], "a name of two letters");
		assertFalse(ok[1], "a missing dictionary");
		assertFalse(ok[2], "a dictionary without the pre-stack entries");
		assertTrue(ok[3]);
		assertTrue(dialog.okButton.isEnabled());
	}
}
