package com.BrasaLin.Windows.Refraction.Picking;

import static com.BrasaLin.Windows.Refraction.Picking.PickingFixture.answer;
import static com.BrasaLin.Windows.Refraction.Picking.PickingFixture.project;
import static com.BrasaLin.Windows.Refraction.Picking.PickingFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Action.Export.ExportAction;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.LayerWindow;
import com.BrasaLin.Windows.Refraction.ModelWindow;
import com.BrasaLin.Windows.Refraction.ProgressState;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picking menu's jobs on the fixture's project, one test a job. The menu reads a project setting under a
 * hidden key before it builds its items: the test stores one there (a null key is a key like any other).
 */
public class PickingMenuTest
{
	@TempDir
	Path dir;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static PickingMenu menu() throws Exception
	{
		RefractionSession2.getInstance().parameters().string_put(null, "on");
		new ProgressState(false, false);
		return new PickingMenu(new JMenuBar());
	}

	static void click(PickingMenu menu, JMenuItem item)
	{
		menu.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, null));
	}

	interface Body
	{
		void run() throws Exception;
	}

	/** Runs the job on the event thread, as the menu would. */
	static void edt(Body body) throws Exception
	{
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try { body.run(); }
			catch (Exception e) { failure[0] = e; }
			catch (Error e) { error[0] = e; }
		});
		if (error[0] != null) throw error[0];
		if (failure[0] != null) throw failure[0];
	}

	static int column(ITraceTable t, String name) throws Exception
	{
		return t.column_indexOfColumn(name);
	}

	@Test
	void job1_opensTheSectionGatherShotAndReceiverViewsAndTheLayerAndModelWindows() throws Exception
	{
		edt(() -> {
			project();
			PickingMenu menu = menu();
			for (JMenuItem item : new JMenuItem[] { menu.sectionItem, menu.gatherItem, menu.shotItem, menu.receiverItem, menu.layerWindowItem, menu.modelWindowItem, menu.componentItemJ })
				click(menu, item);
			for (Class<?> view : new Class<?>[] { DataComponent.class, ReceiverComponent.class, LayerWindow.class, ModelWindow.class, RefractionPickAdjuster.class })
				assertNotNull(shown(view), view.getSimpleName());
			ShotComponent shots = (ShotComponent) PickingFixture.exactly(ShotComponent.class);
			assertNotNull(shots);
			assertEquals(2, shots.stationCombo.getItemCount());
		});
	}

	@Test
	void job2_selectsAGatherByCoordinatesAndByFfidAndPicksItsFirstBreaks() throws Exception
	{
		edt(() -> {
			ITraceTable traces = project();
			new ProgressState(false, false);
			SelectionPickDialog byCoordinates = new SelectionPickDialog(false, SelectionPickDialog.PickMode.Coords, true);
			byCoordinates.firstField.setText("990");
			byCoordinates.secondField.setText("5");
			assertTrue(byCoordinates.apply());
			assertEquals(2, byCoordinates.selectedId);
			ShotComponent view = (ShotComponent) PickingFixture.exactly(ShotComponent.class);
			assertEquals(6, view.getGather().traceCount());
			int shot = column(traces, TraceTable_Huge.SHOT_ID);
			assertEquals(2, traces.getInt(view.getGather().trace(0).header().traceHeader_getIndex(), shot));

			SelectionPickDialog byFfid = new SelectionPickDialog(true, SelectionPickDialog.PickMode.FFID, true);
			byFfid.firstColumn.setSelectedIndex(0);
			byFfid.firstField.setText("1");
			assertTrue(byFfid.apply());
			assertEquals(1, traces.getInt(view.getGather().trace(5).header().traceHeader_getIndex(), shot));

			view.pickCombo.setSelectedItem("");
			view.pickHandler.worldX = 3.2;
			view.pickHandler.worldY = 412.0;
			view.pickHandler.broadcast(view.pickHandler, null);
			assertEquals(412.0f, traces.getFloat(view.getGather().trace(3).header().traceHeader_getIndex(), column(traces, "")), 1e-3);
		});
	}

	@Test
	void job3_addsAPickColumnCopiesPicksExportsAColumnAndFlagsARange() throws Exception
	{
		edt(() -> {
			ITraceTable traces = project();
			NewColumnDialog adder = new NewColumnDialog();
			adder.nameField.setText("Second");
			adder.actionPerformed(new ActionEvent(adder.okButton, ActionEvent.ACTION_PERFORMED, null));
			assertTrue(adder.accepted);
			assertTrue(traces.column_exists(null + "Second"));

			PickDialog picks = PickDialog.getInstance();
			picks.allRowsRadio.setSelected(true);
			picks.reloadColumns();
			picks.xColumnList.setSelectedIndex(traces.columns().indexOf(TraceTable_Huge.RECEIVER_ID));
			picks.yColumnList.setSelectedIndex(traces.columns().indexOf(null + "Second"));
			answer(2);
			picks.actionPerformed(new ActionEvent(picks.okButton, ActionEvent.ACTION_PERFORMED, null));
			assertTrue(picks.done);
			for (long row = 0; row < traces.rowCount(); row++)
				assertEquals(traces.getInt(row, column(traces, TraceTable_Huge.RECEIVER_ID)), traces.getFloat(row, column(traces, null + "Second")));

			ColumnExportDialog exporter = new ColumnExportDialog();
			exporter.columnCombo.setStringArray(traces.columns());
			exporter.columnCombo.setSelectedItem(TraceTable_Huge.RECEIVER_ID);
			exporter.actionPerformed(new ActionEvent(exporter.okButton, ActionEvent.ACTION_PERFORMED, null));
			List<String> lines = Files.readAllLines(new File(RefractionSession2.getInstance().getDataset().path() + TraceTable_Huge.RECEIVER_ID + null).toPath());
			assertEquals(List.of("1", "2", "3", "4", "5", "6", "1", "2", "3", "4", "5", "6"), lines);

			TraceTableFilterDialog ranges = new TraceTableFilterDialog(true);
			ranges.columnCombo.setStringArray(traces.columns());
			ranges.columnCombo.setSelectedItem("");
			ranges.minValueField.setText("0");
			ranges.maxValueField.setText("200");
			answer(1);
			ranges.actionPerformed(new ActionEvent(ranges.applyButton, ActionEvent.ACTION_PERFORMED, null));
			assertTrue(ranges.done);
			int flagged = column(traces, "");
			for (long row = 0; row < traces.rowCount(); row++)
				assertEquals(row < 6 ? -9999.0f : 0.0f, traces.getFloat(row, flagged));
		});
	}

	/** The distance the scanners read for the traces of shot 1 (rows 0-5) and of shot 2 (rows 6-11): see the fixture. */
	static final double NEAR = Math.sqrt(2) * 100.0, FAR = Math.sqrt(2) * 200.0;

	@Test
	void job4_writesSingleLayerAttenuationAndThreeLayerModelTimesIntoTheTraceTable() throws Exception
	{
		edt(() -> {
			ITraceTable traces = project();
			PickingMenu menu = menu();
			int out = column(traces, "");
			// velocity 3000 m/s growing by (3100 - 3000) / 500 per metre: the time of the curved ray, 2/k asinh(k x / 2v)
			answer(3, "3000", "500", "3100");
			click(menu, menu.singleLayerItem);
			double k = 0.2;
			for (double[] row : new double[][] { { 0, NEAR }, { 6, FAR } })
			{
				double u = k * row[1] / (2 * 3000.0);
				assertEquals(2000.0 / k * Math.log(u + Math.sqrt(u * u + 1)), traces.getFloat((long) row[0], out), 1e-4);
			}

			answer(3, "3000", "-100", "3100", "-500", "3200");
			click(menu, menu.modelItem);
			// so near the shots the direct wave comes first
			assertEquals(1000.0 * NEAR / 3000.0, traces.getFloat(0, out), 1e-3);
			assertEquals(1000.0 * FAR / 3000.0, traces.getFloat(6, out), 1e-3);
		});
	}

	@Test
	void job5_talliesPicksZeroesTheColumnAndRejectsOutliers() throws Exception
	{
		edt(() -> {
			ITraceTable traces = project();
			PickingMenu menu = menu();
			click(menu, menu.qcItem);
			Table_Abstract shots = RefractionSession2.getInstance().shotTable();
			Table_Abstract receivers = RefractionSession2.getInstance().receiverTable();
			// the hit and trace counts go to the hidden column; the trace count is written last
			assertEquals(6, shots.getInt(1, shots.column_indexOfColumn(null)));
			assertEquals(6, receivers.getInt(1, receivers.column_indexOfColumn(null)));
			assertEquals(0, receivers.getInt(2, receivers.column_indexOfColumn(null)));

			traces.putFloat(2, column(traces, null), 500.0f);
			QcSettingsDialog settings = new QcSettingsDialog();
			settings.submitParameters();
			assertEquals(QcAction.REJECTED, traces.getFloat(2, column(traces, null)));
			assertEquals(1, shots.getInt(0, shots.column_indexOfColumn(QcAction.QC_REJECTED)));
			assertEquals(5, shots.getInt(0, shots.column_indexOfColumn(QcAction.QC_PICKS)));

			click(menu, menu.traceTableItem);
			for (long row = 0; row < traces.rowCount(); row++)
				assertEquals(0, traces.getInt(row, column(traces, null)));
		});
	}

	@Test
	void job6_exportsTheTablesAndPicksAndTheTraceTableAsText() throws Exception
	{
		edt(() -> {
			ITraceTable traces = project();
			ExportAction export = new ExportAction();
			export.outputDirectory = dir.resolve("out").toString() + File.separator;
			RefractionSession2.getInstance().issue(export);
			ByteBuffer records = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("out").resolve("null"))).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(12 * 12, records.limit());
			assertEquals(1, records.getInt(0));
			assertEquals(2.0f, records.getFloat(12 * 11 + 8));

			RefractionSession2.getInstance().issue(new TraceTableTextExporter());
			File text = new File(RefractionSession2.getInstance().projectPath() + null + File.separator + null + null);
			assertEquals(1 + traces.rowCount(), Files.readAllLines(text.toPath()).size());

		});
	}
}
