package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.FrameComponent;
import com.BrasaLin.Windows.ApplicationFrames.InfoTabbedPane;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Shared.MemoryMonitorPanel;
import com.BrasaLin.Windows.Shared.TabCloseComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The main window of the open project, and the program's component manager. It holds the menu bar and shows the
 * panels the menus name by class name, laid out as the window layout saved by the window menu says: the standard
 * layout shows each panel in a window of its own, the tab layout as a closable tab, the grid layout as a tab of one
 * of two panes side by side or one above the other (the grid's orientation). The info tab is the first tab.
 */
public class ProgressState extends JFrame implements IComponentManager
{
    protected boolean faultDetection;
    protected boolean secondaryMode;

    protected int layout;
    protected JMenuBar menuBar = new JMenuBar();
    protected JTabbedPane tabs = new JTabbedPane();
    protected JTabbedPane rightTabs = new JTabbedPane();
    protected JSplitPane split;
    protected ArrayList<Component> lockedComponents = new ArrayList<Component>();
    protected ArrayList<JFrame> componentFrames = new ArrayList<JFrame>();

    public ProgressState(boolean faultDetection, boolean secondaryMode)
    {
        this.faultDetection = faultDetection;
        this.secondaryMode = secondaryMode;

        try
        {
            SharedApplicationData data = SharedApplicationData.singleton();
            layout = data.windowLayout();

            setTitle(RefractionSession2.getInstance().projectName());
            setDefaultCloseOperation(EXIT_ON_CLOSE);
            setSize(1200, 800);
            setLocationRelativeTo(null);

            createMenus();
            setJMenuBar(menuBar);

            if (layout == SharedApplicationData.gridLayout)
            {
                split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, rightTabs);
                split.setResizeWeight(0.5);
                orientGrid();
                addComponentListener(new ComponentAdapter()
                {
                    @Override
                    public void componentResized(ComponentEvent e)
                    {
                        orientGrid();
                    }
                });
                getContentPane().add(split, BorderLayout.CENTER);
            }
            else
                getContentPane().add(tabs, BorderLayout.CENTER);

            getContentPane().add(new MemoryMonitorPanel(1), BorderLayout.SOUTH);

            addTab(tabs, new InfoTabbedPane(), null, null, true);

            data.setComponentManager(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * The menus, each made with the bar; the window menu last. The picking, delay time, tomography (and VNS), GLI,
     * extra and stack menus, and the tool menu (behind SharedApplicationData.allowTestCode()), go in before it as
     * their files come into the build.
     */
    protected void createMenus()
    {
        new com.BrasaLin.Windows.Menus.SeismicToolMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Picking.PickingMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
        new com.BrasaLin.Windows.GLI.GliMenu(menuBar);
        new com.BrasaLin.Windows.Extra.ExtraMenu(menuBar);
        new com.BrasaLin.Windows.Stack.WindowMenu(menuBar);
        new com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu(menuBar);
        if (com.SoldeBex.Shared.SharedApplicationData.allowTestCode())
            new com.BrasaLin.Windows.Menus.ToolMenu(menuBar);
        new WindowMenu(menuBar);
    }

    /** The grid's orientation: side by side (-1), one above the other (-2), or by the window's shape (0). */
    protected void orientGrid()
    {
        int orientation = SharedApplicationData.singleton().layoutOrientation;
        boolean sideBySide = orientation == -1 || (orientation == 0 && getWidth() >= getHeight());
        split.setOrientation(sideBySide ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
    }

    // ---------------------------------------------------------------------------------------------
    // IComponentManager

    /** Shows a new panel of the class; with the flag set, an open one of the class is shown instead, if any. */
    @Override
    public void showComponent(String className, String title, String subtitle, boolean flag)
    {
        try
        {
            if (flag && selectOpen(className))
                return;
            show(create(className), title, subtitle, true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void showComponent(Component component, String title, String subtitle) { show(component, title, subtitle, true); }

    @Override
    public Component showAndLockComponent(String className, String title, String subtitle)
    {
        try
        {
            Component component = create(className);
            lockedComponents.add(component);
            show(component, title, subtitle, false);
            return component;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        return null;
    }

    @Override
    public void closeSelectedComponent() { close(tabs, tabs.getSelectedIndex()); }

    @Override
    public void closeAllComponents() { closeAll(tabs); }

    @Override
    public void closeLeftSelectedComponent() { close(tabs, tabs.getSelectedIndex()); }

    @Override
    public void closeRightSelectedComponent() { close(rightTabs, rightTabs.getSelectedIndex()); }

    @Override
    public void closeAllLeftComponents() { closeAll(tabs); }

    @Override
    public void closeAllRightComponents() { closeAll(rightTabs); }

    // ---------------------------------------------------------------------------------------------

    protected Component create(String className) throws Exception
    {
        return (Component) Class.forName(className).getConstructor().newInstance();
    }

    protected void show(Component component, String title, String subtitle, boolean closable)
    {
        if (component instanceof FrameComponent)
            ((FrameComponent) component).setPageIndex(openCount(component.getClass()));

        if (layout == SharedApplicationData.standardLayout)
        {
            JFrame frame = new JFrame(tabTitle(component, title));
            frame.getContentPane().add(component, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(closable ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
            frame.setSize(getWidth() * 3 / 4, getHeight() * 3 / 4);
            frame.setLocationRelativeTo(this);
            componentFrames.add(frame);
            frame.setVisible(true);
            return;
        }

        // the grid puts a new panel in the pane that holds fewer
        JTabbedPane pane = split != null && rightTabs.getTabCount() < tabs.getTabCount() ? rightTabs : tabs;
        addTab(pane, component, title, subtitle, closable);
    }

    protected void addTab(JTabbedPane pane, Component component, String title, String subtitle, boolean closable)
    {
        TabContent content = component instanceof TabContent ? (TabContent) component : null;
        String tip = subtitle != null || content == null ? subtitle : content.getDescription2();

        pane.addTab(tabTitle(component, title), null, component, tip);
        int index = pane.getTabCount() - 1;
        if (closable)
            pane.setTabComponentAt(index, new TabCloseComponent(pane));
        boolean enabled = content == null || content.isTabEnabled();
        pane.setEnabledAt(index, enabled);
        if (enabled)
            pane.setSelectedIndex(index);
    }

    /** The caller's title, else the panel's own. */
    protected String tabTitle(Component component, String title)
    {
        if (title == null && component instanceof TabContent)
            title = ((TabContent) component).getTitle();
        return title;
    }

    protected boolean selectOpen(String className)
    {
        for (JTabbedPane pane : new JTabbedPane[] { tabs, rightTabs })
            for (int i = 0; i < pane.getTabCount(); i++)
                if (pane.getComponentAt(i).getClass().getName().equals(className))
                {
                    pane.setSelectedIndex(i);
                    return true;
                }
        for (JFrame frame : componentFrames)
            if (frame.isDisplayable() && frame.getContentPane().getComponent(0).getClass().getName().equals(className))
            {
                frame.toFront();
                return true;
            }
        return false;
    }

    protected int openCount(Class<?> type)
    {
        int count = 0;
        for (JTabbedPane pane : new JTabbedPane[] { tabs, rightTabs })
            for (int i = 0; i < pane.getTabCount(); i++)
                if (pane.getComponentAt(i).getClass() == type)
                    count++;
        for (JFrame frame : componentFrames)
            if (frame.isDisplayable() && frame.getContentPane().getComponent(0).getClass() == type)
                count++;
        return count;
    }

    /** Closes the tab at the index unless its panel is locked. */
    protected void close(JTabbedPane pane, int index)
    {
        if (index >= 0 && index < pane.getTabCount() && !lockedComponents.contains(pane.getComponentAt(index)))
            pane.remove(index);
    }

    protected void closeAll(JTabbedPane pane)
    {
        for (int i = pane.getTabCount() - 1; i >= 0; i--)
            close(pane, i);
    }
}
