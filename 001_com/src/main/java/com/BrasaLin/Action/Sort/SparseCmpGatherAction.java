/*
 * Builds sparse CMP gathers from the whole active dataset. It reads the trace table in blocks of
 * 1000 rows, appends each loaded block to the session's gather manager, then finishes appending
 * and, unless cancelled, saves the trace table's current section. The manager is set up with
 * window length, step and offset range before the read loop. beginReading is paired with
 * endReading on both the normal path and the exception path.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

public class SparseCmpGatherAction extends ActionBase {
	public double windowLength = 5000;
	public double windowStep = 200;
	public double minOffset = 0;
	public double maxOffset = 20000;
	
	private static final int[] MASK = {103, 42, 67, 43, 16, 57, 22};
	private static final String[] STRINGS;
	
	// strings are kept encoded and decoded once when the class is loaded
	static {
		String[] strings = new String[2];
		decode("", '\u0019', 61, strings, 0);
		STRINGS = strings;
	}
	
	private static int decode(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) return count;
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
	
	public SparseCmpGatherAction() {
		modifiesData = true;
		title = STRINGS[0];
		usesParameters = false;
		flags = 512;
	}
	
	@Override
	protected void initialize() {
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {
		// Keeps the offset range at least 1000 wide: with minOffset 0 and maxOffset 500, maxOffset
		// becomes 1000.
		maxOffset = Math.max(maxOffset, minOffset + 1000);
		
		try {
			Ensemble ensemble = new Ensemble();
			long n = 0;
			
			RefractionSession2 session = RefractionSession2.getInstance();
			ITraceTable traceTable = session.activeDataset().traceTable();
			
			long m = traceTable.rowCount();
			
			SparseCmpGatherManager gatherManager = session.getSparseCmpGatherManager();
			gatherManager.prepare(windowLength, windowStep);
			gatherManager.minOffset = minOffset;
			gatherManager.maxOffset = maxOffset;

			session.beginReading();
			
			while (cancelled != true && n < m) {
				// For example, with 2500 rows the blocks start at rows 0, 1000 and 2000 and report
				// 0, 40 and 80 percent. The last block still asks for 1000 rows even though fewer
				// remain.
				percentDone = 100.0 * n / m;
				monitor.setPercentDone(percentDone);
				monitor.setMessage_Level1(String.format(STRINGS[1], n, m));
				
				session.loadEnsemble(ensemble, n, 1000, true);
				
				gatherManager.append(ensemble);
				
				n += 1000;
			}

			gatherManager.finishAppending();
			session.endReading();
			
			// On cancel, appending is still finished and reading is ended, but the section is not
			// saved.
			if (cancelled == true)
					return true;
			
			traceTable.saveCurrentSection();
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
			RefractionSession2.getInstance().endReading();
			return false;
		}
	}
}
