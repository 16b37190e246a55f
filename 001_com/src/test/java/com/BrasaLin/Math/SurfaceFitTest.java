/*
 * Checks surface fitters and a bin accumulator against surfaces whose values are known in closed
 * form. SurfaceInterpolator must reproduce a plane and a quadratic, GridInterpolator an
 * inverse-distance mean, and SurfaceSmoother a mean or a sample's own value. BinGeometry, sized
 * from a Grid3D_Conversion, must give weighted bin averages through clearing, smoothing and reset.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Math.Grid3D_Conversion;

import org.junit.jupiter.api.Test;

/** The surfaces the database cross-plot fits, and the bin accumulation the static-table tools grid values with. */
public class SurfaceFitTest
{
	/**
	 * Seven samples: the corners of a 400 by 400 square, its centre (200, 200) and two points on
	 * the other diagonal, so both coordinate means are 200.
	 */
	static final double[] X = { 0, 400, 0, 400, 200, 100, 300 }, Y = { 0, 0, 400, 400, 200, 300, 100 };

	static double[] plane()
	{
		double[] z = new double[X.length];
		for (int i = 0; i < z.length; i++) z[i] = 5 + 0.01 * X[i] - 0.02 * Y[i];
		return z;
	}

	@Test
	void polynomialFitsRecoverTheSurface()
	{
		SurfaceInterpolator fit = new SurfaceInterpolator();
		fit.setData(X, Y, plane());
		fit.compute(2000, 100, false);
		// (250, 150) is the centre of the 100-wide cell spanning 200 to 300 by 100 to 200, where
		// the plane is 5 + 2.5 - 3 = 4.5.
		assertEquals(5 + 0.01 * 250 - 0.02 * 150, fit.valueAt(250, 150), 1e-6);
		double[] z = new double[X.length];
		for (int i = 0; i < z.length; i++) z[i] = 1 + 0.001 * X[i] * Y[i] + 0.0001 * Y[i] * Y[i];
		fit.setData(X, Y, z);
		fit.compute(2000, 100, true);
		// The xy cross term is fitted with the last argument true; at the cell centre (50, 350)
		// the surface is 1 + 17.5 + 12.25 = 30.75.
		assertEquals(1 + 0.001 * 50 * 350 + 0.0001 * 350 * 350, fit.valueAt(50, 350), 1e-6);
		// cells farther than the distance from every sample stay empty
		fit.compute(60, 100, false);
		// The centre (150, 50) lies about 158 from its nearest samples (0, 0), (200, 200) and
		// (300, 100), all beyond the limit of 60.
		assertTrue(Float.isNaN(fit.valueAt(150, 50)));
	}

	@Test
	void interpolationAndSmoothingStayWithinTheSamples()
	{
		GridInterpolator idw = new GridInterpolator();
		idw.setData(new double[] { 0, 100 }, new double[] { 0, 0 }, new double[] { 10, 20 });
		idw.compute(1000, 10);
		// the cell's value is taken at its centre (25, 5)
		double w1 = 1 / (25.0 * 25 + 25), w2 = 1 / (75.0 * 75 + 25);
		assertEquals((10 * w1 + 20 * w2) / (w1 + w2), idw.valueAt(20, 0), 1e-4);
		SurfaceSmoother smooth = new SurfaceSmoother();
		smooth.setData(X, Y, plane());
		smooth.setParameters(0, 10, 1e6);
		smooth.compute(2000, 100);
		double mean = 0;
		for (double v : plane()) mean += v / X.length;
		// With first parameter 0 the cell reads the mean of all samples, 5 + 0.01 * 200 - 0.02 *
		// 200 = 3.
		assertEquals(mean, smooth.valueAt(50, 50), 1e-3);
		smooth.setParameters(1, 10, 1e6);
		smooth.compute(2000, 100);
		// With first parameter 1 the cell beside sample 4 at (200, 200) takes that sample's value,
		// which is also 3.
		assertEquals(plane()[4], smooth.valueAt(210, 210), 1e-6);
	}

	@Test
	void binsAverageTheirSamplesAndSmoothingFillsGaps()
	{
		Grid3D_Conversion g = new Grid3D_Conversion();
		g.setBinSize(100, 100);
		g.addToRangeFinder(0, 0);
		g.addToRangeFinder(450, 450);
		BinGeometry bins = new BinGeometry(g);
		bins.initialize();
		bins.addSample(10, 10, 2f, 1f);
		bins.addSample(20, 20, 4f, 3f);
		bins.addSample(410, 410, 8f, 1f);
		// bins are centred on the grid's nodes, 100 apart
		assertEquals(3.5f, bins.valueAt(30, -30), 1e-6);
		assertEquals(8f, bins.valueAt(400, 400), 1e-6);
		assertEquals(0f, bins.valueAt(200, 200));
		// The bin at (400, 400), holding one sample of weight 1, is emptied, while the bin at (0,
		// 0), holding two samples of total weight 4, keeps its mean.
		bins.compute(2, false);
		assertEquals(0f, bins.valueAt(400, 400));
		assertEquals(3.5f, bins.valueAt(0, 0), 1e-6);
		bins.smooth(1);
		// The empty neighbour at (100, 100) takes the value of the only filled bin, while (300,
		// 300), which has no filled neighbour, stays 0.
		assertEquals(3.5f, bins.valueAt(100, 100), 1e-6);
		assertEquals(0f, bins.valueAt(300, 300));
		bins.clear();
		assertEquals(0f, bins.valueAt(0, 0));
	}
}
