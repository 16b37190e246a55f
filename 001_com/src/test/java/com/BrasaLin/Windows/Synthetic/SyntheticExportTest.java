package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.BrasaLin.Action.Export.ShotExportAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synthetic shots export on an imported project: the menu's dialog hands its velocities and file to the export
 * action it runs. (Its elevations are held to the range of a trace column it names by a hidden name
 * (SyntheticExportDialog.java:169), which no project has; the action then looks up the shot table's columns under
 * hidden names (ShotExportAction.execute) and stops.)
 */
public class SyntheticExportTest
{
	@TempDir
	Path home;

	@Test
	public void theExportDialogRunsTheShotExportWithItsValues() throws Exception
	{
		RefractionViewsTest.project(home);
		File output = home.resolve("shots.txt").toFile();
		MenuBarActions menu = new MenuBarActions(new JMenuBar());
		Thread user = new Thread(() -> {
			try
			{
				SyntheticExportDialog d = showing(SyntheticExportDialog.class);
				SwingUtilities.invokeLater(() -> {
					d.firstValueField.setText("2000");
					d.secondValueField.setText("4000");
					d.thirdValueField.setText("7000");
					d.fourthValueField.setText("-300");
					d.fifthValueField.setText("-900");
					d.outputPathField.setText(output.getPath());
					d.exportButton.doClick();
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		user.start();
		SwingUtilities.invokeAndWait(() -> menu.launchItem.doClick());
		user.join(20000);
		ShotExportAction action = (ShotExportAction) RefractionSession2.getInstance().getActionManager().getAction(0);
		assertEquals(2000, action.velocity1, 1e-9);
		assertEquals(4000, action.velocity2, 1e-9);
		assertEquals(7000, action.velocity3, 1e-9);
		assertEquals(output.getPath(), action.outputFile);
	}
}
