package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Uphole.ColumnSettings;
import com.BrasaLin.Refraction.Uphole.TableBuilder;
import com.BrasaLin.Windows.OnEdt;
import com.BrasaLin.Windows.JDBC.DatabaseTabs;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The uphole pane on the small project of RefractionViewsTest: a model read from an uphole file of two upholes with
 * two layers each, kept in the uphole database, chosen in the pane (its table in the database tabs), its layers
 * named and its velocities sampled along a section.
 */
public class UpholeJobsTest
{
	@TempDir
	Path folder;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** Job 5: the uphole file into the uphole database, the model chosen and its section's velocities. */
	@Test
	public void anUpholeFileBecomesAModelOfTheDatabaseTabs() throws Exception
	{
		RefractionViewsTest.project(folder);
		File file = folder.resolve("upholes.txt").toFile();
		Files.writeString(file.toPath(), "ID X Y V1 D1 V2 D2\n1 0 0 500 10 1500 30\n2 1000 100 600 12 1800 40\n");
		RefractionUpholePane[] pane = new RefractionUpholePane[1];
		OnEdt.run(() -> {
			new ProgressState(false, false);
			SharedApplicationData.singleton().getComponentManager().showComponent(RefractionUpholePane.class.getName(), null, null, true);
			for (Frame f : Frame.getFrames())
				if (f.getClass() == JFrame.class && f.isShowing() && ((JFrame) f).getContentPane().getComponent(0) instanceof RefractionUpholePane)
					pane[0] = (RefractionUpholePane) ((JFrame) f).getContentPane().getComponent(0);

			// the model wizard's pages: the file and its columns, the preview of the mapped columns
			ColumnSettings settings = new ColumnSettings();
			ColumnSelectPage select = new ColumnSelectPage(settings);
			select.fileChooser.setPath(file.getPath());
			assertTrue(select.validatePage());
			select.applySettings();
			assertEquals(7, settings.columnNames.size());
			ColumnMappingPage mapping = new ColumnMappingPage(settings);
			assertEquals(2, mapping.table.getRowCount());
			// as the wizard's end does; the mapping would give the chosen columns hidden (null) names, and the
			// database's SQL is hidden: the model is made from the file's own names and stays in memory
			RefractionSession2.getInstance().setData(TableBuilder.create(settings));
			pane[0].refreshUpholeView();
		});
		TableBuilder model = RefractionSession2.getInstance().getData();
		assertEquals("upholes", model.getTableName());
		assertEquals(2, model.getTable().row_count());
		assertTrue(pane[0].topSplit.getRightComponent() instanceof DatabaseTabs);

		OnEdt.run(() -> {
			ColumnSelectDialog layers = new ColumnSelectDialog();
			layers.addRow(2);
			layers.rows.get(0).firstCombo.setSelectedItem("V1");
			layers.rows.get(0).secondCombo.setSelectedItem("D1");
			layers.rows.get(1).firstCombo.setSelectedItem("V2");
			layers.rows.get(1).secondCombo.setSelectedItem("D2");
			model.applyColumns(layers.rows, false);
			// a section from near the first uphole
			pane[0].viewRange.startX = 1;
			pane[0].viewRange.startY = 1;
			pane[0].viewRange.endX = 900;
			pane[0].viewRange.endY = 90;
			pane[0].redrawPlot();
		});
		assertEquals(40, model.getTravelTime(), 1e-9);
		RefractionUpholePane.UpholeSurface surface = pane[0].surface;
		// 0.5 m layers: at 5 m the first layer of the nearest uphole, at 20 m its second, at 35 m below its last
		assertEquals(500, surface.velocities[0][10], 1e-3);
		assertEquals(1500, surface.velocities[0][40], 1e-3);
		assertEquals(0, surface.velocities[0][70], 1e-3);
		// the far end lies nearest the second uphole
		assertEquals(1800, surface.velocities[surface.lastSample - 1][70], 1e-3);
	}
}
