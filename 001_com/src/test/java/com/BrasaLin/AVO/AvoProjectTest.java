package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.Stack.StackWindowTest;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AVO project's actions: run in the refraction window the main window of an imported project shows. */
public class AvoProjectTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test
	public void aProjectThatFailsToOpenIsNotLeftOpen() throws Exception
	{
		com.SoldeBex.Shared.SharedApplicationData.singleton().setHomePath(home.toString());
		AvoProject.getInstance().projectName = null; // none open yet, as at start (the stack menu's test opens one)
		assertThrows(Exception.class, () -> AvoProject.getInstance().openProject("Missing"));
		assertNull(AvoProject.getInstance().projectName, "another project can be opened");
	}

	@Test
	public void anActionOfTheProjectRunsInTheRefractionWindow() throws Exception
	{
		PickedProject.open(home, "Avo");
		TraceTableTextExporter action = new TraceTableTextExporter();
		SwingUtilities.invokeAndWait(() -> AvoProject.getInstance().runAction(action));
		RefractionWindow window = StackWindowTest.findInWindows(RefractionWindow.class);
		assertNotNull(window);
		assertSame(action, AvoProject.getInstance().getActionManager().getAction(0));
		window.getWorker().join(20000);
		assertTrue(window.getWorker().isFinished());
		// the trace table as text under its hidden folder and file name: a line of column names, then a line a trace
		File text = new File(RefractionSession2.getInstance().projectPath() + null + File.separator + null + null);
		List<String> lines = Files.readAllLines(text.toPath());
		assertEquals(13, lines.size());
		assertTrue(lines.get(1).startsWith(PickedProject.shotId(0) + "" + PickedProject.receiverId(0)), lines.get(1));
		assertTrue(lines.get(12).startsWith(PickedProject.shotId(1) + "" + PickedProject.receiverId(5)), lines.get(12));
	}
}
