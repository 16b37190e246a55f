package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model3D_Profile;

import java.util.LinkedHashMap;

/**
 * A 3-D grid of named value arrays [x][y][z]: nodes spacing apart from the origin, the x and y axes turned by
 * angle about it, z down. locate sets a position whose values sample reads (trilinear); traceRay makes a profile
 * the vertical section of the grid between two surface points, and applyParameter samples a named array into it.
 * The two static counts are obfuscator residue the solver's loops test: runs go on (neighbour count non-zero,
 * box count zero).
 */
public class ImagingGrid
{
	public static int getRunNeighborCount() { return 1; }
	public static int getRunBoxCount() { return 0; }

	protected double originX, originY, originZ, angle, spacing = 25.0;
	protected int nx = 1, ny = 1, nz = 1;
	protected LinkedHashMap<String, float[][][]> arrays = new LinkedHashMap<String, float[][][]>();
	protected double fx, fy, fz;

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public double getSpacing() { return spacing; }

	/** The node counts along x, y and z; the arrays are dropped. */
	public void setNodeCounts(int nx, int ny, int nz)
	{
		this.nx = Math.max(1, nx);
		this.ny = Math.max(1, ny);
		this.nz = Math.max(1, nz);
		arrays.clear();
	}

	public void setSize(int nx, int ny, int nz) { setNodeCounts(nx, ny, nz); }

	public int[] getNodeCounts() { return new int[] { nx, ny, nz }; }
	public double getWidth() { return (nx - 1) * spacing; }
	public double getHeight() { return (ny - 1) * spacing; }
	public double getDepth() { return (nz - 1) * spacing; }

	/** The diagonal of the grid. */
	public double getSpan()
	{
		return Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight() + getDepth() * getDepth());
	}

	/** The array of that name, made (zeros) when missing. */
	public float[][][] getArray(String name)
	{
		return arrays.computeIfAbsent(name, k -> new float[nx][ny][nz]);
	}

	public void putArray(String name, float[][][] values)
	{
		arrays.put(name, values);
	}

	/** The array of that name with the value everywhere. */
	public void setParameter(String name, float value)
	{
		for (float[][] plane : getArray(name))
			for (float[] column : plane)
				java.util.Arrays.fill(column, value);
	}

	/** The position (world x, y, depth z) the next samples are read at; with clamp it is kept inside the grid. */
	public void locate(double x, double y, double z, boolean clamp)
	{
		double dx = x - originX, dy = y - originY, c = Math.cos(angle), s = Math.sin(angle);
		fx = (c * dx + s * dy) / spacing;
		fy = (c * dy - s * dx) / spacing;
		fz = (z - originZ) / spacing;
		if (clamp)
		{
			fx = Math.max(0, Math.min(nx - 1, fx));
			fy = Math.max(0, Math.min(ny - 1, fy));
			fz = Math.max(0, Math.min(nz - 1, fz));
		}
	}

	/** The named array at the located position (trilinear); 0 outside the grid. */
	public float sample(String name)
	{
		float[][][] a = arrays.get(name);
		if (a == null || fx < 0 || fy < 0 || fz < 0 || fx > nx - 1 || fy > ny - 1 || fz > nz - 1)
			return 0.0f;
		int i = (int) Math.min(nx - 2, Math.floor(fx)), j = (int) Math.min(ny - 2, Math.floor(fy)), k = (int) Math.min(nz - 2, Math.floor(fz));
		i = Math.max(0, i);
		j = Math.max(0, j);
		k = Math.max(0, k);
		double u = nx > 1 ? fx - i : 0, v = ny > 1 ? fy - j : 0, w = nz > 1 ? fz - k : 0;
		double sum = 0.0;
		for (int a1 = 0; a1 <= 1; a1++)
			for (int b1 = 0; b1 <= 1; b1++)
				for (int c1 = 0; c1 <= 1; c1++)
				{
					int ii = Math.min(nx - 1, i + a1), jj = Math.min(ny - 1, j + b1), kk = Math.min(nz - 1, k + c1);
					sum += (a1 == 0 ? 1 - u : u) * (b1 == 0 ? 1 - v : v) * (c1 == 0 ? 1 - w : w) * a[ii][jj][kk];
				}
		return (float) sum;
	}

	/** The profile becomes the vertical section from (x0, y0) to (x1, y1), grid coordinates from the origin. */
	public void traceRay(Model3D_Profile profile, double x0, double y0, double x1, double y1)
	{
		double length = Math.hypot(x1 - x0, y1 - y0);
		int columns = Math.max(2, (int) Math.ceil(length / spacing) + 1);
		profile.setup(columns, length / (columns - 1), nz, spacing);
		rayStart = new double[] { x0, y0 };
		rayEnd = new double[] { x1, y1 };
	}

	protected double[] rayStart = { 0, 0 }, rayEnd = { 0, 0 };

	/** Samples the named array along the last section traced into the profile. */
	public void applyParameter(Model3D_Profile profile, String name)
	{
		float[][] v = new float[profile.columns()][profile.rows()];
		double c = Math.cos(angle), s = Math.sin(angle);
		for (int col = 0; col < profile.columns(); col++)
		{
			double f = profile.columns() > 1 ? col / (double) (profile.columns() - 1) : 0.0;
			double gx = rayStart[0] + f * (rayEnd[0] - rayStart[0]), gy = rayStart[1] + f * (rayEnd[1] - rayStart[1]);
			for (int row = 0; row < profile.rows(); row++)
			{
				locate(originX + c * gx - s * gy, originY + s * gx + c * gy, originZ + row * profile.rowSpacing(), true);
				v[col][row] = sample(name);
			}
		}
		profile.addParameter(name, v);
	}
}
