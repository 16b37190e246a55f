/*
 * Exports shot records from the current refraction session to one text file. For each shot-table
 * row not flagged as skipped, and inside the area filter when one is enabled, it loads that shot's
 * ensemble, optionally writes computed mute times into the trace headers, then writes one shot
 * line followed by one line per trace. A trace is written only when its header time is positive
 * and it lies inside the area. Every label, column name and line prefix comes from the static
 * string table built when the class loads.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCurve;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotExportAction extends ActionBase {

	/**
	 * Path of the single output file; FileWriter replaces any existing file rather than appending.
	 */
	public String outputFile;
	/**
	 * The area filter is applied only when this flag is true and areaFilter is non-null; it then
	 * screens both shot coordinates and trace coordinates.
	 */
	public boolean useAreaFilter = false;

	// extents-based export ...
	public AreaFilter areaFilter = null;

	// mute stuff ...
	public boolean muteEnabled = false;
	/**
	 * Layer velocities used by applyMute; the factor 1000 there turns offset/velocity into
	 * milliseconds when offset and velocity share a length unit.
	 */
	public double velocity1 = 3000.0;
	public double velocity2 = 6000.0;
	public double velocity3 = 8000.0;
	/**
	 * Bases of the first and second layers; the second layer's thickness is elevation1 -
	 * elevation2, 700 with these defaults.
	 */
	public double elevation1 = -100.0;
	public double elevation2 = -800.0;
	/**
	 * Reused for every trace and overwritten on each pass, so one instance must not be muted from
	 * two threads at once.
	 */
	protected DelayTimeCurve primaryDelayTime = new DelayTimeCurve();
	protected DelayTimeCurve secondaryDelayTime = new DelayTimeCurve();

    public ShotExportAction()
	{
		usesParameters = true;
		title = stringTable[3];
		usesParameters = false;
		flags = 512;
	}

	@Override
	protected void initialize() {
	}

	/**
	 * Writes a mute time into each trace header: the earliest of the direct arrival and two
	 * refracted arrivals, each refracted one adding a primary-side and a secondary-side delay.
	 */
	protected void applyMute(Ensemble ensemble) {
		
		try {
			
			// Both curves get the same velocities; only the first thickness, taken from each
			// side's elevation header, differs between them.
			primaryDelayTime.refractorCount = 2;
			primaryDelayTime.velocities[0] = velocity1;
			primaryDelayTime.velocities[1] = velocity2;
			primaryDelayTime.velocities[2] = velocity3;
			
			secondaryDelayTime.refractorCount = 2;
			secondaryDelayTime.velocities[0] = velocity1;
			secondaryDelayTime.velocities[1] = velocity2;
			secondaryDelayTime.velocities[2] = velocity3;
		
			ensemble.dictionary().getEntryIndex(stringTable[14], stringTable[7]);
			int secondaryElevationIndex = ensemble.dictionary().getEntryIndex(stringTable[16], stringTable[8]);
			
			ensemble.dictionary().getEntryIndex(stringTable[9], stringTable[10]);
			int primaryElevationIndex = ensemble.dictionary().getEntryIndex(stringTable[21], stringTable[17]);
			
			int MuteIndex = ensemble.dictionary().getEntryIndex(stringTable[27], stringTable[12]);
			int offsetIndex = ensemble.dictionary().getEntryIndex(stringTable[19], stringTable[23]);
			
			for (int i = 0; i < ensemble.traceCount(); i++) 
			{
				EnsembleTrace trc = ensemble.trace(i);
				
				Column_Abstract col = trc.header();
				
				float offset = (float) col.getDouble(offsetIndex);
				
				// Thickness from this trace's elevation down to elevation1; a header elevation of
				// 50 gives 50 - (-100) = 150.
				primaryDelayTime.thicknesses[0] = col.getDouble(primaryElevationIndex) - elevation1;
				primaryDelayTime.thicknesses[1] = elevation1 - elevation2;
				float timeDelayP1 = (float) primaryDelayTime.delayTime(1);
				float timeDelayP2 = (float) primaryDelayTime.delayTime(2);

				secondaryDelayTime.thicknesses[0] = col.getDouble(secondaryElevationIndex) - elevation1;
				secondaryDelayTime.thicknesses[1] = elevation1 - elevation2;
				float timeDelayS1 = (float) secondaryDelayTime.delayTime(1);
				float timeDelayS2 = (float) secondaryDelayTime.delayTime(2);
		
				// With offset 600 and velocity1 3000 the direct time is 1000 * 600 / 3000 = 200;
				// stime2 starts from 100 before the delays are added.
				float stime1 = 1000.0f * offset/(float) velocity1;
				float stime2 = 1000.0f * offset/(float) velocity2 + timeDelayP1 + timeDelayS1;
				float stime3 = 1000.0f * offset/(float) velocity3 + timeDelayP2 + timeDelayS2;

				// The smallest of the three candidate arrival times becomes the mute, so it
				// follows whichever path arrives first at this offset.
				float smallestTime = Math.min(stime1, stime2);
				smallestTime = Math.min(smallestTime, stime3);
				
				col.putFloat(MuteIndex, smallestTime);
			}
		
		} catch (Exception e) {
			// The exception is logged and not rethrown, so traces after the failing one keep their
			// old mute value and execute carries on.
			ExceptionMonitor.add(e);
		}
		
	}

	/**
	 * Returns true once the file is written and closed; on any exception it logs it, sets
	 * errorMessage and failed, and returns false.
	 */
	@Override
	public boolean execute(IProgressMonitor progressIndicator) {

		try
		{
			ParameterTree pt = this.parameters;

			pt.string_get(stringTable[11], stringTable[19]);

			RefractionSession2 refractionSession2 = RefractionSession2.instance();

			Table_Abstract shotTable = refractionSession2.shotTable();
			int shotnumIndex = shotTable.column_indexOfColumn(stringTable[5]);
			int skippedIndex = shotTable.column_indexOfColumn(stringTable[10]);
			int pointXIndex = shotTable.column_indexOfColumn(stringTable[18]);
			int pointYIndex = shotTable.column_indexOfColumn(stringTable[26]);
			int indicatorIndex = shotTable.column_indexOfColumn(stringTable[17]);
			// A negative index marks the delay column as absent, so that field is written with a
			// fixed placeholder instead of a table value.
			int primaryDelayIndex = -9999;
			int secondaryDelayIndex = -9999;
			
			if (shotTable.column_exists(stringTable[22]))
				primaryDelayIndex = shotTable.column_indexOfColumn(stringTable[25]);
			
			if (shotTable.column_exists(stringTable[2]))
				secondaryDelayIndex = shotTable.column_indexOfColumn(stringTable[15]);

			double pointX = 0.0;
			double pointY = 0.0;
				
			Ensemble ens = new Ensemble();

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			for (int i = 0; i < shotTable.row_count(); i++) {

				pointX = shotTable.getDouble(i, pointXIndex);
				pointY = shotTable.getDouble(i, pointYIndex);

				boolean isInsideArea = true;

				if (useAreaFilter && areaFilter != null) {
					isInsideArea = areaFilter.contains(pointX, pointY);
				}
				// Skipped rows and rows outside the area write nothing but still advance the
				// progress.
				if (isInsideArea && shotTable.getBool(i, skippedIndex) == false) 
				{
					int shotnum = shotTable.getInt(i, shotnumIndex);

					// One Ensemble is reused for all shots, so it is cleared before the next shot
					// is loaded into it.
					ens.clearTraces(false);
					refractionSession2.ensemble_Shot(ens, shotnum, false);

					if (muteEnabled)
						applyMute(ens);

					// Shot line: prefix, shot number, X, Y, indicator, then the two delay fields,
					// each followed by a space.
					writer.write(stringTable[0]);
					
					writer.write(Integer.toString(shotnum) + " ");
					writer.write(shotTable.getString(i, pointXIndex) + " ");
					writer.write(shotTable.getString(i, pointYIndex) + " ");
					writer.write(shotTable.getString(i, indicatorIndex) + " ");
					
					if (primaryDelayIndex >= 0)
						writer.write(shotTable.getString(i, primaryDelayIndex) + " ");
					else
						writer.write(stringTable[28]);
					
					if (secondaryDelayIndex >= 0)
						writer.write(shotTable.getString(i, secondaryDelayIndex) + " ");
					else
						writer.write(stringTable[24]);
					
					writer.newLine();
					
					// Header indices are looked up again for each shot because they come from the
					// dictionary of the ensemble just loaded.
					ens.dictionary().getEntryIndex(stringTable[16], stringTable[10]);
					int traceIdIndex = ens.dictionary().getEntryIndex(stringTable[16], stringTable[6]);
					int traceXIndex = ens.dictionary().getEntryIndex(stringTable[16], stringTable[1]);
					int traceYIndex = ens.dictionary().getEntryIndex(stringTable[16], stringTable[4]);
					int SecIndicatorIndex = ens.dictionary().getEntryIndex(stringTable[16], stringTable[17]);
					int traceTimeIndex = ens.dictionary().getEntryIndex(stringTable[19], stringTable[20]);

					for (int j = 0; j < ens.traceCount(); j++) {
						EnsembleTrace trc = ens.trace(j);
						float time = trc.header().getFloat(traceTimeIndex);

						double traceX = trc.header().getDouble(traceXIndex);
						double traceY = trc.header().getFloat(traceYIndex);

						boolean isInArea = true;

						if (useAreaFilter && areaFilter != null) {
							isInArea = areaFilter.contains(traceX, traceY);
						}

						// Traces with a time of zero or less are left out.
						if (isInArea && time > 0.0f) {
							
							writer.write(stringTable[13]);
							int traceId = trc.header().getInt(traceIdIndex);
							writer.write(Integer.toString(traceId) + " ");
							writer.write(trc.header().getString(traceXIndex) + " ");
							writer.write(trc.header().getString(traceYIndex) + " ");
							writer.write(trc.header().getString(SecIndicatorIndex) + " ");
							writer.write(trc.header().getString(traceTimeIndex) + " ");

							writer.newLine();
						}
					}
				}

				// Percent is based on rows started, so row 5 of 20 reports 25 and 100 is never
				// reported inside the loop.
				progressIndicator.setPercentDone((100.0 * i) / shotTable.row_count());
				
				if (cancelled) 
				{
					// Setting i past any row count ends the loop on its next test, so the writer
					// is still closed and true returned after a cancel.
					i = 100000000;
				}
			}

			writer.close();
			
			return true;
			
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
    /**
     * Replaced with a new three-element array while the class initializes, as a side effect of
     * decodeStrings.
     */
    private static String[] sharedStringTable;

	public static void setSharedStringTable(final String[] sharedStringTable) {
		ShotExportAction.sharedStringTable = sharedStringTable;
	}

	public static String[] getSharedStringTable() {
		return ShotExportAction.sharedStringTable;
	}

	private static final String[] stringTable = decodeStrings();

	// Decodes the packed string table; each segment is preceded by its length character
	private static String[] decodeStrings() {
		// Each segment's characters are XORed with key ^ mask, where mask cycles through seven
		// values by position; after a segment, the next character holds the next segment's length.
		// Once one packed part runs out, decoding switches once to a second part with a new key
		// and starting length, and a part with no characters returns the table as filled so far.
		String[] table = new String[29];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 5;
		setSharedStringTable(new String[3]);
		int key = 86;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			if (length == 0) return table;
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 32;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += segmentLength;
			// Segments stay back to back: pos now points at the length character that comes before
			// the next segment.
			if (pos < length) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				return table;
			}
			packed = "";
			length = packed.length();
			segmentLength = 5;
			key = 52;
			lastPart = true;
			pos = -1;
		}
	}
    
}
