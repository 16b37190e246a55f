/*
 * Builds a model with two locations, (0, 0) and (1000, 0), each holding a two-node trend over
 * offsets 0 to 1000 (0 to 500 ms and 0 to 300 ms). It then checks picking and node edits under the
 * velocity-reduced and flattened displays, and time lookup at and between locations. It also
 * checks trend removal and a save and load round trip.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moveout model as the views edit it: picking, node edits in the displayed (reduced) time, interpolation, the file. */
public class RefractionModelTest
{
	static RefractionModel twoTrends()
	{
		RefractionModel m = new RefractionModel();
		m.setLocation(0, 0);
		m.setTrend(2, new float[] { 0, 1000 }, new float[] { 0, 500 });
		m.setLocation(1000, 0);
		m.setTrend(2, new float[] { 0, 1000 }, new float[] { 0, 300 });
		return m;
	}

	@Test
	public void editsAreMadeInTheReducedTimeTheBranchShows()
	{
		RefractionModel m = twoTrends();
		// (900, 10) is nearer the second location, so its trend is picked.
		m.select(900, 10);
		assertSame(m.trends.get(1), m.pickedPoint);
		m.velocityEnabled = true;
		m.offsetValue = 4000;
		// shown 150 ms at 1000 m is 150 + 250 ms of moveout
		m.updatePoint(-1000, 150, 1);
		assertArrayEquals(new float[] { 0, 400 }, m.pickedPoint.values, 1e-3f);
		// a new node at an offset already there replaces it; offsets stay increasing
		m.velocityEnabled = false;
		// Index -1 adds a node, here at offset 500 between the two existing ones, and the second
		// call at the same offset replaces its time with 220.
		m.updatePoint(500, 200, -1);
		m.updatePoint(500, 220, -1);
		assertArrayEquals(new float[] { 0, 500, 1000 }, m.pickedPoint.offsets, 1e-3f);
		assertArrayEquals(new float[] { 0, 220, 400 }, m.pickedPoint.values, 1e-3f);
		// flattened: the branch shows zero along the trend, and an edit there keeps the trend
		m.timeEnabled = true;
		assertEquals(0.0, m.displayTime(m.pickedPoint, 700, RefractionModel.time(m.pickedPoint, 700)), 1e-9);
		// Index 1 is now the node at 500, and a flattened time of 0 equals its trend value, so 220
		// stays.
		m.updatePoint(500, 0, 1);
		assertEquals(220, m.pickedPoint.values[1], 1e-3);
		// NaN input changes nothing.
		m.updatePoint(Double.NaN, Double.NaN, -1);
		assertEquals(3, m.pickedPoint.offsets.length);
	}

	@Test
	public void timesAreReadAtTheNearestLocationOrWeightedBetweenThem()
	{
		RefractionModel m = twoTrends();
		// Without weighting, (100, 0) reads the nearer trend, which gives 500 at offset 1000.
		assertEquals(500, m.getTime(100, 0, 1000f, false), 1e-3);
		// Weighted halfway between the locations this gives (500 + 300) / 2 = 400, and the offset
		// of -1000 reads like 1000.
		assertEquals(400, m.getTime(500, 0, -1000f, true), 1e-3);
		assertEquals(300, m.getTime(1000, 0, 1000f, true), 1e-3);
		assertEquals(0, new RefractionModel().getTime(0, 0, 100f, true), 1e-9);
	}

	@Test
	public void removingThePickedTrendDropsThePick()
	{
		RefractionModel m = twoTrends();
		m.select(0, 0);
		// Removes the trend nearest (990, 0), and the pick stays on the first trend.
		m.remove(990, 0);
		assertSame(m.trends.get(0), m.pickedPoint);
		m.remove(10, 0);
		assertNull(m.pickedPoint);
		m.compute();
		assertEquals(false, m.valid);
	}

	@Test
	public void theModelFileReadsBackAsWritten(@TempDir Path dir) throws Exception
	{
		RefractionModel m = twoTrends();
		m.save(dir.toString());
		RefractionModel read = new RefractionModel();
		read.load(dir.toString());
		assertEquals(2, read.trends.size());
		assertEquals(1000, read.trends.get(1).x, 1e-9);
		assertArrayEquals(m.trends.get(0).values, read.trends.get(0).values, 1e-6f);
		// Loading from a folder with no model file leaves the model empty rather than keeping the
		// two trends read before.
		read.load(dir.resolve("none").toString());
		assertEquals(0, read.trends.size());
	}
}
