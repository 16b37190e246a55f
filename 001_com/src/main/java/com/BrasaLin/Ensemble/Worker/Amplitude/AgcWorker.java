/*
 * Applies automatic gain control to each trace of an ensemble. The work method reads a window
 * length, a gain and a mode from the shared parameters store, converts the window to a sample
 * count for each trace, and lets ArrayRenormalization rescale a reused copy of the samples, which
 * is then written back into the same trace. The editor, built lazily by editorWidget, holds two
 * sliders and a mode selector; their changes flow through getParametersFromWidget into the
 * parameters and are then broadcast. The single output is the input ensemble itself, modified in
 * place.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import javax.swing.JComponent;

/**
 * Implements both listener interfaces so that slider changes and mode-selector changes reach the
 * same refresh-and-broadcast path.
 */
public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{
	// Strings used by this worker, stored encoded and decoded once at class load.
	private static final String[] STRINGS;

	static
	{
		String[] decoded = new String[20];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 37;
		int position = -1;
		int key = 117;
		boolean lastPart = false;
		// Each chunk's characters are XORed with key ^ decodeMask(index % 7). The character after
		// a chunk gives the next chunk's length. Once the first data string runs out, a second one
		// is read with its own key and length, and the loop then stops.
		while (!data.isEmpty())
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int charIndex = 0; charIndex < chars.length; charIndex++)
				chars[charIndex] = (char)(chars[charIndex] ^ (key ^ decodeMask(charIndex % 7)));
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart) break;
			data = "";
			dataLength = data.length();
			chunkLength = 3;
			position = -1;
			key = 16;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Returns one of seven fixed masks; callers pass charIndex % 7, so index 6 falls to the
	 * default.
	 */
	private static int decodeMask(int index)
	{
		switch(index)
		{
			case 0: return 84;
			case 1: return 65;
			case 2: return 25;
			case 3: return 26;
			case 4: return 104;
			case 5: return 59;
			default: return 46;
		}
	}

	public AgcWorker()
	{
		try
		{
			displayName = STRINGS[18];
			baseName = STRINGS[14];
			description = STRINGS[16];
			enabled = true;
			parameters.double_put(STRINGS[6], 400.0);
			parameters.double_put(STRINGS[10], 0.0);
			parameters.double_get(STRINGS[17], 200.0);
			parameters.double_get(STRINGS[15], 0.0);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public String uniqueID() {
		return STRINGS[12];
	}

	public void setWindow(double windowValue)
	{
		try
		{
			// Clamps to at least 20, so setWindow(5) stores 20, well above the 4 that work
			// rejects; the key is the one the window slider and work read.
			windowValue = Math.max(20,windowValue);
			parameters.double_put(STRINGS[17], windowValue);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			// Parameters are refreshed from the widgets before broadcasting, so listeners see the
			// new values.
			broadcast(this,STRINGS[4]);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public boolean hasEditorWidget() { return true; }
	
	// Root layout of the editor; built on first request.
	protected LinearLayoutWidget editorLayout;
	
	// Our editor holds two sliders: one for the window length, the other
	// for the Gain parameter.
	protected SliderWidget windowSlider;
	protected SliderWidget gainSlider;
	
	// Selects the AGC method.
	protected ModeSelectorWidget modeSelector;
	
	/**
	 * Called by the mode selector registered in editorWidget; it refreshes the parameters the same
	 * way a slider change does.
	 */
	public void handleGenericObjectListener(Object source,Object value)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this,STRINGS[5]);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }		
	}
	@Override
	public JComponent editorWidget() throws Exception
	{		
		RefractionSession2[] sessions = TraceInfo.getSessions();
		try
		{
			// Built once; later calls return the same layout, and the widgets start from the
			// values stored at that first build.
			if(editorLayout == null)
			{
				// The root layout for the editor widgets
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	
				{
					double value = parameters.double_get(STRINGS[17],200.0);
					// The window slider spans 12 to 2000 with its range unlocked, starting from
					// the stored window or 200.
					windowSlider = new SliderWidget(this,null,STRINGS[7],0,value,12,2000.0);
					windowSlider.setRangeLocked(false);
					Tools_FontChanger.changeSizeOfFont(windowSlider,-1,null,true);
	
					double gainVal = parameters.double_get(STRINGS[15],0.0);
					gainSlider = new SliderWidget(this,null,STRINGS[1],0,gainVal,0,100.0);
					gainSlider.setRangeLocked(false);
					Tools_FontChanger.changeSizeOfFont(gainSlider,-1,null,true);

					modeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[2], STRINGS[0], STRINGS[3]);
					int mode = parameters.int_get(STRINGS[11], 0);
					// Index 0 maps to the Center AGC method and index 1 to Bottom in work; a
					// stored 0 still shows index 1 when there are no sessions.
					if(mode == 0)
					{
						modeSelector.setSelectedIndex(0);
						if(sessions == null) modeSelector.setSelectedIndex(1);
					}
					else
						modeSelector.setSelectedIndex(1);
					modeSelector.getChangeListener().addListener(this);
					
					editorLayout.addComponent(windowSlider, 0);
					editorLayout.addComponent(gainSlider, 0);
					editorLayout.addComponent(modeSelector, 0);
					editorLayout.addStretch(10);
				}
			}
	
			// Return the editor layout to the caller.
			return editorLayout;
		}
		// Log the error and pass it along to the calling object.
		catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
	}
	public void reloadEditorWidgetFromParams()
	{
		// Nothing to reload.
	}
	@Override
	public void getParametersFromWidget() 
	{ 
		try
		{
			// Nothing to read if the editor was never built.
			if(editorLayout == null) return;
			
			// The mode is stored as the selector index, which work compares with 1 to choose
			// Bottom.
			parameters.double_put(STRINGS[15], gainSlider.getDoubleValue());
			parameters.double_put(STRINGS[17],windowSlider.getDoubleValue());
			parameters.int_put(STRINGS[11], modeSelector.selectedIndex());		
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reused across traces and calls; it is reallocated only when a trace's sample count differs
	 * from its length.
	 */
	protected float[] sampleBuffer = null;
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected void work(Ensemble input) throws Exception
	{
		RefractionSession2[] sessions = TraceInfo.getSessions();
		try
		{
			// The output ensemble is exactly the input ensemble.
			this.outputEnsemble = input;
			
			// Read the window length and the gain.
			double windowSize = parameters.double_get(STRINGS[17],200.0);
			float gainVal = (float)parameters.double_get(STRINGS[15], 0.0);
			
			// A window shorter than 4 in either sign fails the work with a message and leaves
			// every trace unchanged.
			if(Math.abs(windowSize) < 4) { workSucceeded = false; errorMessage = STRINGS[8]; return; }
			// Loop over every input trace in the current ensemble.
			ArrayRenormalization.AgcMethod method = ArrayRenormalization.AgcMethod.Center;
			if(parameters.int_get(STRINGS[11],0) == 1) method = ArrayRenormalization.AgcMethod.Bottom;
			for(int traceIndex = 0; traceIndex < input.traceCount(); traceIndex++)
			{
				// Pull the current input trace.
				EnsembleTrace currentTrace = input.trace(traceIndex);
				
				// Without sessions the loop returns at the first trace, so no trace is rescaled,
				// although outputEnsemble already points at the input.
				if(sessions == null) return;
				if(currentTrace.hasData())
				{
					
					// Pull the trace we're going to work on and set up to work on it.
					FloatArrayWrapper sampleSource = currentTrace.data();
					if(sampleBuffer == null) sampleBuffer = new float[sampleSource.length()];
					if(sampleBuffer.length != sampleSource.length()) sampleBuffer = new float[sampleSource.length()];
					sampleSource.copyToArray(sampleBuffer);
		
					// Convert the windowing parameter to a number of samples.
					int windowSamples = (int)(windowSize / sampleSource.getSampleInterval());
					// The window is divided by the trace's sample interval and truncated, so 200
					// with an interval of 4 gives 50 samples and 10 with an interval of 4 gives 2.
					renormalizer.applyAGC(sampleBuffer, gainVal, windowSamples, method);
	
					// Insert the newly-scaled data
					sampleSource.insertArray(sampleBuffer, sampleBuffer.length);
				}
			}
		} catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
	}

	public int outputCount() { return 1; }
	protected Ensemble outputEnsemble = null;
	/**
	 * Only index 0 can be valid, and only once work has run and set outputEnsemble.
	 */
	public boolean outputValid(int index) throws Exception { if(index != 0) return false; return outputEnsemble != null; }
	/**
	 * Any index other than 0 gets a second fixed name, even though output returns null for it.
	 */
	public String outputName(int index) throws Exception { if(index== 0) return STRINGS[9]; return STRINGS[13]; }
	@Override
	public Ensemble output(int index) throws Exception { if(index==0) return outputEnsemble; return null; }

}
