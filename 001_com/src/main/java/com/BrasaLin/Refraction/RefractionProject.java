package com.BrasaLin.Refraction;

/** The open project under the name the delay-time panels use: its preferences (units) and its results are the session's. */
public class RefractionProject
{
	public static RefractionSession2 preferences()
	{
		return RefractionSession2.getInstance();
	}

	public static RefractionSession2 current()
	{
		return RefractionSession2.getInstance();
	}
}
