package com.SoldeBex.Shared;

/** The kind of application the library runs in; this program is the refraction statics application. */
public enum AppType
{
	Refraction, Velocity;

	public static final AppType current = Refraction;

	public static boolean isRefraction()
	{
		return current == Refraction;
	}

	public static boolean isVelocity()
	{
		return current == Velocity;
	}
}
