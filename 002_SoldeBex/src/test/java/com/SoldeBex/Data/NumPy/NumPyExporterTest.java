package com.SoldeBex.Data.NumPy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NumPyExporterTest
{
    /**
     * One row per trace (index, x, y, attributes), begun anew for each range. finish then writes the range's file,
     * whose header texts are hidden: it stops at the first of them.
     */
    @Test
    public void rowsPerTraceAreKeptForTheirRange(@TempDir Path dir) throws Exception
    {
        NumPyExporter exporter = new NumPyExporter(dir.resolve("shot").toString());
        exporter.prep(7, 9, 2);
        exporter.add(0, 10.5f, -3f, new float[] { 1f, 2f });
        exporter.add(1, 11.5f, -4f, new float[] { 3f, 4f });
        assertEquals(2, exporter.rows.size());
        assertArrayEquals(new float[] { 0, 10.5f, -3, 1, 2 }, exporter.rows.get(0));
        assertArrayEquals(new float[] { 1, 11.5f, -4, 3, 4 }, exporter.rows.get(1));
        exporter.finish();

        exporter.prep(10, 12, 0);
        exporter.add(5, 1f, 2f, new float[0]);
        assertEquals(1, exporter.rows.size());
        assertArrayEquals(new float[] { 5, 1, 2 }, exporter.rows.get(0));
    }
}
