/*
 * Builds a straight seismic profile of evenly spaced points between two map positions, where each
 * point owns a binary file of trace records. The first constructor lays out the points and writes
 * an empty 100-byte header into each point file. The second constructor rebuilds the same points
 * from a saved header file. applyGeometryTo gathers traces whose source lies inside the search
 * radius of a point, scales them to 16-bit samples and queues them on that point. flushTraces
 * appends the queued records to the point files, and save also writes the record counts and the
 * profile header. readTraceData decodes a point file back into an Ensemble, which the bin-index
 * rebuild and the image builders depend on.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.EnsembleGeometryHeaders;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.EnsembleFile;
import com.BrasaLin.Stack.ProgressGuard;
import com.BrasaLin.Stack.StackInfo;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SeismicProfile {
	/**
	 * Amplitude source sampled by buildSampleImage; it must be set through setSource before that
	 * method runs.
	 */
	protected ProgressGuard traceSource;

	public void setSource(ProgressGuard source) {
		this.traceSource = source;
	}

	/**
	 * One station on the profile: its map position, its index along the line, how many records its
	 * file holds, the path of that file, and records gathered but not yet written.
	 */
	public static class ProfilePoint {
		public double x, y;
		/**
		 * A value of -9999 marks a point rebuilt from the header file whose count is not yet
		 * known; readTraceData then takes it from the file header.
		 */
		public int traceNumber = 0;
		public int recordCount = 0;
		public String fileName;
		/**
		 * Filled by applyGeometryTo and emptied by flushTraces once the records are appended to
		 * fileName.
		 */
		public ArrayList<TraceRecord> pendingRecords = new ArrayList<TraceRecord>();
	}

	public float[][] grid = null;
	public double minBound, maxBound;

	/**
	 * Stays -9999 for a new profile until save sets it to 1001. When it is 1001 or more,
	 * readTraceData also fills the extra Long header column.
	 */
	protected int version = -9999;
	protected String indexPath;
	protected SeismicBinTable index;

	/**
	 * Bytes before the samples in each trace record. The marker, four ints and a float fill the
	 * first 20 bytes.
	 */
	protected int headerSize = 40;
	/**
	 * The value 24 is only a start value. Both constructors reset it to headerSize + 2 *
	 * sampleCount, for example 40 + 2*1000 = 2040 bytes for 1000 samples.
	 */
	protected int recordSize = 24;
	/**
	 * Each point file starts with this header: x at byte 0, y at 8, trace number at 16 and record
	 * count at 20.
	 */
	protected int fileHeaderSize = 100;

	protected ArrayList<ProfilePoint> points = new ArrayList<ProfilePoint>();

	public static final String dataSuffix;

	protected String basePath;

	protected String headerFilePath;
	protected String objectName;
	protected String directory;

	protected EnsembleFile ensembleIO = new EnsembleFile();

	/**
	 * The negative start value makes applyGeometryTo take the interval from the first trace it
	 * accepts.
	 */
	protected float sampleInterval = -9999.0f;

	protected double azimuth;
	protected double searchRadius, spacing, length;
	protected double startX, startY, endX, endY;
	protected float[] sampleBuffer;

	/**
	 * When either flag is set, applyGeometryTo projects each source onto the profile line before
	 * it searches for nearby points.
	 */
	public boolean mirrorX = false;
	public boolean mirrorY = false;

	protected int sampleCount = 0;
	protected StackInfo stackInfo;
	protected String workDir = "";
	protected String tracesDir = "";
	protected TraceStack stackGrid;

	/**
	 * Inclusive offset window; applyGeometryTo skips traces whose offset header lies outside it.
	 */
	public double minValue = 0.0;
	public double maxValue = 100000.0;
	private static String currentRoot;

	public int getVersion() {
		return this.version;
	}

	/**
	 * Returns true when the bin index must be rebuilt: the index is not loaded, its bin size
	 * differs from the requested one by more than 0.01, or the check throws.
	 */
	public boolean isOffsetChanged(double offset) {
		try {
			if (!this.index.isLoaded()) {
				return true;
			}
			double binDiff = Math.abs(offset - this.index.getBinSize());
			if (binDiff > 0.01) {
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return true;
		}
		return false;
	}

	public SeismicBinTable getIndex() {
		return this.index;
	}

	/**
	 * Rebuilds the bin index from scratch. It deletes and recreates the index directory, sets up
	 * the table with the record geometry, then reads each point's traces with their raw records
	 * kept. It passes them through the refraction session before indexing and saves the table when
	 * done. Errors are only logged.
	 */
	public void rebuildWithProgress(double binSize, final JProgressBar progress) {
		String root = SeismicProfile.getCurrentRoot();
		try {
			Tools_FileSystem.deletePathIfExists(this.indexPath);
			indexPath = Tools_FileSystem.confirmSubDirectoryExists(basePath, stringTable[16]);
			index.initialize(binSize, headerSize, recordSize, sampleInterval, sampleCount);
			Ensemble ensemble = new Ensemble();
			progress.setMinimum(0);
			progress.setMaximum(getTraceCount());
			int i = 0;
		
			while (i < getTraceCount()) {
				progress.setValue(i);
				// Forces a repaint at once so the bar moves while this loop holds the calling
				// thread.
				progress.paintImmediately(0, 0, 555, 25);
				
				// The raw record bytes must be kept here, because index.indexTraces may rely on
				// trace.record.
				readTraceData(i, ensemble, true);
				RefractionSession2.getInstance().prepareEnsemble(ensemble, false, false);

				index.indexTraces(ensemble);
				i++;
				if (root != null) return;
				if (root == null) continue;
			}
		
			progress.setValue(0);
			index.save();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return;
		}
	}

	public int getTraceCount() {
		return this.points.size();
	}

	public ProfilePoint getPoint(int index) {
		return this.points.get(index);
	}

	/** The trace number of a point (its stack trace's key) and its distance along the profile (its value). */
	public int getKey(int index) {
		return this.points.get(index).traceNumber;
	}

	public double getValue(int index) {
		// The distance is measured from the start point, not from the previous point, so it grows
		// steadily along the line.
		return Math.hypot(this.points.get(index).x - this.startX, this.points.get(index).y - this.startY);
	}

	public double getPointX(int index) {
		return this.points.get(index).x;
	}

	public double getPointY(int index) {
		return this.points.get(index).y;
	}

	public String getBasePath() {
		return this.basePath;
	}

	public String getObjectName() {
		return this.objectName;
	}

	public String getDirectory() {
		return this.directory;
	}

	/**
	 * Simple concatenation with no separator added, so directory must already end with a
	 * separator.
	 */
	public String resolvePath(String relativePath) { return this.directory + "" + relativePath; }

	public ArrayList<String> listDirectoryFiles() {
		try {
			return Tools_FileSystem.files(this.directory, false, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure the error is logged and null is returned, so callers must check for null.
			return null;
		}
	}

	public ArrayList<String> listTraceFiles() {
		try {
			return Tools_FileSystem.files(this.tracesDir, false, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Writes an ensemble to the traces directory. Errors are logged and then rethrown.
	 */
	public void writeTrace(String fileName, Ensemble ensemble, float xPos, float yPos, int elevationCode) throws Exception {
		try {
			String filePath = this.tracesDir + "" + fileName;
			this.ensembleIO.writeEnsemble(filePath, ensemble, xPos, yPos, elevationCode);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	public void writeTraceAt(String relativePath, Ensemble ensemble, float xPos, float yPos, int elevationCode) throws Exception {
		try {
			String filePath = this.resolvePath(relativePath);
			this.ensembleIO.writeEnsemble(filePath, ensemble, xPos, yPos, elevationCode);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Reads an ensemble file from the traces directory and returns null if it is missing. It
	 * stamps each trace i with the index i and with the x and y of profile point i. The file must
	 * therefore hold no more traces than the profile has points, or getPointX throws.
	 */
	public Ensemble loadTrace(String fileName) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			String filePath = this.tracesDir + "" + fileName;
			if (!Tools_FileSystem.exists_file(filePath)) {
				return null;
			}
			Ensemble ea = this.ensembleIO.readEnsemble(filePath);
			// addEntry returns the column index used for the puts below.
			int colTrace = ea.dictionary().addEntry(stringTable[24], stringTable[20], DataType.Int);
			int colX = ea.dictionary().addEntry(stringTable[15], stringTable[0], DataType.Double);
			int colY = ea.dictionary().addEntry(stringTable[15], stringTable[9], DataType.Double);
			int i = 0;
	
			l1: 		while (i < ea.traceCount()) {
				if (root != null) return ea;
				Column_Abstract hdr = ea.trace(i).header();
				double xPos = getPointX(i);
				double yPos = getPointY(i);
				hdr.putInt(colTrace, i);
				hdr.putDouble(colX, xPos);
				hdr.putDouble(colY, yPos);
				i++;
		
			if (root != null) break l1; }
		
			return ea;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Works the same way as loadTrace but resolves the path against directory and writes under
	 * other header names.
	 */
	public Ensemble loadTraceAt(String relativePath) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			String filePath = this.resolvePath(relativePath);
			if (!Tools_FileSystem.exists_file(filePath)) {
				return null;
			}
			Ensemble ea = this.ensembleIO.readEnsemble(filePath);
			int colTrace = ea.dictionary().addEntry(stringTable[15], stringTable[34], DataType.Int);
			int colX = ea.dictionary().addEntry(stringTable[15], stringTable[12], DataType.Double);
			int colY = ea.dictionary().addEntry(stringTable[15], stringTable[25], DataType.Double);
			int i = 0;
	
			l1: 		while (i < ea.traceCount()) {
				if (root != null) return ea;
				Column_Abstract hdr = ea.trace(i).header();
				double xPos = getPointX(i);
				double yPos = getPointY(i);
				hdr.putInt(colTrace, i);
				hdr.putDouble(colX, xPos);
				hdr.putDouble(colY, yPos);
				i++;
		
			if (root != null) break l1; }
		
			return ea;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	public float getSampleInterval2() {
		return this.sampleInterval;
	}

	public double getStartX() {
		return this.startX;
	}

	public double getEndX() {
		return this.endX;
	}

	public double getStartY() {
		return this.startY;
	}

	public double getEndY() {
		return this.endY;
	}

	public int getSampleCount() {
		return this.sampleCount;
	}

	public StackInfo getStackInfo() {
		return this.stackInfo;
	}

	public String getWorkDir() {
		return this.workDir;
	}

	public String getTracesDir() {
		return this.tracesDir;
	}

	/**
	 * Cleans the name first and then requires at least two characters and no existing entry of
	 * that name in the traces directory. A null name or an error gives false.
	 */
	public boolean isNameAvailable(String name) {
		try {
			if (name == null) {
				return false;
			}
			name = Tools_Strings.removeCrap(name, true);
			if (name.length() < 2) {
				return false;
			}
			return !Tools_FileSystem.exists_path(tracesDir + "" + name);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return false;
		}
	}

	/**
	 * Creates the work and traces subdirectories and opens the stack info and the stack grid sized
	 * to the current point count. It must run after points is filled, so both constructors call it
	 * last. Failures are only logged, which leaves the stack fields null.
	 */
	protected void initWorkspace() {
		try {
			this.workDir = Tools_FileSystem.confirmSubDirectoryExists(this.basePath, stringTable[14]);
			this.tracesDir = Tools_FileSystem.confirmSubDirectoryExists(this.workDir, stringTable[2]);
			String stackPath = this.workDir + "" + stringTable[11];
			this.stackInfo = new StackInfo(stackPath);
			String gridPath = this.workDir + "" + stringTable[23];
			this.stackGrid = new TraceStack(gridPath, this.getTraceCount(), this);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	public TraceStack getStackGrid() {
		return this.stackGrid;
	}

	/**
	 * Builds an image of the stacked traces with one column per profile point and one row per
	 * stack sample. The time step spreads the stack's time span over gridWidth - 1 intervals. For
	 * example, 0 to 2000 over 1001 samples gives a step of 2.0. It returns null on error.
	 */
	public PaintableGrid buildGridImage() {
		String root = SeismicProfile.getCurrentRoot();
		try {
			int gridWidth = this.stackInfo.getSampleCount();
			float startTime = (float) this.stackInfo.getStartTime();
			float endTime = (float) this.stackInfo.getEndTime();
			float deltaTime = (endTime - startTime) / (float) (gridWidth - 1);
			// The stack grid must be configured with the same axis before interpolate is called
			// for each point.
			this.stackGrid.configure(startTime, deltaTime, gridWidth);
			PaintableGrid imageGrid = new PaintableGrid(this.points.size(), gridWidth);
			int x = 0;
	
			l1: 		while (x < this.points.size()) {
				float[] column = this.stackGrid.interpolate(x);
				if (root != null) return imageGrid;
				int z = 0;
		
				l2: 			while (z < gridWidth) {
					imageGrid.setValue(x, z, column[z]);
					z++;
			
				if (root == null) continue; if (root != null) break l2; }
		
				x++;
		
			if (root != null) break l1; }
		
			imageGrid.setAxis(startTime, deltaTime);
			return imageGrid;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	/**
	 * Creates a new profile from (x1, y1) toward (x2, y2). It keeps the direction but shortens the
	 * line so that it ends exactly on the last point. It also creates each point's file with a
	 * zero record count.
	 */
	public SeismicProfile(String baseDir, double x1, double y1, double x2, double y2, double traceSpacing, double searchRadius) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			this.basePath = baseDir;
			this.objectName = Tools_FileSystem.getObjectName(this.basePath);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.basePath, stringTable[13]);
			this.headerFilePath = this.basePath + "" + stringTable[33];
			this.indexPath = Tools_FileSystem.confirmSubDirectoryExists(this.basePath, stringTable[32]);
			this.index = new SeismicBinTable(this.indexPath);
			this.sampleCount = RefractionSession2.getInstance().getSampleCount();
			double dx = x2 - x1;
			double dy = y2 - y1;
			double totalLength = Math.sqrt(dx * dx + dy * dy);
			this.azimuth = Math.atan2(dy, dx);
			// Adding 0.9 rounds up when the fraction is at least 0.1. A 1000 m line at 25 m gives
			// 40.9, so 40 points; 1002.5 m gives 41.0, so 41 points.
			int numPoints = (int) (0.9 + totalLength / traceSpacing);
			this.searchRadius = searchRadius;
			this.spacing = traceSpacing;
			// The length is set from the point count, not the requested line, so 40 points at 25 m
			// give 975 m, and endX and endY fall on the last point.
			this.length = traceSpacing * (double) (numPoints - 1);
			this.startX = x1;
			this.startY = y1;
			this.endX = this.startX + this.length * Math.cos(this.azimuth);
			this.endY = this.startY + this.length * Math.sin(this.azimuth);
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
			int pointIndex = 0;
	
			build: {
				while (pointIndex < numPoints) {
					double distance = traceSpacing * (double) pointIndex;
					ProfilePoint point = new ProfilePoint();
					point.traceNumber = pointIndex;
					point.recordCount = 0;
					point.x = this.startX + distance * Math.cos(this.azimuth);
					point.y = this.startY + distance * Math.sin(this.azimuth);
					point.fileName = baseDir + "" + String.format(stringTable[21], point.traceNumber);
					// Only the first 24 header bytes are set; the rest of the 100 bytes are
					// written as they are in the buffer.
					buffer.putDouble(0, point.x);
					buffer.putDouble(8, point.y);
					buffer.putInt(16, point.traceNumber);
					buffer.putInt(20, point.recordCount);
					RandomAccessFile raf = new RandomAccessFile(point.fileName, stringTable[7]);
					raf.write(buffer.array(), 0, this.fileHeaderSize);
					raf.close();
					this.points.add(point);
					pointIndex++;
			
					if (root != null) break build;
				}
		
				// The record size can be fixed only here, after sampleCount has come from the
				// refraction session.
				this.recordSize = this.headerSize + 2 * this.sampleCount;
				this.initWorkspace();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
		if (RefractionSession2.getContext() == null) {
			SeismicProfile.setCurrentRoot("");
		}
	}

	/**
	 * Reads a point's traces without keeping the raw record bytes. Errors are logged and rethrown.
	 */
	public void readTrace(int index, Ensemble ensemble) throws Exception {
		try {
			this.readTraceData(index, ensemble, false);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Clears the ensemble and refills it with one trace per record in the point's file. Each
	 * sample is read as a short and divided by the record's scale. When preserveHeaders is set,
	 * the raw record bytes are also copied into trace.record.
	 */
	public void readTraceData(int traceIndex, Ensemble ensemble, boolean preserveHeaders) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			ensemble.clearTraces(false);
			ProfilePoint point = this.points.get(traceIndex);
			RandomAccessFile raf = new RandomAccessFile(point.fileName, stringTable[7]);
			// The full file length is used only when the record count is still unknown (negative).
			// Otherwise the size is computed from the count.
			int expectedSize = (int) raf.length();
			if (point.recordCount >= 0) {
				expectedSize = this.fileHeaderSize + point.recordCount * this.recordSize;
			}
			// A file whose length does not match the count, for example after a partial write, is
			// rejected before any parsing.
			if ((long) expectedSize != raf.length()) {
				raf.close();
				throw new Exception(stringTable[31]);
			}
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, expectedSize);
			raf.read(buffer.array(), 0, expectedSize);
			raf.close();
			// For a point rebuilt from the header file, this is the first place its trace number
			// and record count become known.
			if (point.recordCount < 0) {
				point.traceNumber = buffer.getInt(16);
				point.recordCount = buffer.getInt(20);
			}
			int sortKeyCol = ensemble.dictionary().addEntry(stringTable[15], stringTable[36], DataType.Int);
			int crosslineCol = ensemble.dictionary().addEntry(stringTable[15], stringTable[17], DataType.Int);
			int serialCol = -9999;
			if (this.version >= 1001) {
				serialCol = ensemble.dictionary().addEntry(stringTable[15], stringTable[38], DataType.Long);
			}
			// The sample buffer is shared across calls and reallocated only when sampleCount
			// changes.
			if (this.sampleBuffer == null) {
				this.sampleBuffer = new float[this.sampleCount];
			}
			if (this.sampleBuffer.length != this.sampleCount) {
				this.sampleBuffer = new float[this.sampleCount];
			}
			int traceIdx = 0;
	
			l6: 		while (traceIdx < point.recordCount) {
				int offset = this.fileHeaderSize + traceIdx * this.recordSize;
				int magic = buffer.getInt(offset + 0);
				int sortKey = buffer.getInt(offset + 8);
				// Offset 4 holds the value flushTraces writes as the inline number. Here it goes
				// into the second column.
				int cross = buffer.getInt(offset + 4);
				float scale = buffer.getFloat(offset + 12);
				if (root != null) {
					return;
				}
				// Every record must begin with the same marker that flushTraces writes. Any other
				// value means the file is misaligned or corrupt.
				if (magic != 8254829) {
					throw new Exception(stringTable[6]);
				}
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(sortKeyCol, sortKey);
				trace.header().putInt(crosslineCol, cross);
				if (serialCol >= 0) {
					// Offset 16 holds the value flushTraces writes as the crossline number. Here
					// it is stored in the Long column.
					int trNo = buffer.getInt(offset + 16);
					trace.header().putLong(serialCol, trNo);
				}
				int sampleStart = offset + this.headerSize;
				int s = 0;
			
				l8: 					while (s < this.sampleCount) {
					short sampleVal = buffer.getShort(sampleStart + 2 * s);
					// Undoes the scaling in applyGeometryTo. With absMax 0.5 the scale is 60000,
					// so 0.25 was stored as 15000 and reads back as 15000/60000 = 0.25.
					this.sampleBuffer[s] = (float) sampleVal / scale;
					s++;
				
				if (root == null) continue; if (root != null) break l8; }
			
				trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
				trace.data().setSampleInterval(this.sampleInterval);
				if (preserveHeaders) {
					// The record buffer is reused when it already has the right capacity and is
					// replaced otherwise.
					if (trace.record == null) {
						trace.record = ByteBuffer.allocate(this.recordSize);
					}
					if (trace.record.capacity() != this.recordSize) {
						trace.record = ByteBuffer.allocate(this.recordSize);
					}
					byte[] tracePtr = trace.record.array();
					byte[] srcPtr = buffer.array();
					System.arraycopy(srcPtr, offset, tracePtr, 0, this.recordSize);
				}
				traceIdx++;
			
			if (root == null) continue; if (root != null) break l6; }
		
			Tools_Ensemble.killTraces(ensemble);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Samples traceSource at each point's position for every sample time (interval times index)
	 * and builds an image with one column per point. If the source is empty, it returns the blank
	 * grid without an axis; on error it returns null.
	 */
	public PaintableGrid buildSampleImage() {
		String root = SeismicProfile.getCurrentRoot();
		try {
			PaintableGrid grid = new PaintableGrid(this.points.size(), this.sampleCount);
			if (this.traceSource.getCount() < 1) {
				return grid;
			}
			int traceIdx = 0;
	
			l1: 		while (traceIdx < this.points.size()) {
				ProfilePoint point = this.points.get(traceIdx);
				if (root != null) return grid;
				int sampleIdx = 0;
		
				l2: 			while (sampleIdx < this.sampleCount) {
					double time = this.sampleInterval * (float) sampleIdx;
					float amplitude = (float) this.traceSource.valueAt(point.x, point.y, time);
					grid.setValue(traceIdx, sampleIdx, amplitude);
					sampleIdx++;
			
				if (root == null) continue; if (root != null) break l2; }
		
				traceIdx++;
			
			if (root == null) continue; if (root != null) break l1; }
		
			grid.setAxis(0.0, this.sampleInterval);
			return grid;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return null;
		}
	}

	/**
	 * Compares squared distances and takes a single square root at the end. With no points it
	 * returns sqrt(1.0E50) = 1.0E25, and on error it returns 1.0E50.
	 */
	public double distanceToNearest(double x, double y) {
		String root = SeismicProfile.getCurrentRoot();
		try {
			double minDist = 1.0E50;
			Iterator it = this.points.iterator();
		
			while (it.hasNext()) {
				ProfilePoint point = (ProfilePoint) it.next();
				double dx = x - point.x;
				double dy = y - point.y;
				double dist = dx * dx + dy * dy;
				if (root != null) return Math.sqrt(dist + minDist);
				if (dist < minDist) {
					minDist = dist;
				}
				if (root == null) continue;
			}
			return Math.sqrt(minDist + 1.0E-40);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return 1.0E50;
		}
	}

	/**
	 * Assigns each trace of an ensemble to every profile point whose distance from the trace's
	 * source is strictly below searchRadius. One trace can therefore feed several points. Each
	 * copy is stored as 16-bit samples with its own scale, together with its sort, inline and
	 * crossline headers.
	 */
	public void applyGeometryTo(Ensemble ensemble) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			// Geometry headers must be computed before the column indexes below are looked up.
			EnsembleGeometryHeaders.computeGeometry(ensemble);
			int colSrcX = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[26]);
			int colSrcY = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[37]);
			int colSortKey = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[30]);
			int colInline = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[4]);
			int colCrossline = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[1]);
			int colOffset = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[5]);
			double searchSqr = this.searchRadius * this.searchRadius;
			double cosAz = Math.cos(this.azimuth);
			double sinAz = Math.sin(this.azimuth);
			float[] samples = new float[10];
			int tr = 0;
	
			l1: 		while (tr < ensemble.traceCount()) {
				EnsembleTrace trace = ensemble.trace(tr);
				double offset = trace.header().getDouble(colOffset);
				if (root != null) {
					return;
				}
				// The negated comparisons also drop traces whose offset is NaN, because every
				// comparison with NaN is false.
				if (!trace.hasData() || !(offset >= this.minValue) || !(offset <= this.maxValue)) {
					tr++;
					continue;
				}
				if (this.sampleInterval < 0.01f) {
					this.sampleInterval = trace.data().getSampleInterval();
				}
				double sourceX = trace.header().getDouble(colSrcX);
				double sourceY = trace.header().getDouble(colSrcY);
				if (this.mirrorX || this.mirrorY) {
					// project the source position onto the profile line
					double dx = sourceX - this.startX;
					double dy = sourceY - this.startY;
					// Dot product with the unit direction gives the signed distance along the
					// line. The source is replaced by the foot of that projection.
					double along = dx * cosAz + dy * sinAz;
					sourceX = this.startX + along * cosAz;
					sourceY = this.startY + along * sinAz;
				}
				Iterator<ProfilePoint> it = this.points.iterator();
		
				l6: 					while (it.hasNext()) {
					ProfilePoint controlPoint = it.next();
					double dx2 = controlPoint.x - sourceX;
					double dy2 = controlPoint.y - sourceY;
					double distSqr2 = dx2 * dx2 + dy2 * dy2;
					// Only compare < 0 is used, so a point exactly on the radius is not included.
					int compare = distSqr2 < searchSqr ? -1 : (distSqr2 == searchSqr ? 0 : 1);
					if (root != null) break l6;
					if (compare < 0) {
						if (trace.data().length() != samples.length) {
							samples = new float[trace.data().length()];
						}
						trace.data().copyToArray(samples);
						float absMaxVal = trace.data().absoluteMax();
						// The floor keeps the scale finite for a trace that is all zeros.
						absMaxVal = Math.max(absMaxVal, 1.0E-20f);
						TraceRecord record = new TraceRecord();
						record.samples = new short[this.sampleCount];
						// Scaling the largest absolute value to 30000 keeps every sample inside
						// the short range of plus or minus 32767.
						record.scale = 30000.0f / absMaxVal;
						// Traces longer than sampleCount are cut short; shorter ones are padded
						// with zeros below.
						int moveCount = Math.min(samples.length, this.sampleCount);
						int i = 0;
				
						l9: 							while (i < moveCount) {
							record.samples[i] = (short) (record.scale * samples[i]);
							i++;
						
						if (root == null) continue; if (root != null) break l9; }
				
						i = moveCount;
				
						l10: 							while (i < this.sampleCount) {
							record.samples[i] = 0;
							i++;
						
						if (root == null) continue; if (root != null) break l10; }
				
						record.sortKey = trace.header().getInt(colSortKey);
						record.inlineNumber = trace.header().getInt(colInline);
						record.crosslineNumber = trace.header().getInt(colCrossline);
						controlPoint.pendingRecords.add(record);
						// The count is raised now, before anything is written. save and
						// readTraceData depend on flushTraces later making the file match it.
						controlPoint.recordCount++;
					}
					if (root == null) continue;
				}
				tr++;
			
			if (root == null) continue; if (root != null) break l1; }
		
			int totalPending = 0;
			Iterator<ProfilePoint> it = this.points.iterator();
		
			l14: 		while (it.hasNext()) {
				ProfilePoint point = it.next();
				totalPending += this.recordSize * point.pendingRecords.size();
				if (root != null) break l14;
			}
			// Flushes once the queued bytes pass 20,000,000, which is about 9800 records at 2040
			// bytes each. This keeps memory bounded across many calls.
			if (totalPending > 20000000) {
				this.flushTraces();
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Writes out every queued record, then rewrites the record count in each point file header,
	 * keeping the other header bytes. It then writes the profile header file as version 1001, in
	 * the order the reading constructor expects. Errors are only logged.
	 */
	public void save() {
		String root = SeismicProfile.getCurrentRoot();
		try {
			this.flushTraces();
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
			Iterator<ProfilePoint> it = this.points.iterator();
		
			while (it.hasNext()) {
				ProfilePoint point = it.next();
				RandomAccessFile raf = new RandomAccessFile(point.fileName, stringTable[7]);
				// The header is read before it is written back so that x, y and trace number stay
				// as stored while only the count at byte 20 changes.
				raf.read(buffer.array(), 0, this.fileHeaderSize);
				buffer.getInt(16);
				buffer.putInt(20, point.recordCount);
				raf.seek(0L);
				raf.write(buffer.array(), 0, this.fileHeaderSize);
				raf.seek(0L);
				raf.read(buffer.array(), 0, this.fileHeaderSize);
				buffer.getInt(20);
				raf.close();
				if (root != null) return;
				if (root == null) continue;
			}
			// Header layout: marker, version, sample interval, sample count, point count, then
			// eight doubles (azimuth, radius, spacing, length, start x and y, end x and y). That
			// is 84 bytes.
			RandomAccessFile raf = new RandomAccessFile(this.headerFilePath, stringTable[7]);
			this.version = 1001;
			raf.writeInt(5777222);
			raf.writeInt(this.version);
			if (this.version == 1000 || this.version == 1001) {
				raf.writeFloat(this.sampleInterval);
				raf.writeInt(this.sampleCount);
				raf.writeInt(this.points.size());
				raf.writeDouble(this.azimuth);
				raf.writeDouble(this.searchRadius);
				raf.writeDouble(this.spacing);
				raf.writeDouble(this.length);
				raf.writeDouble(this.startX);
				raf.writeDouble(this.startY);
				raf.writeDouble(this.endX);
				raf.writeDouble(this.endY);
			}
			raf.close();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return;
		}
	}

	/**
	 * Appends each point's queued records to the end of its file in the layout readTraceData
	 * expects, then empties the queue. Points with nothing queued are skipped.
	 */
	protected void flushTraces() {
		String root = SeismicProfile.getCurrentRoot();
		try {
			int magic = 8254829;
			Iterator it = this.points.iterator();
		
			l1: 		while (it.hasNext()) {
				ProfilePoint point = (ProfilePoint) it.next();
				if (root != null) break l1;
				if (point.pendingRecords.size() <= 0) continue;
				// The buffer holds all of this point's records, so each point needs only one
				// write.
				int bytesNeeded = this.recordSize * point.pendingRecords.size();
				ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesNeeded);
				int recordIdx = 0;
		
				l2: 			while (recordIdx < point.pendingRecords.size()) {
					TraceRecord record = point.pendingRecords.get(recordIdx);
					// record layout: marker, inline, sort key, scale, crossline, then the samples
					int offset = recordIdx * this.recordSize;
					buffer.putInt(offset + 0, magic);
					buffer.putInt(offset + 4, record.inlineNumber);
					buffer.putInt(offset + 8, record.sortKey);
					buffer.putFloat(offset + 12, record.scale);
					buffer.putInt(offset + 16, record.crosslineNumber);
					// The samples start at headerSize, leaving the bytes from 20 to 39 of each
					// record unwritten here.
					int sampleStart = offset + this.headerSize;
					if (root != null) return;
					int s = 0;
		
					l4: 				while (s < record.samples.length) {
						buffer.putShort(sampleStart + 2 * s, record.samples[s]);
						s++;
					
					if (root == null) continue; if (root != null) break l4; }
				
					recordIdx++;
				
				if (root == null) continue; if (root != null) break l2; }
			
				RandomAccessFile raf = new RandomAccessFile(point.fileName, stringTable[28]);
				long offsetFile = raf.length();
				// Seeking to the current length makes this an append after the 100-byte header and
				// any earlier records.
				raf.seek(offsetFile);
				raf.write(buffer.array(), 0, bytesNeeded);
				raf.close();
				point.pendingRecords.clear();
			
				if (root != null) break l1;
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return;
		}
	}

	/**
	 * Reopens a saved profile from its header file. It rejects a wrong marker or a version other
	 * than 1000 or 1001. The points are rebuilt by stepping evenly from start to end, with their
	 * counts left unknown until each file is read.
	 */
	public SeismicProfile(String baseDir) throws Exception {
		String root = SeismicProfile.getCurrentRoot();
		try {
			this.basePath = baseDir;
			this.objectName = Tools_FileSystem.getObjectName(this.basePath);
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(this.basePath, stringTable[13]);
			this.headerFilePath = this.basePath + "" + stringTable[22];
			this.indexPath = Tools_FileSystem.confirmSubDirectoryExists(this.basePath, stringTable[32]);
			this.index = new SeismicBinTable(this.indexPath);
			RandomAccessFile raf = new RandomAccessFile(this.headerFilePath, stringTable[7]);
			int magic = raf.readInt();
			if (magic != 5777222) {
				raf.close();
				throw new Exception(stringTable[10]);
			}
			this.version = raf.readInt();
			ByteBuffer_Shared.buffer(0, this.fileHeaderSize);
			if (this.version == 1000 || this.version == 1001) {
				this.sampleInterval = raf.readFloat();
				this.sampleCount = raf.readInt();
				// The record size depends on the sample count read just above, so it must be set
				// before any point file is parsed.
				this.recordSize = this.headerSize + 2 * this.sampleCount;
				int sitesCount = raf.readInt();
				this.azimuth = raf.readDouble();
				this.searchRadius = raf.readDouble();
				this.spacing = raf.readDouble();
				this.length = raf.readDouble();
				this.startX = raf.readDouble();
				this.startY = raf.readDouble();
				this.endX = raf.readDouble();
				this.endY = raf.readDouble();
				// Step between neighbouring points. For example, start 0, end 975 and 40 points
				// give 975 / 39 = 25.
				double dx = (this.endX - this.startX) / (double) (sitesCount - 1);
				double dy = (this.endY - this.startY) / (double) (sitesCount - 1);
				int i = 0;
		
				while (i < sitesCount) {
					ProfilePoint point = new ProfilePoint();
					point.fileName = baseDir + "" + String.format(stringTable[27], i);
					point.x = this.startX + (double) i * dx;
					point.y = this.startY + (double) i * dy;
					point.recordCount = -9999;
					point.traceNumber = -9999;
					this.points.add(point);
					i++;
				
				if (root != null) return; if (root == null) continue; }
			
				raf.close();
				this.initWorkspace();
			} else {
				raf.close();
				throw new Exception(stringTable[35]);
			}
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			throw error;
		}
	}

	/**
	 * Checks a proposed name in order: not null, at least three characters, alphanumeric, no
	 * leading digit, and not already present under directory. Each failure shows an error dialog
	 * and returns false.
	 */
	public boolean validateNewName(String name) {
		try {
			if (name == null) {
				JOptionPane.showMessageDialog(null, stringTable[19], "", 0);
				return false;
			}
			if (name.length() < 3) {
				JOptionPane.showMessageDialog(null, stringTable[29], "", 0);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				JOptionPane.showMessageDialog(null, stringTable[3], "", 0);
				return false;
			}
			if (Tools_Strings.startsWithNumber(name)) {
				JOptionPane.showMessageDialog(null, stringTable[18], "", 0);
				return false;
			}
			String filePath = resolvePath(name);
			if (Tools_FileSystem.exists_path(filePath)) {
				JOptionPane.showMessageDialog(null, stringTable[8], "", 0);
				return false;
			}
			return true;
		} catch (Exception error) {
			ExceptionMonitor.add(error);
			return false;
		}
	}

	public void close() {
	}

	/**
	 * The current root is kept in SeismicBinTable, so this class and the bin table always share
	 * one value.
	 */
	public static void setCurrentRoot(String value) {
		SeismicBinTable.setCurrentRoot(value);
	}

	public static String getCurrentRoot() {
		return SeismicBinTable.getCurrentRoot();
	}

	// builds the string table from the packed blocks
	static {
		String[] table = new String[39];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 7;
		int pos = -1;
		int key = 49;
		boolean lastBlock = false;
		// The root is cleared before the table is built. Most loops in this class stop early when
		// the root is not null.
		SeismicProfile.setCurrentRoot(null);
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 83;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 11;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 4;
			pos = -1;
			key = 108;
			lastBlock = true;
		}
		stringTable = table;
		// dataSuffix is final, so it can only be set here from the finished table.
		dataSuffix = table[22];
	}

	private static final String[] stringTable;
}
