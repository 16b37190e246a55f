package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The GLI model of the project: layered models ({@link RefractionPlot}) at map locations (a plot's travelTime and
 * offset hold its x and y, its velocity the near-surface velocity there), kept in the project folder. A location is
 * selected on the map (the plot within the search radius, or a new one there); the selected plot takes the picks.
 * Painted as the locations on the map, the selected one in red. computeStatics gives the stations the weathering
 * time of the nearest plot.
 */
public class GliModel implements Painter
{
	protected ArrayList<RefractionPlot> plots = new ArrayList<RefractionPlot>();
	protected RefractionPlot selected;
	protected String filePath;

	public GliModel()
	{
		try
		{
			filePath = RefractionSession2.getInstance().projectPath() + "GliModel.bin";
			if (!Tools_FileSystem.exists_file(filePath))
				return;
			RandomAccessFile file = new RandomAccessFile(filePath, "r");
			try
			{
				int count = file.readInt();
				for (int i = 0; i < count; i++)
					plots.add(new RefractionPlot(file));
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ArrayList<RefractionPlot> getPlots()
	{
		return plots;
	}

	public RefractionPlot getSelectedPlot()
	{
		return selected;
	}

	/** Selects the plot within radius of (x, y), the nearest, or starts a new one there with that velocity. */
	public void selectLocation(double x, double y, double velocity, double radius)
	{
		selected = null;
		double nearest = radius;
		for (RefractionPlot plot : plots)
		{
			double d = Math.hypot(x - plot.travelTime, y - plot.offset);
			if (d < nearest)
			{
				nearest = d;
				selected = plot;
			}
		}
		if (selected != null)
			return;
		selected = new RefractionPlot();
		selected.verbose = false;
		selected.travelTime = x;
		selected.offset = y;
		selected.velocity = velocity;
		plots.add(selected);
	}

	/** Keeps the plots (the selected one with its new picks) in the project folder. */
	public void storeSelected()
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(filePath, "rw");
			try
			{
				file.setLength(0);
				file.writeInt(plots.size());
				for (RefractionPlot plot : plots)
					plot.write(file);
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Removes every plot. */
	public void reset()
	{
		plots.clear();
		selected = null;
		storeSelected();
	}

	/** The plot nearest to (x, y) with a computed model, or null. */
	public RefractionPlot nearest(double x, double y)
	{
		RefractionPlot best = null;
		double distance = Double.MAX_VALUE;
		for (RefractionPlot plot : plots)
		{
			plot.compute(true);
			double d = Math.hypot(x - plot.travelTime, y - plot.offset);
			if (plot.isComputed() && d < distance)
			{
				distance = d;
				best = plot;
			}
		}
		return best;
	}

	/**
	 * A solution of the flags: each shot and receiver (by ID) the static (s) of the nearest plot, the time its
	 * weathering layers (those above the deepest refractor) take over the same thickness at the refractor's velocity,
	 * the replacement velocity to the station's surface as datum. The model time-shift workers take it off the traces.
	 */
	public void computeStatics(Flags flags)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			Flags.Solution solution = new Flags.Solution();
			Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };
			int layers = RefractionSession2.getSettings().getLayerCount();
			for (int t = 0; t < 2; t++)
			{
				Table_Abstract table = tables[t];
				int id = table.column_indexOfColumn(Tools_Ensemble.ID), x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int r = 0; r < table.row_count(); r++)
				{
					RefractionPlot plot = nearest(table.getDouble(r, x), table.getDouble(r, y));
					double value = 0.0;
					for (int k = 0; plot != null && k < layers; k++)
						value += plot.depths[k] * (1.0 / plot.velocities[k] - 1.0 / plot.velocities[layers]);
					(t == 0 ? solution.shotStatics : solution.receiverStatics).put(table.getInt(r, id), value);
				}
			}
			flags.solutions.add(solution);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isVisible(int id) { return !plots.isEmpty(); }
	@Override
	public int getLayer(int id) { return 1; }
	@Override
	public void prepare(DataSeries data) {}
	@Override
	public void applyRange(Range_Double z, int id) {}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		for (RefractionPlot plot : plots)
		{
			x.expandRange(plot.travelTime);
			y.expandRange(plot.offset);
		}
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		Graphics2D g = data.graphics;
		g.setStroke(new BasicStroke(2));
		for (RefractionPlot plot : plots)
		{
			plot.flags = (int) data.orientation.toScreenX(plot.travelTime);
			plot.state = (int) data.orientation.toScreenY(plot.offset);
			g.setColor(plot == selected ? Color.RED : Color.GREEN);
			g.fillOval(plot.flags - 7, plot.state - 7, 15, 15);
		}
	}
}
