/*
 * Static helpers that write derived geometry values into the trace headers of an Ensemble, using
 * state held by the RefractionSession2 singleton. computeGeometry chooses between the grid-index
 * route and the inline/crossline route according to the session. The coordinate and midpoint
 * methods follow one pattern: check that the input header entries exist, add the output entries
 * with addEntry, then loop over the traces reading inputs and writing doubles. They record
 * exceptions in ExceptionMonitor and return false, while setSignedOffsets records and rethrows.
 * The header group and entry names come from the class string table filled by the static
 * initializer.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Math.GridIndexer;

public class EnsembleGeometryHeaders {
	/**
	 * Returns whatever the chosen method returns; an exception from the session lookup itself is
	 * recorded and reported as false.
	 */
	public static boolean computeGeometry(Ensemble ensemble) {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			if (model.gridAssignmentsNeeded()) return setIndexCoordinates(ensemble);
			return setInlineCrossCoordinates(ensemble);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	/**
	 * Converts each trace's integer grid index into x and y through the session's velocity-grid
	 * GridIndexer and stores them in two double entries. It returns false for a null ensemble or a
	 * missing input entry, and true after the loop, including for an ensemble with no traces.
	 */
	public static boolean setIndexCoordinates(Ensemble ensemble) {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			if (ensemble == null) return false;
			EnsembleHeaderDictionary header_dictionary = ensemble.dictionary();
			// The check comes before any addEntry call, so a rejected ensemble's dictionary is
			// left unchanged.
			if (!header_dictionary.containsEntry(strings[18], strings[6])) return false;
			// The index returned by addEntry is reused for every trace's putDouble in the loop
			// below.
			int x_index = ensemble.dictionary().addEntry(strings[18],strings[29],DataType.Double);
			int y_index = ensemble.dictionary().addEntry(strings[18],strings[8],DataType.Double);
			int i_index = ensemble.dictionary().getEntryIndex(strings[18],strings[25]);
			GridIndexer gridIndexer = model.velocityGrid();
			for (int i=0; i<ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int gridIndex = trace.header().getInt(i_index);
				double x = gridIndexer.getX(gridIndex);
				double y = gridIndexer.getY(gridIndex);
				trace.header().putDouble(x_index, x);
				trace.header().putDouble(y_index, y);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	/**
	 * Converts each trace's inline and crossline numbers into world x and y through the session's
	 * shared Grid3D_Conversion. Its return rules match setIndexCoordinates.
	 */
	public static boolean setInlineCrossCoordinates(Ensemble ensemble) {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			if (ensemble == null) return false;
			EnsembleHeaderDictionary header_dictionary = ensemble.dictionary();
			if (!header_dictionary.containsEntry(strings[18], strings[3])) return false;
			if (!header_dictionary.containsEntry(strings[18], strings[20])) return false;
			// These two entries are created in the dictionary, but the loop below does not write
			// them.
			ensemble.dictionary().addEntry(strings[18],strings[0],DataType.Double);
			ensemble.dictionary().addEntry(strings[18],strings[13],DataType.Double);
			int x_index = ensemble.dictionary().addEntry(strings[18],strings[9],DataType.Double);
			int y_index = ensemble.dictionary().addEntry(strings[18],strings[21],DataType.Double);
			int inline_index = ensemble.dictionary().getEntryIndex(strings[18],strings[5]);
			int crossline_index = ensemble.dictionary().getEntryIndex(strings[18],strings[7]);
			Grid3D_Conversion grid3DConversion = model.traceGrid();
			for (int i=0; i<ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int inline = trace.header().getInt(inline_index);
				int crossline = trace.header().getInt(crossline_index);
				// The conversion object is stateful: worldXAtInline and worldYAtCrossline hold the
				// result of the most recent setInlineCrossline call, so the call must come before
				// the two reads.
				grid3DConversion.setInlineCrossline(inline, crossline);
				double x = grid3DConversion.worldXAtInline;
				double y = grid3DConversion.worldYAtCrossline;
				trace.header().putDouble(x_index, x);
				trace.header().putDouble(y_index, y);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	/**
	 * Stores the midpoint between each trace's source and receiver positions in two new double
	 * entries. It returns false for a null ensemble or if any of the four checked entries is
	 * missing.
	 */
	public static boolean setMidpointCoordinates(Ensemble ensemble) {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			if (ensemble == null) return false;
			EnsembleHeaderDictionary header_dictionary = ensemble.dictionary();
			if (!header_dictionary.containsEntry(strings[22], strings[11])) return false;
			if (!header_dictionary.containsEntry(strings[2], strings[19])) return false;
			if (!header_dictionary.containsEntry(strings[17], strings[27])) return false;
			if (!header_dictionary.containsEntry(strings[12], strings[28])) return false;
			int x_index = ensemble.dictionary().addEntry(strings[16],strings[1],DataType.Double);
			int y_index = ensemble.dictionary().addEntry(strings[18],strings[4],DataType.Double);
			int sx2_index = ensemble.dictionary().getEntryIndex(strings[2],strings[27]);
			int sy2_index = ensemble.dictionary().getEntryIndex(strings[2],strings[28]);
			int gx2_index = ensemble.dictionary().getEntryIndex(strings[12],strings[27]);
			int gy2_index = ensemble.dictionary().getEntryIndex(strings[12],strings[28]);
			model.traceGrid();
			for (int i=0; i<ensemble.traceCount(); i++) {
				EnsembleTrace ensembleTrace = ensemble.trace(i);
				// For example, a source x of 100 and a receiver x of 300 give 0.5 * 400 = 200.
				double x = 0.5 * (ensembleTrace.header().getDouble(sx2_index) + ensembleTrace.header().getDouble(gx2_index));
				double y = 0.5 * (ensembleTrace.header().getDouble(sy2_index) + ensembleTrace.header().getDouble(gy2_index));
				ensembleTrace.header().putDouble(x_index, x);
				ensembleTrace.header().putDouble(y_index, y);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	/**
	 * Can first refresh the shot and receiver offset headers from the session tables, then forms a
	 * signed product from them for every trace. Unlike the other methods it returns silently when
	 * the session is not ready or an entry is missing, and it rethrows exceptions after recording
	 * them.
	 */
	public static void setSignedOffsets(Ensemble ensemble, boolean useLocalTables) throws java.lang.Exception {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			if (!model.isReady()) return;
			if (ensemble == null)
				return;
			EnsembleHeaderDictionary header_dictionary = ensemble.dictionary();
			if (!header_dictionary.containsEntry(strings[2], strings[26])) return;
			if (!header_dictionary.containsEntry(strings[12], strings[23])) return;
			int shotOffsetIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[23]);
			int receiverOffsetIndex = ensemble.dictionary().getEntryIndex(strings[12], strings[23]);
			// -9999 marks that there is no polarity entry; the loop applies a flag only when this
			// index is 0 or more.
			int polarityIndex = -9999;
			if (ensemble.dictionary().containsEntry(strings[18], strings[14]))
				polarityIndex = ensemble.dictionary().getEntryIndex(strings[18], strings[10]);
			int shotOffsetOutputIndex = ensemble.dictionary().addEntry(strings[18], strings[23], DataType.Float);
			if (useLocalTables) {
				Table_Abstract shotTable = model.shotTable();
				HashMap_Integer shotIndices = model.shotIndex();
				int shot_id_index = ensemble.dictionary().getEntryIndex(strings[2], strings[24]);
				int offsetIndex = shotTable.column_indexOfColumn(strings[23]);
				Table_Abstract receiverTable = model.receiverTable();
				HashMap_Integer receiverIndices = model.receiverIndex();
				int receiver_id_index = ensemble.dictionary().getEntryIndex(strings[12], strings[15]);
				int receiverOffsetIndex2 = receiverTable.column_indexOfColumn(strings[23]);

				for (int t = 0; t < ensemble.traceCount(); t++) {
					EnsembleTrace trace = ensemble.trace(t);
					int shot_id = trace.header().getInt(shot_id_index);
					int receiver_id = trace.header().getInt(receiver_id_index);
					// A trace whose shot id or receiver id is absent from the index maps keeps its
					// existing offset values.
					if (shotIndices.containsKey(shot_id) && receiverIndices.containsKey(receiver_id)) {
						int shotRow = shotIndices.get(shot_id);
						int receiverRow = receiverIndices.get(receiver_id);
						double d = shotTable.getDouble(shotRow, offsetIndex);
						trace.header().putDouble(shotOffsetIndex, d);
						d = receiverTable.getDouble(receiverRow, receiverOffsetIndex2);
						trace.header().putDouble(receiverOffsetIndex, d);
					}
				}
			}
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace ensembleTrace = ensemble.trace(i);
				int polarity = 1;
				if (polarityIndex >= 0) {
					boolean reversePolarity = Tools_Ensemble.getFlag(ensembleTrace, polarityIndex, 1);
					polarity = (reversePolarity == true) ? -1 : 1;
				}
				// For example, sx = -3 and gx = 5 with normal polarity give -15 and data polarity
				// -1; with a reversed flag they give 15 and polarity 1.
				int sx = ensembleTrace.header().getInt(shotOffsetIndex);
				int gx = ensembleTrace.header().getInt(receiverOffsetIndex);
				int product = sx * gx * polarity;
				// Only a strictly positive product gives polarity 1, so a zero offset on either
				// side gives -1.
				if (product > 0)
					ensembleTrace.data().setPolarity(1);
				else
					ensembleTrace.data().setPolarity(-1);
				// The int product is written as a double into an entry that was added with type
				// Float.
				ensembleTrace.header().putDouble(shotOffsetOutputIndex, product);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	/**
	 * The static initializer below replaces this array, and the methods above index into it for
	 * header group and entry names.
	 */
	private static String[] strings = new String[30];
	// Decodes the class's string table: each part holds length-prefixed segments.
	static {
		// The array is filled in order and assigned to strings once the loop ends.
		String[] decrypted = new String[30];
		int decryptedIndex = 0;
		String encrypted = "";
		int encryptedLength = encrypted.length();
		int length = 4;
		int key = 116;
		boolean secondPart = false;
		int i = -1;
		while (!encrypted.isEmpty()) {
			i++;
			char[] chars = encrypted.substring(i, i + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// The XOR mask repeats with period 7 over each segment's characters and is
				// combined with the part's key.
				switch (k % 7) {
					case 0: mask = 43; break;
					case 1: mask = 85; break;
					case 2: mask = 103; break;
					case 3: mask = 31; break;
					case 4: mask = 125; break;
					case 5: mask = 119; break;
					default: mask = 45; break;
				}
				chars[k] ^= key ^ mask;
			}
			decrypted[decryptedIndex++] = new String(chars).intern();
			// The character just after a segment gives the length of the next segment. When a part
			// runs out, the second part starts with its own first length and key, and the loop
			// stops when that part is used up.
			if ((i += length) < encryptedLength) {
				length = encrypted.charAt(i);
				continue;
			}
			if (secondPart) break;
			secondPart = true;
			encrypted = "";
			encryptedLength = encrypted.length();
			length = 8;
			key = 109;
			i = -1;
		}
		strings = decrypted;
	}
}
