package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;

/**
The bin grid of a project: the inline/crossline grid of Grid3D_Conversion with the range of bins it covers.
It holds a value per bin (getValues()[row][column], rows along the inline numbers, columns along the crosslines);
setWorldLocation also gives the bin's row and column. Painted, the bins are filled in colour by value
(fillCells) and the grid outlined (drawOutline).
*/
public class BinGeometry extends Grid3D_Conversion implements Painter
{
	public int row, column;
	public boolean fillCells = true;
	public boolean drawOutline = false;
	public Color outlineColor = Color.DARK_GRAY;
	public float outlineWidth = 1;
	protected float[][] values;

	public BinGeometry()
	{
		super();
	}

	/** A bin grid with the same definition and bin ranges as the given grid. */
	public BinGeometry(Grid3D_Conversion grid)
	{
		super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
				grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.inlineAngle);
		minInline = grid.inlineMin();
		maxInline = grid.inlineMax();
		numInline = grid.numInline();
		minCrossline = grid.crosslineMin();
		maxCrossline = grid.crosslineMax();
		numCrossline = grid.numCrossline();
	}

	/** The grid saved at path (its definition and bin ranges), its bins empty. */
	public BinGeometry(String path)
	{
		super();
		read(path);
	}

	/** The smoothing radius (bins) finish applies. */
	protected int scale;

	public void setScale(int radius)
	{
		scale = radius;
	}

	/** Completes a map of samples: bins without samples take the mean, then the map is smoothed over the scale. */
	public void finish()
	{
		compute(1, true);
		if (scale > 0)
			smooth(scale);
	}

	/**
	Set the inline and crossline ranges of the grid's bins, widened by the given number of bins on each side.
	*/
	public void getRanges(Range_Double inlineRange, Range_Double crosslineRange, int padding)
	{
		inlineRange.clearRange();
		inlineRange.expandRange(inlineMin() - padding);
		inlineRange.expandRange(inlineMax() + padding);
		crosslineRange.clearRange();
		crosslineRange.expandRange(crosslineMin() - padding);
		crosslineRange.expandRange(crosslineMax() + padding);
	}

	/** The value per bin, [row][column]; sized to the grid when first asked for. */
	public float[][] getValues()
	{
		int rows = numInline() == 0 ? 0 : (numInline() - 1) / Math.max(1, inlineIncrement) + 1;
		int columns = numCrossline() == 0 ? 0 : (numCrossline() - 1) / Math.max(1, crosslineIncrement) + 1;
		if (values == null || values.length != rows || (rows > 0 && values[0].length != columns))
			values = new float[rows][columns];
		return values;
	}

	public float[][] values() { return getValues(); }
	public float[][] getGrid() { return getValues(); }
	public double xAt(int row, int column) { return getX(row, column); }
	public double yAt(int row, int column) { return getY(row, column); }

	/** The slowness of each bin (ms per metre) as interpolate left it: the same array as the values until they are changed. */
	public float[][] accumulated = new float[0][0];

	/** Adds the slowness (time / offset) of a first break of that weight to the bin of that inline and crossline number. */
	public void addSample(int inline, int crossline, float offset, float time, float weight)
	{
		float[][] v = getValues();
		if (sums == null || sums.length != v.length) clear();
		int r = (inline - minInline) / Math.max(1, inlineIncrement), c = (crossline - minCrossline) / Math.max(1, crosslineIncrement);
		if (r < 0 || r >= v.length || c < 0 || c >= v[r].length || !(offset > 0)) return;
		sums[r][c] += weight * time / offset;
		weights[r][c] += weight;
		v[r][c] = sums[r][c] / weights[r][c];
	}

	/**
	 * The empty bins within radius bins of sampled ones take their inverse-distance weighted mean; with fill, those
	 * still empty take the mean of the sampled bins. accumulated is then the values.
	 */
	public void interpolate(double radius, boolean fill)
	{
		float[][] v = getValues();
		if (sums == null || sums.length != v.length) clear();
		float[][] result = new float[v.length][];
		boolean[][] set = new boolean[v.length][];
		int reach = (int) Math.ceil(radius);
		double total = 0;
		int count = 0;
		for (int r = 0; r < v.length; r++)
		{
			result[r] = v[r].clone();
			set[r] = new boolean[v[r].length];
			for (int c = 0; c < v[r].length; c++)
			{
				if (weights[r][c] > 0) { set[r][c] = true; total += v[r][c]; count++; continue; }
				double sum = 0, weight = 0;
				for (int i = Math.max(0, r - reach); i <= Math.min(v.length - 1, r + reach); i++)
					for (int j = Math.max(0, c - reach); j <= Math.min(v[i].length - 1, c + reach); j++)
					{
						double d = Math.hypot(i - r, j - c);
						if (weights[i][j] > 0 && d <= radius) { sum += v[i][j] / d; weight += 1 / d; }
					}
				if (weight > 0) { result[r][c] = (float) (sum / weight); set[r][c] = true; }
			}
		}
		for (int r = 0; r < v.length; r++)
		{
			if (fill && count > 0)
				for (int c = 0; c < v[r].length; c++)
					if (!set[r][c]) result[r][c] = (float) (total / count);
			v[r] = result[r];
		}
		accumulated = v;
	}

	/** Each bin takes the mean of all bins within radius bins of it. */
	public void filter(double radius)
	{
		float[][] v = getValues();
		int reach = (int) Math.ceil(radius);
		float[][] result = new float[v.length][];
		for (int r = 0; r < v.length; r++)
		{
			result[r] = new float[v[r].length];
			for (int c = 0; c < v[r].length; c++)
			{
				double sum = 0;
				int n = 0;
				for (int i = Math.max(0, r - reach); i <= Math.min(v.length - 1, r + reach); i++)
					for (int j = Math.max(0, c - reach); j <= Math.min(v[i].length - 1, c + reach); j++)
						if (Math.hypot(i - r, j - c) <= radius) { sum += v[i][j]; n++; }
				result[r][c] = (float) (sum / n);
			}
		}
		for (int r = 0; r < v.length; r++)
			v[r] = result[r];
	}

	/** Limits the values to min .. max: all bins, or (with an area drawn) those inside or outside it as usage says. */
	public void clip(float min, float max, com.SoldeBex.Shared.PolygonUsage usage, com.BrasaLin.Windows.Java2D.Paintables.AreaFilter area)
	{
		float[][] v = getValues();
		for (int r = 0; r < v.length; r++)
			for (int c = 0; c < v[r].length; c++)
			{
				if (area != null && area.isDefined() && usage != com.SoldeBex.Shared.PolygonUsage.NotUsed
						&& area.contains(getX(r, c), getY(r, c)) != (usage == com.SoldeBex.Shared.PolygonUsage.Inside))
					continue;
				v[r][c] = Math.max(min, Math.min(max, v[r][c]));
			}
	}

	/** The largest distance of a sampled bin's value from their mean, as getMean found it last. */
	public float deviation = 0f;

	/** The mean value of the bins with samples (0 with none); also sets deviation. */
	public float getMean()
	{
		float[][] v = getValues();
		double total = 0;
		int count = 0;
		for (int r = 0; r < v.length; r++)
			for (int c = 0; c < v[r].length; c++)
				if (weights != null && r < weights.length && weights[r][c] > 0) { total += v[r][c]; count++; }
		float mean = count == 0 ? 0f : (float) (total / count);
		deviation = 0f;
		for (int r = 0; r < v.length; r++)
			for (int c = 0; c < v[r].length; c++)
				if (weights != null && r < weights.length && weights[r][c] > 0) deviation = Math.max(deviation, Math.abs(v[r][c] - mean));
		return mean;
	}

	public void fill(float value)
	{
		for (float[] r : getValues())
			java.util.Arrays.fill(r, value);
	}

	@Override
	public void setWorldLocation(double x, double y)
	{
		super.setWorldLocation(x, y);
		row = inlineOffset / Math.max(1, inlineIncrement);
		column = crosslineOffset / Math.max(1, crosslineIncrement);
	}

	/** The world x of the centre of bin (row, column). */
	public double getX(int row, int column)
	{
		return getWorldX(minInline + row * inlineIncrement, minCrossline + column * crosslineIncrement);
	}

	/** The world y of the centre of bin (row, column). */
	public double getY(int row, int column)
	{
		return getWorldY(minInline + row * inlineIncrement, minCrossline + column * crosslineIncrement);
	}

	// Samples added to the bins: weighted sums and weights; each bin's value is its samples' weighted mean.
	protected float[][] sums, weights;

	/** Sizes the bins to the grid (widened by padding bins on each side) and clears them. */
	public void initialize(int padding)
	{
		minInline -= padding * inlineIncrement;
		maxInline += padding * inlineIncrement;
		numInline += 2 * padding * inlineIncrement;
		minCrossline -= padding * crosslineIncrement;
		maxCrossline += padding * crosslineIncrement;
		numCrossline += 2 * padding * crosslineIncrement;
		clear();
	}

	public void initialize() { initialize(0); }

	/** Empties the bins: no samples, values 0. */
	public void clear()
	{
		float[][] v = getValues();
		sums = new float[v.length][v.length > 0 ? v[0].length : 0];
		weights = new float[sums.length][sums.length > 0 ? sums[0].length : 0];
		fill(0f);
	}

	/** Adds a sample of that weight at (x, y) to its bin; samples outside the grid are left out. */
	public void addSample(double x, double y, float value, float weight)
	{
		float[][] v = getValues();
		if (sums == null || sums.length != v.length) clear();
		setWorldLocation(x, y);
		if (row < 0 || row >= v.length || column < 0 || column >= v[row].length) return;
		sums[row][column] += value * weight;
		weights[row][column] += weight;
		v[row][column] = sums[row][column] / weights[row][column];
	}

	/** Keeps the bins of at least minimumWeight of samples; the others are emptied, or with fillEmpty take the mean of the kept ones. */
	public void compute(int minimumWeight, boolean fillEmpty)
	{
		float[][] v = getValues();
		if (sums == null || sums.length != v.length) clear();
		double total = 0;
		int count = 0;
		for (int r = 0; r < v.length; r++)
			for (int c = 0; c < v[r].length; c++)
				if (weights[r][c] < minimumWeight || weights[r][c] <= 0) { weights[r][c] = 0; sums[r][c] = 0; v[r][c] = 0; }
				else { total += v[r][c]; count++; }
		if (fillEmpty && count > 0)
			for (int r = 0; r < v.length; r++)
				for (int c = 0; c < v[r].length; c++)
					if (weights[r][c] <= 0) v[r][c] = (float) (total / count);
	}

	/** Each bin takes the mean of the sampled bins within radius bins of it (bins with none keep their value). */
	public void smooth(int radius)
	{
		float[][] v = getValues();
		if (sums == null || sums.length != v.length) clear();
		float[][] result = new float[v.length][];
		for (int r = 0; r < v.length; r++)
		{
			result[r] = v[r].clone();
			for (int c = 0; c < v[r].length; c++)
			{
				double total = 0, weight = 0;
				for (int i = Math.max(0, r - radius); i <= Math.min(v.length - 1, r + radius); i++)
					for (int j = Math.max(0, c - radius); j <= Math.min(v[i].length - 1, c + radius); j++)
						if (weights[i][j] > 0) { total += v[i][j]; weight++; }
				if (weight > 0) result[r][c] = (float) (total / weight);
			}
		}
		for (int r = 0; r < v.length; r++)
			v[r] = result[r];
	}

	/** The inline and crossline numbers of the bin at (x, y). */
	public int getInlineAt(double x, double y) { setWorldLocation(x, y); return inlineNode; }
	public int getCrosslineAt(double x, double y) { setWorldLocation(x, y); return crosslineNode; }

	/** The value of the bin at (x, y); outside the grid, of the nearest bin. */
	public float valueAt(double x, double y)
	{
		float[][] v = getValues();
		if (v.length == 0 || v[0].length == 0) return 0f;
		setWorldLocation(x, y);
		return v[Math.max(0, Math.min(v.length - 1, row))][Math.max(0, Math.min(v[0].length - 1, column))];
	}

	public boolean isVisible(int id) { return visible; }

	/** Shown on its canvas; display mode 0 fills the bins, 1 outlines the grid, 2 does both. */
	public boolean visible = true;

	public void setDisplayMode(int mode)
	{
		fillCells = mode != 1;
		drawOutline = mode >= 1;
	}
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		float[][] v = getValues();
		for (int r = -1; v.length > 0 && r <= v.length; r += v.length + 1)
			for (int c = -1; c <= v[0].length; c += v[0].length + 1)
			{
				x.expandRange(getX(r, c));
				y.expandRange(getY(r, c));
			}
	}

	public void applyRange(Range_Double z, int id)
	{
		for (float[] r : getValues())
			for (float value : r)
				z.expandRange(value);
	}

	/** The screen corners of the area from bin position (row, column) over rows by columns bins. */
	protected int[][] corners(AxisOrientation axes, double row, double column, double rows, double columns)
	{
		int[][] p = new int[2][4];
		double[][] rc = { { row, column }, { row + rows, column }, { row + rows, column + columns }, { row, column + columns } };
		for (int i = 0; i < 4; i++)
		{
			double il = minInline + rc[i][0] * inlineIncrement, xl = minCrossline + rc[i][1] * crosslineIncrement;
			p[0][i] = (int) Math.round(axes.toScreenX(getWorldX(il, xl)));
			p[1][i] = (int) Math.round(axes.toScreenY(getWorldY(il, xl)));
		}
		return p;
	}

	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		Graphics2D g = data.graphics;
		float[][] v = getValues();
		if (v.length == 0 || v[0].length == 0)
			return;
		if (fillCells)
		{
			Range_Double z = new Range_Double();
			applyRange(z, id);
			double span = z.rangeMax() - z.rangeMin();
			for (int r = 0; r < v.length; r++)
				for (int c = 0; c < v[r].length; c++)
				{
					float f = span > 0 ? (float) ((v[r][c] - z.rangeMin()) / span) : 0.5f;
					g.setColor(Color.getHSBColor(0.66f * (1 - f), 0.6f, 1f));
					int[][] p = corners(data.orientation, r - 0.5, c - 0.5, 1, 1);
					g.fillPolygon(p[0], p[1], 4);
				}
		}
		if (drawOutline)
		{
			g.setColor(outlineColor);
			g.setStroke(new java.awt.BasicStroke(outlineWidth));
			int[][] p = corners(data.orientation, -0.5, -0.5, v.length, v[0].length);
			g.drawPolygon(p[0], p[1], 4);
		}
	}
}
