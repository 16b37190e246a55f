package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Data.TraceTable.TraceTableScanner3;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTimeRefraction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NodeType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RefractionModel;

import java.awt.Cursor;
import java.io.RandomAccessFile;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the delay-time jobs rest on, on the test project of DelayTimeWindowsTest (receivers at x = 0, 200 .. 1000, y = 100). */
public class DelayTimeRulesTest
{
	@TempDir
	Path home;

	@AfterEach
	void clearArea()
	{
		RefractionSession2.getInstance().setAreaFilter(new AreaFilter());
	}

	static double[] refractor(DelayModel model)
	{
		return model.getLayer(1).getNode(NodeType.Elevation).getReceiverValues();
	}

	/** LayerItem: a drawn line sets the refractor between its ends, fades out within rate beyond them, follows the surface when relative; a click (no length) changes nothing. */
	@Test
	public void aDrawnLineSetsTheRefractorBetweenItsEnds() throws Exception
	{
		DelayTimeWindowsTest.project(home, DelayTimeWindowsTest.DELAY);
		DelayModel model = new DelayModel("Lines");
		double[] before = refractor(model).clone();
		LayerItem item = new LayerItem(1);
		item.apply(model, 500, 40, 500, 40, false, 100);
		assertEquals(before[2], refractor(model)[2], 1e-12);
		item.apply(model, 600, 60, 200, 20, false, 300);
		assertEquals(20, refractor(model)[1], 1e-9);
		assertEquals(40, refractor(model)[2], 1e-9);
		assertEquals((1 - 200.0 / 300) * 60 + 200.0 / 300 * before[4], refractor(model)[4], 1e-9);
		assertEquals(before[5], refractor(model)[5], 1e-12);
		model.getLayer(0).getNode(NodeType.Elevation).getReceiverValues()[2] = 130;
		item.apply(model, 200, 70, 600, 70, true, 0);
		assertEquals(130 - 30, refractor(model)[2], 1e-9);
	}

	/** DelayModel: a value set with an inside usage changes only the stations inside the project's area; the model is saved and read back. */
	@Test
	public void aNodeValueGoesOnlyWhereTheUsageTakesItAndIsKept() throws Exception
	{
		DelayTimeWindowsTest.project(home, DelayTimeWindowsTest.DELAY);
		AreaFilter area = new AreaFilter();
		area.xPoints = new double[] { -50, 450, 450, -50 };
		area.yPoints = new double[] { -50, -50, 150, 150 };
		RefractionSession2.getInstance().setAreaFilter(area);
		DelayModel model = new DelayModel("Usage");
		DelayTimeSettings settings = new DelayTimeSettings();
		settings.valueUsage = PolygonUsage.Inside;
		ModelNode velocity = model.getLayer(1).getNode(NodeType.Velocity);
		model.updateDelay(settings, model.getLayer(1), velocity, 3000);
		model.close();
		double[] read = new DelayModel("Usage").getLayer(1).getNode(NodeType.Velocity).getReceiverValues();
		assertEquals(3000, read[2], 1e-9);
		assertEquals(DelayTimeWindowsTest.V1, read[3], 1e-9);
		assertEquals(3000, new DelayModel("Usage").getLayer(1).getNode(NodeType.Velocity).getShotValues()[0], 1e-9);
	}

	/** RefractionModel: statics to the refractor surface are the weathering time alone; the zero-mean shift leaves statics of mean 0. */
	@Test
	public void theStaticsFollowTheDatumAndTheShift() throws Exception
	{
		DelayTimeWindowsTest.project(home, DelayTimeWindowsTest.DELAY);
		RefractionModel state = new RefractionModel(new DelayModel("Datum"));
		state.layerDelayType = RefractionModel.LayerDelayType.LayerSurface;
		state.fixedDelayType = RefractionModel.FixedDelayType.FixedDepth;
		state.fixedElevation = 1e-3 * DelayTimeWindowsTest.DELAY * 800 * 2000 / Math.sqrt(2000 * 2000 - 800 * 800);
		state.calculate();
		assertEquals(-1000 * state.fixedElevation / 800, state.receiverStatics[3], 1e-9);
		state.getDelayModel().getLayer(0).getNode(NodeType.Elevation).getShotValues()[0] = 150;
		state.shiftMode = DelayTimeParams.ShiftType.ZeroMean;
		state.calculate();
		double sum = 0;
		for (double s : state.shotStatics)
			sum += s;
		for (double s : state.receiverStatics)
			sum += s;
		assertEquals(0, sum, 1e-9);
	}

	/** BinGeometry: interpolate fills empty bins near sampled ones by inverse distance and the rest (with fill) by the mean; clip limits the values. */
	@Test
	public void theSlownessGridIsInterpolatedAndClipped() throws Exception
	{
		BinGeometry grid = new BinGeometry();
		grid.setBinCounts(2, 7);
		grid.clear();
		grid.addSample(0, 0, 1000f, 500f, 1f);
		grid.addSample(0, 2, 1000f, 1000f, 1f);
		grid.interpolate(1.5, true);
		float[][] v = grid.accumulated;
		assertEquals(0.5f, v[0][0], 1e-6);
		assertEquals(0.75f, v[0][1], 1e-6);
		assertEquals(1.0f, v[0][3], 1e-6);
		assertEquals(0.75f, v[0][6], 1e-6);
		grid.clip(0.6f, 0.9f, PolygonUsage.NotUsed, null);
		assertEquals(0.6f, grid.values()[0][0], 1e-6);
		assertEquals(0.9f, grid.values()[0][3], 1e-6);
	}

	/** TraceTableScanner3: only picks within min .. max and offsets up to maxOffset enter the apparent velocity grid; finish writes it to the traces. */
	@Test
	public void theApparentVelocityGridTakesThePicksInRange() throws Exception
	{
		ITraceTable traces = DelayTimeWindowsTest.project(home, 0);
		int pick = traces.column_indexOfColumn(DelayTimeWindowsTest.PICKS);
		traces.putFloat(3, pick, 5000f);
		TraceTableScanner3 scanner = new TraceTableScanner3(traces, DelayTimeWindowsTest.PICKS, "Apparent", 1, 600, 1004);
		scanner.start(traces, null, true);
		assertEquals(9, scanner.count);
		scanner.finish();
		assertEquals(2000, traces.getFloat(0, traces.column_indexOfColumn("Apparent")), 1e-2);
		assertEquals(2000, traces.getFloat(3, traces.column_indexOfColumn("Apparent")), 1e-2);
	}

	/** DelayTimeRefraction: the misfits of one refractor (single) or of it and those above; a trace beyond every refractor's range is left out. */
	@Test
	public void theMisfitsAreCountedByRefractor() throws Exception
	{
		ITraceTable traces = DelayTimeWindowsTest.project(home, DelayTimeWindowsTest.DELAY);
		RefractionSession2.getSettings().setValue(1, com.BrasaLin.Refraction.DelayTime.DelayTimeModel.MAX_OFFSET, 700);
		RefractionSession2.getSettings().addLayer(700, 1000, 2000, 0);
		for (com.SoldeBex.Data.Table_Abstract table : new com.SoldeBex.Data.Table_Abstract[] { RefractionSession2.getInstance().shotTable(), RefractionSession2.getInstance().receiverTable() })
		{
			int c = table.column_append(com.SoldeBex.Shared.Pecos.getColNameDT(2), DataType.Double);
			for (int r = 0; r < table.row_count(); r++)
				table.putDouble(r, c, DelayTimeWindowsTest.DELAY);
		}
		DelayTimeRefraction data = RefractionSession2.getInstance().getDelayTimeRefraction();
		assertEquals(8, data.getResult(DelayTimeWindowsTest.PICKS, 1, true).getTotal());
		assertEquals(2, data.getResult(DelayTimeWindowsTest.PICKS, 2, true).getTotal());
		assertEquals(10, data.getResult(DelayTimeWindowsTest.PICKS, 2, false).getTotal());
		assertEquals(10, data.getResult(DelayTimeWindowsTest.PICKS, 2, false).counts[0]);
		assertEquals(java.util.Arrays.asList(DelayTimeWindowsTest.PICKS), data.prepare().getSourceNames(), "the offset column the velocity grids add is no pick source");
	}

	/** DelayTimeFile: a record is written as type 1002 and reads back, samples and all, into a new record. */
	@Test
	public void aDelayRecordReadsBackItsSamples() throws Exception
	{
		DelayTimeFile file = new DelayTimeFile();
		Class<?> type = Class.forName(DelayTimeFile.class.getName() + "$Record");
		Field count = DelayTimeFile.class.getDeclaredField("valueCount"), samples = type.getField("samples");
		Constructor<?> record = type.getDeclaredConstructor(DelayTimeFile.class);
		Method write = type.getMethod("write", RandomAccessFile.class), read = type.getMethod("read", RandomAccessFile.class);
		for (AccessibleObject a : new AccessibleObject[] { count, samples, record, write, read })
			a.setAccessible(true);
		count.setInt(file, 3);
		Object written = record.newInstance(file), back = record.newInstance(file);
		samples.set(written, new float[] { 10, 20, 30 });
		try (RandomAccessFile f = new RandomAccessFile(home.resolve("delays").toFile(), "rw"))
		{
			write.invoke(written, f);
			f.seek(0);
			read.invoke(back, f);
		}
		assertArrayEquals(new float[] { 10, 20, 30 }, (float[]) samples.get(back));
	}

	/** DelayTimeGrid: removing the selected sample leaves no selection and gives the window its normal cursor back. */
	@Test
	public void removingTheSelectedSampleRestoresTheCursor() throws Exception
	{
		JFrame frame = new JFrame(), before = SharedApplicationData.singleton().appFrame();
		SharedApplicationData.singleton().setAppFrame(frame);
		try
		{
			DelayTimeGrid grid = new DelayTimeGrid();
			grid.addSample(0, 0, 50, 50);
			grid.removeNearestSample(0, 0);
			assertNull(grid.getSelected());
			assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
		}
		finally
		{
			SharedApplicationData.singleton().setAppFrame(before);
			frame.dispose();
		}
	}
}
