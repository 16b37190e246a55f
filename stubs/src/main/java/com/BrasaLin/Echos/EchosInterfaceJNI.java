package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had. The wrapper's callers ask it for its
 * state before each call and go on only when it answers.
 */
public class EchosInterfaceJNI
{
	private static final String state = EchosInterfaceJNI.class.getName();

	public static String getState()
	{
		return state;
	}
}
