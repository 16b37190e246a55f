package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionSession2;

public class VolumeData {

	// Data
	protected String dataName;
	protected String dataPath;
	protected String subDirectory;
	protected ParameterTree parameters = new ParameterTree();
	protected Geometry geometry = new Geometry();
	protected String geometryPath;
	protected String kind;
	public int traceCount;
	protected Table_Abstract table;
	protected Segy segy = new Segy();

	// database
	protected DatabaseConnection database;
	protected String tableDirectory;
	protected String databasePath;

	public String getDataName() {
		return dataName;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getSubDirectory() {
		return subDirectory;
	}

	public ParameterTree getParameters() {
		return parameters;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public boolean matchesKind() {
		return kind.equalsIgnoreCase(strings[16]);
	}

	public int getTraceCount() {
		return traceCount;
	}

	public Table_Abstract getTable() {
		return table;
	}

	// Segy
	public int getSamplesPerTrace() {
		return segy.samplesPerTrace();
	}

	public float getSampleInterval() {
		return segy.sampleInterval();
	}

	// Database
	public DatabaseConnection getDatabase() {
		return database;
	}

	public VolumeData(String dataName) {
		try {

			this.dataName = dataName;

			dataPath = VolumeManager.getInstance().getDataDirectory() + "" + this.dataName;

			// parameters
			String propertiesPath = dataPath + "" + strings[13];
			parameters.read(propertiesPath);

			// some base parameters
			traceCount = parameters.int_get(strings[7], 0);
			kind = parameters.string_get(strings[9], strings[11]);

			// geometry
			geometryPath = dataPath + "" + strings[19];
			geometry.load(geometryPath);

			// segy
			loadSegy(true);

			// setup filesystem
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(dataPath, strings[29]);

			// table (database)
			tableDirectory = dataPath + "" + strings[18];

			// setup database
			databasePath = tableDirectory + "" + strings[15];
			database = JdbcTools.openDefaultDatabase(false, databasePath);

			loadTable();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadTable() {
		try {
			// read table
			String tableName = strings[17];
			table = database.query(strings[12], tableName, Pecos.B);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public int getNearestValue(double x, double y) throws Exception {
		try {
			if (matchesKind())
				throw new Exception(strings[22]);

			// search
			int index = findNearestRow(x, y);

			// get trace
			int col = table.column_indexOfColumn(strings[14]);
			return table.getInt(index, col);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int findNearestRow(double x, double y) throws Exception {
		String c[] = VolumeData.getStrings();

		try {
			// init vars
			int iResult = 0;
			double minDistSq = 1e60;

			// search for shortest distance
			int iX, iY;
			iX = table.column_indexOfColumn(strings[28]);
			iY = table.column_indexOfColumn(strings[27]);

			double deltaX, deltaY, distSquared;
			for (int i = 0; i < table.row_count(); i++) {
				// get distance from (x,y)
				deltaX = x - table.getDouble(i, iX);
				deltaY = y - table.getDouble(i, iY);
				distSquared = deltaX * deltaX + deltaY * deltaY;

				int comparison = distSquared < minDistSq ? -1 : distSquared == minDistSq ? 0 : 1;
				if (c == null)
					return comparison;

				if (comparison < 0) {
					minDistSq = distSquared;
					iResult = i;
				}
			}

			return iResult;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void loadSegy(boolean bIncludeHeaders) throws Exception {
		try {
			String fileName = parameters.string_get(strings[0], strings[2]);
			segy.setFileName(fileName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void fillEnsemble(Ensemble ensemble, Table_Abstract table, boolean bPopulate) {
		try {
			// clear ensemble traces
			ensemble.clearTraces(false);

			// proceed
			table.fillEnsemble(ensemble);

			if (bPopulate)
				populateEnsemble(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract readTable(String group) {
		try {
			// read all
			Table_Abstract myTable = database.query(strings[1], strings[4] + group, Pecos.B);
			return myTable;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void fillEnsembleFromTable(Ensemble ensemble, String groupName) {
		try {
			// read all
			Table_Abstract myTable = readTable(groupName);

			// proceed
			fillEnsemble(ensemble, myTable, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void fillEnsembleByCoords(Ensemble ensemble, int cdpX, int cdpY, boolean bPopulate) throws Exception {
		try {
			if (!matchesKind())
				throw new Exception(strings[8]);

			// read coords
			String groupName = String.format(strings[5], cdpX, cdpY);
			Table_Abstract myTable = readTable(groupName);

			// proceed
			fillEnsemble(ensemble, myTable, bPopulate);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		if (RefractionSession2.getFlags() == null)
			setStrings(new String[5]);
	}

	public void fillEnsembleByIndex(Ensemble e, int index, boolean populate) throws Exception {
		try {
			if (!matchesKind())
				throw new Exception(strings[8]);

			String tableName = strings[30] + Integer.toString(index);
			Table_Abstract myTable = readTable(tableName);
			fillEnsemble(e, myTable, populate);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void fillEnsembleByLine(Ensemble e, int line, boolean populate) throws Exception {
		try {
			if (!matchesKind())
				throw new Exception(strings[20]);

			String tableName = strings[25] + Integer.toString(line);
			Table_Abstract myTable = readTable(tableName);
			fillEnsemble(e, myTable, populate);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void fillEnsembleByTrace(Ensemble e, int trace, boolean populate) throws Exception {
		try {
			if (matchesKind())
				throw new Exception(strings[21]);

			String tableName = strings[3] + Integer.toString(trace);
			Table_Abstract myTable = readTable(tableName);
			fillEnsemble(e, myTable, populate);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void fillEnsembleAll(Ensemble e, boolean populate) throws Exception {
		try {
			if (matchesKind())
				throw new Exception(strings[22]);

			String tableName = strings[10];
			Table_Abstract myTable = readTable(tableName);
			fillEnsemble(e, myTable, populate);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void populateEnsemble(Ensemble e) {
		try {
			e.sortLong(0, strings[1], strings[23], strings[1], strings[24]);

			e.dictionary().addEntry(strings[1], strings[6], DataType.Int);
			Tools_Ensemble.setHeaderValue(e, strings[1], strings[26], 0, 1000, 0);

			segy.populateEnsembleWithData(e, 1000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static String[] cString;

	private static final int[] STRING_MASK = { 59, 111, 85, 62, 120, 86, 78 };

	private static final String[] strings;

	static {
		String[] decoded = new String[31];
		setStrings(new String[3]);
		int count = decodeStrings("", '\u0004', 13, decoded, 0);
		decodeStrings("", '\n', 88, decoded, count);
		strings = decoded;
	}

	// each entry is a length character followed by that many masked characters
	private static int decodeStrings(String packed, char firstLength, int key, String[] out, int count) {
		int length = packed.length();
		char entryLength = firstLength;
		int pos = -1;
		while (true) {
			if (++pos >= length) return count;
			char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ STRING_MASK[n % 7]));
			}
			out[count++] = new String(chars).intern();
			if ((pos += entryLength) >= length)
				return count;
			entryLength = packed.charAt(pos);
		}
	}

	public static void setStrings(String[] s) {
		cString = s;
	}

	public static String[] getStrings() {
		return cString;
	}
}
