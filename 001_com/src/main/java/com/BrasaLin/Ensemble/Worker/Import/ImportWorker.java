package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * The source of a processing sequence on the open project: one shot gather after the other, from the shot
 * table's rows. Sequential hands the gathers on in the table's order to one worker chain; Parallel lets the
 * sequence run them side by side.
 */
public class ImportWorker extends EnsembleWorker_Base
{
	public enum ExecutionMode
	{
		Sequential, Parallel
	}

	protected ExecutionMode executionMode = ExecutionMode.Sequential;
	protected int nextRow;

	public ImportWorker()
	{
		isSource = true;
		acceptsInput = false;
	}

	public void setExecutionMode(ExecutionMode mode)
	{
		executionMode = mode;
		threadSafe = mode == ExecutionMode.Parallel;
	}

	@Override
	public boolean isEnsembleSource()
	{
		return true;
	}

	@Override
	public boolean prepareSource()
	{
		nextRow = 0;
		return RefractionSession2.getInstance().getDataset() != null;
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		return nextRow < RefractionSession2.getInstance().shotTable().row_count();
	}

	@Override
	public Ensemble nextEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		try
		{
			RefractionSession2.getInstance().ensemble_Shot(ensemble, nextRow++, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return ensemble;
	}

	@Override
	public double percentDone()
	{
		Table_Abstract shots = RefractionSession2.getInstance().shotTable();
		return shots.row_count() == 0 ? 100.0 : 100.0 * nextRow / shots.row_count();
	}
}
