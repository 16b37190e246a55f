/*
 * Builds a red reference grid over the area covered by points in two database tables and paints it
 * on a chart. rebuildLines resets the node bounds, and loadBounds widens them from each table's
 * world coordinates, converted to inline and crossline nodes. Grid lines are then placed at
 * multiples of the step sizes inside those bounds. Their endpoints are converted back to world
 * coordinates once, so draw only applies the axis scale and offset. The constructor must set both
 * steps before rebuildLines runs, and every Painter hook other than draw and getLayer does
 * nothing.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

public class GridOverlay implements Painter
{

	protected int stepX = 1;

	protected int stepY = 1;

	protected int minX;
	protected int maxX;

	protected int minY;
	protected int maxY;

	protected ArrayList<VerticalLine> verticalLines = new ArrayList<VerticalLine>();

	protected ArrayList<HorizontalLine> horizontalLines = new ArrayList<HorizontalLine>();

	public GridOverlay(int gridCellWidth, int gridCellLength)
	{
		try
		{
			// Steps are clamped to at least 1 so the stepping loops in rebuildLines always
			// advance; zero or negative cell sizes become 1. Note that X steps come from
			// gridCellLength and Y steps from gridCellWidth.
			stepX = Math.max(1, gridCellLength);
			stepY = Math.max(1, gridCellWidth);

			rebuildLines();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void rebuildLines()
	{
		try
		{
			horizontalLines.clear();
			verticalLines.clear();

			// Sentinel starting values let the first loaded point set both ends of each bound.
			// With no rows at all, the midpoint rule below gives (MIN_VALUE + MAX_VALUE) / 2 = 0,
			// which is not below maxY, so no lines are added.
			maxX = Integer.MIN_VALUE;
			minX = Integer.MAX_VALUE;

			maxY = Integer.MIN_VALUE;
			minY = Integer.MAX_VALUE;

			loadBounds(decodedStrings[2]);
			loadBounds(decodedStrings[1]);

			// Integer division truncates toward zero, so for negative minY this is already at or
			// above minY (minY -7, step 5 gives -5). For positive minY it is at or below minY and
			// the loop steps up (7 gives 5, then 10).
			int Y = (minY / stepY) * stepY;

			while(Y < minY && Y < maxY)
			{
				Y += stepY;
			}

			// If the first multiple overshoots the range, one line is placed at the midpoint
			// instead: minY 7, maxY 9, step 5 gives 10, then 8.
			if(Y > maxY) Y = (maxY + minY) / 2;

			HorizontalLine hLine;
			VerticalLine vLine;

			// Lines stop strictly below maxY, and each one spans the full minX..maxX range.
			while(Y < maxY)
			{
				hLine = new HorizontalLine();

				hLine.y = Y;

				hLine.endX = maxX;
				hLine.startX = minX;

				horizontalLines.add(hLine);

				Y += stepY;
			}

			int X = (minX / stepX) * stepX;

			while(X < minX && X < maxX)
			{
				X += stepX;
			}

			if(X > maxX) X = (maxX + minX) / 2;

			while(X < maxX)
			{
				vLine = new VerticalLine();

				vLine.endY = maxY;
				vLine.startY = minY;

				vLine.x = X;

				verticalLines.add(vLine);

				X += stepX;
			}

			Grid3D_Conversion converter;

			converter = RefractionSession2.getInstance().getGrid3DConversion();

			// Endpoints are converted in node space and then cached in world coordinates, so a
			// grid line need not be axis-aligned in world space.
			for(HorizontalLine lineX : horizontalLines)
			{
				lineX.worldX1 = converter.getWorldX(lineX.startX, lineX.y);
				lineX.worldY1 = converter.getWorldY(lineX.startX, lineX.y);

				lineX.worldX2 = converter.getWorldX(lineX.endX, lineX.y);
				lineX.worldY2 = converter.getWorldY(lineX.endX, lineX.y);
			}

			for(VerticalLine lineY : verticalLines)
			{
				lineY.worldX1 = converter.getWorldX(lineY.x, lineY.startY);
				lineY.worldY1 = converter.getWorldY(lineY.x, lineY.startY);

				lineY.worldX2 = converter.getWorldX(lineY.x, lineY.endY);
				lineY.worldY2 = converter.getWorldY(lineY.x, lineY.endY);
			}
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void loadBounds(String tableName)
	{
		try
		{
			Grid3D_Conversion converter;

			converter = RefractionSession2.getInstance().getGrid3DConversion();

			// The query and both column names come from the decoded string table. If getDatabase
			// returns null, the failure is logged here and the bounds keep what earlier tables
			// contributed.
			String query = decodedStrings[4] + tableName;

			Table_Abstract table = this.getDatabase().getTable(tableName, query, Pecos.B);

			int indexWorldX = table.column_indexOfColumn(decodedStrings[0]);
			int indexWorldY = table.column_indexOfColumn(decodedStrings[3]);

			double worldX;
			double worldY;

			for(int i = 0;i < table.row_count();i++)
			{
				worldX = table.getDouble(i, indexWorldX);
				worldY = table.getDouble(i, indexWorldY);

				// The converter is shared session state: setWorldLocation must run before
				// inlineNode and crosslineNode are read for the same row.
				converter.setWorldLocation(worldX, worldY);

				maxX = Math.max(maxX, converter.inlineNode);
				minX = Math.min(minX, converter.inlineNode);

				maxY = Math.max(maxY, converter.crosslineNode);
				minY = Math.min(minY, converter.crosslineNode);
			}
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionSession2.getInstance().getDatabase();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return null;
	}

	@Override
	public boolean isVisible(int indexAxis)
	{
		return false;
	}

	@Override
	public void applyRanges(Range_Double range, Range_Double domain, int indexSeries)
	{

	}

	@Override
	public void applyRange(Range_Double range, int indexSeries)
	{

	}

	@Override
	public void prepare(DataSeries series)
	{

	}

	@Override
	public int getLayer(int indexAxis)
	{
		return 1;
	}

	@Override
	public void draw(DataSeries series, int indexSeries)
	{
		try
		{
			// Only series on layer 1, the layer getLayer reports, get painted, so the grid is not
			// drawn once for each layer.
			if(series.layer != 1) return;

			AxisOrientation axisOrientation = series.orientation;
			Graphics2D gc = series.graphics;

			double As = axisOrientation.scaleX();
			double Bs = axisOrientation.offsetX();
			double Ad = axisOrientation.scaleY();
			double Bd = axisOrientation.offsetY();

			gc.setColor(Color.red);
			gc.setStroke(StrokeStyles.mediumStroke);

			HorizontalLine hLine;
			VerticalLine vLine;

			int screenX1;
			int screenY1;

			int screenX2;
			int screenY2;

			for(Iterator<HorizontalLine> i = horizontalLines.iterator();i.hasNext();)
			{
				hLine = i.next();

				// World to screen is a linear map truncated to int: scale 2, offset 10, world 3.7
				// gives 17.4, drawn at 17.
				screenX1 = (int) (As * hLine.worldX1 + Bs);
				screenY1 = (int) (Ad * hLine.worldY1 + Bd);

				screenX2 = (int) (As * hLine.worldX2 + Bs);
				screenY2 = (int) (Ad * hLine.worldY2 + Bd);

				gc.drawLine(screenX1, screenY1, screenX2, screenY2);
			}

			for(Iterator<VerticalLine> i = verticalLines.iterator();i.hasNext();)
			{
				vLine = i.next();

				screenX1 = (int) (As * vLine.worldX1 + Bs);
				screenY1 = (int) (Ad * vLine.worldY1 + Bd);

				screenX2 = (int) (As * vLine.worldX2 + Bs);
				screenY2 = (int) (Ad * vLine.worldY2 + Bd);

				gc.drawLine(screenX1, screenY1, screenX2, screenY2);
			}
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] decodedStrings;

	// Decodes the XOR-masked string table, stored as two length-prefixed blocks
	static
	{
		// Each chunk is XORed character by character with the block key combined with a constant
		// chosen by position mod 7. The result is interned into the next slot. After a chunk, the
		// character that follows gives the next chunk's length, until the block ends.
		String[] strings = new String[5];
		int count = 0;

		final char SPLIT_CHAR = 7;

		String splitString = "";
		int length = splitString.length();

		char splitChar = SPLIT_CHAR;
		int index = -1;

		int key = 124;
		boolean lastBlock = false;

		String string;
		char[] stringCharacters;

		while(true)
		{
			if (length == 0) break;
			index++;

			string = splitString.substring(index, index + splitChar);

			stringCharacters = string.toCharArray();

			for(int i = 0;i < stringCharacters.length;i++)
			{
				switch(i % 7)
				{
					case 0

					: stringCharacters[i] ^= key ^ 88;

					break;

					case 1

					: stringCharacters[i] ^= key ^ 1;

					break;

					case 2

					: stringCharacters[i] ^= key ^ 119;

					break;

					case 3

					: stringCharacters[i] ^= key ^ 50;

					break;

					case 4

					: stringCharacters[i] ^= key ^ 17;

					break;

					case 5

					: stringCharacters[i] ^= key ^ 76;

					break;

					default

					: stringCharacters[i] ^= key ^ 61;

					break;
				}
			}

			strings[count++] = new String(stringCharacters).intern();

			index += splitChar;

			if(index < length)
			{
				splitChar = splitString.charAt(index);

				continue;
			}

			// After the first block, a second block is processed with its own chunk length and
			// key, and the loop ends after that.
			if(lastBlock) break;

			lastBlock = true;

			splitString = "";

			length = splitString.length();

			splitChar = 8;
			index = -1;

			key = 3;
		}

		decodedStrings = strings;
	}

	/**
	 * A grid line at a fixed inline node x, running from startY to endY in crossline nodes, with
	 * world endpoints filled in by rebuildLines.
	 */
	public static class VerticalLine
	{
		public int x;

		public int startY;
		public int endY;

		public double worldX1;
		public double worldY1;

		public double worldX2;
		public double worldY2;

		public ArrayList<IndexRange> indexRanges = new ArrayList<IndexRange>();
	}

	/**
	 * A grid line at a fixed crossline node y, running from startX to endX in inline nodes, with
	 * world endpoints filled in by rebuildLines.
	 */
	public static class HorizontalLine
	{
		public int startX;
		public int endX;

		public int y;

		public double worldX1;
		public double worldY1;

		public double worldX2;
		public double worldY2;

		public ArrayList<IndexRange> indexRanges = new ArrayList<IndexRange>();
	}

	public static class IndexRange
	{
		public int low;
		public int high;
	}
}
