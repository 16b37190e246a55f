package com.BrasaLin.Refraction.Eikonal2D;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * First arrival travel times in a velocity model that varies with depth below the surface, solved on a 2D grid
 * (offset from the source, depth) with the fast sweeping method. The model is read from the file velocity.txt of
 * the model folder: one line "depth velocity" (m, m/s) per layer top, in increasing depth.
 */
public class Eikonal2DSolver
{
	public static final String MODEL_FILE = "velocity.txt";

	protected double[] depths = new double[0];
	protected double[] velocities = new double[0];
	protected double cell = 10.0;
	protected double sourceX, sourceY, sourceZ;
	protected double[][] times;

	public Eikonal2DSolver(String folder)
	{
		try
		{
			File file = new File(folder, MODEL_FILE);
			if (!file.isFile())
				return;
			ArrayList<double[]> layers = new ArrayList<double[]>();
			for (String line : Files.readAllLines(file.toPath()))
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length >= 2)
					layers.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
			}
			depths = new double[layers.size()];
			velocities = new double[layers.size()];
			for (int i = 0; i < layers.size(); i++)
			{
				depths[i] = layers.get(i)[0];
				velocities[i] = layers.get(i)[1];
			}
		}
		catch (Exception e)
		{
			depths = new double[0];
		}
	}

	public boolean isReady()
	{
		return depths.length > 0;
	}

	protected double slowness(double depth)
	{
		int k = 0;
		while (k + 1 < depths.length && depths[k + 1] <= depth)
			k++;
		return 1.0 / velocities[k];
	}

	/**
	 * Solves the travel times from a source at (x, y), surface height z and depth below it, out to maxRange.
	 * The id is the source's key (-9999: none).
	 */
	public void setup(int id, double x, double y, double z, double depth, double maxRange)
	{
		sourceX = x;
		sourceY = y;
		sourceZ = z;
		double bottom = Math.max(depths[depths.length - 1] * 1.5, maxRange / 2.0) + cell;
		int nx = (int) Math.ceil(maxRange / cell) + 3, nz = (int) Math.ceil(bottom / cell) + 2;
		times = new double[nx][nz];
		for (double[] column : times)
			Arrays.fill(column, Double.MAX_VALUE);
		int sz = (int) Math.min(nz - 1, Math.max(0, Math.round(depth / cell)));
		times[0][sz] = 0.0;
		for (int pass = 0; pass < 4; pass++)
			for (int sweep = 0; sweep < 4; sweep++)
			{
				boolean forwardX = (sweep & 1) == 0, forwardZ = (sweep & 2) == 0;
				for (int a = 0; a < nx; a++)
				{
					int i = forwardX ? a : nx - 1 - a;
					for (int b = 0; b < nz; b++)
					{
						int j = forwardZ ? b : nz - 1 - b;
						double tx = Math.min(i > 0 ? times[i - 1][j] : Double.MAX_VALUE, i < nx - 1 ? times[i + 1][j] : Double.MAX_VALUE);
						// the grid is mirrored at zero offset
						if (i == 0 && nx > 1)
							tx = Math.min(tx, times[1][j]);
						double tz = Math.min(j > 0 ? times[i][j - 1] : Double.MAX_VALUE, j < nz - 1 ? times[i][j + 1] : Double.MAX_VALUE);
						double f = slowness(j * cell) * cell;
						double t;
						if (tx == Double.MAX_VALUE && tz == Double.MAX_VALUE)
							continue;
						if (Math.abs(tx - tz) >= f)
							t = Math.min(tx, tz) + f;
						else
							t = 0.5 * (tx + tz + Math.sqrt(2.0 * f * f - (tx - tz) * (tx - tz)));
						if (t < times[i][j])
							times[i][j] = t;
					}
				}
			}
	}

	/** The travel time (ms) to a receiver at (x, y) with surface height z; 20000 or more when out of the grid. */
	public float travelTime(int id, double x, double y, double z)
	{
		double offset = Math.hypot(x - sourceX, y - sourceY);
		double depth = Math.max(0.0, sourceZ - z);
		double fi = offset / cell, fj = depth / cell;
		int i = (int) fi, j = (int) fj;
		if (times == null || i + 1 >= times.length || j + 1 >= times[0].length)
			return 20000.0f;
		double u = fi - i, v = fj - j;
		double t = (1 - u) * (1 - v) * times[i][j] + u * (1 - v) * times[i + 1][j] + (1 - u) * v * times[i][j + 1] + u * v * times[i + 1][j + 1];
		return (float) (1000.0 * t);
	}
}
