/*
 * Sets one integer column of the session dataset's trace table to zero for every row, then saves
 * the table's current section. The column name and the action title come from a two-entry table
 * built in the static block, and the loop consults the batch-mode flag shared with
 * SemblanceQcAction.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

public class ZeroColumnAction extends ActionBase
{
	public ZeroColumnAction()
	{
		enabled = true;
		title = columnNames[1];
		usesParameters = false;

		flags = 512;
	}

	@Override
	protected void initialize()
	{
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		// batch holds the result of isBatchModeOff, so the early return and the break below run
		// only when batch mode has been switched off.
		boolean batch = SemblanceQcAction.isBatchModeOff();
		
		try
		{
			// Get DataSession
			RefractionSession2 session = RefractionSession2.getInstance();

			// Get trace table
			ITraceTable headerTable = session.getDataset().traceTable();
			long traceCount = headerTable.rowCount();

			int iColumn = headerTable.column_indexOfColumn(columnNames[0]);
			for(long l=0; l<traceCount; l++)
			{
				try
				{
					headerTable.putInt(l, iColumn, 0);

					if(batch)
						return l%100000 != 0;
					
					// Progress is reported every 100000 rows, e.g. row 300000 of 1200000 gives 25.
					if(l%100000==0)
						monitor.setPercentDone(100.0*l/traceCount);
				}
				catch(Exception e)
				{
					throw e;
				}

				if(batch)
					break;
			}
			
			// The putInt writes are persisted here, once, after the loop.
			headerTable.saveCurrentSection();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}

	private static final String[] columnNames;
	/**
	 * Splits key into pieces: the first is 6 characters long, and each later piece is preceded by
	 * one character giving its length. Every character is XOR-ed with 105 and a mask picked by its
	 * index modulo 7, and each piece fills the next slot of the two-entry array.
	 */
	static
	{
		String key = "";
		String[] decoded = new String[2];
		int count = 0;
		int length = 6;
		int pos = -1;

		while (true)
		{
			if (key.length() == 0) break;
			pos++;
			char[] chars = key.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 4;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 60;
						break;
				}
				chars[i] = (char)(chars[i] ^ (105 ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			// Each following piece starts with its length
			if ((pos += length) >= key.length())
				break;
			length = key.charAt(pos);
		}

		columnNames = decoded;
	}
}
