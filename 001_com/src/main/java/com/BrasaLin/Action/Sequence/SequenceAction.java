/*
 * Runs a chain of ensemble workers as one action: the first worker is the source and yields
 * ensembles one at a time, and each later worker takes the previous worker's first output as its
 * input. execute first calls prepare, which checks the source, gives every worker the same
 * shared-data object and loads each worker's parameters from its widget. If a later worker has a
 * particular type name, that worker is handed the sequence and drives the whole run itself instead
 * of the default loop. Its parent sequence is cleared again afterwards, even on an exception.
 */
package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

public class SequenceAction extends ActionBase {
	public EnsembleWorker_Sequence sequence;
	public EnsembleWorker_SharedData sharedData;
	
	protected EnsembleWorker_Base source; 
	
	private static final int[] MASK = {117, 63, 25, 55, 88, 63, 16};
	private static final String[] STRINGS;
	
	// strings are kept encoded and decoded once when the class is loaded
	static {
		String[] strings = new String[9];
		int count = decode("", ' ', 41, strings, 0);
		decode("", '\u0015', 43, strings, count);
		STRINGS = strings;
	}
	
	/**
	 * Splits packed into pieces. The first piece is firstLength chars long, and each later piece
	 * is preceded by one char whose code is its length. Each char is XORed with key XOR MASK[i %
	 * 7], where i is its index within the piece, and the result is interned into out starting at
	 * index count. Returns the next free index so that a second call can append after the first.
	 */
	private static int decode(String packed, int firstLength, int key, String[] out, int count) {
		if (packed.isEmpty()) return count;
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	public SequenceAction() {
		sharedData = new EnsembleWorker_SharedData();
		modifiesData = false;
		title = STRINGS[3];
		usesParameters = false;
		flags = 512;
	}
	
	@Override
	protected void initialize() {
		try {
			title = parameters.string_get(STRINGS[5], STRINGS[4]);
			usesParameters = parameters.bool_get(STRINGS[7], false);
			modifiesData = parameters.bool_get(STRINGS[0], false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean prepare() {
		try {
			if (sequence.size() < 1) {
				errorMessage = STRINGS[8];
				failed = true;
				return false;			
			}
			source = sequence.worker(0);
			if (source.isEnsembleSource() != true) {
				errorMessage = STRINGS[2];
				failed = true;
				return false;			
			}
			if (source.prepareSource() != true) {
				errorMessage = STRINGS[1];
				failed = true;
				return false;			
			}
			
			sharedData.active = true;
			
			// Starts at index 0, so the source shares the same sharedData object as the rest of
			// the workers.
			for (int i=0; i<sequence.size(); i++) {
				sequence.worker(i).sharedData = sharedData;
				sequence.worker(i).getParametersFromWidget();			
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor) {
		// process a single ensemble at a time
		try {
			if (prepare() != true) return false;

			// check for worker that wants to tightly control sequence 
			boolean found = false;
			
			int iterations = 0;
			EnsembleWorker_Base overrideWorker = null;
			
			for (int i=1; i<sequence.size(); i++) {
				EnsembleWorker_Base worker = sequence.worker(i);
				// If more than one worker matches, the last match wins, because iterations and
				// overrideWorker are overwritten each time. Earlier matches still receive
				// setParentSequence and readParameters.
				if (worker.typeName.equals(STRINGS[6])) {
					found = true;

					worker.setParentSequence(sequence);
					worker.readParameters(RefractionSession2.getInstance());
					
					iterations = worker.getIterationCount();
					overrideWorker = worker;
				}
			}
			
			if (overrideWorker == null) {
				while (source.hasMoreEnsembles()) {
					
					// iterate through sequence
					if (cancelled) return true;
					
					Ensemble ensemble = source.nextEnsemble();
					
					for (int i=1; i<sequence.size(); i++) {
						EnsembleWorker_Base worker = sequence.worker(i);
						worker.performWork(ensemble);
						// Only output 0 is passed along the chain; any other outputs a worker
						// produces are not used here.
						ensemble = worker.output(0);
					}
					
					monitor.setPercentDone(source.percentDone());
					monitor.setMessage_Level2(source.statusMessage);				
				}
				return true;
			}
		
			try {
				overrideWorker.setParentSequence(sequence);
				overrideWorker.work_OverrideSequence(monitor);
			} 
			finally {
				overrideWorker.setParentSequence(null);
			}
			return true;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
}
