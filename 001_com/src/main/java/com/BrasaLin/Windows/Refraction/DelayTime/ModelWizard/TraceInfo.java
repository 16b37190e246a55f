package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Obfuscator residue: the model chooser fills its list while these flags are null; they always are. */
public class TraceInfo
{
	public static String[] getFlags()
	{
		return null;
	}
}
