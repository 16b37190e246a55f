package com.BrasaLin.Windows.Refraction.Picking;

/**
 * Obfuscator residue: string arrays the picking windows test before their work. getStrings and getColumnNames are
 * never null (the scaling of the trace column goes on), getSortOptions is null (the gather sort goes on).
 */
public class PickControl extends javax.swing.JPanel
{
	protected static final String[] strings = new String[0];

	public static String[] getStrings()
	{
		return strings;
	}

	public static String[] getColumnNames()
	{
		return strings;
	}

	public static String[] getSortOptions()
	{
		return null;
	}
}
