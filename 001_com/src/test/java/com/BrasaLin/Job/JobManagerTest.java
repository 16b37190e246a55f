package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.ParameterTree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
The job files are told apart by name suffixes kept in the hidden string tables (empty, so null, in this build);
these tests give the tables distinct made-up suffixes so that the registry can tell the files apart.
*/
public class JobManagerTest
{
    static Path root;
    static JobManager manager;

    @BeforeAll
    static void setUp() throws Exception
    {
        String[] managerTable = table(JobManager.class, "strings");
        managerTable[12] = ".cfg-t";   // configuration (job record)
        managerTable[15] = ".dat-t";   // job data (parameters)
        managerTable[5] = ".stop-t";   // stop marker
        String[] registryTable = table(JobRegistry.class, "stringTable");
        registryTable[0] = ".cfg-t";
        registryTable[2] = ".stop-t";
        registryTable[3] = ".stop-t";
        root = Files.createTempDirectory("jobs");
        manager = JobManager.getInstance();
        manager.setRootOverride(root.toString());
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        manager.getService().stop();
    }

    static String[] table(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (String[]) field.get(null);
    }

    /** Queue a job as its launcher does: its record at the configuration path, its parameters at the data path. */
    static String queue(int loops) throws Exception
    {
        JobRecord record = new JobRecord();
        String name = record.getUuid();
        JobRecord.save(manager.getConfigPath(name), record);
        ParameterTree parameters = new ParameterTree();
        parameters.int_put(null, loops);   // ComputeJob's loop-count keys are hidden (null)
        parameters.save(manager.getDataPath(name));
        return name;
    }

    static void waitFor(BooleanSupplier condition, int seconds) throws Exception
    {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static JobStatus status(String name)
    {
        JobRecord record = manager.getJobInfo(name);
        return record == null ? null : record.getStatusValue();
    }

    @Test
    public void computeJobsAreQueuedRunWatchedAndCancelled() throws Exception
    {
        String quick = queue(300);
        String slow = queue(200000);
        JobPanel panel = new JobPanel();
        manager.launchJob(quick, "com.BrasaLin.Job.ComputeJob");
        manager.launchJob(slow, ComputeJob.class.getName());

        // watch: the registry reads the records the runners keep, the panel's table lists them
        waitFor(() -> {
            try { manager.getService().rescanDirectory(); } catch (Exception e) { return false; }
            return status(quick) == JobStatus.FinishedSuccess && status(slow) == JobStatus.Working;
        }, 20);
        waitFor(() -> panel.model.getRowCount() == 2, 5);
        JobRunner runner = manager.getJobList().findJob(slow);
        assertTrue(runner.isAlive());
        assertTrue(manager.getJobInfo(quick).isComplete());

        // cancel: the job button asks for confirmation, then the service stops the job and removes its files
        int row = panel.model.getRecord(0).getUuid().equals(slow) ? 0 : 1;
        JobCellEditor editor = (JobCellEditor) panel.table.getColumnModel().getColumn(JobTableModel.JOB_COLUMN).getCellEditor();
        editor.getTableCellEditorComponent(panel.table, panel.model.getValueAt(row, JobTableModel.JOB_COLUMN), false, row, JobTableModel.JOB_COLUMN);
        Thread clicker = new Thread(editor::getCellEditorValue);
        clicker.start();
        JobConfirmDialog[] dialog = new JobConfirmDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JobConfirmDialog && window.isShowing())
                    dialog[0] = (JobConfirmDialog) window;
            return dialog[0] != null;
        }, 10);
        SwingUtilities.invokeAndWait(() -> dialog[0].actionPerformed(new ActionEvent(dialog[0].okButton, 0, "")));
        clicker.join(5000);
        assertTrue(dialog[0].isConfirmed());
        assertTrue(new File(manager.getLogPath(slow)).exists());

        runner.join(15000);
        assertFalse(runner.isAlive());
        assertEquals(JobStatus.FinishedHalted, runner.getRecord().getStatus());
        File config = new File(manager.getConfigPath(slow)), data = new File(manager.getDataPath(slow));
        waitFor(() -> !config.exists() && !data.exists(), 10);
        waitFor(() -> panel.model.getRowCount() == 1, 15);
    }

    @Test
    public void callbacksRunOnceWhenAJobFinishesAndListenersOnlyHearTheirJob() throws Exception
    {
        JobRegistry registry = manager.getService();
        List<String> done = new ArrayList<String>();
        List<String> heard = new ArrayList<String>();
        JobCallback callback = (job, collated) -> done.add(job.getUuid());
        JobListener listener = (name, oldJob, newJob) -> heard.add(name);
        manager.addItem(callback);
        manager.addItem(callback);
        manager.registerItem("a", listener);
        assertTrue(manager.hasItem(callback));
        assertTrue(manager.containsNamedItem("a", listener));

        JobRecord working = new JobRecord();
        working.setStatus(JobStatus.Working);
        JobRecord finished = new JobRecord();
        finished.setStatus(JobStatus.FinishedSuccess);
        registry.fireJobChanged("a", working, finished);
        registry.fireJobChanged("b", finished, finished);
        registry.fireJobChanged("b", null, finished);
        registry.fireJobChanged("a", working, working);
        assertEquals(List.of(finished.getUuid()), done);
        assertEquals(List.of("a", "a"), heard);

        manager.removeItem(callback);
        registry.removeListener(listener);
        assertFalse(manager.hasItem(callback));
        assertFalse(manager.containsNamedItem("a", listener));
    }

    @Test
    public void aJobThatFailsIsRecordedWithItsError() throws Exception
    {
        String name = queue(1);
        JobRunner runner = new JobRunner(new ComputeJob()
        {
            @Override
            public void execute() throws Exception
            {
                throw new IllegalStateException("no data");
            }
        }, null, JobRecord.load(manager.getConfigPath(name)), manager.getConfigPath(name));
        runner.start();
        runner.join(10000);
        JobRecord saved = JobRecord.load(manager.getConfigPath(name));
        assertEquals(JobStatus.FinishedFailure, saved.getStatus());
        assertNotNull(saved.getError());
        assertEquals("no data", saved.getError().getMessage());
        assertEquals(1, saved.getRanges().size());
        manager.removePath(name);
        assertFalse(new File(manager.getConfigPath(name)).exists());
    }
}
