package com.BrasaLin.Job;

/** A span of time, in milliseconds since the epoch, during which a job ran. */
public class TimeRange {
	public long start;
	public long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
