package com.BrasaLin.Refraction.FWI;

/**
 * The columns of an FWI model sampled along a vertical path: buildPath places points every depthStep from a
 * station's depth down to the model's bottom (pointCount steps, pointCount + 1 points); FwiModel.traceInto fills each
 * point's slowness and weight column, its surface values and the grid cells and weights it interpolated.
 */
public class ModelType
{
	public int pointCount;
	public boolean hasElevation;
	protected double depthOffset, bottom;
	protected int countZ;

	public double[] pathX = new double[0], pathY = new double[0], pathZ = new double[0];
	public float[] elevation, depthIndex, baseValue, wx0, wy0, wx1, wy1;
	public float[][] slowness, weights;
	public boolean[] inLowX, inLowY, inHighX, inHighY;
	public int[] ix0, iy0, ix1, iy1;

	public ModelType(double depthStep, double depthOffset, int countZ)
	{
		this.depthOffset = depthOffset;
		this.countZ = countZ;
		bottom = depthOffset + depthStep * (countZ - 1);
	}

	public void buildPath(double x, double y, double z, double depthStep)
	{
		pointCount = Math.max(0, (int) ((bottom - z) / Math.max(1e-6, depthStep)));
		int n = pointCount + 1;
		pathX = new double[n];
		pathY = new double[n];
		pathZ = new double[n];
		for (int i = 0; i < n; i++)
		{
			pathX[i] = x;
			pathY[i] = y;
			pathZ[i] = z + i * depthStep;
		}
		elevation = new float[n];
		depthIndex = new float[n];
		baseValue = new float[n];
		wx0 = new float[n];
		wy0 = new float[n];
		wx1 = new float[n];
		wy1 = new float[n];
		slowness = new float[n][countZ];
		weights = new float[n][countZ];
		inLowX = new boolean[n];
		inLowY = new boolean[n];
		inHighX = new boolean[n];
		inHighY = new boolean[n];
		ix0 = new int[n];
		iy0 = new int[n];
		ix1 = new int[n];
		iy1 = new int[n];
	}
}
