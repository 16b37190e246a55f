package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A SEG-Y rev 1 file: a 3200-byte textual header, a 400-byte binary header, any extended textual headers,
 * then traces of a 240-byte header and samples of fixed length. The trace headers are read through a
 * Segy_Dictionary into the ensemble's headers; the samples (IBM or IEEE float, 32/16/8-bit integers) into
 * the traces' data. The trace's number in the file goes into the Trace/FileTrace header.
 */
public class Segy implements ISeismicFile
{
	public static final int TEXT_HEADER_BYTES = 3200;
	public static final int BINARY_HEADER_BYTES = 400;
	public static final int TRACE_HEADER_BYTES = 240;
	public static final String FILE_TRACE = "FileTrace";
	public static final String FILE_NUMBER = "FileNumber";

	protected String fileName = "";
	protected boolean fileOK = false;
	protected long fileByteCount;
	protected byte[] ebcdic = new byte[TEXT_HEADER_BYTES];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	protected GenericObjectListener listenerController = new GenericObjectListener();
	protected RandomAccessFile openFile;

	/** Sample interval in microseconds. */
	public int sampleInterval;
	/** Leave the file open between reads. */
	public boolean keepOpen = false;

	public void setFileName(String path)
	{
		setFileName(path, true);
	}

	/** Opens the file and reads its headers; tell = false leaves the listeners untold. */
	public void setFileName(String path, boolean tell)
	{
		close();
		fileName = path;
		fileOK = false;
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			fileByteCount = file.length();
			if (fileByteCount < TEXT_HEADER_BYTES + BINARY_HEADER_BYTES + TRACE_HEADER_BYTES)
				return;
			file.readFully(ebcdic);
			byte[] header = new byte[BINARY_HEADER_BYTES];
			file.readFully(header);
			binaryHeader.read(header);
			byte[] traceHeader = new byte[TRACE_HEADER_BYTES];
			file.seek(dataStart());
			file.readFully(traceHeader);
			ByteBuffer buffer = ByteBuffer.wrap(traceHeader).order(binaryHeader.byteOrder);
			if (binaryHeader.traceSize <= 0)
				binaryHeader.traceSize = buffer.getShort(114) & 0xffff;
			if (binaryHeader.sampleInterval <= 0)
				binaryHeader.sampleInterval = buffer.getShort(116) & 0xffff;
			sampleInterval = binaryHeader.sampleInterval;
			fileOK = Segy_FileHeader.isKnownFormat(binaryHeader.sampleFormat) && binaryHeader.traceSize > 0
					&& fileByteCount >= dataStart() + bytesPerTrace();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			if (tell)
				listenerController.broadcast(this, null);
		}
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public String fileName()
	{
		return fileName;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	public byte[] ebcdicBytes()
	{
		return ebcdic;
	}

	public byte[] headerBytes()
	{
		return binaryHeader.bytes;
	}

	public int samplesPerTrace()
	{
		return binaryHeader.traceSize;
	}

	/** Sample interval in milliseconds. */
	public float sampleInterval()
	{
		return 0.001f * sampleInterval;
	}

	public int bytesPerTrace()
	{
		return TRACE_HEADER_BYTES + binaryHeader.traceSize * Segy_FileHeader.bytesPerSample(binaryHeader.sampleFormat);
	}

	protected long dataStart()
	{
		return TEXT_HEADER_BYTES + BINARY_HEADER_BYTES + (long) TEXT_HEADER_BYTES * binaryHeader.extendedHeaders;
	}

	public long traceCount()
	{
		if (!fileOK)
			return 0L;
		return (fileByteCount - dataStart()) / bytesPerTrace();
	}

	public void setSegyDictionary(Segy_Dictionary segyDictionary)
	{
		dictionary = segyDictionary;
	}

	//------------------------------------------------------------------------------------------------------------------
	// samples
	//------------------------------------------------------------------------------------------------------------------

	/** Converts a 32-bit IBM hexadecimal float: sign, 7-bit exponent of 16 biased by 64, 24-bit fraction. */
	public static float ibmToFloat(int bits)
	{
		int fraction = bits & 0x00ffffff;
		if (fraction == 0)
			return 0.0f;
		int exponent = ((bits >>> 24) & 0x7f) - 64;
		double value = fraction / 16777216.0 * Math.pow(16.0, exponent);
		return (float) (bits < 0 ? -value : value);
	}

	/** Converts a float to the 32-bit IBM hexadecimal float format. */
	public static int floatToIbm(float value)
	{
		if (value == 0.0f || Float.isNaN(value))
			return 0;
		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs((double) value);
		int exponent = 64;
		while (magnitude >= 1.0)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 0.0625)
		{
			magnitude *= 16.0;
			exponent--;
		}
		int fraction = (int) Math.round(magnitude * 16777216.0);
		if (fraction > 0xffffff)
		{
			fraction >>>= 4;
			exponent++;
		}
		if (exponent > 127)
			return sign | 0x7fffffff;
		if (exponent < 0)
			return 0;
		return sign | (exponent << 24) | fraction;
	}

	/** Reads the samples of the trace record that starts at the offset of the buffer. */
	public static void readSamples(ByteBuffer buffer, int offset, int format, float[] samples)
	{
		int position = offset + TRACE_HEADER_BYTES;
		for (int i = 0; i < samples.length; i++)
		{
			switch (format)
			{
				case 1:
					samples[i] = ibmToFloat(buffer.getInt(position + 4 * i));
					break;
				case 2:
					samples[i] = buffer.getInt(position + 4 * i);
					break;
				case 3:
					samples[i] = buffer.getShort(position + 2 * i);
					break;
				case 8:
					samples[i] = buffer.get(position + i);
					break;
				default:
					samples[i] = buffer.getFloat(position + 4 * i);
					break;
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// reading traces
	//------------------------------------------------------------------------------------------------------------------

	protected RandomAccessFile file() throws Exception
	{
		if (openFile == null)
			openFile = new RandomAccessFile(fileName, "r");
		return openFile;
	}

	protected void close()
	{
		try
		{
			if (openFile != null)
				openFile.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		openFile = null;
	}

	protected void readTrace(long traceNumber, ByteBuffer record) throws Exception
	{
		RandomAccessFile f = file();
		f.seek(dataStart() + traceNumber * bytesPerTrace());
		f.readFully(record.array(), 0, bytesPerTrace());
	}

	/** Puts a record's samples into the trace, with the sample interval and the delay (bytes 109-110). */
	protected void fillTraceData(ByteBuffer record, EnsembleTrace trace)
	{
		float[] samples = new float[samplesPerTrace()];
		readSamples(record, 0, binaryHeader.sampleFormat, samples);
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(sampleInterval());
		trace.data().setFirstSampleCoord(record.getShort(108));
	}

	/** Adds the traces of the first count trace numbers that lie in the file to the ensemble. */
	public void populateEnsemble(Ensemble ensemble, long[] traceNumbers, int count, boolean readHeaders, boolean readData)
	{
		if (!fileOK)
			return;
		try
		{
			ByteBuffer record = ByteBuffer.allocate(bytesPerTrace()).order(binaryHeader.byteOrder);
			int fileTrace = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, FILE_TRACE, DataType.Long);
			if (readHeaders)
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			long total = traceCount();
			for (int i = 0; i < Math.min(count, traceNumbers.length); i++)
			{
				long number = traceNumbers[i];
				if (number < 0 || number >= total)
					continue;
				readTrace(number, record);
				EnsembleTrace trace = ensemble.addTrace();
				trace.A = (int) number;
				trace.header().putLong(fileTrace, number);
				if (readHeaders)
					dictionary.fillTraceHeader(record, 0, trace.header());
				if (readData)
					fillTraceData(record, trace);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			if (!keepOpen)
				close();
		}
	}

	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean readHeaders, boolean readData)
	{
		long[] numbers = new long[Math.max(0, count)];
		for (int i = 0; i < numbers.length; i++)
			numbers[i] = firstTrace + i;
		populateEnsemble(ensemble, numbers, numbers.length, readHeaders, readData);
	}

	/**
	 * Reads the samples of the ensemble's traces that belong to this file: those whose Trace/FileNumber header
	 * is the file number (all traces when there is no such header), at the trace in their Trace/FileTrace header.
	 */
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileNumber)
	{
		if (!fileOK)
			return;
		try
		{
			int fileTrace = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, FILE_TRACE);
			int file = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, FILE_NUMBER);
			if (fileTrace < 0)
				return;
			ByteBuffer record = ByteBuffer.allocate(bytesPerTrace()).order(binaryHeader.byteOrder);
			long total = traceCount();
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (file >= 0 && trace.header().getInt(file) != fileNumber)
					continue;
				long number = trace.header().getLong(fileTrace);
				if (number < 0 || number >= total)
					continue;
				readTrace(number, record);
				fillTraceData(record, trace);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			if (!keepOpen)
				close();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// rewriting the file
	//------------------------------------------------------------------------------------------------------------------

	/** Writes the sample interval (microseconds) into the binary header and every trace header of the file. */
	public void changeSampleInterval(int interval)
	{
		if (!fileOK)
			return;
		close();
		try (RandomAccessFile f = new RandomAccessFile(fileName, "rw"))
		{
			ByteBuffer value = ByteBuffer.allocate(2).order(binaryHeader.byteOrder);
			value.putShort(0, (short) interval);
			f.seek(TEXT_HEADER_BYTES + 16);
			f.write(value.array());
			for (long t = 0; t < traceCount(); t++)
			{
				f.seek(dataStart() + t * bytesPerTrace() + 116);
				f.write(value.array());
			}
			binaryHeader.sampleInterval = interval;
			sampleInterval = interval;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes a copy of the file that holds only the traces whose 4-byte header value at the position lies in [min, max]. */
	public void outputHeaderFilteredVersion(String outputPath, int position, int min, int max)
	{
		if (!fileOK)
			return;
		try (RandomAccessFile out = new RandomAccessFile(outputPath, "rw"))
		{
			out.setLength(0);
			RandomAccessFile in = file();
			byte[] headers = new byte[(int) dataStart()];
			in.seek(0);
			in.readFully(headers);
			out.write(headers);
			ByteBuffer record = ByteBuffer.allocate(bytesPerTrace()).order(binaryHeader.byteOrder);
			for (long t = 0; t < traceCount(); t++)
			{
				readTrace(t, record);
				int value = record.getInt(position);
				if (value >= min && value <= max)
					out.write(record.array(), 0, bytesPerTrace());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			if (!keepOpen)
				close();
		}
	}

	/**
	 * Writes a copy of the file with one-byte samples (format 8), a quarter of the size of float samples. Each trace
	 * is scaled by the power of two 2^N that brings its largest value within 127, N kept in its trace weighting
	 * factor (bytes 169-170), so that a sample times 2^-N gives the value back. Traces are read traceBlock at a time.
	 */
	public void outputCompressedVersion(String outputPath, int traceBlock)
	{
		writeOneByteCopy(outputPath, Math.max(1, traceBlock), 0);
	}

	/**
	 * Writes a copy of the file with one-byte samples (format 8) in which each window of that many samples is scaled
	 * by its own largest value (a windowed gain): weak later arrivals keep their shape; amplitudes are not kept.
	 */
	public void outputWindowedCompression(String outputPath, int window)
	{
		writeOneByteCopy(outputPath, 100, Math.max(1, window));
	}

	protected void writeOneByteCopy(String outputPath, int traceBlock, int window)
	{
		if (!fileOK)
			return;
		try (RandomAccessFile out = new RandomAccessFile(outputPath, "rw"))
		{
			out.setLength(0);
			RandomAccessFile in = file();
			byte[] headers = new byte[(int) dataStart()];
			in.seek(0);
			in.readFully(headers);
			ByteBuffer binary = ByteBuffer.wrap(headers, TEXT_HEADER_BYTES, BINARY_HEADER_BYTES).slice().order(binaryHeader.byteOrder);
			binary.putShort(24, (short) 8);
			out.write(headers);
			int samples = samplesPerTrace();
			float[] values = new float[samples];
			ByteBuffer record = ByteBuffer.allocate(bytesPerTrace()).order(binaryHeader.byteOrder);
			ByteBuffer block = ByteBuffer.allocate(traceBlock * (TRACE_HEADER_BYTES + samples)).order(binaryHeader.byteOrder);
			for (long t = 0; t < traceCount(); t++)
			{
				readTrace(t, record);
				readSamples(record, 0, binaryHeader.sampleFormat, values);
				int start = block.position();
				block.put(record.array(), 0, TRACE_HEADER_BYTES);
				short exponent = 0;
				if (window == 0)
				{
					float max = 0;
					for (float v : values)
						max = Math.max(max, Math.abs(v));
					exponent = max > 0 ? (short) Math.floor(Math.log(127.0 / max) / Math.log(2.0)) : 0;
					double scale = Math.pow(2.0, exponent);
					for (float v : values)
						block.put((byte) Math.round(v * scale));
				}
				else
				{
					for (int w = 0; w < samples; w += window)
					{
						float max = 0;
						for (int i = w; i < Math.min(samples, w + window); i++)
							max = Math.max(max, Math.abs(values[i]));
						float scale = max > 0 ? 127.0f / max : 0.0f;
						for (int i = w; i < Math.min(samples, w + window); i++)
							block.put((byte) Math.round(values[i] * scale));
					}
				}
				block.putShort(start + 168, exponent);
				if (block.remaining() < TRACE_HEADER_BYTES + samples)
				{
					out.write(block.array(), 0, block.position());
					block.clear();
				}
			}
			out.write(block.array(), 0, block.position());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			if (!keepOpen)
				close();
		}
	}
}
