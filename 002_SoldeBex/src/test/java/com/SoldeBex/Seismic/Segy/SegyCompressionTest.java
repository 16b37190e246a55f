/*
 * Builds a small two-trace SEG-Y file in a temporary directory, writes compressed copies with Segy
 * and reads their raw one-byte samples back. The tests check the scaled values, the file size and
 * the kept trace headers.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The one-byte copies of a SEG-Y file: per-trace power-of-two scaling, and per-window scaling. */
class SegyCompressionTest
{
	@TempDir
	Path dir;

	/** Two traces of IEEE float samples; trace t has the samples times (t + 1). */
	static Path writeFile(Path path, float[] samples) throws Exception
	{
		int n = samples.length;
		// A 3200-byte text header and a 400-byte binary header come first. Each trace then has a
		// 240-byte header and n four-byte samples; the buffer is big-endian by default.
		ByteBuffer bytes = ByteBuffer.allocate(3600 + 2 * (240 + 4 * n));
		// Binary header fields: sample interval 2000 at byte 3216, the sample count at 3220 and
		// format code 5 at 3224.
		bytes.putShort(3200 + 16, (short) 2000);
		bytes.putShort(3200 + 20, (short) n);
		bytes.putShort(3200 + 24, (short) 5);
		for (int t = 0; t < 2; t++)
		{
			int start = 3600 + t * (240 + 4 * n);
			bytes.putInt(start + 8, 100 + t);
			for (int s = 0; s < n; s++)
				bytes.putFloat(start + 240 + 4 * s, samples[s] * (t + 1));
		}
		Files.write(path, bytes.array());
		return path;
	}

	/**
	 * Reads one whole record straight from the file and decodes it with the copy's own byte order
	 * and sample format. The result is the stored integers, not values divided back by the scale.
	 */
	static float[] read(Segy segy, int trace) throws Exception
	{
		float[] values = new float[segy.samplesPerTrace()];
		ByteBuffer record = ByteBuffer.allocate(segy.bytesPerTrace()).order(segy.binaryHeader().byteOrder);
		try (RandomAccessFile f = new RandomAccessFile(segy.fileName(), "r"))
		{
			f.seek(3600 + (long) trace * segy.bytesPerTrace());
			f.readFully(record.array());
		}
		Segy.readSamples(record, 0, segy.binaryHeader().sampleFormat, values);
		return values;
	}

	@Test
	void compressedCopyHasOneByteSamplesScaledByAPowerOfTwoPerTrace() throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(writeFile(dir.resolve("in.sgy"), new float[] { 0, 10, -20, 40, 5 }).toString());
		String out = dir.resolve("out.sgy").toString();
		segy.outputCompressedVersion(out, 1);

		Segy copy = new Segy();
		copy.setFileName(out);
		assertTrue(copy.isFileOK());
		assertEquals(8, copy.binaryHeader().sampleFormat);
		assertEquals(2, copy.traceCount());
		// Format 8 stores one byte per sample, so each trace takes 240 + 5 bytes.
		assertEquals(3600 + 2 * (240 + 5), Files.size(Path.of(out)));
		// Trace 0 peaks at 40 and is scaled by 2, exponent 1. Trace 1 peaks at 80, where 80 * 2 =
		// 160 would overflow, so it keeps factor 1 and gives the same bytes.
		assertArrayEquals(new float[] { 0, 20, -40, 80, 10 }, read(copy, 0), "40 * 2 stays within 127, 40 * 4 would not");
		assertArrayEquals(new float[] { 0, 20, -40, 80, 10 }, read(copy, 1), "the second trace, twice as large, is scaled by 1");
		ByteBuffer headers = ByteBuffer.wrap(Files.readAllBytes(Path.of(out)));
		assertEquals(1, headers.getShort(3600 + 168), "the weighting factor gives the exponent back");
		assertEquals(0, headers.getShort(3600 + 245 + 168));
		// Byte 8 of the second trace's header, at 3600 + 245, still holds the 101 written by
		// writeFile.
		assertEquals(101, headers.getInt(3600 + 245 + 8), "trace headers are kept");
	}

	@Test
	void windowedCopyScalesEachWindowToItsLargestValue() throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(writeFile(dir.resolve("in.sgy"), new float[] { 0, 10, -20, 40, 5 }).toString());
		String out = dir.resolve("w.sgy").toString();
		segy.outputWindowedCompression(out, 2);

		Segy copy = new Segy();
		copy.setFileName(out);
		assertEquals(8, copy.binaryHeader().sampleFormat);
		// The values fit windows of two samples, each scaled so its largest magnitude becomes 127.
		// [0, 10] gives 0 and 127; [-20, 40] gives -63.5, expected as -63, and 127; the lone 5
		// gives 127.
		assertArrayEquals(new float[] { 0, 127, -63, 127, 127 }, read(copy, 0));
	}
}
