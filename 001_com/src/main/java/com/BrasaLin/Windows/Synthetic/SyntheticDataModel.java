package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Random;

/**
 * The synthetic 2-D model that the synthetic window edits: a velocity grid (m/s) over distance x and depth z,
 * painted as a colour image. Shapes, areas and perturbations are written into the grid; it is saved to and
 * loaded from a text file (a line "countX countZ cellX cellZ", then one line of values per depth row).
 */
public class SyntheticDataModel implements Painter
{
	protected int countX, countZ;
	protected double cellX = 25.0, cellZ = 25.0;
	protected double[] values = new double[0];
	protected String name;
	protected Random random = new Random(0);

	public SyntheticDataModel()
	{
		createShapes(5000, 3000, 1500, 5000);
	}

	public double sizeX() { return countX * cellX; }
	public double sizeZ() { return countZ * cellZ; }
	public double value(int ix, int iz) { return values[iz * countX + ix]; }

	protected void resize(double sizeX, double sizeZ)
	{
		countX = Math.max(1, (int) Math.round(sizeX / cellX));
		countZ = Math.max(1, (int) Math.round(sizeZ / cellZ));
		values = new double[countX * countZ];
	}

	/**
	 * A model sizeX wide and sizeZ deep whose velocity grows with depth from half the keel velocity at the surface
	 * to the keel velocity at the base, with a half-disc keel of the surface velocity hanging from the middle of the
	 * surface.
	 */
	public void createShapes(double sizeX, double sizeZ, double radius, double keel)
	{
		resize(sizeX, sizeZ);
		double cx = sizeX() / 2;
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
			{
				double x = (ix + 0.5) * cellX, z = (iz + 0.5) * cellZ;
				boolean inKeel = (x - cx) * (x - cx) + z * z <= radius * radius;
				values[iz * countX + ix] = inKeel ? 0.5 * keel : keel * (0.5 + 0.5 * z / sizeZ());
			}
	}

	/**
	 * Writes the value into a circle spanning the depths sphereTop to sphereBottom under the middle of the model,
	 * except in the aperture: the distances apertureStart to apertureEnd, which keep their values.
	 */
	public void createSphereAperture(double sphereTop, double sphereBottom, double apertureStart, double apertureEnd, double value)
	{
		double r = (sphereBottom - sphereTop) / 2, cz = sphereTop + r, cx = sizeX() / 2;
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
			{
				double x = (ix + 0.5) * cellX, z = (iz + 0.5) * cellZ;
				if((x - cx) * (x - cx) + (z - cz) * (z - cz) > r * r) continue;
				if(x >= apertureStart && x <= apertureEnd) continue;
				values[iz * countX + ix] = value;
			}
	}

	/**
	 * A new model of the same size named name, on cells cellX by cellZ, whose velocity is v0 at the surface and
	 * grows by gradient per unit depth; seed starts the random perturbations that follow.
	 */
	public void generate(String name, double v0, double gradient, double cellX, double cellZ, int seed)
	{
		double sx = sizeX(), sz = sizeZ();
		this.name = name;
		this.cellX = cellX;
		this.cellZ = cellZ;
		random = new Random(seed);
		resize(sx, sz);
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
				values[iz * countX + ix] = v0 + gradient * (iz + 0.5) * cellZ;
	}

	/** Perturbs every cell at random by up to plus or minus percent of its value. */
	public void applyToAll(double percent)
	{
		applyToArea(null, percent);
	}

	/** Perturbs the cells inside the area at random by up to plus or minus percent of their value. */
	public void applyToArea(AreaFilter area, double percent)
	{
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
				if(area == null || area.contains((ix + 0.5) * cellX, (iz + 0.5) * cellZ))
					values[iz * countX + ix] *= 1 + percent / 100.0 * (2 * random.nextDouble() - 1);
	}

	/** Sets the cells inside the area to the value. */
	public void setAreaDistance(AreaFilter area, double value)
	{
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
				if(area.contains((ix + 0.5) * cellX, (iz + 0.5) * cellZ)) values[iz * countX + ix] = value;
	}

	public void save(String fileName)
	{
		try(PrintWriter w = new PrintWriter(new FileWriter(fileName)))
		{
			w.println(countX + " " + countZ + " " + cellX + " " + cellZ);
			StringBuilder row = new StringBuilder();
			for(int iz = 0; iz < countZ; iz++)
			{
				row.setLength(0);
				for(int ix = 0; ix < countX; ix++) row.append(ix == 0 ? "" : " ").append(values[iz * countX + ix]);
				w.println(row);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void load(String fileName)
	{
		try(BufferedReader r = new BufferedReader(new FileReader(fileName)))
		{
			String[] head = r.readLine().trim().split("\\s+");
			int nx = Integer.parseInt(head[0]), nz = Integer.parseInt(head[1]);
			double[] v = new double[nx * nz];
			for(int iz = 0; iz < nz; iz++)
			{
				String[] row = r.readLine().trim().split("\\s+");
				for(int ix = 0; ix < nx; ix++) v[iz * nx + ix] = Double.parseDouble(row[ix]);
			}
			countX = nx;
			countZ = nz;
			cellX = Double.parseDouble(head[2]);
			cellZ = Double.parseDouble(head[3]);
			values = v;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isVisible(int id) { return true; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		x.expandRange(0);
		x.expandRange(sizeX());
		y.expandRange(0);
		y.expandRange(sizeZ());
	}

	public void applyRange(Range_Double z, int id)
	{
		for(double v : values) z.expandRange(v);
	}

	/** Paints the grid as an image, blue for the lowest velocity to red for the highest. */
	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0 || values.length == 0) return;
		Range_Double range = new Range_Double();
		applyRange(range, id);
		double span = Math.max(range.range(), 1e-9);
		BufferedImage image = new BufferedImage(countX, countZ, BufferedImage.TYPE_INT_RGB);
		for(int iz = 0; iz < countZ; iz++)
			for(int ix = 0; ix < countX; ix++)
			{
				float t = (float) ((values[iz * countX + ix] - range.rangeMin()) / span);
				image.setRGB(ix, iz, Color.HSBtoRGB(0.66f * (1 - t), 0.8f, 0.95f));
			}
		AxisOrientation axes = data.orientation;
		int x0 = (int) Math.round(axes.toScreenX(0)), x1 = (int) Math.round(axes.toScreenX(sizeX()));
		int z0 = (int) Math.round(axes.toScreenY(0)), z1 = (int) Math.round(axes.toScreenY(sizeZ()));
		data.graphics.drawImage(image, x0, z0, x1, z1, 0, 0, countX, countZ, null);
	}
}
