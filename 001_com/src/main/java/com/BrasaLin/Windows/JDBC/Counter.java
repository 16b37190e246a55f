package com.BrasaLin.Windows.JDBC;

/**
 * Obfuscator residue: the control-flow values the database views test. Zero primary and flag values, a non-zero
 * secondary and alternate value and a zero counter value leave their branches as the views mean them.
 */
public class Counter
{
	public static int primaryFlag() { return 0; }
	public static int secondaryFlag() { return 1; }
	public static int getFlag() { return 0; }
	public static int getAltFlag() { return 1; }
	public static int value() { return 0; }
}
