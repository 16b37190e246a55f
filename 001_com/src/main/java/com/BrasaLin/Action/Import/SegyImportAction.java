/*
 * Imports a list of SEG-Y files into the current refraction project. execute validates the
 * dictionary parameter, loads and filters the files, and opens the project tables and the trace
 * table appender. It then streams each file's traces in chunks through an RMS worker into the
 * trace table. Each appended ensemble gets header values, is passed to the shot and receiver table
 * parsers and, when appending to an existing project, is resampled and written in compressed form
 * to a project file. The steps share their state through the fields, so openTables must run before
 * importSegy, and configureSampling before writeCompressedData; after all files, the tables, their
 * database copies and the project parameters are saved and the session is refreshed.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.RefractionPanelDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ActionBase 
{
	/**
	 * Read from the project parameters in execute. When true, no header-table rows are added,
	 * trace numbering is offset by traceOffset, and compressed data is written for each ensemble.
	 */
	public boolean appendToExisting = false;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected TableParser shotParser;
	protected TableParser receiverParser;
	protected TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;
	protected String projectName;
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected Table_Abstract headerTable;
	protected Table_Abstract fileTable;
	/**
	 * These stay -1 until openTables resolves them; openTables fails if any of the three
	 * header-table columns is missing.
	 */
	protected int sequenceColumn = -1;
	protected int fileNameColumn = -1;
	protected int directoryColumn = -1;
	protected int fileTableNameColumn = -1;
	protected int fileTableDirectoryColumn = -1;
	/**
	 * Starts at the header table's row count plus 999 and is incremented once per file before use.
	 */
	protected int sequenceCounter;
	/**
	 * Shared by validateInput, which sets its file, and by every Segy that loadSegyFiles or
	 * importSegy touches.
	 */
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected Grid3D_Conversion gridConversion;
	/**
	 * Sum of traceCount over the files accepted by loadSegyFiles, which guarantees it is at least
	 * 1; it is the denominator of the progress percentage.
	 */
	protected long totalTraceCount = 0;
	/**
	 * Counts traces leaving the RMS worker, across all files.
	 */
	protected long tracesProcessed = 0;
	/**
	 * Sum of the counts the trace table reports as appended; saveProjectParameters adds it to the
	 * stored total.
	 */
	protected long tracesAppended = 0;
	/**
	 * These sentinels let the first header value seen replace both bounds; openTables may load
	 * values saved by an earlier import, so the range keeps widening across runs.
	 */
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
	/**
	 * Sampling state below is set by configureSampling and read by writeCompressedData.
	 */
	protected float[] sampleBuffer;
	protected float[] interpolatedBuffer;
	protected int traceLength;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float interpolatedInterval;
	protected float totalTime;
	protected int bufferSize;
	protected int outputSampleCount;
	/**
	 * Output samples per compressed block; each block costs 4 bytes of scale plus this many sample
	 * bytes.
	 */
	protected int interpolationBlock = 10;
	protected int blockCount;
	protected int blockSize;
	protected int bytesPerTrace;
	/**
	 * When appending, starts at the trace table's row count before this import and grows by each
	 * file's trace count, so numbering continues across files.
	 */
	protected long traceOffset;
	/**
	 * The worker's output ensemble replaces the input in importSegy, so it decides what gets
	 * appended.
	 */
	protected RmsWorker amplitudeWorker = new RmsWorker();
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	//constructor
	public SegyImportAction()
	{
		enabled = true;
		title = strings[39];
		usesParameters = false;
		flags = 512;
		usesParameters = true;
		usesParameters = false;
	}// End of Constructor SegyImportAction ()

	/**
	 * Returns false as soon as validateInput, loadSegyFiles or openTables fails; those set
	 * errorMessage and failed themselves. Any exception escaping the steps is reported to
	 * ExceptionMonitor and also yields false.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try
		{
			if (validateInput()) {} else
			{
				return false;
			}
			if (loadSegyFiles()) {} else
			{
				return false;
			}
			try
			{
				// The flag defaults to false. When it is set, the existing trace table's row count
				// becomes the starting offset for new trace numbers.
				appendToExisting = RefractionSession2.instance().projectParameters().bool_get(strings[36], false);
				if (appendToExisting)
				{
					this.traceOffset = RefractionSession2.instance().traceDatabase().traceTable().rowCount();
				}
			}
			catch (Exception GeopsyException) 
			{
				throw passThrough(GeopsyException);
			}
			RefractionSession2 localRefractionSession = RefractionSession2.instance();
			this.projectName = localRefractionSession.projectName();
			if (openTables()) {} else
			{
				return false;
			}
			try
            {
				// Files are imported in the order loadSegyFiles accepted them, and a cancel stops
				// before the next file. importSegy logs its own exceptions, so a failing file does
				// not stop the others.
				for (Segy localSegy : this.segyFiles)
				{
					if (this.cancelled) {} else {
						try
						{
							importSegy(localSegy, progressMonitor);
							continue;
						}
						catch (Exception ComputationException) 
						{
							throw passThrough(ComputationException);
						}
					}
					break;
				}
            }
            catch (Exception GeopsyException) 
            {
      		    throw passThrough(GeopsyException);
            }
			// The appender is finished and the trace table is reloaded and reindexed even after a
			// cancel, so traces already appended stay in the table.
			this.traceTable.finishedAppending(null);
			RefractionSession2.instance().reloadTraceTable();
			RefractionSession2.instance().traceDatabase().recreateIndexers();
			// On cancel, none of the header, file, shot or receiver tables nor the parameters are
			// written.
			if (this.cancelled)
			{
				this.errorMessage = strings[88];
				failed = true;
				return false;
			}
			this.headerTable.saveToPath(RefractionSession2.instance().projectPath());
			this.fileTable.saveToPath(RefractionSession2.instance().projectPath());
			// Missing values are filled before saveTables so the database receives the filled
			// rows.
			fillMissingValues(this.shotTable);
			fillMissingValues(this.receiverTable);
			saveTables();
			saveProjectParameters();
			RefractionSession2.instance().setModified(false);
			localRefractionSession.refresh();
			// With a grid definition, the grid is rebuilt and a coordinate transform built from
			// the session's angle, scale and origin is installed in the session.
			if (localRefractionSession.hasGridDefinition())
			{
				localRefractionSession.rebuildGrid();
				CoordinateTransform localCoordinateTransform = new CoordinateTransform();
				localCoordinateTransform.setAngle(localRefractionSession.gridAngle);
				localCoordinateTransform.setScale(localRefractionSession.gridScale);
				localCoordinateTransform.setOrigin(localRefractionSession.gridOriginX, localRefractionSession.gridOriginY);
				localRefractionSession.setCoordinateTransform(localCoordinateTransform);
			}
			new RefractionPanelDialog(false, true);
			return true;
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
			return false;
		}
	}// End of Method execute ()

	/**
	 * Reads or binds every table the import writes to. It returns false with errorMessage set on
	 * any failure: a missing header table, a missing required column or a missing project file.
	 */
	protected boolean openTables()
	{
		try
		{
			String str = RefractionSession2.instance().projectPath() + "";
			try
			{
				this.headerTable = Table_Memory.readTable(str, strings[85]);
				if (this.headerTable != null) {} else
				{
					throw new Exception(strings[33]);
				}
				// 0x3E7 is 999 and importSegy increments the counter before use, so with 5
				// existing rows the first file gets sequence 1005.
				this.sequenceCounter = (0x3E7 + this.headerTable.row_count());
				this.sequenceColumn = this.headerTable.column_indexOfColumn(strings[22]);
				this.fileNameColumn = this.headerTable.column_indexOfColumn(strings[3]);
				this.directoryColumn = this.headerTable.column_indexOfColumn(strings[27]);
				if ((this.sequenceColumn < 0) || (this.fileNameColumn < 0) || (this.directoryColumn < 0))
				{
					throw new Exception(strings[59]);
				}
				String str2 = strings[41];
				String str3 = RefractionSession2.instance().projectPath() + "" + str2;
				try
				{
					// This existence check stops the import before the file table is read.
					if (Tools_FileSystem.exists_file(str3)) {} else
					{
						throw new Exception(strings[67]);
					}
				}
				catch (Exception GeopsyException) 
				{
					throw passThrough(GeopsyException);
				}
				this.fileTable = Table_Memory.readTable(str, strings[32]);
				this.fileTableNameColumn = this.fileTable.column_indexOfColumn(strings[3]);
				this.fileTableDirectoryColumn = this.fileTable.column_indexOfColumn(strings[65]);
				this.shotTable = RefractionSession2.instance().shotTable();
				this.receiverTable = RefractionSession2.instance().receiverTable();
				// The parsers wrap the session's own shot and receiver tables, which saveTables
				// later writes to the database.
				this.shotParser = new TableParser(this.shotTable, false);
				this.receiverParser = new TableParser(this.receiverTable, false);
				String str4 = RefractionSession2.instance().projectPath() + "" + strings[87];
				ParameterTree localParameterTree = new ParameterTree();
				localParameterTree.read(str4);
				// The defaults are the current field values, so a project with no saved range
				// keeps the MIN/MAX sentinels.
				this.maxHeaderValue = localParameterTree.int_get(strings[31], this.maxHeaderValue);
				this.minHeaderValue = localParameterTree.int_get(strings[37], this.minHeaderValue);
				this.gridConversion = RefractionSession2.instance().gridConversion();
				String str5 = RefractionSession2.instance().projectPath() + "" + strings[78];
				// The appender is created and positioned at the end before importSegy runs, so new
				// ensembles are added after the existing traces.
				this.traceTable = new TraceTable_Huge(str5, strings[17]);
				this.traceTable.createAppender();
				this.traceTable.seekToEnd();
				return true;
			}
			catch (Exception GeopsyException) 
			{
				throw passThrough(GeopsyException);
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
			this.errorMessage = localException2.getMessage();
			failed = true;
			return false;
		}
	}// End of Method openTables ()

	/**
	 * Builds segyFiles from the file-name list parameter. A file is kept only if it opens as a
	 * valid SEG-Y and is not already named in the project's file table. The method fails when the
	 * list is missing or empty, when no file is kept, or when the kept files hold no traces.
	 */
	protected boolean loadSegyFiles()
	{
		try
		{
			ParameterTree localParameterTree = this.parameters;
			if (localParameterTree.stringList_exists(strings[85])) {} else
			{
				this.errorMessage = strings[30];
				failed = true;
				return false;
			}
			this.fileNames = localParameterTree.stringList_get(strings[85]);
			// Cleared so that a repeated execute does not import a file twice.
			this.segyFiles.clear();
			if (this.fileNames.size() < 1)
			{
				this.errorMessage = strings[19];
				failed = true;
				return false;
			}
			for (String str1 : this.fileNames)
			{
				boolean bool = false;
				String str2 = str1.substring(str1.lastIndexOf("") + 1, str1.length());
				try
				{
					if (str2.length() >= 1) {} else
					{
						String str3 = str1.substring(0, str1.length() - 1);
						str2 = str3.substring(str1.lastIndexOf(""), str3.length());
					}
					String str4 = RefractionSession2.instance().projectPath() + "";
					// The file table is reread from disk for each name. importSegy adds rows only
					// later, so two identical names in one list are both accepted.
					Table_Abstract localTable_Abstract = Table_Memory.readTable(str4, strings[32]);
					int i = localTable_Abstract.column_indexOfColumn(strings[46]);
					// Files already listed in the file table are skipped
					for (int j = 0; j < localTable_Abstract.row_count(); j++)
					{
						String str5 = localTable_Abstract.getString(j, i);
						// The comparison ignores case, and the scan continues after a match, which
						// only sets the flag again.
						if (str5.equalsIgnoreCase(str2)) {} else
						{
							continue;
						}
						bool = true;
					}
					Segy localSegy = new Segy();
					
					try
					{
						localSegy.setFileName(str1);
						// A file whose isFileOK is false is skipped without an error message.
						if (localSegy.isFileOK()) {} else
						{
							continue;
						}
						if (bool) {} else
						{
							localSegy.setSegyDictionary(this.segyDictionary);
							this.segyFiles.add(localSegy);
							// Trace counts are summed so that progress can be reported against the
							// total.
							this.totalTraceCount += localSegy.traceCount();
						}
					}
					catch (Exception ComputationException) 
					{
						throw passThrough(ComputationException);
					}
				}
				catch (Exception GeopsyException) 
				{
					throw passThrough(GeopsyException);
				}
			}//end of for
			// An empty list covers both an all-invalid input and an input whose files were all
			// imported before.
			if (this.segyFiles.size() < 1)
			{
				this.errorMessage = strings[45];
				failed = true;
				return false;
			}
			if (this.totalTraceCount < 1)
			{
				this.errorMessage = strings[7];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
			this.errorMessage = localException2.getMessage();
			failed = true;
			return false;
		}
	}// End of Method loadSegyFiles ()

	/**
	 * Loads the SEG-Y header dictionary file named in the parameters into segyDictionary and
	 * requires it to be valid and pre-stack. Each failure sets its own errorMessage.
	 */
	protected boolean validateInput()
	{
		try
		{
			ParameterTree localParameterTree = this.parameters;
			if (localParameterTree.string_exists(strings[72])) {} else
			{
				this.errorMessage = strings[75];
				failed = true;
				return false;
			}
			String str = localParameterTree.string_get(strings[4]);
			this.segyDictionary.setOpenFileName(str);
			if (this.segyDictionary.isFileNameValid()) {} else
			{
				this.errorMessage = strings[56];
				failed = true;
				return false;
			}
			if (this.segyDictionary.isValidPreStack()) {} else
			{
				this.errorMessage = strings[51];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
			this.errorMessage = localException.getMessage();
			failed = true;
			return false;
		}
	}// End of Method validateInput ()

	/**
	 * Records the file in the file table, and also in the header table when not appending. It then
	 * reads the file in chunks of up to 2000 traces; each chunk goes through the RMS worker and,
	 * if it is non-empty, through appendEnsemble, and the progress text and percentage are updated
	 * after every chunk.
	 */
	protected void importSegy(Segy segy, IProgressMonitor progressMonitor)
	{
		try
		{
			if (this.cancelled) {} else
			{
				String unixName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
				File file = new File(unixName);
				// Incremented once per file, so without appending, all traces of a file share one
				// sequence value in appendEnsemble.
				this.sequenceCounter++;
				if (this.appendToExisting) {} else
				{
					int i = this.headerTable.row_increment();
					this.headerTable.putInt(i, this.sequenceColumn, this.sequenceCounter);
					this.headerTable.putString(i, this.fileNameColumn, file.getName());
					this.headerTable.putString(i, this.directoryColumn, file.getParent());
				}
				int j = this.fileTable.row_increment();
				this.fileTable.putString(j, this.fileTableNameColumn, file.getName());
				this.fileTable.putString(j, this.fileTableDirectoryColumn, file.getParent());
				segy.setSegyDictionary(this.segyDictionary);
				Ensemble localEnsemble = new Ensemble();
				long l1 = 0L;
				int MaxEnsembleLength = 2000;
				// The trace-number array is reused for every chunk.
				long[] traceNumbers = new long[MaxEnsembleLength];
				// For example, 4500 traces give chunks starting at 0, 2000 and 4000.
				for (int k = 0; k < segy.traceCount(); k += traceNumbers.length)
				{
					try
					{
						if (this.cancelled)
						{
							break;
						}
					}
					catch (Exception ComputationException) 
					{
						throw passThrough(ComputationException);
					}
					int m = 0;
					// Every slot is filled, but only the first m are in range. The last chunk of
					// the 4500-trace example has m = 500 while its slots hold 4000 to 5999.
					for (int i2 = 0; i2 < traceNumbers.length; i2++)
					{
						try
						{
							traceNumbers[i2] = (i2 + k);
							if (traceNumbers[i2] < segy.traceCount())
							{
								m++;
							}
						}
						catch (Exception GeopsyException) 
						{
							throw passThrough(GeopsyException);
						}
					}
					// The ensemble is emptied before it is refilled; after the first chunk it is
					// the worker's previous output.
					localEnsemble.clearTraces(false);
					segy.populateEnsemble(localEnsemble, traceNumbers, m, true, this.appendToExisting);
					this.amplitudeWorker.performWork(localEnsemble);
					// The worker's output replaces the ensemble, so the appended traces and the
					// counts below are the processed ones.
					localEnsemble = this.amplitudeWorker.output(0);
					try
					{
						if (localEnsemble.traceCount() > 0)
						{
							// k, the chunk's first trace index, is passed as the base trace
							// number.
							appendEnsemble(k, localEnsemble);
						}
					}
					catch (Exception ComputationException) 
					{
						throw passThrough(ComputationException);
					}
					this.tracesProcessed += localEnsemble.traceCount();
					l1 += localEnsemble.traceCount();
					String str1 = String.format(strings[13], new Object[] { Long.valueOf(this.tracesProcessed), Integer.valueOf(this.shotTable.row_count()), Integer.valueOf(this.receiverTable.row_count()) });
					progressMonitor.setMessage_Level1(str1);
					str1 = String.format(strings[24], new Object[] { Integer.valueOf(this.shotParser.totalConflicts()), Integer.valueOf(this.receiverParser.totalConflicts()) });
					progressMonitor.setMessage_Level2(str1);
					// The percentage is over all files; for example, 3000 of 12000 traces gives
					// 25.0.
					progressMonitor.setPercentDone(100.0D * this.tracesProcessed / this.totalTraceCount);
				}//end of for
				boolean bool = this.appendToExisting;
				// Advancing traceOffset by this file's trace count keeps numbering continuous for
				// the next file.
				if (bool)
				{
					this.traceOffset += l1;
				}
			}
		}
		catch (Exception localException2)
		{
			// Exceptions are logged and swallowed, so execute moves on to the next file.
			ExceptionMonitor.add(localException2);
		}
	}// End of Method importSegy ()

	/**
	 * Sets header values on the ensemble and hands it to the shot and receiver parsers. It then
	 * computes inline and crossline from the grid conversion and appends the ensemble to the trace
	 * table; when appending to a project it also writes compressed samples. Exceptions are logged,
	 * and tracesAppended then stays unchanged.
	 */
	protected void appendEnsemble(long traceNumber, Ensemble ensemble)
	{
		try
		{
			// The range is taken before any header is overwritten below.
			updateHeaderRange(ensemble);
			Tools_Ensemble.setHeaderValue(ensemble, strings[64], strings[55], 0, 0, 0);
			try
			{
				// Appending stamps the fixed value 1000; otherwise the file's sequenceCounter is
				// stamped.
				if (this.appendToExisting)
				{
					Tools_Ensemble.setHeaderValue(ensemble, strings[17], strings[48], 0, 1000, 0);
				}
				else
				{
					Tools_Ensemble.setHeaderValue(ensemble, strings[17], strings[22], 0, this.sequenceCounter, 0);
				}
			}
			catch (Exception ComputationException) 
			{
				throw passThrough(ComputationException);
			}
			try
			{
				// The value passed is traceOffset plus the chunk start with 1 as the last
				// argument; for example, offset 50000 and chunk start 2000 pass 52000.
				if (this.appendToExisting)
				{
					long l2 = this.traceOffset + traceNumber;
					Tools_Ensemble.setHeaderLong(ensemble, strings[17], strings[84], 0, l2, 1L); 
				}
				else
				{
					Tools_Ensemble.setHeaderLong(ensemble, strings[17], strings[53], 0, traceNumber, 1L);
				}
			}
			catch (Exception GeopsyException) 
			{
				throw passThrough(GeopsyException);
			}
			try
			{
				Tools_Ensemble.setHeaderValue(ensemble, strings[17], strings[63], 0, 0, 0);
				this.shotParser.handleEnsemble(ensemble);
				this.receiverParser.handleEnsemble(ensemble);
				// A float header gets -9999 when the SEG-Y dictionary lacks an entry. The check
				// after the parsers repeats this against the ensemble's own dictionary.
				if (this.segyDictionary.hasEntry(strings[17], strings[81])) {} else
				{
					Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[82], -9999.0F);
				}
			}
			catch (Exception GeopsyException) 
			{
				throw passThrough(GeopsyException);
			}
			try
			{
				if (ensemble.dictionary().containsEntry(strings[17], strings[82])) {} else
				{
					Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[82], -9999.0F);
				}
			}
			catch (Exception ComputationException) 
			{
				throw passThrough(ComputationException);
			}
			// These six float headers get -9999 as a placeholder, since the import does not
			// compute them.
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[35], -9999.0F);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[73], -9999.0F);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[25], -9999.0F);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[90], -9999.0F);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[70], -9999.0F);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[17], strings[1], -9999.0F);
			// Uses the gridConversion that openTables took from the session.
			Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConversion);
			// The count the trace table returns is what tracesAppended accumulates.
			int i = this.traceTable.appendEnsemble(ensemble);
			try
            {
				if (this.appendToExisting)
				{
					// configureSampling runs for every ensemble, reading sampling from its first
					// trace, so writeCompressedData always sees this ensemble's settings. It needs
					// at least one trace, which importSegy guarantees by calling here only for
					// non-empty ensembles.
					configureSampling(ensemble);
					writeCompressedData(ensemble);
				}
            }
            catch (Exception GeopsyException) 
            {
      		    throw passThrough(GeopsyException);
            }
			this.tracesAppended += i;
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	} // End of Method appendEnsemble ()

	/**
	 * Widens minHeaderValue and maxHeaderValue with one int header from every trace. It returns
	 * without change when the dictionary lacks the checked entry.
	 */
	protected void updateHeaderRange(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary localEnsembleHeaderDictionary = ensemble.dictionary();
			if (localEnsembleHeaderDictionary.containsEntry(strings[17], strings[18])) {} else
			{
				return;
			}
			// The column index is looked up once per ensemble, not per trace.
			int i = localEnsembleHeaderDictionary.getEntryIndex(strings[17], strings[40]);
			for (int j = 0; j < ensemble.traceCount(); j++)
			{
				int k = ensemble.trace(j).header().getInt(i);
				try
				{
					this.maxHeaderValue = Math.max(this.maxHeaderValue, k);
					this.minHeaderValue = Math.min(this.minHeaderValue, k);
				}
				catch (Exception ComputationException) 
				{
					throw passThrough(ComputationException);
				}
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method updateHeaderRange ()

	/**
	 * Writes a timestamp, the shot and receiver counts, an updated trace total and the header
	 * range into the project parameters, then saves them to a file in the project path.
	 */
	protected void saveProjectParameters()
	{
		try
		{
			ParameterTree localParameterTree = RefractionSession2.instance().projectParameters();
			Date date = new Date();
			String str1 = date.toString();
			long l1 = localParameterTree.long_get(strings[26]);
			// The new total is the stored count plus this run's appended traces; for example,
			// 10000 plus 4500 gives 14500.
			long l2 = l1 + this.tracesAppended;
			localParameterTree.string_put(strings[2], str1);
			localParameterTree.int_put(strings[89], this.shotTable.row_count());
			localParameterTree.int_put(strings[38], this.receiverTable.row_count());
			localParameterTree.long_put(strings[47], l2);
			localParameterTree.int_put(strings[9], this.maxHeaderValue);
			localParameterTree.int_put(strings[57], this.minHeaderValue);
			String str2 = RefractionSession2.instance().projectPath() + "" + strings[68];
			localParameterTree.save(str2);
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method saveProjectParameters ()

	/**
	 * Replaces four database tables. Each is dropped, recreated from the in-memory table and
	 * filled from row 0, and the elapsed milliseconds are printed. An exception is logged, and the
	 * tables after it are then not written.
	 */
	protected void saveTables()
	{
		try
		{
			DatabaseConnection localDatabaseConnection = RefractionSession2.instance().database();
			long l1 = System.currentTimeMillis();
			localDatabaseConnection.dropTable( strings[58]);
			localDatabaseConnection.createTable(this.shotTable);
			localDatabaseConnection.insertRows(this.shotTable, 0);
			localDatabaseConnection.dropTable( strings[43]);
			localDatabaseConnection.createTable(this.receiverTable);
			localDatabaseConnection.insertRows(this.receiverTable, 0);
			localDatabaseConnection.dropTable( strings[79]);
			localDatabaseConnection.createTable(this.headerTable);
			localDatabaseConnection.insertRows(this.headerTable, 0);
			localDatabaseConnection.dropTable( strings[8]);
			localDatabaseConnection.createTable(this.fileTable);
			localDatabaseConnection.insertRows(this.fileTable, 0);
			long l2 = System.currentTimeMillis();
			System.out.println( strings[54] + Long.toString(l2 - l1));

		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method saveTables ()

	// Values below -900000 mark missing entries and are replaced by defaults
	protected void fillMissingValues(Table_Abstract table_Abstract)
	{
		try
		{
			// The first two columns are primary and are filled from the next two when missing;
			// these four indexes are looked up unconditionally.
			int i = table_Abstract.column_indexOfColumn( strings[5]);
			int j = table_Abstract.column_indexOfColumn( strings[50]);
			int k = table_Abstract.column_indexOfColumn( strings[11]);
			int m = table_Abstract.column_indexOfColumn( strings[69]);
			table_Abstract.column_indexOfColumn( strings[6]);
			// Optional column indexes stay -1 when absent; each is used only after a column_exists
			// check in the row loop.
			int i3 = -1;
			int i4 = -1;
			int i5 = -1;
			int i6 = -1;
			int i7 = -1;
			int i8 = -1;
			int i9 = -1;
			int i10 = -1;
			int i11 = -1;
			int i12 = -1;
			if (table_Abstract.column_exists( strings[23])) {
				i3 = table_Abstract.column_indexOfColumn( strings[76]);
			}
			if (table_Abstract.column_exists( strings[34])) {
				i4 = table_Abstract.column_indexOfColumn( strings[20]);
			}
			if (table_Abstract.column_exists( strings[16])) {
				i5 = table_Abstract.column_indexOfColumn( strings[62]);
			}
			if (table_Abstract.column_exists( strings[10])) {
				i6 = table_Abstract.column_indexOfColumn( strings[28]);
			}
			if (table_Abstract.column_exists( strings[21])) {
				i7 = table_Abstract.column_indexOfColumn( strings[52]);
			}
			if (table_Abstract.column_exists( strings[66])) {
				i8 = table_Abstract.column_indexOfColumn( strings[77]);
			}
			if (table_Abstract.column_exists( strings[15])) {
				i9 = table_Abstract.column_indexOfColumn( strings[0]);
			}
			if (table_Abstract.column_exists( strings[42])) {
				i10 = table_Abstract.column_indexOfColumn( strings[61]);
			}
			if (table_Abstract.column_exists( strings[86])) {
				i11 = table_Abstract.column_indexOfColumn( strings[12]);
			}
			if (table_Abstract.column_exists( strings[44])) {
				i12 = table_Abstract.column_indexOfColumn( strings[80]);
			}
			for (int n = 0; n < table_Abstract.row_count(); n++)
			{
				double d2 = table_Abstract.getDouble(n, i);
				double d3 = table_Abstract.getDouble(n, j);
				try
				{
					// For example, -999999 in the first column is replaced by the row's value from
					// the third; -9999 lies above the threshold and is kept.
					if (d2 < -900000.0D)
					{
						double d4 = table_Abstract.getDouble(n, k);
						table_Abstract.putDouble(n, i, d4);
					}
				}
				catch (Exception ComputationException) 
				{
					throw passThrough(ComputationException);
				}
				if (d3 < -900000.0D) {
					double d5 = table_Abstract.getDouble(n, m);
					table_Abstract.putDouble(n, j, d5);
				}
				if (table_Abstract.column_exists( strings[76])) {
					double d7 = table_Abstract.getDouble(n, i3);
					try
					{
						if (d7 < -900000.0D) {
							// This optional column defaults to 1; the remaining optional columns
							// default to 0.
							table_Abstract.putDouble(n, i3, 1.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[20])) {
					double d9 = table_Abstract.getDouble(n, i4);
					try
					{
						if (d9 < -900000.0D) {
							table_Abstract.putDouble(n, i4, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[62])) {
					int i18 = table_Abstract.getInt(n, i5);
					try
					{
						// Integer columns are compared against the same threshold as the double
						// columns.
						if (i18 < -900000) {
							table_Abstract.putInt(n, i5, 0);
						}
					}
					catch (Exception ComputationException) 
					{
						throw passThrough(ComputationException);
					}
				}
				if (table_Abstract.column_exists( strings[28])) {
					int i20 = table_Abstract.getInt(n, i6);
					try
					{
						if (i20 < -900000) {
							table_Abstract.putInt(n, i6, 0);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[52])) {
					double d11 = table_Abstract.getDouble(n, i7);
					try
					{
						if (d11 < -900000.0D) {
							table_Abstract.putDouble(n, i7, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[77])) {
					double d13 = table_Abstract.getDouble(n, i8);
					try
					{
						if (d13 < -900000.0D) {
							table_Abstract.putDouble(n, i8, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[0])) {
					double d15 = table_Abstract.getDouble(n, i9);
					try
					{
						if (d15 < -900000.0D) {
							table_Abstract.putDouble(n, i9, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[61])) {
					double d17 = table_Abstract.getDouble(n, i10);
					try
					{
						if (d17 < -900000.0D) {
							table_Abstract.putDouble(n, i10, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[12])) {
					double d19 = table_Abstract.getDouble(n, i11);
					try
					{
						if (d19 < -900000.0D) {
							table_Abstract.putDouble(n, i11, 0.0D);
						}
					}
					catch (Exception GeopsyException) 
					{
						throw passThrough(GeopsyException);
					}
				}
				if (table_Abstract.column_exists( strings[80])) {
					double d21 = table_Abstract.getDouble(n, i12);
					try
					{
						if (d21 < -900000.0D) {
							table_Abstract.putDouble(n, i12, 0.0D);
						}
					}
					catch (Exception ComputationException) 
					{
						throw passThrough(ComputationException);
					}
				}
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method fillMissingValues ()

	// Each trace is stored as a float header followed by blocks of a float scale and byte samples
	protected void writeCompressedData(Ensemble ensemble)
	{
		try
		{
			if (ensemble.traceCount() < 1) {} else
			{
				// Output size is traces times bytesPerTrace; for example, 3 traces of 1404 bytes
				// need 4212 bytes.
				int i = ensemble.traceCount() * this.bytesPerTrace;
				ByteBuffer localByteBuffer = ByteBuffer_Shared.buffer(1, i);
				byte[] arrayOfByte = localByteBuffer.array();
				for (int k = 0; k < ensemble.traceCount(); k++)
				{
					try
					{
						EnsembleTrace localEnsembleTrace = ensemble.trace(k);
						FloatArrayWrapper localFloatArrayWrapper = localEnsembleTrace.data();
						try
						{
							// The buffer grows to the longest trace seen and never shrinks.
							if (this.sampleBuffer.length < localFloatArrayWrapper.length())
							{
								this.sampleBuffer = new float[localFloatArrayWrapper.length()];
							}
						}
						catch (Exception GeopsyException) 
						{
							throw passThrough(GeopsyException);
						}
						localFloatArrayWrapper.copyToArray(this.sampleBuffer);
						// Input samples are spaced sampleInterval apart from time 0 and resampled
						// at interpolatedInterval into interpolatedBuffer, which configureSampling
						// sized to outputSampleCount.
						this.interpolator.prepareInput(this.sampleBuffer, 0.0F, this.sampleInterval);
						this.interpolator.interpolate(this.interpolatedBuffer, 0.0F, this.interpolatedInterval);
						// Each trace starts at its own offset in the buffer, and its leading
						// header float is written as 0.
						int m = k * this.bytesPerTrace;
						localByteBuffer.putFloat(m, 0.0F);
						m += 4;
						for (int n = 0; n < this.blockCount; n++)
						{
							// The floor of 1e-20 keeps the scale finite for an all-zero block.
							float f1 = 1.0E-020F;
							for (int i1 = 0; i1 < this.interpolationBlock; i1++)
							{
								float f2 = this.interpolatedBuffer[i1 + n * this.interpolationBlock];
								f1 = Math.max(f1, Math.abs(f2));
							}
							// The scale maps the block's largest magnitude to 125; for example, a
							// peak of 2.5 gives 50, so a sample of -1.2 is stored as -60. Bytes
							// stay within -125 to 125, and a byte divided by the scale gives back
							// the sample approximately.
							float f4 = 125.0F / f1;
							localByteBuffer.putFloat(m, f4);
							m += 4;
							for (int i2 = 0; i2 < this.interpolationBlock; i2++)
							{
								float f3 = this.interpolatedBuffer[i2 + n * this.interpolationBlock];
								
								try
								{
									// The float-to-int cast truncates toward zero, so -60.8 is
									// stored as -60.
									arrayOfByte[(m++)] = (byte)(int)(f4 * f3);
								}
								catch (Exception RuntimeException) 
								{
									throw passThrough(RuntimeException);
								}
							}
						}
					}
					catch (Exception RuntimeException) 
					{
						throw passThrough(RuntimeException);
					}
				}
				// The whole buffer is appended at the end of the compressed file in one write, and
				// the file is closed.
				String str1 = RefractionSession2.instance().projectPath() + "";
				String str2 = strings[14];
				String str3 = str1 + str2 + "" + RefractionSession2.instance().projectName() + strings[71] + strings[83];
				RandomAccessFile localRandomAccessFile = new RandomAccessFile(str3, strings[49]);
				long l = localRandomAccessFile.length();
				localRandomAccessFile.seek(l);
				localRandomAccessFile.write(localByteBuffer.array(), 0, i);
				localRandomAccessFile.close();
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method writeCompressedData ()

	/**
	 * Sets the sampling fields from the ensemble's first trace and from the project's compressed
	 * seismic file, then derives the block layout. It needs at least one trace.
	 */
	public void configureSampling(Ensemble ensemble)
	{
		try
		{
			int i = ensemble.trace(0).data().length();
			float f = ensemble.trace(0).data().getSampleInterval();
			try
            {
				this.traceLength = i;
				this.sampleInterval = f;
				this.sampleBuffer = new float[this.bufferSize];
				// The input interval is floored at 0.1.
				if (this.sampleInterval < 0.1F) {
					this.sampleInterval = 0.1F;
				}	
            }
            catch (Exception GeopsyException) 
            {
      		    throw passThrough(GeopsyException);
            }
			CompressedSeismicFile compressedSeismicFile = new CompressedSeismicFile();
			String str1 = RefractionSession2.instance().projectPath() + "";
			String str2 = strings[29];
			String str3 = str1 + str2 + "" + RefractionSession2.instance().projectName() + strings[60] + strings[74];
			try
            {
				compressedSeismicFile.setFileName(str3);
				// Output sampling comes from the compressed file, not from the SEG-Y input.
				this.samplesPerTrace = compressedSeismicFile.samplesPerTrace();
				this.interpolatedInterval = compressedSeismicFile.sampleInterval();
				this.totalTime = (this.samplesPerTrace * this.interpolatedInterval);
				if (this.totalTime < 0.0D) {
					this.totalTime = 0.0F;
				}
			}
			catch (Exception GeopsyException) 
			{
		     throw passThrough(GeopsyException);
			}
			// For example, 1003 samples at interval 2 give totalTime 2006 and outputSampleCount
			// 1003. That is 100 blocks, so outputSampleCount is trimmed to 1000, blockSize is 14
			// and bytesPerTrace is 1404.
			this.outputSampleCount = (int)(0.5D + this.totalTime / this.interpolatedInterval);
			this.blockCount = (this.outputSampleCount / this.interpolationBlock);
			// There is always at least one block; for example, 4 output samples give 0 blocks,
			// raised to 1, so 10 samples are written.
			this.blockCount = Math.max(this.blockCount, 1);
			this.outputSampleCount = (this.interpolationBlock * this.blockCount);
			this.interpolatedBuffer = new float[this.outputSampleCount];
			this.blockSize = (4 + this.interpolationBlock);
			this.bytesPerTrace = (4 + this.blockSize * this.blockCount);
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}// End of Method configureSampling ()

	/**
	 * Returns its argument unchanged, so throw passThrough(e) rethrows the same exception to the
	 * enclosing catch.
	 */
	private static Exception passThrough(Exception RuntimeException) { return RuntimeException; }

	/**
	 * Filled once by the static initializer; every message, key, column and file name in the class
	 * is an index into it.
	 */
	public static final String[] strings;

	// Decodes the string table used by this action
	static
	{
		// Sized for 91 entries, indexes 0 to 90 as used above.
		String[] decoded = new String[91];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0012';
		int position = -1;
		decode:
		for (; sourceLength > 0;)
		{
			int seed = 111;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			for (;;)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int key;
					switch (index % 7)
					{
						case 0:
							key = 24;
							break;
						case 1:
							key = 35;
							break;
						case 2:
							key = 70;
							break;
						case 3:
							key = 84;
							break;
						case 4:
							key = 104;
							break;
						case 5:
							key = 105;
							break;
						default:
							key = 9;
							break;
					}
					// Each char is XORed with the seed combined with a key chosen by its position
					// modulo 7; XOR is its own inverse.
					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				// The first source is read with seed 111; once it is used up, the second source is
				// read with seed 48 until its end.
				if (pass == 0)
				{
					if (position >= sourceLength)
					{
						break decode;
					}
					chunkLength = source.charAt(position);
				}
				else
				{
					if (position < sourceLength)
					{
						chunkLength = source.charAt(position);
						continue decode;
					}
					source = "";
					sourceLength = "".length();
					chunkLength = '\t';
					position = -1;
				}
				seed = 48;
				position++;
				chunk = source.substring(position, position + chunkLength);
				pass = 0;
			}
		}
		strings = decoded;
	} // End of Static Initializer ()
}//end of Class SegyImportAction
