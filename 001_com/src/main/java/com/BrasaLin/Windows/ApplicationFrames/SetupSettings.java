package com.BrasaLin.Windows.ApplicationFrames;

/** Obfuscator residue: the window menu reads the setup message and never uses it; it is always null. */
public class SetupSettings
{
	public static String getSetupMessage()
	{
		return null;
	}
}
