/*
 * Checks how AsciiFormat cuts character ranges from lines into table rows, with -1 for missing or
 * unreadable fields, and how its column list grows and shrinks at the end.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

/** Fixed-column layouts: reading lines into a table, editing the columns. */
class AsciiFormatTest
{
	@Test
	void linesAreReadByCharacterRanges() throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		format.addColumn();
		format.addColumn();
		format.getColumns().get(0).width = 4;
		// Starts count from 1: start 5 takes the minus sign, the fifth character of "  12-3.5e2",
		// giving -3.5e2 = -350, while column 0 reads the first four characters, "  12".
		format.getColumns().get(1).start = 5;
		format.getColumns().get(1).width = 6;
		Table_Abstract table = new Table_Memory();
		assertTrue(format.prepareTable(table));

		assertTrue(format.parseLine(table, "  12-3.5e2", -1));
		assertTrue(format.parseLine(table, "abcd    7", -1), "a field that is no number gets the missing value");
		assertTrue(format.parseLine(table, " 9", -1), "fields past the end of a short line are missing");
		assertFalse(format.parseLine(table, "HEAD  line", -1), "a line without a number adds no row");
		assertFalse(format.parseLine(table, "", -1));
		assertEquals(3, table.row_count());
		assertEquals(12.0, table.getDouble(0, 0));
		assertEquals(-350.0, table.getDouble(0, 1));
		assertEquals(-1.0, table.getDouble(1, 0));
		assertEquals(7.0, table.getDouble(1, 1));
		assertEquals(-1.0, table.getDouble(2, 1));
	}

	@Test
	void columnsAreAddedAfterTheLastAndRemovedFromTheEnd()
	{
		AsciiFormat format = new AsciiFormat();
		format.applyPrimaryTypeMode();
		int count = format.getColumnCount();
		format.addColumn();
		AsciiFormat.AsciiColumn added = format.getColumns().get(count);
		assertEquals(81, added.start, "after the receiver index at 80");
		assertTrue(format.modified);
		format.deleteColumn();
		format.deleteColumn();
		// The two deletions remove the added column and then the last preset one, the receiver
		// index.
		assertEquals(count - 1, format.getColumnCount());
		assertFalse(format.contains(AsciiFormat.RECEIVER_INDEX));
		assertTrue(format.contains("toreceiver"), "names match without case");
	}
}
