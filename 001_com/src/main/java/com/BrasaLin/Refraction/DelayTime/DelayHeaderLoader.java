package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Loads the delay-time columns of the project's shot and receiver tables into a gather's trace headers: for each
 * refractor k of the session's delay-time model the delay (DT k) and velocity (Vel k) of the trace's shot and of
 * its receiver, under the tables' own names, and points the gather's shotDelayIndex[k], receiverDelayIndex[k],
 * shotVelocityIndex[k] and receiverVelocityIndex[k] at them. The traces are found in the tables by their Shot ID
 * and Receiver ID headers; a column a table lacks is loaded as 0.
 */
public class DelayHeaderLoader
{
	protected static DelayHeaderLoader instance;

	public static DelayHeaderLoader getInstance()
	{
		if (instance == null)
			instance = new DelayHeaderLoader();
		return instance;
	}

	public void load(Ensemble e)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			e.prepDelayTimeAnalysisIndices();
			int layers = Math.min(e.shotDelayIndex.length - 1, session.getDelayTimeModel().getSettings().getLayerCount());
			for (int k = 1; k <= layers; k++)
			{
				e.shotDelayIndex[k] = loadColumn(e, Tools_Ensemble.SHOT, session.shotTable(), session.shotIndex(), Pecos.getColNameDT(k));
				e.shotVelocityIndex[k] = loadColumn(e, Tools_Ensemble.SHOT, session.shotTable(), session.shotIndex(), Pecos.getColNameVel(k));
				e.receiverDelayIndex[k] = loadColumn(e, Tools_Ensemble.RECEIVER, session.receiverTable(), session.receiverIndex(), Pecos.getColNameDT(k));
				e.receiverVelocityIndex[k] = loadColumn(e, Tools_Ensemble.RECEIVER, session.receiverTable(), session.receiverIndex(), Pecos.getColNameVel(k));
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Copies the column of the table into the header entry (kind, column) of each trace; returns the entry. */
	protected int loadColumn(Ensemble e, String kind, Table_Abstract table, HashMap_Integer rows, String column) throws Exception
	{
		int id = e.dictionary().getEntryIndex(kind, Tools_Ensemble.ID);
		int target = e.dictionary().addEntry(kind, column, DataType.Double);
		int source = table.column_exists(column) ? table.column_indexOfColumn(column) : -1;
		for (int t = 0; t < e.traceCount(); t++)
		{
			Column_Abstract header = e.trace(t).header();
			int key = id < 0 ? -1 : header.getInt(id);
			header.putDouble(target, source >= 0 && rows.containsKey(key) ? table.getDouble(rows.get(key), source) : 0.0);
		}
		return target;
	}
}
