/*
 * Checks the gathers RefractionSession2 builds on a project that RefractionViewsTest.project
 * writes into a temp folder. It covers 2D bin gathers with their offsets and sorting, and the
 * choice of the nearer of two CMP gathers held by SparseCmpGatherManager. It also checks the
 * velocities and depth that InteractiveModelPaintable derives from a drawn two-branch
 * time-distance line. The first test sets a coordinate transform on the session and gives it a new
 * velocity grid in finally.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelPaintable;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gathers the views show (2D bins with their window, CMP gathers) and the layers read from a drawn line. */
public class RefractionGathersTest
{
	@TempDir
	Path home;

	@Test
	public void binGathersTakeTheWindowAndTheirGeometry() throws Exception
	{
		// The project must exist under the temp folder before the session is read.
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		CoordinateTransform line = new CoordinateTransform();
		// With a bin size of 100, bin 3 holds a single trace whose offset is hypot(600, 100),
		// about 608.3.
		line.setBinSize(100);
		session.setCoordinateTransform(line);
		try
		{
			Ensemble e = new Ensemble();
			session.ensemble_Bin2D(e, 3, 0, false);
			assertEquals(1, e.traceCount());
			int offset = e.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			assertEquals(Math.hypot(600, 100), e.trace(0).header().getDouble(offset), 1e-6);
			session.ensemble_Bin2D(e, 5, 1, false);
			// Bin 5 read with the second argument 1 collects four traces.
			assertEquals(4, e.traceCount());
			session.sortGathers(e, true, true);
			for (int t = 1; t < e.traceCount(); t++)
				assertTrue(e.trace(t - 1).header().getDouble(offset) <= e.trace(t).header().getDouble(offset));
		}
		finally
		{
			// Runs whether or not an assertion fails.
			session.setVelocityGrid(new GridIndexer());
		}
	}

	@Test
	public void theNearestCmpGatherIsChosenByItsCentre() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		SparseCmpGatherManager gathers = new SparseCmpGatherManager();
		Ensemble all = new Ensemble();
		session.ensemble_Shot(all, 0, false);
		Ensemble first = new Ensemble(), second = new Ensemble();
		all.copyToOtherEnsemble(first);
		all.copyToOtherEnsemble(second);
		// Removing from the end keeps the indices still to be visited valid; first keeps traces 0
		// to 2 and second keeps the rest.
		for (int t = all.traceCount() - 1; t >= 0; t--)
			if (t >= 3) first.removeTrace(t); else second.removeTrace(t);
		gathers.append(first);
		gathers.append(second);
		assertEquals(2, gathers.size());
		Ensemble chosen = new Ensemble();
		gathers.selectNearestCMP(390, 40, chosen);
		assertEquals(3, chosen.traceCount());
		// These fields hold the chosen gather's centre: the mean x (300 + 400 + 500) / 3 = 400 at
		// y 50, the gather nearest (390, 40).
		assertEquals((300 + 400 + 500) / 3.0, gathers.centerX, 1e-9);
		assertEquals(50, gathers.centerY, 1e-9);
	}

	@Test
	public void aTwoBranchLineGivesTheLayerAboveTheRefractor()
	{
		double v1 = 1000, v2 = 3000, h = 20;
		// The two-layer intercept time in ms, 2h * sqrt(1/v1^2 - 1/v2^2) * 1000, is about 37.7
		// here.
		double intercept = 2000 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2));
		// The crossover is where x / v1 equals x / v2 plus the intercept: 37.7 / (1 - 1/3), about
		// 56.6.
		double crossover = intercept / (1000 / v1 - 1000 / v2);
		InteractiveModelPaintable model = new InteractiveModelPaintable();
		model.addPoint(0, 0);
		model.addPoint(crossover, 1000 * crossover / v1);
		// This point lies on the second branch, 1000 from the origin on the negative side.
		model.addPoint(-1000, intercept + 1000 * 1000 / v2);
		model.addPoint(1200, 0);
		model.rebuild();
		assertEquals(2, model.velocities.length);
		assertEquals(v1, model.velocities[0], 1e-6);
		assertEquals(v2, model.velocities[1], 1e-6);
		// The depth of 20 is recovered from the two slopes and the intercept.
		assertEquals(h, model.depths[1], 1e-6);
	}
}
