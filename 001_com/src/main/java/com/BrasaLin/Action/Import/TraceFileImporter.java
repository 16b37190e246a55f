package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import guard.ExecutionGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TraceFileImporter extends ActionBase
/*****************************************************************************/
{
	private static final String[] stringTable;

	// Decodes the string table
	static {
		String[] table = new String[96];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true) {
			if (encodedLength == 0) { stringTable = table; break outer; }
			int seed = 13;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
						case 0:
							key = 17;
							break;
						case 1:
							key = 126;
							break;
						case 2:
							key = 68;
							break;
						case 3:
							key = 96;
							break;
						case 4:
							key = 53;
							break;
						case 5:
							key = 23;
							break;
						default:
							key = 50;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						table[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						stringTable = table;
						break outer;
					default:
						table[count++] = value;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						encodedLength = ""
								.length();
						chunkLength = '\u000b';
						position = -1;
						break;
				}
				seed = 124;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
	}

	protected String basePath = "";
	protected String projectName = "";
	protected String outputDirectory = "";
	protected String traceTableDirectory = "";
	protected ArrayList<String> fileList = null;
	protected String gridSize = "";
	protected String gridType = "";
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected Table_Abstract binTable = new Table_Memory();
	protected HashMap_Integer binIndex = new HashMap_Integer();
	protected int binIdColumn;
	protected int binRowColumn;
	protected int binFileColumn;
	protected int binDirectionColumn;
	protected int binStartXColumn;
	protected int binStartYColumn;
	protected int binEndXColumn;
	protected int binEndYColumn;
	protected int binDistanceColumn;
	protected Table_Abstract locationTable = new Table_Memory();
	protected HashMap_Integer locationIndex = new HashMap_Integer();
	protected int locationIdColumn;
	protected int locationCodeColumn;
	protected int locationCountColumn;
	protected int locationFlagColumn;
	protected int locationXColumn;
	protected int locationYColumn;
	protected int locationElevationColumn;
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileFolderColumn;
	protected Table_Abstract pointTable = new Table_Memory();
	protected int pointZeroColumn;
	protected int pointSequenceColumn;
	protected int pointFileIdColumn;
	protected int pointTraceColumn;
	protected int pointLocationColumn;
	protected int pointGridXColumn;
	protected int pointGridYColumn;
	protected int pointValueColumn;
	protected int pointCount = 0;
	protected TraceTable_Huge traceTable;
	protected int lastTraceId;
	protected double lastX;
	protected double lastY;
	protected int fileCounter = 999;
	protected int pointCounter = 999;
	protected int traceCounter = 999;

	/*****************************************************************************/
	public TraceFileImporter()
	/*****************************************************************************/
	{
		title = stringTable[56];
		flags = 1024;
	}
	/*****************************************************************************/
	@Override
	protected void initialize()
	/*****************************************************************************/
	{
	}
	/*****************************************************************************/
	protected boolean setupTables()
	/*****************************************************************************/
	{
		try {
		
			// The file table
			Table_Abstract t  =fileTable;
			t.setName(stringTable[84]);
			fileIdColumn = t.column_append(stringTable[36], DataType.Int); // The file id
			fileNameColumn = t.column_append(stringTable[29], DataType.Text); // The File name
			fileFolderColumn = t.column_append(stringTable[1], DataType.Text); // The Folder containing the file	

			pointTable.setName(stringTable[15]);
			pointZeroColumn = pointTable.column_append(stringTable[2], DataType.Int); // Always zero
			pointSequenceColumn = pointTable.column_append(stringTable[78], DataType.Int); // The Sequential Id			
			pointFileIdColumn = pointTable.column_append(stringTable[35], DataType.Int); // The file id
			pointTraceColumn = pointTable.column_append(stringTable[55], DataType.Int); // The trace id
			pointLocationColumn = pointTable.column_append(stringTable[3], DataType.Int); // The location id
			pointGridXColumn = pointTable.column_append(stringTable[20], DataType.Int); // The grid X cell
			pointGridYColumn = pointTable.column_append(stringTable[80], DataType.Int); // The grid Y cell
			pointValueColumn = pointTable.column_append(stringTable[34], DataType.Float); // The floating point value			
			
			// Setup the trace table
			traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable[8]);
			traceTable = new TraceTable_Huge(traceTableDirectory, stringTable[45], pointTable, 8);

			// The location table
			locationTable.setName(stringTable[58]);
			locationIdColumn = locationTable.column_append(stringTable[79], DataType.Int); // The location id
			locationCodeColumn = locationTable.column_append(stringTable[24], DataType.Int); // The location id
			locationCountColumn = locationTable.column_append(stringTable[37], DataType.Int);
			locationFlagColumn = locationTable.column_append(stringTable[42], DataType.Int);
			locationXColumn = locationTable.column_append(stringTable[64], DataType.Double); // The X location value
			locationYColumn = locationTable.column_append(stringTable[31], DataType.Double); // The Y location value
			locationElevationColumn = locationTable.column_append(stringTable[6], DataType.Double); // The Elevation location value

			// The bin table
			binTable.setName(stringTable[82]);
			binIdColumn = binTable.column_append(stringTable[4], DataType.Int);
			binRowColumn = binTable.column_append(stringTable[13], DataType.Int);
			binFileColumn = binTable.column_append(stringTable[92], DataType.Int);
			binDirectionColumn = binTable.column_append(stringTable[62], DataType.Int);
			binStartXColumn = binTable.column_append(stringTable[89], DataType.Double);
			binStartYColumn = binTable.column_append(stringTable[73], DataType.Double);
			binEndXColumn = binTable.column_append(stringTable[91], DataType.Double);
			binEndYColumn = binTable.column_append(stringTable[87], DataType.Double);
			binDistanceColumn = binTable.column_append(stringTable[18], DataType.Double);
			return true;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}		
	}
	/*****************************************************************************/
	protected boolean readGridType()
	/*****************************************************************************/
	{
		try {
			ParameterTree p = parameters;
			if(!p.string_exists(stringTable[48])) {errorMessage = stringTable[19]; failed = true; return false;}
			gridType = parameters.string_get(stringTable[93]);
			if(!gridType.equalsIgnoreCase(stringTable[53])) {gridType = stringTable[22];}
			return true;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	protected boolean readGridSize()
	/*****************************************************************************/
	{
		try {
			ParameterTree p = parameters;
			if(!p.string_exists(stringTable[46])) {errorMessage = stringTable[32]; failed = true; return false;}
			gridSize = parameters.string_get(stringTable[14]);
			if(!gridSize.equalsIgnoreCase(stringTable[44])) {gridSize = stringTable[47];}
			double size = Pecos.gridSize(gridSize);
			gridConversion.setBinSize(size, size);
			return true;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	protected boolean readFileList()
	/*****************************************************************************/
	{
		try {
			if(!parameters.stringList_exists(stringTable[52])) {errorMessage = stringTable[50]; failed = true; return false;}
			fileList = parameters.stringList_get(stringTable[84]);
			if(fileList.size() >= 1) {return true;}
			errorMessage = stringTable[40];
			failed = true;
			return false;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	protected boolean readBasePath()
	/*****************************************************************************/
	{
		try {
			if(!parameters.string_exists(stringTable[9])) {errorMessage = stringTable[83]; failed = true; return false;}
			basePath = parameters.string_get(stringTable[11]);
			if(!Tools_FileSystem.exists_path(basePath)) {errorMessage = stringTable[69]; failed = true; return false;}
			String projectPath = basePath + "" + projectName;
			outputDirectory = basePath + "" + projectName + stringTable[10];
			if(Tools_FileSystem.exists_path(outputDirectory)) {errorMessage = stringTable[81]; failed = true; return false;}
			if(!Tools_FileSystem.exists_path(projectPath)) {return true;}
			errorMessage = stringTable[57];
			failed = true;
			return false;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	protected boolean readProjectName()
	/*****************************************************************************/
	{
		try {
			if(!parameters.string_exists(stringTable[43])) {errorMessage = stringTable[61]; failed = true; return false;}
			projectName = parameters.string_get(stringTable[0]);
			if(projectName.length() > 1) {return true;}
			errorMessage = stringTable[72];
			failed = true;
			return false;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	@Override
	public boolean execute(IProgressMonitor monitor)
	/*****************************************************************************/
	{
		String[] guard = ExecutionGuard.state();
		try {
			String databaseDriver = stringTable[27];
			SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);
			if(!readGridSize()) {return false;}
			if(!readGridType()) {return false;}
			if(!readFileList()) {return false;}
			if(!readProjectName()) {return false;}
			if(!readBasePath()) {return false;}
			String outputFolder = projectName + stringTable[49];
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(basePath, outputFolder);
			if(!setupTables()) {return false;}
			lastTraceId = -999999;
			lastX = -999999.0;
			lastY = -999999.0;

			// Import the files
			int fileIndex = 1000;
			Iterator<String> iterator = fileList.iterator();
			boolean finished = true;
			while(iterator.hasNext()) {
				String fileName = iterator.next();
				if(guard == null) {finished = false; break;}
				if(!cancelled) {
					importFile(fileIndex, fileName, monitor);
					fileIndex++;
				}
			}
			if(finished) {traceTable.finishedAppending(null);}
			traceTable = null;

			monitor.setMessage_Level1(stringTable[65]);
			new TraceTable_Huge_Wrapper(traceTableDirectory);
			monitor.setMessage_Level1(stringTable[94]);
			String databaseFolder = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable[76]);
			String databaseSubFolder = Tools_FileSystem.confirmSubDirectoryExists(databaseFolder, stringTable[7]);
			fileTable.saveToPath(outputDirectory);

			// Write the tables to the database
			String databasePath = databaseSubFolder + "" + stringTable[85];
			DatabaseConnection db = JdbcTools.createDatabase(false, databasePath);
			long start = System.currentTimeMillis();
			db.createTable(binTable);
			db.insertRows(binTable, 0);
			db.createTable(locationTable);
			db.insertRows(locationTable, 0);
			db.createTable(fileTable);
			db.insertRows(fileTable, 0);
			long end = System.currentTimeMillis();
			System.out.println(stringTable[51] + Long.toString(end - start));
			db.addColumn(stringTable[90], stringTable[38], DataType.Bool);
			db.execute(String.format(stringTable[68], stringTable[38]));
			db.addColumn(stringTable[16], stringTable[38], DataType.Bool);
			db.execute(String.format(stringTable[70], stringTable[38]));
			db.addColumn(stringTable[90], stringTable[39], DataType.Double);
			db.execute(String.format(stringTable[75], stringTable[67], stringTable[91]));
			db.addColumn(stringTable[90], stringTable[30], DataType.Double);
			db.execute(String.format(stringTable[17], stringTable[66], stringTable[89]));
			db.addColumn(stringTable[90], stringTable[71], DataType.Double);
			db.execute(String.format(stringTable[17], stringTable[12], stringTable[73]));
			db.addColumn(stringTable[16], stringTable[67], DataType.Double);
			db.execute(String.format(stringTable[41], stringTable[67], stringTable[91]));
			db.addColumn(stringTable[16], stringTable[66], DataType.Double);
			db.execute(String.format(stringTable[59], stringTable[66], stringTable[89]));
			db.addColumn(stringTable[16], stringTable[12], DataType.Double);
			db.execute(String.format(stringTable[59], stringTable[12], stringTable[73]));

			// Save the grid conversion
			String gridPath = outputDirectory + "" + stringTable[26];
			gridConversion.save(gridPath);

			// Save the project information
			ParameterTree info = new ParameterTree();
			Date now = new Date();
			String created = now.toString();
			info.string_put(stringTable[88], databaseDriver);
			info.string_put(stringTable[14], gridSize);
			info.string_put(stringTable[93], gridType);
			info.bool_put(stringTable[21], false);
			info.bool_put(stringTable[77], true);
			info.bool_put(stringTable[25], true);
			info.int_put(stringTable[74], binTable.row_count());
			info.int_put(stringTable[63], locationTable.row_count());
			info.int_put(stringTable[60], pointCount);
			info.string_put(stringTable[5], stringTable[54]);
			info.string_put(stringTable[23], created);
			String infoPath = outputDirectory + "" + stringTable[95];
			info.save(infoPath);
			db.close();
			db = null;
			System.gc();
			return true;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); failed = true; return false;}
	}
	/*****************************************************************************/
	protected void importFile(int fileIndex, String fileName, IProgressMonitor monitor) throws Exception
	/*****************************************************************************/
	{
		String[] guard = ExecutionGuard.state();
		try {
			if(!Tools_FileSystem.exists_file(fileName)) {return;}
			String unixFileName = Tools_FileSystem.convertToUnixFileName(fileName);
			File file = new File(unixFileName);
			fileCounter++;
			int fileRow = fileTable.row_increment();
			fileTable.putInt(fileRow, fileIdColumn, fileCounter);
			fileTable.putString(fileRow, fileNameColumn, file.getName());
			fileTable.putString(fileRow, fileFolderColumn, file.getParent());
			String traceKeyword = stringTable[33];
			String pointKeyword = stringTable[28];
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			int pending;
			while(true) {
				if(line != null) {
					pending = cancelled ? 1 : 0;
					if(guard == null) {break;}
					if(pending == 0) {
						ArrayList<String> tokens = Tools_Strings.tokenizer(line);

						// Trace line
						if(tokens.size() >= 7 && tokens.get(0).equalsIgnoreCase(traceKeyword)) {
							traceCounter++;
							lastTraceId = traceCounter;
							int traceNumber = Integer.parseInt(tokens.get(1));
							lastX = Double.parseDouble(tokens.get(2));
							lastY = Double.parseDouble(tokens.get(3));
							double endX = Double.parseDouble(tokens.get(4));
							double endY = Double.parseDouble(tokens.get(5));
							double distance = Double.parseDouble(tokens.get(6));
							int binRow = binTable.row_increment();
							binTable.putInt(binRow, binIdColumn, traceCounter);
							binTable.putInt(binRow, binRowColumn, traceNumber);
							binTable.putInt(binRow, binFileColumn, fileIndex);
							binTable.putInt(binRow, binDirectionColumn, 1);
							binTable.putDouble(binRow, binStartXColumn, lastX);
							binTable.putDouble(binRow, binStartYColumn, lastY);
							binTable.putDouble(binRow, binEndXColumn, endX);
							binTable.putDouble(binRow, binEndYColumn, endY);
							binTable.putDouble(binRow, binDistanceColumn, distance);
							String message = String.format(stringTable[86], Integer.valueOf(pointCount), Integer.valueOf(binTable.row_count()),
									Integer.valueOf(locationTable.row_count()));
							monitor.setMessage_Level1(message);
						}

						// Point line
						if(tokens.size() >= 6 && tokens.get(0).equalsIgnoreCase(pointKeyword)) {
							int locationId = Integer.parseInt(tokens.get(1));
							double x = Double.parseDouble(tokens.get(2));
							double y = Double.parseDouble(tokens.get(3));
							double elevation = Double.parseDouble(tokens.get(4));
							double value = Double.parseDouble(tokens.get(5));
							if(!locationIndex.containsKey(locationId)) {
								int locationRow = locationTable.row_increment();
								locationTable.putInt(locationRow, locationIdColumn, locationId);
								locationTable.putInt(locationRow, locationCodeColumn, locationId);
								locationTable.putInt(locationRow, locationCountColumn, 1);
								locationTable.putInt(locationRow, locationFlagColumn, 1);
								locationTable.putDouble(locationRow, locationXColumn, x);
								locationTable.putDouble(locationRow, locationYColumn, y);
								locationTable.putDouble(locationRow, locationElevationColumn, elevation);
								locationIndex.put(locationId, locationRow);
							}
							// Grid cell at the midpoint between the point and the last trace location
							double midX = 0.5 * (x + lastX);
							double midY = 0.5 * (y + lastY);
							gridConversion.setWorldLocation(midX, midY);
							int gridX = gridConversion.inlineNode;
							int gridY = gridConversion.crosslineNode;
							pointCounter++;
							int pointRow = pointTable.row_increment();
							pointTable.putInt(pointRow, pointZeroColumn, 0);
							pointTable.putInt(pointRow, pointSequenceColumn, pointCounter);
							pointTable.putInt(pointRow, pointFileIdColumn, fileCounter);
							pointTable.putInt(pointRow, pointTraceColumn, lastTraceId);
							pointTable.putInt(pointRow, pointLocationColumn, locationId);
							pointTable.putInt(pointRow, pointGridXColumn, gridX);
							pointTable.putInt(pointRow, pointGridYColumn, gridY);
							pointTable.putFloat(pointRow, pointValueColumn, (float) value);
							// Flush the point rows to the trace table in blocks
							if(pointTable.row_count() > 5000) {
								traceTable.appendTable(pointTable);
								pointTable.row_clear(false);
							}
							pointCount++;
						}
						line = reader.readLine();
						if(guard != null) {continue;}
					}
				}
				pending = pointTable.row_count();
				break;
			}
			if(pending > 0) {
				traceTable.appendTable(pointTable);
				pointTable.row_clear(false);
			}
			reader.close();
			return;
		}
		catch(Exception ex) {throw ex;}
	}
}
