/*
 * Checks that CompressedTrace.write passes an IOException on to its caller: the file is opened
 * with mode "r" only, so RandomAccessFile refuses the write.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressedTraceTest
{
	@TempDir Path dir;

	@Test
	void aFailedWriteReachesTheCaller() throws Exception
	{
		CompressedTrace trace = new CompressedTrace(1, 2, 3, -1, 1, 2, 2, new float[] { 1, -1, 0.5f, 0 });
		Path file = Files.createFile(dir.resolve("t.bin"));
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r"))
		{
			assertThrows(IOException.class, () -> trace.write(raf));
		}
	}
}
