package com.BrasaLin.Ensemble.Worker.Selectors;

/** Obfuscator residue: the header filter works only while this is true; it always is. */
public class GuardFlags
{
	public static boolean isUnguarded()
	{
		return true;
	}
}
