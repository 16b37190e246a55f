package com.BrasaLin.Math;

/**
 * The least-squares line y = slope * x + intercept through the points added; project() puts a point on the
 * line: its foot (projectedX, projectedY) and its distance along the line from the line's point at x = 0.
 */
public class LineFit
{
	public double slope = 0.0;
	public double intercept = 0.0;
	public double projectedX, projectedY, distance;

	protected double count, sumX, sumY, sumXX, sumXY;

	public void addPoint(double x, double y)
	{
		count++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
	}

	/** Fits the line to the points added (a flat line through their mean when their x values do not spread). */
	public void fit()
	{
		if (count < 1)
			return;
		double spread = count * sumXX - sumX * sumX;
		slope = Math.abs(spread) < 1e-12 ? 0.0 : (count * sumXY - sumX * sumY) / spread;
		intercept = (sumY - slope * sumX) / count;
	}

	public void project(double x, double y)
	{
		projectedX = (x + slope * (y - intercept)) / (1.0 + slope * slope);
		projectedY = slope * projectedX + intercept;
		distance = projectedX * Math.sqrt(1.0 + slope * slope);
	}
}
