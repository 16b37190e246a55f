/*
 * Keeps a list of painters with the ids they were added under and renders them into an off-screen
 * image. add() marks the plot dirty, so the next prepare() rebuilds the x and y ranges from every
 * painter; later calls do nothing until another add. redraw() replaces the image with a fresh
 * white one the size of the orientation, then prepares and draws the painters in layer order.
 * getImage() returns the image from the last redraw, or null before the first one.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * An off-screen plot: paints its {@link Painter}s through an {@link AxisOrientation} into an image of the
 * orientation's size. prepare() collects the painters' x and y ranges when the plot is dirty; redraw() paints.
 */
public class Plot
{
	protected AxisOrientation axes;
	protected RingBuffer colors;
	protected ArrayList<Painter> painters = new ArrayList<Painter>();
	/**
	 * Runs parallel to painters: index i holds the id that is passed back to painters.get(i).
	 */
	protected ArrayList<Integer> ids = new ArrayList<Integer>();
	protected Range_Double xRange = new Range_Double(), yRange = new Range_Double();
	protected BufferedImage image;

	public boolean dirty = true;

	public Plot(AxisOrientation axes, RingBuffer colors)
	{
		this.axes = axes;
		this.colors = colors;
	}

	public void add(Painter painter, int id)
	{
		painters.add(painter);
		ids.add(id);
		dirty = true;
	}

	public void prepare()
	{
		// Only add() sets dirty again, so ranges stay as they were until a painter is added.
		if(!dirty) return;
		xRange = new Range_Double();
		yRange = new Range_Double();
		for(int i = 0; i < painters.size(); i++) painters.get(i).applyRanges(xRange, yRange, ids.get(i));
		// When no painter widens a range, it falls back to 0..1 so axes built from it still have a
		// span.
		if(!xRange.rangeValid()) { xRange.expandRange(0); xRange.expandRange(1); }
		if(!yRange.rangeValid()) { yRange.expandRange(0); yRange.expandRange(1); }
		dirty = false;
	}

	public Range_Double getXRange()
	{
		return xRange;
	}

	public Range_Double getYRange()
	{
		return yRange;
	}

	/** Paints every painter into the image, both passes, in layer order. */
	public void redraw()
	{
		try
		{
			// A new image is made on every call, so a change to the orientation's size takes
			// effect on the next redraw.
			image = new BufferedImage(axes.width, axes.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, axes.width, axes.height);
			g.setClip(0, 0, axes.width, axes.height);
			ArrayList<Integer> order = new ArrayList<Integer>();
			for(int i = 0; i < painters.size(); i++) order.add(i);
			// The list sort is stable, so painters on the same layer keep the order they were
			// added in.
			order.sort((a, b) -> Integer.compare(painters.get(a).getLayer(ids.get(a)), painters.get(b).getLayer(ids.get(b))));
			DataSeries data = new DataSeries();
			data.graphics = g;
			data.orientation = axes;
			data.buffer = colors;
			// Each painter is prepared once, before either pass, and not once per pass.
			for(int i : order) painters.get(i).prepare(data);
			for(data.layer = 0; data.layer < 2; data.layer++)
				for(int i : order) painters.get(i).draw(data, ids.get(i));
			g.dispose();
		}
		catch(Exception e)
		{
			// If a painter throws, the drawing is cut short and the image holds only what was
			// painted before the failure.
			ExceptionMonitor.add(e);
		}
	}

	public BufferedImage getImage()
	{
		return image;
	}
}
