package com.BrasaLin.Refraction.Tomography.VNS;

/**
 * The VNS near-surface model: vertical profiles on a square grid of lines (along y) and traces (along x) spacing
 * apart from the origin. Each profile has its surface elevation and, at the depths below the surface common to all
 * (getDepths), the slowness (ms per unit of distance) and the vertical time (ms) from the surface. traceAt gives the
 * map position of a node; trace the profile at any point, bilinear between the four nodes around it: the elevations
 * of its samples (rayTimes, the surface first), their vertical times (rayTravelTimes) and slowness (raySlowness).
 */
public class RayTracer
{
	protected double originX, originY, spacing;
	protected int lineCount, traceCount;
	protected float[] depths;
	protected float[][] surface;
	protected float[][][] slowness, times;

	public double worldX, worldY;
	public float[] rayTimes, rayTravelTimes, raySlowness;

	public RayTracer(double originX, double originY, double spacing, int lines, int traces, float[] depths)
	{
		this.originX = originX;
		this.originY = originY;
		this.spacing = spacing;
		lineCount = Math.max(1, lines);
		traceCount = Math.max(1, traces);
		this.depths = depths;
		surface = new float[lineCount][traceCount];
		slowness = new float[lineCount][traceCount][depths.length];
		times = new float[lineCount][traceCount][depths.length];
		rayTimes = new float[depths.length];
		rayTravelTimes = new float[depths.length];
		raySlowness = new float[depths.length];
	}

	/** Sets a node's profile: its surface elevation and slowness at the depths; its vertical times follow. */
	public void setProfile(int line, int trace, float elevation, float[] values)
	{
		surface[line][trace] = elevation;
		float time = 0;
		for (int i = 0; i < depths.length; i++)
		{
			slowness[line][trace][i] = values[i];
			if (i > 0)
				time += 0.5f * (values[i - 1] + values[i]) * (depths[i] - depths[i - 1]);
			else
				time = values[0] * depths[0];
			times[line][trace][i] = time;
		}
	}

	public float[][][] getSlownessGrid() { return slowness; }
	public float[][][] getTravelTimeGrid() { return times; }
	/** The surface elevation of each node. */
	public float[][] getTravelTimes() { return surface; }
	public float[] getDepths() { return depths; }
	public int getLineCount() { return lineCount; }
	public int getTraceCount() { return traceCount; }
	public double getSpacing() { return spacing; }

	/** The map position of the node (worldX, worldY). */
	public void traceAt(int line, int trace)
	{
		worldX = originX + trace * spacing;
		worldY = originY + line * spacing;
	}

	/** The profile at (x, y) into the ray arrays: with elevations, times and slowness each filled when asked; clamp keeps (x, y) on the grid. */
	public void trace(double x, double y, boolean elevations, boolean travelTimes, boolean slownesses, boolean clamp)
	{
		worldX = x;
		worldY = y;
		double ft = (x - originX) / spacing, fl = (y - originY) / spacing;
		if (clamp)
		{
			ft = Math.max(0, Math.min(traceCount - 1, ft));
			fl = Math.max(0, Math.min(lineCount - 1, fl));
		}
		int t0 = (int) Math.max(0, Math.min(traceCount - 1, Math.floor(ft))), l0 = (int) Math.max(0, Math.min(lineCount - 1, Math.floor(fl)));
		int t1 = Math.min(traceCount - 1, t0 + 1), l1 = Math.min(lineCount - 1, l0 + 1);
		float wt = (float) Math.max(0, Math.min(1, ft - t0)), wl = (float) Math.max(0, Math.min(1, fl - l0));
		float w00 = (1 - wt) * (1 - wl), w01 = wt * (1 - wl), w10 = (1 - wt) * wl, w11 = wt * wl;
		float top = w00 * surface[l0][t0] + w01 * surface[l0][t1] + w10 * surface[l1][t0] + w11 * surface[l1][t1];
		for (int i = 0; i < depths.length; i++)
		{
			if (elevations)
				rayTimes[i] = top - depths[i];
			if (travelTimes)
				rayTravelTimes[i] = w00 * times[l0][t0][i] + w01 * times[l0][t1][i] + w10 * times[l1][t0][i] + w11 * times[l1][t1][i];
			if (slownesses)
				raySlowness[i] = w00 * slowness[l0][t0][i] + w01 * slowness[l0][t1][i] + w10 * slowness[l1][t0][i] + w11 * slowness[l1][t1][i];
		}
	}

	/** The velocity (units per second) evaluate found last. */
	public double velocity;

	/**
	 * The velocity at (x, y) and elevation z: 1000 over the slowness at that depth below the surface, linear
	 * between the depths, that of the nearest depth above and below them (clamp keeps (x, y) on the grid).
	 */
	public void evaluate(double x, double y, double z, boolean clamp, boolean interpolate)
	{
		trace(x, y, true, false, true, clamp);
		double depth = rayTimes[0] + depths[0] - z;
		int i = 0;
		while (i < depths.length - 1 && depths[i + 1] < depth)
			i++;
		double s = raySlowness[i];
		if (interpolate && i < depths.length - 1 && depth > depths[i])
			s += (raySlowness[i + 1] - raySlowness[i]) * Math.min(1.0, (depth - depths[i]) / (depths[i + 1] - depths[i]));
		velocity = s > 0 ? 1000.0 / s : 0.0;
	}

	/** The delay (ms) at (x, y): the vertical time to the deepest sample less the time of that depth at the deepest slowness. */
	public double delayAt(double x, double y)
	{
		trace(x, y, true, true, true, true);
		int last = depths.length - 1;
		return rayTravelTimes[last] - depths[last] * raySlowness[last];
	}
}
