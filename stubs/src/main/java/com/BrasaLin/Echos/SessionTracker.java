package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: records the user whose Echos
 * session has been started.
 */
public class SessionTracker
{
	protected static String user;

	public static void start(String name)
	{
		user = name;
	}
}
