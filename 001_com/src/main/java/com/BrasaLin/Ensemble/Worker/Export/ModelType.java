package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionSession2;

/** Obfuscator residue: a key and sessions the export worker reads and sets; the key is never null. */
public class ModelType
{
	protected static RefractionSession2[] sessions = new RefractionSession2[0];

	public static String activeKey()
	{
		return "";
	}

	public static void setSessions(RefractionSession2[] values)
	{
		if (values != null)
			sessions = values;
	}
}
