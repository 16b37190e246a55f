/*
 * Drives the name dialog from a second thread. The test thread constructs the dialog on the event
 * thread, while the user thread waits for it to show, types four names, records whether OK is
 * enabled after each, and clicks OK.
 */
package com.BrasaLin.Windows.ConvertedWave;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The converted-wave project dialog: a name of letters and digits, three long and not starting with a digit, confirms it. */
public class ProjectNameDialogTest
{
	@TempDir
	Path home;

	@Test
	public void onlyAValidNameConfirmsTheDialog() throws Exception
	{
		RefractionViewsTest.project(home);
		boolean[] enabled = new boolean[4];
		Thread user = new Thread(() -> {
			try
			{
				ProjectNameDialog d = showing(ProjectNameDialog.class);
				SwingUtilities.invokeAndWait(() -> {
					// In order: too short, a space and "!", a leading digit, and then a valid
					// name.
					String[] names = { "pw", "p w!", "1pw", "Pwave2" };
					for (int k = 0; k < names.length; k++)
					{
						d.nameField.setText(names[k]);
						enabled[k] = d.okButton.isEnabled();
					}
					d.okButton.doClick();
				});
			}
			catch (Exception e)
			{
				// A failure here is only printed, so it shows up as wrong values in enabled or as
				// a dialog left unconfirmed.
				e.printStackTrace();
			}
		});
		user.start();
		ProjectNameDialog[] dialog = new ProjectNameDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ProjectNameDialog());
		// Waits at most 20 seconds for the user thread.
		user.join(20000);
		assertArrayEquals(new boolean[] { false, false, false, true }, enabled);
		assertTrue(dialog[0].confirmed);
	}
}
