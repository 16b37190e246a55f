package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Data.TraceTable.TraceComputation;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.Ensemble.RangeScrollBar;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The refraction views of the moveout model (map, gather, model editing, model times into the trace table) and
 * the bin grid with the rebinning, on the project of PickedProject imported from its pick files (shots along
 * y = 0, receivers along y = 100, one trace per shot-receiver pair) with a moveout model of two trends.
 */
public class RefractionViewsTest
{
	@TempDir
	Path home;
	JFrame frame;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		RefractionSession2.getInstance().setVelocityGrid(new GridIndexer());
		resetTraceGrid();
	}

	/** Puts the session's trace grid back as a new session has it (no bins): the rebinning changes it for the tests after. */
	public static void resetTraceGrid()
	{
		Grid3D_Conversion grid = RefractionSession2.getInstance().traceGrid(), fresh = new Grid3D_Conversion();
		grid.setInlineAtOrigin(fresh.inlineAtOrigin());
		grid.setCrosslineAtOrigin(fresh.crosslineAtOrigin());
		grid.setBinSize(fresh.inlineBinSize(), fresh.crosslineBinSize());
		grid.setOrigin(fresh.originX(), fresh.originY());
		grid.setInlineAngle(fresh.inlineAngle());
	}

	/** Imports the project of PickedProject under home (the station IDs 1, 2 and 101 to 106) and saves its moveout model. */
	public static ITraceTable project(Path home) throws Exception
	{
		PickedProject.open(home, "Views");
		RefractionSession2 s = RefractionSession2.getInstance();
		RefractionModel model = new RefractionModel();
		model.setLocation(500, 50);
		model.setTrend(2, new float[] { 0, 1000 }, new float[] { 0, 400 });
		model.setLocation(100, 50);
		model.setTrend(2, new float[] { 0, 1000 }, new float[] { 0, 250 });
		model.save(s.projectPath());
		return s.getDataset().traceTable();
	}

	void show(Component c)
	{
		frame = new JFrame();
		frame.add(c);
		frame.setSize(1000, 700);
		frame.setVisible(true);
	}

	static void mouse(PlotCanvas canvas, int id, int x, int y, int button, int clicks)
	{
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : 0;
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : mask, x, y, clicks, false, button));
	}

	static void click(PlotCanvas canvas, double wx, double wy)
	{
		AxisOrientation a = canvas.getAxisOrientation();
		mouse(canvas, MouseEvent.MOUSE_CLICKED, (int) Math.round(a.toScreenX(wx)), (int) Math.round(a.toScreenY(wy)), MouseEvent.BUTTON1, 1);
	}

	static void drag(PlotCanvas canvas, int x0, int y0, int x1, int y1)
	{
		mouse(canvas, MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1, 1);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, MouseEvent.BUTTON1, 0);
		mouse(canvas, MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.BUTTON1, 0);
		mouse(canvas, MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1, 1);
	}

	static void layout(PlotCanvas canvas)
	{
		canvas.paintImmediately(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/** Job 1: the map and gather view: a trend picked on the map, its branch dragged in the trace view; model times into the trace table; the model map. */
	@Test
	public void aTrendPickedOnTheMapIsEditedAndGoesIntoTheTraceTable() throws Exception
	{
		ITraceTable table = project(home);
		RefractionPanel2[] holder = new RefractionPanel2[1];
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new RefractionPanel2(false);
			show(holder[0]);
		});
		RefractionPanel2 panel = holder[0];
		assertEquals(2, panel.refractionModel.trends.size());
		SwingUtilities.invokeAndWait(() -> {
			// the map's click handler is made after a String.format of a hidden (null) label, which fails: the test gives it one
			panel.pointSelector = new ClickHandler(1);
			panel.pointSelector.worldX = 480;
			panel.pointSelector.worldY = 40;
			panel.binRadio.setSelected(true);
			panel.handleGenericObjectListener(panel.pointSelector, null);
		});
		assertEquals(500, panel.refractionModel.pickedPoint.x);

		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas traces = panel.ensembleView.getPlot(0).getCanvas();
			layout(traces);
			AxisOrientation a = traces.getAxisOrientation();
			int x = (int) Math.round(a.toScreenX(1000)), y = (int) Math.round(a.toScreenY(400));
			drag(traces, x, y, x, y + 40);
		});
		RefractionModel.Trend edited = panel.refractionModel.pickedPoint;
		assertEquals(1000, edited.offsets[1], 1e-3);
		assertTrue(edited.values[1] > 420 && edited.values[1] < 600, "time " + edited.values[1]);

		new TraceComputation("ModelTime", 40f, panel.refractionModel).run(table, null);
		int column = table.column_indexOfColumn("ModelTime");
		// shot 1 (0, 0) and receiver 6 (1000, 100): midpoint (500, 50), offset 1005 m taken as 1000 m
		assertEquals(panel.refractionModel.getTime(500, 50, 1000f, false), table.getFloat(5, column), 1e-3);
		assertEquals(edited.values[1], table.getFloat(5, column), 1e-3);
		// shot 1 and receiver 2 (200, 100): midpoint (100, 50), offset 223.6 m taken as 240 m, 250 ms * 240 / 1000
		assertEquals(60f, table.getFloat(1, column), 1e-3);

		RefractionSession2 session = RefractionSession2.getInstance();
		session.getMoveoutModel().load(session.projectPath());
		FileNameChecker.applyGrid(session.traceGrid());
		session.resetBinGeometry();
		SwingUtilities.invokeAndWait(() -> {
			RefractionMapPanel map = new RefractionMapPanel();
			map.frequencyField.setText("1000");
			map.actionPerformed(null);
		});
		BinGeometry bins = session.getGeometry();
		float[][] times = bins.getValues();
		assertTrue(times.length > 10 && times[0].length > 1);
		assertEquals(session.getMoveoutModel().getTime(bins.getX(3, 1), bins.getY(3, 1), 1000f, true), times[3][1], 1e-3);
	}

	/**
	 * Job 2: rebinning: drag the dial on the map, set the grid in its dialog, rebin: the project's trace grid takes the
	 * dialog's grid, its bins laid over the stations. The rebinning then looks up the trace table's columns under hidden
	 * names (RebinPanel.java:396), where it stops.
	 */
	@Test
	public void dialSetsTheGridAndRebinningLaysItsBinsOverTheStations() throws Exception
	{
		project(home);
		RebinPanel[] holder = new RebinPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new RebinPanel(true, null, false);
			show(holder[0]);
			layout(holder[0].mapView.getCanvas());
		});
		RebinPanel panel = holder[0];
		PlotCanvas map = panel.mapView.getCanvas();
		AxisOrientation a = map.getAxisOrientation();
		SwingUtilities.invokeLater(() -> drag(map, (int) Math.round(a.toScreenX(0)), (int) Math.round(a.toScreenY(0)),
				(int) Math.round(a.toScreenX(600)), (int) Math.round(a.toScreenY(600 * Math.tan(Math.toRadians(10))))));
		GridGeometryDialog shown = showing(GridGeometryDialog.class);
		SwingUtilities.invokeAndWait(() -> shown.okButton.doClick());
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(10.0, Math.toDegrees(panel.grid.inlineAngle()), 1.0);

		SwingUtilities.invokeAndWait(() -> panel.rebinTraces(false));
		Grid3D_Conversion grid = RefractionSession2.getInstance().traceGrid();
		assertEquals(panel.grid.inlineAngle(), grid.inlineAngle(), 1e-9);
		assertEquals(panel.grid.originX(), grid.originX(), 1e-9);
		assertEquals(panel.grid.inlineBinSize(), grid.inlineBinSize(), 1e-9);
		// the bins reach from the first to the last station along both axes of the turned grid
		BinGeometry bins = RefractionSession2.getInstance().getGeometry();
		int[] lowest = { Integer.MAX_VALUE, Integer.MAX_VALUE }, highest = { -1, -1 };
		for (double[] xs : new double[][] { PickedProject.SHOT_X, PickedProject.RECEIVER_X })
			for (double x : xs)
			{
				bins.setWorldLocation(x, xs == PickedProject.SHOT_X ? 0 : 100);
				lowest[0] = Math.min(lowest[0], bins.row);
				lowest[1] = Math.min(lowest[1], bins.column);
				highest[0] = Math.max(highest[0], bins.row);
				highest[1] = Math.max(highest[1], bins.column);
			}
		assertEquals(List.of(0, 0), List.of(lowest[0], lowest[1]));
		assertEquals(List.of(bins.getValues().length - 1, bins.getValues()[0].length - 1), List.of(highest[0], highest[1]));
	}

	/** Job 3: the model computed from the picks is dropped by the options' reset button; the travel-time view comes back. */
	@Test
	public void resetDropsTheComputedModel() throws Exception
	{
		project(home);
		// the trace grid laid over the stations
		FileNameChecker.applyGrid(RefractionSession2.getInstance().traceGrid());
		RefractionPanel[] holder = new RefractionPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new RefractionPanel();
			show(holder[0]);
			holder[0].calculateButton.doClick();
		});
		RefractionPanel panel = holder[0];
		assertTrue(panel.getModelPainter().isValid());
		SwingUtilities.invokeAndWait(panel.resetButton::doClick);
		assertFalse(panel.getModelPainter().isValid());
		assertTrue(panel.travelTimeRadio.isSelected());
	}

	/** Job 3: zoom with the wheel, pan with the middle button or the scroll bar, click a trend on the map, R removes it. */
	@Test
	public void zoomPanAndPickOnTheModelMap() throws Exception
	{
		project(home);
		RefractionPanel[] holder = new RefractionPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new RefractionPanel();
			show(holder[0]);
		});
		RefractionPanel panel = holder[0];
		PlotCanvas map = panel.lowerPlot.getCanvas();
		AxisOrientation a = map.getAxisOrientation();
		double[] before = new double[2];
		SwingUtilities.invokeAndWait(() -> {
			layout(map);
			before[0] = a.toWorldX(0);
			before[1] = a.toWorldX(map.getWidth());
			int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
			map.dispatchEvent(new java.awt.event.MouseWheelEvent(map, MouseEvent.MOUSE_WHEEL, 0, 0, cx, cy, 0, false,
					java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3));
			layout(map);
		});
		double zoomed = a.toWorldX(map.getWidth()) - a.toWorldX(0);
		assertTrue(zoomed < 0.7 * (before[1] - before[0]), "zoomed to " + zoomed);
		double[] left = new double[1];
		SwingUtilities.invokeAndWait(() -> {
			left[0] = a.toWorldX(0);
			mouse(map, MouseEvent.MOUSE_PRESSED, 200, 100, MouseEvent.BUTTON2, 1);
			mouse(map, MouseEvent.MOUSE_DRAGGED, 100, 100, MouseEvent.BUTTON2, 0);
			layout(map);
		});
		assertTrue(a.toWorldX(0) > left[0], "panned right");
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : panel.lowerPlot.getComponents())
				if (c instanceof RangeScrollBar && ((RangeScrollBar) c).getOrientation() == RangeScrollBar.HORIZONTAL)
					((RangeScrollBar) c).setValue(0);
			layout(map);
		});
		assertEquals(before[0], a.toWorldX(0), 0.05 * (before[1] - before[0]));

		SwingUtilities.invokeAndWait(() -> {
			map.resetView();
			layout(map);
			click(map, 110, 45);
		});
		assertEquals(100, panel.refractionModel.pickedPoint.x);
		SwingUtilities.invokeAndWait(() -> {
			AxisOrientation o = map.getAxisOrientation();
			mouse(map, MouseEvent.MOUSE_MOVED, (int) o.toScreenX(100), (int) o.toScreenY(50), 0, 0);
			map.dispatchEvent(new java.awt.event.KeyEvent(map, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_R, 'r'));
		});
		assertEquals(null, panel.refractionModel.pickedPoint);
		assertEquals(1, panel.refractionModel.trends.size());
	}
}
