package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

/** A file of seismic traces that a project reads its samples from. */
public interface ISeismicFile
{
	int samplesPerTrace();

	/** Reads the samples of the ensemble's traces that come from this file, the project's file number. */
	void populateEnsembleWithData(Ensemble ensemble, int fileNumber);
}
