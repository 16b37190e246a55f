package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: a native buffer of trace samples
 * (made and read through TraceInfo).
 */
public class ModelSet
{
	protected float[] values;

	protected ModelSet(int size)
	{
		values = new float[Math.max(0, size)];
	}
}
