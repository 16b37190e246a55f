package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Where the values of a node of the delay model came from: any column of the project's tables, or the delay-time model's own columns. */
public enum AgcWorker
{
	Database, DelayTimeModel
}
