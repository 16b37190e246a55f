package com.BrasaLin.Job;

/**
Life cycle of a job record: created, working, then finished in one of three ways.
*/
public enum JobStatus {
	Created, Working, FinishedSuccess, FinishedFailure, FinishedHalted
}
