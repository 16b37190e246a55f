package com.BrasaLin.Windows.Refraction.Picking;

/** Obfuscator residue: the picking widgets stop when these strings are null; they never are. */
public class PickingStrings
{
	protected static final String[] strings = new String[0];

	public static String[] getStrings()
	{
		return strings;
	}
}
