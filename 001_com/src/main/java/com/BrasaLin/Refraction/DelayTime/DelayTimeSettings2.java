/*
 * Checks a DelayTimeSettings source when constructed and works out two polygon flags from it. The
 * constructor uses the current RefractionSession2 session. It rejects a source that is not valid,
 * and then one whose type is not 0. It sets inside and outside from the session settings' enabled
 * flag and the source's polygonUsage, and checks the file name when the velocity and header column
 * names match. Any failure is recorded with ExceptionMonitor and rethrown, so no object is built.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;

public class DelayTimeSettings2 {
	protected DelayTimeSettings source;
	/**
	 * Created empty and not changed by the constructor.
	 */
	protected DelayTimeCurve list = new DelayTimeCurve();
	protected boolean inside;
	protected boolean outside;

	private static final String[] texts;

	// decodes the string table
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '!';
		int pos = -1;
		while(true) {
			if(dataLength == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0: key = 70; break;
					case 1: key = 105; break;
					case 2: key = 5; break;
					case 3: key = 118; break;
					case 4: key = 107; break;
					case 5: key = 42; break;
					default: key = 14; break;
				}
				chars[i] = (char) (chars[i] ^ (100 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) >= dataLength) break;
			chunkLength = data.charAt(pos);
		}
		texts = decoded;
	}

	public DelayTimeSettings2(DelayTimeSettings source) throws Exception {
		try {
			RefractionSession2 session = RefractionSession2.getSession();
			try {
				this.source = source;
				// Validity is checked before type, so an invalid source reports texts[0] whatever
				// its type.
				if(!this.source.isValid) throw new Exception(texts[0]);
			}
			catch(Exception ex) {
				throw ex;
			}
			try {
				if(this.source.type != 0) throw new Exception(texts[1]);
			}
			catch(Exception ex) {
				throw ex;
			}
			try {
				// inside and outside cannot both be true because polygonUsage holds one value.
				// Both are false when the session settings are disabled.
				this.inside = session.getSettings().isEnabled() && source.polygonUsage == PolygonUsage.Inside;
			}
			catch(Exception ex) {
				throw ex;
			}
			try {
				this.outside = session.getSettings().isEnabled() && source.polygonUsage == PolygonUsage.Outside;
			}
			catch(Exception ex) {
				throw ex;
			}
			try {
				// The comparison ignores case. A null velocityColumn throws NullPointerException
				// here.
				if(this.source.velocityColumn.equalsIgnoreCase(this.source.headerColumn)) {
					// Passes the first velocity column name from Pecos along with the source file
					// name and polygon usage. When the two column names differ, no file name check
					// is made.
					FileNameChecker.check(Pecos.getColNameVel(0), this.source.fileName, source.polygonUsage);
				}
			} catch(Exception ex) {
				throw ex;
			}
		}
		catch(Exception ex) {
			// Records the failure from any of the checks above before rethrowing it to the caller.
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
