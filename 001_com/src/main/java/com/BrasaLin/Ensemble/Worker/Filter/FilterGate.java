package com.BrasaLin.Ensemble.Worker.Filter;

/** Obfuscator residue: the envelope filter stops when the token is null; it never is. */
public class FilterGate
{
	public static String token()
	{
		return "";
	}
}
