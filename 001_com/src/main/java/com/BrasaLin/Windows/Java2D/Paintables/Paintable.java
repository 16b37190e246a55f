package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;

/**
 * The display settings of a trace (wiggle) painter, as the ensemble settings widget sets them: the wiggle line
 * and the pick markers (shown, colour), the time grid, the trace excursion right (upperWidth) and left (lowerWidth)
 * in trace spacings, one scale per trace (autoScale) or one for all, smoothed samples, and the mode: each trace
 * alone (primaryMode) or each the mix of count neighbouring traces.
 */
public abstract class Paintable implements Painter
{
	public boolean lineVisible = true;
	public Color lineColor = Color.BLACK;
	public boolean markerVisible = false;
	public Color markerColor = Color.RED;
	public boolean gridVisible = true;
	public boolean autoScale = true;
	public float upperWidth = 1.2f, lowerWidth = 1.2f;
	public boolean smooth = false;
	public boolean primaryMode = true;
	public int count = 5;
}
