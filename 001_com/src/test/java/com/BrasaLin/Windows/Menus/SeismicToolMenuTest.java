/*
 * Builds the main window with a temporary home folder, clicks three items of its "Seismic files"
 * menu and checks that the panes they open are shown. The check also requires that a shown SEG-Y
 * dialog has a ToolMenu as the first listener of the first item of one of its menus. Lookups walk
 * each window's component tree; the finally block disposes every window even when an assertion
 * fails.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Geometry.TableTabSplitPane;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Segy.SegyEnsemblePane;
import com.BrasaLin.Windows.Segy.SegyFilePane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's seismic file menu opens the geometry projects, the JavaSeis info and the SEG-Y browser. */
class SeismicToolMenuTest
{
	@TempDir
	Path home;

	/**
	 * Depth-first search that tests a component before its children and returns the first match,
	 * or null if none.
	 */
	static Component find(Container parent, Class<?> type)
	{
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				return c;
			Component found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Window.getWindows can still list disposed windows, so only displayable ones are searched.
	 */
	static Component shown(Class<?> type)
	{
		for (Window window : Window.getWindows())
		{
			Component found = window.isDisplayable() ? find(window, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void theMenuOpensTheGeometryProjectsTheJavaSeisInfoAndTheSegyBrowser() throws Exception
	{
		// The home path is set before the frame is built.
		SharedApplicationData.singleton().setHomePath(home.toString());
		ProgressState[] made = new ProgressState[1];
		// The frame is built on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> made[0] = new ProgressState(false, false));
		ProgressState frame = made[0];
		try
		{
			JMenu menu = null;
			// No break, so if several menus share the title the last one is kept.
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				if ("Seismic files".equals(frame.getJMenuBar().getMenu(i).getText()))
					menu = frame.getJMenuBar().getMenu(i);
			assertNotNull(menu);
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				// getItem returns null for separators, hence the null check; each click waits on
				// the event thread.
				if (item != null && java.util.List.of("Geometry projects", "JavaSeis dataset info", "SEG-Y browser").contains(item.getText()))
					SwingUtilities.invokeAndWait(item::doClick);
			}
			SwingUtilities.invokeAndWait(() -> {
				assertNotNull(shown(TableTabSplitPane.class));
				assertNotNull(shown(JavaSeisInfoPanel.class));
				assertNotNull(shown(SegyFilePane.class), "the SEG-Y browser's header pane");
				assertNotNull(shown(SegyEnsemblePane.class), "and its trace pane");
				// tools becomes true if any displayable SEG-Y dialog has a ToolMenu on the first
				// item of one of its menus.
				boolean tools = false;
				for (Window w : Window.getWindows())
					if (w instanceof com.BrasaLin.Windows.Segy.SegyDialog && w.isDisplayable())
						for (int i = 0; i < ((javax.swing.JDialog) w).getJMenuBar().getMenuCount(); i++)
							tools |= ((javax.swing.JDialog) w).getJMenuBar().getMenu(i).getItem(0).getActionListeners()[0] instanceof ToolMenu;
				org.junit.jupiter.api.Assertions.assertTrue(tools, "and the tool menu in its bar");
			});
		}
		finally
		{
			// Disposing all windows keeps frames from lingering into later tests.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}
}
