package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * The state of the model wizard of the delay-time editor, and the statics it computes from a delay model.
 *
 * calculate first gives each refractor k whose delays are valid its elevation below the layer above:
 * E(k) = E(k-1) - DT(k) V(k-1) V(k) / sqrt(V(k)^2 - V(k-1)^2) / 1000 (DT in ms). The static of a shot or receiver
 * (ms) is then minus the time from the surface down to the refractor chosen (material), through the layers above
 * it, and from there to the intermediate datum at the refractor's velocity (or speed, with layerEnabled), extra
 * ms added: the datum is a fixed elevation (depth), a depth below the surface (layerElevation), the refractor
 * itself, or the surface shifted by secondary at velocity primary (layerDelayType). The fixed-datum page then
 * moves the statics from there to a final datum at velocity height: the elevation altitude, or fixedElevation
 * below the surface plus offset. The shift mode leaves the statics, removes their mean, or ties their mean to
 * that of another saved model's statics (tieTarget). The statics go to the column name of the project's shot
 * and receiver tables.
 */
public class RefractionModel
{
	public enum FixedDelayType
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth below surface");

		public final String Description;

		FixedDelayType(String description)
		{
			Description = description;
		}
	}

	public enum LayerDelayType
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth below surface"), LayerSurface("Refractor surface"), Surface("Surface");

		public final String Description;

		LayerDelayType(String description)
		{
			Description = description;
		}
	}

	protected DelayModel delayModel;
	public Table_Abstract dataRows = new Table_Memory(), layerRows = new Table_Memory();
	public String name = "";
	public String sourceName;
	public FixedDelayType fixedDelayType = FixedDelayType.FixedElevation;
	public double height = 200, fixedElevation = 200, offset = 0, altitude = 0;
	public LayerDelayType layerDelayType = LayerDelayType.LayerSurface;
	public double layerElevation = 200, depth = 0, speed = 100, extra = 0, primary = 100, secondary = 0;
	public int material = 1;
	public boolean layerEnabled = false;
	public DelayTimeParams.ShiftType shiftMode = DelayTimeParams.ShiftType.None;
	public String tieTarget;
	/** The statics computed last, at the shots and at the receivers (ms). */
	public double[] shotStatics = new double[0], receiverStatics = new double[0];

	public RefractionModel(DelayModel delayModel)
	{
		this.delayModel = delayModel;
		prepare();
		show();
	}

	public DelayModel getDelayModel()
	{
		return delayModel;
	}

	/** Takes the model's name and its deepest refractor as the wizard's first choices. */
	public void prepare()
	{
		name = delayModel.getName() == null ? "" : delayModel.getName();
		material = Math.max(1, delayModel.layerCount() - 1);
	}

	/** Fills the tables the pages show: the model at the shots, and the mean elevation, velocity and delay of each layer. */
	public void show()
	{
		try
		{
			dataRows = delayModel.getPlaneTable();
			Table_Memory layers = new Table_Memory();
			int n = layers.column_append("Layer", DataType.Text);
			int[] c = { layers.column_append(NodeType.Elevation.name(), DataType.Double), layers.column_append(NodeType.Velocity.name(), DataType.Double),
					layers.column_append(NodeType.DelayTime.name(), DataType.Double) };
			for (int k = 0; k < delayModel.layerCount(); k++)
			{
				Layer layer = delayModel.getLayer(k);
				int r = layers.row_increment();
				layers.putString(r, n, layer.getName());
				for (NodeType type : NodeType.values())
					layers.putDouble(r, c[type.ordinal()], layer.getNode(type) == null ? 0 : mean(layer.getNode(type).getShotValues(), layer.getNode(type).getReceiverValues()));
			}
			layerRows = layers;
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	protected static double mean(double[] a, double[] b)
	{
		double sum = 0;
		for (double v : a)
			sum += v;
		for (double v : b)
			sum += v;
		return a.length + b.length == 0 ? 0 : sum / (a.length + b.length);
	}

	/** The static (ms) of one station, its values taken from each layer's node arrays at index i (receivers when receiver). */
	protected double computeStatic(boolean receiver, int i)
	{
		int m = Math.max(1, Math.min(material, delayModel.layerCount() - 1));
		double[] e = new double[m + 1], v = new double[m + 1];
		for (int k = 0; k <= m; k++)
		{
			Layer layer = delayModel.getLayer(k);
			e[k] = (receiver ? layer.getNode(NodeType.Elevation).getReceiverValues() : layer.getNode(NodeType.Elevation).getShotValues())[i];
			v[k] = (receiver ? layer.getNode(NodeType.Velocity).getReceiverValues() : layer.getNode(NodeType.Velocity).getShotValues())[i];
		}
		double time = 0;
		for (int k = 0; k < m; k++)
			time += (e[k] - e[k + 1]) / v[k];
		double refractorVelocity = layerEnabled ? speed : v[m], datum = e[m];
		switch (layerDelayType)
		{
			case FixedElevation: datum = depth; break;
			case FixedDepth: datum = e[0] - layerElevation; break;
			case Surface: time = 0; refractorVelocity = primary; datum = e[0] + secondary; e[m] = e[0]; break;
			default: break;
		}
		time += (e[m] - datum) / refractorVelocity;
		double last = fixedDelayType == FixedDelayType.FixedElevation ? altitude : e[0] - fixedElevation + offset;
		time += (datum - last) / height;
		return -1000.0 * time + extra;
	}

	/** Computes the refractors' elevations from their delays, then the statics, shifts them and writes them to the project's tables. */
	public void calculate() throws Exception
	{
		for (int k = 1; k < delayModel.layerCount(); k++)
		{
			ModelNode dt = delayModel.getLayer(k).getNode(NodeType.DelayTime);
			if (!dt.getValid())
				continue;
			ModelNode above = delayModel.getLayer(k - 1).getNode(NodeType.Elevation), elevation = delayModel.getLayer(k).getNode(NodeType.Elevation);
			ModelNode v0 = delayModel.getLayer(k - 1).getNode(NodeType.Velocity), v1 = delayModel.getLayer(k).getNode(NodeType.Velocity);
			for (int t = 0; t < 2; t++)
			{
				double[] top = t == 0 ? above.getShotValues() : above.getReceiverValues(), out = t == 0 ? elevation.getShotValues() : elevation.getReceiverValues();
				double[] d = t == 0 ? dt.getShotValues() : dt.getReceiverValues(), a = t == 0 ? v0.getShotValues() : v0.getReceiverValues(), b = t == 0 ? v1.getShotValues() : v1.getReceiverValues();
				for (int i = 0; i < out.length; i++)
					out[i] = b[i] > a[i] ? top[i] - 1e-3 * d[i] * a[i] * b[i] / Math.sqrt(b[i] * b[i] - a[i] * a[i]) : top[i];
			}
			elevation.setValid(true);
		}
		shotStatics = new double[delayModel.getShotPositions().length];
		receiverStatics = new double[delayModel.getReceiverPositions().length];
		for (int i = 0; i < shotStatics.length; i++)
			shotStatics[i] = computeStatic(false, i);
		for (int i = 0; i < receiverStatics.length; i++)
			receiverStatics[i] = computeStatic(true, i);
		double shift = 0;
		if (shiftMode == DelayTimeParams.ShiftType.ZeroMean)
			shift = -mean(shotStatics, receiverStatics);
		else if (shiftMode == DelayTimeParams.ShiftType.TieToAnother && DelayModel.isValid(tieTarget))
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			if (session.shotTable().column_exists(tieTarget) && session.receiverTable().column_exists(tieTarget))
				shift = mean(column(session.shotTable(), tieTarget), column(session.receiverTable(), tieTarget)) - mean(shotStatics, receiverStatics);
		}
		for (int i = 0; i < shotStatics.length; i++)
			shotStatics[i] += shift;
		for (int i = 0; i < receiverStatics.length; i++)
			receiverStatics[i] += shift;
		RefractionSession2 session = RefractionSession2.getInstance();
		write(session.shotTable(), shotStatics);
		write(session.receiverTable(), receiverStatics);
		delayModel.save();
		show();
	}

	protected static double[] column(Table_Abstract table, String name) throws Exception
	{
		double[] values = new double[table.row_count()];
		for (int r = 0; r < values.length; r++)
			values[r] = table.getDouble(r, table.column_indexOfColumn(name));
		return values;
	}

	protected void write(Table_Abstract table, double[] statics) throws Exception
	{
		int c = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
		for (int r = 0; r < Math.min(statics.length, table.row_count()); r++)
			table.putDouble(r, c, statics[r]);
	}

	protected static String range(String label, double[] values)
	{
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double v : values)
		{
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return values.length == 0 ? label + ": none" : String.format("%s: %d, %.2f to %.2f, mean %.2f", label, values.length, min, max, mean(values, new double[0]));
	}

	/** The layers of the model for the log: name, mean elevation, velocity and delay. */
	public String getPickTable()
	{
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < delayModel.layerCount(); k++)
		{
			Layer layer = delayModel.getLayer(k);
			b.append(layer.getName());
			for (NodeType type : NodeType.values())
				if (layer.getNode(type) != null)
					b.append(String.format(" %s %.2f", type, mean(layer.getNode(type).getShotValues(), layer.getNode(type).getReceiverValues())));
			b.append('\n');
		}
		return b.toString().trim();
	}

	/** The statics computed, for the log. */
	public String getStaticTable()
	{
		return range("Shot statics", shotStatics) + "\n" + range("Receiver statics", receiverStatics);
	}

	/** The datum choices, for the log. */
	public String getOffsetTable()
	{
		return "Refractor " + material + ", " + layerDelayType.Description + ", final datum " + fixedDelayType.Description;
	}
}
