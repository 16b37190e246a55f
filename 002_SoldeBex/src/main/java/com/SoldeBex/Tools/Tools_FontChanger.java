/*
 * Changes the font size of AWT/Swing components by a signed delta, optionally walking down through
 * a container's children. The public overloads lead into the five-argument version, which builds
 * one new font from the starting component's font and applies that same font object at every level
 * of the walk. Exceptions are caught and handed to ExceptionMonitor rather than reaching the
 * caller.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

public class Tools_FontChanger {

	/**
	 * Resizes only the given component, because false goes into the recursion slot of the
	 * five-argument overload and this method's flag goes into its last parameter.
	 */
	public static void changeSizeOfFont(Component component, final int delta,
	 final boolean recursion) {

		try {

			Tools_FontChanger.changeSizeOfFont(
			 component, delta, null, false, recursion);

		} // try

		catch (Exception e) {
			
			ExceptionMonitor.add(e);
		} // catch

	} // changeSizeOfFont

	
	public static void changeSizeOfFont(Component component, final int delta) {

		try {

			Tools_FontChanger.changeSizeOfFont(
			 component, delta, null, false);
		} // try

		catch (Exception e) {

			ExceptionMonitor.add(e);
		} // catch

		} // changeSizeOfFont

	
	public static void changeSizeOfFont(Component comp, int delta,
	 Font font, boolean recursion, boolean absolute) {

		final boolean isInitialized = Tools_Widget.isInitialized();

		try {

			if (comp == null)
				return;

			// A null font means compute one: name and style are kept and the size becomes current
			// plus delta, e.g. 12 with delta -2 gives 10.
			if (font == null) {

				Font theFont = comp.getFont();

				font = new Font(theFont.getName(), theFont.getStyle(),
						theFont.getSize() + delta);
			} // if

			try {

				comp.setFont(font);

				if (!recursion)
					return;

				if (!(comp instanceof Container))
					return;
			} // try
			
			catch (Exception e) { throw e; }

			Component[] components = ((Container) comp).getComponents();

			if (components == null)
				return;

			for (Component component : components) {

				try {

					// Children receive the already-built font rather than their own size plus
					// delta, so a 10pt label inside a 12pt panel with delta 2 also ends up 14pt.
					Tools_FontChanger.changeSizeOfFont(component, delta,
					 font,true);

					// When the shared initialized flag is false, only the first child is visited.
					if (!isInitialized)
					  break;
				} // try

				catch (Exception e) { throw e;  }
			} // for
		} // try

		catch (Exception e) { ExceptionMonitor.add(e); } // catch
	} // changeSizeOfFont

	
	public static void changeSizeOfFont(Component comp, int delta,
	 Font font, boolean recursion) {

		try {

			Tools_FontChanger.changeSizeOfFont(comp, delta, font, recursion,
			 false);
		} // try

		catch (Exception e) { ExceptionMonitor.add(e); } // catch
		
	} // changeSizeOfFont
} // Tools_FontChanger
