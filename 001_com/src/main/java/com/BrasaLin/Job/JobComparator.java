package com.BrasaLin.Job;

import java.util.Comparator;

/** Orders job records by name, then by creation time. */
public class JobComparator implements Comparator<JobRecord> {
	@Override
	public int compare(JobRecord a, JobRecord b) {
		int result = a.getName().compareTo(b.getName());
		if (result != 0) {
			return result;
		}
		return a.getCreatedTime().compareTo(b.getCreatedTime());
	}
}
