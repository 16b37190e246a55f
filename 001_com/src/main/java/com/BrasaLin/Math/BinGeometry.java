package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

/**
The bin grid of a project: the inline/crossline grid of Grid3D_Conversion with the range of bins it covers.
*/
public class BinGeometry extends Grid3D_Conversion
{
	public BinGeometry()
	{
		super();
	}

	/** A bin grid with the same definition and bin ranges as the given grid. */
	public BinGeometry(Grid3D_Conversion grid)
	{
		super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
				grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.inlineAngle);
		minInline = grid.inlineMin();
		maxInline = grid.inlineMax();
		numInline = grid.numInline();
		minCrossline = grid.crosslineMin();
		maxCrossline = grid.crosslineMax();
		numCrossline = grid.numCrossline();
	}

	/**
	Set the inline and crossline ranges of the grid's bins, widened by the given number of bins on each side.
	*/
	public void getRanges(Range_Double inlineRange, Range_Double crosslineRange, int padding)
	{
		inlineRange.clearRange();
		inlineRange.expandRange(inlineMin() - padding);
		inlineRange.expandRange(inlineMax() + padding);
		crosslineRange.clearRange();
		crosslineRange.expandRange(crosslineMin() - padding);
		crosslineRange.expandRange(crosslineMax() + padding);
	}
}
