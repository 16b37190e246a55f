package com.BrasaLin.Ensemble.Worker.Filter;

/** Obfuscator residue: the filters stop when the state is null; it never is. */
public class WorkState
{
	public static String current()
	{
		return "";
	}
}
