/*
 * Collects shared Stroke presets and a colour-lightening helper. It also holds the global
 * simple-rendering flag that other classes query through isDetailed to cut their work short.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class StrokeStyles {
	/**
	 * A width of 0 asks Java2D for the thinnest line the device can draw.
	 */
	public static Stroke hairlineStroke = new BasicStroke(0);
	public static Stroke thinStroke = new BasicStroke(1f);
	public static Stroke mediumStroke = new BasicStroke(2f);
	public static Stroke thickStroke = new BasicStroke(3f);
	public static Stroke heavyStroke = new BasicStroke(4f);
	
	/**
	 * A dash array of {10} gives 10 units drawn and then 10 units skipped; the thick and heavy
	 * variants start 5 units into the pattern.
	 */
	public static Stroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, new float[] {10f}, 0f);
	public static Stroke dashedMediumStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, new float[] {10f}, 0f);
	public static Stroke dashedThickStroke = new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15f, new float[] {10, 10}, 5f);
	public static Stroke dashedHeavyStroke = new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15f, new float[] {10, 10}, 5f);
	
	/**
	 * Calculates a lighter version of the given color
	 * @param c - Color
	 * @return Lighter color
	 */
	public static Color lighten(Color c){
		try{
			// Averages each channel with white; for example, (0, 100, 200) becomes (127, 177,
			// 227).
			int red = (255 + c.getRed()) / 2;
			int green = (255 + c.getGreen()) / 2;
			int blue = (255 + c.getBlue()) / 2;
	
			return new Color(red, green, blue);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			// On any failure, such as a null colour, the input colour is returned unchanged.
			return c;
		}
	}
	
	/**
	 * Sets the simpleRendering flag
	 */
	public static void setSimpleRendering(boolean value){
		StrokeStyles.simpleRendering = value;
	}
	
	/**
	 * Returns the current simple rendering flag
	 * @return bool
	 */
	public static boolean isSimpleRendering(){
		return StrokeStyles.simpleRendering;
	}
	
	/**
	 * Returns the inverted simple rendering flag
	 * @return bool
	 */
	public static boolean isDetailed(){
		return !isSimpleRendering();
	}
	
	/**
	 * Starts false, so the detailed behaviour is the default until setSimpleRendering(true) is
	 * called.
	 */
	private static boolean simpleRendering;
	static{
		setSimpleRendering(false);
	}
}
