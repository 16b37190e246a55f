/*
 * Fits a Geometry to three traces on first index 5, spaced 10 and 20 along x and y, and checks
 * that a trace's indices give back its position and its position gives back its indices.
 */
package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The bin grid of a volume fitted to its traces' positions. */
class GeometryTest
{
	@Test
	void aVolumeOfOneInlineKeepsItsTracesWhereTheyLie() throws Exception
	{
		Geometry geometry = new Geometry();
		geometry.allocate(3);
		for (int second = 1; second <= 3; second++)
			geometry.add(5, second, 1000 + 10 * second, 2000 + 20 * second);
		geometry.build();
		assertEquals(1020, geometry.getX(5, 2), 1e-6);
		assertEquals(2040, geometry.getY(5, 2), 1e-6);
		// The point (1030, 2060) is the position added for second index 3.
		assertEquals(5, geometry.getFirstIndex(1030, 2060));
		assertEquals(3, geometry.getSecondIndex(1030, 2060));
	}
}
