package com.SoldeBex.Ensemble.Worker;

/** State that all workers of a running sequence share. */
public class EnsembleWorker_SharedData
{
	/** The sequence is running. */
	public boolean active = false;
	/** The pickers keep only the traces inside the time window of their settings. */
	public boolean filterEnabled = false;
	/** Values the workers of the sequence hand on to each other (the source's output folder, ...). */
	public java.util.HashMap<String, Object> properties = new java.util.HashMap<String, Object>();
}
