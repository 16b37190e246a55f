package com.BrasaLin.Windows.ASCII;

/** Obfuscator residue: the query pane's loops go on while it is active; it always is. */
public class SetupSettings
{
	public static boolean isActive() { return true; }
}
