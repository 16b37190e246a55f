package com.BrasaLin.Ensemble.Worker.Import;

/**
 * The kind of ensemble an import worker gathers its traces into, and a flag the SEG-Y import reads and sets
 * (obfuscator residue: the import runs while it is enabled).
 */
public class ImportFlags
{
	public enum EnsembleType
	{
		Shot
	}

	protected static boolean enabled = true;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDisabled()
	{
		return !enabled;
	}

	public static void setEnabled(boolean value)
	{
		enabled = value;
	}
}
