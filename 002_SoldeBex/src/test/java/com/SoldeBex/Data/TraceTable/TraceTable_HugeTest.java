/*
 * Tests TraceTable_Huge, a trace-header table kept under a directory. The ensemble given to the
 * constructor sets the columns, and each appendEnsemble adds one row per trace. After
 * finishedAppending, a new table opened on the same directory reads the rows back. The wrapper
 * then selects rows by a column value and overwrites them.
 */
package com.SoldeBex.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trace table: columns from the header dictionary, the file read back, ensembles from rows, the rows of a shot. */
class TraceTable_HugeTest
{
	@TempDir
	Path dir;

	/**
	 * Trace i gets Shot.ID first + i / 2, so traces pair up per shot (first 1 and count 4 give 1,
	 * 1, 2, 2), plus Receiver.ID 100 + i and Shot.X 2.5 * i. Checked exceptions are wrapped
	 * because the method declares none.
	 */
	static Ensemble shots(int first, int count)
	{
		Ensemble e = new Ensemble();
		int shot = e.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int receiver = e.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
		int x = e.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		for (int i = 0; i < count; i++)
			try
			{
				e.addTrace().header().putInt(shot, first + i / 2);
				e.trace(i).header().putInt(receiver, 100 + i);
				e.trace(i).header().putDouble(x, 2.5 * i);
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		return e;
	}

	@Test
	void rowsAppendedAreReadBackWithTheirTableAndColumnNames() throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), null, shots(1, 4), 8);
		table.appendEnsemble(shots(1, 4));
		// The second ensemble adds rows 4 and 5 with shot 3, receivers 100 and 101 and X 0 and
		// 2.5, since its trace numbers start again at 0.
		table.appendEnsemble(shots(3, 2));
		table.finishedAppending(null);

		TraceTable_Huge read = new TraceTable_Huge(dir.toString(), null);
		assertEquals(6, read.rowCount());
		assertTrue(read.column_exists("Receiver.ID"), "Shot.ID and Receiver.ID stay two columns");
		// Row 5 is the second trace of the second ensemble, so its receiver is 101, written as 105
		// - 4. Row 3 has X 2.5 * 3 = 7.5.
		assertEquals(105 - 4, read.getInt(5, read.column_indexOfColumn("Receiver.ID")));
		assertEquals(7.5, read.getDouble(3, "Shot.X"));

		Ensemble gather = new Ensemble();
		// Shots 2 to 3 match rows 2 to 5, and the gather's first trace is row 2 with receiver 102.
		read.populateEnsemble(gather, "Shot.ID", 2, 3);
		assertEquals(4, gather.traceCount(), "shots 2 and 3");
		int receiver = gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		assertEquals(102, gather.trace(0).header().getInt(receiver), "header values go back to their entries");
		assertEquals(2, gather.trace(0).header().traceHeader_getIndex(), "each trace knows its row");
	}

	@Test
	void mergedHeaderValuesAreWrittenToTheTracesRows() throws Exception
	{
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), "t", shots(1, 4), 8);
		table.appendEnsemble(shots(1, 4));
		Ensemble gather = new Ensemble();
		// Without finishedAppending the same table object is read. Shot 2 gives rows 2 and 3, so
		// gather trace 1 is row 3.
		table.populateEnsemble(gather, "Shot.ID", 2, 2);
		int pick = gather.dictionary().addEntry("Pick", "Time", DataType.Float);
		gather.trace(1).header().putDouble(pick, 42.0);
		// The table was made without Pick.Time; the test expects the merge to add that column and
		// write each gather trace's value into that trace's row.
		table.mergeHeaderValue(gather, "Pick.Time");
		assertEquals(42.0f, table.getFloat(3, table.column_indexOfColumn("Pick.Time")));
		assertEquals(0.0f, table.getFloat(0, table.column_indexOfColumn("Pick.Time")), "other rows keep zero");
	}

	@Test
	void theWrapperFindsTheRowsOfAShotAndSetsTheirValue() throws Exception
	{
		Ensemble e = new Ensemble();
		int shot = e.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		// Shot.ID runs 0, 1, 0, 1, 0, so shot 1 is rows 1 and 3.
		for (int i = 0; i < 5; i++)
			e.addTrace().header().putInt(shot, i % 2);
		TraceTable_Huge table = new TraceTable_Huge(dir.toString(), null, e, 8);
		table.appendEnsemble(e);
		table.finishedAppending(null);

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(dir.toString());
		wrapper.prepareIndexColumn("Shot.ID", 1, 1);
		wrapper.setIntValueUsingPreparedIndices("Shot.ID", 7);
		// Column 0 is Shot.ID, the only header entry. Row 3 (shot 1) now holds 7, and row 2 (shot
		// 0) keeps 0.
		assertEquals(7, wrapper.traceTable().getInt(3, 0));
		assertEquals(0, wrapper.traceTable().getInt(2, 0));
	}
}
