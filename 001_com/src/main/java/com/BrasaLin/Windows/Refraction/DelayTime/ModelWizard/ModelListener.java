package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Hears that the delay model changed (by the model method named): its views show all its rows again. */
public interface ModelListener
{
	void expandAllRows(Object source, String methodName);
}
