/*
 * Clips each trace's samples in an ensemble to a band around zero whose half-width is a factor
 * times the trace's mean absolute amplitude, so isolated spikes are cut back while ordinary
 * samples pass. The factor is kept in the inherited parameter store: the slider from editorWidget
 * writes it through getParametersFromWidget, and work reads it back with a default of 3.0. work
 * edits the traces of the ensemble it is given in place, and output 0 hands that same ensemble on.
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

public class ClipAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

 	protected ArrayRenormalization normalizer = new ArrayRenormalization();
	protected Ensemble inputEnsemble = null;
	/**
	 * Scratch buffer reused across traces and calls, reallocated only when a trace's length
	 * differs, so work calls on one worker must not overlap.
	 */
	protected float amplitudes[] = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget factorSlider;

	/**
	 * Table of display texts, parameter keys and messages, filled once by the static block and
	 * read by index everywhere below.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = decodeChunks("", 27, 97, decoded, 0);
		decodeChunks("", 9, 73, decoded, count);
		strings = decoded;
	}

	// Each segment holds length-prefixed chunks; the first chunk's length is given separately.
	private static int decodeChunks(String data, int firstLength, int segmentKey, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		if (data.isEmpty()) return count;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0: mask = 27; break;
				case 1: mask = 41; break;
				case 2: mask = 83; break;
				case 3: mask = 14; break;
				case 4: mask = 53; break;
				case 5: mask = 26; break;
				default: mask = 49; break;
				}
				chars[j] = (char) (chars[j] ^ (segmentKey ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) { return count; }
			// The character after each chunk carries the length of the next chunk, so pos skips
			// over it before the next substring.
			length = data.charAt(pos);
			pos++;
		}
	}

 
 	public ClipAmplitudeWorker() { 
		try { enabled = true;
			displayName = strings[6]; 
			description = strings[5]; 
			baseName = strings[7]; 
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	}
	public String uniqueID() { return strings[0]; }


	// ----- Parameter stuff ------------------------------------------------------- // 
	
	public void setFactor(double val) {
		try {
			// Values below 1.0 are raised, so setFactor(0.5) stores 1.0 and the clip band is never
			// narrower than the mean amplitude.
			val = Math.max(1.0, val); // must be at least 1.0
			parameters.double_put(strings[4], val); 
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	}


	/**
	 * A slider change copies the widget value into the parameters, then notifies listeners through
	 * broadcast.
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			getParametersFromWidget();
			broadcast(this, strings[2]);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	// ----- Editor widget --------------------------------------------------------- // 
	
 	public void getParametersFromWidget() { 
		try {
			// Before editorWidget has built the slider there is nothing to read, so the stored
			// parameters stay unchanged.
			if (editorLayout == null) { return; }
			parameters.double_put(strings[3], factorSlider.getDoubleValue());
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
 	public boolean hasEditorWidget() { return true; }
	/**
	 * Builds the layout lazily on first call and returns the same instance afterwards; failures
	 * are recorded and rethrown to the caller.
	 */
	public JComponent editorWidget() throws Exception { 
		try {
			if (editorLayout == null) { 
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double val = parameters.double_get(strings[4], 3.0);
				// The slider starts at the stored factor (3.0 if none) over a 1.0 to 10.0 range,
				// and setRangeLocked(false) is applied to it.
				factorSlider = new SliderWidget(this, null, strings[4], 0, val, 1.0, 10.0);
				factorSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(factorSlider, -1, null, true);
				editorLayout.addComponent(factorSlider, 0);

				editorLayout.addStretch(10);
			}
 				
 		} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
		return editorLayout; 
	}

	public void reloadEditorWidgetFromParams() {
		
	}
	
	

	// ---------------------------------------------------------------------------- // 
	

	// Clips each trace with data to plus or minus the factor times its mean absolute amplitude.
	protected void work(Ensemble ens) throws Exception { 
		RefractionSession2[] sessions = TraceInfo.getSessions();


		try {
			this.inputEnsemble = ens;
			double factor = parameters.double_get(strings[4], 3.0);

			for (int traceIndex=0; traceIndex < ens.traceCount(); traceIndex++) { 
				EnsembleTrace trace = ens.trace(traceIndex);
				// If no sessions are available, the loop exits before any trace is processed and
				// the ensemble is passed on unchanged.
				if (sessions == null) { break; }
				if (trace.hasData()) {
					FloatArrayWrapper data = trace.data();
					if (amplitudes == null) { amplitudes = new float[data.length()]; } // create an array that is large enough the hold the amplitudes
					if (amplitudes.length != data.length()) { amplitudes = new float[data.length()]; } // re-create an array that is large enough the hold the amplitudes
					data.copyToArray(amplitudes);

					double average = 0.0;
					for (int i = 0; i < amplitudes.length; i++) {
						average += Math.abs(amplitudes[i]);
					}
					// The 0.01 added to the divisor keeps an empty trace from dividing by zero;
					// for samples 2, -4, 6 the sum 12 over 3.01 gives about 3.987.
					average /= 0.01+amplitudes.length;

					// With factor 3 and that average, the band is about -11.96 to 11.96, so a
					// sample of 20 becomes 11.96 and -4 is kept.
					double max = average * factor;
					double min = 0.0 - average * factor;

 					for (int i = 0; i < amplitudes.length; i++) {
						if (amplitudes[i] > (float)max) { amplitudes[i] = (float)max; }
						if (amplitudes[i] < (float)min) { amplitudes[i] = (float)min; }
 					}

					// Writes the clipped samples back into the trace, so the input ensemble itself
					// carries the result.
					data.insertArray(amplitudes, amplitudes.length);
				} // end check for data be available 
 			} // end loop through traces
 		} catch (Exception ex) { 
			// An exception stops the remaining traces; traces already clipped keep their new
			// values, and the failure is reported through workSucceeded and errorMessage.
			ExceptionMonitor.add(ex); 
			workSucceeded = false;
			errorMessage = ex.getMessage();
		} // end work stage
		if (RefractionSession2.getCurrent() == null) { TraceInfo.setSessions(new RefractionSession2[4]); }
 
	} // end work() function


	// ---- Outputs ----------------------------------------------------------- // 
	
	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception {
		switch (index) {
 		// Valid once work has stored an ensemble, even if work later failed part way.
 		case 0: return inputEnsemble != null;
		} // end switch index
		return false;
	}
	public String outputName(int index) throws Exception {
		switch (index) {
		case 0: return strings[8];
		} // end switch index
		return strings[1];
	}
	public Ensemble output(int index) throws Exception {
		switch (index) {
		case 0: return inputEnsemble; // return the same original
		} // end switch index
		return null;
	}
	
	// ---------------------------------------------------------------------------- // 


	
}
