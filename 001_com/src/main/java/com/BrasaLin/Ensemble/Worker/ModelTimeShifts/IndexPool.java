package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/** Obfuscator residue: the model time shift workers stop when the indices are null; they never are. */
public class IndexPool
{
	protected static final int[] indices = new int[0];

	public static int[] take()
	{
		return indices;
	}

	public static int[] acquire()
	{
		return indices;
	}
}
