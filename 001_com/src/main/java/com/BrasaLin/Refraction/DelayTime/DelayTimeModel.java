package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The refractors of the delay-time analysis, one row of tableData a refractor (layer 1 the shallowest): the offset
 * range whose first breaks it carries, its velocity and its intercept delay (ms). A pick at offset x is assigned to
 * the layer whose range holds x (getDelayIndex); the layers are valid when their ranges and velocities increase with
 * depth. The delay-time wizard sets the datum the statics are computed to (mode and its values) and the name
 * of the result (fileName). Listeners hear of every change.
 *
 * Files are text, one layer a line: minimum offset, maximum offset, velocity, delay.
 */
public class DelayTimeModel extends GenericObjectListener
{
	public enum DelayTimeQuality
	{
		Normal("Normal");

		public final String Description;

		DelayTimeQuality(String description)
		{
			Description = description;
		}
	}

	/** The datum the delay-time statics are computed to. */
	public enum DelayTimeMode
	{
		FixedElevation("Fixed elevation"), FixedDepth("Fixed depth below surface"), RefractorSurface("Refractor surface"), Surface("Surface");

		public final String Description;

		DelayTimeMode(String description)
		{
			Description = description;
		}
	}

	public static final int MIN_OFFSET = 0, MAX_OFFSET = 1, VELOCITY = 2, DELAY = 3;
	protected static final String[] COLUMNS = { "Min offset", "Max offset", "Velocity", "Delay" };

	public Table_Abstract tableData = new Table_Memory();
	public int layerCount = 0;
	public String validationMessage = "";
	public String filePath;

	// the wizard's choices
	public String fileName = "";
	public DelayTimeQuality quality = DelayTimeQuality.Normal;
	public DelayTimeMode mode = DelayTimeMode.FixedElevation;
	public double elevation = 0, depth = 0;
	public int refractorLayer = 1;
	public boolean customRefractor = false;
	public double refractorVelocity = 100, refractorDelay = 0;
	public double surfaceVelocity = 100, surfaceOffset = 0;

	public DelayTimeModel()
	{
		clear();
	}

	/** Removes every layer. */
	public void clear()
	{
		try
		{
			tableData = new Table_Memory();
			for (String name : COLUMNS)
				tableData.column_append(name, DataType.Double);
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Appends a layer below the others and returns its number (from 1). */
	public int addLayer(double minOffset, double maxOffset, double velocity, double delay) throws Exception
	{
		int row = tableData.row_increment();
		tableData.putDouble(row, MIN_OFFSET, minOffset);
		tableData.putDouble(row, MAX_OFFSET, maxOffset);
		tableData.putDouble(row, VELOCITY, velocity);
		tableData.putDouble(row, DELAY, delay);
		changed();
		return row + 1;
	}

	/** The value of layer (from 1) in one of the columns MIN_OFFSET .. DELAY. */
	public double getValue(int layer, int column) throws Exception
	{
		return tableData.getDouble(layer - 1, column);
	}

	public void setValue(int layer, int column, double value) throws Exception
	{
		tableData.putDouble(layer - 1, column, value);
		changed();
	}

	/** The number of layers; getCount, getTableCount, getDelayCount and getRefractorCount are the same. */
	public int getLayerCount()
	{
		return tableData.row_count();
	}

	public int getCount() { return getLayerCount(); }
	public int getTableCount() { return getLayerCount(); }
	public int getDelayCount() { return getLayerCount(); }
	public int getRefractorCount() { return getLayerCount(); }

	/** Tells the listeners that the layers changed. */
	public void changed()
	{
		layerCount = getLayerCount();
		broadcast(this, null);
	}

	/**
	 * Layer (from 0) is consistent with the one above it: its range is not empty, starts where or after the one
	 * above starts, and its velocity is positive and greater than the one above.
	 */
	public boolean isLayerValid(int layer)
	{
		try
		{
			validationMessage = "";
			if (layer < 0 || layer >= getLayerCount())
				return false;
			double min = tableData.getDouble(layer, MIN_OFFSET), max = tableData.getDouble(layer, MAX_OFFSET);
			double velocity = tableData.getDouble(layer, VELOCITY);
			if (!(max > min) || !(velocity > 0))
			{
				validationMessage = "Layer " + (layer + 1) + ": empty offset range or no velocity";
				return false;
			}
			if (layer > 0)
			{
				if (min < tableData.getDouble(layer - 1, MIN_OFFSET) || !(velocity > tableData.getDouble(layer - 1, VELOCITY)))
				{
					validationMessage = "Layer " + (layer + 1) + ": offsets or velocity below the layer above";
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean checkPick(int layer) { return isLayerValid(layer); }

	/** Every layer is valid. */
	public boolean checkAll()
	{
		for (int i = 0; i < getLayerCount(); i++)
			if (!isLayerValid(i))
				return false;
		validationMessage = "";
		return getLayerCount() > 0;
	}

	/** The layer (from 1) that carries the first break at that offset; 0 when none does. */
	public int getDelayIndex(double x, double y, double offset)
	{
		try
		{
			double distance = Math.abs(offset);
			for (int i = 0; i < getLayerCount(); i++)
				if (distance >= tableData.getDouble(i, MIN_OFFSET) && distance < tableData.getDouble(i, MAX_OFFSET))
					return i + 1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	/** Gives each trace of the gather the layer of its offset (the delay analysis's refractor of the pick). */
	public void apply(Ensemble e) throws Exception
	{
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace.GeometryError ge = e.trace(t).geometryErrorData();
			ge.refractor = getDelayIndex(0, 0, ge.offset);
		}
	}

	/** Writes the layer of each trace's offset into the trace header column of that name. */
	public void apply(Ensemble e, String name) throws Exception
	{
		Tools_Ensemble.computeAzimuthAndOffset(e);
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int target = e.dictionary().addEntry(Tools_Ensemble.TRACE, name, DataType.Int);
		for (int t = 0; t < e.traceCount(); t++)
			e.trace(t).header().putInt(target, offset < 0 ? 0 : getDelayIndex(0, 0, e.trace(t).header().getDouble(offset)));
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Files

	protected static ArrayList<double[]> readLayers(String path) throws Exception
	{
		ArrayList<double[]> layers = new ArrayList<double[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 4)
					continue;
				try
				{
					layers.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
							Double.parseDouble(parts[2]), Double.parseDouble(parts[3]) });
				}
				catch (NumberFormatException e)
				{
					// a heading line
				}
			}
		}
		return layers;
	}

	/** Appends the layers of the file to these. */
	public void merge(String path)
	{
		try
		{
			for (double[] layer : readLayers(path))
				addLayer(layer[0], layer[1], layer[2], layer[3]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Replaces the layers by those of the file; a missing file leaves none. open, load, read and importFrom are the same. */
	public void open(String path)
	{
		clear();
		filePath = path;
		if (path != null && new File(path).isFile())
			merge(path);
	}

	public void load(String path) { open(path); }
	public void read(String path) { open(path); }
	public void importFrom(String path) { open(path); }

	/** Writes the layers to the file; write is the same. */
	public void save(String path)
	{
		try (PrintWriter writer = new PrintWriter(path))
		{
			for (int i = 0; i < getLayerCount(); i++)
				writer.println(tableData.getDouble(i, MIN_OFFSET) + " " + tableData.getDouble(i, MAX_OFFSET) + " "
						+ tableData.getDouble(i, VELOCITY) + " " + tableData.getDouble(i, DELAY));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void write(String path) { save(path); }

	/** Swaps two layers (from 1); numbers out of range change nothing. */
	public void swapColumns(int first, int second) throws Exception
	{
		if (first < 1 || second < 1 || first > getLayerCount() || second > getLayerCount() || first == second)
			return;
		for (int c = 0; c < COLUMNS.length; c++)
		{
			double value = tableData.getDouble(first - 1, c);
			tableData.putDouble(first - 1, c, tableData.getDouble(second - 1, c));
			tableData.putDouble(second - 1, c, value);
		}
		changed();
	}

	/** Takes the layers of another model (the refractors of another line applied to the project). */
	public void apply(DelayTimeModel other) throws Exception
	{
		copyFrom(other);
	}

	/** The project has an area drawn: the polygon usage choices apply. isEnabled is the same. */
	public boolean isPolygonUsageEnabled()
	{
		AreaFilter area = RefractionSession2.getInstance().areaFilter();
		return area != null && area.isDefined();
	}

	public boolean isEnabled() { return isPolygonUsageEnabled(); }

	/** Takes the layers of another model. */
	public void copyFrom(DelayTimeModel other) throws Exception
	{
		clear();
		for (int i = 0; i < other.getLayerCount(); i++)
			addLayer(other.tableData.getDouble(i, MIN_OFFSET), other.tableData.getDouble(i, MAX_OFFSET),
					other.tableData.getDouble(i, VELOCITY), other.tableData.getDouble(i, DELAY));
	}
}
