package com.BrasaLin.Windows.Refraction.Picking;

import static com.BrasaLin.Windows.Refraction.Picking.PickingFixture.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Data.TraceTable.PickColumnScanner;
import com.BrasaLin.Data.TraceTable.ValueFlagColumn;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCurve;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.RangeWidget;

import org.junit.jupiter.api.Test;

/** The rules the picking jobs rest on: layer delays, pick copies by offset range, the area filter, pick QC. */
public class PickingRulesTest
{
	static final IProgressMonitor QUIET = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percent) {}
	};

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

	@Test
	void pickCopiesClearWhereTheSourceHasNoPickAndKeepToTheOffsetRange() throws Exception
	{
		ITraceTable traces = project();
		int target = traces.column_indexOfColumn("");
		PickColumnScanner all = new PickColumnScanner(traces, null, "", false, 0, true, -1.0f, 1.5f);
		all.extend = true;
		all.offset = 10.0f;
		all.scan(traces, null);
		assertEquals(-1.0f, traces.getFloat(0, target));
		assertEquals(12.0f, traces.getFloat(6, target));
		PickColumnScanner outside = new PickColumnScanner(traces, null, "", false, 0, false, -1.0f, 0.0f);
		outside.rangeSetting = RangeWidget.OUTSIDE;
		outside.rangeEnd = 200;
		outside.scan(traces, null);
		assertEquals(-1.0f, traces.getFloat(0, target));
		assertEquals(2.0f, traces.getFloat(6, target));
	}

	@Test
	void theFilterFlagsOnlyTracesWhoseMidpointLiesInTheDrawnArea() throws Exception
	{
		ITraceTable traces = project();
		RefractionSession2.getInstance().getAreaFilter().xPoints = new double[] { 0, 75, 75, 0 };
		RefractionSession2.getInstance().getAreaFilter().yPoints = new double[] { 0, 0, 75, 75 };
		ValueFlagColumn flag = new ValueFlagColumn();
		flag.index = traces.column_indexOfColumn("");
		flag.value = 7.0f;
		flag.checkMid = true;
		flag.scan(traces, null);
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(row < 6 ? 7.0f : 0.0f, traces.getFloat(row, flag.index));
		RefractionSession2.getInstance().setAreaFilter(null);
	}

	@Test
	void qcRejectsTheWorstPickAndWithTheCountCheckThePicksOfThinShotsAndReceivers() throws Exception
	{
		ITraceTable traces = project();
		int picks = traces.column_indexOfColumn(null);
		traces.putFloat(2, picks, 500.0f);
		for (int row = 7; row < 12; row++)
			traces.putFloat(row, picks, 0.0f);
		QcAction qc = new QcAction();
		// the settings dialog's keys are one hidden key: the count check is put last, the minimum count stays 5
		qc.parameters.bool_put(QcAction.COUNT_CHECK, true);
		assertTrue(qc.perform(QUIET));
		// shot 2 keeps one pick (row 6) and each receiver two at most: too few, all are rejected
		for (int row = 0; row <= 6; row++)
			assertEquals(QcAction.REJECTED, traces.getFloat(row, picks));
	}
}
