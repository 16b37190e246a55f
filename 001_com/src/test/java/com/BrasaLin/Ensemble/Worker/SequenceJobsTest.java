/*
 * Tests processing sequences. A SequenceWidget builds and edits a sequence as its add button hands
 * in workers. Sequences are run through a SequenceAction issued by the session, and directly
 * through an EnsembleSequenceIterator. A Recorder placed last copies out every trace it receives
 * and the sample interval. segy writes a file of copies of the WorkersTest gather for the import
 * workers to read. Further tests check that running the same sequence twice reads each file once,
 * that hasNext may be asked before reset, and that a sequence without a source fails.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker2;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimateWorker;
import com.BrasaLin.Refraction.EnsembleSequenceIterator;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sequence jobs: build and edit a sequence; issue it over SEG-Y gathers. */
public class SequenceJobsTest
{
	/**
	 * Each test writes its SEG-Y files into its own temporary folder.
	 */
	@TempDir
	Path dir;

	/** Records what reaches the end of a sequence. */
	static class Recorder extends EnsembleWorker_Base
	{
		/**
		 * One copied sample array per trace, in arrival order across all gathers; tests clear it
		 * between runs.
		 */
		ArrayList<float[]> traces = new ArrayList<float[]>();
		/**
		 * The latest ensemble, handed back as the single output so the recorder can end a
		 * sequence.
		 */
		Ensemble last;
		/**
		 * Overwritten for each trace, so it holds the last trace's interval; it stays 0 if no
		 * trace arrived.
		 */
		float interval;

		@Override
		protected void work(Ensemble e)
		{
			last = e;
			// The samples are copied into new arrays, so later changes to the ensemble do not
			// alter what was recorded.
			for (int t = 0; t < e.traceCount(); t++)
			{
				float[] v = new float[e.trace(t).data().length()];
				e.trace(t).data().copyToArray(v);
				traces.add(v);
				interval = e.trace(t).data().getSampleInterval();
			}
		}

		@Override
		public int outputCount()
		{
			return 1;
		}

		@Override
		public Ensemble output(int i)
		{
			return last;
		}
	}

	/**
	 * Sums the squares in double; for {1, -1} it gives sqrt(2 / 2) = 1, and an empty array gives
	 * NaN.
	 */
	static double rms(float[] v)
	{
		double s = 0;
		for (float x : v)
			s += x * x;
		return Math.sqrt(s / v.length);
	}

	/** Builds a sequence in the widget as its add button hands in the chosen workers, then edits it with the widget's buttons. */
	@Test
	public void buildAndEditSequence() throws Exception
	{
		// the add button's menu is made of the registry's groups, looked up by hidden (null) names; its choice reaches the widget so
		SwingUtilities.invokeAndWait(() -> {
			SequenceWidget widget = new SequenceWidget("Sequence", EnsembleWorker_Sequence.SequenceType.Processing);
			// With no row selected, each chosen worker is appended, giving Clip, Rms, Decimate.
			for (EnsembleWorker_Base w : new EnsembleWorker_Base[] { new ClipAmplitudeWorker(), new RmsWorker(), new TraceDecimateWorker() })
				widget.onWorkerChosen(w);
			JList<?> list = find(widget, JList.class);
			assertEquals(3, list.getModel().getSize());
			list.setSelectedIndex(0);
			// With row 0 selected, the new worker is placed after it at index 1: Clip, SquareRoot,
			// Rms, Decimate.
			widget.onWorkerChosen(new SquareRootWorker());
			assertEquals(SquareRootWorker.class, widget.getWorker().worker(1).getClass());
			assertEquals(4, list.getModel().getSize());
			list.setSelectedIndex(1);
			// Down on row 1 swaps it with the next row: Clip, Rms, SquareRoot, Decimate.
			button(widget, "Down").doClick();
			assertEquals(SquareRootWorker.class, widget.getWorker().worker(2).getClass());
			assertEquals(RmsWorker.class, widget.getWorker().worker(1).getClass());
			// Remove takes out one worker, leaving three with TraceDecimateWorker still last.
			button(widget, "Remove").doClick();
			assertEquals(3, list.getModel().getSize());
			assertEquals(TraceDecimateWorker.class, widget.getSequence().worker(2).getClass());
		});
	}

	static <T> T find(java.awt.Container c, Class<T> type)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof java.awt.Container)
			{
				T found = find((java.awt.Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first button whose text matches exactly, searching depth-first; with no match it
	 * returns null, so the caller's doClick throws.
	 */
	static AbstractButton button(java.awt.Container c, String text)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof java.awt.Container)
			{
				AbstractButton found = button((java.awt.Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** A SEG-Y file of the gathers, each the synthetic shot gather of WorkersTest. */
	static String segy(Path path, int gathers) throws Exception
	{
		// Each appendEnsemble writes one more gather, so the file holds the given number of
		// identical gathers.
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = path.toString();
		for (int g = 0; g < gathers; g++)
			exporter.appendEnsemble(WorkersTest.gather());
		return path.toString();
	}

	/** Issues the sequence as the program does: a SequenceAction through the session's action manager. */
	static SequenceAction issue(EnsembleWorker_Sequence sequence)
	{
		SequenceAction action = new SequenceAction();
		action.sequence = sequence;
		RefractionSession2.getInstance().issue(action);
		// The action's error message becomes the failure message if the run failed.
		assertFalse(action.failed, action.errorMessage);
		return action;
	}

	@Test
	public void runSequenceOverGathers() throws Exception
	{
		SegyImportWorker source = new SegyImportWorker();
		source.appendFileName(segy(dir.resolve("line.sgy"), 2));
		Recorder recorder = new Recorder();
		EnsembleWorker_Sequence[] built = new EnsembleWorker_Sequence[1];
		SwingUtilities.invokeAndWait(() -> {
			SequenceWidget widget = new SequenceWidget("Sequence", EnsembleWorker_Sequence.SequenceType.Processing);
			// Appended in this order, so the recorder receives what RmsWorker produces.
			for (EnsembleWorker_Base w : new EnsembleWorker_Base[] { source, new RmsWorker(), recorder })
				widget.onWorkerChosen(w);
			built[0] = widget.getSequence();
		});
		SequenceAction action = issue(built[0]);
		// Two gathers yield 48 traces, so each written gather holds 24.
		assertEquals(48, recorder.traces.size());
		assertEquals(100.0, action.percentDone, 1e-9);
		for (float[] v : recorder.traces)
			assertEquals(1.0, rms(v), 1e-3);
		assertEquals(2.0f, recorder.interval, "the export of the 2 ms gathers reads back as 2 ms");

		recorder.traces.clear();
		// The same built sequence is run again, this time pulled gather by gather; reset comes
		// before the first hasNext.
		EnsembleSequenceIterator iterator = new EnsembleSequenceIterator(null, false, built[0], "line");
		iterator.reset();
		while (iterator.hasNext())
			assertNotNull(iterator.next());
		assertEquals(48, recorder.traces.size());
		// Progress reaches exactly 100 once the last gather is read.
		assertEquals(100.0, iterator.getPercentDone(), 1e-9);
	}

	/** A processing sequence of the second SEG-Y import, reading one file of two gathers, and the recorder. */
	private EnsembleWorker_Sequence importInto(String file, Recorder recorder) throws Exception
	{
		SegyImportWorker2 source = new SegyImportWorker2();
		source.addFileName(segy(dir.resolve(file), 2));
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(source);
		sequence.add(recorder);
		return sequence;
	}

	@Test
	public void secondRunReadsEachFileOnce() throws Exception
	{
		Recorder recorder = new Recorder();
		EnsembleWorker_Sequence sequence = importInto("again.sgy", recorder);
		issue(sequence);
		assertEquals(48, recorder.traces.size());
		recorder.traces.clear();
		// A second issue must again record 48 traces, not 96 or 0, so the source starts over and
		// reads its file once per run.
		issue(sequence);
		assertEquals(48, recorder.traces.size());
	}

	/** The sequence iterator answers hasNext before its first gather; reset, it gives every gather. */
	@Test
	public void iteratorAnswersHasNextBeforeItsFirstGather() throws Exception
	{
		Recorder recorder = new Recorder();
		EnsembleWorker_Sequence sequence = importInto("ask.sgy", recorder);
		EnsembleSequenceIterator iterator = new EnsembleSequenceIterator(null, false, sequence, "ask");
		// Asking hasNext before reset must not upset the later run: after reset, all 48 traces
		// still reach the recorder.
		iterator.hasNext();
		iterator.reset();
		while (iterator.hasNext())
			iterator.next();
		assertEquals(48, recorder.traces.size());
	}

	@Test
	public void sequenceWithoutSourceFails()
	{
		SequenceAction action = new SequenceAction();
		action.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		action.sequence.add(new RmsWorker());
		// The only worker is RmsWorker, so the sequence has no source; perform must return false
		// and mark the action failed.
		assertFalse(action.perform(null));
		assertTrue(action.failed);
	}
}
