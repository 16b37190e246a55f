/*
 * Writes one float per trace-table row, computed from the row's distance and the public scale and
 * exponent, into a column whose index is looked up on the first row and then cached.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class AttenuationColumn extends TraceTableScanner
{
	public double scale = 3000.0;
	public double exponent = 2.0;

	protected int outputColumn = -9999;
	public boolean enabled = false;

	@Override
	public void processRow() throws Exception
	{
		try
		{
			try
			{
				if(outputColumn < 0)
					outputColumn = traceTable.column_indexOfColumn(columnName);
			}
			catch(Exception ex)
			{
				throw wrapException5(ex);
			}

			float result = 0.0F;
			double fixedZ = 0.0;
			double x3 = 0.0;
			double x1 = distance;
			double x2 = 0.0;
			double xmin = (x1 + x2) / 2.0;
			double radius = -scale / exponent;
			// With the default scale of 3000 and exponent of 2, radius is -1500, so r stays above
			// distance/2 and p2 stays positive for any distance.
			double r = Math.sqrt((0.25 * distance * distance) + (radius * radius));
			double p1 = r + xmin - x2;
			double p2 = r + xmin - x1;
			// Example with the defaults and distance 4000: r = sqrt(4,000,000 + 2,250,000) = 2500,
			// p1 = 4500, p2 = 500, ln(9)/2 ≈ 1.0986, result ≈ 1098.6; distance 0 makes p1 equal p2
			// and gives 0.
			result = 1000.0F * (float)(Math.log(p1 / p2) / exponent);
			traceTable.putFloat(rowIndex, outputColumn, result);
			return;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static Exception wrapException5(Exception exception)
	{
		return exception;
	}

	private static final String columnName;
	/**
	 * Builds columnName once at class load by XORing each character with 24 and a mask chosen by
	 * its position modulo 7.
	 */
	static
	{
		char stream[] = "".toCharArray();
		int nodes = stream.length;
		char spr[] = stream;
		int fifo = 24;
		int link = 0;
		for(int events = nodes; ; events = nodes)
		{
			if(events <= link)
				break;
			char car = spr[link];
			int fifo2 = fifo;
			char output;
			switch(link % 7)
			{
			default:
				output = (char)(car ^ (fifo2 ^ 33));
				break;

			case 0: // '\0'
				output = (char)(car ^ (fifo2 ^ 80));
				break;

			case 1: // '\001'
				output = (char)(car ^ (fifo2 ^ 13));
				break;

			case 2: // '\002'
				output = (char)(car ^ (fifo2 ^ 16));
				break;

			case 3: // '\003'
				output = (char)(car ^ (fifo2 ^ 65));
				break;

			case 4: // '\004'
				output = (char)(car ^ (fifo2 ^ 126));
				break;

			case 5: // '\005'
				output = (char)(car ^ (fifo2 ^ 14));
				break;
			}
			spr[link] = output;
			link++;
		}

		columnName = (new String(spr)).intern();
	}

	@Override
	public void finish() throws Exception {
	}
}
