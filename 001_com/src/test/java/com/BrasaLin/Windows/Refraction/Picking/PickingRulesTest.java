package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Data.TraceTable.ValueFlagColumn;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCurve;
import com.BrasaLin.Windows.OnEdt;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.Container;
import java.lang.reflect.Proxy;

import javax.swing.JComboBox;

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

	/** The trace table filter's value goes only into a row that passes every check, its distance in range or not. */
	@Test
	void theFilterLeavesOutARowWhoseEndIsOutsideTheRegionThoughItsDistanceIsInRange() throws Exception
	{
		boolean[] written = new boolean[2];
		for (int k = 0; k < 2; k++)
		{
			int n = k;
			ITraceTable table = (ITraceTable) Proxy.newProxyInstance(ITraceTable.class.getClassLoader(), new Class<?>[] { ITraceTable.class },
					(proxy, method, args) -> { written[n] |= method.getName().equals("putFloat"); return null; });
			new ValueFlagColumn()
			{
				{
					traceTable = table;
					rangeCheck = true;
					rangeMax = 500;
					distance = 250;
					checkEnd = n == 0;
					processRow();
				}
			};
		}
		assertEquals(false, written[0]);
		assertEquals(true, written[1]);
	}

	/** Choosing another header column while grouping by header value regroups the gather by that column. */
	@Test
	void choosingAnotherHeaderColumnRegroupsTheGatherByIt() throws Exception
	{
		OnEdt.run(() -> {
			Ensemble gather = new Ensemble();
			for (int t = 0; t < 6; t++)
				gather.addTrace();
			Tools_Ensemble.setHeaderValue(gather, Tools_Ensemble.SHOT, Tools_Ensemble.ID, 0, 7, 0);
			Tools_Ensemble.setHeaderValue(gather, Tools_Ensemble.SHOT, Tools_Ensemble.X, 0, 0, 25);
			EnsembleGroupingWidget widget = new EnsembleGroupingWidget();
			widget.setEnsemble(gather);
			assertEquals(1, widget.getGroupManager().groups.size());
			((JComboBox<?>) widget.rangeSelector.getComponent(3)).setSelectedItem(Tools_Ensemble.X);
			assertEquals(6, widget.getGroupManager().groups.size());
		});
	}

	/** The pick import dialog lays its second and third fields out apart, one row each. */
	@Test
	void thePickImportDialogsSecondAndThirdFieldsDoNotOverlap() throws Exception
	{
		OnEdt.run(() -> {
			ImportDialog dialog = new ImportDialog();
			Container grid = dialog.thirdField.getParent();
			grid.setSize(grid.getPreferredSize());
			grid.doLayout();
			assertFalse(dialog.secondField.getBounds().intersects(dialog.thirdField.getBounds()));
			dialog.dispose();
		});
	}
}
