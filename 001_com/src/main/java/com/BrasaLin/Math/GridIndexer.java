package com.BrasaLin.Math;

/**
 * Numbers the bins of a line: bin i is centred on origin + i * binSize along the direction angle (radians from the
 * x axis); a point belongs to the bin nearest its projection on the line.
 */
public class GridIndexer implements Cloneable
{
	protected double originX = 0.0, originY = 0.0;
	protected double angle = 0.0;
	protected double binSize = 25.0;

	/** The bin of the point (x, y). */
	public int indexOf(double x, double y)
	{
		double along = (x - originX) * Math.cos(angle) + (y - originY) * Math.sin(angle);
		return (int) Math.round(along / binSize);
	}

	/** The x of the centre of a bin. */
	public double getX(int index)
	{
		return originX + index * binSize * Math.cos(angle);
	}

	/** The y of the centre of a bin. */
	public double getY(int index)
	{
		return originY + index * binSize * Math.sin(angle);
	}

	@Override
	public GridIndexer clone()
	{
		try
		{
			return (GridIndexer) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
