/*
 * Keeps an on-disk index of seismic traces grouped into fixed-width bins by a header value, and
 * shows the bins as rows of a three-column Swing table. The constructor reads a big-endian index
 * file under a data directory. initialize and then indexTraces sort an ensemble's traces into
 * bins, and each bin buffers raw trace records and appends them to its own file. save flushes the
 * bins and rewrites the index, and readBinIntoEnsemble loads one bin's file back into an ensemble
 * with rebuilt header keys and scaled samples. Many loops stop early when the shared static root
 * string is non-null.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SeismicBinTable extends AbstractTableModel {
	/**
	 * dataFilePath is the index file inside dataPath; each bin's trace file also lives under
	 * dataPath, named with the bin index appended.
	 */
	protected String					dataPath, dataFilePath;
	protected boolean					loaded;
	/**
	 * traceRecordSize is the number of bytes per stored trace: the header followed by sampleCount
	 * 16-bit samples.
	 */
	protected int						version, 
										sampleCount,
										traceHeaderSize,
										traceRecordSize;	
	protected float						sampleInterval;
	protected double					binSize;	
	protected ArrayList<SeismicBin>		bins;
	/**
	 * Reused across readBinIntoEnsemble calls and reallocated only when its length no longer
	 * equals sampleCount.
	 */
	protected float[]					sampleBuffer;
	protected boolean					initialized;
	/**
	 * Holds the (suffix, group) pairs already indexed; only initialize resets it, so repeated
	 * indexTraces calls skip traces seen before.
	 */
	protected HashMap_Integers<Integer>	seenKeys;
	
	public boolean isLoaded() 				{ return loaded; 	}
	public double  getBinSize()				{ return binSize;	}
	public int     getBinCount()			{ return bins.size();	}
	public SeismicBin getBin(int i)			{ return bins.get(i);	}
	
	/**
	 * Leaves loaded false and returns early if the directory or index file is missing or the magic
	 * number does not match; read errors go to ExceptionMonitor instead of being thrown.
	 */
	public SeismicBinTable(String path) {
		String root = getCurrentRoot();
		loaded = false;
		bins = new ArrayList<SeismicBin>();
		initialized = false;
	
		try {
			version = -9999;
			loaded = false;
			RandomAccessFile	file;
			int					newVersion, i, 
								newBinCount;
			SeismicBin			newBin;
			
			dataPath = path;
			dataFilePath = "" + dataPath + stringTable[10];
			if (Tools_FileSystem.exists_path(dataPath) == false)
				return;
			if (Tools_FileSystem.exists_file(dataFilePath) == false)
				return;
			
			file = new RandomAccessFile(dataFilePath, stringTable[0]);
			
			version = 1001;
			// RandomAccessFile reads big-endian, which matches what save writes.
			newVersion = file.readInt();
			if (newVersion != 5645645) {
				file.close();
				return;
			}
			newVersion = file.readInt();
			version = newVersion;
			// Only versions 1000 and 1001 have a known layout; any other version closes the file
			// with loaded still false.
			if (version == 1000 || version == 1001) {
				sampleInterval = file.readFloat();
				traceHeaderSize = file.readInt();
				sampleCount = file.readInt();
				newBinCount = file.readInt();
				binSize = file.readDouble();
				// Example: a 240-byte header and 1000 samples give 240 + 2*1000 = 2240 bytes per
				// trace.
				traceRecordSize = traceHeaderSize + 2 *sampleCount;
				
				for (i = 0; i < newBinCount; i++) {
					newBin = new SeismicBin();
					newBin.binIndex = file.readInt();
					newBin.traceCount = file.readInt();
					newBin.startTime = file.readDouble();
					newBin.endTime = file.readDouble();
					newBin.filePath = "" + dataPath + stringTable[12] + Integer.toString(newBin.binIndex);
					bins.add(newBin);
					if (root != null) {
						return;
					}
				}
			 	// Set only after every bin entry has been read, so getRowCount reports zero for a
			 	// partly read file.
			 	loaded = true;
			}
			file.close();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void readBinIntoEnsemble(int in_bin, Ensemble in_ensemble, boolean in_keepHeaders) throws Exception {
		readBinIntoEnsemble(in_bin, in_ensemble, in_keepHeaders, true);
	}
	/**
	 * With in_clear false the traces are added after those already in the ensemble. Throws if the
	 * bin file's size is not exactly traceCount records or if the read comes up short; an
	 * out-of-range or empty bin returns with nothing added.
	 */
	public void readBinIntoEnsemble(int in_bin, Ensemble in_ensemble, boolean in_keepHeaders, boolean in_clear) throws Exception {
		String root = getCurrentRoot();
		try {		
			SeismicBin			bin;
			int					traceDataSize,
								i, sampleOffset, headerOffset,
								readCount, j, key0, key1, key60,
								key0Value, key1Value, key60Value;
			EnsembleTrace		ensTrace;
			float				mult;
			RandomAccessFile 	file;			
			ByteBuffer			newBuffer;
			short				hdrShort;
			boolean				inkishSwap;
			
			if (in_clear == true)
				in_ensemble.clearTraces(false);
			
			if (in_bin < 0 || in_bin >= bins.size())
				return;
			bin = bins.get(in_bin);
			if (bin.traceCount < 1)
				return;
			// Example: 3 traces of 2240 bytes need a file of exactly 6720 bytes.
			traceDataSize = bin.traceCount * traceRecordSize;
			
			file = new RandomAccessFile(bin.filePath, stringTable[9]);
			if (file.length() != traceDataSize) {
				file.close();
				throw new Exception(stringTable[3]);
			}
			newBuffer = ByteBuffer_Shared.buffer(0, traceDataSize);
			// Starts big-endian; once a trace's marker matches only in little-endian, the buffer
			// stays little-endian for the remaining traces of this call.
			newBuffer.order(ByteOrder.BIG_ENDIAN);
			readCount = file.read(newBuffer.array(), 0, traceDataSize);
			file.close();
			if (readCount != traceDataSize)
				throw new Exception(stringTable[7]);
			
			// addEntry returns the dictionary index of each header field, and putInt and putLong
			// below use that index.
			key0 = in_ensemble.dictionary().addEntry(stringTable[14], stringTable[13], DataType.Int);
			key1 = in_ensemble.dictionary().addEntry(stringTable[4], stringTable[1], DataType.Int);
			key60 = in_ensemble.dictionary().addEntry(stringTable[4], stringTable[17], DataType.Long);
			if (sampleBuffer == null)
				sampleBuffer = new float[sampleCount];
			if (sampleBuffer.length != sampleCount)
				sampleBuffer = new float[sampleCount];
			
			traceLoop:
			for (i = 0; i < bin.traceCount; i++) {
				headerOffset = traceRecordSize * i + 0;
				// each trace starts with a marker; if it doesn't match big-endian, switch to little-endian
				inkishSwap = true;
				j = newBuffer.getInt(headerOffset);
				if (root != null) {
					return;
				}
				if (j == 8254829) {
					inkishSwap = false;
				}
				if (inkishSwap == true) {
					newBuffer.order(ByteOrder.LITTLE_ENDIAN);
					j = newBuffer.getInt(headerOffset);
					if (j != 8254829) {
						throw new Exception(stringTable[16]);
					}
				}
				
				// Header layout: marker at 0, an int at 4, an int at 8, a float scale at 12 and an
				// int at 16 that is widened to long.
				key0Value = newBuffer.getInt(headerOffset + 8);
				key1Value = newBuffer.getInt(headerOffset + 4);
				mult = newBuffer.getFloat(headerOffset + 12);
				key60Value = newBuffer.getInt(headerOffset + 16);
				ensTrace = in_ensemble.addTrace();
				ensTrace.header().putInt(key0, key0Value);
				ensTrace.header().putInt(key1, key1Value);
				ensTrace.header().putLong(key60, key60Value);
			
				sampleOffset = headerOffset + traceHeaderSize;
				for (j = 0; j < sampleCount; j++) {
					hdrShort = newBuffer.getShort(sampleOffset + 2 *j);
					// Samples are stored as shorts and divided by the header scale; e.g. a stored
					// 500 with scale 100 gives 5.0. Because this is float division, a zero scale
					// yields infinity or NaN rather than an exception.
					sampleBuffer[j] = hdrShort / mult;
					if (root != null) {
						break traceLoop;
					}
				}
				ensTrace.data().insertArray(sampleBuffer, sampleBuffer.length);
				ensTrace.data().setSampleInterval(sampleInterval);
				if (root != null) {
					break;
				}
			}
			Tools_Ensemble.killTraces(in_ensemble);
			return;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Must run before indexTraces or save. It empties the bins and the seen-pair set, and leaves
	 * initialized false if the dataPath given to the constructor does not exist.
	 */
	public void initialize(double in_binSize, int in_traceHeaderSize, int in_traceRecordSize, float in_sampleInterval, int in_sampleCount) {
		try {		
			initialized = false;
			bins.clear();
			loaded = false;
			
			//check bin size
			binSize = Math.max(in_binSize, 10.0);
			traceHeaderSize = in_traceHeaderSize;
			// traceRecordSize is taken as given here, not derived from the header size and sample
			// count as the constructor does.
			traceRecordSize = in_traceRecordSize;
			sampleInterval = in_sampleInterval;
			sampleCount = in_sampleCount;

			if (Tools_FileSystem.exists_path(dataPath) == false) {
				return;
			}
			seenKeys = new HashMap_Integers<Integer>();
			initialized = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Throws if initialize has not succeeded, and does nothing unless the ensemble dictionary has
	 * all three header entries checked below.
	 */
	public void indexTraces(Ensemble in_ensemble) throws Exception {
		String root = getCurrentRoot();
		try {		
			SeismicBin			bin;
			EnsembleTrace		trace;
			int					j, 
								ensCount, binNumber,
								key0, key1, key54, sourceGroup, sourceSuffix;
			double				offset;
			boolean				hasGroup;

			if (initialized == false)
				throw new Exception(stringTable[11]);
			hasGroup = false;
			if (in_ensemble.dictionary().containsEntry(stringTable[4], stringTable[23]) == true &&
				in_ensemble.dictionary().containsEntry(stringTable[4], stringTable[8]) == true &&
				in_ensemble.dictionary().containsEntry(stringTable[4], stringTable[24]) == true)
				hasGroup = true;
			if (hasGroup == false)
				return;
			
			key54 = in_ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[22]);
			key0 = in_ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[8]);
			key1 = in_ensemble.dictionary().getEntryIndex(stringTable[4], stringTable[24]);
			ensCount = in_ensemble.traceCount();
			for (j = 0; j < ensCount; j++) {
				trace = in_ensemble.trace(j);
				sourceGroup = trace.header().getInt(key1);			
				sourceSuffix = trace.header().getInt(key0);
				if (root != null) {
					return;
				}
				// Each (suffix, group) pair is indexed once; later traces with the same pair are
				// skipped and not binned.
				if (seenKeys.containsKey(sourceSuffix, sourceGroup) == true)
					continue;
				seenKeys.put(new Integer(0), sourceSuffix, sourceGroup);
				offset = trace.header().getDouble(key54);
				
				// add bins until the target bin exists
				binNumber = (int)(offset / binSize);
				// Example: offset 25 with binSize 10 gives bin 2; if only bin 0 exists, bins 1 and
				// 2 are created starting at 10 and 20. Offsets between -binSize and 0 truncate to
				// bin 0, while lower ones give a negative index that bins.get rejects.
				while (binNumber >= bins.size()) {
					bin = new SeismicBin();
					bin.startTime = binSize * (bins.size());
					bin.endTime = bin.startTime + binSize;
					bin.binIndex = bins.size();
					bin.filePath = "" + dataPath + stringTable[21] + Integer.toString(bin.binIndex);
					bins.add(bin);
					if (root != null) {
						break;
					}
				}
				bin = bins.get(binNumber);
				// Copies the first traceRecordSize bytes of the trace's record into this bin's
				// buffer.
				bin.append(trace.record);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Throws if not initialized. Bins are flushed first so that their files hold the pending
	 * records before the index records each traceCount. After writing, loaded is set so the table
	 * shows the bins.
	 */
	public void save() throws Exception {
		String root = getCurrentRoot();
		try {		
			RandomAccessFile file;
			
			if (initialized == false)
				throw new Exception(stringTable[2]);
			
			for (SeismicBin bin : bins) {
				bin.flush();
				if (root != null) {
					break;
				}
			}
			
			file = new RandomAccessFile(this.dataFilePath,  stringTable[0]);
			// The index is always written as version 1001, in the same layout the constructor
			// reads.
			version = 1001;
			file.writeInt(5645645);
			file.writeInt(version);
			if (version == 1000 || version == 1001) {
				file.writeFloat(sampleInterval);
				file.writeInt(traceHeaderSize);
				file.writeInt(sampleCount);
				file.writeInt(bins.size());
				file.writeDouble(binSize);
				for (SeismicBin bin : bins) {
					file.writeInt(bin.binIndex);
					file.writeInt(bin.traceCount);
					file.writeDouble(bin.startTime);
					file.writeDouble(bin.endTime);
					if (root != null) {
						return;
					}
				}
			}
			file.close();
			loaded = true;
			// Makes listening tables query the row count and cells again.
			this.fireTableDataChanged();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public boolean isValid() {
		boolean			result;
		
		result = true;
		return (result);
	}		
	
	// TableModel Overrides
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)		{ return false; }
	/**
	 * Headers for columns 0 to 2 come from fixed string-table entries, and any other column gets a
	 * fallback entry.
	 */
	@Override
	public String  getColumnName(int column) {
		try {
			if (column == 0)
				return (stringTable[20]);
			if (column == 1)
				return (stringTable[19]);
			if (column == 2)
				return (stringTable[18]);
			return(stringTable[6]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return (stringTable[5]);
	}
	/**
	 * The row count stays zero until the index has been loaded or saved, even if indexTraces has
	 * already built bins.
	 */
	@Override
	public int getRowCount() {
		if (loaded == false)
			return (0);
		return (bins.size());
	}
	@Override
	public int getColumnCount()	{ return (3); }
	/**
	 * Start and end are cut to whole numbers by an int cast; e.g. 12.7 shows as "12".
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			if (loaded == false)
				return ("");
			if (columnIndex == 0)
				return (Integer.toString((int)bins.get(rowIndex).startTime));
			if (columnIndex == 1)
				return (Integer.toString((int)bins.get(rowIndex).endTime));
			if (columnIndex == 2)
				return (Integer.toString(bins.get(rowIndex).traceCount));
			return(stringTable[15]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return (stringTable[15]);
	}
	
	/**
	 * Holds one bin's time range and trace count, and buffers up to capacity raw trace records
	 * before appending them to filePath.
	 */
	public class SeismicBin {
		public double			startTime, endTime;
		/**
		 * traceCount counts every appended trace, including those still buffered; fillCount counts
		 * only records not yet written.
		 */
		public int				binIndex = 0, traceCount = 0;
		public String			filePath;
		public ArrayList<SeismicBin> children = new ArrayList<SeismicBin>();
		
		public int 				fillCount = 0, capacity = 100;
		/**
		 * Allocated on the first append with room for capacity records at the traceRecordSize in
		 * effect then.
		 */
		public ByteBuffer 		buffer = null;	
		private static final 	String writeMode;
		
		// decodes the file mode string
		static {
			char[] charData = "".toCharArray();
			for (int i = 0; i < charData.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 57;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 23;
					break;
				}
				charData[i] = (char)(charData[i] ^ (110 ^ mask));
			}
			writeMode = new String(charData).intern();
		}
		
		/**
		 * When the buffer already holds capacity records, flush writes them first and the new
		 * record goes to slot 0; e.g. the 101st trace triggers a write of the first 100.
		 */
		public void append(ByteBuffer in_data) throws Exception {
			String root = getCurrentRoot();
			try {		
				int i;
				
				if (buffer == null)
					buffer = ByteBuffer.allocate(capacity * traceRecordSize);
				if (fillCount >= capacity)
					flush();
				
				// Byte offset of the next free record slot in the buffer.
				i = traceRecordSize * fillCount;
				byte[] inArray = in_data.array();
				byte[] bufferArray = buffer.array();
				for (int j = 0; j < traceRecordSize; j++) {
					bufferArray[j + i] = inArray[j];
					if (root != null) {
						return;
					}
				}
				fillCount++;
				traceCount++;
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
		}

		/**
		 * Does nothing when nothing is buffered. Seeks to the current end before writing, so the
		 * file grows across flushes until it holds traceCount records, the size
		 * readBinIntoEnsemble checks for.
		 */
		public void flush() throws Exception {
			try {				
				if (fillCount < 1)
					return;
				
				RandomAccessFile file = new RandomAccessFile(filePath, writeMode);
				file.seek(file.length());
				file.write(buffer.array(), 0, fillCount * traceRecordSize);
				file.close();
				// Reset only after the write succeeds, so a failed write keeps the records
				// buffered.
				fillCount = 0;
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
		}
	}
	
	// Obfuscator residue: the guard string of the profile classes (SeismicProfile's current root); null lets them run.
	private static String currentRoot;
	public static void setCurrentRoot(String value) { currentRoot = value; }
	public static String getCurrentRoot() { return currentRoot; }

	/**
	 * Indexed by fixed positions throughout the class for file modes, dictionary names, column
	 * headers and messages.
	 */
	private static final String[] stringTable;
	// decodes the string table: length-prefixed chunks, first part with key 43, second with key 86
	static {
		String[] strings = new String[25];
		int index = 0;
		String current = "";
		int step = current.length();
		int c = 2;
		int s = 0;
		int decodeKey = 43;
		boolean lastPart = false;
		// Each pass decodes the chunk at s of length c and takes the next char as the length of
		// the following chunk. When the current text runs out, the loop switches once to the
		// second text and key.
		while (step > 0) {
			strings[index++] = String_Loop0(current.substring(s, s + c), decodeKey);
			s += c;
			if (s < step) {
				c = current.charAt(s);
				s++;
				continue;
			}
			if (lastPart)
				break;
			current = "taif(h\niblp$j\\INK";
			step = current.length();
			c = 6;
			s = 0;
			decodeKey = 86;
			lastPart = true;
		}
		stringTable = strings;
	}
	
	/**
	 * XORs each char with the key combined with one of seven fixed values chosen by position mod
	 * 7, and interns the result.
	 */
	private static String String_Loop0(String in_string, int in_decode) {
		char[] charData = in_string.toCharArray();
		for (int i = 0; i < charData.length; i++) {
			int decode_mod;
			switch (i % 7) {
			case 0:
				decode_mod = 109;
				break;
			case 1:
				decode_mod = 81;
				break;
			case 2:
				decode_mod = 89;
				break;
			case 3:
				decode_mod = 67;
				break;
			case 4:
				decode_mod = 27;
				break;
			case 5:
				decode_mod = 74;
				break;
			default:
				decode_mod = 111;
				break;
			}
			charData[i] = (char)(charData[i] ^ (in_decode ^ decode_mod));
		}
		return new String(charData).intern();
	}
}
