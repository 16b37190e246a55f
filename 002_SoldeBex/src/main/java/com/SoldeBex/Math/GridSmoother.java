/*
 * Smooths a rectangular float grid in place with a box average of a given radius. A reused buffer
 * holds an unsmoothed copy, so every output is averaged from the original values and not from
 * cells already smoothed. Exceptions are printed and not rethrown.
 */
package com.SoldeBex.Math;

public class GridSmoother
{
	/**
	 * Reused between calls and reallocated only when the grid dimensions change; it starts as 3 by
	 * 3.
	 */
	protected float[][] buffer;

	public GridSmoother()
	{
		buffer = new float[3][3];
	}  //  "()V"

	public void smooth(float[][] grid, int radius)
	{
		int guard = Grid3D_Conversion.guardCode();
		try
		{
			int rows = grid.length;
			// The column count is taken from the first row, so every row is assumed to be at least
			// that long; an empty grid throws here.
			int cols = grid[0].length;
			boolean resize;

			try
			{
				if (rows == buffer.length && cols == buffer[0].length)
				{
					resize = false;
				} else
				{
					resize = true;
				}
			} catch (Exception e)
			{
				throw asException(e);
			}

			try
			{
				if (resize)
				{
					buffer = new float[rows][cols];
				}
			} catch (Exception e)
			{
				throw asException(e);
			}

			// keep a copy so every average is taken from the unsmoothed values
			int row = 0;
			while (row < rows)
			{
				if (guard != 0)
				{
					break;
				}

				for (int col = 0; col < cols; ++col)
				{
					buffer[row][col] = grid[row][col];
				}

				++row;
			}

			// box average over the surrounding square, clipped at the grid edges
			for (row = 0; row < rows && guard == 0; ++row)
			{
				for (int col = 0; col < cols; ++col)
				{
					int rowStart = Math.max(row - radius, 0);
					int rowEnd = Math.min(row + radius, rows - 1);
					int colStart = Math.max(col - radius, 0);
					int colEnd = Math.min(col + radius, cols - 1);
					float sum = 0.0F;
					int count = 0;

					for (int r = rowStart; r <= rowEnd; ++r)
					{
						for (int c = colStart; c <= colEnd; ++c)
						{
							sum += buffer[r][c];
							++count;
						}
					}

					// With radius 1, a corner cell averages 4 values and an interior cell 9;
					// radius 0 leaves each value unchanged, and a negative radius gives an empty
					// window, so 0/0 stores NaN.
					grid[row][col] = sum / count;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}  // "([[FI)V"

	// control-flow guard helper
	private static Exception asException(Exception e)
	{
		return e;
	}
}
