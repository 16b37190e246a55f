/*
 * Opens the 2D synthetic modelling frame by calling Launcher's private openSynthetic2D method
 * through reflection on the event thread. It finds the SyntheticPanel inside and checks two
 * things: an editor of two tabs, and a plot canvas that paints the model over nearly its whole
 * area. The frame is disposed in the finally block even when an assertion fails.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SyntheticMainFrameTest
{
	@Test
	void opensTheModelEditorShowingTheModel() throws Exception
	{
		// The method is private, so it is fetched with getDeclaredMethod and made accessible;
		// invoke with a null target requires it to be static.
		Method open = Launcher.class.getDeclaredMethod("openSynthetic2D");
		open.setAccessible(true);
		// A one-element array carries the frame out of the lambda, which may only capture
		// effectively final locals.
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try { frame[0] = (JFrame) open.invoke(null); } catch(Exception e) { throw new RuntimeException(e); }
		});
		try
		{
			assertTrue(frame[0].isVisible());
			SyntheticPanel panel = (SyntheticPanel) find(frame[0].getContentPane(), SyntheticPanel.class);
			JTabbedPane editor = (JTabbedPane) panel.getLeftComponent();
			assertEquals(2, editor.getTabCount());

			// The plot paints the model: the canvas is coloured over its whole area, lower velocities on top.
			PlotCanvas canvas = panel.plotPanel.getCanvas();
			BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> {
				canvas.setSize(400, 300);
				Graphics2D g = image.createGraphics();
				canvas.paint(g);
				g.dispose();
			});
			// The image is sampled every 10 pixels, 40 by 30 = 1200 points, and fewer than 60 of
			// them (5%) may be pure white.
			int white = 0;
			for(int y = 0; y < 300; y += 10)
				for(int x = 0; x < 400; x += 10)
					if((image.getRGB(x, y) & 0xffffff) == 0xffffff) white++;
			assertTrue(white < 60, "unpainted samples: " + white);
			// The colours near the top (y 10) and the bottom (y 290) of column 20 must differ.
			assertNotEquals(image.getRGB(20, 10), image.getRGB(20, 290));
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}

	/**
	 * Searches depth-first over children only, so the container passed in is never returned
	 * itself; null when nothing matches.
	 */
	static Component find(Container c, Class<?> type)
	{
		for(Component child : c.getComponents())
		{
			if(type.isInstance(child)) return child;
			if(child instanceof Container)
			{
				Component f = find((Container) child, type);
				if(f != null) return f;
			}
		}
		return null;
	}
}
