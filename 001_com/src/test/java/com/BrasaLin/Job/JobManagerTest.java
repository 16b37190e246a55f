package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class JobManagerTest
{
    static Path root;
    static JobManager manager;

    @BeforeAll
    static void setUp() throws Exception
    {
        root = Files.createTempDirectory("jobs");
        manager = JobManager.getInstance();
        manager.setRootOverride(root.toString());
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        manager.getService().stop();
    }

    /** Queue a job as its launcher does: its record at the configuration path. */
    static String queue() throws Exception
    {
        JobRecord record = new JobRecord();
        String name = record.getUuid();
        JobRecord.save(manager.getConfigPath(name), record);
        return name;
    }

    /** The status in the record file, or null while the file cannot be read (e.g. being replaced). */
    static JobStatus status(String config)
    {
        try
        {
            JobRecord record = JobRecord.load(config);
            return record == null ? null : record.getStatus();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Test
    public void aLaunchedComputeJobKeepsItsRecordUntilItIsHalted() throws Exception
    {
        String name = queue();
        String config = manager.getConfigPath(name);
        manager.launchJob(name, "com.BrasaLin.Job.ComputeJob");
        JobRunner runner = manager.getJobList().findJob(name);
        assertTrue(runner.getJob() instanceof ComputeJob);

        // the runner saves the record as Working before the job computes
        long deadline = System.currentTimeMillis() + 60000;
        while (status(config) != JobStatus.Working && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        assertEquals(JobStatus.Working, status(config));
        assertTrue(runner.isAlive());

        // a stop request raises the job's running flag (as JobRegistry.stopOrphanedJobs does)
        runner.getJob().setRunning(true);
        runner.join(60000);
        assertFalse(runner.isAlive());
        JobRecord saved = JobRecord.load(config);
        assertEquals(JobStatus.FinishedHalted, saved.getStatus());
        assertTrue(saved.isComplete());
        assertEquals(1, saved.getRanges().size());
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
        JobRecord halted = new JobRecord();
        halted.setStatus(JobStatus.FinishedHalted);
        registry.fireJobChanged("c", working, halted);
        registry.fireJobChanged("c", halted, finished);
        assertEquals(List.of(finished.getUuid(), halted.getUuid()), done);
        assertEquals(List.of("a", "a"), heard);

        manager.removeItem(callback);
        registry.removeListener(listener);
        assertFalse(manager.hasItem(callback));
        assertFalse(manager.containsNamedItem("a", listener));
    }

    @Test
    public void aJobThatFailsIsRecordedWithItsError() throws Exception
    {
        String name = queue();
        JobRunner runner = new JobRunner(new ComputeJob()
        {
            @Override
            public void execute() throws Exception
            {
                throw new IllegalStateException("no data");
            }
        }, null, JobRecord.load(manager.getConfigPath(name)), manager.getConfigPath(name));
        runner.start();
        runner.join(60000);
        assertFalse(runner.isAlive());
        JobRecord saved = JobRecord.load(manager.getConfigPath(name));
        assertEquals(JobStatus.FinishedFailure, saved.getStatus());
        assertNotNull(saved.getError());
        assertEquals("no data", saved.getError().getMessage());
        assertEquals(1, saved.getRanges().size());
        manager.removePath(name);
        assertFalse(new File(manager.getConfigPath(name)).exists());
    }
}
