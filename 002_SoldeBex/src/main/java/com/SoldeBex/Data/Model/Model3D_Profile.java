package com.SoldeBex.Data.Model;

import java.util.ArrayList;

/**
 * A vertical section of a model along a line: columns spaced along the line (from its start to its end, offset()
 * apart) and rows spaced down in depth from the surface; each parameter applied to it is kept as values
 * [column][row], in the order applied.
 */
public class Model3D_Profile
{
	protected int columns, rows;
	protected double columnSpacing = 1.0, rowSpacing = 1.0;
	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<float[][]> values = new ArrayList<float[][]>();

	/** A section of that many columns and rows at those spacings; its parameters are dropped. */
	public void setup(int columns, double columnSpacing, int rows, double rowSpacing)
	{
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.columnSpacing = columnSpacing;
		this.rowSpacing = rowSpacing;
		names.clear();
		values.clear();
	}

	public int columns() { return columns; }
	public int rows() { return rows; }
	public double columnSpacing() { return columnSpacing; }
	public double rowSpacing() { return rowSpacing; }

	/** The length of the section, from its first to its last column. */
	public double offset()
	{
		return (columns - 1) * columnSpacing;
	}

	/** The depth of the section, from its first to its last row. */
	public double depth()
	{
		return (rows - 1) * rowSpacing;
	}

	public void addParameter(String name, float[][] v)
	{
		names.add(name);
		values.add(v);
	}

	public int parameterCount()
	{
		return values.size();
	}

	/** The values of the parameter applied at that place; null past the last. */
	public float[][] parameter(int index)
	{
		return index < values.size() ? values.get(index) : null;
	}

	/** The value of a parameter at a distance along the section and a depth (nearest node, within the section). */
	public double valueAt(int index, double distance, double depth)
	{
		float[][] v = parameter(index);
		if (v == null)
			return 0.0;
		int c = (int) Math.max(0, Math.min(columns - 1, Math.round(distance / columnSpacing)));
		int r = (int) Math.max(0, Math.min(rows - 1, Math.round(depth / rowSpacing)));
		return v[c][r];
	}
}
