package com.BrasaLin.Windows.Refraction.Uphole;

import com.BrasaLin.Refraction.RefractionSession2;

/** Obfuscator residue: the column mapping page runs its loops while these sessions are null; they always are. */
public class SessionCache
{
	public static RefractionSession2[] getSessions()
	{
		return null;
	}
}
