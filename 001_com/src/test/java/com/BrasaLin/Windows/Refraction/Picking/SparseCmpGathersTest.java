package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 4 of the sequences issue: the sparse CMP gathers of the fixture's project (shots at x 0 and 1000, y 0;
 * receivers every 200 m at y 100: midpoints every 100 m along y 50), issued from the picking menu, and the
 * binning they rest on. The action prepares the project's gathers, then formats its progress message with a hidden
 * format string (SparseCmpGatherAction.execute), where it stops.
 */
public class SparseCmpGathersTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test
	void job4_theMenuIssuesTheSparseCmpAction() throws Exception
	{
		PickingFixture.project();
		SparseCmpGatherManager gathers = RefractionSession2.getInstance().getSparseCmpGatherManager();
		gathers.minOffset = -1;
		gathers.maxOffset = -1;
		PickingMenu menu = PickingMenuTest.menu();
		PickingMenuTest.click(menu, menu.sparseCmpItem);
		assertEquals(0, gathers.minOffset, "the action's offset window");
		assertEquals(20000, gathers.maxOffset);
	}

	/** The project's traces read in chunks of five, as the action reads them, binned every 500 m in squares of 200 m. */
	static SparseCmpGatherManager bin(double maxOffset, int lowerLimit) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		SparseCmpGatherManager gathers = new SparseCmpGatherManager();
		gathers.prepare(500, 200);
		gathers.maxOffset = maxOffset;
		gathers.lowerLimit = lowerLimit;
		Ensemble chunk = new Ensemble();
		for (long n = 0; n < 12; n += 5)
		{
			session.loadEnsemble(chunk, n, 5, true);
			gathers.append(chunk);
		}
		gathers.finishAppending();
		return gathers;
	}

	@Test
	void tracesAreBinnedByMidpointWithinTheOffsetsAndTheFold() throws Exception
	{
		PickingFixture.project();
		SparseCmpGatherManager gathers = bin(1000, 0);
		assertEquals(3, gathers.size());
		double[] centres = { 50, 500, 950 };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(centres[i], gathers.getX(i), 1e-9);
			assertEquals(50, gathers.getY(i), 1e-9);
		}
		Ensemble chosen = new Ensemble();
		gathers.selectNearestCMP(480, 40, chosen);
		assertEquals(2, chosen.traceCount(), "the two traces 1005 m long are beyond the largest offset");
		assertEquals(500, gathers.centerX, 1e-9);

		gathers = bin(2000, 3);
		assertEquals(1, gathers.size(), "only the middle gather has three traces or more");
		gathers.selectNearestCMP(0, 0, chosen);
		assertEquals(4, chosen.traceCount());
	}
}
