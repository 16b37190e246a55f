package com.SoldeBex.Seismic;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A project's compressed trace file as ProjectCreator writes it: a 100-byte header (int 420024, the trace count of a
 * gather, the sample interval as a float, the samples of a block, the block count), then one record a trace (a float,
 * then per block a float scale and one byte per sample).
 */
public class CompressedSeismicFile
{
	public static final int HEADER_BYTES = 100, FILE_ID = 420024;

	protected String fileName;
	protected float sampleInterval;
	protected int blockSize, blockCount;

	/** Opens the file and reads its header; throws when it is no compressed trace file. */
	public void setFileName(String fileName) throws Exception
	{
		ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			file.readFully(header.array());
		}
		if (header.getInt(0) != FILE_ID)
			throw new Exception(fileName);
		this.fileName = fileName;
		sampleInterval = header.getFloat(8);
		blockSize = header.getInt(12);
		blockCount = header.getInt(16);
	}

	public int samplesPerTrace()
	{
		return blockSize * blockCount;
	}

	public float sampleInterval()
	{
		return sampleInterval;
	}
}
