package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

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

    /** The job the first test launched; it is ended here, not to compute on beside the other tests. */
    static JobRunner launched;

    @AfterAll
    static void tearDown() throws Exception
    {
        manager.getService().stop();
        if (launched != null)
            launched.getJob().setRunning(true);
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

    /**
     * Launched by its class name, the job runs on its runner, which saves the job's record as Working first. The
     * program's stop request (JobRegistry.stopOrphanedJobs) and its callbacks (rescanDirectory) pick the job files by
     * their hidden suffixes, where they stop: the job computes on until it ends.
     */
    @Test
    public void aLaunchedComputeJobRunsWithItsRecordSavedAsWorking() throws Exception
    {
        String name = queue();
        String config = manager.getConfigPath(name);
        manager.launchJob(name, "com.BrasaLin.Job.ComputeJob");
        launched = manager.getJobList().findJob(name);
        assertTrue(launched.getJob() instanceof ComputeJob);

        long deadline = System.currentTimeMillis() + 60000;
        while (status(config) != JobStatus.Working && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        JobRecord saved = JobRecord.load(config);
        assertEquals(JobStatus.Working, saved.getStatus());
        assertEquals(name, saved.getUuid());
        assertFalse(saved.isComplete());
        assertTrue(launched.isAlive());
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
