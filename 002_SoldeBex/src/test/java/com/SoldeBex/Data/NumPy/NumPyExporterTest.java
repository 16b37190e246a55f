package com.SoldeBex.Data.NumPy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NumPyExporterTest
{
    /** One row per trace (index, x, y, attributes); an export makes the file of its range, a new one of the same range replaces it. */
    @Test
    public void rowsPerTraceGoToTheFileOfTheirRange(@TempDir Path dir) throws Exception
    {
        NumPyExporter exporter = new NumPyExporter(dir.resolve("shot").toString());
        exporter.prep(7, 9, 2);
        exporter.add(0, 10.5f, -3f, new float[] { 1f, 2f });
        exporter.add(1, 11.5f, -4f, new float[] { 3f, 4f });
        assertEquals(2, exporter.rows.size());
        assertArrayEquals(new float[] { 1, 11.5f, -4, 3, 4 }, exporter.rows.get(1));
        exporter.finish();

        File[] written = dir.toFile().listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().startsWith("shot7"));

        exporter.prep(7, 9, 0);
        exporter.add(0, 1f, 1f, new float[0]);
        assertEquals(1, exporter.rows.size());
        exporter.finish();
        assertEquals(1, dir.toFile().listFiles().length);
        exporter.prep(10, 12, 0);
        exporter.finish();
        assertEquals(2, dir.toFile().listFiles().length);
    }
}
