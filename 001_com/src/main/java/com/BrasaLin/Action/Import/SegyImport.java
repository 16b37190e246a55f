package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.EnsembleTraceLoader;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport extends ActionBase {

	protected String parentDirectory = "";
	protected String subDirectoryName = "";
	protected String outputDirectory = "";
	protected String traceTableDirectory = "";

	// list of input SEGY file names
	protected ArrayList<String> fileNames = null;

	// list of SEGY files
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

	// total # traces across all SEGY files
	protected long totalTraceCount = 0;

	// # traces processed
	protected long tracesProcessed = 0;

	// dictionary for all SEGY files
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	// is geometry enabled?
	protected boolean geometryEnabled = true;

	// tables to hold trace headers and geometry
	protected Table_Abstract headerTable = new Table_Memory();
	protected EnsembleTraceLoader geometry;

	protected Table_Abstract fileTable = new Table_Memory(); // table of input
																// files
	protected int fileNumberColumn;
	protected int fileNameColumn;
	protected int fileDirectoryColumn;

	protected TraceTable_Huge traceTable;

	protected long appendedTraceCount = 0;
	protected int fileSequence = 999;
	protected long maxSequence = 999;

	protected double binWidth = 25.0;
	protected ArrayList<Bin> primaryBins = new ArrayList<Bin>();
	protected ArrayList<Bin> secondaryBins = new ArrayList<Bin>();

	// encoded string table
	static final String[] STRINGS;

	static {
		String[] decoded = new String[62];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 28;
		boolean secondPart = false;
		while (encodedLength > 0) {
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 105;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 36;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// switch to the second encoded block
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0012';
			position = -1;
			key = 15;
			secondPart = true;
		}
		STRINGS = decoded;
	}

	public SegyImport() {
		super();
		title = STRINGS[9];
		flags = 1024;
	}

	@Override
	protected void initialize() {
	}

	protected boolean prepareTables() {
		try {
			// set up table for input files
			fileTable.setName(STRINGS[52]);
			fileNumberColumn = fileTable.column_append(STRINGS[3], DataType.Int);
			fileNameColumn = fileTable.column_append(STRINGS[57], DataType.Text);
			fileDirectoryColumn = fileTable.column_append(STRINGS[22], DataType.Text);
			traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[34]);

			// set up table for trace header and geometry
			headerTable.setName(STRINGS[51]);
			geometry = new EnsembleTraceLoader(headerTable, geometryEnabled);
			geometry.allTraces = true;

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected boolean openSegyFiles() {
		try {
			// check that the input file list is present
			if (!parameters.stringList_exists(STRINGS[42])) {
				errorMessage = STRINGS[14];
				failed = true;
				return false;
			}

			// open the SEGY files
			fileNames = parameters.stringList_get(STRINGS[52]);

			for (String output : fileNames) {
				Segy segy = new Segy();

				segy.setFileName(output);
				if (segy.isFileOK()) {
					segy.setSegyDictionary(segyDictionary);
					segyFiles.add(segy);
					totalTraceCount += segy.traceCount();
				}
			}
			if (totalTraceCount < 1L) {
				errorMessage = STRINGS[56];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected boolean checkPaths() {
		try {
			// get the parent directory
			if (!parameters.string_exists(STRINGS[61])) {
				errorMessage = STRINGS[47];
				failed = true;
				return false;
			}
			parentDirectory = parameters.string_get(STRINGS[41]);
			if (Tools_FileSystem.exists_path(parentDirectory)) {
				// build the output directory path
				outputDirectory = parentDirectory + "" + subDirectoryName;
				if (Tools_FileSystem.exists_path(outputDirectory)) {
					errorMessage = STRINGS[1];
					failed = true;
					return false;
				}

			} else {
				errorMessage = STRINGS[31];
				failed = true;
				return false;

			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected boolean validateDictionary() {
		try {
			// read the geometry option
			geometryEnabled = parameters.bool_get(STRINGS[38], true);

			// get the SEGY dictionary
			if (!parameters.string_exists(STRINGS[35])) {
				errorMessage = STRINGS[36];
				failed = true;
				return false;
			}
			String fileName = parameters.string_get(STRINGS[32]);
			segyDictionary.setOpenFileName(fileName);

			if (!segyDictionary.isFileNameValid()) {
				errorMessage = STRINGS[7];
				failed = true;
				return false;
			}

			// test the dictionary content
			if (!segyDictionary.hasEntry(STRINGS[6], STRINGS[25])) {
				errorMessage = STRINGS[15];
				failed = true;
				return false;
			}
			if (geometryEnabled) {
				if (!segyDictionary.hasEntry(STRINGS[13], STRINGS[51])) {
					errorMessage = STRINGS[58];
					failed = true;
					return false;
				}
			} else {
				if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[10])) {
					errorMessage = STRINGS[45];
					failed = true;
					return false;
				}
				if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[18])) {
					errorMessage = STRINGS[50];
					failed = true;
					return false;
				}
			}
			if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[28])) {
				errorMessage = STRINGS[26];
				failed = true;
				return false;
			}
			if (!segyDictionary.hasEntry(STRINGS[51], STRINGS[43])) {
				errorMessage = STRINGS[2];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected boolean readSubDirectoryName() {
		try {
			if (!parameters.string_exists(STRINGS[5])) {
				errorMessage = STRINGS[21];
				failed = true;
				return false;
			}
			subDirectoryName = parameters.string_get(STRINGS[33]);
			if (subDirectoryName.length() > 1) {
				return true;

			}
			errorMessage = STRINGS[59];
			failed = true;
			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			if (!validateDictionary()) {
				return false;
			}
			if (!openSegyFiles()) {
				return false;
			}
			if (!readSubDirectoryName()) {
				return false;
			}
			if (!checkPaths()) {
				return false;
			}

			// create the directory structure
			this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(parentDirectory, subDirectoryName);

			if (!prepareTables()) {
				return false;
			}

			// loop on the files
			for (Segy segy : segyFiles) {
				if (cancelled)
					break;

				importSegy(segy, monitor);
			}
			traceTable.finishedAppending(null);

			// clean up and exit on cancel
			if (cancelled) {
				Tools_FileSystem.deletePathIfExists(outputDirectory);
				errorMessage = STRINGS[30];
				failed = true;
				return false;
			}
			// release the trace table
			traceTable = null;

			// build trace table index and header index
			monitor.setMessage_Level1(STRINGS[24]);
			TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(traceTableDirectory);

			// save the header and file list tables
			monitor.setMessage_Level1(STRINGS[29]);
			headerTable.saveToPath(outputDirectory);
			fileTable.saveToPath(outputDirectory);

			String databaseFileName = outputDirectory + "" + STRINGS[46];

			DatabaseConnection db = JdbcTools.openDefaultDatabase(false, databaseFileName);

			long currentTimeMillis1 = System.currentTimeMillis();
			db.createTable(headerTable);
			db.insertRows(headerTable, 0);
			db.createTable(fileTable);
			db.insertRows(fileTable, 0);
			long currentTimeMillis2 = System.currentTimeMillis();
			System.out.println(STRINGS[39] + Long.toString(currentTimeMillis2 - currentTimeMillis1));

			String dictionaryFileName = outputDirectory + "" + STRINGS[8] + Segy_Dictionary.FILE_EXTENSION;
			segyDictionary.setFileName(dictionaryFileName);

			ParameterTree parameters = new ParameterTree();

			Date date = new Date();
			String startTimeStr = date.toString();

			parameters.bool_put(STRINGS[48], this.geometryEnabled);
			parameters.int_put(STRINGS[20], this.headerTable.row_count());
			parameters.long_put(STRINGS[54], this.appendedTraceCount);
			parameters.string_put(STRINGS[55], STRINGS[16]);
			parameters.string_put(STRINGS[32], dictionaryFileName);
			parameters.string_put(STRINGS[53], startTimeStr);

			String dataFileName = outputDirectory + "" + STRINGS[17];
			parameters.save(dataFileName);

			// write the bin statistics
			String propertyFileName = outputDirectory + "" + STRINGS[4];

			writeBinFile(this.primaryBins, STRINGS[44]);
			writeBinFile(this.secondaryBins, STRINGS[40]);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	protected void writeBinFile(ArrayList<Bin> binList, String fileName) {
		try {
			String path = this.outputDirectory + "" + fileName;
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));

			writer.write(Integer.toString(binList.size()));
			writer.write(STRINGS[27]);
			writer.write(Double.toString(this.binWidth));
			writer.newLine();

			for (Bin bin : binList) {
				double value = bin.sum / bin.count;
				writer.write(Double.toString(value));
				writer.write(STRINGS[0]);
				writer.write(Double.toString(bin.count));
				writer.newLine();
			}
			writer.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void accumulateBins(Ensemble ensemble) {
		try {
			// find the first valid samples
			Tools_Ensemble.findFirstValidSample(ensemble);
			// get the header indices in the dictionary
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int firstValidSampleIndex = dictionary.getEntryIndex(STRINGS[11], STRINGS[49]);
			int distanceIndex = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[12]);
			int validIndex = ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[23]);

			// loop on the traces in the ensemble
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				FloatArrayWrapper data = trace.data();
				int sample = trace.header().getInt(firstValidSampleIndex);
				double time = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * sample;
				double distance = trace.header().getDouble(distanceIndex);
				int valid = trace.header().getInt(validIndex);

				// reject invalid traces, non-positive first valid sample,
				// negative time and distance
				if (valid != 1 || sample <= 0 || !(distance >= 0.0) || !(time >= 0.0)) {
					continue;
				}

				// check that the primary array is large enough
				int offset = (int) (distance / this.binWidth);
				while (offset >= this.primaryBins.size()) {
					this.primaryBins.add(new Bin());
				}

				// check that the secondary array is large enough
				while (offset >= this.secondaryBins.size()) {
					this.secondaryBins.add(new Bin());
				}

				Bin bin1 = secondaryBins.get(offset);
				Bin bin2 = this.primaryBins.get(offset);

				bin1.count += 1.0;
				bin1.sum += time;

				bin2.count += 1.0;
				bin2.sum = bin2.sum + time + 20.0;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void appendEnsemble(long traceNumber, Ensemble ensemble) {
		try {
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[11], STRINGS[19], 0, fileSequence, 0);
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[11], STRINGS[37], 0, traceNumber, 1L);

			// append to table and accumulate stats
			geometry.loadEnsemble(ensemble);
			accumulateBins(ensemble);
			if (traceTable == null) {
				traceTable = new TraceTable_Huge(this.traceTableDirectory, STRINGS[11], ensemble, 8);
			}
			int appendCount = this.traceTable.appendEnsemble(ensemble);

			// update counts
			appendedTraceCount += appendCount;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void importSegy(Segy segy, IProgressMonitor monitor) {
		try {
			if (cancelled) {
				return;
			}

			// add this file to the file table
			String fileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File file = new File(fileName);
			fileSequence++;

			int row = fileTable.row_increment();
			fileTable.putInt(row, fileNumberColumn, fileSequence);
			fileTable.putString(row, fileNameColumn, file.getName());
			fileTable.putString(row, fileDirectoryColumn, file.getParent());

			// read trace data
			Ensemble ensemble = new Ensemble();
			long traceIndex = 0;
			int ensembleSizeLimit = 2000;
			long[] traceNumbers = new long[ensembleSizeLimit];

			segy.setSegyDictionary(segyDictionary);
			// populate the trace number array
			while (traceIndex < segy.traceCount()) {
				if (this.cancelled)
					break;

				for (int i = 0; i < ensembleSizeLimit; i++) {
					traceNumbers[i] = traceIndex + i;
				}
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, traceNumbers, ensembleSizeLimit, true, true);

				// append ensembles that hold traces
				if (ensemble.traceCount() > 0)
					appendEnsemble(traceIndex, ensemble);
				tracesProcessed += ensemble.traceCount();

				String format = String.format(STRINGS[60], tracesProcessed,
						this.headerTable.row_count());
				monitor.setMessage_Level1(format);
				monitor.setPercentDone(100.0 * this.tracesProcessed / this.totalTraceCount);
				traceIndex += ensembleSizeLimit;
			}

			// free the ensemble traces
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}
	}

	protected class Bin {
		public double minValue = 0.0;
		public double maxValue = 0.0;
		public double count = 1e-40;
		public double sum = 0.0;

		public Bin() {
		}
	}

}
