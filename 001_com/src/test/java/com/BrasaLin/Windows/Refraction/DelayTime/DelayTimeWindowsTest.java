package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The delay-time menu of the main window and the views, editor and wizards it opens, on the small test project. */
public class DelayTimeWindowsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** The first component of the type in any window (the main window shows panels as frames of their own in its standard layout). */
	static <T> T find(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (w.isDisplayable() && find(w, type) != null)
				return find(w, type);
		return null;
	}

	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static DelayTimeMenu menu(JMenuBar bar)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu.getItemCount() > 0 && menu.getItem(0).getActionListeners()[0] instanceof DelayTimeMenu)
				return (DelayTimeMenu) menu.getItem(0).getActionListeners()[0];
		}
		return null;
	}

	/** Jobs 3 and 4: the menu opens the editor, the misfit panel, the tools, the information and help pages as tabs of the main window. */
	@Test
	public void theMenuOpensTheDelayTimePanels() throws Exception
	{
		RefractionViewsTest.project();
		ProgressState[] frame = new ProgressState[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new ProgressState(false, false);
			DelayTimeMenu menu = menu(frame[0].getJMenuBar());
			assertNotNull(menu);
			for (Object item : new Object[] { menu.preferencesItem, menu.listItem, menu.toolItem, menu.infoItem, menu.statusItem, menu.helpItem })
				menu.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
		});
		for (Class<?> type : new Class<?>[] { DelayTimeEditor.class, DelayTimePanel2.class, ToolWindow.class, InfoWindow.class, StatusWindow.class, HelpWindow.class })
			assertNotNull(find(type), type.getName());
	}
}
