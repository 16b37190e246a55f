/*
 * Drives the Wizard and its WizardFrame subclass over the SEG-Y import pages, sharing one
 * SegyImportSettings object between the pages. Each wizard is started with run on a thread of its
 * own, which ends once the wizard is finished or cancelled. The test acts on the event thread and
 * then joins that thread. After next the settings hold the first page's values and the wizard
 * stands on step 1. A page that does not validate keeps the wizard showing through finish, and
 * cancel ends it with completed false. A third test checks the dictionary table's text cell
 * renderer on its own.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Data.SelectionTableModel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.FileSelectPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyLimitsPage;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class WizardTest
{
	@Test
	public void nextAppliesEachPageAndFinishCompletes() throws Exception
	{
		SegyImportSettings v = new SegyImportSettings();
		v.headerKey = ""; // as the input page leaves it
		SegyLimitsPage limits = new SegyLimitsPage(v);
		ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();
		steps.add(new Wizard.WizardStep(new SegyImportPanel(v), null, null));
		steps.add(new Wizard.WizardStep(limits, null, null));
		Wizard wizard = new WizardFrame(steps, null, 600, 400);
		// start returns only once the wizard is showing, so the calls below act on a visible
		// window.
		Thread runner = start(wizard);

		SwingUtilities.invokeAndWait(wizard::next);
		assertEquals(20000f, v.offsetMax);
		assertEquals(1, wizard.getCurrentStep());
		// The fields come in component-tree order, and the second one shows the maximum offset,
		// 20000.0, after next.
		JTextField[] fields = find(limits, JTextField.class).toArray(new JTextField[0]);
		assertEquals("20000.0", fields[1].getText());

		SwingUtilities.invokeAndWait(() ->
		{
			// Ticking the first check box turns offset mode on, and the 150 typed into the first
			// field becomes the minimum offset once finish applies the page.
			find(limits, JCheckBox.class).get(0).doClick();
			fields[0].setText("150");
			wizard.finish();
		});
		// join returns after at most 10 s, and isAlive then tells whether run has ended.
		runner.join(10000);

		assertFalse(runner.isAlive());
		assertTrue(wizard.completed);
		assertTrue(v.offsetMode);
		assertEquals(150f, v.offsetMin);
	}

	@Test
	public void anInvalidPageHoldsTheWizardAndCancelEndsIt() throws Exception
	{
		SegyImportSettings v = new SegyImportSettings();
		ArrayList<Wizard.WizardStep> steps = new ArrayList<Wizard.WizardStep>();
		// On new settings this single page is expected not to validate, so finish below must leave
		// the wizard showing.
		steps.add(new Wizard.WizardStep(new FileSelectPanel(v), "dictionary", null));
		Wizard wizard = new Wizard(steps, "import", 600, 400);
		Thread runner = start(wizard);

		SwingUtilities.invokeAndWait(wizard::finish);
		assertTrue(wizard.isShowing());

		SwingUtilities.invokeAndWait(wizard::cancel);
		runner.join(10000);
		assertFalse(runner.isAlive());
		assertFalse(wizard.completed);
	}

	/** The SEG-Y header page's dictionary shows each cell's own text, none for an empty one, in the selection's colours. */
	@Test
	public void dictionaryCellsShowTheirOwnTextAndTheSelection()
	{
		JTable table = new JTable(1, 2);
		SelectionTableModel.TextCellRenderer renderer = new SelectionTableModel(new Table_Memory()).createTextRenderer();
		// A text cell is rendered first, then an empty selected one, so the checks prove the
		// second call drops the first's "II" text and takes the selection colour.
		renderer.getTableCellRendererComponent(table, "II", false, false, 0, 0);
		renderer.getTableCellRendererComponent(table, null, true, false, 0, 1);
		assertEquals("", renderer.getText());
		assertEquals(table.getSelectionBackground(), renderer.getBackground());
	}

	/**
	 * Polls every 100 ms for up to 10 s until the wizard shows, and fails if it never does.
	 */
	private static Thread start(Wizard wizard) throws Exception
	{
		Thread runner = new Thread(wizard::run);
		runner.start();
		for (int i = 0; i < 100 && !wizard.isShowing(); i++)
			Thread.sleep(100);
		assertTrue(wizard.isShowing());
		return runner;
	}

	/**
	 * Collects every match depth-first, including matches nested inside a match, but never the
	 * root container itself.
	 */
	private static <T> ArrayList<T> find(Container container, Class<T> type)
	{
		ArrayList<T> found = new ArrayList<T>();
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(find((Container) component, type));
		}
		return found;
	}
}
