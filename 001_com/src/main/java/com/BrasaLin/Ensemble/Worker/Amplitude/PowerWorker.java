package com.BrasaLin.Ensemble.Worker.Amplitude;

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

public class PowerWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	// Strings used by this worker, stored encoded and decoded once at class load.
	private static final String[] STRINGS;

	static
	{
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int position = -1;
		int key = 29;
		boolean lastPart = false;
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
			chunkLength = 5;
			position = -1;
			key = 115;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	private static int decodeMask(int index)
	{
		switch(index)
		{
			case 0: return 45;
			case 1: return 14;
			case 2: return 29;
			case 3: return 104;
			case 4: return 83;
			case 5: return 56;
			default: return 38;
		}
	}

	public PowerWorker()
	{
		try
		{
			displayName = STRINGS[4];
			baseName = STRINGS[3];
			description = STRINGS[2];
			enabled = true;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public String uniqueID() {
		return STRINGS[5];
	}

	public void setExponent(double exponent)
	{
		try
		{
			exponent = Math.max(0.1,exponent);
			parameters.double_put(STRINGS[7], exponent);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this,STRINGS[1]);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public boolean hasEditorWidget() { return true; }
	
	// Root layout of the editor; built on first request.
	protected LinearLayoutWidget editorLayout;
	
	// Our editor holds one slider, for the exponent
	protected SliderWidget exponentSlider;

	@Override
	public JComponent editorWidget() throws Exception
	{		
		try
		{
			if(editorLayout == null)
			{
				// The root layout for the editor widgets
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	
				{
					double value = parameters.double_get(STRINGS[6], 1.0);
					double min = 0.1;
					double max = 10;
					exponentSlider = new SliderWidget(this,null,STRINGS[7],0,value,min,max);
					exponentSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(exponentSlider,-1,null,true);
	
					editorLayout.addComponent(exponentSlider, 0);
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
			
			parameters.double_put(STRINGS[7], exponentSlider.getDoubleValue());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected float[] sampleBuffer = null;
	protected void work(Ensemble input) throws Exception
	{
		RefractionSession2[] sessions = TraceInfo.getSessions();
		try
		{
			// The output ensemble is exactly the input ensemble.
			this.outputEnsemble = input;
			
			// Read the exponent.
			double exponent = parameters.double_get(STRINGS[7],1.0);
			
			// Loop over every input trace in the current ensemble.
			for(int traceIndex = 0; traceIndex < input.traceCount(); traceIndex++)
			{
				// Pull the current input trace.
				EnsembleTrace currentTrace = input.trace(traceIndex);
				
				if(sessions == null) return;
				if(currentTrace.hasData())
				{
					// Pull the trace we're going to work on and set up to work on it.
					FloatArrayWrapper sampleSource = currentTrace.data();
					if(sampleBuffer == null) sampleBuffer = new float[sampleSource.length()];
					if(sampleBuffer.length != sampleSource.length()) sampleBuffer = new float[sampleSource.length()];
					sampleSource.copyToArray(sampleBuffer);
		
					// Raise each sample's magnitude to the exponent, keeping its sign.
					for(int sampleIndex = 0; sampleIndex < sampleBuffer.length; sampleIndex++)
					{
						float currentSample = sampleBuffer[sampleIndex];
						if(sessions == null) return;
						if(currentSample > 0) currentSample = (float)Math.exp(exponent*Math.log(currentSample));
						if(currentSample < 0) currentSample = 0.0F - (float)Math.exp(exponent*Math.log(0.0F - currentSample));
						
						sampleBuffer[sampleIndex] = currentSample; 
					}
					// Insert the newly-scaled data
					sampleSource.insertArray(sampleBuffer, sampleBuffer.length);
				}
			}
		} catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
	}

	public int outputCount() { return 1; }
	protected Ensemble outputEnsemble = null;
	public boolean outputValid(int index) throws Exception { if(index != 0) return false; return outputEnsemble != null; }
	public String outputName(int index) throws Exception { if(index== 0) return STRINGS[8]; return STRINGS[0]; }
	@Override
	public Ensemble output(int index) throws Exception { if(index==0) return outputEnsemble; return null; }

}
