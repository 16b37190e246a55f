package com.BrasaLin.Math;

import java.util.ArrayList;

/** Collects the points of a curve; finish finds its peak (the point of largest y). */
public class CurveBuilder
{
	public ArrayList<double[]> points = new ArrayList<double[]>();
	public double peakX, peakY;

	public void reset()
	{
		points.clear();
		peakX = 0.0;
		peakY = 0.0;
	}

	public void addPoint(double x, double y)
	{
		points.add(new double[] { x, y });
	}

	public void finish()
	{
		peakY = Double.NEGATIVE_INFINITY;
		for (double[] p : points)
			if (p[1] > peakY)
			{
				peakX = p[0];
				peakY = p[1];
			}
		if (points.isEmpty())
			peakY = 0.0;
	}
}
