package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Data.Sort.IndexRecord;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimateWorker;
import com.BrasaLin.Refraction.EnsembleSequenceIterator;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sequence jobs: build and edit a sequence; run it over SEG-Y gathers; the sorter's index records. */
public class SequenceJobsTest
{
	@TempDir
	Path dir;

	/** Records what reaches the end of a sequence. */
	static class Recorder extends EnsembleWorker_Base
	{
		ArrayList<float[]> traces = new ArrayList<float[]>();
		Ensemble last;

		@Override
		protected void work(Ensemble e)
		{
			last = e;
			for (int t = 0; t < e.traceCount(); t++)
			{
				float[] v = new float[e.trace(t).data().length()];
				e.trace(t).data().copyToArray(v);
				traces.add(v);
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
			for (EnsembleWorker_Base w : new EnsembleWorker_Base[] { new ClipAmplitudeWorker(), new RmsWorker(), new TraceDecimateWorker() })
				widget.onWorkerChosen(w);
			JList<?> list = find(widget, JList.class);
			assertEquals(3, list.getModel().getSize());
			list.setSelectedIndex(0);
			widget.onWorkerChosen(new SquareRootWorker());
			assertEquals(SquareRootWorker.class, widget.getWorker().worker(1).getClass());
			assertEquals(4, list.getModel().getSize());
			list.setSelectedIndex(1);
			button(widget, "Down").doClick();
			assertEquals(SquareRootWorker.class, widget.getWorker().worker(2).getClass());
			assertEquals(RmsWorker.class, widget.getWorker().worker(1).getClass());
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

	@Test
	public void runSequenceOverGathers() throws Exception
	{
		String path = dir.resolve("line.sgy").toString();
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = path;
		exporter.sampleInterval = 2.0f;
		exporter.prepareFile();
		exporter.appendEnsemble(WorkersTest.gather());
		exporter.appendEnsemble(WorkersTest.gather());

		SegyImportWorker source = new SegyImportWorker();
		source.appendFileName(path);
		Recorder recorder = new Recorder();
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(source);
		sequence.add(new RmsWorker());
		sequence.add(recorder);

		SequenceAction action = new SequenceAction();
		action.sequence = sequence;
		double[] percent = { 0 };
		assertTrue(action.perform(new IProgressMonitor()
		{
			public void setMessage_Level1(String m) { }
			public void setMessage_Level2(String m) { }
			public void setPercentDone(double p) { percent[0] = p; }
		}), action.errorMessage);
		assertEquals(48, recorder.traces.size());
		assertEquals(100.0, percent[0], 1e-9);
		for (float[] v : recorder.traces)
			assertEquals(1.0, rms(v), 1e-3);

		recorder.traces.clear();
		EnsembleSequenceIterator iterator = new EnsembleSequenceIterator(null, false, sequence, "line");
		iterator.reset();
		while (iterator.hasNext())
			assertNotNull(iterator.next());
		assertEquals(48, recorder.traces.size());
		assertEquals(100.0, iterator.getPercentDone(), 1e-9);
	}

	@Test
	public void sequenceWithoutSourceFails()
	{
		SequenceAction action = new SequenceAction();
		action.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		action.sequence.add(new RmsWorker());
		assertFalse(action.perform(null));
		assertTrue(action.failed);
	}

	@Test
	public void sorterIndexRecordsRoundTrip() throws Exception
	{
		File file = dir.resolve("index").toFile();
		IndexRecord record = new IndexRecord(12, 34);
		record.sortOrder = 5;
		record.keyCount = 200;
		record.position = 1L << 40;
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			record.writeTo(raf);
			raf.writeInt(7);
			raf.seek(0);
			IndexRecord read = new IndexRecord(raf);
			assertEquals(12, read.startIndex);
			assertEquals(34, read.length);
			assertEquals(5, read.sortOrder);
			assertEquals(200, read.keyCount);
			assertEquals(1L << 40, read.position);
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			raf.seek(raf.length() - 4);
			org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> new IndexRecord(raf));
		}
	}
}
