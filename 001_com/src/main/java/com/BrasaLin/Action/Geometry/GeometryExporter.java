/*
 * Exports survey geometry for every project folder found under the statics project path. execute
 * builds resultTable, a per-folder summary of row counts, then calls processFolder for each
 * subdirectory. processFolder picks or opens a database for that folder and calls exportData,
 * which runs five queries, records their counts and writes the non-empty results to files, then
 * calls exportTraces to write a trace table joined with shot and receiver coordinates. execute
 * must run first so that resultTable and its column indices exist; a non-null rootPath makes the
 * loops stop early.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;

import java.io.File;

public class GeometryExporter extends ActionBase {

	/**
	 * Directory prefix for every output file. It is joined to the file name without a separator,
	 * so it should end with one.
	 */
	public String exportPath = "";

	protected String dataPrefix;
	protected String recPrefix;
	protected String tracePrefix;
	protected String dataSuffix;
	/**
	 * Per-folder summary that execute creates; exportData writes to it only when it is non-null.
	 */
	protected Table_Abstract resultTable;

	protected int folderColumn;
	protected int shotRowCountColumn;
	protected int recRowCountColumn;
	protected int traceRowCountColumn;
	protected int combinedRowCountColumn;
	protected int recordRowCountColumn;

	/**
	 * Static switch read by every method. The static initializer sets it to null, and execute sets
	 * it to "" when it fails with no current session, so later runs take the early-exit branches.
	 */
	private static String rootPath;
	private static final String[] TEXT;

	// Decodes the encoded string table.
	static {
		// Fills a fixed table of 59 strings by XOR-ing chunks of the encoded data with a key and a
		// mask that depends on the character's position; each string is interned.
		String[] table = new String[59];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		setRootPath(null);
		int chunkLength = 6;
		int pos = -1;
		int key = 106;
		boolean lastBlock = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 103;
					break;
				default:
					mask = 103;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 15;
			pos = -1;
			key = 95;
			lastBlock = true;
		}
		TEXT = table;
	}

	public GeometryExporter() {

		String rp = getRootPath();

		dataPrefix = TEXT[42];
		recPrefix = TEXT[7];
		tracePrefix = TEXT[56];
		dataSuffix = TEXT[58];

		title = TEXT[8];
		// Sets the action's flags and title; the meaning of the flag value is defined in
		// ActionBase.
		flags = 1024;

		if (rp != null) {
			RefractionSession2.initIndices(new int[5]);
		}

	}

	@Override
	protected void initialize() {
	}

	public static void setRootPath(String s) {
		rootPath = s;
	}

	public static String getRootPath() {
		return rootPath;
	}

	/**
	 * Runs five queries in sequence. Each count goes into its summary column, and each result is
	 * exported only when it has rows. Any exception is logged to ExceptionMonitor and ends the
	 * export for this folder.
	 */
	public void exportData(String folderPath, String project, DatabaseConnection d,
			IProgressMonitor monitor) {

		try {

			Table_Abstract shotdata = d.query(TEXT[25], TEXT[17], Pecos.B);
			Table_Abstract recdata = d.query(TEXT[38], TEXT[49], Pecos.B);

			// Sentinel that stays negative when there is no resultTable, so the row >= 0 checks
			// below skip all summary writes.
			int row = -9999;

			if (resultTable != null) {

				row = resultTable.row_increment();
				resultTable.putString(row, folderColumn, project);

			}

			// Output files are named path + project + suffix. For example, "out/" and "P1" give
			// "out/P1" followed by the suffix.
			String path = folderPath + "";

			try {

				if (monitor != null) {
					monitor.setMessage_Level2(TEXT[21]);
				}
			} catch (Exception e) {
				throw e;
			}

			// Both tables are checked and sorted before the remaining queries run; exportTraces
			// later reads these same shot and receiver tables.
			FileNameChecker.check(recdata);
			d.sortTable(recdata, TEXT[1]);

			FileNameChecker.check(shotdata);
			d.sortTable(shotdata, TEXT[19]);

			// The first and fourth queries wrap their middle text in dataPrefix and dataSuffix,
			// while the second and fifth use recPrefix alone, and the third uses tracePrefix.
			String sql = dataPrefix + TEXT[39] + dataSuffix;
			Table_Abstract filtered = d.query(TEXT[48], sql, Pecos.B);

			try {

				if (row >= 0) {
					resultTable.putInt(row, shotRowCountColumn,
							filtered.row_count());
				}

			} catch (Exception e) {
				throw e;
			}

			if (filtered.row_count() > 0) {

				try {

					filtered.exportColumn(path + project + TEXT[4]);
				} catch (Exception e) {
					throw e;
				}
			}

			sql = recPrefix + TEXT[43];
			filtered = d.query(TEXT[48], sql, Pecos.B);

			try {

				if (row >= 0) {
					resultTable.putInt(row, recRowCountColumn,
							filtered.row_count());
				}

			} catch (Exception e) {
				throw e;
			}

			if (filtered.row_count() > 0) {

				try {
					filtered.exportColumn(path + project + TEXT[35]);
				} catch (Exception e) {
					throw e;
				}

			}

			sql = tracePrefix + TEXT[34];
			filtered = d.query(TEXT[48], sql, Pecos.B);

			try {

				if (row >= 0) {
					resultTable.putInt(row, traceRowCountColumn,
							filtered.row_count());
				}

			} catch (Exception e) {
				throw e;
			}

			if (filtered.row_count() > 0) {

				try {
					filtered.exportColumn(path + project + TEXT[10]);
				} catch (Exception e) {
					throw e;
				}
			}

			sql = dataPrefix + TEXT[41] + dataSuffix;
			filtered = d.query(TEXT[54], sql, Pecos.B);

			try {

				if (row >= 0) {
					resultTable.putInt(row, combinedRowCountColumn,
							filtered.row_count());
				}

			} catch (Exception e) {
				throw e;
			}

			if (filtered.row_count() > 0) {

				try {
					filtered.exportColumn(path + project + TEXT[20]);
				} catch (Exception e) {
					throw e;
				}
			}

			sql = recPrefix + TEXT[23];
			filtered = d.query(TEXT[54], sql, Pecos.B);

			try {

				if (row >= 0) {
					resultTable.putInt(row, recordRowCountColumn,
							filtered.row_count());
				}

			} catch (Exception e) {
				throw e;
			}

			if (filtered.row_count() > 0) {

				try {
					filtered.exportColumn(path + project + TEXT[14]);
				} catch (Exception e) {
					throw e;
				}

			}

			exportTraces(path, project, shotdata, recdata);

		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}

	}

	/**
	 * Unlike exportData, this dereferences monitor without a null check, so callers must pass one.
	 */
	protected void processFolder(IProgressMonitor monitor, String folder) {

		String rp = getRootPath();

		try {

			// One specific folder name is skipped entirely.
			if (folder.equalsIgnoreCase(TEXT[29])) {
				return;
			}

			monitor.setMessage_Level1(TEXT[2] + folder);
			monitor.setMessage_Level2(TEXT[57]);

			System.out.println(TEXT[3] + folder);

			String currentProject = RefractionSession2.getInstance().projectName();

			DatabaseConnection d = null;

			// The open session's database is reused when the folder is the current project.
			if (currentProject.equalsIgnoreCase(folder)) {
				d = RefractionSession2.getInstance().getDatabase();
			}

			// For other folders, or whenever rootPath is set, the database is opened from the file
			// named in the folder's parameter file, with the database folder and an extension
			// added.
			if (!currentProject.equalsIgnoreCase(folder) || rp != null) {
				String projPath = SharedApplicationData.staticsProjectPath();
				String path = projPath + "" + folder;

				String s = path + "" + TEXT[53];

				ParameterTree pt = new ParameterTree();

				pt.read(s);

				String dbFile = pt.string_get(TEXT[12], TEXT[33]);

				String dbFolder = path + "" + TEXT[6];

				String dbName = dbFolder + "" + dbFile;

				dbName = dbName + "" + TEXT[27];

				d = JdbcTools.openDefaultDatabase(false, dbName);
			}

			exportData(exportPath, folder, d, monitor);

		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	/**
	 * Builds an in-memory table holding one row per valid trace, with shot and receiver XY
	 * coordinates resolved by ID, and exports it when it is non-empty. The empty catch at the end
	 * means any failure produces no file and leaves no record.
	 */
	protected void exportTraces(String path, String project, Table_Abstract shots, Table_Abstract recs) {

		String rp = getRootPath();

		try {

			Table_Memory traces = new Table_Memory();

			int shotidcolumn = traces.column_append(TEXT[55], DataType.Int);
			int tracecolumn = traces.column_append(TEXT[5], DataType.Int);
			int validcolumn = traces.column_append(TEXT[0], DataType.Bool);
			int offsetcolumn = traces.column_append(TEXT[44], DataType.Int);
			int shotxcolumn = traces.column_append(TEXT[16], DataType.Double);
			int shotycolumn = traces.column_append(TEXT[46], DataType.Double);
			int recxcolumn = traces.column_append(TEXT[40], DataType.Double);
			int recycolumn = traces.column_append(TEXT[26], DataType.Double);

			// The ID maps turn a shot or receiver ID from the trace table into a row index in
			// shots or recs.
			HashMap_Integer shotidmap = shots.createMapID();
			int ssid = shots.column_indexOfColumn(TEXT[11]);
			int ssx = shots.column_indexOfColumn(TEXT[13]);
			int ssy = shots.column_indexOfColumn(TEXT[28]);

			HashMap_Integer recidmap = recs.createMapID();
			int rrx = recs.column_indexOfColumn(TEXT[45]);
			int rry = recs.column_indexOfColumn(TEXT[37]);

			// Opens a new session for the project only to read its trace table.
			ITraceTable td = new RefractionSession2(project, true)
					.getDataset().traceTable();

			int tshotid = td.column_indexOfColumn(TEXT[9]);
			int trecid = td.column_indexOfColumn(TEXT[52]);
			int ttrace = td.column_indexOfColumn(TEXT[30]);
			int tvalid = td.column_indexOfColumn(TEXT[31]);
			int toffset = td.column_indexOfColumn(TEXT[24]);

			long ti = 0;

			int row = 0;

			int count;

			while (true) {

				// A trace counts as valid only when its flag is exactly 1. When ti reaches
				// rowCount, count becomes the number of collected rows. When rootPath is set, the
				// loop breaks on the first trace and count is that trace's flag instead.
				if (ti < td.rowCount()) {

					int valid = td.getInt(ti, tvalid);
					count = valid;

					if (rp != null) {
						break;
					}

					if (valid == 1) {

						// The local counter row follows the appended rows separately from ti,
						// because invalid traces are skipped.
						traces.row_increment();

						int shotid = 0;
						int recid = 0;
						int trace = 0;
						int offset = 0;
						double shotx = 0;
						double shoty = 0;
						double recx = 0;
						double recy = 0;

						try {

							shotid = td.getInt(ti, tshotid);
							recid = td.getInt(ti, trecid);
							trace = td.getInt(ti, ttrace);
							offset = td.getInt(ti, toffset);

							int r = shotidmap.get(shotid);
							// The exported shot ID is taken from the shots table's own ID column,
							// not from the trace's raw value.
							shotid = shots.getInt(r, ssid);
							shotx = shots.getDouble(r, ssx);
							shoty = shots.getDouble(r, ssy);

							r = recidmap.get(recid);
							recx = recs.getDouble(r, rrx);
							recy = recs.getDouble(r, rry);

							traces.putInt(row, shotidcolumn, shotid);
							traces.putInt(row, tracecolumn, trace);
							// Always true, because only valid traces reach this point.
							traces.putBool(row, validcolumn, true);
							traces.putInt(row, offsetcolumn, offset);
							traces.putDouble(row, shotxcolumn, shotx);
							traces.putDouble(row, shotycolumn, shoty);
							traces.putDouble(row, recxcolumn, recx);
							traces.putDouble(row, recycolumn, recy);

							row++;

						}

						catch (Exception e) {
							throw e;
						}

					}

					ti++;

					if (rp == null) {
						continue;
					}

				}

				count = traces.row_count();
				break;

			}

			if (count > 0) {

				try {
					traces.exportColumn(path + project + TEXT[47]);
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns false and sets failed and errorMessage on any exception. If pp does not list as a
	 * directory, listFiles gives null and the loop's length access throws, which takes this path.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor) {

		String rp = getRootPath();

		try {

			// A new summary table is made on each run, and its column indices are stored in fields
			// for exportData to use.
			resultTable = new Table_Memory();

			folderColumn = resultTable.column_append(TEXT[22],
					DataType.Text);
			shotRowCountColumn = resultTable.column_append(TEXT[51],
					DataType.Int);
			recRowCountColumn = resultTable.column_append(TEXT[15],
					DataType.Int);
			traceRowCountColumn = resultTable.column_append(TEXT[18],
					DataType.Int);
			combinedRowCountColumn = resultTable.column_append(TEXT[36],
					DataType.Int);
			recordRowCountColumn = resultTable.column_append(TEXT[32],
					DataType.Int);

			String pp = SharedApplicationData.staticsProjectPath();

			File pf = new File(pp);

			File[] files = pf.listFiles();

			for (int i = 0; i < files.length; i++) {

				// Plain files are ignored; only directories are processed as project folders.
				if (files[i].isDirectory()) {

					String file = files[i].getName();

					processFolder(monitor, file);

				} // isDirectory

				// Forces the loop to end after this entry once the action is cancelled.
				if (cancelled) {
					i = 10000000;
				}

				// With rootPath set, only the first directory entry is examined.
				if (rp != null) {
					break;
				}

			} // for

			// The summary is written even when some folders failed, because processFolder logs its
			// errors instead of throwing them.
			String outpath = exportPath + "" + TEXT[50];
			resultTable.exportColumn(outpath);

		} // try

		catch (Exception e) {

			try {
				ExceptionMonitor.add(e);
				this.errorMessage = e.getMessage();
				failed = true;
				if (RefractionSession2.getCurrent() == null) {
					// Setting rootPath to a non-null value here switches later runs to their
					// early-exit branches.
					setRootPath("");
				}
				return false;
			} catch (Exception ee) {
				throw ee;
			}
		}

		return true;
	}

}
