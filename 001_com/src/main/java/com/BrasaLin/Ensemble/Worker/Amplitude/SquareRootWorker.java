/*
 * Replaces every sample of each trace in an ensemble with its signed square root, which compresses
 * large amplitudes more than small ones. work edits the traces in place and output 0 returns that
 * same ensemble; there are no parameters, so widget changes only trigger a broadcast.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

public class SquareRootWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	
	protected Ensemble inputEnsemble = null;
	/**
	 * Scratch buffer shared across traces and calls, reallocated only when a trace length changes.
	 */
	protected float amplitudes[] = null;
	protected LinearLayoutWidget editorLayout;
	

	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = decodeChunks("", 8, 30, decoded, 0);
		decodeChunks("", 5, 19, decoded, count);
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
				case 0: mask = 42; break;
				case 1: mask = 125; break;
				case 2: mask = 119; break;
				case 3: mask = 25; break;
				case 4: mask = 74; break;
				case 5: mask = 47; break;
				default: mask = 82; break;
				}
				chars[j] = (char) (chars[j] ^ (segmentKey ^ mask));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= length(data)) { return count; }
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int length(String data) { return data.length(); }

	
	/**
	 * Labels come from the decoded table; any exception is recorded rather than thrown, leaving
	 * the fields unset.
	 */
	public SquareRootWorker() { 
		try { enabled = true; 
			displayName = strings[0]; 
			description = strings[2]; 
			baseName = strings[4]; 
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	}
	public String uniqueID() { return strings[6]; }


	
	/**
	 * With no parameters to read, a change only notifies listeners.
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			broadcast(this, strings[3]);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}


	// ----- Editor widget --------------------------------------------------------- // 
	
	public boolean hasEditorWidget() { return false; }
	public void getParametersFromWidget() { 
		
	}
	public void reloadEditorWidgetFromParams() {
 		
	}
	/**
	 * hasEditorWidget reports false, yet a call here still builds and returns an empty vertical
	 * layout, creating it once.
	 */
	public JComponent editorWidget() throws Exception { 
		try {
			if (editorLayout == null) { 
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
 			}
 		} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
		return editorLayout; 
	}
	
	
	// ---------------------------------------------------------------------------- // 
	

	

	// Replaces every sample of each trace with data by its signed square root.
	protected void work(Ensemble ens) throws Exception { 
		RefractionSession2[] sessions = TraceInfo.getSessions();

		try {
			this.inputEnsemble = ens;

			for (int traceIndex=0; traceIndex < ens.traceCount(); traceIndex++) { 
				EnsembleTrace trace = ens.trace(traceIndex);
				// Without sessions the method returns at once, before any trace is touched, and no
				// failure is reported.
				if (sessions == null) { return; }
				if (trace.hasData()) {  
					FloatArrayWrapper data = trace.data();
					if (amplitudes == null) { amplitudes = new float[data.length()]; } // create an array that is large enough the hold the amplitudes
					if (amplitudes.length != data.length()) { amplitudes = new float[data.length()]; } // re-create an array that is large enough the hold the amplitudes
 					data.copyToArray(amplitudes);


					// Positive samples become their root and negatives keep their sign, so -9
					// becomes -3 and 0.25 becomes 0.5; magnitudes below 1 grow, and zero stays
					// zero.
					for (int i = 0; i < amplitudes.length; i++) {
						if (amplitudes[i] > 0) {
							amplitudes[i] = (float)Math.sqrt(amplitudes[i]);
						}
						// A sample made positive by the first test stays positive, so the second
						// test only catches samples that were negative to begin with.
						if (amplitudes[i] < 0) {
							amplitudes[i] = -(float)Math.sqrt(-amplitudes[i]);
						}
					}

					// Copies the result back into the trace, so the caller's ensemble is changed.
					data.insertArray(amplitudes, amplitudes.length);
 				} // end check for data being available ...
 			} // end loop through traces
 		} catch (Exception ex) { 
			// The first exception ends the loop with earlier traces already transformed, and sets
			// the failure state.
			ExceptionMonitor.add(ex); 
			workSucceeded = false;
			errorMessage = ex.getMessage();
		} // end work stage

	} // end work() function


	// ---- Outputs ----------------------------------------------------------- // 
	

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception {
		switch (index) {
 		// Output 0 is available once work has run; every other index is invalid and gets the
 		// fallback name.
 		case 0: return inputEnsemble != null;
		} // end switch index
		return false;
	}
	public String outputName(int index) throws Exception {
		switch (index) {
		case 0: return strings[1];
		} // end switch index
		return strings[5];
	}
	public Ensemble output(int index) throws Exception {
		switch (index) {
		case 0: return inputEnsemble; // return the same original
		} // end switch index
		return null;
	}
	
	// ---------------------------------------------------------------------------- // 


	
}
