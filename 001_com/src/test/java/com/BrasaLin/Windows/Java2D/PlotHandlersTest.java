/*
 * Tests for the plot canvas's axis mapping and for two mouse handlers attached to it. The canvas
 * helper builds a 200 by 100 pixel canvas around one point set and lays it out, so the points'
 * extent gives the default mapping. The mouse helper sends synthetic left-button events straight
 * to the canvas, so each handler sees a press, drag, release or click sequence without a real
 * screen. Each test reads the handler's public fields after the events rather than any painted
 * output.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditor;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The plot's mapping (fixed and flipped axes) and the mouse handlers the views hang on it. */
public class PlotHandlersTest
{
	/**
	 * Takes x, y pairs flattened into one array: canvas(0, 0, 50, 10) holds the points (0, 0) and
	 * (50, 10). A trailing odd value is dropped by the integer division.
	 */
	static PlotCanvas canvas(double... xy)
	{
		PlotCanvas canvas = new PlotCanvas();
		canvas.setSize(200, 100);
		GatherPaintable points = new GatherPaintable();
		points.allocate(xy.length / 2);
		for(int i = 0; i < xy.length / 2; i++)
		{
			points.setX(i, xy[2 * i]);
			points.setY(i, xy[2 * i + 1]);
		}
		canvas.addPaintable(points, 0);
		// The mapping is read only after this layout, once the size and the points are both set.
		canvas.layoutView();
		return canvas;
	}

	static void mouse(PlotCanvas c, int id, int x, int y, int clicks)
	{
		// Press and drag carry BUTTON1_DOWN_MASK; a release carries no modifiers because the
		// button is no longer held.
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	@Test
	public void fixedFlippedRangesMapBothWaysAndNaNGoesBackToTheData()
	{
		PlotCanvas c = canvas(0, 0, 50, 10);
		AxisOrientation a = c.getAxisOrientation();
		// Inverted flip with a horizontal range of 10 to 20 over 200 pixels: 10 maps to pixel 200
		// and 20 to pixel 0.
		a.setFlipMode(AxisOrientation.FlipMode.Inverted);
		a.setHorizontalRange(10, 20, true);
		a.setVerticalRange(0, 5, false);
		// The new ranges are checked only after both resetView and layoutView.
		c.resetView();
		c.layoutView();
		assertEquals(200, a.toScreenX(10), 1e-9);
		assertEquals(0, a.toScreenX(20), 1e-9);
		assertEquals(0, a.toScreenY(0), 1e-9);
		// Round trip: 15 maps to pixel 100 and back to 15.
		assertEquals(15, a.toWorldX(a.toScreenX(15)), 1e-9);
		// A NaN range hands the horizontal axis back to the data's 0 to 50, which then maps to 0
		// to 200 in its plain direction.
		a.setHorizontalRange(Double.NaN, Double.NaN, false);
		c.resetView();
		c.layoutView();
		assertEquals(0, a.toScreenX(0), 1e-9);
		assertEquals(200, a.toScreenX(50), 1e-9);
	}

	@Test
	public void theDialReportsDirectionAndLengthAndCancelsShortDrags()
	{
		PlotCanvas c = canvas(0, 0, 200, 100);
		DialHandler dial = new DialHandler();
		c.addEventHandler(dial);
		ArrayList<Boolean> heard = new ArrayList<Boolean>();
		// Records the dial's dragging flag at each notification; [true, false] means one notice
		// during the drag and one at release.
		dial.addListener((s, e) -> heard.add(dial.dragging));
		// Drag from (0, 100) to (100, 0): 100 pixels right and 100 up, expected as 45 degrees and
		// a length of about 141.42.
		mouse(c, MouseEvent.MOUSE_PRESSED, 0, 100, 1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, 100, 0, 0);
		mouse(c, MouseEvent.MOUSE_RELEASED, 100, 0, 1);
		assertEquals(Math.toDegrees(Math.atan2(100, 100)), Math.toDegrees(dial.angle), 1e-6);
		assertEquals(Math.hypot(100, 100), dial.referenceNumber, 1e-6);
		assertFalse(dial.cancelled);
		assertEquals(java.util.List.of(true, false), heard);
		// A one-pixel move between press and release counts as cancelled.
		mouse(c, MouseEvent.MOUSE_PRESSED, 50, 50, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, 51, 51, 1);
		assertTrue(dial.cancelled);
	}

	@Test
	public void theModelEditorDragsNodesAndDrawsLinesWithClicks()
	{
		PlotCanvas c = canvas(-1000, 0, 1000, 500);
		RefractionModel model = new RefractionModel();
		model.setTrend(2, new float[] { 0, 1000 }, new float[] { 0, 400 });
		model.select(0, 0);
		ModelEditor editor = new ModelEditor();
		editor.enabled = true;
		editor.refractionModel = model;
		c.addEventHandler(editor);
		AxisOrientation a = c.getAxisOrientation();
		// Pixels are rounded because mouse events take whole coordinates.
		int x = (int) Math.round(a.toScreenX(-1000)), y = (int) Math.round(a.toScreenY(400));
		// Press two pixels right of world (-1000, 400), release 20 pixels lower: the editor
		// reports value 1, stays unsuspended and takes its y from the release point.
		mouse(c, MouseEvent.MOUSE_PRESSED, x + 2, y, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, x + 2, y + 20, 1);
		assertEquals(1, editor.value, 0);
		assertFalse(editor.suspended);
		assertEquals(a.toWorldY(y + 20), editor.y, 1e-9);
		// Press, release and click on one spot add one point at pixel 100's world x and suspend
		// the editor.
		mouse(c, MouseEvent.MOUSE_PRESSED, 100, 50, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, 100, 50, 1);
		mouse(c, MouseEvent.MOUSE_CLICKED, 100, 50, 1);
		assertEquals(1, editor.pointCount);
		assertTrue(editor.suspended);
		assertEquals(a.toWorldX(100), editor.pointXs[0], 1e-9);
	}
}
