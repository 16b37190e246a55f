/*
 * Launches the main window for a project through Launcher and checks it as both the application
 * frame and the component manager. It covers the menu bar, the info tab, and the window menu's
 * show and close items in tab and grid layouts. It also covers panels opened by class name, locked
 * panels, and the separate frames of the standard layout. restart chooses the layout before each
 * launch by replacing the SharedApplicationData instance, and after each test every window is
 * disposed and the standard layout is put back. Page is a minimal panel whose title, enabled state
 * and page index the manager reads and sets.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Shared.TabCloseComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main window (ProgressState): its menus, its layouts and the panels it shows as the component manager. */
class MainWindowTest
{
	JFrame window;

	@AfterEach
	void closeAndRestoreTheStandardLayout() throws Exception
	{
		if (window != null)
			window.dispose();
		// Panel windows are plain JFrames; the exact-class check leaves out subclasses of JFrame.
		for (Frame frame : Frame.getFrames())
			if (frame.getClass() == JFrame.class)
				frame.dispose();
		restart(SharedApplicationData.standardLayout, 0);
	}

	/** The next start with the layout the window menu saves (its preference keys are hidden, so the test sets it). */
	static void restart(int windowLayout, int orientation) throws Exception
	{
		// The anonymous subclass's initializer sets instance, layout and layoutOrientation, and it
		// must run before open() so that the launch reads the chosen layout.
		new SharedApplicationData(null) {{ instance = this; layout = windowLayout; layoutOrientation = orientation; }};
	}

	JFrame open(String projectName)
	{
		window = Launcher.launch(projectName, null);
		return window;
	}

	static Component center(JFrame frame)
	{
		return ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}

	static WindowMenu windowMenu(JFrame frame)
	{
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
		{
			JMenu menu = frame.getJMenuBar().getMenu(i);
			// The window menu is recognised by the first action listener of a menu's first item.
			if (menu.getItemCount() > 0 && menu.getItem(0).getActionListeners()[0] instanceof WindowMenu)
				return (WindowMenu) menu.getItem(0).getActionListeners()[0];
		}
		return null;
	}

	static IComponentManager manager()
	{
		return SharedApplicationData.singleton().getComponentManager();
	}

	@Test
	void theMainWindowOpensForAProjectWithItsMenuBarAndTheInfoTab()
	{
		JFrame frame = open("Line7");

		assertTrue(frame instanceof ProgressState);
		assertTrue(frame.isShowing());
		assertEquals("Line7", frame.getTitle());
		// One object serves as the application frame and as the component manager.
		assertSame(frame, SharedApplicationData.singleton().appFrame());
		assertSame(frame, SharedApplicationData.singleton().getComponentManager());
		assertNotNull(windowMenu(frame));
		JTabbedPane tabs = (JTabbedPane) center(frame);
		assertEquals(1, tabs.getTabCount());
		InfoTabbedPane info = (InfoTabbedPane) tabs.getComponentAt(0);
		assertEquals(4, info.getTabCount());
		assertTrue(tabs.getTabComponentAt(0) instanceof TabCloseComponent);
	}

	@Test
	void theWindowMenuShowsTheInfoTabClosesTabsAndLaysThemOutInTabsOrAGrid() throws Exception
	{
		restart(SharedApplicationData.tabLayout, 0);
		JTabbedPane tabs = (JTabbedPane) center(open("Line7"));
		WindowMenu menu = windowMenu(window);
		// In the tab layout the grid's left and right close items are absent.
		assertNull(menu.closeLeftItem);

		menu.showComponentItem.doClick(0);
		menu.showComponentItem.doClick(0);
		assertEquals(3, tabs.getTabCount());
		// Each new panel is appended and selected, so the third tab, at index 2, is selected.
		assertEquals(2, tabs.getSelectedIndex());
		menu.closeSelectedItem.doClick(0);
		assertEquals(2, tabs.getTabCount());
		menu.closeAllItem.doClick(0);
		assertEquals(0, tabs.getTabCount());
		// each layout offers the other: the item saves it, under a hidden preference key, for the next start
		assertNotNull(menu.gridLayoutItem);
		assertNull(menu.tabLayoutItem);
		window.dispose();

		restart(SharedApplicationData.gridLayout, -2);
		JSplitPane grid = (JSplitPane) center(open("Line7"));
		// An orientation of -2 gives a vertical split, and each side is a tabbed pane of its own.
		assertEquals(JSplitPane.VERTICAL_SPLIT, grid.getOrientation());
		JTabbedPane left = (JTabbedPane) grid.getLeftComponent(), right = (JTabbedPane) grid.getRightComponent();
		menu = windowMenu(window);
		assertNull(menu.closeSelectedItem);
		assertNotNull(menu.tabLayoutItem);
		assertNull(menu.gridLayoutItem);

		menu.showComponentItem.doClick(0);
		menu.showComponentItem.doClick(0);
		menu.showComponentItem.doClick(0);
		// After three show clicks there are two tabs on each side.
		assertEquals(2, left.getTabCount());
		assertEquals(2, right.getTabCount());
		menu.closeLeftItem.doClick(0);
		menu.closeRightItem.doClick(0);
		assertEquals(1, left.getTabCount());
		assertEquals(1, right.getTabCount());
		// Closing all on one side leaves the other side as it was.
		menu.closeAllRightItem.doClick(0);
		assertEquals(0, right.getTabCount());
		assertEquals(1, left.getTabCount());
		menu.closeAllLeftItem.doClick(0);
		assertEquals(0, left.getTabCount());
	}

	@Test
	void aPanelOpenedByClassNameAppearsAsATabWithItsTitleAndCloses() throws Exception
	{
		restart(SharedApplicationData.tabLayout, 0);
		JTabbedPane tabs = (JTabbedPane) center(open("Line7"));

		// With the flag true, the class name becomes a tab with the given title and tooltip, and
		// that tab is selected.
		manager().showComponent(JavaSeisInfoPanel.class.getName(), "JavaSeis", "dataset info", true);

		assertEquals(2, tabs.getTabCount());
		assertTrue(tabs.getComponentAt(1) instanceof JavaSeisInfoPanel);
		assertEquals("JavaSeis", tabs.getTitleAt(1));
		assertEquals("dataset info", tabs.getToolTipTextAt(1));
		assertEquals(1, tabs.getSelectedIndex());

		// The close button in the tab's header removes the panel, leaving the info pane alone.
		closeButton(tabs, 1).doClick(0);
		assertEquals(1, tabs.getTabCount());
		assertTrue(tabs.getComponentAt(0) instanceof InfoTabbedPane);
	}

	static JButton closeButton(JTabbedPane tabs, int index)
	{
		for (Component c : ((Container) tabs.getTabComponentAt(index)).getComponents())
			if (c instanceof JButton)
				return (JButton) c;
		return null;
	}

	/** A panel that names itself, may be disabled and counts its pages. */
	public static class Page extends JPanel implements TabContent, FrameComponent
	{
		/**
		 * Static and shared by every Page, so a test that clears it sets it back afterwards.
		 */
		static boolean enabled = true;
		/**
		 * -1 until the manager calls setPageIndex.
		 */
		int page = -1;
		public String getTitle() { return "Page"; }
		public String getSubtitle() { return null; }
		public String getDescription2() { return "a page"; }
		public boolean isTabEnabled() { return enabled; }
		public int getPageIndex() { return page; }
		public void setPageIndex(int index) { page = index; }
	}

	@Test
	void theFlagReusesAnOpenPanelAndPanelsGiveTitleTipEnabledAndPageIndex() throws Exception
	{
		restart(SharedApplicationData.tabLayout, 0);
		JTabbedPane tabs = (JTabbedPane) center(open("Line7"));

		manager().showComponent(Page.class.getName(), null, null, false);
		manager().showComponent(Page.class.getName(), null, null, false);
		Page.enabled = false;
		manager().showComponent(Page.class.getName(), null, null, false);
		Page.enabled = true;
		// With the flag false, each call opens another Page even though one of that class is
		// already open.
		assertEquals(4, tabs.getTabCount());
		assertEquals("Page", tabs.getTitleAt(1));
		assertEquals("a page", tabs.getToolTipTextAt(1));
		// The manager numbers the Pages 0, 1 and 2 in the order they were opened.
		assertEquals(0, ((Page) tabs.getComponentAt(1)).page);
		assertEquals(2, ((Page) tabs.getComponentAt(3)).page);
		assertFalse(tabs.isEnabledAt(3));
		// The third Page was added while isTabEnabled gave false, so its tab is disabled and the
		// selection stays on the second Page.
		assertEquals(2, tabs.getSelectedIndex());

		tabs.setSelectedIndex(0);
		manager().showComponent(Page.class.getName(), "again", null, true);
		assertEquals(4, tabs.getTabCount());
		// With the flag true, the open Page at index 1 is brought forward instead of a new one
		// being added.
		assertEquals(1, tabs.getSelectedIndex());
		// An unknown class name adds nothing, and no exception reaches the caller.
		manager().showComponent("no.such.Panel", "none", null, false);
		assertEquals(4, tabs.getTabCount());
	}

	@Test
	void aLockedPanelIsReturnedAndOutlastsTheClosingOfAll() throws Exception
	{
		restart(SharedApplicationData.tabLayout, 0);
		JTabbedPane tabs = (JTabbedPane) center(open("Line7"));

		Component locked = manager().showAndLockComponent(Page.class.getName(), "locked", null);
		manager().showComponent(Page.class.getName(), "free", null, false);
		// The locked panel is returned, and its tab has no header component, so it has no close
		// button.
		assertSame(locked, tabs.getComponentAt(1));
		assertNull(tabs.getTabComponentAt(1));

		// Closing all and then closing the selected tab both leave the locked panel in place.
		manager().closeAllComponents();
		assertEquals(1, tabs.getTabCount());
		assertSame(locked, tabs.getComponentAt(0));
		manager().closeSelectedComponent();
		assertEquals(1, tabs.getTabCount());
	}

	@Test
	void theStandardLayoutShowsEachPanelInAWindowOfItsOwn() throws Exception
	{
		restart(SharedApplicationData.standardLayout, 0);
		JTabbedPane tabs = (JTabbedPane) center(open("Line7"));

		manager().showComponent(Page.class.getName(), "own", null, true);
		manager().showComponent(Page.class.getName(), "own", null, true);
		// In the standard layout the panels go to frames of their own, and two calls with the flag
		// true share one frame.
		assertEquals(1, tabs.getTabCount());
		int frames = 0;
		for (Frame frame : Frame.getFrames())
			if (frame.isDisplayable() && "own".equals(frame.getTitle()))
			{
				frames++;
				assertTrue(((JFrame) frame).getContentPane().getComponent(0) instanceof Page);
				frame.dispose();
			}
		assertEquals(1, frames);

		// With the first frame disposed, this call opens a new frame whose Page gets index 0.
		manager().showComponent(Page.class.getName(), "own", null, true);
		assertTrue(((Page) findFrame("own").getContentPane().getComponent(0)).page == 0);
	}

	static JFrame findFrame(String title)
	{
		for (Frame frame : Frame.getFrames())
			if (frame.isDisplayable() && title.equals(frame.getTitle()))
				return (JFrame) frame;
		return null;
	}
}
