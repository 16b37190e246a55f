package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * Something a {@link PlotCanvas} paints in world coordinates. The canvas hands back the id it was added with.
 */
public interface Painter
{
	/** Layer group is visible (a property of the group; the canvas paints every painter it holds). */
	boolean isVisible(int id);

	/** Paint order: lower layers are painted first. */
	int getLayer(int id);

	/** Preliminary work before the passes of one paint. */
	void prepare(DataSeries data);

	/** Draws into data.graphics with data.orientation, once for each pass (data.layer 0, then 1 for overlays). */
	void draw(DataSeries data, int id);

	/** Widens the x and y ranges to take in what is painted. */
	void applyRanges(Range_Double x, Range_Double y, int id);

	/** Widens the value (z) range to take in the values painted. */
	void applyRange(Range_Double z, int id);
}
