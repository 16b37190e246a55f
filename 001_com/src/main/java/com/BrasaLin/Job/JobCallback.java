package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;

/** Told once when a job has finished, with the job's collated data. */
public interface JobCallback {
	void onJobDone(JobRecord job, ParameterTree collated);
}
