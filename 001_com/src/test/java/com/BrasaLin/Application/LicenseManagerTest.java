/*
 * Checks that the licence manager refuses a licence both directly and through its settings dialog.
 * setUp initialises the environment with no arguments, sets feature and version on the singleton
 * manager, and creates an empty statics.lic. validate opens a modal dialog and blocks, so the
 * tests run it on a pool thread and poll the windows for its SettingsPanel. They drive the panel's
 * named fields and buttons on the event thread, then click cancel so validate returns false. The
 * config-check test runs only when the native library file is on java.library.path, and it always
 * turns the check off again.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check stays in force: the licence client stand-in and the Omega stand-in both refuse. */
class LicenseManagerTest
{
	/**
	 * A fresh folder per test holds the empty licence file.
	 */
	@TempDir
	Path dir;

	LicenseManager manager;
	String licenceFile;

	/**
	 * The manager is one shared instance, so each test sets feature and version again before using
	 * it.
	 */
	@BeforeEach
	void setUp() throws Exception
	{
		Environment.init(new String[0]);
		manager = LicenseManager.getInstance();
		manager.feature = "statics";
		manager.version = "1.0";
		// createFile cannot collide here because the folder is new for each test; the file it
		// leaves is empty.
		licenceFile = Files.createFile(dir.resolve("statics.lic")).toString();
	}

	@Test
	void checkoutIsRefused()
	{
		manager.setLicenseFile(licenceFile);
		assertFalse(manager.checkoutLicense());
		assertFalse(manager.isCheckedOut());
		assertNull(manager.getLicense());
		assertTrue(manager.getErrorMessage().contains("No licence server"), manager.getErrorMessage());
	}

	@Test
	void validateShowsTheSettingsWhoseApplyRetriesAndRefuses() throws Exception
	{
		// supplyAsync runs validate on the common pool, since validate blocks while its modal
		// dialog is open; the future is both watched while waiting for the dialog and read for the
		// final result.
		CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> manager.validate("statics", ChangeLog_Flatirons.singleton()));
		SettingsPanel panel = awaitSettingsDialog(result);
		// Typing and Apply happen on the event thread; invokeAndWait returns only after Apply's
		// handling is done, so the checks below see its outcome.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) ImportFixture.field(panel, "filePathField")).setText(licenceFile);
			click((JButton) ImportFixture.field(panel, "applyButton"));
		});
		// Apply asked the licence client for the feature, at the version the library's manifest gives, in the file typed
		assertTrue(manager.getErrorMessage().contains("No licence server is reachable for feature statics (" + licenceFile + ")"), manager.getErrorMessage());
		// After a refused apply, the panel reports not applied, its window stays open, and its
		// text area shows the manager's error message.
		assertFalse(panel.getApplied());
		assertFalse(manager.isCheckedOut());
		assertTrue(SwingUtilities.getWindowAncestor(panel).isVisible());
		assertEquals(manager.getErrorMessage(), ((JTextArea) find(panel, JTextArea.class)).getText());
		assertEquals(licenceFile, manager.getLicenseFile());
		// Cancel closes the dialog, ending validate; get waits up to 30 s and must yield false.
		SwingUtilities.invokeAndWait(() -> click((JButton) ImportFixture.field(panel, "cancelButton")));
		assertFalse(result.get(30, TimeUnit.SECONDS));
	}

	@Test
	void omegaConfigCheckRefuses() throws Exception
	{
		// assumeTrue skips the test, rather than failing it, when no library path folder holds the
		// platform file name for nullnull.
		assumeTrue(onLibraryPath(System.mapLibraryName("nullnull")), "the native Omega stand-in (stubs/target/native) is not on java.library.path");
		PluginManager.singleton().setCheckConfig(true);
		try
		{
			CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> manager.validate("statics", ChangeLog_Flatirons.singleton()));
			SettingsPanel panel = awaitSettingsDialog(result);
			assertFalse(manager.isCheckedOut());
			SwingUtilities.invokeAndWait(() -> click((JButton) ImportFixture.field(panel, "cancelButton")));
			assertFalse(result.get(30, TimeUnit.SECONDS));
		}
		finally
		{
			// Reset in finally because PluginManager is a singleton shared with the other tests.
			PluginManager.singleton().setCheckConfig(false);
		}
	}

	/**
	 * Only tests whether a file of that name exists in each path entry; it does not load it.
	 */
	static boolean onLibraryPath(String file)
	{
		for(String d : System.getProperty("java.library.path", "").split(File.pathSeparator))
			if(new File(d, file).exists()) return true;
		return false;
	}

	/** Waits for the modal licence settings dialog that validate shows; fails if validate ends first. */
	static SettingsPanel awaitSettingsDialog(CompletableFuture<Boolean> result) throws Exception
	{
		// Up to 300 polls 100 ms apart, about 30 s. Checking isDone first makes a validate that
		// ended without a dialog fail at once, with its result in the message.
		for(int i = 0; i < 300; i++)
		{
			if(result.isDone()) throw new AssertionError("validate ended without the settings dialog: " + result.get());
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isVisible())
				{
					// Only visible dialogs are searched; the first SettingsPanel inside one is
					// returned.
					Component panel = find((Container) w, SettingsPanel.class);
					if(panel != null) return (SettingsPanel) panel;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("the licence settings dialog did not show");
	}

	static void click(JButton button)
	{
		// One left-button click event, count 1 at (2, 2), handed straight to the button's
		// dispatchEvent; callers wrap it in invokeAndWait so it runs on the event thread.
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Depth-first in component order; returns the first instance of the type, or null.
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
