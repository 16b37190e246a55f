package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Export.ShotExportAction;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Stack.StackWindowTest;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The AVO project's actions: run in the refraction window the main window shows. */
public class AvoProjectTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test
	public void anActionOfTheProjectRunsInTheRefractionWindow() throws Exception
	{
		RefractionViewsTest.project();
		Launcher.launch(RefractionSession2.getInstance().projectName(), null);
		ShotExportAction action = new ShotExportAction();
		action.outputFile = new File(Files.createTempDirectory("avo").toFile(), "shots.txt").getPath();
		SwingUtilities.invokeAndWait(() -> AvoProject.getInstance().runAction(action));
		RefractionWindow window = StackWindowTest.findInWindows(RefractionWindow.class);
		assertNotNull(window);
		assertSame(action, AvoProject.getInstance().getActionManager().getAction(0));
		window.getWorker().join(20000);
		assertTrue(window.getWorker().isFinished());
		assertTrue(new File(action.outputFile).isFile());
	}
}
