package com.BrasaLin.Ensemble.Worker.Filter;

/** Obfuscator residue: the filter stops when the key is null; it never is. */
public class ModelType
{
	public static String activeKey()
	{
		return "";
	}
}
