package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Geometry.TableTabSplitPane;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Refraction.ProgressState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window's seismic file menu opens the geometry projects and the JavaSeis info through the component manager. */
class SeismicToolMenuTest
{
	@TempDir
	Path home;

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
	void theMenuOpensTheGeometryProjectsAndTheJavaSeisInfo() throws Exception
	{
		SharedApplicationData.singleton().setHomePath(home.toString());
		ProgressState frame = new ProgressState(false, false);
		try
		{
			JMenu menu = null;
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				if ("Seismic files".equals(frame.getJMenuBar().getMenu(i).getText()))
					menu = frame.getJMenuBar().getMenu(i);
			assertNotNull(menu);
			for (int i = 0; i < 2; i++)
			{
				JMenuItem item = menu.getItem(i);
				SwingUtilities.invokeAndWait(item::doClick);
			}
			assertNotNull(shown(TableTabSplitPane.class));
			assertNotNull(shown(JavaSeisInfoPanel.class));
		}
		finally
		{
			for (Window window : Window.getWindows())
				window.dispose();
		}
	}
}
