package com.SoldeBex.Windows.Shared;

/** Receives the progress of a running job: a main message, a detail message and the percentage done. */
public interface IProgressMonitor
{
	void setMessage_Level1(String message);

	void setMessage_Level2(String message);

	void setPercentDone(double percent);
}
