package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCurve;
import com.BrasaLin.Windows.Shared.RangeWidget;

import org.junit.jupiter.api.Test;

/** The rules the picking jobs rest on: layer delays, the offset range. */
public class PickingRulesTest
{
	@Test
	void aLayerDelaysTheRefractorBelowByItsThicknessOverTheCosineOfItsCriticalAngle()
	{
		DelayTimeCurve curve = new DelayTimeCurve();
		curve.velocities[0] = 1000;
		curve.velocities[1] = 2000;
		curve.velocities[2] = 2000;
		curve.thicknesses[0] = 100;
		assertEquals(1000.0 * 100 * Math.sqrt(1.0 / 1e6 - 1.0 / 4e6), curve.delayTime(1), 1e-9);
		assertEquals(0.0, curve.delayTime(0));
		// a layer no slower than the refractor adds no delay
		curve.thicknesses[1] = 50;
		assertEquals(curve.delayTime(1), curve.delayTime(2), 1e-9);
		assertTrue(RangeWidget.accepts(RangeWidget.INSIDE, 300, 100, 100) && !RangeWidget.accepts(RangeWidget.OUTSIDE, 100, 300, 200));
	}
}
