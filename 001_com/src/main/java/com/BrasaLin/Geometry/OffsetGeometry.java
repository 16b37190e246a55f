/*
 * Counts, for each relation row, how many of its channels land on a known receiver. The
 * constructor checks the required columns and indexes every receiver row by its rounded line and
 * point. It then walks each relation row's channels from the first to the last and asks
 * findOffsetIndex about each one, writing one result row of found and missing counts per relation
 * row. findOffsetIndex maps a channel to a receiver point by linear interpolation between the
 * row's first and last receiver points, then looks that point up in the index. Callers check
 * isValid before reading the result table.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.ArrayList;

/**
 * Finds the receiver of each channel of a shot: a relation row (X record) spreads its channels, from the first to
 * the last by the channel increment, evenly over the receiver points of its receiver line, from the first receiver
 * point to the last; the receiver is the row of the receiver table (R records) with that line and point. The result
 * table lists each relation row with the number of its receivers found.
 */
public class OffsetGeometry
{
	/**
	 * Set only after every relation row has been written; a missing column or an exception leaves
	 * it false with errorMessage set.
	 */
	protected boolean valid = false;
	protected String errorMessage = "";
	protected Table_Abstract receiverTable;
	protected Table_Abstract relationTable;
	protected Table_Abstract resultTable = new Table_Memory();
	protected HashMap_Integers<Integer> receiverRows = new HashMap_Integers<Integer>();
	/**
	 * Column indexes into the relation table, read again by findOffsetIndex; channelIncrement is
	 * -1 when the table has no increment column.
	 */
	protected int fromChannel, toChannel, channelIncrement, receiverLine, fromReceiver, toReceiver;

	public OffsetGeometry(Table_Abstract receiverTable, Table_Abstract relationTable, HashMap_Integers<String> receiverFiles)
	{
		try
		{
			this.receiverTable = receiverTable;
			this.relationTable = relationTable;
			resultTable.setName("Receivers");
			for (String name : new String[] { AsciiFormat.LINE, AsciiFormat.POINT })
				if (!receiverTable.column_exists(name))
				{
					errorMessage = "The receiver table has no column " + name;
					return;
				}
			for (String name : new String[] { AsciiFormat.RECORD, AsciiFormat.FROM_CHANNEL, AsciiFormat.TO_CHANNEL,
				AsciiFormat.RECEIVER_LINE, AsciiFormat.FROM_RECEIVER, AsciiFormat.TO_RECEIVER })
				if (!relationTable.column_exists(name))
				{
					errorMessage = "The relation table has no column " + name;
					return;
				}
			int line = receiverTable.column_indexOfColumn(AsciiFormat.LINE);
			int point = receiverTable.column_indexOfColumn(AsciiFormat.POINT);
			for (int row = 0; row < receiverTable.row_count(); row++)
				receiverRows.put(row, key(receiverTable.getDouble(row, line)), key(receiverTable.getDouble(row, point)));

			fromChannel = relationTable.column_indexOfColumn(AsciiFormat.FROM_CHANNEL);
			toChannel = relationTable.column_indexOfColumn(AsciiFormat.TO_CHANNEL);
			channelIncrement = relationTable.column_exists(AsciiFormat.CHANNEL_INCREMENT) ? relationTable.column_indexOfColumn(AsciiFormat.CHANNEL_INCREMENT) : -1;
			receiverLine = relationTable.column_indexOfColumn(AsciiFormat.RECEIVER_LINE);
			fromReceiver = relationTable.column_indexOfColumn(AsciiFormat.FROM_RECEIVER);
			toReceiver = relationTable.column_indexOfColumn(AsciiFormat.TO_RECEIVER);

			int record = relationTable.column_indexOfColumn(AsciiFormat.RECORD);
			int cRecord = resultTable.column_append(AsciiFormat.RECORD, DataType.Int);
			int cFrom = resultTable.column_append(AsciiFormat.FROM_CHANNEL, DataType.Int);
			int cTo = resultTable.column_append(AsciiFormat.TO_CHANNEL, DataType.Int);
			int cLine = resultTable.column_append(AsciiFormat.RECEIVER_LINE, DataType.Double);
			int cFound = resultTable.column_append("Found", DataType.Int);
			int cMissing = resultTable.column_append("Missing", DataType.Int);
			// One list is reused for every row, so findOffsetIndex only considers the relation row
			// being counted.
			ArrayList<Integer> one = new ArrayList<Integer>();
			one.add(0);
			for (int row = 0; row < relationTable.row_count(); row++)
			{
				int from = relationTable.getInt(row, fromChannel);
				int to = relationTable.getInt(row, toChannel);
				int found = 0, missing = 0;
				one.set(0, row);
				// Steps downward when the first channel is above the last, so 9 to 5 by 2 visits
				// 9, 7 and 5; increment never returns less than 1, so the loop ends.
				for (int channel = from; from <= to ? channel <= to : channel >= to; channel += from <= to ? increment(row) : -increment(row))
					if (findOffsetIndex(one, channel) >= 0)
						found++;
					else
						missing++;
				// An exception partway through leaves the rows already appended in the result
				// table.
				int r = resultTable.row_increment();
				resultTable.putInt(r, cRecord, relationTable.getInt(row, record));
				resultTable.putInt(r, cFrom, from);
				resultTable.putInt(r, cTo, to);
				resultTable.putDouble(r, cLine, relationTable.getDouble(row, receiverLine));
				resultTable.putInt(r, cFound, found);
				resultTable.putInt(r, cMissing, missing);
			}
			valid = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = String.valueOf(e.getMessage());
		}
	}

	/** Line and point numbers to hundredths (SPS gives them with two decimals). */
	protected static int key(double value)
	{
		return (int) Math.round(100.0 * value);
	}

	protected int increment(int row) throws Exception
	{
		// No increment column means a step of 1, and zero or negative increments are raised to 1,
		// which keeps both channel loops from stalling.
		int increment = channelIncrement < 0 ? 1 : relationTable.getInt(row, channelIncrement);
		return Math.max(1, increment);
	}

	/** The receiver table's row of the channel, looked up in these relation rows; -1 when none has it. */
	public int findOffsetIndex(ArrayList<Integer> relationRows, int channel)
	{
		try
		{
			for (int row : relationRows)
			{
				int from = relationTable.getInt(row, fromChannel);
				int to = relationTable.getInt(row, toChannel);
				int increment = increment(row);
				// Skips rows whose channel range misses the channel, or whose increment grid from
				// the first channel does not hit it; channels 1 to 9 by 2 skip channel 4.
				if (channel < Math.min(from, to) || channel > Math.max(from, to) || Math.abs(channel - from) % increment != 0)
					continue;
				int steps = Math.abs(to - from) / increment;
				double first = relationTable.getDouble(row, fromReceiver);
				double last = relationTable.getDouble(row, toReceiver);
				// Interpolates by step index: channels 1 to 5 by 2 over points 100 to 104 give 2
				// steps, and channel 3 is step 1, so the point is 100 + 4 * 1 / 2 = 102. A row
				// with a single channel uses its first point.
				double point = steps == 0 ? first : first + (last - first) * (Math.abs(channel - from) / increment) / steps;
				int lineKey = key(relationTable.getDouble(row, receiverLine));
				// The first relation row whose point exists on its receiver line decides the
				// result, and later rows are not tried.
				if (receiverRows.containsKey(lineKey, key(point)))
					return receiverRows.get(lineKey, key(point));
			}
		}
		catch (Exception e)
		{
			// The error is recorded and the channel counts as not found.
			ExceptionMonitor.add(e);
		}
		return -1;
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public Table_Abstract getResultTable()
	{
		return resultTable;
	}
}
