package com.BrasaLin.Math;

/**
 * The bin line of a 2D project as the import and the grid dialog set it: origin, angle, bin size, and the scale of
 * the coordinates (world units per project unit, applied to the origin).
 */
public class CoordinateTransform extends GridIndexer
{
	protected double scale = 1.0;

	public double originX()
	{
		return originX;
	}

	public double originY()
	{
		return originY;
	}

	public void setOrigin(double x, double y)
	{
		originX = x * scale;
		originY = y * scale;
	}

	public double angle()
	{
		return angle;
	}

	public void setAngle(double radians)
	{
		angle = radians;
	}

	public double binSize()
	{
		return binSize;
	}

	public void setBinSize(double size)
	{
		if (size > 0)
			binSize = size;
	}

	public void setScale(double value)
	{
		if (value > 0)
			scale = value;
	}
}
