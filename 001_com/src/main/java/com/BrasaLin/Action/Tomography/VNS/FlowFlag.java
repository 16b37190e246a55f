package com.BrasaLin.Action.Tomography.VNS;

/**
 * Obfuscator residue: the VNS export tests this flag in its loops; it stays clear, so the export runs in full.
 */
public class FlowFlag
{
	protected static boolean set = false;

	public static boolean isSet()
	{
		return set;
	}

	public static boolean isClear()
	{
		return !set;
	}

	public static void update(boolean value)
	{
		set = value;
	}
}
