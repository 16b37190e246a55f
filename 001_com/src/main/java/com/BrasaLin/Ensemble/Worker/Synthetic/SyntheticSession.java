package com.BrasaLin.Ensemble.Worker.Synthetic;

/** Obfuscator residue: the synthetic ensemble editor stops when the status is not null; it always is null. */
public class SyntheticSession
{
	public static String statusText()
	{
		return null;
	}
}
