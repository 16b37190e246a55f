package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates a project from a folder of binary pick files, as the binary export writes them (little-endian):
 * station tables of 72-byte rows (90909, ID, station, offset, depth, receiver, X, Y, Z, elevation, uphole
 * delay, static) and pick files of 12-byte records (shot ID, receiver ID, time); SEG-Y files beside them are the
 * project's seismic files. Shots may be numbered at receiver stations, so a table is judged by all its IDs: the
 * one whose IDs are picks' shots more often than picks' receivers, by the most and not less often, is the shot
 * table, the other the receiver table. The project gets a trace table of the picks, each with the file number
 * and trace of the seismic trace of its shot and receiver ID (-1 where there is none), the two station tables and
 * the table of its seismic files.
 *
 * The dialog puts the line name, the statics folder, the project folder, the geometry project, the choice
 * and the pick folder into the parameters, in that order, under the hidden keys of its string table; they are
 * read in that order (see Model.OrderedParameters).
 */
public class ProjectImport extends ActionBase
{
	protected static final int NAME = 0, PROJECT = 2, FOLDER = 5;
	public static final int TABLE_ROW_BYTES = 72, PICK_BYTES = 12, TABLE_MARK = 90909;
	/** The trace table's pick column. */
	public static final String TIME = "Pick.Time";
	/** The station tables' columns after the ID. */
	protected static final String[] TABLE_COLUMNS = { "Station", "Offset", "Depth", "Receiver", Tools_Ensemble.X, Tools_Ensemble.Y,
		Tools_Ensemble.ELEVATION, "SurfaceElevation", "UpholeDelay", "Static" };

	public ProjectImport()
	{
		title = "Import pick files";
		parameters = new Model.OrderedParameters();
	}

	protected String value(int index)
	{
		return ((Model.OrderedParameters) parameters).string_at(index);
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			String project = value(PROJECT);
			String folder = value(FOLDER);
			if (project == null || folder == null || !new File(folder).isDirectory())
			{
				errorMessage = "No folder of pick files.";
				failed = true;
				return false;
			}
			File projectFolder = new File(project);
			if (projectFolder.exists())
			{
				errorMessage = "The project " + projectFolder.getName() + " exists already.";
				failed = true;
				return false;
			}

			ArrayList<ByteBuffer> tables = new ArrayList<ByteBuffer>();
			ArrayList<ByteBuffer> picks = new ArrayList<ByteBuffer>();
			ArrayList<Segy> seismic = new ArrayList<Segy>();
			File[] files = new File(folder).listFiles();
			java.util.Arrays.sort(files);
			for (File file : files)
			{
				if (!file.isFile() || file.length() == 0)
					continue;
				Segy segy = new Segy();
				segy.setFileName(file.getPath());
				if (segy.isFileOK())
				{
					seismic.add(segy);
					continue;
				}
				ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
				if (data.capacity() % TABLE_ROW_BYTES == 0 && data.getInt(0) == TABLE_MARK)
					tables.add(data);
				else if (data.capacity() % PICK_BYTES == 0)
					picks.add(data);
			}
			if (picks.isEmpty())
			{
				errorMessage = "The folder holds no pick file.";
				failed = true;
				return false;
			}

			monitor.setMessage_Level1("Reading the picks");
			Table_Memory traces = new Table_Memory(value(NAME));
			int shotColumn = traces.column_append(TraceTable_Huge.SHOT_ID, DataType.Int);
			int receiverColumn = traces.column_append(TraceTable_Huge.RECEIVER_ID, DataType.Int);
			int timeColumn = traces.column_append(TIME, DataType.Float);
			int fileColumn = traces.column_append(TraceTable_Huge.columnName(Tools_Ensemble.TRACE, Segy.FILE_NUMBER), DataType.Int);
			int fileTraceColumn = traces.column_append(TraceTable_Huge.columnName(Tools_Ensemble.TRACE, Segy.FILE_TRACE), DataType.Int);
			HashMap<Long, int[]> seismicTraces = readSeismicTraces(seismic);
			HashSet<Integer> shots = new HashSet<Integer>(), receivers = new HashSet<Integer>();
			for (ByteBuffer data : picks)
				for (int at = 0; at < data.capacity(); at += PICK_BYTES)
				{
					int row = traces.row_increment();
					traces.putInt(row, shotColumn, data.getInt(at));
					traces.putInt(row, receiverColumn, data.getInt(at + 4));
					traces.putFloat(row, timeColumn, data.getFloat(at + 8));
					int[] trace = seismicTraces.getOrDefault(key(data.getInt(at), data.getInt(at + 4)), new int[] { -1, -1 });
					traces.putInt(row, fileColumn, trace[0]);
					traces.putInt(row, fileTraceColumn, trace[1]);
					shots.add(data.getInt(at));
					receivers.add(data.getInt(at + 4));
				}

			String projectPath = Tools_FileSystem.confirmSubDirectoryExists(projectFolder.getParent(), projectFolder.getName());
			String traceFolder = Tools_FileSystem.confirmSubDirectoryExists(projectPath, SegyImport.STRINGS[34]);
			TraceTable_Huge traceTable = new TraceTable_Huge(traceFolder, null, traces, 8);
			traceTable.appendTable(traces);
			traceTable.finishedAppending(null);
			monitor.setPercentDone(50.0);

			ArrayList<Table_Memory> stationTables = new ArrayList<Table_Memory>();
			int shotTable = -1, most = -1;
			for (ByteBuffer data : tables)
			{
				Table_Memory table = readTable(data);
				int score = 0;
				for (int row = 0; row < table.row_count(); row++)
					score += (shots.contains(table.getInt(row, 0)) ? 1 : 0) - (receivers.contains(table.getInt(row, 0)) ? 1 : 0);
				if (score > most)
				{
					most = score;
					shotTable = stationTables.size();
				}
				stationTables.add(table);
			}
			for (int t = 0; t < stationTables.size(); t++)
			{
				Table_Memory table = stationTables.get(t);
				table.setName(t == shotTable ? Tools_Ensemble.SHOT : Tools_Ensemble.RECEIVER);
				table.saveBinary(RefractionSession2.tableFile(projectPath, table.name()));
			}
			Table_Memory fileTable = new Table_Memory(RefractionSession2.FILE_TABLE);
			fileTable.column_append("Path", DataType.Text);
			for (Segy segy : seismic)
				fileTable.putString(fileTable.row_increment(), 0, segy.fileName());
			fileTable.saveBinary(RefractionSession2.tableFile(projectPath, fileTable.name()));
			new TraceTable_Huge_Wrapper(traceFolder);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected static long key(int shot, int receiver)
	{
		return ((long) shot << 32) | (receiver & 0xffffffffL);
	}

	/** The file number (its place in the list) and the trace in the file of each shot and receiver ID of the files' traces. */
	protected static HashMap<Long, int[]> readSeismicTraces(ArrayList<Segy> files) throws Exception
	{
		HashMap<Long, int[]> found = new HashMap<Long, int[]>();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		for (int f = 0; f < files.size(); f++)
		{
			Ensemble headers = new Ensemble();
			files.get(f).setSegyDictionary(dictionary);
			files.get(f).populateEnsemble(headers, 0, (int) files.get(f).traceCount(), true, false);
			int shot = headers.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID), receiver = headers.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
			int number = headers.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Segy.FILE_TRACE);
			for (int t = 0; t < headers.traceCount(); t++)
			{
				com.SoldeBex.Data.Column_Abstract h = headers.trace(t).header();
				found.put(key(h.getInt(shot), h.getInt(receiver)), new int[] { f, h.getInt(number) });
			}
		}
		return found;
	}

	/** The rows of a station table file: the ID, four integers and six values. */
	protected static Table_Memory readTable(ByteBuffer data) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.column_append(Tools_Ensemble.ID, DataType.Int);
		for (int c = 0; c < TABLE_COLUMNS.length; c++)
			table.column_append(TABLE_COLUMNS[c], c < 4 ? DataType.Int : DataType.Double);
		for (int at = 0; at < data.capacity(); at += TABLE_ROW_BYTES)
		{
			int row = table.row_increment();
			table.putInt(row, 0, data.getInt(at + 4));
			for (int c = 0; c < 4; c++)
				table.putInt(row, 1 + c, data.getInt(at + 8 + 4 * c));
			for (int c = 0; c < 6; c++)
				table.putDouble(row, 5 + c, data.getDouble(at + 24 + 8 * c));
		}
		return table;
	}
}
