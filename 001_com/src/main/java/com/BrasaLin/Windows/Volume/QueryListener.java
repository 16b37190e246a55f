package com.BrasaLin.Windows.Volume;

/** Obfuscator residue: the interpolation stops when the current id is null; it never is. */
public class QueryListener
{
	public static final QueryListener instance = new QueryListener();

	public String getCurrent()
	{
		return "";
	}
}
