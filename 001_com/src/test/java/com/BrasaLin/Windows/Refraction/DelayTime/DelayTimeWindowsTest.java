package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.BrasaLin.Windows.Refraction.Database.DatabaseJobsTest.showing;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.Import.ProjectImport;
import com.BrasaLin.Application.ImportFixture;
import com.BrasaLin.Application.PickedProject;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModelPanel;
import com.BrasaLin.Windows.Refraction.ProgressState;
import com.BrasaLin.Windows.Refraction.RefractionViewsTest;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeDataPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSetupPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.Wizard;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The delay-time menu of the main window and the editor, wizards, panels and tools it opens, on the project imported
 * from pick files (two shots on y = 0, six receivers on y = 100, a trace each pair) with one refractor of known
 * velocity (2000 m/s under an 800 m/s surface layer 100 m high) and known delays; each pick is the delay-time prediction.
 */
public class DelayTimeWindowsTest
{
	static final double V0 = 800, V1 = 2000, ELEVATION = 100, DELAY = 10;
	static final String PICKS = ProjectImport.TIME;

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** The imported project with the refractor (offsets 0 .. 3000 m), the surface and refractor columns, and its picks made delay + delay + offset / V1. */
	static ITraceTable project(Path home, double delay) throws Exception
	{
		ITraceTable traces = RefractionViewsTest.project(home);
		RefractionSession2 session = RefractionSession2.getInstance();
		DelayTimeModel refractors = RefractionSession2.getSettings();
		refractors.clear();
		refractors.addLayer(0, 3000, V1, 0);
		double[] values = { ELEVATION, V0, delay, V1 };
		String[] names = { Pecos.getColNameElev(0), Pecos.getColNameVel(0), Pecos.getColNameDT(1), Pecos.getColNameVel(1) };
		for (Table_Abstract table : new Table_Abstract[] { session.shotTable(), session.receiverTable() })
			for (int k = 0; k < names.length; k++)
			{
				int c = table.column_append(names[k], DataType.Double);
				for (int r = 0; r < table.row_count(); r++)
					table.putDouble(r, c, values[k]);
			}
		int pick = traces.column_indexOfColumn(PICKS);
		session.scanTraces(traces, (row, s, r, x, y, offset) -> traces.putFloat(row, pick, (float) (2 * delay + 1000 * offset / V1)), null);
		return traces;
	}

	static <T> T find(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (w.isDisplayable() && find(w, type) != null)
				return find(w, type);
		return null;
	}

	static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static void press(java.awt.event.ActionListener listener, Object source)
	{
		listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	static DelayTimeMenu menu(JMenuBar bar)
	{
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu.getItemCount() > 0 && menu.getItem(0).getActionListeners()[0] instanceof DelayTimeMenu)
				return (DelayTimeMenu) menu.getItem(0).getActionListeners()[0];
		}
		return null;
	}

	@TempDir
	Path home;

	/** The gather a delay-time panel works on. */
	public static Ensemble gatherOf(DelayTimeBase panel)
	{
		return panel.ensemble;
	}

	/**
	 * Job 2 (apply): on a project imported from pick files, the tools' gather panel takes the shot, then the receiver,
	 * selected in a view as a shot or a receiver gather of the imported picks. (Its Apply goes on into DelayTimeSolver,
	 * which stops where it reads each pick's refractor under a hidden header name.)
	 */
	@Test
	public void theToolsTakeTheShotOrReceiverSelectedOnAPickedProject() throws Exception
	{
		JFrame frame = PickedProject.open(home, "Tools");
		SwingUtilities.invokeAndWait(() -> press(menu(frame.getJMenuBar()), menu(frame.getJMenuBar()).toolItem));
		Messenger.broadcastShotSelected(this, PickedProject.shotId(1));
		Ensemble gather = find(ToolWindow.class).gatherPanel.ensemble;
		assertEquals(PickedProject.shotId(1), Tools_Ensemble.isShotEnsemble(gather));
		assertEquals(6, gather.traceCount());
		int receiver = gather.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		int time = gather.dictionary().getEntryIndex(TraceTable_Huge.headerTable(ProjectImport.TIME), TraceTable_Huge.headerColumn(ProjectImport.TIME));
		for (int t = 0; t < 6; t++)
			assertEquals(PickedProject.pick(1, gather.trace(t).header().getInt(receiver) - PickedProject.receiverId(0)), gather.trace(t).header().getFloat(time), 1e-3);
		Messenger.broadcastReceiverSelected(this, PickedProject.receiverId(2));
		assertEquals(PickedProject.receiverId(2), Tools_Ensemble.isReceiverEnsemble(gather));
		assertEquals(2, gather.traceCount());
	}

	/** Jobs 3 and 4: the main window's delay-time menu opens the editor, the misfit panel, the tools, the refractors, the state and the help. */
	@Test
	public void theMenuOpensTheDelayTimePanels() throws Exception
	{
		project(home, DELAY);
		SwingUtilities.invokeAndWait(() -> {
			DelayTimeMenu menu = menu(new ProgressState(false, false).getJMenuBar());
			for (Object item : new Object[] { menu.preferencesItem, menu.listItem, menu.toolItem, menu.infoItem, menu.statusItem, menu.helpItem })
				press(menu, item);
		});
		for (Class<?> type : new Class<?>[] { DelayTimeEditor.class, DelayTimePanel2.class, ToolWindow.class, InfoWindow.class, StatusWindow.class, HelpWindow.class })
			assertNotNull(find(type), type.getName());
		assertEquals(1, find(InfoWindow.class).table.getRowCount());
	}

	/** The menu's refraction items open the FWI, uphole and calculator panels and the SEG-Y import; the delay-time dialog sets the session's mode value. */
	@Test
	public void theMenuOpensTheRefractionPanelsTheDelayTimeDialogAndTheSegyImport() throws Exception
	{
		project(home, DELAY);
		DelayTimeMenu[] menu = new DelayTimeMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			menu[0] = menu(new ProgressState(false, false).getJMenuBar());
			for (Object item : new Object[] { menu[0].fwiItem, menu[0].upholeItem, menu[0].calculatorItem })
				press(menu[0], item);
		});
		for (Class<?> type : new Class<?>[] { com.BrasaLin.Windows.Refraction.FWI.FwiPanel.class, com.BrasaLin.Windows.Refraction.Uphole.RefractionUpholePane.class, DelayTimeCalculator.class })
			assertNotNull(find(type), type.getName());

		SwingUtilities.invokeLater(menu[0].refractionItem::doClick);
		RefractionDelayTimeDialog dialog = showing(RefractionDelayTimeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.resultField.setText("7");
			dialog.okButton.doClick();
		});
		assertEquals(7, RefractionSession2.getInstance().getResultValue());

		SwingUtilities.invokeLater(menu[0].segyImportItem::doClick);
		SwingUtilities.invokeAndWait(showing(com.BrasaLin.Windows.Refraction.SegyImportDialog.class)::dispose);
	}

	/** Job 3: the editor's model wizard on a model of the project's columns writes its statics (to a datum at 0) under the model's name. */
	@Test
	public void theModelWizardWritesTheStaticsOfTheLayerModel() throws Exception
	{
		project(home, DELAY);
		new DelayModel("Line1");
		DelayTimeEditor[] editor = new DelayTimeEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = new DelayTimeEditor());
		SwingUtilities.invokeLater(() -> press(editor[0], editor[0].wizardButton));
		Wizard wizard = showing(Wizard.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 3; i++)
				wizard.next();
			wizard.finish();
		});
		SwingUtilities.invokeAndWait(() -> {});
		double thickness = 1e-3 * DELAY * V0 * V1 / Math.sqrt(V1 * V1 - V0 * V0);
		double expected = -1000 * (thickness / V0 + (ELEVATION - thickness) / V1);
		for (Table_Abstract table : new Table_Abstract[] { RefractionSession2.getInstance().shotTable(), RefractionSession2.getInstance().receiverTable() })
			for (int r = 0; r < table.row_count(); r++)
				assertEquals(expected, table.getDouble(r, table.column_indexOfColumn("Line1")), 1e-6);
		assertEquals(ELEVATION - thickness, editor[0].currentModel.getPlaneTable().getDouble(0, editor[0].currentModel.getPlaneTable().column_indexOfColumn(Pecos.getColNameElev(1))), 1e-6);
	}

	/** Job 3: the model panel of the editor's node edit lists its frequency page; chosen there, it shows the frequency fields. */
	@Test
	public void theModelPanelShowsItsFrequencyPage() throws Exception
	{
		project(home, DELAY);
		DelayTimeSettings settings = new DelayTimeSettings();
		DelayModel model = new DelayModel("Line1");
		boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			DelayModelPanel panel = new DelayModelPanel(settings, model);
			ImportFixture.<javax.swing.JList<String>>field(panel, "pageList").setSelectedValue(settings.rateFieldsPageName, false);
			shown[0] = ImportFixture.<Component>field(panel, "rateFieldsPanel").isVisible();
		});
		assertTrue(shown[0]);
	}

	/**
	 * Job 3: the delay-time wizard of the tools (name, data, refractor, setup, values, change) keeps its choices in the
	 * project's model and its settings. The name page's messages are hidden format strings, so it never lets the
	 * wizard on (it stays at step 0); the other pages are applied as Next would.
	 */
	@Test
	public void theDelayTimeWizardKeepsItsChoices() throws Exception
	{
		project(home, DELAY);
		ToolWindow tools = new ToolWindow();
		SwingUtilities.invokeLater(() -> press(tools, tools.wizardButton));
		Wizard wizard = showing(Wizard.class);
		SwingUtilities.invokeAndWait(() -> {
			find(wizard, JTextField.class).setText("Stat1");
			wizard.next();
			assertEquals(0, wizard.getCurrentStep());
			((JTextField) ImportFixture.field(find(wizard, DelayTimeDataPage.class), "elevationField")).setText("350");
			((JRadioButton) ImportFixture.field(find(wizard, RefractorChoicePage.class), "intermediateRadio")).setSelected(true);
			((JComboBox<?>) ImportFixture.field(find(wizard, DelayTimeSetupPanel.class), "modeCombo")).setSelectedIndex(1);
			for (Class<? extends WizardPage> page : java.util.List.of(DelayTimeDataPage.class, RefractorChoicePage.class, DelayTimeSetupPanel.class, DelayTimePage.class, DelayTimeChoicePage.class))
				find(wizard, page).applySettings();
			wizard.cancel();
		});
		DelayTimeModel model = RefractionSession2.getSettings();
		assertEquals(DelayTimeModel.DelayTimeMode.FixedDepth, model.mode);
		assertEquals(DelayTimeParams.RefractorMode.JustUseIntermediateDatum, tools.params.refractorMode);
		assertEquals(350, tools.params.sourceElevation, 1e-9);
		assertEquals(1, tools.params.deepRefractorData.row_count());
		assertEquals(0, tools.params.intermediateRefractorData.row_count());
	}

	/** Job 4: the misfit panel counts the picks by misfit and its pick button removes those over the limit. */
	@Test
	public void theMisfitPanelCountsAndRemovesLargeMisfits() throws Exception
	{
		ITraceTable traces = project(home, DELAY);
		int pick = traces.column_indexOfColumn(PICKS);
		traces.putFloat(0, pick, traces.getFloat(0, pick) + 30);
		traces.putFloat(7, pick, traces.getFloat(7, pick) + 25.5f);
		DelayTimePanel2 panel = new DelayTimePanel2();
		DelayTimePanel2.RowPanel row = panel.rows.get(0);
		row.sourceList.setSelectedItem(PICKS);
		int[] counts = row.histogram.data.counts;
		assertEquals(10, counts[0]);
		assertEquals(1, counts[25]);
		assertEquals(1, counts[30]);
		row.valueField.setText("28");
		press(panel, row.pickButton);
		assertEquals(0.0f, traces.getFloat(0, pick));
		assertEquals(11, row.histogram.data.getTotal());
	}

	/** Job 2: the refractor velocity grid of the tools, from the picks' slowness, goes to the shots' and receivers' velocity column. */
	@Test
	public void theRefractorVelocityGridGoesToTheTables() throws Exception
	{
		project(home, 0);
		for (Table_Abstract table : new Table_Abstract[] { RefractionSession2.getInstance().shotTable(), RefractionSession2.getInstance().receiverTable() })
			for (int r = 0; r < table.row_count(); r++)
				table.putDouble(r, table.column_indexOfColumn(Pecos.getColNameVel(1)), 0);
		ToolWindow tools = new ToolWindow();
		press(tools, tools.velocityGridButton);
		for (Table_Abstract table : new Table_Abstract[] { RefractionSession2.getInstance().shotTable(), RefractionSession2.getInstance().receiverTable() })
			for (int r = 0; r < table.row_count(); r++)
				assertEquals(V1, table.getDouble(r, table.column_indexOfColumn(Pecos.getColNameVel(1))), 1e-2);
	}

	/** Job 4: the apparent velocity dialog of the tools writes each trace's binned apparent velocity (offset / pick) to a new trace column. */
	@Test
	public void theApparentVelocityDialogWritesATraceColumn() throws Exception
	{
		ITraceTable traces = project(home, 0);
		RefractionSession2 session = RefractionSession2.getInstance();
		new java.io.File(session.getDatabaseFolder(), "Test").mkdirs();
		session.setDatabase(session.getConnection("Test"));
		ToolWindow tools = new ToolWindow();
		SwingUtilities.invokeLater(() -> press(tools, tools.apparentButton));
		DelayTimeParamsDialog dialog = showing(DelayTimeParamsDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.columnCombo.setStringArray(new java.util.ArrayList<String>(java.util.List.of(PICKS)));
			dialog.minDelayField.setText("1");
			dialog.maxDelayField.setText("2000");
			dialog.nameField.setText("Apparent");
			press(dialog, dialog.okButton);
		});
		RefractionSession2.getInstance().closeDatabase();
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(V1, traces.getFloat(row, traces.column_indexOfColumn("Apparent")), 1e-2);
	}

	/** Job 2 (apply): the velocity dialog maps the apparent velocities to velocities about the reference, within the tolerance, faster where the picks are faster. */
	@Test
	public void theApplyDialogMapsApparentVelocitiesAboutTheReference() throws Exception
	{
		ITraceTable traces = project(home, 0);
		int pick = traces.column_indexOfColumn(PICKS);
		for (long row = 6; row < 12; row++)
			traces.putFloat(row, pick, traces.getFloat(row, pick) / 2);
		SwingUtilities.invokeLater(() -> new DelayTimeApplyDialog());
		DelayTimeApplyDialog dialog = showing(DelayTimeApplyDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.columnCombo.setStringArray(new java.util.ArrayList<String>(java.util.List.of(PICKS)));
			dialog.upholeTimeField.setText("1");
			dialog.traceLengthField.setText("2000");
			dialog.outputNameField.setText("Velocity");
			dialog.velocityField.setText("3000");
			dialog.toleranceField.setText("100");
			press(dialog, dialog.okButton);
		});
		int c = traces.column_indexOfColumn("Velocity");
		for (long row = 0; row < traces.rowCount(); row++)
			assertTrue(Math.abs(traces.getFloat(row, c) - 3000) <= 100 + 1e-3, "row " + row);
		assertTrue(traces.getFloat(0, c) < traces.getFloat(11, c));
	}

	/**
	 * Job 4: the profile panel samples the stations' delays and velocities along the line dragged over its map. (Its
	 * time selector's labels are hidden format strings: the selector stays empty and the strip plot shows no column.)
	 */
	@Test
	public void theProfilePanelSamplesTheDelaysAlongTheLine() throws Exception
	{
		project(home, DELAY);
		DelayTimePanel3 panel = new DelayTimePanel3();
		panel.rectangleHandler.startX = 0;
		panel.rectangleHandler.startY = 50;
		panel.rectangleHandler.endX = 1000;
		panel.rectangleHandler.endY = 50;
		panel.handleGenericObjectListener(panel.rectangleHandler, null);
		assertEquals(200, panel.table.row_count());
		for (int r = 0; r < 200; r += 50)
			assertEquals(DELAY, panel.table.getDouble(r, panel.table.column_indexOfColumn(Pecos.getColNameDT(1))), 1e-9);
	}
}
