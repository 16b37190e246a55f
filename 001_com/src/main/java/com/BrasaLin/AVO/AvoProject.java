package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.Import.CsvTableImport;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;
import com.BrasaLin.Windows.Refraction.Database.FilePathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject
{
	public ParameterTree getParameters()
	{
		return parameters;
	}
	public ArrayList<SeismicFileEntry> getFiles()
	{
		return files;
	}
	public String findFilePath(int fileNumber) throws Exception
	{
		try
		{
			for (SeismicFileEntry entry : files)
				if (entry.fileNumber == fileNumber) return entry.filePath;
			throw new Exception(strings[27] + fileNumber);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int getMaxSamplesPerTrace()
	{
		try
		{
			int n = 0;
			for (SeismicFileEntry entry : files)
			{
				if (entry.seismicFile != null) n = Math.max(n, entry.seismicFile.samplesPerTrace());
			}
			return n;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	protected int openCount = 0;
	protected ParameterTree parameters;
	protected String parameterFilePath;
	protected int pendingCount = 0;

	protected int[] headerIndices = new int[50];
	protected DataType[] columnTypes = new DataType[50];
	protected boolean[] columnIsFloating = new boolean[50];

	protected Table_Abstract headerTable;
	protected ArrayList<SeismicFileEntry> files = new ArrayList<SeismicFileEntry>();

	protected static AvoProject instance;
	public static AvoProject getInstance()
	{
		try
		{
			if (instance == null) instance = new AvoProject();
			return instance;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	protected AvoProject()
	{
	}

	protected Geometry geometry = new Geometry();
	public Geometry getGeometry() { return geometry; }
	protected String geometryPath;
	public String getGeometryPath() { return geometryPath; }

	protected AreaFilter polygon = new AreaFilter();
	public AreaFilter getPolygon() { return polygon; }
	protected String polygonPath = "";
	public void savePolygon()
	{
		try
		{
			polygon.save(polygonPath);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected ActionManager actionManager = new ActionManager();
	public ActionManager getActionManager() { return actionManager; }

	public void showRefractionWindow()
	{
		try
		{
			IComponentManager compMgr = SharedApplicationData.singleton().getComponentManager();
			RefractionWindow rw = (RefractionWindow)compMgr.showAndLockComponent(RefractionWindow.class.getName(),
					strings[2], strings[41]);
			rw.mode = RefractionWindow.RefractionWindowMode.Refraction;
			rw.load(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void runAction(ActionBase action)
	{
		try
		{
			actionManager.clear();
			actionManager.add(action);

			showRefractionWindow();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected String projectName = null;
	protected String projectDirectory;
	protected String dataDirectory;
	protected DatabaseConnection database;
	protected TraceTable_Huge_Wrapper traceTable;
	public String getProjectDirectory() { return projectDirectory; }
	public String getDataDirectory() { return dataDirectory; }
	public DatabaseConnection getDatabase() { return database; }
	public TraceTable_Huge_Wrapper getTraceTable() { return traceTable; }

	public void closeTraceTable()
	{
		traceTable = null;
	}
	public void openTraceTable()
	{
		try
		{
			String traceTableDirectory = projectDirectory + "" + strings[4];
			traceTable = new TraceTable_Huge_Wrapper(traceTableDirectory);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void runExportAndImport()
	{
		try
		{
			TraceTableTextExporter exportAction = new TraceTableTextExporter();
			exportAction.parameters.string_put(strings[6], strings[10]);
			CsvTableImport importAction = new CsvTableImport();
			importAction.parameters.string_put(strings[6], strings[13]);

			actionManager.clear();
			actionManager.add(exportAction);
			actionManager.add(importAction);

			showRefractionWindow();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected Table_Abstract headerValuesTable;
	protected HashMap_Integer headerIdMap;

	public Table_Abstract getHeaderValuesTable() { return headerValuesTable; }
	public HashMap_Integer getHeaderIdMap() { return headerIdMap; }

	protected void addColumnsToDictionary(Ensemble ensemble, Table_Abstract table)
	{
		try
		{
			if (headerIndices.length <= table.column_count()) headerIndices = new int[20 + table.column_count()];
			if (columnTypes.length <= table.column_count()) columnTypes = new DataType[20 + table.column_count()];
			if (columnIsFloating.length <= table.column_count()) columnIsFloating = new boolean[20 + table.column_count()];

			String tableName = table.name();
			for (int c = 0; c < table.column_count(); ++c)
			{
				String name = table.column_name(c);

				columnTypes[c] = table.column_type(c);
				headerIndices[c] = ensemble.dictionary().addEntry(tableName, name, columnTypes[c]);

				columnIsFloating[c] = columnTypes[c] == DataType.Double || columnTypes[c] == DataType.Float;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void applyHeaderValues(Ensemble ensemble)
	{
		try
		{
			if (!ensemble.dictionary().containsEntry(strings[20], strings[33])) return;
			int idFldIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[33]);
			int headerValuesHeaderIndex = ensemble.dictionary().addEntry(strings[18], strings[47], DataType.Int);

			addColumnsToDictionary(ensemble, headerValuesTable);

			for (int tIndex = 0; tIndex < ensemble.traceCount(); ++tIndex)
			{
				Column_Abstract header = ensemble.trace(tIndex).header();

				int fieldId = header.getInt(idFldIndex);
				int headerValuesRow = headerIdMap.get(fieldId);
				header.putInt(headerValuesHeaderIndex, headerValuesRow);
				for (int c = 0; c < headerValuesTable.column_count(); ++c)
				{
					int index = headerIndices[c];
					if (columnIsFloating[c])
						header.putDouble(index, headerValuesTable.getDouble(headerValuesRow, c));
					else
						header.putInt(index, headerValuesTable.getInt(headerValuesRow, c));
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void resetTraceFlags(Ensemble ensemble, boolean includeHeaderValues, boolean includePopulatedData)
	{
		try
		{
			for (int tIndex = 0; tIndex < ensemble.traceCount(); ++tIndex)
			{
				ensemble.trace(tIndex).selected = false;
				ensemble.trace(tIndex).killed = false;
			}

			applyHeaderValues(ensemble);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadEnsemble(Ensemble ensemble, int fieldId, boolean populateData)
	{
		try
		{
			long t0 = System.currentTimeMillis();
			ensemble.clearTraces(false);
			traceTable.populateEnsemble(ensemble, strings[50], fieldId, fieldId);

			resetTraceFlags(ensemble, true, true);

			if (populateData) sortAndPopulateSegy(ensemble, false, true);

			computeTimeWindows(ensemble);

			long t = System.currentTimeMillis();
			System.out.println(strings[3] + Long.toString(t - t0));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void sortAndPopulateSegy(Ensemble ensemble, boolean keepHeaderValues, boolean setFgActive)
	{
		try
		{
			ensemble.sortLong(0, strings[31], strings[7], strings[20], strings[25]);

			for (SeismicFileEntry entry : files)
			{
				if (entry.seismicFile != null)
				{
					if (entry.seismicFile instanceof Segy)
					{
						Segy segy = (Segy)entry.seismicFile;
						segy.keepOpen = true;
						segy.populateEnsembleWithData(ensemble, entry.fileNumber);

						// Remember the headers of the last Segy file read
						segyBinaryHeader = segy.binaryHeader();
						segyFileName = segy.fileName();
						ebcdicHeader = segy.ebcdicBytes();
					}
					else
						entry.seismicFile.populateEnsembleWithData(ensemble, entry.fileNumber);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void openProject(String pName) throws Exception
	{
		String openName = projectName;
		try
		{
			if (projectName != null) throw new Exception(strings[17]);
			projectName = pName;

			String avoPath = SharedApplicationData.avoProjectPath();
			projectDirectory = avoPath + "" + projectName;
			if (!Tools_FileSystem.exists_path(projectDirectory)) throw new Exception(strings[38]);

			parameterFilePath = projectDirectory + "" + strings[35];
			parameters = new ParameterTree();
			parameters.read(parameterFilePath);
			openCount = parameters.int_get(strings[43], 1);
			parameters.int_put(strings[15], openCount + 1);

			String dbDriver = parameters.string_get(strings[0], strings[49]);
			SharedApplicationData.singleton().setDatabaseDriver(dbDriver);

			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[9]);
			loadFileTable(true);

			polygonPath = projectDirectory + "" + strings[39];
			polygon.load(polygonPath);

			String dbPath = projectDirectory + "" + strings[36];
			database = JdbcTools.openDefaultDatabase(false, dbPath);
			loadHeaderValues();

			String ttPath = projectDirectory + "" + strings[14];
			traceTable = new TraceTable_Huge_Wrapper(ttPath);

			loadInterpolationTable(strings[19], false);
			loadInterpolationTable(strings[21], true);

			computeWeightedAverage();

			geometryPath = projectDirectory + "" + strings[5];
			geometry.load(geometryPath);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			projectName = openName;
			throw ex;
		}

		if (SeismicFileEntry.isGuardEnabled()) RefractionSession2.initialize(new int[4]);
	}

	protected double secondaryInterval;
	protected double[] sourceValues;
	protected double[] interpolatedValues;
	protected double primaryInterval;
	protected double [] sourceValuesPrimary;
	protected double [] interpolatedValuesPrimary;

	protected void loadInterpolationTable(String airName, boolean primary)
	{
		try
		{
			String path = projectDirectory + "" + airName;
			BufferedReader in = new BufferedReader(new FileReader(path));

			String line = in.readLine();
			ArrayList<String> row = Tools_Strings.tokenizer_space(line, false);
			int rows = Integer.parseInt(row.get(0));
			double interval = Double.parseDouble(row.get(1));

			double [] sourceArray = new double [rows];
			double [] interpolatedArray = new double [rows];

			int r = 0;
			int minSource = -9999;
			int maxSource = 0;
			line = in.readLine();
			while (line != null)
			{
				row = Tools_Strings.tokenizer_space(line, false);
				interpolatedArray [r] = Double.parseDouble(row.get(0));
				sourceArray[r] = Double.parseDouble(row.get(1));
				if (sourceArray [r] > 0.5)
				{
					if (minSource < 0) minSource = r;
					maxSource = r;
				}
				line = in.readLine();
				++r;
			}
			in.close();
			for (r = maxSource; r < rows; ++r) interpolatedArray [r] = interpolatedArray [maxSource];
			for (r = 0; r < minSource; ++r) interpolatedArray [r] = interpolatedArray [minSource];

			// Linearly interpolate rows without a source value from their nearest sourced neighbours
			for (r = minSource + 1; r < maxSource; ++r)
			{
				if (sourceArray [r] < 0.5)
				{
					int r0 = r + 1; while (sourceArray [r0] < 0.5) ++r0;
					int r1 = r - 1; while (sourceArray [r1] < 0.5) --r1;
					double slope = (interpolatedArray [r0] - interpolatedArray [r1]) / (r0 - r1);
					double intercept = interpolatedArray [r0] - slope * r0;
					interpolatedArray [r] = slope * r + intercept;
				}
				System.out.println(String.format(strings[42], r, (int)sourceArray [r], (float)interpolatedArray [r]));
			}

			if (primary)
			{
				primaryInterval = interval;
				sourceValuesPrimary = sourceArray;
				interpolatedValuesPrimary = interpolatedArray;
			}
			else
			{
				secondaryInterval = interval;
				sourceValues = sourceArray;
				interpolatedValues = interpolatedArray;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void computeTimeWindows(Ensemble ensemble)
	{
		try
		{
			ensemble.dictionary().getEntryIndex(strings[20], strings[40]);
			int primaryFldIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[45]);
			int timeStartFldIndex = ensemble.dictionary().addEntry(strings[20], strings[48], DataType.Double);
			int timeStopFldIndex = ensemble.dictionary().addEntry(strings[20], strings[28], DataType.Double);
			int fitIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[51]);

			double timeStart = 0.0;
			double timeStop = 0.0;
			for (int t  = 0; t < ensemble.traceCount(); ++t)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int fit = trace.header().getInt(fitIndex);
				if (fit > 0)
				{
					timeStart = trace.data().getFirstSampleCoord_WithShifts() + fit * trace.data().getSampleInterval();
					timeStop = timeStart + 20.0;
				}
				else
				{
					double primaryOffset = trace.header().getDouble(primaryFldIndex);

					int r = (int)(primaryOffset / primaryInterval);
					r = Math.max(0, r);
					r = Math.min(r, interpolatedValuesPrimary.length - 1);
					timeStart = interpolatedValuesPrimary[r];

					r = (int)(primaryOffset / secondaryInterval);
					r = Math.max(0, r);
					r = Math.min(r, interpolatedValues.length - 1);
					timeStop = interpolatedValues[r];
				}
				trace.header().putDouble(timeStartFldIndex, timeStart);
				trace.header().putDouble(timeStopFldIndex, timeStop);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public static class SeismicFileEntry
	{
		public String fileName;
		public String directory;
		public String filePath;
		public int fileNumber;
		public ISeismicFile seismicFile;

		private static boolean guardEnabled;
		public static void setGuardEnabled(boolean enable) { guardEnabled = enable; }
		public static boolean isGuardEnabled() { return guardEnabled; }
		public static boolean isGuardDisabled() { return !isGuardEnabled(); }
		static { if (!isGuardDisabled()) setGuardEnabled(true); }
	}

	public void loadFileTable(boolean recurse) throws Exception
	{
		try
		{
			files.clear();
			String segyMethodName = parameters.string_get(strings[46]);
			segyMethodName.equalsIgnoreCase(strings[29]);
			segyMethodName.equalsIgnoreCase(strings[26]);

			headerTable = Table_Memory.readTable(projectDirectory, strings[11]);
			if (headerTable != null)
			{
				int fileNumberIndex = headerTable.column_indexOfColumn(strings[30]);
				int nameIndex = headerTable.column_indexOfColumn(strings[24]);
				int directoryIndex = headerTable.column_indexOfColumn(strings[37]);
				boolean missingFile = false;
				for (int r = 0; r < headerTable.row_count(); ++r)
				{
					SeismicFileEntry entry = new SeismicFileEntry();
					entry.fileNumber = headerTable.getInt(r, fileNumberIndex);
					entry.fileName = headerTable.getString(r, nameIndex);
					entry.directory = headerTable.getString(r, directoryIndex);
					entry.filePath = entry.directory + "" + entry.fileName;

					boolean exists = Tools_FileSystem.exists_file(entry.filePath);
					if (exists)
					{
						Segy segy = new Segy();
						segy.setFileName(entry.filePath);
						if (segy.isFileOK()) entry.seismicFile = segy;
					}
					else
						missingFile = true;
					files.add(entry);
				}
				if (!missingFile) return;
				JOptionPane.showMessageDialog(null, strings[12], "", JOptionPane.ERROR_MESSAGE);
				if (!recurse) return;
				new FilePathDialog();
				loadFileTable(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void loadHeaderValues()
	{
		try
		{
			headerValuesTable = database.readTable(strings[1], strings[22], 0);
			headerIdMap = headerValuesTable.createMapID();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String segyFileName;
	public Segy_FileHeader segyBinaryHeader;
	public byte[] ebcdicHeader;

	protected boolean weightedAverageReady = false;
	protected double weightedAverage = 1.0;

	public boolean getWeightedAverageReady() { return weightedAverageReady; }
	public double getWeightedAverage() { return weightedAverage; }

	public void computeWeightedAverage()
	{
		try
		{
			weightedAverageReady = false;
			if (!headerValuesTable.column_exists(strings[44])) return;

			headerValuesTable.column_indexOfColumn(strings[16]);
			headerValuesTable.column_indexOfColumn(strings[34]);
			int eiIndex = headerValuesTable.column_indexOfColumn(strings[23]);
			int weightIndex = headerValuesTable.column_indexOfColumn(strings[32]);
			int deltaTIndex = headerValuesTable.column_indexOfColumn(strings[8]);

			double sum = 0.0;
			double wSum = 1.0e-20;
			for (int r = 0; r < headerValuesTable.row_count(); ++r)
			{
				double weight = headerValuesTable.getDouble(r, weightIndex);
				double deltaT = headerValuesTable.getDouble(r, deltaTIndex);
				double eiB = headerValuesTable.getDouble(r, eiIndex);
				if (eiB > 0 && deltaT > 0 && weight > 0)
				{
					double w = deltaT * weight;
					sum += w * eiB;
					wSum += w;
				}
			}
			weightedAverage = sum / wSum;
			weightedAverageReady = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;

	// Decodes the packed string table: length-prefixed chunks, XOR-ed with a rolling mask
	static
	{
		String[] decoded = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int position = -1;
		int key = 122;
		boolean lastBlock = false;
		while (true)
		{
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int c = 0; c < chars.length; ++c)
			{
				int mask;
				switch (c % 7)
				{
					case 0:
						mask = 122;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 84;
						break;
				}
				chars[c] = (char)(chars[c] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			position = -1;
			key = 20;
			lastBlock = true;
		}
		strings = decoded;
		instance = null;
	}
}
