package com.BrasaLin.Job;

import java.util.ArrayList;

/** The runners launched by the JobManager, found again by the uuid of their job record. */
public class JobList implements JobStore {
	protected ArrayList<JobRunner> runners = new ArrayList<JobRunner>();

	@Override
	public synchronized void addRunner(JobRunner runner) {
		runners.removeIf(r -> !r.isAlive() && r.getState() != Thread.State.NEW);
		runners.add(runner);
	}

	@Override
	public synchronized JobRunner findJob(String uuid) {
		for (JobRunner runner : runners) {
			if (runner.getRecord() != null && runner.getRecord().getUuid().equals(uuid)) {
				return runner;
			}
		}
		return null;
	}
}
