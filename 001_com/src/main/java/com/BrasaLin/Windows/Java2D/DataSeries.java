package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a {@link Painter} draws with: the graphics, the world-to-screen mapping and the paint pass.
 */
public class DataSeries
{
	public Graphics2D graphics;
	public AxisOrientation orientation;
	/** The paint pass: 0 for the data, 1 for overlays drawn on top. */
	public int layer;
	/** The colour scale for values. */
	public RingBuffer buffer = new RingBuffer(30);
}
