/*
 * Each test follows one import branch of the Launcher. Before the branch is called, whenShown and
 * whenShowing threads are started; they wait for its modal chooser, dialog or wizard and fill it
 * on the event thread. queuedAction reads the action the branch hands to its progress dialog,
 * reaching it by reflection. The test then checks the frame returned, the session's project and
 * the queued action's parameters. Each test gets a fresh temporary home, and afterwards the main
 * frame and every window still showing are disposed, so the next test's polling cannot find
 * leftovers.
 */
package com.BrasaLin.Application;

import static com.BrasaLin.Application.ImportFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.Model;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.FileSelectPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyLimitsPage;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.StringListPanel;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each import choice of the start dialog: its dialog or wizard, its action, and the main window on the project made.
 * The merge dialog lists the projects by a hidden folder suffix (ImportDialog.loadProjects) and stops there, before
 * any can be chosen: it has no test.
 */
public class ImportJobsTest
{
    @TempDir
    Path home;

    /**
     * The main window a branch returns; it is closed after each test.
     */
    JFrame frame;

    @BeforeEach
    void setHome()
    {
        // Project folders are made under this temporary home, so each test starts with none.
        SharedApplicationData.singleton().setHomePath(home.toString());
    }

    @AfterEach
    void closeMainWindow()
    {
        if (frame != null)
            frame.dispose();
        // Disposes every window still showing, so a dialog left open cannot be matched by the next
        // test's polling threads.
        for (java.awt.Window window : java.awt.Window.getWindows())
            if (window.isShowing())
                window.dispose();
    }

    static void choose(JFileChooser chooser, Path file)
    {
        // Selecting then approving closes the chooser as if approve were pressed, so the modal
        // call that showed it returns with this file.
        chooser.setSelectedFile(file.toFile());
        chooser.approveSelection();
    }

    /** Catches the action a start-dialog branch queues, from the progress dialog that runs it. */
    static ActionBase[] queuedAction()
    {
        // Filled later by the polling thread and read only after the branch has returned.
        ActionBase[] queued = new ActionBase[1];
        // Follows the dialog's private worker field to its actionManager and takes the first
        // action queued there.
        whenShown(ProgressDialog.class, dialog -> queued[0] = ImportFixture.<ActionManager>field(field(dialog, "worker"), "actionManager").getAction(0));
        return queued;
    }

    /**
     * The branches' SEG-Y import then reads its inputs under the hidden keys they were put under and stops at a
     * hidden string in the first commit's SegyImport (the dictionary's or the file table's names): what the tests
     * check is what each branch hands it and the project it opens.
     */
    static void assertQueued(ActionBase action, Class<?> type, Path segy)
    {
        assertTrue(type.isInstance(action), "the branch queues its import action");
        // The string list must hold only the chosen SEG-Y path, with nothing else added.
        assertEquals(List.of(segy.toString()), action.parameters.stringList_get(null));
    }

    @Test
    void sei2dQueuesTheChosenFileWithItsDictionaryAndShowsItsProject() throws Exception
    {
        // First shot 1, three shots of four channels: twelve traces.
        Path segy = writeSegy(home.resolve("line7.sgy"), 1, 3, 4);
        // Started before the branch, since the chooser is modal and blocks importSei2D until it
        // closes.
        whenShowing(JFileChooser.class, c -> choose(c, segy));
        ActionBase[] queued = queuedAction();

        frame = Launcher.importSei2D(null);

        assertTrue(frame.isVisible(), "the main window shows");
        String project = RefractionSession2.getInstance().projectName();
        // The name is checked to contain line7sgy, the file name line7.sgy without its dot.
        assertTrue(project.contains("line7sgy"), project);
        assertTrue(SharedApplicationData.sei2DProject);
        assertQueued(queued[0], Model.class, segy);
        assertTrue(((Model) queued[0]).dictionary.isValidPreStack(), "with the SEI2D dictionary");
    }

    @Test
    void sei2dRefusesAFileThatIsNoSegy() throws Exception
    {
        // A text file with a SEG-Y extension, so only its content can be refused.
        Path bad = Files.writeString(home.resolve("notes.sgy"), "no seismic here");
        whenShowing(JFileChooser.class, c -> choose(c, bad));
        // Answers the refusal pane with OK so importSei2D can go on and return.
        Thread refused = whenShowing(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION));

        assertNull(Launcher.importSei2D(null));
        refused.join(20000);
        assertFalse(refused.isAlive(), "the refusal was shown");
        assertFalse(new File(SharedApplicationData.staticsProjectPath()).list().length > 0, "no project was made");
    }

    @Test
    void segyListRemovesTheSelectedFileWhenAnEarlierChoiceIsNoSegy() throws Exception
    {
        Path bad = Files.writeString(home.resolve("notes.sgy"), "no seismic here");
        Path first = writeSegy(home.resolve("first.sgy"), 1, 1, 2), second = writeSegy(home.resolve("second.sgy"), 1, 1, 2);
        // Clicking addButton opens a modal chooser that blocks this lambda; the nested thread is
        // started first and approves three files at once.
        whenShown(SegyImportDialog.class, dialog -> {
            whenShowing(JFileChooser.class, c -> {
                c.setSelectedFiles(new File[] { bad.toFile(), first.toFile(), second.toFile() });
                c.approveSelection();
            });
            // The chooser's modal loop keeps processing events, so the nested thread's
            // invokeAndWait can run while doClick waits.
            ImportFixture.<JButton>field(dialog, "addButton").doClick();
            // Selects row 0 before removeButton, so the first row left in the list is the one
            // removed.
            ImportFixture.<JTable>field(dialog, "fileTable").setRowSelectionInterval(0, 0);
            ImportFixture.<JButton>field(dialog, "removeButton").doClick();
            dialog.dispose();
        });

        SegyImportDialog dialog = new SegyImportDialog();

        // the file that is no SEG-Y leaves the list, and the first row, first.sgy, is the one removed
        assertEquals(1, dialog.getTable().row_count());
        assertEquals(List.of(second.toString()), ImportFixture.field(dialog, "selectedFiles"));
    }

    @Test
    void pluginHeaderPreviewEndsAtTheEndOfAShortFile() throws Exception
    {
        // Shared with the proxy: the first readEnsemble returns 3 and sets it to 0, so every later
        // read returns 0.
        long[] traces = { 3 };
        // A dynamic proxy answering the plugin calls the preview makes; the other calls get null.
        IPlugin plugin = (IPlugin) java.lang.reflect.Proxy.newProxyInstance(IPlugin.class.getClassLoader(), new Class<?>[] { IPlugin.class }, (p, m, a) -> {
            switch (m.getName())
            {
                case "quickCheckFile":
                case "populateDictionary":
                    return true;
                case "getDictionary":
                    return new EnsembleHeaderDictionary();
                case "readEnsemble": // three traces, then the end of the file
                    long read = traces[0];
                    traces[0] = 0;
                    return read;
                default:
                    return null;
            }
        });
        // Installs the proxy as PluginManager's plugin by reflection; the finally block sets the
        // field back to null so later tests do not get it.
        java.lang.reflect.Field current = PluginManager.class.getDeclaredField("plugin");
        current.setAccessible(true);
        current.set(PluginManager.singleton(), plugin);
        try
        {
            SegyImportSettings settings = new SegyImportSettings();
            settings.keyList = new ArrayList<String>(List.of(home.resolve("short.dat").toString()));
            com.BrasaLin.Windows.Refraction.Import.SegyImportPanel page = new com.BrasaLin.Windows.Refraction.Import.SegyImportPanel(settings);
            // Clicking on a separate daemon thread bounds the wait: a preview that does not stop
            // leaves the thread alive after 20 s instead of hanging the test.
            Thread run = new Thread(() -> ImportFixture.<JButton>field(page, "runButton").doClick());
            run.setDaemon(true);
            run.start();
            run.join(20000);
            assertFalse(run.isAlive(), "the preview stops at the end of the file");
            // Three traces read means the loop ended when the second read returned 0.
            assertEquals(3L, (long) ImportFixture.<Long>field(page, "tracesRead"));
        }
        finally
        {
            current.set(PluginManager.singleton(), null);
        }
    }

    /** Keeps the traces of offsets min to max on the page, when it shows. */
    static void limitOffsets(java.awt.Component page, String check, String minField, String maxField, String min, String max)
    {
        // Called on every wizard step, so a page that is absent or not showing is skipped.
        if (page == null || !page.isShowing())
            return;
        ImportFixture.<javax.swing.JCheckBox>field(page, check).setSelected(true);
        ImportFixture.<javax.swing.JTextField>field(page, minField).setText(min);
        ImportFixture.<javax.swing.JTextField>field(page, maxField).setText(max);
    }

    /**
     * Fills the SEG-Y wizard's pages (project name, files, dictionary; the offsets kept: 100 to 300 m on the import
     * page, 150 to 250 m on the limits page) and finishes it, as a user does.
     */
    static void fillSegyWizard(String project, Path segy, Path dictionary)
    {
        whenShown(Wizard.class, wizard -> {
            // Each pass fills what the shown page lacks, then tries next; the loop ends when the
            // index does not change.
            while (true)
            {
                AppRegistry name = find(wizard.getContentPane(), AppRegistry.class);
                // Fills the name only when empty, so a page seen again is not typed into twice.
                if (name != null && name.isShowing() && name.getValue().isEmpty())
                    find(name, JComboBox.class).getEditor().setItem(project);
                StringListPanel files = find(wizard.getContentPane(), StringListPanel.class);
                if (files != null && files.isShowing() && files.getItems().isEmpty())
                    files.setItems(new ArrayList<String>(List.of(segy.toString())), false);
                FileSelectPanel dictionaryPage = find(wizard.getContentPane(), FileSelectPanel.class);
                if (dictionaryPage != null && dictionaryPage.isShowing())
                {
                    // The page's first button opens a modal chooser, so the thread that picks the
                    // dictionary file starts before the click.
                    whenShowing(JFileChooser.class, c -> choose(c, dictionary));
                    find(dictionaryPage, JButton.class).doClick();
                }
                // The import page and the limits page name their check box and fields differently;
                // each call touches only the page now showing.
                limitOffsets(find(wizard.getContentPane(), SegyImportPanel.class), "gainCheck", "offsetField", "maxOffsetField", "100", "300");
                limitOffsets(find(wizard.getContentPane(), SegyLimitsPage.class), "limitCheck", "minField", "maxField", "150", "250");
                int step = wizard.getCurrentStep();
                wizard.next();
                // Wizard.next does not move on the last step or on an invalid page; both end the
                // loop.
                if (wizard.getCurrentStep() == step)
                    break;
            }
            // finish validates the last page first; if it refuses, the wizard still shows, and
            // cancel keeps the branch from blocking.
            wizard.finish();
            if (wizard.isShowing())
            {
                System.err.println("wizard step " + wizard.getCurrentStep() + " is not valid");
                wizard.cancel();
            }
        });
    }

    static Path dictionaryFile(Path file)
    {
        Segy_Dictionary dictionary = new Segy_Dictionary();
        // A file holding the default SEI2D dictionary entries, for the wizard's dictionary page to
        // choose.
        dictionary.addDefaultEntries_SEI2D();
        dictionary.setFileName(file.toString());
        dictionary.save();
        return file;
    }

    /** The wizard's pages put the project name, the files and the dictionary file into the action the branch queues; it opens the project. */
    ActionBase importThroughWizard(String project, Class<?> type, Callable<JFrame> launcherBranch) throws Exception
    {
        // First shot 10, two shots of five channels: ten traces.
        Path segy = writeSegy(home.resolve(project + ".sgy"), 10, 2, 5);
        Path dictionary = dictionaryFile(home.resolve("wizard.segydict"));
        // Both threads must run before the branch, which blocks while the wizard and then the
        // progress dialog show.
        fillSegyWizard(project, segy, dictionary);
        ActionBase[] queued = queuedAction();
        frame = launcherBranch.call();
        assertNotNull(frame);
        assertEquals(project, RefractionSession2.getInstance().projectName());
        assertQueued(queued[0], type, segy);
        assertEquals(dictionary.toString(), queued[0].parameters.string_get(null), "the dictionary file, put last");
        return queued[0];
    }

    static void assertOffsetLimits(ActionBase action, float min, float max)
    {
        Model model = (Model) action;
        // List.of boxes the fields, so the expected Float values must be passed as float.
        assertEquals(List.of(true, min, max), List.of(model.offsetMode, model.offsetMin, model.offsetMax));
    }

    @Test
    void segyWizardWithEchosPagesQueuesItsChoicesAndOpensTheProject() throws Exception
    {
        // No limits page in this branch, so the import page's 100 to 300 m are kept.
        assertOffsetLimits(importThroughWizard("WizardA", Model.class, () -> Launcher.importSegyExp(true, null)), 100f, 300f);
    }

    @Test
    void segyWizardWithLimitPagesQueuesItsChoicesAndOpensTheProject() throws Exception
    {
        // the limits page comes after the import page: its limits are the ones kept
        assertOffsetLimits(importThroughWizard("WizardB", Model.class, () -> Launcher.importSegyExp(false, null)), 150f, 250f);
    }

    /** Names the project and the folder in a dialog's widgets and presses its first button (confirm). */
    static void confirmProjectDialog(java.awt.Window dialog, String project, Path folder)
    {
        javax.swing.JDialog d = (javax.swing.JDialog) dialog;
        // Types the project name into the editable combo of the AppRegistry and sets the folder
        // widget's path.
        find(find(d.getContentPane(), AppRegistry.class), JComboBox.class).getEditor().setItem(project);
        find(d.getContentPane(), FileChooserWidget.class).setPath(folder.toString());
        // Takes the content pane's second component as the button row and clicks its first button.
        for (java.awt.Component c : ((java.awt.Container) d.getContentPane().getComponent(1)).getComponents())
            if (c instanceof JButton)
            {
                ((JButton) c).doClick();
                return;
            }
    }

    @Test
    void binaryPickFilesBecomeAProjectThatOpens() throws Exception
    {
        // the shot is numbered at the first receiver station, as 2D lines number them
        Path picks = Files.createDirectories(home.resolve("picks"));
        // Three 12-byte little-endian records of int, int and float. They are shot 100, receivers
        // 100 to 102 and times 12.5, 25.0 and 37.5.
        ByteBuffer records = ByteBuffer.allocate(3 * 12).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 3; i++)
            records.putInt(100).putInt(100 + i).putFloat(12.5f * (i + 1));
        Files.write(picks.resolve("picks.bin"), records.array());
        // Receiver positions 0, 25 and 50 and one shot at 0, written in the layout
        // PickedProject.stations makes.
        Files.write(picks.resolve("receivers.bin"), PickedProject.stations(new double[] { 0, 25, 50 }, 0, 100));
        Files.write(picks.resolve("shots.bin"), PickedProject.stations(new double[] { 0 }, 0, 100));
        whenShown(w -> w instanceof ImportProjectDialog, w -> confirmProjectDialog(w, "Picked", picks));

        frame = Launcher.importBinaryPickFiles(null);

        assertNotNull(frame);
        com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = RefractionSession2.getInstance().getDataset().traceTable();
        assertEquals(3, traces.rowCount());
        // Trace row 1 holds the second record, so its time is 25.0.
        assertEquals(25.0f, traces.getFloat(1, traces.column_indexOfColumn(com.BrasaLin.Action.Import.ProjectImport.TIME)));
        // The pick files give one shot row and three receiver rows.
        assertEquals(List.of(1, 3), List.of(RefractionSession2.getInstance().getShotTable().row_count(), RefractionSession2.getInstance().getRecTable().row_count()));
        // The confirmed name "Picked" becomes a folder under the statics project path.
        assertTrue(Files.exists(Path.of(SharedApplicationData.staticsProjectPath(), "Picked")));
    }
}
