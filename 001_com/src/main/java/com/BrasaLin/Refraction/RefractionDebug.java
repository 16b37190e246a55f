package com.BrasaLin.Refraction;

/**
 * Debug output of the refraction classes; written only while their debug mode is on.
 */
public class RefractionDebug
{
	/** Prints the values to the error stream. */
	public static void report(int[] values)
	{
		System.err.println(java.util.Arrays.toString(values));
	}
}
