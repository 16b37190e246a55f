package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Model.Model2D;
import com.SoldeBex.Data.Model.Model3D_Profile;
import com.SoldeBex.Data.Model.Model3D_Profile_SimpleAnalysis;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** The wave-equation solver: the survey box it fits, and the first-arrival times across a grid's profile. */
public class WaveSolverTest
{
	@Test
	public void theSolverTurnsTheModelToTheSmallestBoxAroundThePoints()
	{
		Model2D model = new Model2D();
		WaveSolver solver = new WaveSolver();
		solver.setup(model, 0.001);
		double dir = Math.toRadians(30);
		Random random = new Random(7);
		double[][] points = new double[300][];
		for (int i = 0; i < points.length; i++)
		{
			double u = 4000 * random.nextDouble(), v = 1000 * random.nextDouble();
			points[i] = new double[] { u * Math.cos(dir) - v * Math.sin(dir), v * Math.cos(dir) + u * Math.sin(dir) };
			solver.addPoint(points[i][0], points[i][1]);
		}
		solver.optimizeAngle();
		// the box's sides lie along the rectangle's (the angle is known up to a quarter turn)
		double turn = Math.abs(Math.sin(2 * (model.angle() - dir)));
		assertTrue(turn < 0.03, "angle " + Math.toDegrees(model.angle()));
		// every point lies inside the box from the new origin
		for (double[] p : points)
		{
			model.setWorldLocation(p[0], p[1]);
			assertTrue(model.localX >= -1e-6 && model.localY >= -1e-6);
		}
	}

	@Test
	public void theArrivalTimesAcrossAProfileFollowTheEllipticalMedium()
	{
		ImagingGrid grid = new ImagingGrid();
		grid.setSize(41, 41, 41);
		grid.setParameter("vertical", 12000.0f);
		grid.setParameter("horizontal", 10000.0f);
		Model3D_Profile profile = new Model3D_Profile();
		grid.traceRay(profile, 0, 0, 800, 600);
		grid.applyParameter(profile, "vertical");
		grid.applyParameter(profile, "horizontal");
		assertEquals(1000.0, profile.offset(), 1e-9);
		Model3D_Profile_SimpleAnalysis analyzer = new Model3D_Profile_SimpleAnalysis();
		double mo = profile.offset(), md = 600 - 200;
		double exact = Math.sqrt(mo * mo / (10000.0 * 10000.0) + md * md / (12000.0 * 12000.0));
		analyzer.forward_method2(profile, 600, 200);
		assertEquals(exact, analyzer.minTime(), 1e-9);
		analyzer.forward_method1(profile, 600, 200);
		assertTrue(analyzer.minTime() >= exact - 1e-9 && analyzer.minTime() < 1.03 * exact, "graph time " + analyzer.minTime());
	}
}
