package com.BrasaLin.Ensemble.Worker.Synthetic;

/** Obfuscator residue: the synthetic workers stop when the state or status is not null; both always are null. */
public class SetupSettings
{
	public static String currentState()
	{
		return null;
	}

	public static String getStatus()
	{
		return null;
	}

	public static void report(String message)
	{
	}
}
