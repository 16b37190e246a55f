/*
 * Replaces the samples of every trace in an ensemble with the renormalizer's RMS result and
 * returns the same, now modified, ensemble as its one output. It takes no parameters and offers no
 * editor, so the widget methods do nothing. The class also owns a static helper array, installed
 * by its static initializer and readable through getHelpers, which both this worker and
 * LogAmpWorker check on each trace and stop on when null.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	/**
	 * Performs the RMS transform; reused for every trace.
	 */
	protected ArrayRenormalization renormalizer;
	/**
	 * Holds the input ensemble once work starts; null beforehand, which makes outputValid return
	 * false.
	 */
	protected Ensemble outputEnsemble;
	/**
	 * Scratch copy of a trace, reallocated only when the trace length changes.
	 */
	protected float[] sampleBuffer;
	
	public RmsWorker()
	{
		this.renormalizer = new ArrayRenormalization();
		this.outputEnsemble = null;
		this.sampleBuffer = null;
		
		try
		{
			this.displayName = lookupStrings[2];
			this.baseName = lookupStrings[5];
			this.description = lookupStrings[1];
			this.enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//Implement methods from EnsembleWorker
	@Override
	public String uniqueID() 	{ return lookupStrings[3]; }

	/**
	 * No editor exists, so there are no widget values to react to.
	 */
	public void handleParameterWidgetChanged(Object sender) {}

	@Override
	public void getParametersFromWidget() {}

	@Override
	public boolean hasEditorWidget() 		{ return false; }

	@Override
	public JComponent editorWidget() throws Exception 	{ return null; }

	public void reloadEditorWidgetFromParams() {}

	protected void work(Ensemble ensemble) throws Exception 
	{
		// Fetched once per run; a later setHelpers call does not affect this run.
		RefractionSession2[] helpers = getHelpers();
		
		try
		{
			this.outputEnsemble = ensemble;
			
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				
				// A null helper array ends the run silently, with earlier traces already changed.
				if (helpers == null) return;

				if (trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					
					// Allocates on first use or when the trace length differs from the previous
					// trace.
					if (this.sampleBuffer==null) this.sampleBuffer = new float[data.length()];
					if (this.sampleBuffer.length != data.length()) this.sampleBuffer = new float[data.length()];
					data.copyToArray(this.sampleBuffer);
					
					// Transforms the buffer in place, then copies the whole buffer back into the
					// trace.
					this.renormalizer.rms(this.sampleBuffer);
					data.insertArray(this.sampleBuffer, this.sampleBuffer.length);
				}
				
				if (helpers == null) return;
			}
		}
		catch (Exception e)
		{
			// Errors are logged and turned into a failed state rather than rethrown.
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
			// The single output is valid only once work has set the ensemble.
			if (index != 0) return false;
			return (this.outputEnsemble != null);
		}
		catch (Exception e) 
		{
			throw e;
		}
	}

	public String outputName(int index) throws Exception 
	{
		try 
		{
			if (index == 0) return lookupStrings[4];
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		// Fallback name for every index other than 0.
		return lookupStrings[0];
	}

	@Override
	public Ensemble output(int index) throws Exception 
	{
		try 
		{
			if (index==0) return this.outputEnsemble;
			return null;
		}
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	/**
	 * Shared by all RmsWorker and LogAmpWorker instances; replacing it through setHelpers affects
	 * every later run.
	 */
	private static RefractionSession2[] helpers;
	public static void setHelpers(RefractionSession2[] helpers) {RmsWorker.helpers = helpers;}
	public static RefractionSession2[] getHelpers() {return RmsWorker.helpers;}
	
	private static final String[] lookupStrings;
	
	// Sets up the helper array, then decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
	static
	{
		// Six slots match the indices 0 to 5 used by this class.
		String[] decodedStrings = new String[6];
		// A four-element array whose slots start out null; installed before the string table is
		// built, so it is in place as soon as the class is initialised.
		RefractionSession2[] initialHelpers = new RefractionSession2[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		RmsWorker.setHelpers(initialHelpers);
		int chunkLength = 5;
		int key = 127;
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
					case 0: mask = 110; break;
					case 1: mask = 87; break;
					case 2: mask = 52; break;
					case 3: mask = 127; break;
					case 4: mask = 8; break;
					case 5: mask = 115; break;
					default: mask = 110; break;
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
			chunkLength = 7;
			pos = -1;
			key = 4;
		}
		lookupStrings = decodedStrings;
	}
}
