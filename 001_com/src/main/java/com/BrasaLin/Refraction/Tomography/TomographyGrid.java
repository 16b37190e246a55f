package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;

import java.util.ArrayList;

/**
 * The tomography model: slowness (ms per unit of distance) in cells of nx by ny map bins (binSizeX by binSizeY from
 * origin, along x and y) and nz layers of thickness spacing down from the elevation top, with the surface elevation
 * of each bin. Rays are traced through it either straight (traceDirect, for short offsets) or as the first arrival
 * in the vertical section under the line from the shot to the receiver (tracePath and a {@link RayPath}); the residual
 * of a ray to its observed time is spread over the cells it crosses (addWeight, updateGrid) and applyUpdates changes
 * the slowness by the weighted mean of the corrections. The residuals of the last pass stand per shot and receiver
 * in shotNodes and receiverNodes.
 */
public class TomographyGrid
{
	/** The mean residual (ms) of the rays of one shot or receiver. */
	public static class GridNode
	{
		public int id;
		public int count;
		public double total, sum, mean;

		public GridNode(int id)
		{
			this.id = id;
		}

		/** Adds one residual: count, total (sum of values) and sum (sum of squares). */
		public void addValue(float value)
		{
			count++;
			total += value;
			sum += value * value;
		}
	}

	public double originX, originY, binSizeX, binSizeY, spacing, top;
	public int nx, ny, nz;
	public float[][][] slowness;
	public float[][] surface;
	protected float[][][] corrections, weights;

	public HashMap_Integers<GridNode> shotNodes = new HashMap_Integers<GridNode>();
	public HashMap_Integers<GridNode> receiverNodes = new HashMap_Integers<GridNode>();
	/** Incremented by updateShots and updateReceivers: the station delays behind the model changed. */
	public int shotRevision, receiverRevision;

	/** The surface elevation interpolate found. */
	public double value;
	/** The time (ms) of the last straight ray. */
	public double directResult;

	protected RayPath path;
	protected ArrayList<int[]> directCells = new ArrayList<int[]>();
	protected ArrayList<Double> directLengths = new ArrayList<Double>();

	public TomographyGrid(double originX, double originY, double binSizeX, double binSizeY, double spacing, double top, int nx, int ny, int nz)
	{
		this.originX = originX;
		this.originY = originY;
		this.binSizeX = binSizeX;
		this.binSizeY = binSizeY;
		this.spacing = spacing;
		this.top = top;
		this.nx = Math.max(1, nx);
		this.ny = Math.max(1, ny);
		this.nz = Math.max(2, nz);
		slowness = new float[this.nx][this.ny][this.nz];
		surface = new float[this.nx][this.ny];
		clearUpdates();
	}

	/** A copy of the model (its own slowness and corrections). */
	public TomographyGrid(TomographyGrid parent)
	{
		this(parent.originX, parent.originY, parent.binSizeX, parent.binSizeY, parent.spacing, parent.top, parent.nx, parent.ny, parent.nz);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
			{
				surface[i][j] = parent.surface[i][j];
				slowness[i][j] = parent.slowness[i][j].clone();
			}
	}

	public double getBinSizeY()
	{
		return binSizeY;
	}

	public double getGridSpacing()
	{
		return spacing;
	}

	/** Readies the model for tracing: cells left empty (no slowness) take the slowness above them. */
	public void fillTravelTimes()
	{
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 1; k < nz; k++)
					if (slowness[i][j][k] <= 0)
						slowness[i][j][k] = slowness[i][j][k - 1];
	}

	/** The bin column of a map x (clamped to the grid). */
	public int binX(double x)
	{
		return (int) Math.max(0, Math.min(nx - 1, Math.floor((x - originX) / binSizeX)));
	}

	public int binY(double y)
	{
		return (int) Math.max(0, Math.min(ny - 1, Math.floor((y - originY) / binSizeY)));
	}

	/** The layer of an elevation (clamped). */
	public int layer(double elevation)
	{
		return (int) Math.max(0, Math.min(nz - 1, Math.floor((top - elevation) / spacing)));
	}

	/** The surface elevation at (x, y) into value: bilinear between bin centres, or of the bin holding it. */
	public void interpolate(double x, double y, boolean bilinear, boolean clamp)
	{
		if (!bilinear)
		{
			value = surface[binX(x)][binY(y)];
			return;
		}
		double fx = (x - originX) / binSizeX - 0.5, fy = (y - originY) / binSizeY - 0.5;
		if (clamp)
		{
			fx = Math.max(0, Math.min(nx - 1, fx));
			fy = Math.max(0, Math.min(ny - 1, fy));
		}
		int i0 = (int) Math.max(0, Math.min(nx - 1, Math.floor(fx))), j0 = (int) Math.max(0, Math.min(ny - 1, Math.floor(fy)));
		int i1 = Math.min(nx - 1, i0 + 1), j1 = Math.min(ny - 1, j0 + 1);
		double wx = Math.max(0, Math.min(1, fx - i0)), wy = Math.max(0, Math.min(1, fy - j0));
		value = (1 - wx) * (1 - wy) * surface[i0][j0] + wx * (1 - wy) * surface[i1][j0] + (1 - wx) * wy * surface[i0][j1] + wx * wy * surface[i1][j1];
	}

	/** A path section sized for this model; the model's working path, whose time the straight rays also set. */
	public RayPath createRayPath()
	{
		path = new RayPath(spacing, 0, 2, nz);
		path.top = top;
		return path;
	}

	/** Fills the path with the vertical section of the model under the line from (x0, y0) to (x1, y1). */
	public void tracePath(RayPath path, double x0, double y0, double x1, double y1)
	{
		double length = Math.hypot(x1 - x0, y1 - y0);
		int columns = 2 + (int) (length / spacing);
		if (path.columns != columns || path.rows != nz)
		{
			path.columns = columns;
			path.rows = nz;
			path.slowness = new float[nz][columns];
		}
		path.spacing = length / (columns - 1) > 0 ? length / (columns - 1) : spacing;
		path.origin = 0;
		path.top = top;
		path.bottomRow = nz - 1;
		path.startX = x0;
		path.startY = y0;
		path.endX = x1;
		path.endY = y1;
		for (int c = 0; c < columns; c++)
		{
			double f = (double) c / (columns - 1);
			int i = binX(x0 + f * (x1 - x0)), j = binY(y0 + f * (y1 - y0));
			for (int k = 0; k < nz; k++)
				path.slowness[k][c] = slowness[i][j][k];
		}
	}

	/** The same section, under the name the trace table columns use. */
	public void prepareRayPath(RayPath path, double x0, double y0, double x1, double y1)
	{
		tracePath(path, x0, y0, x1, y1);
	}

	/** The time of the straight ray from the shot to the receiver (x, y, elevation) into directResult and the working path. */
	public void traceDirect(double sx, double sy, double sz, double rx, double ry, double rz)
	{
		directCells.clear();
		directLengths.clear();
		double length = Math.sqrt((rx - sx) * (rx - sx) + (ry - sy) * (ry - sy) + (rz - sz) * (rz - sz));
		int steps = 1 + (int) (2 * length / Math.min(spacing, Math.min(binSizeX, binSizeY)));
		double step = length / steps, time = 0;
		for (int n = 0; n < steps; n++)
		{
			double f = (n + 0.5) / steps;
			int i = binX(sx + f * (rx - sx)), j = binY(sy + f * (ry - sy)), k = layer(sz + f * (rz - sz));
			time += step * slowness[i][j][k];
			directCells.add(new int[] { i, j, k });
			directLengths.add(step);
		}
		directResult = time;
		if (path != null)
		{
			path.travelTime = path.result = time;
			path.segmentCount = 0;
		}
	}

	/** Spreads the residual of the last straight ray to the observed time (ms) over its cells, with that weight. */
	public void addWeight(float time, float weight)
	{
		double length = 0;
		for (double l : directLengths)
			length += l;
		if (length <= 0)
			return;
		double correction = -(directResult - time) / length;
		for (int n = 0; n < directCells.size(); n++)
			addCorrection(directCells.get(n), correction, weight * directLengths.get(n) / length);
	}

	/**
	 * Spreads the residual of the path's ray to the observed time (ms) over the cells it crosses: amount of the
	 * slowness change that would remove it, with that weight, to the cells within levels - 1 bins of the ray.
	 */
	public void updateGrid(RayPath path, float time, float weight, int levels, float amount)
	{
		if (path.segmentCount < 1)
			return;
		double length = 0;
		for (int n = 1; n < path.rayColumns.length; n++)
			length += path.spacing * Math.hypot(path.rayColumns[n] - path.rayColumns[n - 1], path.rayRows[n] - path.rayRows[n - 1]);
		double correction = -amount * (path.travelTime - time) / length;
		int spread = Math.max(0, levels - 1);
		for (int n = 0; n < path.rayColumns.length; n++)
		{
			double f = (double) path.rayColumns[n] / Math.max(1, path.columns - 1);
			int i = binX(path.startX + f * (path.endX - path.startX)), j = binY(path.startY + f * (path.endY - path.startY));
			for (int a = Math.max(0, i - spread); a <= Math.min(nx - 1, i + spread); a++)
				for (int b = Math.max(0, j - spread); b <= Math.min(ny - 1, j + spread); b++)
					addCorrection(new int[] { a, b, path.rayRows[n] }, correction, weight / (1.0 + Math.abs(a - i) + Math.abs(b - j)));
		}
	}

	protected void addCorrection(int[] cell, double correction, double weight)
	{
		corrections[cell[0]][cell[1]][cell[2]] += (float) (weight * correction);
		weights[cell[0]][cell[1]][cell[2]] += (float) weight;
	}

	/** Takes in the corrections another copy of the model gathered. */
	public void addUpdates(TomographyGrid other)
	{
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
				{
					corrections[i][j][k] += other.corrections[i][j][k];
					weights[i][j][k] += other.weights[i][j][k];
				}
	}

	/** Changes each cell's slowness by the weighted mean of its corrections (kept positive) and clears them. */
	public void applyUpdates()
	{
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
					if (weights[i][j][k] > 0)
						slowness[i][j][k] = Math.max(0.05f * slowness[i][j][k], slowness[i][j][k] + corrections[i][j][k] / weights[i][j][k]);
		clearUpdates();
	}

	protected void clearUpdates()
	{
		corrections = new float[nx][ny][nz];
		weights = new float[nx][ny][nz];
	}

	/** The shot delays behind the model changed (written to the shot table): the shot residuals no longer hold. */
	public void updateShots()
	{
		shotNodes.clear();
		shotRevision++;
	}

	public void updateReceivers()
	{
		receiverNodes.clear();
		receiverRevision++;
	}
}
