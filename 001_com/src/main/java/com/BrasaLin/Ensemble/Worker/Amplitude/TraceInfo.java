package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.BrasaLin.Refraction.RefractionSession2;

/** Obfuscator residue: the amplitude workers stop when these sessions are null; they never are. */
public class TraceInfo
{
	protected static RefractionSession2[] sessions = new RefractionSession2[0];

	public static RefractionSession2[] getSessions()
	{
		return sessions;
	}

	public static RefractionSession2[] sessions()
	{
		return sessions;
	}

	public static void setSessions(RefractionSession2[] values)
	{
		if (values != null)
			sessions = values;
	}
}
