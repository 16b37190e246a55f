package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

/**
 * DC bias QC: measures each trace's DC bias over the window (ms) and flags the biased traces; with remove set
 * the bias is also taken off the samples.
 */
public class DcBiasQCWorker extends EnsembleWorker_Base
{
	protected Ensemble ensemble;

	public DcBiasQCWorker()
	{
		displayName = "DC bias QC";
		enabled = true;
		parameters.bool_put("remove", false);
		parameters.double_put("window", 200.0);
	}

	@Override
	protected void work(Ensemble e) throws Exception
	{
		ensemble = e;
		new Tools_Ensemble().computeDCBias(e, parameters.bool_get("remove", false), parameters.double_get("window", 200.0));
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index)
	{
		return index == 0 && ensemble != null;
	}

	@Override
	public Ensemble output(int index)
	{
		return index == 0 ? ensemble : null;
	}
}
