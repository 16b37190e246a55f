/*
 * Rescales the amplitudes of every trace in an ensemble with a windowed log-amplitude transform
 * and hands the same ensemble back as its single output. Each trace with data is copied into a
 * reusable buffer, transformed by the renormalizer and written back, so the input traces change in
 * place. Window and gain come from the parameter map. A lazily built editor with two sliders feeds
 * new values into that map and then broadcasts the change. Work stops early whenever the helper
 * array shared through RmsWorker is null.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

public class LogAmpWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	/**
	 * Does the numeric transform; one instance per worker is reused for every trace.
	 */
	protected ArrayRenormalization renormalizer;
	/**
	 * Set to the input ensemble at the start of work, so the output is the input modified in
	 * place; null until work first runs, which outputValid reports.
	 */
	protected Ensemble outputEnsemble;
	/**
	 * Scratch copy of one trace's samples, reused across traces and reallocated only when the
	 * trace length differs.
	 */
	protected float[] sampleBuffer;
	
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;
	protected SliderWidget gainSlider;
	
	public LogAmpWorker()
	{
		this.renormalizer = new ArrayRenormalization();
		this.outputEnsemble = null;
		this.sampleBuffer = null;
		this.editorLayout = null;
		this.windowSlider = null;
		this.gainSlider = null;
		
		try
		{
			this.displayName = strings[12];
			this.baseName = strings[7];
			this.description = strings[3];
			this.enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() 	{ return strings[1]; }


	/**
	 * Slider callback: copies the current slider values into the parameters, then broadcasts with
	 * this worker as sender.
	 */
	public void handleParameterWidgetChanged(Object sender) 
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, strings[0]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			// The sliders exist only after editorWidget has built them, so this return avoids
			// dereferencing null sliders.
			if (editorLayout == null) return;
			
			parameters.double_put(strings[10], gainSlider.getDoubleValue());
			parameters.double_put(strings[5], windowSlider.getDoubleValue());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception 
	{
		try
		{
			// Built once and cached; later calls return the same layout. Sliders start from the
			// stored parameters, falling back to 200 for the window and 10 for the gain.
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				double windowSize = parameters.double_get(strings[5], 200.0);
				windowSlider = new SliderWidget(this, null, strings[11], 0, windowSize, 12.0, 2000.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
				
				double gainValue = parameters.double_get(strings[10], 10.0);
				gainSlider = new SliderWidget(this, null, strings[13], 0, gainValue, 0.0, 100.0);
				gainSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);
				
				editorLayout.addComponent(windowSlider, 0);
				editorLayout.addComponent(gainSlider, 0);
				editorLayout.addStretch(10);
			}
			
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {}

	protected void work(Ensemble ensemble) throws Exception 
	{
		// Read once before the loop from RmsWorker's static field, so every worker sees the same
		// array.
		RefractionSession2[] helpers = RmsWorker.getHelpers();
		
		try
		{
			this.outputEnsemble = ensemble;
			
			double window = parameters.double_get(strings[8], 200.0);
			float gain = (float) parameters.double_get(strings[2], 1.0);
			// The gain is treated as a percentage, e.g. 10 becomes 0.1 and the default 1 becomes
			// 0.01.
			double scaledGain = 0.01 * gain;
			
			// Windows under 4 in magnitude, e.g. 3 or -3, fail the run before any trace is
			// touched; outputEnsemble is already set by then.
			if (Math.abs(window) < 4)
			{
				this.workSucceeded = false;
				this.errorMessage = strings[4];
				return;
			}
			
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				// With no helper array the loop returns without flagging failure, leaving any
				// earlier traces already transformed.
				if (helpers == null) return;
				
				if (trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					
					// Allocates on first use or when the length changes, so same-length traces
					// share one buffer.
					if (this.sampleBuffer==null) this.sampleBuffer = new float[data.length()];
					if (this.sampleBuffer.length != data.length()) this.sampleBuffer = new float[data.length()];
					data.copyToArray(this.sampleBuffer);
					
					//Apply log amp
					int windowInSamples = (int) (window / data.getSampleInterval());
					// windowInSamples truncates window divided by the sample interval, e.g. 200
					// with interval 4 gives 50 and with interval 3 gives 66.
					this.renormalizer.applyLogAmp(this.sampleBuffer, scaledGain, windowInSamples);
					// Writes the transformed samples back into the trace's own data.
					data.insertArray(this.sampleBuffer, this.sampleBuffer.length);
				}
				
				if (helpers == null) return;
			}
		}
		catch (Exception e)
		{
			// Failures are recorded and reported through workSucceeded and errorMessage instead of
			// being rethrown.
			ExceptionMonitor.add(e);
			this.workSucceeded = false;
			this.errorMessage = e.getMessage();
		}
	}

	//Implement output methods from EnsembleWorker
	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			// Only index 0 exists, and it counts as valid only after work has set the ensemble.
			if (index != 0) return false;
			return (this.outputEnsemble != null);
		}
		catch (Exception e1)
		{
			throw e1;
		}
	}

	public String outputName(int index) throws Exception 
	{
		try
		{
			if (index == 0) return strings[6];
		}
		catch (Exception e1)
		{
			throw e1;
		}
		
		// Any index other than 0 gets this fallback name.
		return strings[9];
	}

	@Override
	public Ensemble output(int index) throws Exception 
	{
		try
		{
			if (index == 0) return this.outputEnsemble;
			return null;
		}
		catch (Exception e1)
		{
			throw e1;
		}
	}
	
	private static final String[] strings;
	
	// Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
	static
	{
		// Fourteen slots cover the indices 0 to 13 used above.
		String[] decodedStrings = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 8;
		int key = 4;
		int pos = -1;
		boolean secondBlock = false;
		while (!encoded.isEmpty())
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask = 59; break;
					case 1: mask = 49; break;
					case 2: mask = 118; break;
					case 3: mask = 116; break;
					case 4: mask = 112; break;
					case 5: mask = 38; break;
					default: mask = 84; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decodedStrings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) break;
			secondBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 5;
			pos = -1;
			key = 60;
		}
		strings = decodedStrings;
	}
}
