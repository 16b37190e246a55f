/*
 * Tests the application's start. One test points the shared home at a fresh temporary folder,
 * launches the project LineA and checks the session, the window title and visibility, and that the
 * returned frame is the shared application frame. The other builds the startup dialog on its own
 * thread, because the constructor returns only after a choice. It finds the dialog among the
 * showing windows, checks that every Choice has a button labelled with its name, and clicks
 * OpenProject on the event thread. It then checks that the constructor returned with that
 * selection and the dialog closed.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LauncherTest
{
    /**
     * JUnit gives each test its own empty folder, used as the application's home.
     */
    @TempDir
    Path home;

    @Test
    public void launchOpensTheProjectInTheMainWindow() throws Exception
    {
        // Set before launching, because the shared singleton may still hold the home an earlier
        // test left in it.
        SharedApplicationData.singleton().setHomePath(home.toString());

        JFrame frame = Launcher.launch("LineA", null);
        try
        {
            assertNotNull(frame);
            assertEquals("LineA", RefractionSession2.getInstance().projectName());
            assertTrue(RefractionSession2.getInstance().projectPath().contains("LineA"));
            assertEquals("LineA", frame.getTitle());
            assertTrue(frame.isVisible());
            // The shared frame must be this very instance, not just an equal one.
            assertSame(frame, SharedApplicationData.singleton().appFrame());
        }
        finally
        {
            // Disposing in finally closes the window even when an assertion fails, so later tests
            // do not see it in Window.getWindows().
            if (frame != null) frame.dispose();
        }
    }

    @Test
    public void startupDialogOffersEveryChoiceAndReturnsTheOneClicked() throws Exception
    {
        // A one-element array lets the lambda hand back the dialog its constructor built, once
        // that constructor returns after the click.
        StartupDialog[] shown = new StartupDialog[1];
        Thread opener = new Thread(() -> shown[0] = new StartupDialog("start"));
        opener.start();

        StartupDialog dialog = null;
        // Polls up to 100 times, 100 ms apart (about 10 s). Requiring isShowing skips any
        // StartupDialog that is no longer on screen.
        for (int i = 0; i < 100 && dialog == null; i++)
        {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof StartupDialog && window.isShowing())
                    dialog = (StartupDialog) window;
        }
        assertNotNull(dialog);

        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        collectButtons(dialog.getContentPane(), buttons);
        List<String> labels = new ArrayList<String>();
        for (AbstractButton button : buttons)
            labels.add(button.getText());
        // The enum constant's name is both the expected label and the failure message.
        for (StartupDialog.Choice choice : StartupDialog.Choice.values())
            assertTrue(labels.contains(choice.name()), choice.name());

        // labels was filled in the same order as buttons, so the index of a label is the index of
        // its button.
        AbstractButton open = buttons.get(labels.indexOf(StartupDialog.Choice.OpenProject.name()));
        // invokeAndWait runs doClick on the event dispatch thread and returns after the click has
        // been handled.
        SwingUtilities.invokeAndWait(open::doClick);
        // Waits at most 10 s; the next assertion fails if the constructor is still blocked.
        opener.join(10000);

        assertFalse(opener.isAlive());
        assertEquals(StartupDialog.Choice.OpenProject, shown[0].selection);
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first in component order; a button that is itself a container is added and also
     * searched.
     */
    private static void collectButtons(Container container, List<AbstractButton> buttons)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof AbstractButton)
                buttons.add((AbstractButton) component);
            if (component instanceof Container)
                collectButtons((Container) component, buttons);
        }
    }
}
