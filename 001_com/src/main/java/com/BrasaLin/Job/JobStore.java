package com.BrasaLin.Job;

/** The runners of the jobs this program has launched. */
public interface JobStore {
	void addRunner(JobRunner runner);

	JobRunner findJob(String uuid);
}
