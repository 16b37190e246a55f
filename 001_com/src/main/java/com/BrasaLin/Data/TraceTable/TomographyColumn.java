/*
 * Writes a per-row value taken from the session's tomography grid into one trace-table float
 * column. The constructor gets the grid from RefractionSession2 and creates a single RayPath that
 * every row reuses; if that fails, the exception is only recorded and the fields stay null.
 * processRow uses the direct calculation for short offsets and otherwise fills the RayPath from
 * the shot and receiver positions and elevations.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;

public class TomographyColumn extends TraceTableScanner
{
	public TomographyColumn()
	{
		try
		{
			tomography = RefractionSession2.getInstance().getTomographyGrid();
			tomographyResult = tomography.createRayPath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected TomographyGrid tomography;
	/**
	 * Stays negative until the first processed row resolves columnName; every later row reuses the
	 * stored index.
	 */
	protected int outputColumn = -999;
	RayPath tomographyResult;

	@Override
	public void processRow() throws Exception
	{
		// flag from the base class; it changes which branches are taken below
		int commit = TraceTableScanner.computeStep();
		double refractionVelocity;

		try
		{
			try
			{
				if(outputColumn < 0)
					outputColumn = traceTable.column_indexOfColumn(columnName);
			}
			catch(Exception ex)
			{
				throw wrapException4(ex);
			}

			refractionVelocity = 0.0;
			// offsets below three grid spacings use the direct calculation
			if(distance < (3.0 * tomography.getGridSpacing()))
			{
				tomography.traceDirect(shotX, shotY, shotElevation, receiverX, receiverY, receiverElevation);
				refractionVelocity = tomography.directResult;
				if(commit == 0)
				{
					traceTable.putFloat(rowIndex, outputColumn, (float)refractionVelocity);
					return;
				}
			}

			// Reached for offsets of three grid spacings or more, and also for short offsets when
			// commit is nonzero; in that case the RayPath result overwrites the direct value.
			tomography.prepareRayPath(tomographyResult, shotX, shotY, receiverX, receiverY);
			tomographyResult.setShotValue((float)shotElevation);
			tomographyResult.setReceiverValue((float)receiverElevation, 0.0F);
			// The result is read only after prepareRayPath and both elevation setters have run on
			// the same reused path.
			refractionVelocity = tomographyResult.result;
			traceTable.putFloat(rowIndex, outputColumn, (float)refractionVelocity);
			return;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static Exception wrapException4(Exception exception)
	{
		return exception;
	}

	private static final String columnName;
	static
	{
		char[] stream = "".toCharArray();
		int nodes = stream.length;
		char[] spr = stream;
		int fifo = 45;
		int link = 0;
		int events = nodes;
		while (true)
		{
			if(events <= link)
				break;
			char car = spr[link];
			int fifo2 = fifo;
			char output;
			switch(link % 7)
			{
			default:
				output = (char)(car ^ (fifo2 ^ 70));
				break;

			case 0: // '\0'
				output = (char)(car ^ (fifo2 ^ 72));
				break;

			case 1: // '\001'
				output = (char)(car ^ (fifo2 ^ 127));
				break;

			case 2: // '\002'
				output = (char)(car ^ (fifo2 ^ 72));
				break;

			case 3: // '\003'
				output = (char)(car ^ (fifo2 ^ 79));
				break;

			case 4: // '\004'
				output = (char)(car ^ (fifo2 ^ 107));
				break;

			case 5: // '\005'
				output = (char)(car ^ (fifo2 ^ 36));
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
