/*
 * Tests Table_Memory, an in-memory table of typed columns. sample builds five columns, one of each
 * type, and three rows. One test checks lookup, formatting, the ID map and row deletion; the other
 * saves the table to a binary file, reads it into a fresh table and compares every cell as text.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Map.HashMap_Integer;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Table_MemoryTest
{
	@TempDir Path dir;

	private Table_Memory sample() throws Exception
	{
		Table_Memory t = new Table_Memory("shots");
		int id = t.column_append("id", DataType.Int);
		int x = t.column_append(null, DataType.Double);
		int name = t.column_append("name", DataType.Text);
		int ok = t.column_append("ok", DataType.Bool);
		// Values from 5,000,000,000 up exceed the int range, so this column shows that Long cells
		// keep all 64 bits.
		int big = t.column_append("big", DataType.Long);
		for(int i = 0; i < 3; i++)
		{
			int r = t.row_increment();
			t.putInt(r, id, 100 + i);
			t.putDouble(r, x, 0.5 * i);
			t.putString(r, name, "s" + i);
			t.putBool(r, ok, i != 1);
			t.putLong(r, big, 5_000_000_000L + i);
		}
		return t;
	}

	@Test
	void columnsRowsAndMaps() throws Exception
	{
		Table_Memory t = sample();
		assertEquals(0, t.column_append("id", DataType.Double), "a name already there gives its column");
		assertEquals(1, t.column_indexOfColumn(null), "a null column name is a name like any other");
		assertEquals(5, t.column_count());
		// Row 2 holds x = 0.5 * 2 = 1.0, shown with two decimals as "1.00". Row 3 does not exist
		// because sample adds only rows 0 to 2.
		assertEquals("1.00", t.getString(2, 1, 2));
		assertThrows(Exception.class, () -> t.getInt(3, 0));

		HashMap_Integer ids = t.createMapID();
		assertEquals(2, ids.get(102));

		// After row 0 is deleted the rows move up. Row 0 now holds id 101 with ok false (i = 1),
		// and row 1 holds big 5,000,000,002.
		t.row_delete(0);
		assertEquals(2, t.row_count());
		assertEquals(101, t.getInt(0, 0));
		assertFalse(t.getBool(0, 3));
		assertEquals(5_000_000_002L, t.getLong(1, 4));
	}

	@Test
	void binaryFileRoundTrips() throws Exception
	{
		Table_Memory t = sample();
		String file = new File(dir.toFile(), "t.bin").getPath();
		t.saveBinary(file);

		Table_Memory r = new Table_Memory();
		r.readBinary(file);
		assertEquals("shots", r.name());
		assertEquals(t.column_listOfNames(), r.column_listOfNames());
		assertEquals(t.row_count(), r.row_count());
		for(int c = 0; c < t.column_count(); c++)
		{
			assertEquals(t.column_type(c), r.column_type(c));
			for(int row = 0; row < t.row_count(); row++)
				assertEquals(t.getString(row, c), r.getString(row, c));
		}
		// Reading a path with no file behind it must throw.
		assertThrows(Exception.class, () -> new Table_Memory().readBinary(new File(dir.toFile(), "none").getPath()));
	}
}
