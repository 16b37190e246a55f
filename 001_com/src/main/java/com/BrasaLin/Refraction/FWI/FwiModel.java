/*
 * Holds a gridded slowness model together with per-cell weights and a weighted-slowness volume,
 * plus per-column base values, fractional depth indices and elevations, all on a grid rotated by
 * inlineAngle around originX/originY. The model can be built from the session's receiver and shot
 * tables, copied from another model, or read back from binary files by load; save writes the same
 * layout. Most queries go through locateCell and locateDepth, which write their results into
 * public fields (corner indices, bilinear weights, interpolated columns, interpVelocity) that the
 * caller reads right after, so these calls must not be interleaved on one instance. allocateArrays
 * must run after the counts are set, and every loop stops early once the static suppressed flag
 * makes isActive return false.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.DelayTime.TraceInfo;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The FWI model of the project: a slowness model (ms per unit of depth) on a rotated 3D grid of square bins and
 * depth steps below depthOffset, kept in a subfolder of the project's FWI folder, with its statistics per shot
 * (primaryModels) and per receiver (secondaryModels). Built over the project's shots and receivers with a velocity
 * gradient, or with the columns of the interactive tomography model (extendBottom); maps of its layers, and the
 * vertical travel time of a station through it (computeTime).
 */
public class FwiModel {

	/**
	 * Statistics keyed by integer id and created on first request by primaryModel;
	 * HashMap_Integers.put takes the value first and the key second, as used throughout this
	 * class.
	 */
	public HashMap_Integers<ModelStats> primaryModels = new HashMap_Integers<ModelStats>();
	public HashMap_Integers<ModelStats> secondaryModels = new HashMap_Integers<ModelStats>();
	/**
	 * Set by load and save from the model's folder path; savePrimary and saveSecondary write to
	 * these paths.
	 */
	protected String primaryPath;
	protected String secondaryPath;

	// files /////////////////////////////////////////////////////////////////////////////////////////////////////
	protected String modelFilePath;
	/**
	 * The time file holds the baseValues grid followed by the depthIndices grid; the elevation
	 * file holds the elevation grid.
	 */
	protected String timeFilePath;
	protected String elevationFilePath;

	/**
	 * Bound to fixed positions of the string table in the static initializer.
	 */
	public static final String MODEL_FILE_SUFFIX;
	public static final String TIME_FILE_SUFFIX;
	public static final String ELEVATION_FILE_SUFFIX;
	public static final String SECONDARY_FILE_SUFFIX;
	public static final String PRIMARY_FILE_SUFFIX;
	public static final String EXTRA_SUFFIX;

	// position transformation ///////////////////////////////////////////////////////////////////////////////////
	protected double originX = 0;
	/**
	 * With originX, the world position of grid node (0, 0); the constructor that scans the tables
	 * sets it so the smallest local station coordinates, less a margin of 10, fall on that node.
	 */
	protected double originY = 0;

	/**
	 * World depth of layer 0: setNodePosition gives layer iz the depth depthOffset + iz *
	 * depthStep.
	 */
	protected double depthOffset = 0;
	/**
	 * updateGeometry raises binSize and depthStep to at least 1, so the inverse sizes never divide
	 * by zero.
	 */
	protected double binSize = 25;
	protected double depthStep = 25;
	/**
	 * Used through Math.cos and Math.sin in updateGeometry, so it is in radians.
	 */
	protected double inlineAngle = 0;
	protected int countX = 0;
	protected int countY = 0;
	protected int countZ = 0;
	/**
	 * Cached by updateGeometry; locateCell and setNodePosition read only these cached values, so
	 * they go stale if inlineAngle changes without another updateGeometry call.
	 */
	protected double cosAngle = 0;
	protected double sinAngle = 0;
	/**
	 * Reciprocals of binSize and depthStep, kept in step with them by updateGeometry.
	 */
	protected double invBinSize = 1;
	protected double invDepthStep = 1;

	/**
	 * When set, the vertical axis is measured against elevation: station depths are taken as 0,
	 * base values are 0 and the grid ends at depth 0.
	 */
	protected boolean hasElevation;
	/**
	 * Slowness below the surface is written as 1000 / velocity by fillBelowSurface and
	 * setVelocity.
	 */
	protected double velocity;
	/**
	 * One elevation per column, filled by computeElevation or read from the elevation file.
	 */
	protected float[][] elevation;

	// model arrays //////////////////////////////////////////////////////////////////////////////////////////////
	public String name = "";

	protected String modelFileName;

	/**
	 * Indexed [ix][iy][iz], each countX by countY by countZ; weights and weightedSlowness are
	 * saved and loaded alongside slowness, and blendBlockAverages rewrites both.
	 */
	protected float[][][] slowness;
	protected float[][][] weights;
	protected float[][][] weightedSlowness;

	// model building ////////////////////////////////////////////////////////////////////////////////////////////
	protected float[][] layerSlowness;
	protected float[][] layerWeights;
	protected float[][] scratch;
	/**
	 * Per column, the base value sampled from the grid (or 0 with elevation), and its fractional
	 * layer index (base - depthOffset) / depthStep; most column operations treat layers at or
	 * above that index as the model proper.
	 */
	protected float[][] baseValues;
	protected float[][] depthIndices;

	// block averaging ///////////////////////////////////////////////////////////////////////////////////////////
	protected float[][][] blockMean;
	protected float[][][] blockWeights;
	protected float[][][] smoothedSlowness;
	protected float[][][] smoothedWeights;
	protected boolean[][][] blockEmpty;
	protected float[][] blockPeakWeight;
	protected float[][] blockPeakSlow;

	/**
	 * Block counts used for allocation; computeBlockAverages uses its own blocksX and blocksY.
	 */
	protected int blockCountX;
	protected int blockCountY;

	// history information ///////////////////////////////////////////////////////////////////////////////////////
	protected String historyPath;
	protected History history;

	// set position //////////////////////////////////////////////////////////////////////////////////////////////
	public double worldX;
	public double worldY;
	public double worldZ;

	/**
	 * Position relative to the origin, rotated onto the grid axes.
	 */
	public double localX;
	public double localY;
	public double localZ;

	// grid positions ////////////////////////////////////////////////////////////////////////////////////////////
	public double cellX;
	public double cellY;
	public double cellZ;

	/**
	 * Lower corner indices of the cell found by locateCell; wx0 + wx1 and wy0 + wy1 are each 1,
	 * with wx1 the fraction of the way towards ix0 + 1.
	 */
	public int ix0;
	public int iy0;
	public int iz0;
	public float wx0;
	public float wy0;
	public float wz0;
	public float wx1;
	public float wy1;
	public float wz1;

	/**
	 * inLow* is false when the point lies before index 0 on that axis, inHigh* false when its
	 * upper neighbour would pass the last index.
	 */
	public boolean inLowX;
	public boolean inLowY;
	/**
	 * Both set true by locateDepth whatever the outcome.
	 */
	public boolean depthLocated;
	public boolean inHighX;
	public boolean inHighY;
	public boolean cellLocated;

	/**
	 * Bilinear values at the located point, written only when locateCell is asked to interpolate.
	 */
	public float interpDepth;
	public float interpBase;
	public float interpElevation;

	/**
	 * Length 20 only until allocateArrays replaces them with arrays of countZ entries; locateCell
	 * fills them with the bilinear blend of the four corner columns.
	 */
	public float[] slownessColumn = new float[20];
	public float[] weightColumn = new float[20];

	/**
	 * Holds slowness interpolated from slownessColumn at the located depth; calibrateTable turns
	 * it into a velocity as 1000 / value.
	 */
	public float interpVelocity;

	/**
	 * True when the located cell is not fully inside the grid; clampX and clampY then hold the
	 * nearest valid column.
	 */
	public boolean clamped = false;

	public int clampX;
	public int clampY;
	/**
	 * Upper corner indices: ix0 + 1 and iy0 + 1 inside the grid, or equal to the clamped lower
	 * corner when clamping to the grid.
	 */
	public int ix1;
	public int iy1;
	public int iz1 = 0;

	// block layout //////////////////////////////////////////////////////////////////////////////////////////////
	protected int blockSize;
	protected int blocksX;
	protected int blocksY;
	/**
	 * When set, the block steps print the first 4 by 4 blocks of layer 0.
	 */
	public boolean checked = false;
	public boolean verbose = false;

	/**
	 * meanWeight is the mean square-rooted block weight, meanValue the mean cell weight; their
	 * ratio rescales block weights in blendBlockAverages.
	 */
	protected float meanWeight;
	protected float meanValue;

	public float gain = 1;
	public float threshold = 0.1f;

	/**
	 * 50 slowness samples along the vertical segment of computeFromRays.
	 */
	protected double[] profileValues = new double[50];

	/**
	 * Outputs of computeFromRays: the integrated slowness, the reference time and their
	 * difference.
	 */
	public double integral = 0;
	public double totalTime = 0;
	public double residual;

	/**
	 * Shared by all instances; while true, isActive returns false and every loop in this class
	 * ends early.
	 */
	private static boolean suppressed;

	private static final String[] strings;

	// decodes the string table
	static {
		// Has 41 slots, read at fixed positions across the class for file suffixes, column names,
		// messages and history entries.
		String[] decoded = new String[41];
		int index = 0;
		setSuppressed(false);
		String data = "";
		int dataLength = data.length();
		int chunkLength = 29;
		int offset = -1;
		int key = 125;
		boolean lastBlock = false;
		while (dataLength > 0) {
			offset++;
			char[] charArray = data.substring(offset, offset + chunkLength).toCharArray();
			for (int pos = 0; pos < charArray.length; pos++) {
				int dataKey;
				switch (pos % 7) {
				case 0:
					dataKey = 54;
					break;
				case 1:
					dataKey = 58;
					break;
				case 2:
					dataKey = 23;
					break;
				case 3:
					dataKey = 103;
					break;
				case 4:
					dataKey = 17;
					break;
				case 5:
					dataKey = 19;
					break;
				default:
					dataKey = 69;
					break;
				}
				// Each character is combined by XOR with the block key and a position key that
				// cycles through seven values.
				charArray[pos] = (char) (charArray[pos] ^ (key ^ dataKey));
			}
			decoded[index++] = new String(charArray).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				// After a chunk, the next character of the data gives the length of the next
				// chunk.
				chunkLength = data.charAt(offset);
				continue;
			}
			// Two data blocks are processed in turn, each with its own initial chunk length and
			// key; the loop ends after the second.
			if (lastBlock)
				break;
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = 19;
			offset = -1;
			key = 16;
		}
		strings = decoded;
		// The file suffix constants are taken from fixed table positions, so their values follow
		// the table's order.
		TIME_FILE_SUFFIX = strings[5];
		ELEVATION_FILE_SUFFIX = strings[25];
		SECONDARY_FILE_SUFFIX = strings[3];
		PRIMARY_FILE_SUFFIX = strings[36];
		MODEL_FILE_SUFFIX = strings[19];
		EXTRA_SUFFIX = strings[34];
	}

	/**
	 * Returns the statistics for id, creating an entry on first use so repeated calls return the
	 * same object; returns null only when the map throws.
	 */
	public ModelStats primaryModel(int id) {
		try {
			if (!primaryModels.containsKey(id))
				primaryModels.put(new ModelStats(id), id);
			return primaryModels.get(id);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Same lazy creation as primaryModel, on the secondary map.
	 */
	public ModelStats secondaryModel(int id) {
		try {
			if (!secondaryModels.containsKey(id))
				secondaryModels.put(new ModelStats(id), id);
			return secondaryModels.get(id);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Writes the secondary statistics to the path set by the last load or save.
	 */
	public void saveSecondary() {
		try {
			saveModels(secondaryModels, secondaryPath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void savePrimary() {
		try {
			saveModels(primaryModels, primaryPath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public double getDepthOffset() {
		return depthOffset;
	}

	public double getOriginX() {
		return originX;
	}

	public double getOriginY() {
		return originY;
	}

	public double getBinSize() {
		return binSize;
	}

	public double getDepthStep() {
		return depthStep;
	}

	public double getInlineAngle() {
		return inlineAngle;
	}

	public int getCountX() {
		return countX;
	}

	public int getCountY() {
		return countY;
	}

	public int getCountZ() {
		return countZ;
	}

	public boolean usesElevation() {
		return hasElevation;
	}

	public double getVelocity() {
		return velocity;
	}

	/**
	 * Returns the model's own array, so changes made by the caller go straight into the model.
	 */
	public float[][] getElevation() {
		return elevation;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live volume, not a copy.
	 */
	public float[][][] getSlowness() {
		return slowness;
	}

	public float[][][] getWeights() {
		return weights;
	}

	public float[][][] getWeightedSlowness() {
		return weightedSlowness;
	}

	public float[][] getBaseValues() {
		return baseValues;
	}

	public float[][] getDepthIndices() {
		return depthIndices;
	}

	/**
	 * Reads the named model through load; load records its own failures, so a missing or
	 * mismatched file leaves the model with whatever was read.
	 */
	public FwiModel(String name)
	throws Exception {
		try {
			load(name);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Copies the geometry and the per-column grids of another model; slowness, weights and
	 * weightedSlowness start at zero and are filled by copySlowness or addWeights.
	 */
	public FwiModel(FwiModel model)
	throws Exception {
		try {
			binSize = model.getBinSize();
			depthStep = model.getDepthStep();
			inlineAngle = model.getInlineAngle();

			// Runs before the origin and counts are copied because it only depends on bin size,
			// depth step and angle, and it clamps those two sizes to at least 1.
			updateGeometry();

			originX = model.getOriginX();
			originY = model.getOriginY();
			depthOffset = model.getDepthOffset();

			countX = model.getCountX();
			countY = model.getCountY();
			countZ = model.getCountZ();
			hasElevation = model.usesElevation();
			velocity = model.getVelocity();

			// Needs the counts just copied, since the arrays are sized from them.
			allocateArrays();

			float[][] base = model.getBaseValues();
			float[][] indices = model.getDepthIndices();
			float[][] topography = model.getElevation();

			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					baseValues[ix][iy] = base[ix][iy];
					depthIndices[ix][iy] = indices[ix][iy];
					elevation[ix][iy] = topography[ix][iy];
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Copies the other model's slowness cell by cell; the other model needs at least this model's
	 * counts on every axis.
	 */
	public void copySlowness(FwiModel other)
	throws Exception {
		try {
			float[][][] source = other.getSlowness();
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					for (int iz = 0; iz < countZ && isActive(); iz++)
						slowness[ix][iy][iz] = source[ix][iy][iz];
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Adds this model's weights and weighted slowness into the other model, leaving this model
	 * unchanged.
	 */
	public void addWeights(FwiModel other)
	throws Exception {
		try {
			float[][][] otherWeights = other.getWeights();
			float[][][] otherWeighted = other.getWeightedSlowness();
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					for (int iz = 0; iz < countZ && isActive(); iz++) {
						otherWeights[ix][iy][iz] = otherWeights[ix][iy][iz] + weights[ix][iy][iz];
						otherWeighted[ix][iy][iz] = otherWeighted[ix][iy][iz] + weightedSlowness[ix][iy][iz];
					}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Sizes a new grid around every receiver and shot not marked to skip, in two passes over the
	 * tables: the first finds the minimum rotated coordinates to fix the origin and depth offset,
	 * the second finds the index range relative to that origin. With buildModel false only the
	 * geometry is set and no arrays exist.
	 */
	public FwiModel(double inlineAngle, double depthMargin, double binSize, double depthStep, boolean buildModel, boolean useElevation, double velocity)
	throws Exception {
		try {
			hasElevation = useElevation;
			this.velocity = velocity;

			this.binSize = binSize;
			this.depthStep = depthStep;
			this.inlineAngle = inlineAngle;

			updateGeometry();

			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double minZ = Double.MAX_VALUE;
			double maxElev = Double.MIN_VALUE;

			// Pass 0 reads the receiver table, pass 1 the shot table.
			for (int dataType = 0; dataType <= 1 && isActive(); dataType++) {
				Table_Abstract table = RefractionSession2.getInstance().receiverTable();
				if (dataType == 1)
					table = RefractionSession2.getInstance().shotTable();

				int colX = table.column_indexOfColumn(strings[13]);
				int colY = table.column_indexOfColumn(strings[33]);
				int colZ = table.column_indexOfColumn(strings[37]);
				int colSkip = table.column_indexOfColumn(strings[6]);
				int colElev = -9999;
				if (hasElevation)
					colElev = table.column_indexOfColumn(strings[2]);

				for (int row = 0; row < table.row_count() && isActive(); row++)
					if (!table.getBool(row, colSkip)) {
						double x = table.getDouble(row, colX);
						double y = table.getDouble(row, colY);
						double z = table.getDouble(row, colZ);
						double elev = 0;

						// With elevation the station depth is ignored and only the highest
						// elevation is kept; otherwise the depth is moved up by 10 to leave room
						// above the shallowest station.
						if (hasElevation) {
							z = 0;
							elev = table.getDouble(row, colElev);
							maxElev = Math.max(maxElev, elev);
						} else {
							z -= 10;
						}

						// Without clamping or interpolation this only rotates the point, so it
						// needs no arrays; with the origin still at 0, localX and localY are the
						// rotated world coordinates.
						locateDepth(x, y, z, false, false);

						minX = Math.min(minX, localX - 10);
						minY = Math.min(minY, localY - 10);
						minZ = Math.min(minZ, z);
					}
			}

			// Rotates the local minimum back to world coordinates, the inverse of the rotation in
			// locateCell, so that locating this world point later yields local (minX, minY); with
			// angle 0 the origin is simply (minX, minY).
			originX = cosAngle * minX - sinAngle * minY;
			originY = cosAngle * minY + sinAngle * minX;

			// With elevation the grid ends at depth 0 and starts a whole number of steps above the
			// highest elevation plus margin: maxElev 110, margin 30, step 25 gives -140, 5 whole
			// steps, depthCount 6 and depthOffset -125. Otherwise depthOffset is truncated to a
			// multiple of the step and moved up two steps: minZ 40, margin 20, step 25 gives 20, 0
			// steps, then -50.
			int depthCount = 0;
			if (hasElevation) {
				depthOffset = -maxElev - depthMargin;
				depthCount = (int) (Math.abs(depthOffset) / depthStep) + 1;
				depthOffset = 0 - depthStep * (depthCount - 1);
			} else {
				depthOffset = minZ - depthMargin;
				depthOffset = ((int) (depthOffset / depthStep) - 2) * depthStep;
			}

			// compute grid dimensions ///////////////////////////////////////////////////////////////////////////
			int minIx = Integer.MAX_VALUE;
			int minIy = Integer.MAX_VALUE;

			int maxIx = Integer.MIN_VALUE;
			int maxIy = Integer.MIN_VALUE;
			int maxIz = Integer.MIN_VALUE;

			for (int dataType = 0; dataType <= 1 && isActive(); dataType++) {
				Table_Abstract table = RefractionSession2.getInstance().receiverTable();
				if (dataType == 1)
					table = RefractionSession2.getInstance().shotTable();

				int colX = table.column_indexOfColumn(strings[23]);
				int colY = table.column_indexOfColumn(strings[11]);
				int colZ = table.column_indexOfColumn(strings[24]);
				int colSkip = table.column_indexOfColumn(strings[26]);
				int colElev = -9999;

				if (hasElevation)
					colElev = table.column_indexOfColumn(strings[35]);

				for (int row = 0; row < table.row_count() && isActive(); row++)
					if (!table.getBool(row, colSkip)) {
						double x = table.getDouble(row, colX);
						double y = table.getDouble(row, colY);
						double z = table.getDouble(row, colZ);
						// Without clamping, the indices can be negative; a station before the
						// origin on either axis aborts construction with an exception.
						locateCell(x, y, false, false);

						if (!inLowX)
							throw new Exception(strings[8]);
						if (!inLowY)
							throw new Exception(strings[38]);

						minIx = Math.min(minIx, ix0);
						minIy = Math.min(minIy, iy0);

						// The upper ends are padded by two columns in x and one in y beyond each
						// station's lower corner.
						maxIx = Math.max(maxIx, ix0 + 2);
						maxIy = Math.max(maxIy, iy0 + 1);

						// Layer index of the station depth; with elevation countZ is later
						// replaced by depthCount.
						int iz = (int) ((z - depthOffset) / this.depthStep);

						maxIz = Math.max(maxIz, iz + 1);
					}
			}

			// Counts span from the lowest to the highest index found, plus one.
			countX = 1 + maxIx - minIx;
			countY = 1 + maxIy - minIy;
			countZ = 1 + maxIz;
			if (hasElevation)
				countZ = depthCount;

			if (!buildModel)
				return;

			// Base values must exist before fillSlowness, which divides by each column's depth
			// index; elevation is needed by fillBelowSurface at the end of fillSlowness.
			allocateArrays();
			computeBaseValues();
			if (hasElevation)
				computeElevation();
			fillSlowness(3000, 9000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public History getHistory() {
		return history;
	}

	// sets a constant slowness below the surface layer
	public void fillBelowSurface()
	throws Exception {
		try {
			if (!usesElevation())
				return;

			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					float surface = elevation[ix][iy];
					// Elevation 50 with depthOffset -150 and step 25 gives surfaceDepth 100 and
					// topIndex 4, so layers 5 onward get 1000 / velocity; topIndex is never taken
					// below 1.
					float surfaceDepth = (float) (-surface - depthOffset);
					int topIndex = (int) (surfaceDepth / depthStep);
					if (topIndex < 1)
						topIndex = 1;
					for (int iz = topIndex + 1; iz < countZ && isActive(); iz++)
						slowness[ix][iy][iz] = 1000.0F / (float) velocity;
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Samples the elevation grid at the world position of each grid node; the grid is loaded with
	 * this model's bin size.
	 */
	public void computeElevation()
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry geometry = FileNameChecker.loadGrid(binSize, binSize, strings[35], true);
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					setNodePosition(ix, iy, 0);
					float value = geometry.valueAt(worldX, worldY);
					elevation[ix][iy] = value;
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Samples the base grid at each node and stores the value and its fractional layer index; with
	 * elevation the base is 0, so every index equals -depthOffset / depthStep, for example 6 with
	 * depthOffset -150 and step 25.
	 */
	public void computeBaseValues()
	throws Exception {
		try {
			float baseValue;

			com.BrasaLin.Math.BinGeometry geometry = FileNameChecker.loadGrid(binSize, binSize, strings[24], true);
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					setNodePosition(ix, iy, 0);
					baseValue = geometry.valueAt(worldX, worldY);

					if (hasElevation)
						baseValue = 0;

					float depthIndex = (baseValue - (float) depthOffset) * (float) invDepthStep;

					baseValues[ix][iy] = baseValue;
					depthIndices[ix][iy] = depthIndex;
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Builds a path model sharing this grid's depth step, offset and layer count, for use with
	 * traceInto.
	 */
	public ModelType createModelType()
	throws Exception {
		try {
			return new ModelType(depthStep, depthOffset, countZ);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// fills the path points of the model with the interpolated grid values
	public boolean traceInto(ModelType model, double x, double y, double z, double depthStep)
	throws Exception {
		try {
			model.buildPath(x, y, z, depthStep);

			if (model.pointCount < 1)
				return false;

			model.hasElevation = usesElevation();

			for (int i = 0; i <= model.pointCount && isActive(); i++) {
				locateCell(model.pathX[i], model.pathY[i], true, true);

				// The interpolated elevation is stored negated.
				model.elevation[i] = -interpElevation;
				model.depthIndex[i] = interpDepth;
				model.baseValue[i] = interpBase;

				for (int iz = 0; iz < countZ && isActive(); iz++) {
					model.slowness[i][iz] = slownessColumn[iz];
					model.weights[i][iz] = weightColumn[iz];
				}

				// indices
				model.inLowX[i] = inLowX;
				model.inLowY[i] = inLowY;
				model.inHighX[i] = inHighX;
				model.inHighY[i] = inHighY;
				model.wx0[i] = wx0;
				model.wy0[i] = wy0;
				model.wx1[i] = wx1;
				model.wy1[i] = wy1;
				model.ix0[i] = ix0;
				model.iy0[i] = iy0;
				model.ix1[i] = ix1;
				model.iy1[i] = iy1;
			}
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// averages slowness over horizontal blocks, then fills blocks with too little weight from their neighbours
	public void computeBlockAverages(int requestedBlockSize, int depthRadius, boolean weighted, boolean distanceWeighted) {
		try {
			// Keeps the block count within the arrays sized in allocateArrays.
			blockSize = Math.max(5, requestedBlockSize);
			// Rounds up: countX 23 with block size 5 gives 4 full blocks plus one partial block, 5
			// in all.
			blocksX = countX / blockSize;
			if (countX % blockSize != 0)
				blocksX++;
			blocksY = countY / blockSize;
			if (countY % blockSize != 0)
				blocksY++;

			float[] layerMaxWeight = new float[countZ];
			for (int iz = 0; iz < countZ && isActive(); iz++)
				layerMaxWeight[iz] = 0;

			float maxWeight = 0;
			for (int bx = 0; bx < blocksX && isActive(); bx++)
				for (int by = 0; by < blocksY && isActive(); by++)
					for (int iz = 0; iz < countZ && isActive(); iz++) {
						// The tiny starting weight keeps the mean finite when no cell contributes;
						// such a block then has mean 0.
						float weightSum = 1e-20F;
						float valueSum = 0;
						int hits = 0;
						if (bx == blocksX - 1 && by == blocksY / 2)
							hits = 0;

						blockMean[bx][by][iz] = 0;
						blockWeights[bx][by][iz] = 1e-20F;

						int x0 = bx * blockSize;
						int x1 = Math.min(x0 + blockSize - 1, countX - 1);
						int y0 = by * blockSize;
						int y1 = Math.min(y0 + blockSize - 1, countY - 1);
						// Each block layer also draws on depthRadius layers above and below,
						// clipped to the grid.
						int z0 = Math.max(iz - depthRadius, 0);
						int z1 = Math.min(iz + depthRadius, countZ - 1);

						for (int ix = x0; ix <= x1 && isActive(); ix++)
							for (int iy = y0; iy <= y1 && isActive(); iy++)
								for (int kz = z0; kz <= z1 && isActive(); kz++)
									if (kz <= depthIndices[ix][iy]) {
										hits++;
										float weight = weights[ix][iy][kz];
										// Weight shrinks with layer distance d as 0.5 / (0.5 + d):
										// 1 at d = 0, 1/3 at d = 1, 0.2 at d = 2.
										weight = weight * 0.5F / (0.5F + Math.abs(kz - iz));
										float value = slowness[ix][iy][kz];
										valueSum += value * weight;
										weightSum += weight;
									}

						// Blocks with no contributing cell are marked empty and are never filled
						// or used as neighbours later.
						blockEmpty[bx][by][iz] = hits == 0;
						blockMean[bx][by][iz] = valueSum / weightSum;
						blockWeights[bx][by][iz] = weightSum;
						layerMaxWeight[iz] = Math.max(layerMaxWeight[iz], weightSum);
						maxWeight = Math.max(maxWeight, weightSum);
					}

			if (verbose) {
				System.out.println(strings[21]);
				System.out.println(strings[12]);
				for (int bx = 0; bx < 4 && isActive(); bx++)
					for (int by = 0; by < 4 && isActive(); by++)
						System.out.println(String.format(strings[1], bx, by, 1.0F / blockMean[bx][by][0], blockWeights[bx][by][0]));
			}

			// fill weak blocks with growing search radius until none is left
			float minWeight = 0.001F * maxWeight;
			boolean changed = true;
			// Each round widens the horizontal search by 5 blocks; once it reaches the larger
			// block count it restarts at 10 and the vertical search grows by one layer.
			int radiusXY = 5;
			int radiusZ = 0;
			int maxRadius = Math.max(blocksX, blocksY);
			// Rounds repeat while at least one weak block was seen in the previous round.
			while (changed && isActive()) {
				changed = false;
				for (int bx = 0; bx < blocksX && isActive(); bx++)
					for (int by = 0; by < blocksY && isActive(); by++)
						for (int iz = 0; iz < countZ && isActive(); iz++) {
							// Snapshot of the current blocks, so each round reads values from
							// before that round's fills.
							smoothedSlowness[bx][by][iz] = blockMean[bx][by][iz];
							smoothedWeights[bx][by][iz] = blockWeights[bx][by][iz];
						}

				for (int iz = 0; iz < countZ && isActive(); iz++)
					for (int bx = 0; bx < blocksX && isActive(); bx++)
						for (int by = 0; by < blocksY && isActive(); by++) {
							// Only non-empty weak blocks are filled.
							if (blockEmpty[bx][by][iz] || !(blockWeights[bx][by][iz] < minWeight))
								continue;

							changed = true;
							int x0 = Math.max(bx - radiusXY, 0);
							int x1 = Math.min(bx + radiusXY, blocksX - 1);
							int y0 = Math.max(by - radiusXY, 0);
							int y1 = Math.min(by + radiusXY, blocksY - 1);
							int z0 = Math.max(iz - radiusZ, 0);
							int z1 = Math.min(iz + radiusZ, countZ - 1);
							float weightSum = 1e-20F;
							float valueSum = 0;
							int count = 0;
							for (int nx = x0; nx <= x1 && isActive(); nx++) {
								// Neighbour factors are 1.5 / (0.5 + d) per axis: 3 at distance 0,
								// 1 at 1, 0.6 at 2.
								float fx = 1.5F / (0.5F + Math.abs(nx - bx));
								for (int ny = y0; ny <= y1 && isActive(); ny++) {
									float fy = 1.5F / (0.5F + Math.abs(ny - by));
									for (int nz = z0; nz <= z1 && isActive(); nz++) {
										float fz = 1.5F / (0.5F + Math.abs(nz - iz));
										// A neighbour counts when it is non-empty and holds more
										// than half the minimum weight, which includes blocks
										// filled in earlier rounds.
										if (!blockEmpty[nx][ny][nz] && smoothedWeights[nx][ny][nz] > 0.5F * minWeight) {
											float weight = fx * fy * fz * smoothedWeights[nx][ny][nz];
											float value = smoothedSlowness[nx][ny][nz];
											valueSum += weight * value;
											weightSum += weight;
											count++;
										}
									}
								}
							}

							if (count >= 1) {
								blockMean[bx][by][iz] = valueSum / weightSum;
								// A filled block gets weight just above the minimum, so it is not
								// weak in the next round and can serve as a neighbour; a block
								// with no neighbour gets 0 and is retried with a wider search.
								blockWeights[bx][by][iz] = 1.01F * minWeight;
							} else
								blockWeights[bx][by][iz] = 0.0F;
						}

				radiusXY += 5;
				if (radiusXY >= maxRadius) {
					radiusXY = 10;
					radiusZ++;
				}
			}

			if (verbose) {
				System.out.println(strings[7]);
				System.out.println(strings[15]);
				for (int bx = 0; bx < 4 && isActive(); bx++)
					for (int by = 0; by < 4 && isActive(); by++)
						System.out.println(String.format(strings[17], bx, by, 1.0F / blockMean[bx][by][0], blockWeights[bx][by][0]));
			}

			// Final horizontal smoothing of non-empty blocks over up to 2 blocks each way in the
			// same layer, with factors 0.5 / (0.5 + d): 1, 1/3 and 0.2; empty blocks keep their
			// snapshot values.
			for (int iz = 0; iz < countZ && isActive(); iz++)
				for (int bx = 0; bx < blocksX && isActive(); bx++)
					for (int by = 0; by < blocksY && isActive(); by++)
						if (!blockEmpty[bx][by][iz]) {
							int x0 = Math.max(bx - 2, 0);
							int x1 = Math.min(bx + 2, blocksX - 1);
							int y0 = Math.max(by - 2, 0);
							int y1 = Math.min(by + 2, blocksY - 1);
							int z0 = Math.max(iz - 0, 0);
							int z1 = Math.min(iz + 0, countZ - 1);
							float weightSum = 1e-20F;
							float valueSum = 0;
							for (int nx = x0; nx <= x1 && isActive(); nx++) {
								float fx = 0.5F / (0.5F + Math.abs(nx - bx));
								for (int ny = y0; ny <= y1 && isActive(); ny++) {
									float fy = 0.5F / (0.5F + Math.abs(ny - by));
									for (int nz = z0; nz <= z1 && isActive(); nz++) {
										float fz = 0.5F / (0.5F + Math.abs(nz - iz));
										if (!blockEmpty[nx][ny][nz]) {
											float weight = fx * fy * fz * blockWeights[nx][ny][nz];
											float value = blockMean[nx][ny][nz];
											valueSum += weight * value;
											weightSum += weight;
										}
									}
								}
							}
							smoothedSlowness[bx][by][iz] = valueSum / weightSum;
							smoothedWeights[bx][by][iz] = weightSum;
						}

			// Block weights are replaced by their square roots, and meanWeight is their mean over
			// all blocks and layers.
			double rootSum = 0.0;
			for (int iz = 0; iz < countZ && isActive(); iz++)
				for (int bx = 0; bx < blocksX && isActive(); bx++)
					for (int by = 0; by < blocksY && isActive(); by++) {
						float root = (float) Math.sqrt(smoothedWeights[bx][by][iz]);
						rootSum += (double) root;
						blockMean[bx][by][iz] = smoothedSlowness[bx][by][iz];
						blockWeights[bx][by][iz] = root;
					}
			meanWeight = (float) (rootSum / (countZ * blocksX * blocksY));

			if (verbose) {
				System.out.println(strings[7]);
				System.out.println(strings[16]);
				for (int bx = 0; bx < 4 && isActive(); bx++)
					for (int by = 0; by < 4 && isActive(); by++)
						System.out.println(String.format(strings[17], bx, by, 1.0F / blockMean[bx][by][0], blockWeights[bx][by][0]));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// mixes cell values with the block averages, then smooths the result horizontally
	public void blendBlockAverages(int radius, int depthRadius, boolean weighted, boolean distanceWeighted) {
		try {
			computeBlockAverages(radius, depthRadius, weighted, distanceWeighted);

			double weightTotal = 0.0;
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					for (int iz = 0; iz < countZ && isActive(); iz++)
						weightTotal += (double) weights[ix][iy][iz];
			// Mean cell weight over the whole grid, used to bring block weights onto the cell
			// weight scale.
			meanValue = (float) (weightTotal / (countX * countY * countZ));

			// Half of each weight goes to block and cell: a scaled block weight 4 with slowness
			// 0.3 and a cell weight 2 with slowness 0.5 give 2 and 1, so the mix is (0.6 + 0.5) /
			// 3, about 0.367, with weight 3.
			float scale = meanValue / meanWeight;
			float blend = 0.5F;
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					for (int iz = 0; iz < countZ && isActive(); iz++) {
						// Cell-to-block mapping uses the blockSize chosen by computeBlockAverages.
						int bx = ix / blockSize;
						int by = iy / blockSize;
						float blockWeight = scale * blockWeights[bx][by][iz];
						float blockValue = blockMean[bx][by][iz];
						float cellWeight = weights[ix][iy][iz];
						float cellValue = slowness[ix][iy][iz];
						blockWeight = blend * blockWeight;
						cellWeight = (1.0F - blend) * cellWeight;
						float mixed = (blockWeight * blockValue + cellWeight * cellValue) / (blockWeight + cellWeight);
						weights[ix][iy][iz] = blockWeight + cellWeight;
						weightedSlowness[ix][iy][iz] = mixed;
					}

			// Smooths the blend horizontally within each layer into slowness, weighting each
			// neighbour by its blended weight and by 0.5 / (0.5 + d) per axis.
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					for (int iz = 0; iz < countZ && isActive(); iz++) {
						float valueSum = 0.0F;
						float weightSum = 1e-20F;
						int x0 = Math.max(ix - radius, 0);
						int x1 = Math.min(ix + radius, countX - 1);
						int y0 = Math.max(iy - radius, 0);
						int y1 = Math.min(iy + radius, countY - 1);
						int z0 = Math.max(iz - 0, 0);
						int z1 = Math.min(iz + 0, countZ - 1);
						for (int nx = x0; nx <= x1 && isActive(); nx++) {
							float fx = 0.5F / (0.5F + Math.abs(nx - ix));
							for (int ny = y0; ny <= y1 && isActive(); ny++) {
								float fy = 0.5F / (0.5F + Math.abs(ny - iy));
								for (int nz = z0; nz <= z1 && isActive(); nz++) {
									float fz = 0.5F / (0.5F + Math.abs(nz - iz));
									float weight = fx * fy * fz * weights[nx][ny][nz];
									float value = weightedSlowness[nx][ny][nz];
									valueSum += value * weight;
									weightSum += weight;
								}
							}
						}
						slowness[ix][iy][iz] = valueSum / weightSum;
					}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Smooths one layer of slowness over a square of the given radius; the weighted and
	 * distanceWeighted flags add the cell weight and a 1 / (1 + |dx| + |dy|) factor, so a
	 * neighbour offset by (2, 1) counts a quarter.
	 */
	public void coarseSmooth(int planeZ, int radius, boolean weighted, boolean distanceWeighted) {
		try {
			// Copies the layer first so all averages read the values from before smoothing; the
			// tiny added weight keeps a zero-weight neighbourhood from dividing by zero.
			for (int i = 0; i < countX && isActive(); i++)
				for (int j = 0; j < countY && isActive(); j++) {
					layerSlowness[i][j] = slowness[i][j][planeZ];
					layerWeights[i][j] = 0.0000001F + weights[i][j][planeZ];
				}

			for (int x = 0; x < countX && isActive(); x++) {
				for (int y = 0; y < countY && isActive(); y++) {
					int x0 = Math.max(x - radius, 0);
					int x1 = Math.min(x + radius, countX - 1);

					int y0 = Math.max(y - radius, 0);
					int y1 = Math.min(y + radius, countY - 1);

					if (x == 30 && y == 30) {
						int marker = 1;
					}

					double value = 0.0;
					double weightSum = 1e-10;
					for (int neighborX = x0; neighborX <= x1 && isActive(); neighborX++)
						for (int neighborY = y0; neighborY <= y1 && isActive(); neighborY++) {
							double weight = 1.0;
							if (weighted)
								weight = layerWeights[neighborX][neighborY];

							if (distanceWeighted) {
								float offsetX = Math.abs(x - neighborX);
								float offsetY = Math.abs(y - neighborY);
								weight /= (double) (1 + offsetX + offsetY);
							}

							value += weight * layerSlowness[neighborX][neighborY];
							weightSum += weight;
						}
					slowness[x][y][planeZ] = (float) (value / weightSum);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * A bin geometry with this model's bin size, angle, origin and counts, used as the carrier for
	 * every exported map.
	 */
	public com.BrasaLin.Math.BinGeometry newBinGeometry()
	throws Exception {
		try {
			Grid3D_Conversion conversion = new Grid3D_Conversion();
			conversion.setBinSize(binSize, binSize);
			conversion.setInlineAngle(inlineAngle);
			conversion.setOrigin(originX, originY);
			conversion.setBinCounts(countX, countY);
			return new com.BrasaLin.Math.BinGeometry(conversion);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public com.BrasaLin.Math.BinGeometry exportElevation()
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry gallery = newBinGeometry();

			float[][] values = gallery.getValues();
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					values[ix][iy] = elevation[ix][iy];
			return gallery;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public com.BrasaLin.Math.BinGeometry exportBaseValues()
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry gallery = newBinGeometry();

			float[][] values = gallery.getValues();
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					values[ix][iy] = baseValues[ix][iy];
			return gallery;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// velocity at the given depth below the base value, linearly interpolated between layers
	protected float velocityAt(float depth, int ix, int iy) {
		try {
			int maxIndex = (int) depthIndices[ix][iy];
			maxIndex = Math.min(maxIndex, countZ - 1);
			float value = baseValues[ix][iy] - depth;
			value -= (float) depthOffset;
			float scaled = value * (float) invDepthStep;
			int iz = (int) scaled;
			float[] column = slowness[ix][iy];

			if (iz >= maxIndex)
				return 1000.0F / column[maxIndex];

			if (scaled <= 0.0F)
				return 1000.0F / column[0];

			if (iz < 0 || iz >= maxIndex)
				return -9999.0F;

			float frac = scaled - iz;
			float top = 1000.0F / column[iz];
			float bottom = 1000.0F / column[iz + 1];
			return frac * bottom + (1.0F - frac) * top;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	/**
	 * Writes a velocity from the model into the shot and receiver tables, then interpolates that
	 * column in both and records the steps in the project history and in this model's history.
	 */
	public void saveTables(float window, boolean includeTraceInfo)
	throws Exception {
		try {
			RefractionSession2 session = RefractionSession2.getInstance();
			int modified = 0;

			modified += calibrateTable(session.shotTable(), window);
			modified += calibrateTable(session.receiverTable(), window);

			// modified is the number of rows marked skip in either table; the velocity column is
			// clipped to 100 .. 20000 only when there is at least one.
			if (modified > 0) {
				FileNameChecker filter = new FileNameChecker();
				filter.clipColumn(Pecos.getColNameVel(0), 100.0, 20000.0);
			}
			session.getColumnInterpolator().interpolate(session.receiverTable(), Pecos.getColNameVel(0));
			session.getColumnInterpolator().interpolate(session.shotTable(), Pecos.getColNameVel(0));
			RefractionSession2.getProject().getHistory().addWithTime(strings[10]);
			RefractionSession2.getProject().getHistory().save();

			if (includeTraceInfo) {
				TraceInfo.getInstance().addTable(session.receiverTable());
				TraceInfo.getInstance().addTable(session.shotTable());
				RefractionSession2.getProject().getHistory().addWithTime(strings[32]);
				RefractionSession2.getProject().getHistory().save();
			}

			try {
				// A failure while writing this model's history is only printed, so the tables stay
				// updated.
				getHistory().addWithTime(strings[0]);
				getHistory().add(strings[40] + Double.toString(window));
				getHistory().add(strings[18] + Boolean.toString(includeTraceInfo));
				getHistory().save();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Returns the number of rows marked skip, which get -9999; every other row gets the model
	 * velocity windowSize above its depth.
	 */
	public int calibrateTable(Table_Abstract table, float windowSize) {
		try {
			int colSkip = table.column_indexOfColumn(strings[26]);
			int colVel = table.column_indexOfColumn(Pecos.getColNameVel(0));
			int colRelVel = table.column_indexOfColumn(Pecos.getColNameVel(1));

			int colX = table.column_indexOfColumn(strings[23]);
			int colY = table.column_indexOfColumn(strings[11]);
			int colZ = table.column_indexOfColumn(strings[24]);

			int rejectedCount = 0;
			double x;
			double y;
			double z;
			for (int row = 0; row < table.row_count() && isActive(); row++)
				if (table.getBool(row, colSkip)) {
					table.putDouble(row, colVel, -9999.0);
					rejectedCount++;
				} else {
					x = table.getDouble(row, colX);
					y = table.getDouble(row, colY);
					z = table.getDouble(row, colZ);

					// Clamping keeps stations outside the grid on the nearest edge column, and
					// interpolation fills the slowness column read through interpVelocity.
					locateDepth(x, y, z - windowSize, true, true);

					// The floor on the slowness avoids dividing by zero; the result is kept
					// between 0.15 and 0.8 of the row's second velocity column: slowness 0.5 gives
					// 2000, and a second velocity of 2000 limits it to 300 .. 1600, so 1600 is
					// written.
					double localVelocity = 1000.0 / Math.max(interpVelocity, 0.0001F);
					double relaxedVelocity = table.getDouble(row, colRelVel);
					localVelocity = Math.min(localVelocity, 0.8 * relaxedVelocity);
					localVelocity = Math.max(localVelocity, 0.15 * relaxedVelocity);
					table.putDouble(row, colVel, localVelocity);
				}

			return rejectedCount;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	/**
	 * Velocity map at one depth below each column's base value, from velocityAt.
	 */
	public com.BrasaLin.Math.BinGeometry exportVelocity(float depth)
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry gallery = newBinGeometry();

			float[][] values = gallery.getValues();
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					values[ix][iy] = velocityAt(depth, ix, iy);
			gallery.setDisplayMode(2);
			return gallery;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * The layer index is clamped into the grid: -3 becomes 0 and countZ + 5 becomes countZ - 1.
	 */
	public com.BrasaLin.Math.BinGeometry exportVelocityLayer(int iz)
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry gallery = newBinGeometry();

			float[][] values = gallery.getValues();
			iz = Math.max(iz, 0);
			iz = Math.min(iz, countZ - 1);
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					values[ix][iy] = 1000.0F / slowness[ix][iy][iz];
			gallery.setDisplayMode(2);
			return gallery;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Weight map of one layer, with the same clamping of the layer index.
	 */
	public com.BrasaLin.Math.BinGeometry exportWeightLayer(int iz)
	throws Exception {
		try {
			com.BrasaLin.Math.BinGeometry gallery = newBinGeometry();

			float[][] values = gallery.getValues();
			iz = Math.max(iz, 0);
			iz = Math.min(iz, countZ - 1);
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++)
					values[ix][iy] = weights[ix][iy][iz];
			gallery.setDisplayMode(2);
			return gallery;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Reads the model file (magic, version, for version 1001 the elevation flag and velocity, then
	 * six doubles, three counts and the three volumes), the optional elevation file and the time
	 * file, then the statistics and history. Each volume is stored as countZ slices of countX *
	 * countY floats, ix outer and iy inner.
	 */
	public void load(String name) {
		int magicNumber;
		int version;
		RandomAccessFile file = null;
		try {
			this.name = name;
			String folder = RefractionSession2.getInstance().fwiDirectory();
			String filePath = folder + "" + name;

			modelFilePath = filePath + "" + strings[19];
			timeFilePath = filePath + "" + strings[5];
			elevationFilePath = filePath + "" + strings[25];

			file = new RandomAccessFile(modelFilePath, strings[29]);

			magicNumber = file.readInt();
			version = file.readInt();
			// A wrong magic number ends the load quietly, leaving the defaults in place.
			if (magicNumber != 8300129) {
				file.close();
				return;
			}
			if (version == 1001) {
				hasElevation = file.readBoolean();
				velocity = file.readDouble();
			}

			if (version == 1000 || version == 1001) {
				originX = file.readDouble();
				originY = file.readDouble();
				depthOffset = file.readDouble();
				binSize = file.readDouble();
				depthStep = file.readDouble();
				inlineAngle = file.readDouble();
				countX = file.readInt();
				countY = file.readInt();
				countZ = file.readInt();

				// allocateArrays only allocates when slowness is still null, so it needs the
				// counts just read; a model that already holds arrays keeps their sizes.
				allocateArrays();
				updateGeometry();

				int byteCount = 4 * countX * countY;
				ByteBuffer byteArray = ByteBuffer_Shared.buffer(0, byteCount);

				int index;
				float value;
				for (int iz = 0; iz < countZ && isActive(); iz++) {
					file.read(byteArray.array(), 0, byteCount);
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							value = byteArray.getFloat(index);
							index += 4;
							slowness[ix][iy][iz] = value;
						}
				}

				for (int iz = 0; iz < countZ && isActive(); iz++) {
					file.read(byteArray.array(), 0, byteCount);
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							value = byteArray.getFloat(index);
							index += 4;
							weights[ix][iy][iz] = value;
						}
				}

				for (int iz = 0; iz < countZ && isActive(); iz++) {
					file.read(byteArray.array(), 0, byteCount);
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							value = byteArray.getFloat(index);
							index += 4;
							weightedSlowness[ix][iy][iz] = value;
						}
				}
			}

			file.close();

			// The elevation file is optional; a wrong magic number in it returns at once, so the
			// time grids, statistics and history are not read.
			if (Tools_FileSystem.exists_file(elevationFilePath)) {
				file = new RandomAccessFile(elevationFilePath, strings[29]);

				magicNumber = file.readInt();
				version = file.readInt();
				if (magicNumber != 5537222) {
					file.close();
					return;
				}
				if (version == 1000)
					readGrid(file, elevation);

				file.close();
			}

			file = new RandomAccessFile(timeFilePath, strings[29]);

			magicNumber = file.readInt();
			version = file.readInt();
			// The time file must exist; its wrong magic number also ends the load before the
			// statistics and history.
			if (magicNumber != 334534534) {
				file.close();
				return;
			}
			if (version == 1000) {
				readGrid(file, baseValues);
				readGrid(file, depthIndices);
			}

			file.close();

			primaryPath = filePath + "" + strings[36];
			secondaryPath = filePath + "" + strings[3];

			// Each map is cleared before it is read, so missing statistics files leave empty maps.
			loadModels(secondaryModels, secondaryPath);
			loadModels(primaryModels, primaryPath);
			historyPath = filePath + "" + strings[14];
			history = new History(historyPath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			Tools_FileSystem.closeAfterFailure(file);
		}
	}

	/**
	 * Writes the files read by load, always as version 1001, into a folder named after the model;
	 * the branches on version always hold here.
	 */
	public void save(String name) {
		RandomAccessFile file = null;
		try {
			this.name = name;
			String folder = RefractionSession2.getInstance().fwiDirectory();
			String filePath = folder + "" + name;

			Tools_FileSystem.deletePathIfExists(filePath);
			filePath = Tools_FileSystem.confirmSubDirectoryExists(folder, name);

			modelFilePath = filePath + "" + strings[27];
			timeFilePath = filePath + "" + strings[31];
			elevationFilePath = filePath + "" + strings[39];

			file = new RandomAccessFile(modelFilePath, strings[20]);

			int magicNumber = 8300129;
			int version = 1001;

			file.writeInt(magicNumber);
			// The version checks mirror load, keeping the field order identical between writing
			// and reading.
			file.writeInt(version);
			if (version == 1001) {
				file.writeBoolean(hasElevation);
				file.writeDouble(velocity);
			}

			if (version == 1000 || version == 1001) {
				file.writeDouble(originX);
				file.writeDouble(originY);
				file.writeDouble(depthOffset);
				file.writeDouble(binSize);
				file.writeDouble(depthStep);
				file.writeDouble(inlineAngle);
				file.writeInt(countX);
				file.writeInt(countY);
				file.writeInt(countZ);

				int byteCount = 4 * countX * countY;
				ByteBuffer byteArray = ByteBuffer_Shared.buffer(0, byteCount);

				int index;
				for (int iz = 0; iz < countZ && isActive(); iz++) {
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							byteArray.putFloat(index, slowness[ix][iy][iz]);
							index += 4;
						}
					file.write(byteArray.array(), 0, byteCount);
				}

				for (int iz = 0; iz < countZ && isActive(); iz++) {
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							byteArray.putFloat(index, weights[ix][iy][iz]);
							index += 4;
						}
					file.write(byteArray.array(), 0, byteCount);
				}

				for (int iz = 0; iz < countZ && isActive(); iz++) {
					index = 0;
					for (int ix = 0; ix < countX && isActive(); ix++)
						for (int iy = 0; iy < countY && isActive(); iy++) {
							byteArray.putFloat(index, weightedSlowness[ix][iy][iz]);
							index += 4;
						}
					file.write(byteArray.array(), 0, byteCount);
				}
			}

			file.close();

			file = new RandomAccessFile(elevationFilePath, strings[29]);

			magicNumber = 5537222;
			version = 1000;
			file.writeInt(magicNumber);
			file.writeInt(version);
			if (version == 1000)
				writeGrid(file, elevation);

			file.close();

			file = new RandomAccessFile(timeFilePath, strings[29]);

			magicNumber = 334534534;
			version = 1000;
			file.writeInt(magicNumber);
			file.writeInt(version);
			if (version == 1000) {
				writeGrid(file, baseValues);
				writeGrid(file, depthIndices);
			}

			file.close();

			primaryPath = filePath + "" + strings[9];
			secondaryPath = filePath + "" + strings[30];

			saveModels(secondaryModels, secondaryPath);
			saveModels(primaryModels, primaryPath);
			historyPath = filePath + "" + strings[28];

			// A model without history gets a new one with a first entry; an existing history is
			// saved as is.
			if (getHistory() == null) {
				history = new History(historyPath);
				getHistory().addWithTime(strings[4]);
				getHistory().save();
			} else {
				getHistory().save();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			Tools_FileSystem.closeAfterFailure(file);
		}
	}

	/**
	 * Layout: magic 244, version, record count, then one ModelStats record per entry read with
	 * that version.
	 */
	protected void loadModels(HashMap_Integers<ModelStats> models, String path) {
		RandomAccessFile file = null;
		try {
			models.clear();
			if (!Tools_FileSystem.exists_file(path))
				return;

			file = new RandomAccessFile(path, strings[29]);

			int magicNumber = file.readInt();
			if (magicNumber != 244) {
				file.close();
				return;
			}

			int version = file.readInt();

			int modelCount = file.readInt();
			for (int i = 0; i < modelCount && isActive(); i++) {
				ModelStats model = new ModelStats(file, version);
				models.put(model, model.id);
			}

			file.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			Tools_FileSystem.closeAfterFailure(file);
		}
	}

	/**
	 * Writes magic 244, version 1000, the entry count, then each record.
	 */
	protected void saveModels(HashMap_Integers<ModelStats> models, String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, strings[29]);

			int magicNumber = 244;
			int version = 1000;
			file.writeInt(magicNumber);
			file.writeInt(version);

			file.writeInt(models.size());
			for (ModelStats model : (ArrayList<ModelStats>) (ArrayList) models.getValues())
				model.write(file, version);

			file.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			Tools_FileSystem.closeAfterFailure(file);
		}
	}

	/**
	 * Writes one countX * countY grid of floats, ix outer and iy inner, the order readGrid
	 * expects.
	 */
	protected void writeGrid(RandomAccessFile file, float[][] array) {
		try {
			int byteCount = 4 * countX * countY;
			ByteBuffer byteArray = ByteBuffer_Shared.buffer(0, byteCount);

			int index = 0;
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					byteArray.putFloat(index, array[ix][iy]);
					index += 4;
				}
			file.write(byteArray.array(), 0, byteCount);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads one grid in the order writeGrid writes it.
	 */
	protected void readGrid(RandomAccessFile file, float[][] grid) {
		try {
			int byteCount = 4 * countX * countY;
			ByteBuffer byteArray = ByteBuffer_Shared.buffer(0, byteCount);
			file.read(byteArray.array(), 0, byteCount);
			int index = 0;
			float value;
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					value = byteArray.getFloat(index);
					index += 4;
					grid[ix][iy] = value;
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Allocation happens only once per instance, so later changes to the counts do not resize the
	 * arrays.
	 */
	public void allocateArrays() {
		try {
			if (slowness == null) {
				slowness = new float[countX][countY][countZ];
				weights = new float[countX][countY][countZ];
				weightedSlowness = new float[countX][countY][countZ];
				elevation = new float[countX][countY];
				baseValues = new float[countX][countY];
				depthIndices = new float[countX][countY];
				// Columns get countZ entries, replacing the default length of 20 so locateCell can
				// fill every layer.
				slownessColumn = new float[countZ];
				weightColumn = new float[countZ];

				layerSlowness = new float[countX][countY];
				layerWeights = new float[countX][countY];
				scratch = new float[countX][countY];

				blockCountX = 1 + countX / 5;
				blockCountY = 1 + countY / 5;

				blockMean = new float[blockCountX][blockCountY][countZ];
				blockWeights = new float[blockCountX][blockCountY][countZ];
				smoothedSlowness = new float[blockCountX][blockCountY][countZ];
				smoothedWeights = new float[blockCountX][blockCountY][countZ];
				blockEmpty = new boolean[blockCountX][blockCountY][countZ];

				blockPeakWeight = new float[blockCountX][blockCountY];
				blockPeakSlow = new float[blockCountX][blockCountY];
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// limits each layer's slowness to the given factor times the layer below it
	public void applyMinSlowness(float wavefrontWindow) {
		int maxZ;
		try {
			float doublerRatio = 1.0F / wavefrontWindow;

			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					maxZ = (int) depthIndices[ix][iy];
					maxZ = Math.min(maxZ, countZ - 1);
					for (int iz = maxZ; iz >= 1 && isActive(); iz--)
						slowness[ix][iy][iz - 1] = Math.min(slowness[ix][iy][iz - 1], doublerRatio * slowness[ix][iy][iz]);
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// continues each column below its depth index
	public void fillGaps() {
		int maxZ;
		try {
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					maxZ = (int) depthIndices[ix][iy];
					maxZ = Math.min(maxZ, countZ - 1);
					if (maxZ + 1 < countZ)
						slowness[ix][iy][maxZ + 1] = slowness[ix][iy][maxZ];
					for (int iz = maxZ + 2; iz < countZ && isActive(); iz++)
						slowness[ix][iy][iz] = 1.1F * slowness[ix][iy][maxZ];
				}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// takes the slowness columns from the tomography model
	public void extendBottom(int indexMode)
	throws Exception {
		try {
			allocateArrays();

			TomographyModel tomo = RefractionSession2.getInstance().getTomographyModel();
			double maxDepth = depthStep * (countZ - 1);
			// Profiles are built at a quarter of the layer step, so a layer 2 steps above the
			// depth index reads profile entry 8.
			double tomoDepthStep = 0.25 * depthStep;
			tomo.buildProfiles(maxDepth, tomoDepthStep);

			double[] velocities = new double[countZ];
			for (int ix = 0; ix < countX && isActive(); ix++) {
				for (int iy = 0; iy < countY && isActive(); iy++) {
					setNodePosition(ix, iy, 0);

					if (indexMode == 1) {
						float[] slowColumn = slowness[ix][iy];
						tomo.backProject(worldX, worldY, depthOffset, depthStep, velocities);

						for (int iz = 0; iz < countZ && isActive(); iz++)
							slowColumn[iz] = (float) (1000.0 / velocities[iz]);
					}

					if (indexMode == 0) {
						tomo.accumulateValues(worldX, worldY);
						double[] source = tomo.values;
						tomo.reset();

						float[] slowColumn = slowness[ix][iy];

						for (int iz = 0; iz < countZ && isActive(); iz++) {
							double depth = (depthIndices[ix][iy] - iz) * depthStep;

							// Layers at or below the depth index take the first profile value;
							// distances past the profile's end take its last value.
							if (depth <= 0) {
								slowColumn[iz] = (float) (1000.0 / source[0]);
								continue;
							}

							int depthIndex = (int) (depth / tomoDepthStep);
							if (depthIndex < source.length)
								slowColumn[iz] = (float) (1000.0 / source[depthIndex]);
							else
								slowColumn[iz] = (float) (1000.0 / source[source.length - 1]);
						}
					}
				}
			}

			fillGaps();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// linear velocity gradient from slowVelocity at the top to fastVelocity at the depth index
	public void fillSlowness(double fastVelocity, double slowVelocity)
	throws Exception {
		try {
			allocateArrays();

			// The fast velocity is raised to at least 1.2 times the model velocity with elevation,
			// then the slow one to at least 1.2 times the fast one.
			if (hasElevation) {
				fastVelocity = Math.max(fastVelocity, 1.2 * velocity);
			}

			slowVelocity = Math.max(slowVelocity, 1.2 * fastVelocity);

			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					int maxZ = (int) depthIndices[ix][iy];
					maxZ = Math.min(maxZ, countZ - 1);

					double slope = (fastVelocity - slowVelocity) / depthIndices[ix][iy];

					for (int iz = 0; iz < countZ && isActive(); iz++) {
						double v = slope * iz + slowVelocity;
						slowness[ix][iy][iz] = (float) (1000.0 / v);
					}
				}

			// Each layer is then smoothed unweighted over 5 columns each way before the gaps below
			// the depth index and the part below the surface are filled.
			for (int iz = 0; iz < countZ && isActive(); iz++)
				coarseSmooth(iz, 5, false, false);

			fillGaps();
			fillBelowSurface();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Refreshes the cached sine, cosine and inverse sizes; must follow any change of angle, bin
	 * size or depth step.
	 */
	public void updateGeometry() {
		try {
			cosAngle = Math.cos(inlineAngle);
			sinAngle = Math.sin(inlineAngle);

			binSize = Math.max(1.0, binSize);
			depthStep = Math.max(1.0, depthStep);

			invBinSize = 1.0 / binSize;
			invDepthStep = 1.0 / depthStep;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * One semi-transparent point per grid node at its world position, without connecting lines.
	 */
	public com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable toPaintable() {
		try {
			int nodeCount = countX * countY;
			com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable paintable = new com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable();
			paintable.allocate(nodeCount);
			int index = 0;
			for (int ix = 0; ix < countX && isActive(); ix++)
				for (int iy = 0; iy < countY && isActive(); iy++) {
					setNodePosition(ix, iy, 0);
					paintable.setX(index, worldX);
					paintable.setY(index, worldY);
					index++;
				}
			paintable.connectLines = false;
			paintable.color = new Color(255, 111, 111, 128);
			paintable.pointSize = 3;
			return paintable;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Maps a node index to local and world positions, the inverse of the rotation in locateCell.
	 */
	public void setNodePosition(int ix, int iy, int iz) {
		try {
			localX = ix * binSize;
			localY = iy * binSize;
			localZ = iz * depthStep;
			worldX = originX + cosAngle * localX - sinAngle * localY;
			worldY = originY + cosAngle * localY + sinAngle * localX;
			worldZ = depthOffset + localZ;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// integrates the slowness column between bottomDepth and topDepth and compares it with the reference time
	public void computeFromRays(double x, double y, double topDepth, double bottomDepth, double referenceDepth, double referenceVelocity) {
		try {
			totalTime = 1000.0 * (referenceDepth - bottomDepth) / referenceVelocity;
			// Clamping keeps the corner indices valid for points outside the grid.
			locateCell(x, y, true, true);
			integral = 0.0;

			if (topDepth > bottomDepth) {
				int size = profileValues.length;
				double interval = (topDepth - bottomDepth) / (size - 1);

				for (int i = 0; i < size && isActive(); i++) {
					double z = topDepth - interval * i;
					double relZ = z - depthOffset;
					double gridZ = relZ * invDepthStep;
					// Keeps the layer position strictly inside the grid so iz is a valid index.
					gridZ = Math.max(gridZ, 1e-06);
					gridZ = Math.min(gridZ, countZ - 1e-05);
					int iz = (int) gridZ;
					double fz = gridZ - iz;
					double value = 0.0;
					double weightSum = 1e-20;

					value += slowness[ix0][iy0][iz] * wx0 * wy0 * (1.0 - fz);
					value += slowness[ix0][iy1][iz] * wx0 * wy1 * (1.0 - fz);
					value += slowness[ix1][iy1][iz] * wx1 * wy1 * (1.0 - fz);
					value += slowness[ix1][iy0][iz] * wx1 * wy0 * (1.0 - fz);

					weightSum += wx0 * wy0 * (1.0 - fz);
					weightSum += wx0 * wy1 * (1.0 - fz);
					weightSum += wx1 * wy1 * (1.0 - fz);
					weightSum += wx1 * wy0 * (1.0 - fz);

					// In the last layer the lower layer terms are left out and the division by
					// weightSum rescales the rest.
					if (iz < countZ - 1) {
						value += slowness[ix0][iy0][iz + 1] * wx0 * wy0 * fz;
						value += slowness[ix0][iy1][iz + 1] * wx0 * wy1 * fz;
						value += slowness[ix1][iy1][iz + 1] * wx1 * wy1 * fz;
						value += slowness[ix1][iy0][iz + 1] * wx1 * wy0 * fz;

						weightSum += wx0 * wy0 * fz;
						weightSum += wx0 * wy1 * fz;
						weightSum += wx1 * wy1 * fz;
						weightSum += wx1 * wy0 * fz;
					}

					profileValues[i] = value / weightSum;
				}

				for (int i = 1; i < size && isActive(); i++) {
					double slownessMean = 0.5 * (profileValues[i - 1] + profileValues[i]);
					integral += slownessMean * interval;
				}
			}
			residual = totalTime - integral;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Locates the horizontal cell, then the layer pair around the depth: depthOffset -150, step 25
	 * and depth -40 give 4.4, so layers 4 and 5 with weights 0.6 and 0.4. Depths above the first
	 * or below the last layer snap to that layer with weight 1. force and checkClamp are passed to
	 * locateCell as clamping and interpolation.
	 */
	public void locateDepth(double worldX, double worldY, double worldZ, boolean force, boolean checkClamp)
	throws Exception {
		try {
			locateCell(worldX, worldY, force, checkClamp);
			this.worldZ = worldZ;
			localZ = worldZ - depthOffset;
			cellZ = localZ * invDepthStep;

			if (cellZ <= 0) {
				cellZ = 0;
				iz0 = 0;
				iz1 = 0;
				wz0 = 1;
				wz1 = 0;
			}
			if (cellZ >= countZ - 1) {
				cellZ = countZ - 1;
				iz0 = countZ - 1;
				iz1 = countZ - 1;
				wz0 = 1;
				wz1 = 0;
			}

			if (cellZ > 0)
				if (cellZ < countZ - 1) {
					iz0 = (int) cellZ;
					iz1 = iz0 + 1;
					wz1 = (float) (cellZ - iz0);
					wz0 = 1 - wz1;
				}

			cellLocated = true;
			depthLocated = true;

			// interpVelocity is only computed when the columns were interpolated, which happens
			// when checkClamp is set.
			if (!checkClamp)
				return;
			if (iz0 < 0)
				return;
			interpVelocity = wz0 * slownessColumn[iz0] + wz1 * slownessColumn[iz1];
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Rotates the point into grid coordinates, finds the lower cell corner and bilinear weights,
	 * and optionally clamps to the grid and interpolates elevation, base, depth index and the
	 * slowness and weight columns.
	 */
	public void locateCell(double x, double y, boolean clampToGrid, boolean interpolate)
	throws Exception {
		try {
			worldX = x;
			worldY = y;

			double dx = x - originX;
			double dy = y - originY;

			localY = cosAngle * dy - sinAngle * dx;
			localX = cosAngle * dx + sinAngle * dy;

			cellX = localX * invBinSize;
			cellY = localY * invBinSize;

			ix0 = (int) cellX;
			iy0 = (int) cellY;

			// Casting truncates toward zero, so negative positions are stepped down to the floor:
			// -0.3 casts to 0 and becomes -1.
			while (ix0 > cellX)
				ix0--;
			while (iy0 > cellY)
				iy0--;

			wx1 = (float) (cellX - ix0);
			wy1 = (float) (cellY - iy0);
			wx0 = 1.0F - wx1;
			wy0 = 1.0F - wy1;

			inHighX = ix0 + 1 < countX;
			inHighY = iy0 + 1 < countY;
			inLowX = ix0 >= 0;
			inLowY = iy0 >= 0;

			if (inLowX && inLowY && inHighX && inHighY) {
				clamped = false;
				ix1 = ix0 + 1;
				iy1 = iy0 + 1;
			} else {
				clamped = true;
				clampX = ix0;
				clampX = Math.max(clampX, 0);
				clampX = Math.min(clampX, countX - 1);

				clampY = iy0;
				clampY = Math.max(clampY, 0);
				clampY = Math.min(clampY, countY - 1);

				// Clamping collapses all four corners onto the nearest valid node with full
				// weight.
				if (clampToGrid) {
					ix0 = clampX;
					ix1 = ix0;
					iy0 = clampY;
					iy1 = iy0;

					wx0 = 1.0F;
					wy0 = 1.0F;
					wx1 = 0.0F;
					wy1 = 0.0F;
				}
			}

			if (!interpolate)
				return;
			// Interpolating outside the grid is only allowed when clamping; otherwise the corner
			// indices would leave the arrays, so an exception is thrown.
			if (clamped && !clampToGrid)
				throw new Exception(strings[22]);

			interpElevation = wx0 * wy0 * elevation[ix0][iy0] + wx1 * wy0 * elevation[ix1][iy0] + wx1 * wy1 * elevation[ix1][iy1] + wx0 * wy1 * elevation[ix0][iy1];
			interpBase = wx0 * wy0 * baseValues[ix0][iy0] + wx1 * wy0 * baseValues[ix1][iy0] + wx1 * wy1 * baseValues[ix1][iy1] + wx0 * wy1 * baseValues[ix0][iy1];
			interpDepth = wx0 * wy0 * depthIndices[ix0][iy0] + wx1 * wy0 * depthIndices[ix1][iy0] + wx1 * wy1 * depthIndices[ix1][iy1] + wx0 * wy1 * depthIndices[ix0][iy1];

			for (int iz = 0; iz < countZ && isActive(); iz++) {
				slownessColumn[iz] = wx0 * wy0 * slowness[ix0][iy0][iz] + wx1 * wy0 * slowness[ix1][iy0][iz] + wx1 * wy1 * slowness[ix1][iy1][iz] + wx0 * wy1 * slowness[ix0][iy1][iz];
				weightColumn[iz] = wx0 * wy0 * weights[ix0][iy0][iz] + wx1 * wy0 * weights[ix1][iy0][iz] + wx1 * wy1 * weights[ix1][iy1][iz] + wx0 * wy1 * weights[ix0][iy1][iz];
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// the FWI panel's names for the model's sizes, its history and its maps
	public double dx() { return binSize; }
	public double dz() { return depthStep; }
	public int nx() { return countX; }
	public int ny() { return countY; }
	public int nz() { return countZ; }
	public double z0() { return depthOffset; }
	public String name() { return name; }
	public History history() { return history; }
	public com.BrasaLin.Math.BinGeometry surfaceGrid() throws Exception { return exportElevation(); }
	public com.BrasaLin.Math.BinGeometry layerGrid(int iz) throws Exception { return exportVelocityLayer(iz); }
	public com.BrasaLin.Math.BinGeometry depthGrid(int iz) throws Exception { return exportWeightLayer(iz); }
	public com.BrasaLin.Math.BinGeometry gridAtDepth(float depth) throws Exception { return exportVelocity(depth); }

	// sets the velocity of the cells below each column's depth index, or with all of every cell
	public void setVelocity(float newVelocity, boolean all) {
		velocity = newVelocity;
		for (int ix = 0; ix < countX && isActive(); ix++)
			for (int iy = 0; iy < countY && isActive(); iy++)
				for (int iz = all ? 0 : (int) depthIndices[ix][iy] + 1; iz < countZ && isActive(); iz++)
					slowness[ix][iy][iz] = 1000.0F / newVelocity;
	}

	/**
	 * Result of computeTime.
	 */
	public double travelTime;

	// vertical time (ms) through the model at (x, y) from depth z up over length (nothing for a negative length), kept within minTime .. maxTime
	public void computeTime(double x, double y, double z, double length, double minTime, double maxTime) {
		computeFromRays(x, y, z, z - length, z - length, 1.0);
		travelTime = Math.max(minTime, Math.min(maxTime, integral));
	}

	/**
	 * Static, so it stops the loops of every instance at once.
	 */
	public static void setSuppressed(boolean value) {
		suppressed = value;
	}

	public static boolean isSuppressed() {
		return suppressed;
	}

	public static boolean isActive() {
		if (isSuppressed())
			return false;
		else
			return true;
	}

	/**
	 * Running sums for one id; count starts slightly above 0 so dividing a sum by it never divides
	 * by zero.
	 */
	public static class ModelStats {
		public int id;
		public double count = 1e-05;
		public double absSum = 0;
		public double sum = 0;
		public double spread = 0;

		public ModelStats(int id) {
			this.id = id;
		}

		/**
		 * Reads one record of an int id and four doubles; another version reads nothing and keeps
		 * the defaults, which puts every later record out of step.
		 */
		public ModelStats(RandomAccessFile inputStream, int version) {
			try {
				if (version == 1000) {
					id = inputStream.readInt();
					count = inputStream.readDouble();
					absSum = inputStream.readDouble();
					sum = inputStream.readDouble();
					spread = inputStream.readDouble();
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		/**
		 * Writes the record in the same order the reading constructor expects.
		 */
		public void write(RandomAccessFile outputStream, int version) {
			try {
				if (version == 1000) {
					outputStream.writeInt(id);
					outputStream.writeDouble(count);
					outputStream.writeDouble(absSum);
					outputStream.writeDouble(sum);
					outputStream.writeDouble(spread);
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		/**
		 * Adds one value to the count, the plain sum and the sum of magnitudes; spread is not
		 * changed here.
		 */
		public void accumulate(float value) {
			count += 1.0;
			absSum += (double) Math.abs(value);
			sum += (double) value;
		}
	}
}
