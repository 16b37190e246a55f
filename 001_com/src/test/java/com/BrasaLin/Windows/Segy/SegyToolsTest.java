/*
 * Tests the SEG-Y browser panes and the SEG-Y file tools against small files that writeSegy
 * builds, whose header and sample values are easy to predict from a trace's index. Pane tests run
 * on the event thread through OnEdt.run. The conversion and header-filter dialogs show themselves
 * modally in their constructors, so open builds them on a separate thread, waits for them to
 * appear, and each test closes them with the cancel button in a finally block. find locates nested
 * widgets inside a pane.
 */
package com.BrasaLin.Windows.Segy;

import com.BrasaLin.Windows.OnEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y browser panes and the SEG-Y file tools. */
class SegyToolsTest
{
	@TempDir
	Path dir;

	/** A file of IEEE float traces: trace t has FFID 100 + t/4 (bytes 9-12), channel t (13-16), CDP t (21-24), samples t + s/10. */
	static String writeSegy(Path path, int traces, int samples) throws Exception
	{
		// ByteBuffer writes big-endian by default, the byte order SEG-Y uses. The size is the
		// 3600-byte file header plus, for each trace, a 240-byte header and 4 bytes per float
		// sample; with 20 traces of 6 samples that is 3600 + 20 * 264 = 8880 bytes.
		ByteBuffer bytes = ByteBuffer.allocate(3600 + traces * (240 + 4 * samples));
		// Padding to 3200 characters in ISO-8859-1 gives exactly one byte per character, so the
		// text header fills bytes 0 to 3199 and the binary header starts at 3200.
		byte[] text = String.format("%-3200s", "C 1 CLIENT TEST LINE").getBytes(StandardCharsets.ISO_8859_1);
		bytes.put(text);
		// These absolute puts leave the buffer position alone. The binary header gets a sample
		// interval of 2000 at offset 16, the sample count at 20, and format code 5, IEEE float, at
		// 24.
		bytes.putShort(3200 + 16, (short) 2000);
		bytes.putShort(3200 + 20, (short) samples);
		bytes.putShort(3200 + 24, (short) 5);
		for (int t = 0; t < traces; t++)
		{
			int start = 3600 + t * (240 + 4 * samples);
			// Four consecutive traces share an FFID, so trace 9 gets 100 + 9/4 = 102, the shot ID
			// the trace view test expects.
			bytes.putInt(start + 8, 100 + t / 4);
			bytes.putInt(start + 12, t);
			bytes.putInt(start + 20, t);
			for (int s = 0; s < samples; s++)
				bytes.putFloat(start + 240 + 4 * s, t + s / 10.0f);
		}
		Files.write(path, bytes.array());
		return path.toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container parent, Class<T> type)
	{
		// The search is depth-first: a component is tested before its children, and the first
		// match in component order wins; it returns null when nothing matches.
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				return (T) c;
			if (c instanceof Container)
			{
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Opens a dialog that shows itself modally in its constructor, from another thread, and returns it. */
	static <T extends JDialog> T open(Supplier<T> maker, Class<T> type) throws Exception
	{
		// The constructor blocks on its modal dialog, so it runs on its own thread. The loop polls
		// every 100 ms for up to 100 rounds, about ten seconds, and returns null if no showing
		// window of the type turns up.
		new Thread(maker::get).start();
		for (int i = 0; i < 100; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
		}
		return null;
	}

	@Test
	void browsingAFileShowsItsBinaryHeaderTracesAndTheDictionaryTest() throws Exception
	{
		OnEdt.run(() -> {
			Segy segy = new Segy();
			Segy_Dictionary dictionary = new Segy_Dictionary();
			SegyFilePane pane = new SegyFilePane(segy, dictionary);
			String path = writeSegy(dir.resolve("line.sgy"), 20, 6);
			pane.fileChooser.setPath(path);
			pane.handleGenericObjectListener(pane.fileChooser, path);

			assertTrue(segy.isFileOK());
			assertSame(segy.binaryHeader(), find(pane, SegyBinaryHeaderWidget.class).getTable().getModel(), "the binary header");

			// the trace table starts eight traces before the end (trace 13 of 20): a column each after the sample number
			JTable traces = pane.testDataPanel.ensembleView.getTable();
			// The table has one column for the sample number and eight for traces 13 to 20. Column
			// 3 is therefore trace index 14, whose sample 2 holds 14 + 2/10.
			assertEquals(9, traces.getModel().getColumnCount());
			assertEquals(6, traces.getModel().getRowCount());
			assertEquals(14.2f, Float.parseFloat(traces.getModel().getValueAt(2, 3).toString()), 1e-5f, "trace 15, sample 2");

			// the dictionary test lists each entry with its byte and tests the trace the panel shows first, in the file's
			// sample format; the panel's read of that trace header stops at its hidden file mode (SegyEnsembleWidget.java:277)
			dictionary.addDefaultEntries();
			dictionary.getListenerController().broadcast(dictionary, null);
			javax.swing.table.TableModel rows = pane.bottomPanel.entryTable.getTable().getModel();
			assertEquals(9, rows.getRowCount());
			for (int row = 0; row < 9; row++)
			{
				Segy_Dictionary.Entry entry = dictionary.getEntries().get(row);
				assertEquals(entry.table + entry.name + (entry.index + 1), "" + rows.getValueAt(row, 0) + rows.getValueAt(row, 1) + rows.getValueAt(row, 2));
			}
			assertEquals(9, rows.getValueAt(0, 2), "the shot ID's byte");
			assertEquals(12, dictionary.testTraceIndex, "trace 13");
			assertEquals(5, dictionary.testSampleFormat, "IEEE floats");
		});
	}

	@Test
	void aTraceNumberThatIsNoNumberLeavesTheTraceFieldWorking() throws Exception
	{
		OnEdt.run(() -> {
			Segy segy = new Segy();
			SegyEnsembleWidget widget = new SegyEnsembleWidget(segy);
			segy.setFileName(writeSegy(dir.resolve("typed.sgy"), 20, 6));
			// "five" is posted first to check that a value that fails to parse leaves the field
			// able to take the valid "5" that follows.
			widget.traceNumberField.setText("five");
			widget.traceNumberField.postActionEvent();
			widget.traceNumberField.setText("5");
			widget.traceNumberField.postActionEvent();
			assertEquals("5", widget.ensembleView.getTable().getModel().getColumnName(1), "the traces from trace 5");
		});
	}

	@Test
	void theTraceViewRunsItsSequenceOnTheTracesRead() throws Exception
	{
		OnEdt.run(() -> {
			Segy segy = new Segy();
			Segy_Dictionary dictionary = new Segy_Dictionary();
			dictionary.addDefaultEntries();
			SegyEnsemblePane pane = new SegyEnsemblePane(segy, dictionary);
			pane.sequencePanel.getWorker().add(new com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker());
			segy.setFileName(writeSegy(dir.resolve("view.sgy"), 30, 5));

			assertEquals(30, pane.inputEnsemble.traceCount(), "from the first trace, as many as the file holds");
			assertEquals(30, pane.outputEnsemble.traceCount());
			float[] samples = new float[5];
			pane.outputEnsemble.trace(9).data().copyToArray(samples);
			// Trace index 9 holds 9.0 at sample 0, and its square root is 3.
			assertEquals(3.0f, samples[0], 1e-6f, "the square root of trace 10's first sample");
			int shot = pane.outputEnsemble.dictionary().getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.SHOT, com.SoldeBex.Ensemble.Tools_Ensemble.ID);
			assertEquals(102, pane.outputEnsemble.trace(9).header().getInt(shot), "headers read through the dictionary");

			pane.traceStartField.setText("25");
			pane.actionPerformed(new java.awt.event.ActionEvent(pane.reloadButton, 0, ""));
			// Reloading from trace 25 of 30 reads traces 25 to 30, six in all.
			assertEquals(6, pane.outputEnsemble.traceCount(), "traces 25 to 30");
		});
	}

	@Test
	void checkingAFolderSetsTheSampleIntervalOfEachSegyFile() throws Exception
	{
		writeSegy(dir.resolve("a.sgy"), 4, 5);
		writeSegy(dir.resolve("b.sgy"), 3, 5);
		// The text file sits in the folder next to the two .sgy files.
		Files.writeString(dir.resolve("notes.txt"), "not seismic");
		SegyConversionDialog dialog = open(SegyConversionDialog::new, SegyConversionDialog.class);
		assertNotNull(dialog);
		try
		{
			OnEdt.run(() -> {
				dialog.inputDirField.setPath(dir + "/");
				assertTrue(dialog.checkFiles());
				dialog.inputDirField.setPath(dir.resolve("none").toString());
				assertFalse(dialog.checkFiles(), "a folder that is not there");
			});
			for (String name : new String[] { "a.sgy", "b.sgy" })
			{
				Segy segy = new Segy();
				segy.setFileName(dir.resolve(name).toString());
				// Both files were written with 2000 in the interval field, so reading 4.0 here
				// shows that checkFiles rewrote each SEG-Y file.
				assertEquals(4.0f, segy.sampleInterval(), name);
			}
		}
		finally
		{
			// Closing through cancel ends the modal call on the opener thread, even when an
			// assertion above has failed.
			SwingUtilities.invokeAndWait(dialog.cancelButton::doClick);
		}
	}

	@Test
	void headerFilterCopiesTheTracesWhoseHeaderValueIsInTheRange() throws Exception
	{
		String input = writeSegy(dir.resolve("in.sgy"), 12, 4);
		String output = dir.resolve("out.sgy").toString();
		SegyHeaderFilterDialog dialog = open(SegyHeaderFilterDialog::new, SegyHeaderFilterDialog.class);
		assertNotNull(dialog);
		try
		{
			OnEdt.run(() -> {
				dialog.inputFileWidget.setPath(input);
				dialog.outputFileWidget.setPath(output);
				// Byte 21 is the CDP field, which equals the trace index, so the range 5 to 7
				// keeps traces 5, 6 and 7.
				dialog.headerPositionField.setText("21");
				dialog.minValueField.setText("5");
				dialog.maxValueField.setText("7");
				assertTrue(dialog.writeFilteredOutput());
				assertFalse(dialog.writeFilteredOutput(), "an existing output file is not overwritten");
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog.cancelButton::doClick);
		}
		Segy copy = new Segy();
		copy.setFileName(output);
		assertEquals(3, copy.traceCount());
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Path.of(output)));
		assertEquals(5, bytes.getInt(3600 + 20));
		// Each copied trace takes 240 + 4 * 4 = 256 bytes, so the third copy's CDP field sits 2 *
		// 256 + 20 bytes past the 3600-byte header.
		assertEquals(7, bytes.getInt(3600 + 2 * (240 + 16) + 20));
	}
}
