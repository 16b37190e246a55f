package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Writes ensembles to a SEG-Y rev 1 file: big-endian, IBM float samples. The dictionary's entries say which
 * ensemble header values go to which trace header bytes. Without a file name the traces go into numbered
 * files in the output directory, at most traceCount to a file.
 */
public class Segy_Exporter
{
	public String fileName;
	public String outputDirectory = "";
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	/** Sample interval in milliseconds; 0 takes the first trace's. */
	public float sampleInterval = 0.0f;
	/** Samples per trace; 0 takes the first trace's length. */
	public int sampleCount = 0;
	/** Factor the samples are multiplied with. */
	public float sampleScale = 1.0f;
	public int traceCount = 0;

	protected boolean feet = false;
	protected String currentFile;
	protected int fileNumber = 0;
	protected long tracesInFile = 0;
	protected long tracesWritten = 0;

	/** Marks the file's coordinates as feet (true) or metres. */
	public void setUnits(boolean unitsFeet)
	{
		feet = unitsFeet;
	}

	/** Starts the output file: writes its textual and binary headers; the first trace gives the samples per trace and interval. */
	public void prepareFile() throws Exception
	{
		currentFile = fileName;
		if (currentFile == null || currentFile.isEmpty())
			currentFile = new File(outputDirectory, String.format("segy_%04d.sgy", ++fileNumber)).getPath();
		tracesInFile = 0;
		byte[] text = new byte[Segy.TEXT_HEADER_BYTES];
		java.util.Arrays.fill(text, (byte) 0x40);
		Segy_FileHeader header = new Segy_FileHeader();
		header.sampleInterval = Math.round(1000.0f * sampleInterval);
		header.traceSize = sampleCount;
		header.sampleFormat = 1;
		ByteBuffer binary = ByteBuffer.wrap(header.write());
		binary.putShort(54, (short) (feet ? 2 : 1));
		binary.putShort(300, (short) 0x0100);
		binary.putShort(302, (short) 1);
		try (RandomAccessFile out = new RandomAccessFile(currentFile, "rw"))
		{
			out.setLength(0);
			out.write(text);
			out.write(binary.array());
		}
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, false);
	}

	/** Appends the ensemble's traces to the file; normalize scales each trace to an absolute maximum of one. */
	public void appendEnsemble(Ensemble ensemble, boolean normalize) throws Exception
	{
		if (currentFile == null)
			prepareFile();
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			if (fileName == null && traceCount > 0 && tracesInFile >= traceCount)
				prepareFile();
			try (RandomAccessFile out = new RandomAccessFile(currentFile, "rw"))
			{
				byte[] record = traceRecord(ensemble, ensemble.trace(i), normalize).array();
				if (tracesInFile == 0)
				{
					out.seek(Segy.TEXT_HEADER_BYTES + 16);
					out.writeShort(Math.round(1000.0f * sampleInterval));
					out.seek(Segy.TEXT_HEADER_BYTES + 20);
					out.writeShort(sampleCount);
				}
				out.seek(out.length());
				out.write(record);
			}
			tracesInFile++;
			tracesWritten++;
		}
	}

	protected ByteBuffer traceRecord(Ensemble ensemble, EnsembleTrace trace, boolean normalize) throws Exception
	{
		if (sampleCount <= 0)
			sampleCount = trace.data().length();
		if (sampleInterval <= 0)
			sampleInterval = trace.data().getSampleInterval();
		float[] samples = normalize ? trace.normalize() : new float[trace.data().length()];
		if (!normalize)
			trace.data().copyToArray(samples);
		ByteBuffer record = ByteBuffer.allocate(Segy.TRACE_HEADER_BYTES + 4 * sampleCount);
		record.putInt(0, (int) tracesWritten + 1);
		record.putInt(4, (int) tracesInFile + 1);
		record.putShort(114, (short) sampleCount);
		record.putShort(116, (short) Math.round(1000.0f * sampleInterval));
		for (Segy_Dictionary.Entry entry : dictionary.entries)
		{
			int index = ensemble.dictionary().getEntryIndex(entry.table, entry.name);
			if (index < 0)
				continue;
			double value = trace.header().getDouble(index);
			if (entry.type == DataType.Short)
				record.putShort(entry.index, (short) Math.round(value));
			else if (entry.type == DataType.Float)
				record.putFloat(entry.index, (float) value);
			else if (entry.type == DataType.FloatIBM)
				record.putInt(entry.index, Segy.floatToIbm((float) value));
			else
				record.putInt(entry.index, (int) Math.round(value));
		}
		for (int s = 0; s < sampleCount; s++)
			record.putInt(Segy.TRACE_HEADER_BYTES + 4 * s, Segy.floatToIbm(s < samples.length ? sampleScale * samples[s] : 0.0f));
		return record;
	}
}
