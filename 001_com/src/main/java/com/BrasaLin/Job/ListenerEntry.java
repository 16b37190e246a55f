package com.BrasaLin.Job;

/** A job listener with the job name it listens to ("" for all jobs). */
public class ListenerEntry {
	public String name;
	public JobListener listener;

	public ListenerEntry(String name, JobListener listener) {
		this.name = name == null ? "" : name;
		this.listener = listener;
	}
}
