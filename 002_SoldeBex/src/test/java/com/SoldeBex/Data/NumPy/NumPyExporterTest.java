package com.SoldeBex.Data.NumPy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NumPyExporterTest
{
    /** One row per trace (index, x, y, samples), float32 little endian after a header padded to 16 bytes. */
    @Test
    public void exportsOneFloatRowPerTraceAfterAPaddedHeader(@TempDir Path dir) throws Exception
    {
        NumPyExporter exporter = new NumPyExporter(dir.resolve("shot").toString());
        exporter.prep(7, 9, 2);
        exporter.add(0, 10.5f, -3f, new float[] { 1f, 2f });
        exporter.add(1, 11.5f, -4f, new float[] { 3f, 4f });
        exporter.add(2, 12.5f, -5f, new float[] { 5f, 6f });
        exporter.finish();

        File[] written = dir.toFile().listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().startsWith("shot7"));
        byte[] bytes = Files.readAllBytes(written[0].toPath());
        int dataLength = 3 * 5 * 4;
        int headerLength = bytes.length - dataLength;
        assertEquals(0, headerLength % 16);
        assertEquals((byte) 0x93, bytes[0]);
        assertEquals('\n', bytes[headerLength - 1]);
        int version = 1;
        while (bytes[version] != 1)   // 0x93, the magic text, version 1.0, then the header length
            version++;
        assertEquals(0, bytes[version + 1]);
        int declared = (bytes[version + 2] & 0xff) | (bytes[version + 3] & 0xff) << 8;
        assertEquals(headerLength - 10, declared);

        ByteBuffer data = ByteBuffer.wrap(bytes, headerLength, dataLength).order(ByteOrder.LITTLE_ENDIAN);
        float[] expected = { 0, 10.5f, -3, 1, 2, 1, 11.5f, -4, 3, 4, 2, 12.5f, -5, 5, 6 };
        for (float value : expected)
            assertEquals(value, data.getFloat());
    }

    @Test
    public void aNewExportReplacesTheFileOfTheSameRange(@TempDir Path dir) throws Exception
    {
        NumPyExporter exporter = new NumPyExporter(dir.resolve("s").toString());
        for (int rows = 2; rows >= 1; rows--)
        {
            exporter.prep(1, 2, 0);
            for (int r = 0; r < rows; r++)
                exporter.add(r, r, r, new float[0]);
            exporter.finish();
        }
        File[] written = dir.toFile().listFiles();
        assertEquals(1, written.length);
        assertEquals(0, (written[0].length() - 3 * 4) % 16);
    }
}
