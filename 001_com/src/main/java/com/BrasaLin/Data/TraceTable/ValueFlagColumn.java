/*
 * Writes the public value into column index of the current row only if allMatch survives every
 * enabled test: match entries, mid, end and start region checks, the flagged delay check, and an
 * optional distance range.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class ValueFlagColumn extends TraceTableScanner
{
	public int index = -9999;
	public float value = -9999.0f;
	public boolean flagged = false;

	public boolean rangeCheck = false;
	public double rangeMin = 0;
	public double rangeMax = 0;

	@Override
	public void finish() throws Exception
	{
	}

	@Override
	public void processRow() throws Exception
	{
		// flag from the base class; it changes which branches are taken below
		int commit = TraceTableScanner.commit();
		try
		{
		boolean allMatch;
		allMatch = true;
		int matchIndex = 0;
		boolean matched;
		// With commit nonzero, every entry's inRange must hold and matched ends as checkMid; with
		// commit 0, the loop breaks at the first entry, leaving that entry's inRange in matched.
		// An empty list gives checkMid.
		while(true)
		{
			if(matchIndex < matches.size())
			{
				try
				{
					matched = matches.get(matchIndex).inRange;
					if(commit == 0)
						break;
					if(!matched)
						allMatch = false;
				}
				catch(Exception ex)
				{
					throw wrapException3(ex);
				}
				matchIndex++;
				if(commit != 0)
					continue;
			}
			matched = checkMid;
			break;
		}
		try
		{
			if(matched && !midInRegion)
				allMatch = false;
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		try
		{
			if(checkEnd && !endInRegion)
				allMatch = false;
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		try
		{
			if(checkStart && !startInRegion)
				allMatch = false;
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		try
		{
			if(flagged && (delayResult >= 1))
				allMatch = false;
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		try
		{
			if(rangeCheck)
			{
				// The bounds are inclusive: with rangeMin 100 and rangeMax 500, distances 100 and
				// 500 pass and 501 clears allMatch. A distance inside the range still clears it
				// when commit is 0.
				if((distance >= rangeMin) && (distance <= rangeMax))
				{
					if(commit == 0)
						allMatch = false;
				}
				else
				{
					allMatch = false;
				}
			}
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		try
		{
			if(allMatch)
				traceTable.putFloat(rowIndex, index, value);
			return;
		}
		catch(Exception ex)
		{
			throw wrapException3(ex);
		}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static Exception wrapException3(Exception exception)
	{
		return exception;
	}

	public ValueFlagColumn() throws Exception
	{
	}
}
