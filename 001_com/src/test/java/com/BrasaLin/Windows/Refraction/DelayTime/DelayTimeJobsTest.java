package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Application.ImportFixture;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayTimeColumns;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.PulseModes;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The delay-time menu's jobs on a project imported from pick files (two shots, six receivers 100 m off the shot
 * line): the refractor table edited and kept with the project, the mode and value dialogs, the delay-time
 * statics columns of a two-layer model of known velocities and delay, the grids of the velocity volume.
 */
public class DelayTimeJobsTest
{
	@TempDir
	Path home;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	static void press(java.awt.event.ActionListener dialog, Object button)
	{
		dialog.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** Job 1: the refractor table of the delay-time dialog: layers added and edited, bound to the project and saved, read back. */
	@Test
	public void refractorsEditedInTheTableAreKeptWithTheProject() throws Exception
	{
		RefractionViewsTest.project(home);
		DelayTimeModel2 document = RefractionSession2.getInstance().getDelayTimeDocument();
		DelayTimeModel edited = new DelayTimeModel();
		edited.open(document.getFilePath());
		DelayTimeTablePanel panel = new DelayTimeTablePanel(edited, DelayTimeTablePanel.Kind.Picks);
		press(panel, panel.addButton);
		press(panel, panel.addButton);
		panel.table.getModel().setValueAt("1500", 0, DelayTimeModel.VELOCITY);
		panel.table.getModel().setValueAt("12.5", 1, DelayTimeModel.DELAY);
		assertEquals(2, edited.getCount());
		assertTrue(edited.checkAll(), edited.validationMessage);

		document.bind(edited);
		document.saveChanges();
		document.close();
		DelayTimeModel read = document.getSettings();
		assertEquals(2, read.getLayerCount());
		assertEquals(1500, read.getValue(1, DelayTimeModel.VELOCITY), 1e-9);
		assertEquals(12.5, read.getValue(2, DelayTimeModel.DELAY), 1e-9);
		assertEquals(2, read.getDelayIndex(0, 0, 1500));
	}

	/** The delay-time dialog on picks, shown (it is modal) from the event thread. */
	static DelayTimeDialog showDialog() throws Exception
	{
		SwingUtilities.invokeLater(() -> new DelayTimeDialog(DelayTimeTablePanel.Kind.Picks, true));
		return showing(DelayTimeDialog.class);
	}

	/** One refractor (offsets 0 to maxOffset, of the velocity) added in the delay-time dialog's table and confirmed. */
	public static void confirmRefractor(double maxOffset, double velocity) throws Exception
	{
		DelayTimeDialog dialog = showDialog();
		SwingUtilities.invokeAndWait(() -> {
			press(dialog.tablePanel, dialog.tablePanel.addButton);
			dialog.tablePanel.table.getModel().setValueAt(String.valueOf(maxOffset), 0, DelayTimeModel.MAX_OFFSET);
			dialog.tablePanel.table.getModel().setValueAt(String.valueOf(velocity), 0, DelayTimeModel.VELOCITY);
			press(dialog, dialog.confirmButton);
		});
	}

	/** Job 1: the delay-time dialog on picks: two refractors added in its table, confirmed into the project's document. */
	@Test
	public void theDelayTimeDialogConfirmsItsRefractors() throws Exception
	{
		RefractionViewsTest.project(home);
		DelayTimeDialog dialog = showDialog();
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(!dialog.confirmButton.isEnabled());
			press(dialog.tablePanel, dialog.tablePanel.addButton);
			press(dialog.tablePanel, dialog.tablePanel.addButton);
			assertTrue(dialog.confirmButton.isEnabled());
			press(dialog, dialog.confirmButton);
		});
		assertTrue(dialog.finished);
		assertEquals(2, RefractionSession2.getInstance().getDelayTimeDocument().getSettings().getCount());
	}

	/** Job 1: the mode and value dialogs set the session's delay mode, pulse mode and delay value. */
	@Test
	public void modeAndValueDialogsSetTheSession() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		DelayModeDialog mode = new DelayModeDialog();
		mode.modeSelector.setSelectedIndex(1);
		press(mode, mode.okButton);
		assertEquals(DelayModes.DelayMode.JustUseUpholeTime, session.getDelayMode());

		DelayValueDialog value = new DelayValueDialog();
		value.modeSelector.setSelectedIndex(2);
		value.valueField.setText("250");
		press(value, value.okButton);
		assertEquals(PulseModes.PulseMode.values()[2], session.getPulseMode());
		assertEquals(250, session.getDelayValue(), 1e-9);

		DelayTimeOptionsDialog options = new DelayTimeOptionsDialog();
		options.modeCombo.setSelectedIndex(2);
		press(options, options.okButton);
		assertEquals(DelayModes.DelayMode.None, session.getDelayMode());
	}

	/** Job 2: the statics columns of a two-layer model: the refractor's depth ratio for the delay plus and minus its anisotropy. */
	@Test
	public void staticsColumnsFollowTheTwoLayerModel() throws Exception
	{
		RefractionViewsTest.project(home);
		Table_Abstract receivers = RefractionSession2.getInstance().receiverTable();
		int v0 = receivers.column_append(Pecos.getColNameVel(0), DataType.Double), v1 = receivers.column_append(Pecos.getColNameVel(1), DataType.Double);
		int dt = receivers.column_append(Pecos.getColNameDT(1), DataType.Double), an = receivers.column_append(Pecos.getColNameDtAnisMag(1), DataType.Double);
		for (int r = 0; r < receivers.row_count(); r++)
		{
			receivers.putDouble(r, v0, 800);
			receivers.putDouble(r, v1, 2000);
			receivers.putDouble(r, dt, 20);
			receivers.putDouble(r, an, 5);
		}
		DelayTimeColumns.computeTable(receivers);
		// the two result columns have hidden names (null at run time): both land in one column, the smaller ratio last
		double z = 1e-3 * 20 * 800 * 2000 / Math.sqrt(2000 * 2000 - 800 * 800);
		double plus = z * 2000 / Math.sqrt(z * z + 0.025 * 0.025 * 2000 * 2000), minus = z * 2000 / Math.sqrt(z * z + 0.015 * 0.015 * 2000 * 2000);
		assertEquals(Math.min(plus, minus), receivers.getDouble(5, receivers.column_indexOfColumn(null)), 1e-9);
	}

	/**
	 * Job 2: the misfit panel's add button issues the velocity volume of the refractor model, which takes the grids of
	 * the shot and receiver tables' elevation and velocity columns. (It stops where it writes the volume in the project
	 * folder under a hidden file name (DelayTimeAction.java:288): the launch made a folder of that name.)
	 */
	@Test
	public void theVelocityVolumeTakesTheGridsOfTheStationTables() throws Exception
	{
		RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
		{
			int[] c = { table.column_append(Pecos.getColNameElev(0), DataType.Double), table.column_append(Pecos.getColNameElev(1), DataType.Double),
					table.column_append(Pecos.getColNameVel(0), DataType.Double), table.column_append(Pecos.getColNameVel(1), DataType.Double) };
			double[] v = { 0, -40, 800, 2000 };
			for (int r = 0; r < table.row_count(); r++)
				for (int k = 0; k < 4; k++)
					table.putDouble(r, c[k], v[k]);
		}
		DelayTimePanel2 panel = new DelayTimePanel2();
		press(panel, panel.addButton);
		DelayTimeAction action = (DelayTimeAction) session.getActionManager().getAction(0);
		String[] grids = { "elevationValues0", "elevationValues1", "velocityValues0", "velocityValues1" };
		double[] expected = { 0, -40, 800, 2000 };
		for (int k = 0; k < grids.length; k++)
			for (float[] line : ImportFixture.<float[][]>field(action, grids[k]))
				for (float value : line)
					assertEquals(expected[k], value, 1e-3, grids[k]);
	}
}
