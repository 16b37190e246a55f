package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

/*
 * Import a SEGY file into an ensemble database
 */

public class SegyImport2 extends ActionBase
	{
	protected String inputPath = "";
	protected String suffix = "";

	protected String outputDir = "";
	protected String subDirectory = "";
	protected String byteOrder;
	protected boolean postStack = true;

	// Segy file
	protected String segyFileName;
	protected Segy segy = new Segy();
	protected long traceCount = 0;
	protected long tracesWritten = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	// poststack
	protected Geometry geometry = new Geometry();

	protected long processedTraces = 0;

	// database info
	protected String databaseDir;
	protected String databaseFile;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected long nextSequence = 1;

	private static final String[] STRINGS;

	static
		{
		String[] strings = new String[53];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000f';
		int position = -1;
		decode:
		while (true)
			{
			int mask = 80;
			if (++position >= dataLength) { STRINGS = strings; break; }
			String segment = data.substring(position, position + segmentLength);
			int pass = -1;
			while (true)
				{
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
					{
					if (charCount <= index)
						{
						String decoded = new String(chars).intern();
						switch (pass)
							{
							case 0:
								strings[count++] = decoded;
								if ((position += segmentLength) < dataLength)
									{
									segmentLength = data.charAt(position);
									break;
									}
								STRINGS = strings;
								break decode;
							default:
								strings[count++] = decoded;
								if ((position += segmentLength) < dataLength)
									{
									segmentLength = data.charAt(position);
									continue decode;
									}
								data = "";
								dataLength = "".length();
								segmentLength = '\n';
								position = -1;
								break;
							}
						mask = 109;
						position++;
						segment = data.substring(position, position + segmentLength);
						pass = 0;
						break;
						}
					int key;
					switch (index % 7)
						{
						case 0:
							key = 36;
							break;
						case 1:
							key = 25;
							break;
						case 2:
							key = 83;
							break;
						case 3:
							key = 94;
							break;
						case 4:
							key = 61;
							break;
						case 5:
							key = 10;
							break;
						default:
							key = 24;
							break;
						}
					chars[index] = (char) (chars[index] ^ (mask ^ key));
					index++;
					}
				}
			}
		}

	@Override
	protected void onReset()
		{}

	public SegyImport2()
		{
		byteOrder = STRINGS[49];
		helpText = STRINGS[22];
		blockSize = 1024;
		}

	protected boolean createSubDirectory()
		{
		try
			{
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[41]);
			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
	}

	// confirm segy file
	protected boolean checkSegyInput()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[15]))
				{
				errorMessage = STRINGS[24];
				failed = true;
				return false;
				}

			segyFileName = parameters.string_get(STRINGS[19]);

			segy.setFileName(segyFileName);
			if (! segy.isFileOK())
				{
				errorMessage = STRINGS[17];
				failed = true;
				return false;
				}

			traceCount = segy.traceCount();
			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
		}

	// make sure we're not trying to create an existing file
	protected boolean checkPaths()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[3]))
				{
				errorMessage =  STRINGS[32];
				failed = true;
				return false;
				}

			inputPath = parameters.string_get(STRINGS[40]);
			if (! Tools_FileSystem.exists_path(inputPath))
				{
				errorMessage = STRINGS[31];
				failed = true;
				return false;
				}

			outputDir = inputPath + "" + suffix;
			if (Tools_FileSystem.exists_path(outputDir))
				{
				errorMessage = STRINGS[7];
				failed = true;
				return false;
				}

			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
		}

	// confirm survey header parameters okay
	protected boolean checkHeaderParameters()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[16]))
				{
				errorMessage = STRINGS[52];
				failed = true;
				return false;
				}

			byteOrder = parameters.string_get(STRINGS[50]);
			postStack = byteOrder.equalsIgnoreCase(STRINGS[18]);

			if (! parameters.string_exists(STRINGS[27]))
				{
				errorMessage = STRINGS[43];
				failed = true;
				return false;
				}

			String fileName = parameters.string_get(STRINGS[46]);
			segyDictionary.setOpenFileName(fileName);
			if (! segyDictionary.isFileNameValid())
				{
				errorMessage = STRINGS[6];
				failed = true;
				return false;
				}

			if (! segyDictionary.isValidPostStack(postStack))
				{
				errorMessage = STRINGS[21];
				failed = true;
				return false;
				}

			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
		}

	// check suffix
	protected boolean checkFileSuffix()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[23]))
				{
				errorMessage = STRINGS[2];
				failed = true;
				return false;
				}

			suffix = parameters.string_get(STRINGS[44]);
			if (suffix.length() <= 1)
				{
				errorMessage = STRINGS[25];
				failed = true;
				return false;
				}

			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
		}

	@Override
	public boolean execute(IProgressMonitor monitor)
		{
		try
			{
			if (! checkHeaderParameters())
				{
				return false;
				}

			if (! checkSegyInput())
				{
				return false;
				}

			if (! checkFileSuffix())
				{
				return false;
				}

			if (! checkPaths())
				{
				return false;
				}

			outputDir = Tools_FileSystem.confirmSubDirectoryExists(inputPath, suffix);
			if (! createSubDirectory())
				{
				return false;
				}

			geometry.allocate(traceCount);
			processSegy(segy, monitor);
			if (postStack)
				{
				geometry.build();
				}

			if (cancelled)
				{
				Tools_FileSystem.deletePathIfExists(outputDir);
				errorMessage = STRINGS[42];
				failed = true;
				return false;
				}

			monitor.setMessage_Level1(STRINGS[11]);

			if (postStack)
				{
				// save geometry file
				String geometryFile = outputDir + "" + STRINGS[12];
				geometry.save(geometryFile);
				}

			String dictionaryFile = outputDir + "" + STRINGS[34] + Segy_Dictionary.FILE_EXTENSION;
			segyDictionary.setFileName(dictionaryFile);

		// global parameters
			ParameterTree global = new ParameterTree();
			Date date = new Date();
			String dateTime = date.toString();

			global.long_put(STRINGS[4], processedTraces);
			global.string_put(STRINGS[20], STRINGS[19]);
			global.string_put(STRINGS[46], dictionaryFile);
			global.string_put(STRINGS[33], dateTime);
			global.string_put(STRINGS[50], byteOrder);
			global.string_put(STRINGS[19], segyFileName);
			global.int_put(STRINGS[47], segy.samplesPerTrace());
			global.double_put(STRINGS[29], segy.sampleInterval());

			String globalParameterFile = outputDir + "" + STRINGS[1];
			global.save(globalParameterFile);
			return true;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
			}
		}

	// write any one ensemble
	protected void writeEnsemble(long firstTrace, Ensemble ensemble)
		{
		try
			{
			// header
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[14], STRINGS[30], 0, firstTrace, 1L);
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[14], STRINGS[45], 0, nextSequence, 1L);
			nextSequence += ensemble.traceCount();

			// if first time, create database, database table and index
			if (database == null)
				{
				table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[14]);

				// database
				databaseDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[0]);
				databaseFile = databaseDir + "" + STRINGS[13];
				database = JdbcTools.openDefaultDatabase(false, databaseFile);

				// ensemble table
				database.createTable(table);

				if (postStack)
					{
					database.createIndex(STRINGS[14], STRINGS[28]);
					database.createIndex(STRINGS[14], STRINGS[9]);
					}
				else
					{
					database.createIndex(STRINGS[14], STRINGS[10]);
					}
				}

			// copy to table
			table.populateFromEnsemble(ensemble);
			database.insert(table, 0);

			// geometry for poststack
			if (postStack)
				{
				EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
				int indexX = headerDictionary.getEntryIndex(STRINGS[14], STRINGS[36]);
				int indexY = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[39]);
				int indexIL = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[26]);
				int indexXL = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[37]);

				for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
					{
					Column_Abstract header = ensemble.trace(traceNumber).header();

					double x = header.getDouble(indexX);
					double y = header.getDouble(indexY);
					int il = header.getInt(indexIL);
					int xl = header.getInt(indexXL);

					geometry.add(il, xl, x, y);
					}

				}

			processedTraces += ensemble.traceCount();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	// process all traces
	protected void processSegy(Segy segy, IProgressMonitor monitor)
		{
		try
			{
			if (cancelled)
				{
				return;
				}

			this.segy.setSegyDictionary(segyDictionary);

			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			ensemble.dictionary().addEntry(STRINGS[35], STRINGS[5], DataType.Int);

			int traceNumber = 0;
			int blockSize = 2000;
			long[] indices = new long[blockSize];
			int bytesPerBlock = blockSize * segy.bytesPerTrace();
			ByteBuffer blockBuffer = ByteBuffer_Shared.buffer(0, bytesPerBlock);
			blockBuffer.order(segy.binaryHeader().byteOrder);

			// open segy trace data file
			RandomAccessFile input_rda = new RandomAccessFile(segy.fileName(), "");

			// process each block of traces
			while (traceNumber < segy.traceCount() && ! cancelled)
				{
				for (int i = 0; i < blockSize; i++)
					{
					indices[i] = traceNumber + i;
					}

				// load trace data
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, indices, blockSize, true, true);

				// Computed values
				Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[8]);
				Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[38]);

				// add ensemble to database
				writeEnsemble(traceNumber, ensemble);
				tracesWritten += ensemble.traceCount();

				// report
				String message = String.format(STRINGS[51], tracesWritten);
				monitor.setMessage_Level1(message);
				monitor.setPercentDone(100.0 * tracesWritten / traceCount);

				// next block of traces
				traceNumber += blockSize;
				}

			// cleanup
			input_rda.close();
			System.out.println(String.format(STRINGS[48], tracesWritten));
			System.gc();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	}
