package com.BrasaLin.Windows.Segy;

/**
 * Obfuscator residue: the guard flag of the SEG-Y windows. It is off (the windows' code runs) unless set;
 * SegyDialog sets and reads it as its flag, the panes test isActive() (the flag is off).
 */
public class RuntimeFlags
{
    private static boolean enabled = false;

    public static void setEnabled(boolean value) { enabled = value; }
    public static boolean isEnabled() { return enabled; }
    public static boolean isActive() { return !enabled; }
}
