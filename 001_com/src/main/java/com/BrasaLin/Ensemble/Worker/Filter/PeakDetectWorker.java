package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/**
 * Class: PeakDetectWorker
 * Ensemble worker that replaces every trace by the line through the local peaks
 *	of its absolute values.
 */

public class PeakDetectWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener {

	protected Ensemble outputEnsemble = null;
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);
	protected float []  globalSignal = null;
	protected boolean []  peakArray = null;	
	protected LinearLayoutWidget editorPanel;
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char segmentLength = '\u0007';
		int position = -1;
		int key = 57;
		boolean lastBlob = false;
		// each segment is prefixed by its length and xor-encoded with the key of its blob
		while (!blob.isEmpty()) {
			position++;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 113;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 107;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) break;
			blob = "";
			blobLength = "".length();
			segmentLength = '\t';
			position = -1;
			key = 84;
			lastBlob = true;
		}
		strings = decoded;
	}

	public PeakDetectWorker() {
		try {
			displayName = strings[3];
			baseName = strings[1]; 
			description = strings[4];	 
			
			hasEditor = true;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * getUniqueID():  The uniqueID identifies the engine being used.
	 */
	public String uniqueID() {
		return strings[2];
	}

	/**
	 * handleParameterWidgetChanged():  This worker has no parameters to update from the widget.
	 */
	@Override
	public void handleParameterWidgetChanged(Object sendingObject) {
	}
	
	public void getParametersFromWidget() {
		try {
			if (editorPanel == null) return;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}	
	
	public boolean hasEditorWidget() {
		return false;
	}
	
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	
			}

			return editorPanel;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			throw e;
		}
	}
	/**
	 * work():  This is the actual work that needs to be done. We're given the current ensemble, and we work on building our output
	 * 		ensemble during our call chain.
	 */
	protected void work(Ensemble currentEnsemble) throws Exception  {

		String engRunning = WorkerContext.CurrentWorkerContext();	
		
		try {
			// set the output
			outputEnsemble = currentEnsemble;
			
		
			// loop to work
			for (int es = 0; es < currentEnsemble.traceCount(); es++) {     
			
				// get the trace out of the ensemble
				EnsembleTrace trace = currentEnsemble.trace(es); 
				// stop when no worker context is set
				if (engRunning == null) return;
				if (trace.hasData() == false)  continue;
				
					FloatArrayWrapper traceData = trace.data();
						
					if (peakArray == null)
					peakArray = new boolean[traceData.length()];
	
					if (peakArray.length != traceData.length())
					peakArray = new boolean[traceData.length()];
					
	
				if (this.globalSignal == null)
					this.globalSignal = new float[traceData.length()];
	
				if (this.globalSignal.length != traceData.length())
					this.globalSignal = new float[traceData.length()];
				
				
				traceData.copyToArray(this.globalSignal);
				
				boolean upwards = false;
				peakArray[0]=true;
				peakArray[peakArray.length-1] = !upwards;
				this.globalSignal[0] = Math.abs(this.globalSignal[0]);
				
				for (int i = 1; i < this.globalSignal.length-1; i++) {
					this.globalSignal[i] = Math.abs(this.globalSignal[i]);
					this.globalSignal[i+1] = Math.abs(this.globalSignal[i+1]);
					float previous = this.globalSignal[i-1];
					float current = this.globalSignal[i];
					float next = this.globalSignal[i+1];
					float direction= 0.0f;
					
					//Gets the direction, upwards or downwards
					if (current > previous) {
						direction=1.0f;
						}
					else if (current==previous) {
						direction=0.0f;	
						}
					else {
						direction=-1.0f;
						}
					
					// determines if local peak
					if (direction>0.0f &&current>next)
					{peakArray[i]=true;}
					else 
					{peakArray[i]=false;}
					}
			
				// non-peak samples are interpolated linearly between the neighbouring peaks
				for (int c = 1; c < this.globalSignal.length-1; c++) {
					if (!peakArray[c])
					{
						int leftPosition=c;
					while (peakArray[leftPosition]==false)
					{leftPosition-=1;}
					
						int rightPosition=c;
					while (peakArray[rightPosition]==false)
						{rightPosition+=1;}
						
					float leftHeight=this.globalSignal[leftPosition];
					float rightHeight=this.globalSignal[rightPosition];
					
					this.globalSignal[c]=leftHeight+(c-leftPosition)*(rightHeight-leftHeight)/(rightPosition-leftPosition);
					 
					}
				}
				traceData.insertArray(this.globalSignal, this.globalSignal.length);
			}

		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		
	}

	public int outputCount() {
		return (1);
	}
	
	public boolean outputValid(int forIndex) throws Exception {
		if (forIndex != 0) return (false);
		if (outputEnsemble == null) return (false);
		
		return (true);
	}
	
	public String outputName(int forIndex) throws Exception {
		if (forIndex == 0) return strings[0];
		return strings[5];
	}
	
	public Ensemble output(int forIndex) throws Exception {
		Ensemble retEnsemble = null;
		
		if (forIndex == 0) { 
			retEnsemble = outputEnsemble; 
		} else {
			// any index isn't that one, return null
			retEnsemble = null; 
		}
		
		return retEnsemble;
	}	
	
	public void reloadEditorWidgetFromParams() {}
		
}
