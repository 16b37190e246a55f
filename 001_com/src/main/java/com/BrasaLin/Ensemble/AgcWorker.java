package com.BrasaLin.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.DelayTime.DelayHeaderLoader;

/**
 * The header entries of a gather that the delay-time calculator reads: shot and receiver X and Y, the trace azimuth
 * (radians), the pick (set by the caller) and, per refractor, the shot and receiver delays (-1 where there is none).
 * update() computes the offsets and azimuths, loads the delays (DelayHeaderLoader) and finds the entries.
 */
public class AgcWorker
{
	public int shotXCol = -1, shotYCol = -1, receiverXCol = -1, receiverYCol = -1, azimuthCol = -1, pickCol = -1;
	public int[] shotDelayCols = new int[10];
	public int[] receiverDelayCols = new int[10];

	public void update(Ensemble e) throws Exception
	{
		Tools_Ensemble.computeAzimuthAndOffset(e);
		DelayHeaderLoader.getInstance().load(e);
		EnsembleHeaderDictionary d = e.dictionary();
		shotXCol = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
		shotYCol = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.Y);
		receiverXCol = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
		receiverYCol = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
		azimuthCol = d.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
		for (int k = 0; k < shotDelayCols.length; k++)
		{
			shotDelayCols[k] = k < e.shotDelayIndex.length ? e.shotDelayIndex[k] : -1;
			receiverDelayCols[k] = k < e.receiverDelayIndex.length ? e.receiverDelayIndex[k] : -1;
		}
	}
}
