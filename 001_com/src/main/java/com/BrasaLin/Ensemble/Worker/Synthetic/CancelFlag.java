package com.BrasaLin.Ensemble.Worker.Synthetic;

/** Obfuscator residue: the synthetic worker stops when the value is not null; it always is null. */
public class CancelFlag
{
	public static String value()
	{
		return null;
	}
}
