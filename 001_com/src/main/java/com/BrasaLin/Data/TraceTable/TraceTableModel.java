package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel
{
	protected ITraceTable table;

	public TraceTableModel(ITraceTable table2)
	{
		table = table2;
	}

	@Override
	public String getColumnName(int col)
	{
		try
		{
			if(col >= 1)
				return table.column_name(col - 1);
			return labels[2];
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return labels[1];
	}

	@Override
	public int getRowCount()
	{
		try
		{
			if(table == null)
				return 0;
			int max = 2000000000;
			double limit = (double)max / (1 + table.column_count());
			int len = (int)table.rowCount();
			len = Math.min(len, (int)limit);
			len = Math.min(len, 126000000);
			return len;
		}
		catch(Exception ex)
		{
		}
		return 0;
	}

	@Override
	public int getColumnCount()
	{
		if(table == null)
			return 0;
		return 1 + table.column_count();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		try
		{
			if(col >= 1)
				return table.getString(row, col - 1);
			return Integer.toString(row);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return labels[0];
	}

	private static final String[] labels;
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer:
		while(true)
		{
			if (packedLength == 0) { labels = decoded; break outer; }
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int charCount = chars.length;
			int key = 22;
			int charIndex = 0;
			while(true)
			{
				if(charCount <= charIndex)
				{
					decoded[count++] = new String(chars).intern();
					if((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}
					labels = decoded;
					break outer;
				}
				int mask;
				switch(charIndex % 7)
				{
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 41;
					break;
				}
				chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}
		}
	}
}
