package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.PowerWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.SquareRootWorker;
import com.BrasaLin.Ensemble.Worker.DelayTime.DelayTimeWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker2;
import com.BrasaLin.Ensemble.Worker.Filter.PeakDetectWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SetupSettings;
import com.BrasaLin.Ensemble.Worker.Filter.SpectralNoiseFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.WorkerContext;
import com.BrasaLin.Ensemble.Worker.Picker.ErrorReportWriter;
import com.BrasaLin.Ensemble.Worker.Picker.PickingWorker;
import com.BrasaLin.Ensemble.Worker.QC.DcBiasQCWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimateWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStacker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker2;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Application.ImportFixture;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Every registered worker as one step on a synthetic shot gather, and the output of each kind of worker. */
public class WorkersTest
{
	/** 24 traces 25 m apart from a shot at 0; 500 samples of 2 ms; a Ricker first break at 20 + offset / 2 ms. */
	static Ensemble gather()
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < 24; t++)
		{
			EnsembleTrace trace = e.addTrace();
			float[] v = new float[500];
			double firstBreak = 20 + 12.5 * t;
			for (int i = 0; i < v.length; i++)
			{
				double x = (i * 2.0 - firstBreak) / 8.0;
				v[i] = (float) ((1 - 2 * x * x) * Math.exp(-x * x)) + 0.01f * (float) Math.sin(i * 1.7);
			}
			trace.data().insertArray(v, v.length);
			trace.data().setSampleInterval(2.0f);
		}
		Tools_Ensemble.setHeaderValue(e, Tools_Ensemble.SHOT, Tools_Ensemble.ID, 0, 7, 0);
		Tools_Ensemble.setHeaderValue(e, Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, 0, 100, 1);
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.SHOT, Tools_Ensemble.X, 0f);
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.SHOT, Tools_Ensemble.Y, 0f);
		Tools_Ensemble.setHeaderValue(e, Tools_Ensemble.RECEIVER, Tools_Ensemble.X, 0, 0, 25);
		Tools_Ensemble.setHeaderFloat(e, Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, 0f);
		return e;
	}

	static float[] samples(Ensemble e, int t)
	{
		float[] v = new float[e.trace(t).data().length()];
		e.trace(t).data().copyToArray(v);
		return v;
	}

	static Ensemble run(EnsembleWorker_Base worker, Ensemble e) throws Exception
	{
		worker.performWork(e);
		assertTrue(worker.workSucceeded, worker.getClass().getSimpleName() + ": " + worker.errorMessage);
		return worker.output(0);
	}

	/** The gather with a sine of the frequency (Hz) added to every trace. */
	static Ensemble withSine(double hz)
	{
		Ensemble e = gather();
		for (int t = 0; t < e.traceCount(); t++)
		{
			float[] v = samples(e, t);
			for (int i = 0; i < v.length; i++)
				v[i] += (float) Math.sin(2 * Math.PI * hz * i * 0.002);
			e.trace(t).data().insertArray(v, v.length);
		}
		return e;
	}

	/** The energy of the gather's trace 0 in its last 100 samples (after every first break). */
	static double tailEnergy(Ensemble e)
	{
		float[] v = samples(e, 0);
		double s = 0;
		for (int i = 400; i < 500; i++)
			s += v[i] * v[i];
		return s;
	}

	/** The registered workers that stop on a fresh gather where a first-commit line uses a hidden (null) entry. */
	static final List<String> STOP_AT_HIDDEN = List.of(
		"PickerWorker2",            // PickerWorker2.java:190, the name read under a hidden key is null
		"AgcWorker",                // AgcWorker.java:217, window, gain and mode fall on one hidden key: the window reads 0 (its editor puts the mode last)
		"ErrorReportWriter",        // ErrorReportWriter.java:291, its file name is hidden
		"GridSearchGeometryWorker", // GridSearchGeometryWorker.java:228, a hidden format
		"LinearMoveoutWorker",      // LinearMoveoutWorker.java:240, no velocity under its hidden key (its editor's values fall on one key)
		"NormalMoveoutWorker",      // NormalMoveoutWorker.java:123, likewise
		"HeaderBoolFilterWorker",   // HeaderBoolFilterWorker.java:154, the header named under hidden keys is not there
		"EventPickerWorker",        // EventPickerWorker.java:267, likewise
		"RegionSelectWorker",       // RegionSelectWorker.java:253, the headers named under hidden keys are not there
		"SyntheticTraceWorker2",    // SyntheticTraceWorker2.java:361, likewise
		"SyntheticRickerWorker",    // SyntheticRickerWorker.java:247, likewise
		"SyntheticWorker",          // SyntheticWorker.java:233, likewise
		"TraceRangeFilterWorker",   // TraceRangeFilterWorker.java:240, likewise
		"SyntheticTraceWorker3");   // SyntheticTraceWorker3.java:421, a header under a hidden table name is not there

	/** The workers that change the samples, and those that add header values (the rest pass the gather on unchanged). */
	static final List<String> CHANGE_SAMPLES = List.of("BandpassFilterWorker", "WorkerContext", "SpectralNoiseFilterWorker",
		"FrequencySpikeFilterWorker", "BandpassFilterWorker2", "SetupSettings", "SquareRootWorker", "ClipAmplitudeWorker",
		"RmsWorker", "LogAmpWorker", "AmplitudeEqualizer", "AmplitudeNormalizer", "PeakDetectWorker", "TraceStackWorker",
		"TraceStacker", "StackWorker", "NoiseLevelQCWorker");
	static final List<String> ADD_HEADERS = List.of("PickingWorker", "PickerWorker", "StackWorker",
		"NoiseLevelQCWorker", "DcBiasQCWorker", "GeometryInitWorker", "MoveoutAnalysisWorker", "AzimuthFilterWorker");

	@Test
	@SuppressWarnings("unchecked")
	public void everyRegisteredWorkerRunsOnAGather() throws Exception
	{
		// with a project open, or a moveout trend, the delay-time and model workers apply them: an earlier test may have left one
		RefractionSession2.getInstance().setProjectName(null);
		RefractionSession2.getInstance().getMoveoutModel().clear();
		Field field = EnsembleWorkerRegistry.class.getDeclaredField("workers");
		field.setAccessible(true);
		ArrayList<EnsembleWorker_Base> workers = (ArrayList<EnsembleWorker_Base>) field.get(EnsembleWorkerRegistry.getInstance());
		assertEquals(59, workers.size());
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		for (EnsembleWorker_Base prototype : workers)
		{
			String name = prototype.getClass().getSimpleName();
			if (STOP_AT_HIDDEN.contains(name))
				continue;
			// the registry finds a worker by its hidden (null) uniqueID: take the prototype's clone as its lookup would
			EnsembleWorker_Base worker = prototype.cloneWithParameterTree();
			sequence.add(worker);
			Ensemble e = gather();
			int entries = e.dictionary().size();
			float[] before = samples(e, 5);
			Ensemble out = run(worker, e);
			assertEquals(name.equals("TraceDecimateWorker") ? 3 : 24, out.traceCount(), name);
			if (out.traceCount() == 24)
				assertEquals(CHANGE_SAMPLES.contains(name), !java.util.Arrays.equals(before, samples(out, 5)), name);
			assertEquals(ADD_HEADERS.contains(name), out.dictionary().size() > entries, name);
		}
	}

	@Test
	public void amplitudeWorkers() throws Exception
	{
		Ensemble e = run(new RmsWorker(), gather());
		assertEquals(1.0, SequenceJobsTest.rms(samples(e, 3)), 1e-4);

		float[] before = samples(gather(), 3);
		float[] root = samples(run(new SquareRootWorker(), gather()), 3);
		for (int i = 0; i < root.length; i++)
			assertEquals(Math.signum(before[i]) * Math.sqrt(Math.abs(before[i])), root[i], 1e-5);

		PowerWorker power = new PowerWorker();
		power.setExponent(2.0);
		float[] squared = samples(run(power, gather()), 3);
		for (int i = 0; i < squared.length; i++)
			assertEquals(Math.signum(before[i]) * before[i] * before[i], squared[i], 1e-5);

		// clipped to 1.5 times the mean absolute amplitude on both sides: the first break's peak and trough are cut, the noise stays
		ClipAmplitudeWorker clip = new ClipAmplitudeWorker();
		clip.setFactor(1.5);
		double mean = 0;
		for (float v : before)
			mean += Math.abs(v);
		float limit = (float) (mean / (0.01 + before.length) * 1.5);
		float[] clipped = samples(run(clip, gather()), 3);
		for (int i = 0; i < clipped.length; i++)
			assertEquals(Math.max(-limit, Math.min(limit, before[i])), clipped[i], 1e-7);
		assertEquals(limit, clipped[29], 1e-7);
		assertEquals(-limit, clipped[24], 1e-7);

	}

	@Test
	public void filterWorkers() throws Exception
	{
		double raw = tailEnergy(withSine(150));
		assertTrue(tailEnergy(run(new BandpassFilterWorker(), withSine(150))) < 0.05 * raw);
		assertTrue(tailEnergy(run(new WorkerContext(), withSine(150))) < 0.05 * raw);
		assertTrue(tailEnergy(run(new BandpassFilterWorker2(), withSine(150))) < 0.05 * raw);
		Ensemble low = run(new BandpassFilterWorker(), withSine(20));
		assertTrue(tailEnergy(low) > 0.3 * tailEnergy(withSine(20)), "20 Hz lies in the pass band");

		// the envelope of a 64-cycle carrier whose amplitude swings 1 +- 0.5 twice over the 512 samples is that amplitude
		Ensemble am = new Ensemble();
		float[] v = new float[512];
		for (int i = 0; i < v.length; i++)
			v[i] = (float) ((1 + 0.5 * Math.cos(2 * Math.PI * 2 * i / 512)) * Math.cos(2 * Math.PI * 64 * i / 512));
		am.addTrace().data().insertArray(v, v.length);
		float[] envelope = samples(run(new SetupSettings(), am), 0);
		for (int i = 0; i < v.length; i++)
			assertEquals(1 + 0.5 * Math.cos(2 * Math.PI * 2 * i / 512), envelope[i], 1e-4, "sample " + i);
	}

	@Test
	public void peakDetectGivesTheEnvelopeOfNegativeSamples() throws Exception
	{
		// a carrier of amplitude 1 whose first sample is -1: its absolute peaks lie every 4 samples, all 1
		Ensemble e = new Ensemble();
		float[] v = new float[512];
		for (int i = 0; i < v.length; i++)
			v[i] = (float) -Math.cos(Math.PI * i / 4);
		e.addTrace().data().insertArray(v, v.length);
		float[] envelope = samples(run(new PeakDetectWorker(), e), 0);
		for (int i = 0; i <= 508; i++)
			assertEquals(1.0, envelope[i], 1e-5, "sample " + i);
	}

	@Test
	public void spectralNoiseEditorShowsTheThresholdTheFilterApplies() throws Exception
	{
		// nothing stored yet: the filter and the field's parser both take 0.2
		SpectralNoiseFilterWorker worker = new SpectralNoiseFilterWorker();
		worker.editorWidget();
		assertEquals("0.2", ImportFixture.<JTextField>field(worker, "thresholdField").getText());
	}

	@Test
	public void pickerWritesFirstBreaks() throws Exception
	{
		Ensemble e = run(new PickingWorker(), gather());
		int index = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, null);
		for (int t = 0; t < e.traceCount(); t++)
			assertEquals(20 + 12.5 * t, e.trace(t).header().getFloat(index), 6.0, "trace " + t);
	}

	@Test
	public void errorReportPassesItsInputOn() throws Exception
	{
		// a gather with no traces left has no differences to report, so no file is written and the gather goes on
		Ensemble empty = new Ensemble();
		assertSame(empty, run(new ErrorReportWriter(), empty));
	}

	@Test
	public void selectorStackAndQcWorkers() throws Exception
	{
		assertEquals(3, run(new TraceDecimateWorker(), gather()).traceCount());
		// the shot at x = 300 and every odd receiver 50 m off the line: 45 degrees either way of east and west pass, so the
		// two odd receivers 25 m from the shot (atan(50 / 25) = 63 degrees off the line) are left out
		Ensemble azimuths = gather();
		Tools_Ensemble.setHeaderFloat(azimuths, Tools_Ensemble.SHOT, Tools_Ensemble.X, 300f);
		int y = azimuths.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		for (int t = 1; t < 24; t += 2)
			azimuths.trace(t).header().putFloat(y, 50f);
		Ensemble kept = run(new AzimuthFilterWorker(), azimuths);
		int id = kept.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		List<Integer> ids = new ArrayList<>();
		for (int t = 0; t < kept.traceCount(); t++)
			ids.add(kept.trace(t).header().getInt(id));
		List<Integer> expected = new ArrayList<>();
		for (int r = 100; r < 124; r++)
			if (r != 111 && r != 113)
				expected.add(r);
		assertEquals(expected, ids);

		Ensemble biased = gather();
		float[] v = samples(biased, 2);
		for (int i = 0; i < v.length; i++)
			v[i] += 5.0f;
		biased.trace(2).data().insertArray(v, v.length);
		run(new DcBiasQCWorker(), biased);
		assertTrue(biased.trace(2).dcBiasFlag);
		assertTrue(!biased.trace(3).dcBiasFlag);

		// by default each trace is the mean of itself and the nearest trace each side within 48 m (traces are 25 m apart)
		Ensemble stack = run(new StackWorker(), gather());
		for (int t : new int[] { 0, 10 })
		{
			float[] stacked = samples(stack, t);
			float[] left = samples(gather(), Math.max(0, t - 1)), middle = samples(gather(), t), right = samples(gather(), t + 1);
			for (int i = 0; i < stacked.length; i++)
				assertEquals(t == 0 ? (middle[i] + right[i]) / 2 : (left[i] + middle[i] + right[i]) / 3, stacked[i], 1e-6, "trace " + t);
		}
	}

	@Test
	public void weightedStacksOfEqualTracesKeepTheirAmplitude() throws Exception
	{
		// the weighting switches (and TraceStackWorker's align switch) share one hidden key: on, each trace is weighted by
		// its noise (and its quality header), and the weighted mean of equal traces is that trace
		float[] trace = samples(gather(), 5);
		for (EnsembleWorker_Base stacker : new EnsembleWorker_Base[] { new TraceStackWorker(), new TraceStacker() })
		{
			stacker.parameters.bool_put(null, true);
			Ensemble copies = gather();
			for (int t = 0; t < copies.traceCount(); t++)
				copies.trace(t).data().insertArray(trace, trace.length);
			Ensemble out = run(stacker, copies);
			for (int t : new int[] { 0, 10 })
				assertArrayEquals(trace, samples(out, t), 1e-4f, stacker.getClass().getSimpleName() + " trace " + t);
		}
	}

	@Test
	public void syntheticSources() throws Exception
	{
		// run without its editor ever shown, the source gives its gathers
		SyntheticTraceWorker synthetic = new SyntheticTraceWorker();
		synthetic.prepareSource();
		assertTrue(synthetic.hasMoreEnsembles());
		assertTrue(synthetic.nextEnsemble().traceCount() > 0);

		// a layer's speed and thickness saved from the editor come back in the editor of the worker's copy
		SyntheticTraceWorker2 layers = new SyntheticTraceWorker2();
		layers.editorWidget();
		ImportFixture.<ArrayList<JTextField>>field(layers, "speedFields").get(0).setText("2000.0");
		ImportFixture.<ArrayList<JTextField>>field(layers, "thicknessFields").get(0).setText("700.0");
		layers.getParametersFromWidget();
		EnsembleWorker_Base copy = layers.cloneWithParameterTree();
		copy.editorWidget();
		assertEquals("2000.0", ImportFixture.<ArrayList<JTextField>>field(copy, "speedFields").get(0).getText());
		assertEquals("700.0", ImportFixture.<ArrayList<JTextField>>field(copy, "thicknessFields").get(0).getText());
	}

	@Test
	public void delayTimeWorkerShiftsByTheModel() throws Exception
	{
		RefractionSession2.getInstance().setProjectName("delays");
		DelayTimeModel2 model = RefractionSession2.getDelayTimeModel();
		model.data().clear();
		model.velocity = 2000.0;
		model.data().shotDelays.put(7, 10.0);
		for (int r = 100; r < 124; r++)
			model.data().receiverDelays.put(r, 5.0);
		try
		{
			Ensemble e = run(new DelayTimeWorker(), gather());
			for (int t = 0; t < e.traceCount(); t++)
				assertEquals(-(15.0 + 12.5 * t), e.trace(t).data().getFirstSampleCoord_WithShifts(), 1e-3);
		}
		finally
		{
			model.data().clear();
			RefractionSession2.getInstance().setProjectName(null);
		}
	}
}
