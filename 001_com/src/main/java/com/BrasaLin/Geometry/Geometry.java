package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

/**
 * The bin grid of a post-stack volume: the inline ("first") and crossline ("second") numbers of its traces and
 * the affine map between those numbers and X, Y, fitted (least squares) to the traces' positions by build().
 * It is kept in a parameter file beside the volume; on a map it draws the outline of the grid.
 */
public class Geometry implements com.BrasaLin.Windows.Java2D.Painter
{
	protected double[] points = new double[0];
	protected int count;
	/** x = ax[0] + ax[1] * first + ax[2] * second; y likewise with ay. */
	protected double[] ax = { 0, 1, 0 }, ay = { 0, 0, 1 };
	protected int firstMin, firstMax, secondMin, secondMax;

	/** Room for count traces; the traces added before are forgotten. */
	public void allocate(long count)
	{
		points = new double[(int) (4 * Math.max(1, count))];
		this.count = 0;
	}

	/** A trace of inline first and crossline second at x, y. */
	public void add(int first, int second, double x, double y)
	{
		if (4 * count + 4 > points.length)
			points = java.util.Arrays.copyOf(points, 8 * count + 8);
		points[4 * count] = first;
		points[4 * count + 1] = second;
		points[4 * count + 2] = x;
		points[4 * count + 3] = y;
		count++;
	}

	/** Fits the map to the traces added and takes their inline and crossline ranges. */
	public void build()
	{
		try
		{
			if (count < 1)
				return;
			double[][] m = new double[3][3];
			double[] bx = new double[3], by = new double[3];
			firstMin = secondMin = Integer.MAX_VALUE;
			firstMax = secondMax = Integer.MIN_VALUE;
			for (int i = 0; i < count; i++)
			{
				double[] v = { 1, points[4 * i], points[4 * i + 1] };
				for (int r = 0; r < 3; r++)
				{
					for (int c = 0; c < 3; c++)
						m[r][c] += v[r] * v[c];
					bx[r] += v[r] * points[4 * i + 2];
					by[r] += v[r] * points[4 * i + 3];
				}
				firstMin = Math.min(firstMin, (int) v[1]);
				firstMax = Math.max(firstMax, (int) v[1]);
				secondMin = Math.min(secondMin, (int) v[2]);
				secondMax = Math.max(secondMax, (int) v[2]);
			}
			// a single line (or trace) leaves the other axis undetermined: keep it unit and square
			for (int r = 1; r < 3; r++)
				if (m[r][r] * m[0][0] - m[0][r] * m[0][r] < 1e-9 * Math.max(1.0, m[r][r] * m[0][0]))
				{
					for (int c = 0; c < 3; c++)
						if (c != r)
						{
							bx[c] -= r == 1 ? m[c][r] : 0;
							by[c] -= r == 2 ? m[c][r] : 0;
						}
					for (int c = 0; c < 3; c++)
						m[r][c] = m[c][r] = 0;
					m[r][r] = 1;
					bx[r] = r == 1 ? 1 : 0;
					by[r] = r == 2 ? 1 : 0;
				}
			ax = solve(m, bx);
			ay = solve(m, by);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double[] solve(double[][] m, double[] b)
	{
		double[][] a = new double[3][4];
		for (int r = 0; r < 3; r++)
		{
			System.arraycopy(m[r], 0, a[r], 0, 3);
			a[r][3] = b[r];
		}
		for (int c = 0; c < 3; c++)
		{
			int p = c;
			for (int r = c + 1; r < 3; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[p][c]))
					p = r;
			double[] t = a[c]; a[c] = a[p]; a[p] = t;
			for (int r = 0; r < 3; r++)
				if (r != c && a[c][c] != 0)
				{
					double f = a[r][c] / a[c][c];
					for (int k = c; k < 4; k++)
						a[r][k] -= f * a[c][k];
				}
		}
		return new double[] { a[0][3] / a[0][0], a[1][3] / a[1][1], a[2][3] / a[2][2] };
	}

	public double getX(double first, double second) { return ax[0] + ax[1] * first + ax[2] * second; }
	public double getY(double first, double second) { return ay[0] + ay[1] * first + ay[2] * second; }

	/** The inline (fractional) at x, y, and the crossline. */
	protected double[] toGrid(double x, double y)
	{
		double det = ax[1] * ay[2] - ax[2] * ay[1];
		double dx = x - ax[0], dy = y - ay[0];
		if (det == 0)
			return new double[] { firstMin, secondMin };
		return new double[] { (dx * ay[2] - dy * ax[2]) / det, (ax[1] * dy - ay[1] * dx) / det };
	}

	/** The nearest inline of the grid to x, y, within the volume's range. */
	public int getFirstIndex(double x, double y)
	{
		return (int) Math.max(firstMin, Math.min(firstMax, Math.round(toGrid(x, y)[0])));
	}

	/** The nearest crossline of the grid to x, y, within the volume's range. */
	public int getSecondIndex(double x, double y)
	{
		return (int) Math.max(secondMin, Math.min(secondMax, Math.round(toGrid(x, y)[1])));
	}

	public int getFirstMin() { return firstMin; }
	public int getFirstMax() { return firstMax; }
	public int getSecondMin() { return secondMin; }
	public int getSecondMax() { return secondMax; }

	public void save(String path)
	{
		ParameterTree tree = new ParameterTree();
		for (int i = 0; i < 3; i++)
		{
			tree.double_put("x" + i, ax[i]);
			tree.double_put("y" + i, ay[i]);
		}
		tree.int_put("firstMin", firstMin);
		tree.int_put("firstMax", firstMax);
		tree.int_put("secondMin", secondMin);
		tree.int_put("secondMax", secondMax);
		tree.save(path);
	}

	/** Reads the grid saved at path; a missing file leaves the grid as it is. */
	public void load(String path)
	{
		try
		{
			if (path == null || !Tools_FileSystem.exists_file(path))
				return;
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			for (int i = 0; i < 3; i++)
			{
				ax[i] = tree.double_get("x" + i, ax[i]);
				ay[i] = tree.double_get("y" + i, ay[i]);
			}
			firstMin = tree.int_get("firstMin", firstMin);
			firstMax = tree.int_get("firstMax", firstMax);
			secondMin = tree.int_get("secondMin", secondMin);
			secondMax = tree.int_get("secondMax", secondMax);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected double[][] corners()
	{
		int[][] c = { { firstMin, secondMin }, { firstMax, secondMin }, { firstMax, secondMax }, { firstMin, secondMax } };
		double[][] p = new double[4][];
		for (int i = 0; i < 4; i++)
			p[i] = new double[] { getX(c[i][0], c[i][1]), getY(c[i][0], c[i][1]) };
		return p;
	}

	public boolean isVisible(int id) { return count > 0 || firstMax > firstMin; }
	public int getLayer(int id) { return 0; }
	public void prepare(com.BrasaLin.Windows.Java2D.DataSeries data) {}
	public void applyRange(com.SoldeBex.Shared.Range_Double z, int id) {}

	public void applyRanges(com.SoldeBex.Shared.Range_Double x, com.SoldeBex.Shared.Range_Double y, int id)
	{
		for (double[] p : corners())
		{
			x.expandRange(p[0]);
			y.expandRange(p[1]);
		}
	}

	public void draw(com.BrasaLin.Windows.Java2D.DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		double[][] p = corners();
		data.graphics.setColor(java.awt.Color.GRAY);
		for (int i = 0; i < 4; i++)
			data.graphics.drawLine((int) data.orientation.toScreenX(p[i][0]), (int) data.orientation.toScreenY(p[i][1]),
					(int) data.orientation.toScreenX(p[(i + 1) % 4][0]), (int) data.orientation.toScreenY(p[(i + 1) % 4][1]));
	}
}
