package com.BrasaLin.Refraction;

/**
 * Obfuscator residue: a static flag the refraction classes test before their real work; the work runs while it is
 * set, and it always is.
 */
public class DebugMonitor
{
	public static boolean isEnabled()
	{
		return true;
	}
}
