package com.BrasaLin.Ensemble.Worker.Import;

/**
 * Obfuscator residue: flags the import workers read before reading their files. With getDelayTime false and
 * getInlineAngle true they read every file in full.
 */
public class AgcWorker
{
	public static boolean getDelayTime()
	{
		return false;
	}

	public static boolean getInlineAngle()
	{
		return true;
	}
}
