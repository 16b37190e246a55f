package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

@SuppressWarnings("serial")
public class RefractionPickAdjuster extends DelayTimeBase implements TabContent {
	private static final String[] STRINGS;

	// Decodes the text table when the class is loaded.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\b';
		int position = -1;
		do {
			if (length == 0) break;
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), 57);
			position += chunkLength;
			if (position < length) chunkLength = data.charAt(position);
		} while (position < length);

		data = "";
		length = data.length();
		chunkLength = '\u0004';
		position = -1;
		do {
			if (length == 0) break;
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), 52);
			position += chunkLength;
			if (position < length) chunkLength = data.charAt(position);
		} while (position < length);

		STRINGS = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

@Override
public String getTitle() {
	return STRINGS[8];
}
@Override
public String getSubtitle() {
	return STRINGS[2];
}

@Override
public String getDescription2() {
	return STRINGS[12];
}
@Override
public boolean isTabEnabled() {
	return true;
}
public RefractionPickAdjuster() {
	super(3000);
	
	try {
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setValue(STRINGS[5], 0.0);
		session.setPending(STRINGS[5], 0.0);
	} catch (Exception x) {
		ExceptionMonitor.add(x);
	}
}
@Override
public void applyShotDelays() {
	String[] flags = PickingStrings.getStrings(); 

	try {				
		if (ensemble.traceCount() < 1) return;
		
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setValue(STRINGS[4], 0.0);
		session.setPending(STRINGS[5], 0.0);
				
		int adjustmentIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[0]);
		int basePickIndex = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[5]);
		
		HashMap_Integer lookup = session.getShotIndexMap();
		Table_Abstract shotTable = session.shotTable();
		int refractionColumn = shotTable.column_indexOfColumn(STRINGS[5]);
		
		double scale = Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0) * 0.01;
		
		for (int i = 0; i < ensemble.traceCount(); i++) {
			EnsembleTrace trace = ensemble.trace(i);
			int row = lookup.get(trace.A);
			
			double adjustment = trace.header().getDouble(adjustmentIndex);
			double basePick = trace.header().getDouble(basePickIndex);
			
			if (flags == null) return;
			
			if (adjustment > -3000 && adjustment < 3000) {
				double pick = basePick + adjustment * scale;
				shotTable.putDouble(row, refractionColumn, pick);
				getConnection().store(STRINGS[11], STRINGS[5], trace.A, pick);
			}
		}
		
	} catch (Exception x) {
		ExceptionMonitor.add(x);
	}
}

@Override
public void applyReceiverDelays() {
	String[] flags = PickingStrings.getStrings(); 

	try {			
		if (ensemble.traceCount() < 1) return;
		
		RefractionSession2 session = RefractionSession2.getInstance();
		session.setValue(STRINGS[5], 0.0);
		session.setPending(STRINGS[5], 0.0);
				
		int adjustmentIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[9]);
		int basePickIndex = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[5]);
		
		HashMap_Integer lookup = session.getReceiverIndexMap();
		Table_Abstract shotTable = session.receiverTable();
		int refractionColumn = shotTable.column_indexOfColumn(STRINGS[5]);
		
		double scale = Tools_Widget.extractDouble(percentField, 50.0, 5.0, 100.0) * 0.01;
		
		for (int i = 0; i < ensemble.traceCount(); i++) {
			EnsembleTrace trace = ensemble.trace(i);
			int row = lookup.get(trace.A);
			
			double adjustment = trace.header().getDouble(adjustmentIndex);
			double basePick = trace.header().getDouble(basePickIndex);
			
			if (flags == null) return;
			
			if (adjustment > -3000 && adjustment < 3000) {
				double pick = basePick + adjustment * scale;
				shotTable.putDouble(row, refractionColumn, pick);
				getConnection().store(STRINGS[7], STRINGS[5], trace.A, pick);
			}
		}
		
	} catch (Exception x) {
		ExceptionMonitor.add(x);
	}

}
}
