package com.SoldeBex.Math;

/**
 * Selects directions: an azimuth (radians) with a half width around it; both directions also takes the
 * opposite azimuth.
 */
public class AzimuthSelector
{
	protected double azimuth, halfWidth = Math.PI / 4, bothDirections = 1;

	public void setLimits(double azimuth, double halfWidth, boolean bothDirections)
	{
		this.azimuth = azimuth;
		this.halfWidth = halfWidth;
		this.bothDirections = bothDirections ? 1 : 0;
	}

	protected static double difference(double a, double b)
	{
		double d = Math.abs(a - b) % (2 * Math.PI);
		return d > Math.PI ? 2 * Math.PI - d : d;
	}

	public boolean accepts(double value)
	{
		return difference(value, azimuth) <= halfWidth || (bothDirections > 0 && difference(value, azimuth + Math.PI) <= halfWidth);
	}
}
