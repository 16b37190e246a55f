package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Date;

/**
Runs one job on its own thread and keeps its job record, saved at the job's configuration path, up to date:
Working while it runs, then FinishedSuccess, FinishedHalted (stopped on request) or FinishedFailure.
*/
public class JobRunner extends Thread {
	protected AbstractJob job;
	protected ParameterTree parameters;
	protected JobRecord record;
	protected String configFilepath;

	public JobRunner(AbstractJob job, ParameterTree parameters, JobRecord record, String configFilepath) {
		this.job = job;
		this.parameters = parameters;
		this.record = record != null ? record : new JobRecord();
		this.configFilepath = configFilepath;
		setDaemon(true);
	}

	public AbstractJob getJob() {
		return job;
	}

	public JobRecord getRecord() {
		return record;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			if (parameters != null) {
				job.setParameters(parameters);
			}
			job.resetTimer();
			record.setStartTime(new Date(start));
			record.setStatus(JobStatus.Working);
			record.updateProgress(0.0, new Date());
			save();
			job.execute();
			// a stop request raises the job's running flag (JobRegistry.stopOrphanedJobs)
			record.setStatus(job.isRunning() ? JobStatus.FinishedHalted : JobStatus.FinishedSuccess);
			record.updateProgress(1.0, new Date());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			record.setError(e);
			record.recordMessage(e.toString(), new Date());
			record.setStatus(JobStatus.FinishedFailure);
		}
		long end = System.currentTimeMillis();
		record.setEndTime(new Date(end));
		record.addRange(start, end);
		record.setComplete(true);
		save();
	}

	protected void save() {
		try {
			JobRecord.save(configFilepath, record);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
