/*
 * Each test sets its answers going before it calls the code that opens a modal window. Helper
 * threads (answerPanes here, whenShown from ImportFixture) poll Window.getWindows, then act on the
 * window through SwingUtilities.invokeAndWait, while the test thread stays blocked in the call
 * that showed it. Lists that both threads touch are CopyOnWriteArrayList, and a one-element array
 * carries flags and results out of lambdas. The home path is reset to a fresh temporary folder
 * before each test, so the statics project folder starts with no projects.
 */
package com.BrasaLin.Application;

import static com.BrasaLin.Application.ImportFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoTrace;
import com.BrasaLin.Windows.Echos.DataSource;
import com.BrasaLin.Windows.Echos.EchoRunner;
import com.BrasaLin.Windows.Echos.ParadigmFileListWidget;
import com.BrasaLin.Windows.Echos.SourceComboWidget;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ECHOS import branch through the Echos stand-in, the Echos wizards of Windows/Echos, and the column transfer they run. */
public class EchosImportTest
{
    @TempDir
    Path home;

    @BeforeEach
    void setHome()
    {
        // Points the shared application data at this test's own temporary folder, so checks of the
        // project folder see only what this test made.
        SharedApplicationData.singleton().setHomePath(home.toString());
    }

    /** Answers every option pane shown (an input pane with a user name) until stopped; keeps their message types. */
    static Thread answerPanes(List<Integer> types, boolean[] stop)
    {
        // Identity set: the loop sees the same showing pane on several passes until its dialog
        // closes, and add returns false after the first, so each pane is answered once.
        Set<JOptionPane> answered = Collections.newSetFromMap(new IdentityHashMap<JOptionPane, Boolean>());
        Thread thread = new Thread(() -> {
            try
            {
                while (!stop[0])
                {
                    for (java.awt.Window w : java.awt.Window.getWindows())
                    {
                        // Searches only showing windows that have a content pane, depth first
                        // through ImportFixture.find.
                        JOptionPane pane = w.isShowing() && w instanceof RootPaneContainer ? find(((RootPaneContainer) w).getContentPane(), JOptionPane.class) : null;
                        if (pane != null && answered.add(pane))
                            SwingUtilities.invokeAndWait(() -> {
                                types.add(pane.getMessageType());
                                // An input pane needs a value before OK, or the call that showed
                                // it gets no user name back.
                                if (pane.getWantsInput())
                                    pane.setInputValue("tester");
                                pane.setValue(JOptionPane.OK_OPTION);
                            });
                    }
                    // Polls every 100 ms until the test sets stop[0].
                    Thread.sleep(100);
                }
            }
            catch (Exception e)
            {
                // Lambdas cannot throw the checked exceptions of invokeAndWait and sleep, so they
                // are wrapped.
                throw new RuntimeException(e);
            }
        });
        // A daemon thread does not keep the JVM running if stop is never set.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Job 6: without an Echos user the branch shows its error and makes no project. */
    @Test
    void echosImportRefusesWithoutAnEchosUser() throws Exception
    {
        List<Integer> types = new CopyOnWriteArrayList<Integer>();
        boolean[] stop = { false };
        answerPanes(types, stop);

        // importEchos blocks while its panes show; the answering thread closes them, and null is
        // the refusal.
        assertNull(Launcher.importEchos(null));
        stop[0] = true;

        assertTrue(types.contains(JOptionPane.ERROR_MESSAGE), "the load error was shown");
        // File.list returns null when the folder does not exist, so both null and an empty list
        // count as no project.
        String[] made = new File(SharedApplicationData.staticsProjectPath()).list();
        assertTrue(made == null || made.length == 0, "no project was made");
    }

    static class Surveys implements DataSource
    {
        /**
         * Each table from table() starts with an Int column "ID" at index 0.
         */
        Table_Abstract shots = table(), receivers = table(), shotTarget = table(), recTarget = table();
        public Table_Abstract getShotTable() { return shots; }
        public Table_Abstract getRecTable() { return receivers; }
        public int getCount() { return 2; }
        public String getItem(int index) { return index == 0 ? "North" : "South"; }
        /**
         * Only "North" is found by name: findShotIndex("South") and findRecIndex("South") both
         * give -1.
         */
        public int findShotIndex(String name) { return name.equals("North") ? 0 : -1; }
        public int findRecIndex(String name) { return findShotIndex(name); }
        public Table_Abstract getShotTarget(int index) { return shotTarget; }
        public Table_Abstract getRecTarget(int index) { return recTarget; }
        public void setTraceNames(Table_Abstract target, String name, List<String> traceNames) { }
    }

    static Table_Abstract table()
    {
        Table_Memory table = new Table_Memory();
        try
        {
            // column_append declares Exception; wrapping it lets table() be called from field
            // initializers.
            table.column_append("ID", DataType.Int);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return table;
    }

    /** The runner's survey page lists the data source's surveys; its Echos pages do not go on without a survey. */
    @Test
    void echoRunnerOffersTheSurveysAndStopsWithoutAnEchosSurvey() throws Exception
    {
        EchoRunner runner = new EchoRunner("line", "notes", "Line", 3, new Surveys());
        List<String> offered = new CopyOnWriteArrayList<String>();
        // Holds the step index after each next call, written on the event thread and read by the
        // test thread after join.
        int[] steps = new int[2];
        // The driver must start before runWizard, which blocks while the modal wizard shows; the
        // whole lambda runs in one invokeAndWait.
        Thread driver = whenShown(Wizard.class, wizard -> {
            JComboBox<?> combo = find(find(wizard.getContentPane(), SourceComboWidget.class), JComboBox.class);
            for (int i = 0; i < combo.getItemCount(); i++)
                offered.add(combo.getItemAt(i).toString());
            wizard.next();
            steps[0] = wizard.getCurrentStep();
            // Wizard.next returns early when validatePage is false, so a second call that leaves
            // the index at 1 shows the page refused to go on.
            wizard.next();
            steps[1] = wizard.getCurrentStep();
            // cancel sets completed to false and disposes the wizard, which ends its modal
            // setVisible so runWizard can return.
            wizard.cancel();
        });

        assertFalse(runner.runWizard());
        driver.join(20000);
        assertEquals(List.of("North", "South"), offered);
        assertEquals(1, steps[0], "the chosen survey lets the wizard go on");
        assertEquals(1, steps[1], "the survey page holds without an Echos survey");
    }

    /** The Echos file list tells its listeners the row now selected when another row is clicked, and -1 when none is. */
    @Test
    void paradigmFileListReportsTheRowNowSelected() throws Exception
    {
        ParadigmFileListWidget files = new ParadigmFileListWidget();
        // Reaches the widget's private table by reflection and adds three rows, so rows 0 to 2 can
        // be selected.
        Table_Abstract rows = field(files, "table");
        for (int i = 0; i < 3; i++)
            rows.row_increment();
        List<Object> told = new CopyOnWriteArrayList<Object>();
        // Keeps only events with a null property name, the kind this widget fires for selection.
        files.addPropertyChangeListener(e -> { if (e.getPropertyName() == null) told.add(e.getNewValue()); });
        JTable table = find(files, JTable.class);
        // Select 0, then 2, then clear gives the three reports 0, 2, -1 in that order.
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(0, 0);
            table.setRowSelectionInterval(2, 2);
            table.clearSelection();
        });
        assertEquals(List.of(0, 2, -1), told);
    }

    /** The transfer pairs rows by ID, takes only the rows of the survey line and carries the named columns. */
    @Test
    void echoCalculatorCarriesColumnsToTheRowsOfTheLine() throws Exception
    {
        Table_Abstract project = table(), survey = table();
        int statics = project.column_append("Static", DataType.Double);
        int line = survey.column_append("Line", DataType.Text);
        // Project rows: ID 1, 2, 3 with Static 10.0, 20.0, 30.0.
        for (int id = 1; id <= 3; id++)
        {
            int row = project.row_increment();
            project.putInt(row, 0, id);
            project.putDouble(row, statics, 10.0 * id);
        }
        int[][] surveyRows = { { 2, 7 }, { 3, 7 }, { 9, 7 }, { 1, 8 } };
        for (int[] r : surveyRows)
        {
            int row = survey.row_increment();
            survey.putInt(row, 0, r[0]);
            survey.putString(row, line, Integer.toString(r[1]));
        }
        EchoContext context = new EchoContext();
        context.addTrace(new EchoTrace("Static"));

        EchoResult result = EchoCalculator.calculate(project, survey, context, "", "7", "Line");

        assertEquals(4, result.totalCount);
        assertEquals(3, result.surveyCount);
        assertEquals(2, result.matchedCount);
        assertEquals(1, result.skippedCount);
        // The transfer adds the Static column to the survey table; its index is looked up by name.
        int copied = survey.column_indexOfColumn("Static");
        assertEquals(20.0, survey.getDouble(0, copied));
        assertEquals(30.0, survey.getDouble(1, copied));
        assertNotEquals(10.0, survey.getDouble(3, copied), "row of another line is left alone");
        // The context now names a column the project lacks, so the next calculate throws.
        context.addTrace(new EchoTrace("Missing"));
        assertThrows(Exception.class, () -> EchoCalculator.calculate(project, survey, context, "", "7", "Line"));
    }
}
