/*
 * Exports a refraction session's shot, receiver and trace data as three little-endian binary files
 * in an output directory. execute picks the session, removes old output, recreates the directory,
 * then calls writeTable for shots and receivers before writeTraceFile. That order matters because
 * writeTable fills shotRows and recRows with the IDs it wrote, and writeTraceFile keeps only
 * traces whose shot and receiver IDs are both in those maps. Shot and receiver rows can be limited
 * to an AreaFilter region on their X and Y values. Titles, file names, column names and messages
 * all come from the strings table.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ExportAction extends ActionBase {
	public String outputDirectory;
	public boolean useFilter=false;
	public AreaFilter filter = null;
	
	//PUBLIC PROPERTIES
	public RefractionSession2 refraction=null;
	
	// HASHMAPS of the exported shot and receiver rows.
	// Quick lookup of a trace's shot and receiver before
	// writing it; traces are only written when both
	// their shot and receiver were exported.
	HashMap_Integer shotRows = new HashMap_Integer();
	HashMap_Integer recRows = new HashMap_Integer();

	/**
	 * Filled once by the static initializer and read by fixed index throughout the class.
	 */
	private static final String[] strings;

	// Decodes the packed string table
	static {
		String[] decoded = new String[42];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\n';
		int position = -1;
		int key = 30;
		boolean secondPart = false;
		while (true) {
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 16;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 66;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			segmentLength = '\n';
			position = -1;
			key = 60;
			secondPart = true;
		}
		strings = decoded;
	}
	
	public ExportAction() { 
		enabled = true;
		title = strings[7];
		usesParameters = false;  
		flags = 512;
	}

	@Override
	public boolean execute(IProgressMonitor progress) {
		String[] sharedstrings = ShotExportAction.getSharedStringTable();
		try {
			String shotfilename;
			String recfilename;
			String tracefilename;
			tracefilename = strings[19];
			shotfilename = outputDirectory+strings[14];
			recfilename = outputDirectory+strings[30];
			tracefilename = outputDirectory+strings[22];
			// Remove any Old file Remains
			File tracefile = new File(tracefilename);
			if (tracefile.exists()) {
				if (!tracefile.delete())
					throw new Exception(strings[32] + tracefilename);
			}
			File shotfile = new File(shotfilename);
			if (shotfile.exists())
				if (!shotfile.delete())
					throw new Exception(strings[23] + shotfilename);
			File recfile = new File(recfilename);
			if (recfile.exists())
				if (!recfile.delete())
					throw new Exception(strings[23] + recfilename);
			// The directory itself is deleted and recreated with mkdir later; File.delete only
			// succeeds on an empty directory, so leftover contents abort the export here.
			File datadirectory = new File(outputDirectory);
			if (datadirectory.exists())
				if (!datadirectory.delete())
					throw new Exception(strings[23] + outputDirectory);
			
			RefractionSession2 refr;
			// Uses the refraction field when it is set and otherwise falls back to the session
			// singleton.
			if (this.refraction==null) {
				refr = RefractionSession2.getInstance();
				if (sharedstrings==null)
					refr=this.refraction;
			} else
				refr=this.refraction;
			Table_Abstract shot = refr.getShotTable();
			Table_Abstract rec = refr.getRecTable();
			int shotcount = shot.row_count();
			int reccount = rec.row_count();
			
			System.out.println(strings[4] + Integer.toString(shotcount));
			System.out.println(strings[1] + Integer.toString(reccount));
			// mkdir fails if the directory still exists or its parent is missing, and either case
			// aborts the export.
			if (!datadirectory.mkdir())
				throw new Exception(strings[10] + outputDirectory);
			System.out.println(strings[20]);
			// Shots and receivers must be written first, because writeTraceFile filters traces
			// through the ID maps these calls fill.
			writeTable(shot, shotfile, shotRows);
			System.out.println(strings[5]);
			writeTable(rec, recfile, recRows);
			System.out.println(strings[3]);
	        writeTraceFile(refr, tracefile);
	        System.out.println(strings[21]);
			return true;
		} catch (Exception e) {
			// Failures are reported to ExceptionMonitor instead of being thrown, so callers only
			// see the false result.
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	/**
	 * Writes one fixed-size binary record per kept row of the table. It also records each written
	 * row's ID in rowIds, which later decides which traces are exported.
	 */
	private void writeTable(Table_Abstract table, File file, HashMap_Integer rowIds)
            throws Exception {
		String[] sharedstrings = ShotExportAction.getSharedStringTable();
		FileOutputStream stream = new FileOutputStream(file);
		try {
			// Open the file for writing
			if (!file.exists()) {
				if (!file.createNewFile())
					throw new Exception(strings[27]
							+ file.getAbsolutePath());
			}
			FileChannel ch = stream.getChannel();
			int rowcount = table.row_count();
			// Each record is six 4-byte ints plus six 8-byte doubles, 72 bytes, so the buffer fits
			// every row. For example, with 10 rows and 4 inside the filter, 288 bytes are written.
			int bytebuffersize = rowcount * 72;
			ByteBuffer bb = ByteBuffer.allocate(bytebuffersize);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			// Find the various columns in the table
			int ShotID_Col = table
					.column_indexOfColumn(table.name() + strings[11]);
			int Rec_Col = table.column_indexOfColumn(strings[13]);
			int Shot_Point_Col = table.column_indexOfColumn(strings[29]);
			int Offset_Col = table.column_indexOfColumn(strings[33]);
			int Rec_Depth_Col = table.column_indexOfColumn(strings[40]);
			int X_Col = table.column_indexOfColumn(strings[6]);
			int Y_Col = table.column_indexOfColumn(strings[16]);
			int Z_Col = table.column_indexOfColumn(strings[2]);
			// -999 marks an optional column as absent; absent columns are written as 0 so every
			// record stays 72 bytes long.
			int RecElev_Col = -999;
			if (table.column_exists(strings[41]))
				RecElev_Col = table.column_indexOfColumn(strings[0]);
			int RecUpDel_Col = -999;
			if (table.column_exists(strings[36]))
				RecUpDel_Col = table.column_indexOfColumn(strings[34]);
			int RecStatic_Col = -999;
			if (table.column_exists(strings[38]))
				RecStatic_Col = table.column_indexOfColumn(strings[15]);
			// Loop trough all of the Shot/rec data writing it to the file
			for (int shotrow = 0; shotrow < rowcount; shotrow++) {
				// Without the shared string table no rows are written
				if (sharedstrings == null)
					break;
				boolean write = true;
				// Skip rows outside the filter area when filtering is enabled
				if (useFilter && filter != null)
					write = filter.contains(table.getDouble(shotrow, X_Col),
							table.getDouble(shotrow, Y_Col));
				if (write) {
					// Maps the row's ID to its row index; a repeated ID keeps the later row.
					rowIds.put(table.getInt(shotrow, ShotID_Col),
							shotrow);
					// Each record starts with the constant 90909, followed by five ints and then
					// six doubles in this fixed order.
					bb.putInt(90909);
					bb.putInt(table.getInt(shotrow, ShotID_Col));
					bb.putInt(table.getInt(shotrow, Shot_Point_Col));
					bb.putInt(table.getInt(shotrow, Offset_Col));
					bb.putInt(table.getInt(shotrow, Rec_Depth_Col));
					bb.putInt(table.getInt(shotrow, Rec_Col));
					bb.putDouble(table.getDouble(shotrow, X_Col));
					bb.putDouble(table.getDouble(shotrow, Y_Col));
					bb.putDouble(table.getDouble(shotrow, Z_Col));
					if (RecElev_Col >= 0)
						bb.putDouble(table.getDouble(shotrow, RecElev_Col));
					else
						bb.putDouble(0);
					if (RecUpDel_Col >= 0)
						bb.putDouble(table.getDouble(shotrow, RecUpDel_Col));
					else
						bb.putDouble(0);
					if (RecStatic_Col >= 0)
						bb.putDouble(table.getDouble(shotrow, RecStatic_Col));
					else
						bb.putDouble(0);
				}
			}
			// flip sets the limit to the bytes actually put, so only records for kept rows reach
			// the file.
			bb.flip();
			ch.write(bb);
			ch.close();
			stream.flush();
			stream.close(); 
		} catch (Exception e) {
			// Rethrows unchanged so execute records the failure and returns false.
			throw e;
		}
	}
	/**
	 * Streams the session's trace table into 12-byte records, keeping only traces with positive
	 * time whose shot and receiver were both exported by writeTable.
	 */
	private void writeTraceFile(RefractionSession2 session, File file) throws Exception {
		String[] sharedstrings = ShotExportAction.getSharedStringTable();
		try {
			ITraceTable traces = session.getTraceData().traceTable();
			// All four checked columns must exist, otherwise the export stops with a message
			// exception before the output file is opened.
			if (!traces.column_exists(strings[39]))
				throw new Exception(strings[25]);
			if (!traces.column_exists(strings[8]))
				throw new Exception(strings[18]);
			if (!traces.column_exists(strings[26]))
				throw new Exception(strings[17]);
			if (!traces.column_exists(strings[24]))
				throw new Exception(strings[12]);
			int shotindx = traces.column_indexOfColumn(strings[9]);
			int recindx = traces.column_indexOfColumn(strings[28]);
			int timeindx = traces.column_indexOfColumn(strings[31]);
			traces.column_indexOfColumn(strings[24]);
			long count = traces.rowCount();
			FileOutputStream stream = new FileOutputStream(file);
			if (!file.exists()) {
				if (!file.createNewFile())
					throw new Exception(strings[35]
							+ file.getAbsolutePath());
			}
			FileChannel ch = stream.getChannel();
			// One 12-byte buffer is reused for every trace: shot ID int, receiver ID int and time
			// float, flipped, written and cleared each time.
			int bytebuffersize = 12;
			ByteBuffer bb = ByteBuffer.allocate(bytebuffersize);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.flip();
			ch.write(bb);
			bb.clear();
			// write each trace with an exported shot and receiver to the file
			for (long tracerow = 0; tracerow < count; tracerow++) {
				int shotid = traces.getInt(tracerow, shotindx);
				int recid = traces.getInt(tracerow, recindx);
				float time = traces.getFloat(tracerow, timeindx);
				// Without the shared string table the export stops here
				if (sharedstrings == null)
					return;
				
				// Traces with zero or negative time are skipped. For example, shot 5, receiver 12
				// and time 0.35 is written only if both 5 and 12 were exported above.
				if (time>0)
					if (shotRows.containsKey(shotid))
						if (recRows.containsKey(recid)) {
							bb.putInt(shotid);
							bb.putInt(recid);
							bb.putFloat(time);
							bb.flip();
							ch.write(bb);
							bb.clear();
							// Progress is printed only when a row index divisible by 100000 is
							// also a written trace, so some milestones may print nothing.
							if (tracerow % 100000 == 0)
								System.out.println(strings[37] +Long.toString(tracerow));
						}
			}
			ch.close();
			stream.flush();
			stream.close();
		} catch (Exception e) {
			throw e;
		}
	}

}
