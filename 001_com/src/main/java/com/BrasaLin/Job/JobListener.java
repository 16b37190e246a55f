package com.BrasaLin.Job;

/** Told of each change of a job record (old and new may be null when the job list as a whole changed). */
public interface JobListener {
	void onJobChanged(String name, JobRecord oldJob, JobRecord newJob);
}
