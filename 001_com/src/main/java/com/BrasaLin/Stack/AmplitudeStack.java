/*
 * Opens a stack dataset named by a base path and reads and writes its per-inline binary files.
 * open() loads two bin geometries and a parameter file giving the trace count, sample count,
 * record stride, sample interval and first sample coordinate, and only then sets loaded. Each
 * inline has a record file that stores traceStride 4-byte floats per trace, with horizon values
 * from float slot 2 onward, and a separate file of trace samples. fillPoints and buildAmplitudeMap
 * put one horizon into a grid. createEnsemble builds traces from both files, and readIntoEnsemble
 * and setNoData write horizon slots back to the record file. open must be called first, because
 * every other method depends on the fields it sets.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;

public class AmplitudeStack
{
	/**
	 * Set to true only after every step of open succeeds; the file methods return early while it
	 * is false.
	 */
	protected boolean loaded = false;

	protected String baseName;

	protected BinGeometry headerGrid;
	/**
	 * Maps inline and crossline to world X/Y and supplies the inline range and crossline minimum
	 * used to walk the files.
	 */
	protected BinGeometry geometry;

	/**
	 * Per-inline file names are this prefix, then the inline number, then an extension entry from
	 * lookupTable.
	 */
	protected String filePrefix;

	protected ParameterTree parameters = new ParameterTree();

	/**
	 * Trace i in an inline file corresponds to crossline i + getCrosslineMin().
	 */
	protected int traceCount;
	protected int sampleCount;
	/**
	 * Number of 4-byte floats per trace record, so record i starts at byte i * 4 * traceStride.
	 */
	protected int traceStride;
	protected float sampleInterval;
	protected float firstSampleCoord;

	public boolean isLoaded()
		{
		return loaded;
		}
	
	public void open(String baseName_)
		{
		try
			{
			// Cleared first so that a failed reopen leaves the object unusable instead of mixing
			// old and new fields.
			loaded = false;
			baseName = baseName_;

			filePrefix = baseName + lookupTable[4];

			String headerGridName_ = baseName + lookupTable[18];
			headerGrid = new BinGeometry(headerGridName_);

			String geoPath_ = baseName + lookupTable[8];
			geometry = new BinGeometry(geoPath_);

			String parPath_ = baseName + lookupTable[6];
			parameters.read(parPath_);
			firstSampleCoord = (float) parameters.double_get(lookupTable[16]);
			sampleInterval = (float) parameters.double_get(lookupTable[23]);
			traceCount = parameters.int_get(lookupTable[9]);
			sampleCount = parameters.int_get(lookupTable[20]);
			traceStride = parameters.int_get(lookupTable[12]);

			loaded = true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Returns how many points were added to grid_; it returns 0 when not loaded, when the file is
	 * missing, or on an exception, even if some points were already added before the failure.
	 */
	public int fillPoints(int surfaceNum_, BinGeometry grid_, int inlineNum_)
		{
		int count_ = 0;
		try
			{
			if (!loaded)
				return count_;

			String fileName_ = filePrefix + Integer.toString(inlineNum_) + lookupTable[0];
			if (!Tools_FileSystem.exists_file(fileName_))
				return count_;
			
			// Whole record file size, for example 100 traces * 4 bytes * stride 8 = 3200 bytes.
			int byteCount_ = traceCount * 4 * traceStride;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount_);
			RandomAccessFile input_ = new RandomAccessFile(fileName_, lookupTable[3]);
			input_.read(buffer.array(), 0, byteCount_);
			input_.close();
			
			for (int i_ = 0; i_ < traceCount; i_++)
				{
				int minByteOffset = 0;
				minByteOffset += i_ * 4 * traceStride;
				// The surface value sits in float slot 2 + surfaceNum_; for trace 3, stride 8 and
				// surface 1, the offset is 96 + 12 = 108.
				minByteOffset += (2 + surfaceNum_) * 4;

				double x_ = geometry.getWorldX(inlineNum_, i_ + this.getCrosslineMin());
				double y_ = geometry.getWorldY(inlineNum_, i_ + this.getCrosslineMin());
				float z = buffer.getFloat(minByteOffset);

				// Only values above 1 become grid samples, so zero, negative values and the -9999
				// written by setNoData are skipped.
				if (z > 1)
					{
					grid_.addSample(x_, y_, z, 1);
					count_++;
					}
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			count_ = 0;
			}

		return count_;
		}

	/**
	 * Collects one horizon from every inline into a session grid; returns null if no value
	 * qualified or if any step throws.
	 */
	public BinGeometry buildAmplitudeMap(int surface1Num_)
		{
		BinGeometry grid_ = null;
		try
			{
			RefractionSession2 session_ = RefractionSession2.getInstance();
			grid_ = session_.createGrid();
			// Emptied first so the grid holds only this stack's points before finish() is called.
			grid_.clear();

			int ptCount_ = 0;
			for (int i_ = getInlineMin(); i_ <= getInlineMax(); i_++)
				{
				ptCount_ += this.fillPoints(surface1Num_, grid_, i_);
				}

			if (ptCount_ < 1)
				return null;

			grid_.setScale(4);
			grid_.finish();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			grid_ = null;
			}

		return grid_;
		}
	
	/**
	 * Reads an inline's record file, overwrites its horizon slots with the header values of the
	 * ensemble's traces, and writes the whole buffer back. The ensemble must hold at least
	 * traceCount traces, in crossline order.
	 */
	public void readIntoEnsemble(Ensemble ensemble_, int inlineNum_)
		{
		try
			{
			if(!loaded)
				return;

			String fileName_ = filePrefix + Integer.toString(inlineNum_ ) + lookupTable[0];
			if(!Tools_FileSystem.exists_file(fileName_))
				return;

			// fill buffer from disk:
			int colCount_ = 4;
			int byteCount_ = traceCount * 4 * traceStride;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount_);
			RandomAccessFile output_ = new RandomAccessFile(fileName_, lookupTable[3]);
			output_.read(buffer.array(), 0, byteCount_);
			output_.close();
			
			// some hardcode values:
			int []sourceHeaders_ = new int[colCount_ + 2];
			sourceHeaders_[0] = ensemble_.dictionary().addEntry(lookupTable[5], lookupTable[10], DataType.Double);
			sourceHeaders_[1] = ensemble_.dictionary().addEntry(lookupTable[1], lookupTable[17], DataType.Double);

			// Header indexes for horizons 1 to 4 go into positions 2 to 5, matching the record
			// slots.
			for(int i_ = 0; i_ < colCount_; i_++)
				{
				String colBaseName_ = Pecos.getColNameHorizon(i_ + 1);
				sourceHeaders_[i_ + 2] = ensemble_.dictionary().addEntry(lookupTable[1], colBaseName_, DataType.Double);
				} // i_
			
			// copy the horizon columns of each trace header into the buffer:
			for(int i_ = 0; i_ < this.traceCount; i_++)
				{
				EnsembleTrace trace = ensemble_.trace(i_);
				Column_Abstract header = trace.header();
				int headerByteOffset = i_ * 4 * traceStride;

				// The loop starts at 2, so record slots 0 and 1 keep the values already read from
				// disk.
				for(int l_ = 2; l_ < colCount_ + 2; l_++)
					{
					float value = header.getFloat(sourceHeaders_[l_]);
					buffer.putFloat(headerByteOffset + l_*4, value);
					} // l_
				} // i_
			
			// write buffer to disk:
			output_ = new RandomAccessFile(fileName_, lookupTable[3]);
			output_.write(buffer.array(), 0, byteCount_);
			output_.close();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	
	/**
	 * Averages absolute values, for example [1, -3, 2] gives 6 / 3 = 2. An empty array gives 0f /
	 * 0, which is NaN; a null array is caught and returns 0.
	 */
	public float meanAbs(float []values_)
		{
		float meanAbs_ = 0;
		try
			{
			float sum_ = 0;
			for (int i_ = 0; i_ < values_.length; i_++)
				{
				sum_ += Math.abs(values_[i_]);
				}

			meanAbs_ = sum_ / values_.length;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}

		return meanAbs_;
		}

	/**
	 * Applies setNoData to every inline from getInlineMin() to getInlineMax(), inclusive.
	 */
	public void setNoDataColumn(int sourceHeaderIndex_)
		{
		try
			{
			for (int i = this.getInlineMin(); i <= getInlineMax(); i++)
				{
				setNoData(sourceHeaderIndex_, i);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Marks one horizon slot, 2 + sourceHeaderIndex_, as -9999 for every trace of the inline, and
	 * leaves the other slots as read.
	 */
	public void setNoData(int sourceHeaderIndex_, int inlineNum_)
		{
		try
			{
			if(!loaded)
				return;
			
			String fileName = filePrefix + Integer.toString(inlineNum_ ) + lookupTable[7];
			if(!Tools_FileSystem.exists_file(fileName))
				return;
			
			int byteCount_ = traceCount * 4 * traceStride;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount_);
			RandomAccessFile input_ = new RandomAccessFile(fileName, lookupTable[21]);
			input_.read(buffer.array(), 0, byteCount_);
			input_.close();

			for (int i_ = 0; i_ < traceCount; i_++)
				{
				int byteOffset = i_ * 4 * traceStride;
				byteOffset += 4 * (2 + sourceHeaderIndex_);
				buffer.putFloat(byteOffset, -9999);
				}
			
			input_ = new RandomAccessFile(fileName, lookupTable[3]);
			input_.write(buffer.array(), 0, byteCount_);
			input_.close();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Returns an empty ensemble when not loaded or when either file is missing, and null if an
	 * exception occurs.
	 */
	public Ensemble createEnsemble(int inlineNum_)
		{
		Ensemble output_ = null;
		try
			{
			output_ = new Ensemble();
			if (!loaded)
				return output_;

			String headerFileName_ = filePrefix + Integer.toString(inlineNum_) + lookupTable[22];
			String fileName_ = filePrefix + Integer.toString(inlineNum_ ) + lookupTable[0];
			if(!Tools_FileSystem.exists_file(headerFileName_))
				return output_;
			if(!Tools_FileSystem.exists_file(fileName_))
				return output_;
			// The sample file holds sampleCount floats per trace, for example 100 traces * 4 * 250
			// samples = 100000 bytes.
			int headerByteCount_ = traceCount * 4 * sampleCount;
			int byteCount_ = traceCount * 4 * traceStride;
			ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, headerByteCount_);
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, byteCount_);
			RandomAccessFile input_ = new RandomAccessFile(headerFileName_, lookupTable[3]);
			input_.read(headerBuffer.array(), 0, headerByteCount_);
			input_.close();

			input_ = new RandomAccessFile(fileName_, lookupTable[3]);
			input_.read(buffer.array(), 0, byteCount_);
			input_.close();

			float samples_[] = new float[this.sampleCount];

			int inlineHeader_ = output_.dictionary().addEntry(lookupTable[1], lookupTable[19], DataType.Int);
			int xlineHeader_ = output_.dictionary().addEntry(lookupTable[1], lookupTable[15], DataType.Int);
			int xHeader_ = output_.dictionary().addEntry(lookupTable[1], lookupTable[13], DataType.Double);
			int yHeader_ = output_.dictionary().addEntry(lookupTable[1], lookupTable[2], DataType.Double);
			
			// some hardcode values:
			int colCount_ = 4;
			// Position 0 and 1 entries receive record slots 0 and 1, and positions 2 to 5 receive
			// the four horizons.
			int []sourceHeaders_ = new int[colCount_ + 2];
			sourceHeaders_[0] = output_.dictionary().addEntry(lookupTable[1], lookupTable[14], DataType.Double);
			sourceHeaders_[1] = output_.dictionary().addEntry(lookupTable[1], lookupTable[11], DataType.Double);

			for(int i_ = 0; i_ < colCount_; i_++)
				{
				String colBaseName_ = Pecos.getColNameHorizon(i_ + 1);
				sourceHeaders_[i_ + 2] = output_.dictionary().addEntry(lookupTable[1], colBaseName_, DataType.Double);
				} // i_
			
			float aMin = Float.MAX_VALUE, aMax = Float.MIN_VALUE;
			
			for (int i_ = 0; i_ < this.traceCount; i_++)
				{
				EnsembleTrace trace = output_.addTrace();
				Column_Abstract header = trace.header();

				header.putInt(inlineHeader_, inlineNum_);
				header.putInt(xlineHeader_, i_ + this.getCrosslineMin());
				double x = geometry.getWorldX(inlineNum_, i_ + this.getCrosslineMin());
				double y = geometry.getWorldY(inlineNum_, i_ + this.getCrosslineMin());
				header.putDouble(xHeader_, x);
				header.putDouble(yHeader_, y);

				// Start of trace i's samples in the sample file, which is laid out separately from
				// the record stride.
				int headerByteOffset = i_ * 4 * sampleCount;

				for(int l_ = 0; l_ < this.sampleCount; l_++)
					{
					float value = headerBuffer.getFloat(headerByteOffset + l_*4);
					samples_[l_] = value;
					} // l_

				// The same variable is reused for the record-file offset, now based on traceStride
				// instead of sampleCount.
				headerByteOffset = i_ * 4 * traceStride;

				// Copies record slots 0 to 5 into the six header columns, widening each float to
				// double.
				for(int l_ = 0; l_ < colCount_ + 2; l_++)
					{
					float value = buffer.getFloat(headerByteOffset + l_*4);
					header.putDouble(sourceHeaders_[l_], (double)value);
					} // l_
				
				float amp = this.meanAbs(samples_);
				aMin = Math.min(aMin, amp);
				aMax = Math.max(aMax, amp);

				// The shared samples_ array is refilled for each trace before it is passed in
				// here.
				trace.data().insertArray(samples_, this.sampleCount);
				trace.data().setFirstSampleCoord(this.firstSampleCoord);
				trace.data().setSampleInterval(this.sampleInterval);
				}

			// Registers a display style for each of the four horizon columns, using the names that
			// were added to the dictionary above.
			output_.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			output_.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
			output_.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
			output_.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			output_ = null;
			}

		return output_;
		}
	
	/**
	 * These accessors read geometry, so they need a successful open first.
	 */
	public int getCrosslineMin()
		{
		return geometry.crosslineMin();
		}
	
	public int getInlineMin()
		{
		return geometry.inlineMin();
		}
	
	public int getInlineMax()
		{
		return geometry.inlineMax();
		}
	
	public BinGeometry getGeometry() 
	{
		return geometry;
	}
	
	/**
	 * Holds the file extensions, file access modes and header names, indexed by the fixed
	 * positions that are used throughout the class.
	 */
	private final static String[] lookupTable;

	// decodes the length-prefixed, XOR-encoded string tables
	static 
	{
		// Fills 24 entries in order. Each chunk's characters are XORed with salt ^ mask, where
		// mask cycles with the character position mod 7. The character after each chunk gives the
		// next chunk's length.
		String[] table = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int pos = -1;
		int salt = 39;
		boolean secondTable = false;
		while (true)
			{
			if (packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int y = 0; y < chars.length; y++)
				{
				int mask;
				switch (y % 7)
					{
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 2;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 95;
						break;
					}
				chars[y] = (char) (chars[y] ^ (salt ^ mask));
				}
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
				{
				chunkLength = packed.charAt(pos);
				continue;
				}
			// After the first packed string runs out, a second pass starts with salt 3 and an
			// initial chunk length of 5, then the loop stops; any entries not reached stay null.
			if (secondTable)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = 5;
			pos = -1;
			salt = 3;
			secondTable = true;
			}
		lookupTable = table;
	}
	}
