package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.Messenger;

/**
 * The station delays of the VNS model: for each shot and receiver (by ID) the delay (ms) of the model at its
 * position. When delays are written to the shot or receiver table, listeners of the VNS model are told.
 */
public class TomographyModel
{
	public static class Station
	{
		public int id;
		public double x, y, delay;

		public Station(int id, double x, double y, double delay)
		{
			this.id = id;
			this.x = x;
			this.y = y;
			this.delay = delay;
		}
	}

	public HashMap_Integers<Station> shotStations = new HashMap_Integers<Station>();
	public HashMap_Integers<Station> receiverStations = new HashMap_Integers<Station>();
	protected RayTracer model;

	/** The delays of the model at the shots and receivers of the tables (ID, X, Y). */
	public TomographyModel(RayTracer model, Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		this.model = model;
		fill(shotStations, shots);
		fill(receiverStations, receivers);
	}

	protected void fill(HashMap_Integers<Station> stations, Table_Abstract table) throws Exception
	{
		stations.clear();
		int id = table.column_indexOfColumn(Tools_Ensemble.ID), x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
		for (int r = 0; r < table.row_count(); r++)
		{
			double sx = table.getDouble(r, x), sy = table.getDouble(r, y);
			stations.put(new Station(table.getInt(r, id), sx, sy, model.delayAt(sx, sy)), table.getInt(r, id));
		}
	}

	public RayTracer getModel()
	{
		return model;
	}

	public void shotDelaysChanged()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, model);
	}

	public void receiverDelaysChanged()
	{
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, model);
	}
}
