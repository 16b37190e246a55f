/*
 * Tests TableParser on one ensemble: trace headers are folded into a station table with one row
 * per shot ID. A later value that differs from a station's first value is counted as a conflict.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

/** Station tables from trace headers: one row a station, other values for a station seen before are conflicts. */
class TableParserTest
{
	@Test
	void eachStationIsOneRowAndDifferingValuesAreConflicts() throws Exception
	{
		Ensemble e = new Ensemble();
		int id = e.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int x = e.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		e.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		// Shot 5 appears three times with X 100, 100 and 101, and shot 6 once. The repeated 100 is
		// no conflict; 101 is one.
		double[][] traces = { { 5, 100.0 }, { 5, 100.0 }, { 6, 200.0 }, { 5, 101.0 } };
		for (double[] t : traces)
		{
			e.addTrace();
			e.trace(e.traceCount() - 1).header().putInt(id, (int) t[0]);
			e.trace(e.traceCount() - 1).header().putDouble(x, t[1]);
		}
		Table_Memory shots = new Table_Memory(Tools_Ensemble.SHOT);
		TableParser parser = new TableParser(shots);
		parser.handleEnsemble(e);

		assertEquals(2, shots.row_count());
		// The table was named after the shot, and the Receiver entry gets no column.
		assertEquals(2, shots.column_count(), "only the shot entries");
		// Row 1 is shot 6, with X 200.
		assertEquals(200.0, shots.getDouble(1, shots.column_indexOfColumn(Tools_Ensemble.X)));
		assertEquals(1, parser.totalConflicts());
		assertEquals(1, parser.createSimpleTable().getInt(1, 2), "the X column holds the conflict");
	}
}
