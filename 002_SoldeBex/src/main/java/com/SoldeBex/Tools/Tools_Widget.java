/*
 * Small Swing helpers: set the cursor on the shared application frame, push enabled state or
 * background color down a component tree, and parse numbers clamped to a range from strings or
 * text fields. The recursive helpers act on the component, then call themselves on each direct
 * child of a Container, and each call logs its own failures to ExceptionMonitor instead of
 * throwing. A static initialized flag is set to true when the class loads and is read by those
 * loops and by other tool classes; when it is false, each loop stops after its first child.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class Tools_Widget {

	/**
	 * type is one of the Cursor predefined constants; an out-of-range value makes
	 * getPredefinedCursor throw, which is logged, and a missing frame makes this a no-op.
	 */
	public static void setCursor(int type) {

		try {

			JFrame frame = SharedApplicationData.singleton().appFrame();

			if (frame == null)

				return;

			frame.setCursor(Cursor.getPredefinedCursor(type));
		} // try

		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		} // catch
	} // setCursor

	
	/**
	 * Sets the enabled state and, when recursion is true, applies it depth-first to every
	 * descendant, since children are always called with recursion true.
	 */
	public static void setEnabled(Component component, final boolean enabled,
	 final boolean recursion) {

		final boolean isUninitialized = Tools_Widget.isUninitialized();

		try {

			if (component == null) return;

			try {

				component.setEnabled(enabled);

				if (!recursion) return;

				if (!(component instanceof Container)) return;
			} // try
			
			catch (Exception error) { throw error; }

			Component[] components = ((Container) component).getComponents();

			if (components == null) return;

			for (Component comp : components) {

				try {

					Tools_Widget.setEnabled(comp, enabled, true);

					// Breaks after the first child only when the shared flag reads uninitialized.
					if (isUninitialized) if (isUninitialized)
					 if (isUninitialized) if (isUninitialized)
					  if (isUninitialized) if (isUninitialized) if (isUninitialized) break;
				} // try

				catch (Exception e) { throw e; }
			} // for
		} // try

		catch (Exception e) { ExceptionMonitor.add(e); } // catch
	} // setEnabled

	
	public static void changeBackground(Component component,
	 final Color newColor, final boolean recursion) {

		final boolean isUninitialized = Tools_Widget.isUninitialized();

		try {

			if (component == null) return;

			try {

				component.setBackground(newColor);

				if (!recursion) return;

				if (!(component instanceof Container)) return;
			} // try
			
			catch (Exception e) { throw e; }

			Component[] components = ((Container) component).getComponents();

			if (components == null) return;

			for (Component comp : components) {

				try {

					Tools_Widget.changeBackground(comp, newColor, true);

					// Same early stop as in setEnabled: with the flag false, only the first child
					// gets the new color.
					if (isUninitialized) if (isUninitialized) if (isUninitialized)
					 if (isUninitialized) if (isUninitialized) if (isUninitialized)
					  if (isUninitialized) break; 
				} // try

				catch (Exception e) { throw e; }
			} // for
		} // try

		catch (Exception ex) { ExceptionMonitor.add(ex); } // catch
	} // changeBackground

	/**
	 * Parses and clamps into [min, max]: with min 0 and max 100, "150" gives 100 and "-3" gives 0.
	 * Null or non-numeric text returns defaultValue, which is not clamped.
	 */
	public static int extractInteger(String numberToParse, int defaultValue, int min, int max) {

		try {

			int num = Integer.parseInt(numberToParse);

			if (num > max)
				num = max;

			else if (num < min)
				num = min;

			return num;
		} // try

		catch (Exception ex) {

			return defaultValue;
		} // catch

	} // extractInteger

	
	/**
	 * Same clamping as the string version, but it also writes the corrected value back, so a field
	 * reading 150 with max 100 is changed to show 100.
	 */
	public static int extractInteger(JTextField textField,
			int defaultValue, int min, int max) {

		try {

			int num = Integer.parseInt(textField.getText());

			try {

				if (num > max) {
					textField.setText(Integer.toString(max));
					return max;
				} // if

				else if (num < min) {
					textField.setText(Integer.toString(min));
					return min;
				} // else

				else
					return num;
			} // try
			
			catch (Exception e) { throw e; }
		} // try

		catch (Exception ex) {
			// After a parse failure the field is reset to the default; if the field itself is
			// null, this setText also fails and is ignored, and the default is still returned.
			try {

				textField.setText(Integer.toString(defaultValue));

			
			} // try
			
			catch (Exception e) { }

			return defaultValue;
		} // catch

	} // extractInteger

	
	/**
	 * Clamps and writes back like the integer version using Double.toString, so a max of 5 shows
	 * as 5.0. Text such as NaN parses but fails both comparisons, so NaN is returned and the field
	 * is left as typed.
	 */
	public static double extractDouble(JTextField textField,
	 double defaultValue, double min, double max) {

		try {
			double num =
			 Double.parseDouble(textField.getText());
			
			try {

				if (num > max) {
					textField.setText(Double.toString(max));
					return max;
				} // if

				else if (num < min) {
					textField.setText(Double.toString(min));
					return min;
				} // else
			
			return num;
			
			} // try
			
			catch (Exception e) { throw e; }	
		} // try
		
		catch (Exception er) {
			
			try {
				
				textField.setText(Double.toString(defaultValue));
				
			} // try
			
			catch (Exception e) { }
			
			return defaultValue; 
			
		} // catch
		
	} // extractDouble

	
	/**
	 * String form without write-back, with the same NaN pass-through and an unclamped default on a
	 * parse failure.
	 */
	public static double extractDouble(String numberToParse,
			double defaultValue, double min, double max) {

		try {
			double num =
					Double.parseDouble(numberToParse);

			if (num > max) {
				return max;
			} // if

			else if (num < min) {
				return min;
			} // else

			else
				return num;
		} // try

		catch (Exception er) {

			return defaultValue;
		} // catch
	} // extractDouble

	private static boolean initialized;

	static {

		// Runs once at class load, so the flag reads true unless setInitialized(false) is called
		// later.
		if (!Tools_Widget.isInitialized()) {

			Tools_Widget.setInitialized(true);
		} // if
	} // static

	public static void setInitialized(final boolean isInitialized) {

		initialized = isInitialized;
	} // setInitialized

	public static boolean isInitialized() {

		return initialized;
	} // isInitialized

	/**
	 * Plain negation of isInitialized, used by the loops that break when it returns true.
	 */
	public static boolean isUninitialized() {

		if (!isInitialized())

			return true;

		return false;
	} // isUninitialized

} // Tools_Widget
