package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** How the values of a node were loaded: the column they came from, its source, and whether both tables had it. */
public class ModelSettings
{
	public boolean valid = false;
	public AgcWorker source = AgcWorker.DelayTimeModel;
	public String name = "";
}
