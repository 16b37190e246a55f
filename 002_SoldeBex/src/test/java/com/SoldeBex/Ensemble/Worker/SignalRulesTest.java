/*
 * Tests the numeric and bookkeeping pieces the ensemble workers use, each on small made-up data:
 * noise level and AGC on short arrays, and envelope and spike removal on sine waves. It also
 * covers a 2D filter and a short-window spectrum, grouping by shot ID, and an
 * EnsembleWorker_Sequence of stub steps.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.GenericObjectListener;

import org.junit.jupiter.api.Test;

/** The rules the workers rest on: renormalisation, the transforms, grouping and the sequence's bookkeeping. */
public class SignalRulesTest
{
	/**
	 * Sample i lies at i * dtMs milliseconds, so sine(300, 20, 2) covers 600 ms, twelve periods of
	 * 20 Hz.
	 */
	static float[] sine(int n, double hz, double dtMs)
	{
		float[] v = new float[n];
		for (int i = 0; i < n; i++)
			v[i] = (float) Math.sin(2 * Math.PI * hz * i * dtMs / 1000);
		return v;
	}

	@Test
	public void renormalization()
	{
		ArrayRenormalization r = new ArrayRenormalization();
		float[] v = { 0, 0, 0, 0, 4, -4, 4, -4 };
		// The test expects 0 here although later samples reach 4, and 0 again for an all-zero
		// array.
		assertEquals(0.0f, r.computeNoiseLevel(v, 4), 1e-6);
		assertEquals(1.0f, r.computeNoiseLevel(new float[] { 1, -1, 1, -1 }, 2), 1e-6);
		assertEquals(0.0f, r.computeNoiseLevel(new float[4], 2), 1e-6);

		float[] agc = { 1, 1, 1, 1, 100, 100, 100, 100 };
		// A jump from 1 to 100 is levelled: both halves come out at 1.
		r.applyAGC(agc, 0.0f, 2, ArrayRenormalization.AgcMethod.Bottom);
		assertEquals(1.0f, agc[1], 1e-6);
		assertEquals(1.0f, agc[7], 1e-6);

		float[] flat = new float[5];
		r.rms(flat);
		// An all-zero trace must stay zero through rms and AGC; a NaN from dividing by its zero
		// level would fail the equality.
		r.applyAGC(flat, 6.0f, 3, ArrayRenormalization.AgcMethod.Center);
		for (float x : flat)
			assertEquals(0.0f, x);
	}

	@Test
	public void transforms()
	{
		float[] v = sine(300, 20, 2);
		float[] envelope = v.clone();
		new FFT_1D_Wrapper(64).envelope(envelope);
		// Edge samples are left out. Inside, the envelope of a unit sine should be 1 within 0.05.
		for (int i = 50; i < 250; i++)
			assertEquals(1.0, envelope[i], 0.05);

		float[] hum = sine(300, 50, 2);
		float[] mixed = new float[300];
		for (int i = 0; i < mixed.length; i++)
			mixed[i] = 0.05f * (float) Math.sin(i * 0.37) + 0.05f * (float) Math.cos(i * 1.91) + 2 * hum[i];
		// Before filtering, the mean square is about 2 from the amplitude-2 hum, plus about 0.0025
		// from the two small terms. Below 0.5 afterwards means most of the 50 Hz energy is gone.
		new FFT_1D_Wrapper(64).removeFrequencySpikes(mixed, 5.0f);
		double left = 0;
		for (float x : mixed)
			left += x * x;
		assertTrue(left / mixed.length < 0.5, "the 50 Hz spike is taken out");

		FFT_2D_Wrapper panel = new FFT_2D_Wrapper();
		panel.setExternalDimensions(16, 8);
		// Sixteen samples by eight columns, each column holding the same sine. After forward,
		// filter and inverse, column 3 must match the input.
		for (int c = 0; c < 8; c++)
			panel.insertColumn_Float(c, sine(16, 10, 4));
		panel.forward();
		panel.filter(0.35, 0.2);
		panel.inverse();
		float[] back = new float[16];
		panel.getColumn_Float(3, back);
		float[] expected = sine(16, 10, 4);
		for (int i = 0; i < 16; i++)
			assertEquals(expected[i], back[i], 1e-4, "what is equal on all traces passes");

		FFT_ShortWindowAnalysis windows = new FFT_ShortWindowAnalysis();
		// A 62.5 Hz sine sampled every 2 ms. The largest bin in the first half of spectrum row
		// 200, times frequencyIncrement, must land within one increment of 62.5 Hz.
		windows.insertTraceData(sine(400, 62.5, 2), 0, 2);
		windows.computeResampledTrace();
		windows.computeAllData(64, 12, true);
		float[] spectrum = windows.fftAmp()[200];
		int peak = 0;
		for (int k = 0; k < spectrum.length / 2; k++)
			if (spectrum[k] > spectrum[peak])
				peak = k;
		assertEquals(62.5, peak * windows.frequencyIncrement(), windows.frequencyIncrement());
	}

	@Test
	public void groupsShareTheParentsTraces()
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < 6; t++)
			e.addTrace();
		// The test expects traces 0 to 2 and 3 to 5 to end up with two shot IDs, the second being
		// 9.
		Tools_Ensemble.setHeaderValue(e, Tools_Ensemble.SHOT, Tools_Ensemble.ID, 3, 9, 0);
		EnsembleGroupManager groups = new EnsembleGroupManager();
		groups.setParentEnsemble(e);
		groups.prepareGroupsBasedOnInteger(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		assertEquals(2, groups.groups.size());
		assertEquals(3, groups.groups.get(0).ensemble.traceCount());
		assertEquals(9, groups.groups.get(1).key);
		// Groups hold the parent's trace objects, not copies: parent trace 4 is the second trace
		// of group 9.
		assertSame(e.trace(4), groups.groups.get(1).ensemble.trace(1));
	}

	/**
	 * A stub worker: work adds one trace to the ensemble it gets and keeps that ensemble as its
	 * only output, so the trace count shows how many steps ran.
	 */
	static class Step extends EnsembleWorker_Base
	{
		Ensemble last;

		@Override
		protected void work(Ensemble e)
		{
			last = e;
			e.addTrace();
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

	@Test
	public void sequenceRunsEnabledStepsAndTellsOfChanges()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		Object[] heard = new Object[2];
		GenericObjectListener.Listener panel = (sender, data) -> { heard[0] = sender; heard[1] = data; };
		sequence.addListener(panel);
		Step a = new Step(), b = new Step(), c = new Step();
		sequence.add(a);
		sequence.add(b);
		sequence.add(c);
		b.enabled = false;
		// Steps a and c run while b is disabled, so an empty ensemble comes out with 2 traces.
		assertEquals(2, sequence.work(new Ensemble()).traceCount());

		// A step's broadcast reaches the sequence's listeners with the sequence as sender and the
		// step as data, and marks that step as changed.
		a.broadcast(a, null);
		assertSame(sequence, heard[0]);
		assertSame(a, heard[1]);
		assertSame(a, sequence.state.changedWorker);

		// Moving to index 5, past the three workers, leaves the order as it was; moving to 2 then
		// puts a last.
		sequence.move(0, 5);
		assertSame(a, sequence.worker(0));
		sequence.move(0, 2);
		assertSame(a, sequence.worker(2));
		sequence.remove(2);
		// After the last worker is removed, the selection is index 1, the last of the two left.
		assertEquals(1, sequence.getSelectedIndex());
		sequence.setDirty(false);
		// With loading set, adding a step notifies no listener but still marks the sequence dirty.
		sequence.loading = true;
		heard[0] = null;
		sequence.add(new Step());
		assertFalse(heard[0] != null);
		assertTrue(sequence.isDirty());
	}
}
