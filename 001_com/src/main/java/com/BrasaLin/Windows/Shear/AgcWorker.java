package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;

import javax.swing.JProgressBar;

/**
 * The rotation of three-component data for the shear analysis (the name is the first commit's). The three SEG-Y
 * files hold the same traces of the vertical (fileA) and the two horizontal components (fileB, fileC); fileD is
 * the dictionary of their headers. The horizontals are turned by angleA (r = cos b + sin c, t = -sin b + cos c),
 * then the vertical and r by angleB (l = cos a + sin r, q = -sin a + cos r): modelA holds l, modelB q, modelC t.
 * Each component first goes through the sequence.
 */
public class AgcWorker
{
	public static class Model
	{
		public Ensemble data = new Ensemble();
	}

	public Segy fileA = new Segy(), fileB = new Segy(), fileC = new Segy();
	public Segy_Dictionary fileD = new Segy_Dictionary();
	public Model modelA = new Model(), modelB = new Model(), modelC = new Model();
	public boolean hasData;
	public double angleA, angleB;
	public String outputPath;
	public EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);

	/** Reads count traces from trace index (1-based) of each file, rotates them and shows them on the graph's first three panels. */
	public void setParameters(EnsembleView graph, int index, int count) throws Exception
	{
		if (!hasData)
			return;
		rotate(index - 1, count);
		graph.setEnsemble(0, modelA.data);
		graph.setEnsemble(1, modelB.data);
		graph.setEnsemble(2, modelC.data);
	}

	/** Reads and rotates count traces from trace first (0-based) into the models. */
	public void rotate(int first, int count) throws Exception
	{
		count = (int) Math.max(0, Math.min(count, fileA.traceCount() - first));
		Model[] models = { modelA, modelB, modelC };
		Segy[] files = { fileA, fileB, fileC };
		for (int k = 0; k < 3; k++)
		{
			models[k].data.clearTraces(false);
			files[k].populateEnsemble(models[k].data, first, count, true, true);
			Ensemble worked = sequence.size() > 0 ? sequence.work(models[k].data) : models[k].data;
			if (worked != null && worked != models[k].data)
				worked.copyToOtherEnsemble(models[k].data);
		}
		double ca = Math.cos(angleA), sa = Math.sin(angleA), cb = Math.cos(angleB), sb = Math.sin(angleB);
		for (int t = 0; t < modelA.data.traceCount(); t++)
		{
			int n = Math.min(modelA.data.trace(t).data().length(), Math.min(modelB.data.trace(t).data().length(), modelC.data.trace(t).data().length()));
			float[] a = new float[n], b = new float[n], c = new float[n];
			modelA.data.trace(t).data().copyToArray(a);
			modelB.data.trace(t).data().copyToArray(b);
			modelC.data.trace(t).data().copyToArray(c);
			float[] l = new float[n], q = new float[n], tr = new float[n];
			for (int i = 0; i < n; i++)
			{
				double r = ca * b[i] + sa * c[i];
				tr[i] = (float) (-sa * b[i] + ca * c[i]);
				l[i] = (float) (cb * a[i] + sb * r);
				q[i] = (float) (-sb * a[i] + cb * r);
			}
			modelA.data.trace(t).data().insertArray(l, n);
			modelB.data.trace(t).data().insertArray(q, n);
			modelC.data.trace(t).data().insertArray(tr, n);
		}
	}

	/** Rotates every trace and writes the three components to outputPath_1.sgy, _2.sgy and _3.sgy. */
	public void run(JProgressBar progress) throws Exception
	{
		if (!hasData || outputPath == null || outputPath.isEmpty())
			return;
		Segy_Exporter[] outputs = new Segy_Exporter[3];
		for (int k = 0; k < 3; k++)
		{
			outputs[k] = new Segy_Exporter();
			outputs[k].fileName = outputPath + "_" + (k + 1) + ".sgy";
			outputs[k].sampleInterval = fileA.sampleInterval();
			outputs[k].sampleCount = fileA.samplesPerTrace();
			outputs[k].prepareFile();
		}
		long total = fileA.traceCount();
		int block = 500;
		for (int first = 0; first < total; first += block)
		{
			rotate(first, block);
			outputs[0].appendEnsemble(modelA.data);
			outputs[1].appendEnsemble(modelB.data);
			outputs[2].appendEnsemble(modelC.data);
			if (progress != null)
				progress.setValue((int) (100 * Math.min(total, first + block) / total));
		}
	}
}
