/*
 * Exercises CoordinateTransform on a 2D line, BinGeometry on a 3D grid, and SeismicModelPainter
 * fitted to picks. The model test fills the session's shared trace grid, so that grid is reset
 * before every test.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bin line of 2D projects and the bins of 3D ones, as the rebinning and the model map use them. */
public class BinGridTest
{
	@BeforeEach
	void resetGrid()
	{
		// This keeps the range added by one test from carrying into the next.
		RefractionViewsTest.resetTraceGrid();
	}

	@Test
	public void binsAlongTheLineAreNumberedFromItsOrigin()
	{
		CoordinateTransform line = new CoordinateTransform();
		// With scale 2, originX reads back 20 for the 10 given. Bins of 50 then count from y = 40:
		// the point (20, 200) lies 160 along the line, in bin 3, and bin 3 starts at y = 190.
		line.setScale(2.0);
		line.setAngle(Math.PI / 2);
		line.setBinSize(50);
		line.setOrigin(10, 20);
		assertEquals(20, line.originX(), 1e-9);
		assertEquals(3, line.indexOf(20, 40 + 160));
		assertEquals(-1, line.indexOf(500, 10));
		assertEquals(40 + 150, line.getY(3), 1e-9);
		GridIndexer copy = line.clone();
		// A negative bin size is expected to be ignored, so 50 stays. The clone made before this
		// call still places (20, 200) in bin 3.
		line.setBinSize(-5);
		assertEquals(50, line.binSize(), 1e-9);
		assertEquals(3, copy.indexOf(20, 200));
	}

	@Test
	public void binRowsAndColumnsFollowTheInlinesAndCrosslines()
	{
		Grid3D_Conversion grid = new Grid3D_Conversion(100, 200, 10, 20, 2, 1, 25, 25, 0);
		grid.prepareRangeFinder();
		// The range spans x from 100 to 200 and y from 200 to 300, and the value array comes out 5
		// by 5.
		grid.addToRangeFinder(100, 200);
		grid.addToRangeFinder(200, 300);
		BinGeometry bins = new BinGeometry(grid);
		float[][] values = bins.getValues();
		assertEquals(5, values.length);
		assertEquals(5, values[0].length);
		// The point (151, 226) falls in row 2, column 1, whose bin position is (150, 225).
		bins.setWorldLocation(151, 226);
		assertEquals(2, bins.row);
		assertEquals(1, bins.column);
		assertEquals(150, bins.getX(2, 1), 1e-9);
		assertEquals(225, bins.getY(2, 1), 1e-9);
		// fill is expected to set every bin, which the far corner [4][4] checks.
		bins.fill(3f);
		assertEquals(3f, bins.getValues()[4][4]);
	}

	@Test
	public void theRefractorModelFitsEachBinAndKeepsTheStartWhereThereAreTooFewPicks()
	{
		Grid3D_Conversion grid = RefractionSession2.getInstance().traceGrid();
		grid.prepareRangeFinder();
		grid.addToRangeFinder(0, 0);
		grid.addToRangeFinder(100, 25);
		SeismicModelPainter model = new SeismicModelPainter();
		model.initialize();
		model.setVelocityAndDepth(2000, 100);
		// Three picks on bin (1, 1) follow times of 20 + x / 3. The single pick at (99, 1) is too
		// few to fit.
		for (double x : new double[] { 200, 600, 1000 })
			model.add(1, 1, x, 20 + x / 3);
		model.add(99, 1, 500, 300);
		model.computeTimes();
		model.computeLayers();
		assertEquals(true, model.isValid());
		// Bin [0][0] matches 20, where the picks' line meets x = 0. Bin [4][0] keeps the starting
		// depth of 100 given to setVelocityAndDepth.
		assertEquals(20, model.getValues()[0][0], 1e-3);
		assertEquals(100, model.getValues()[4][0], 1e-3);
		// After reset, the model is expected to report itself invalid.
		model.reset();
		assertEquals(false, model.isValid());
	}
}
