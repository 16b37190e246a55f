/*
 * Builds receiver and relation tables in memory, hands them to OffsetGeometry, and checks which
 * receiver each channel lands on. Each relation row spreads its channels, in channel-increment
 * steps, evenly over the receiver points from its first to its last. findOffsetIndex then gives a
 * channel's receiver row, or -1. The result table counts found and missing receivers per relation
 * row. A receiver table that lacks a needed column makes the geometry invalid.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The receiver of a channel: the relation rows spread channels over receiver points. */
class OffsetGeometryTest
{
	/**
	 * Appends one Double column per name, then one row per array, filled by column position. With
	 * no arrays, the table has its columns but no rows.
	 */
	static Table_Abstract table(String[] names, double[]... rows) throws Exception
	{
		Table_Abstract table = new Table_Memory();
		for (String name : names)
			table.column_append(name, DataType.Double);
		for (double[] values : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < values.length; c++)
				table.putDouble(row, c, values[c]);
		}
		return table;
	}

	/**
	 * The helper fills columns by position, so the seven numbers of every relation row below must
	 * follow this order.
	 */
	static final String[] RELATION = { AsciiFormat.RECORD, AsciiFormat.FROM_CHANNEL, AsciiFormat.TO_CHANNEL, AsciiFormat.CHANNEL_INCREMENT,
		AsciiFormat.RECEIVER_LINE, AsciiFormat.FROM_RECEIVER, AsciiFormat.TO_RECEIVER };

	@Test
	void channelsAreSpreadEvenlyOverTheReceiverPoints() throws Exception
	{
		Table_Abstract receivers = table(new String[] { AsciiFormat.LINE, AsciiFormat.POINT },
			new double[] { 10, 101 }, new double[] { 10, 102.5 }, new double[] { 10, 104 }, new double[] { 20, 101 }, new double[] { 20, 103 });
		Table_Abstract relations = table(RELATION,
			new double[] { 7, 1, 5, 2, 10, 101, 104 },       // channels 1, 3, 5 on points 101, 102.5, 104 of line 10
			new double[] { 7, 12, 10, 1, 20, 101, 103 });    // channels 12 down to 10 on points 101 to 103 of line 20
		OffsetGeometry geometry = new OffsetGeometry(receivers, relations, new HashMap_Integers<String>());
		assertTrue(geometry.isValid());
		// Only relation rows 0 and 1 are searched, given by their row numbers.
		ArrayList<Integer> both = new ArrayList<Integer>(Arrays.asList(0, 1));
		assertEquals(0, geometry.findOffsetIndex(both, 1));
		assertEquals(1, geometry.findOffsetIndex(both, 3));
		assertEquals(2, geometry.findOffsetIndex(both, 5));
		assertEquals(-1, geometry.findOffsetIndex(both, 2), "between the channel steps");
		assertEquals(-1, geometry.findOffsetIndex(both, 6), "past the last channel");
		assertEquals(3, geometry.findOffsetIndex(both, 12));
		assertEquals(-1, geometry.findOffsetIndex(both, 11), "point 102 of line 20 has no receiver");
		assertEquals(4, geometry.findOffsetIndex(both, 10));
		assertEquals(-1, geometry.findOffsetIndex(new ArrayList<Integer>(Arrays.asList(0)), 12), "only the rows given are searched");

		// There is one result row per relation row. Row 0 finds all three of its channels. Row 1
		// finds channels 12 and 10, and counts channel 11, at point 102, as missing.
		Table_Abstract result = geometry.getResultTable();
		assertEquals(2, result.row_count());
		assertEquals(3, result.getInt(0, result.column_indexOfColumn("Found")));
		assertEquals(2, result.getInt(1, result.column_indexOfColumn("Found")));
		assertEquals(1, result.getInt(1, result.column_indexOfColumn("Missing")));
	}

	@Test
	void descendingChannelsAreCountedInStepsFromTheFirstChannel() throws Exception
	{
		Table_Abstract receivers = table(new String[] { AsciiFormat.LINE, AsciiFormat.POINT }, new double[] { 20, 101 }, new double[] { 20, 103 });
		// channels 9 and 7 on points 101 and 103; channel 6 ends the row between the steps
		OffsetGeometry geometry = new OffsetGeometry(receivers, table(RELATION, new double[] { 7, 9, 6, 2, 20, 101, 103 }), new HashMap_Integers<String>());
		Table_Abstract result = geometry.getResultTable();
		assertEquals(2, result.getInt(0, result.column_indexOfColumn("Found")));
		// Channel 6 lies past channel 7 but short of the next whole step, so it is counted as
		// neither found nor missing.
		assertEquals(0, result.getInt(0, result.column_indexOfColumn("Missing")));
	}

	@Test
	void aTableWithoutTheNeededColumnsIsRefused() throws Exception
	{
		// Only LINE is given and no rows are added. The geometry is expected to refuse the table
		// and to name the missing POINT column in its message.
		Table_Abstract receivers = table(new String[] { AsciiFormat.LINE });
		OffsetGeometry geometry = new OffsetGeometry(receivers, table(RELATION), new HashMap_Integers<String>());
		assertFalse(geometry.isValid());
		assertTrue(geometry.getErrorMessage().contains(AsciiFormat.POINT));
	}
}
