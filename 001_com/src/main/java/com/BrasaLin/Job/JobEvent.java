package com.BrasaLin.Job;

/** A message a job reported, with the time it was reported. */
public class JobEvent {
	public String message;
	public long time;

	public JobEvent(String message, long time) {
		this.message = message;
		this.time = time;
	}
}
