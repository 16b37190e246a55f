package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyWindow;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The FWI panel on the small project of RefractionViewsTest: a model made for it, its velocity set, and the
 * vertical times of the stations through it written to the shot, receiver and trace tables. The tables' coordinate
 * columns are hidden names (null): the test's tables give every station 0 there.
 */
public class FwiJobsTest
{
	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static FwiPanel open() throws Exception
	{
		FwiPanel[] panel = new FwiPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			new ProgressState(false, false);
			SharedApplicationData.singleton().getComponentManager().showComponent(FwiPanel.class.getName(), null, null, true);
			for (Frame f : Frame.getFrames())
				if (f.getClass() == JFrame.class && f.isShowing() && ((JFrame) f).getContentPane().getComponent(0) instanceof FwiPanel)
					panel[0] = (FwiPanel) ((JFrame) f).getContentPane().getComponent(0);
		});
		return panel[0];
	}

	/** Job 4: a new model, a velocity of 1000 for every cell, and 10 m of it as each station's time. */
	@Test
	public void stationTimesThroughTheModelGoIntoTheTables() throws Exception
	{
		ITraceTable traces = RefractionViewsTest.project();
		RefractionSession2.getSettings().addLayer(0, 5000, 2000, 0);
		FwiPanel panel = open();
		assertNotNull(panel);

		SwingUtilities.invokeLater(() -> panel.runTomography());
		TomographyWindow dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof TomographyWindow && w.isShowing())
					dialog = (TomographyWindow) w;
		TomographyWindow window = dialog;
		SwingUtilities.invokeAndWait(() -> {
			window.nameField.setText("first");
			window.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> {});
		FwiModel model = RefractionSession2.getInstance().fwiModel();
		assertEquals("first", model.name());
		assertEquals(Integer.toString(model.nx()), panel.nxLabel.getText());

		SwingUtilities.invokeAndWait(() -> {
			panel.velocityField.setText("1000");
			panel.applyButton.doClick();
			panel.lengthValueField.setText("10");
			panel.outputNameField.setText("fwi");
			panel.writeTablesCheck.setSelected(true);
			panel.exportButton.doClick();
		});
		// the output column's hidden prefix is null
		Table_Abstract shots = RefractionSession2.getInstance().shotTable(), receivers = RefractionSession2.getInstance().receiverTable();
		for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
			for (int r = 0; r < table.row_count(); r++)
				assertEquals(10.0, table.getDouble(r, table.column_indexOfColumn("nullfwi")), 1e-3);
		assertEquals(20.0, traces.getDouble(0, "nullfwi"), 1e-3);
	}
}
